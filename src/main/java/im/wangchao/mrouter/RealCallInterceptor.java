/*
 * Does the actual work at the end of each interceptor chain: it reads the route from the chain,
 * acts on it and returns null without calling proceed. Requests go to the provider resolved from
 * the URI's scheme and authority. Pushes start the route's push intent, optionally for a result.
 * Pops either unwind the current screen, fragment back stack first, or start an activity chosen by
 * registered class name or by ACTION_VIEW.
 */
package im.wangchao.mrouter;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

class RealCallInterceptor implements IInterceptor {

    @Override
    public RouteIntent requestInterceptor(RequestChain chain, RouterCallback callback) {
        RouteIntent routeIntent = chain.route();
        Uri uri = routeIntent.uri();

        String scheme = uri.getScheme();
        String authority = uri.getAuthority();
        // This method never calls the callback itself, so reporting the outcome is left to the
        // provider's onReceiver.
        IProvider provider = RouterRepository.getProvider(scheme, authority);
        provider.onReceiver(routeIntent, callback);

        return null;
    }

    @Override
    public RouteIntent pushInterceptor(Context caller, PushChain chain, int requestCode, RouterCallback callback) {
        RouteIntent routeIntent = chain.route();
        Intent pushIntent = routeIntent.getPushIntent(caller);
        // A positive requestCode casts the caller to Activity unconditionally, so it must be one;
        // zero or negative codes start without expecting a result.
        if (requestCode > 0) {
            ActivityCompat.startActivityForResult((Activity) caller, pushIntent, requestCode, null);
        } else {
            ActivityCompat.startActivity(caller, pushIntent, null);
        }

        // Flag -2 closes the calling activity after the push
        if (routeIntent.flags() == -2
                && caller instanceof Activity) {
            ((Activity) caller).finish();
        }

        if (callback != null) {
            callback.onSuccess(routeIntent);
        }
        return null;
    }

    @Override
    public RouteIntent popInterceptor(Context caller, PopChain chain, int resultCode, RouterCallback callback) {
        RouteIntent routeIntent = chain.route();
        Uri uri = routeIntent.uri();

        String scheme = uri.getScheme();
        String authority = uri.getAuthority();
        Intent popIntent = routeIntent.getPopIntent();
        // Only the default pop URI means going back: resultCode 0 behaves like the back button,
        // and any other code sets the result on the caller activity and finishes it.
        if (TextUtils.equals(uri.toString(), RouteIntent.DEFAULT_POP_URI)) {

            if (resultCode == 0) {
                // Pops the framework fragment back stack; if its state is saved (API 26+) or
                // nothing was popped, finishes the activity, with the exit transition on API 21+.
                Runnable backPressed = () -> {
                    FragmentManager fragmentManager = ((Activity) caller).getFragmentManager();
                    boolean hasFragment = true;
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && fragmentManager.isStateSaved())
                            || !fragmentManager.popBackStackImmediate()) {
                        hasFragment = false;
                    }

                    if (!hasFragment) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ((Activity) caller).finishAfterTransition();
                        } else {
                            ((Activity) caller).finish();
                        }
                    }
                };
                // Support fragments are popped before backPressed tries the framework ones.
                if (caller instanceof FragmentActivity) {
                    android.support.v4.app.FragmentManager supportFragmentManager = ((FragmentActivity) caller).getSupportFragmentManager();
                    boolean stateSaved = supportFragmentManager.isStateSaved();
                    // State already saved on API 25 and below: do nothing
                    if (stateSaved && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                        return null;
                    }

                    boolean hasFragment = true;
                    // With state saved on API 26+, the support pop is skipped and backPressed runs
                    // instead.
                    if (stateSaved || !supportFragmentManager.popBackStackImmediate()) {
                        hasFragment = false;
                    }
                    if (!hasFragment) {
                        backPressed.run();
                    }
                } else {
                    backPressed.run();
                }
            } else {
                ((Activity) caller).setResult(resultCode, popIntent);
                ((Activity) caller).finish();
            }

        } else {
            String className = RouterRepository.getTargetClass(scheme, authority);

            // Without a registered class, the system resolves a handler for the URI; otherwise the
            // named class in the caller's package is targeted explicitly.
            if (TextUtils.isEmpty(className)) {
                // Android Build In
                popIntent.setAction(Intent.ACTION_VIEW);
                popIntent.setData(uri);
            } else {
                ComponentName componentName = new ComponentName(caller, className);
                popIntent.setComponent(componentName);
            }

            caller.startActivity(popIntent);
        }

        if (callback != null) {
            callback.onSuccess(routeIntent);
        }
        return null;
    }
}
