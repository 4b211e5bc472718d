/*
 * Robolectric tests that drive Router on a real FragmentActivity. They check the started Intents,
 * the finishing state and a shared LOG of what interceptors, services and callbacks saw. Each test
 * instance clears LOG and registers Loader, which loads Sub by class name, so lookups ask Loader
 * before Sub.
 */
package im.wangchao.mrouter;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {
    /**
     * Static so that interceptors and callbacks, created without a test reference, can record into
     * it.
     */
    static final List<Object> LOG = new ArrayList<>();
    FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
    ShadowActivity shadow = shadowOf(activity);
    Bundle extras = new Bundle();

    public RouterTest() {
        LOG.clear();
        Router.init(new Loader());
        extras.putString("k", "v");
    }

    public static class Loader implements ILoader {
        public void loadInterceptors(Map<String, Map<Integer, List<IInterceptor>>> m) {
            // Put as 9 before 1, so the 1, 9 result in the push test comes from sorting by key,
            // not from insertion order.
            Map<Integer, List<IInterceptor>> e = new LinkedHashMap<>();
            e.put(9, asList(new Log(9)));
            e.put(1, asList(new Log(1)));
            m.put("app", e);
        }
        public void loadRouterServices(Map<String, IRouterService> m) { m.put("svc", new Log(null)); }
        public void loadProviders(Map<String, IProvider> m) { m.put("app://user", (r, cb) -> cb.onSuccess(r)); }
        public Map<Integer, List<IInterceptor>> loadInterceptor(String s, Map<String, Map<Integer, List<IInterceptor>>> m) { return m.get(s); }
        public IRouterService loadRouterService(String s, Map<String, IRouterService> m) { return m.get(s); }
        /**
         * Only Loader resolves detail and only Sub resolves list; the pop test relies on Sub being
         * asked when Loader returns null.
         */
        public String getTargetClass(String s, String a) { return "detail".equals(a) ? "app.Detail" : null; }
        public IProvider loadProvider(String s, Map<String, IProvider> m) { return m.get(s); }
        /**
         * Sub returns null here, which stops the loading after one level.
         */
        public List<String> loaderClass() { return this instanceof Sub ? null : asList(Sub.class.getName()); }
    }

    /**
     * Must stay public with its implicit public constructor, since it is created through
     * getConstructor.
     */
    public static class Sub extends Loader {
        public String getTargetClass(String s, String a) { return "list".equals(a) ? "app.List" : null; }
    }

    // Logs what reaches it; pushes go on to app://detail.
    static class Log implements IInterceptor, IRouterService, RouterCallback {
        final Object key;
        Log(Object key) { this.key = key; }
        /**
         * Request and pop pass the route on unchanged and log nothing; only pushes are recorded.
         */
        public RouteIntent requestInterceptor(RequestChain t, RouterCallback cb) { return t.proceed(t.route(), cb); }
        public RouteIntent popInterceptor(Context c, PopChain t, int code, RouterCallback cb) { return t.proceed(c, t.route(), code, cb); }
        public RouteIntent pushInterceptor(Context c, PushChain t, int code, RouterCallback cb) {
            LOG.add(key);
            return t.proceed(c, new RouteIntent(Uri.parse("app://detail"), 0, t.route().extras()), code, cb);
        }
        public void push(Context c, RouteIntent r, int code, RouterCallback cb) { LOG.add("push"); }
        public void pop(Context c, RouteIntent r, int code, RouterCallback cb) { LOG.add("pop"); }
        public void onSuccess(RouteIntent r) { LOG.add(r.uri().getHost()); }
        public void onFailure(RouteIntent r, Exception e) { LOG.add(r.uri().getScheme()); }
    }

    RouteIntent route(String uri) { return new RouteIntent(Uri.parse(uri), 0, extras); }

    @Test public void pushThroughInterceptorsInKeyOrder() {
        Router.push(activity, route("app://old"), 7, null);
        assertEquals(asList(1, 9), LOG);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        assertEquals("app.Detail", started.intent.getComponent().getClassName());
        assertEquals("v", started.intent.getStringExtra("k"));

        // web has no interceptors, no service and no target class, so the real call gets a VIEW
        // Intent; flag -2 is expected to finish the activity.
        Router.push(activity, new RouteIntent(Uri.parse("web://x"), -2, null), 0, null);
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("web://x", view.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test public void popBackThenFinish() {
        // With one fragment on the back stack, the first pop is expected to go back without
        // finishing and the second to finish.
        activity.getSupportFragmentManager().beginTransaction().add(new Fragment(), "f").addToBackStack(null).commit();
        Router.pop(activity, route(RouteIntent.DEFAULT_POP_URI), 0, null);
        assertFalse(activity.isFinishing());
        Router.pop(activity, route(RouteIntent.DEFAULT_POP_URI), 0, null);
        assertTrue(activity.isFinishing());
    }

    @Test public void popToUriOfLoaderClassThenWithResult() {
        // The app interceptors pass the pop through; Loader has no class for list, so Sub's
        // app.List is used.
        Router.pop(activity, route("app://list"), 0, null);
        Intent started = shadow.getNextStartedActivity();
        assertEquals("app.List", started.getComponent().getClassName());
        assertEquals("v", started.getStringExtra("k"));

        Router.pop(activity, route(RouteIntent.DEFAULT_POP_URI), 5, null);
        assertEquals(5, shadow.getResultCode());
        assertEquals("v", shadow.getResultIntent().getStringExtra("k"));
        assertTrue(activity.isFinishing());
    }

    @Test public void requestAnswersOrFails() {
        Router.request(route("app://user"), new Log(null));
        Router.request(route("none://user"), new Log(null));
        assertEquals(asList("user", "none"), LOG);
    }

    @Test public void routerServiceTakesPushAndPop() {
        // svc has a router service, so both calls skip the interceptors and start nothing.
        Router.push(activity, route("svc://a"), 0, null);
        Router.pop(activity, route("svc://a"), 0, null);
        assertEquals(asList("push", "pop"), LOG);
        assertNull(shadow.getNextStartedActivity());
    }
}
