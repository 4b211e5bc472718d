/*
 * Holds a route's URI, flags and extras and turns them into Intents. getPopIntent carries only the
 * extras and flags. getPushIntent adds the target on top: either an explicit class from the
 * loaders or a VIEW of the URI.
 */
package im.wangchao.mrouter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * A route: its URI, Intent flags (-2 closes the caller after a push) and extras.
 */
public final class RouteIntent {

    /** Popping to this URI goes back from the caller. */
    public static final String DEFAULT_POP_URI = "router://pop";

    private final Uri uri;
    private final int flags;
    private final Bundle extras;

    public RouteIntent(Uri uri, int flags, Bundle extras) {
        this.uri = uri;
        this.flags = flags;
        this.extras = extras;
    }

    public Uri uri() {
        return uri;
    }

    public int flags() {
        return flags;
    }

    public Bundle extras() {
        return extras;
    }

    Intent getPopIntent() {
        Intent intent = new Intent();
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Only positive flags become Intent flags, so 0 and -2 leave the Intent's flags unset.
        if (flags > 0) {
            intent.setFlags(flags);
        }
        return intent;
    }

    Intent getPushIntent(Context caller) {
        Intent intent = getPopIntent();
        String className = RouterRepository.getTargetClass(uri.getScheme(), uri.getAuthority());
        if (TextUtils.isEmpty(className)) {
            intent.setAction(Intent.ACTION_VIEW).setData(uri);
        } else {
            intent.setComponent(new ComponentName(caller, className));
        }
        // Needed to start from a non-Activity context.
        if (!(caller instanceof Activity)) {
            // addFlags runs after setFlags in getPopIntent, so NEW_TASK is ORed in rather than
            // overwritten.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
