/*
 * Static entry point that decides how each route is carried out. Push and pop go to the scheme's
 * router service when one is registered; otherwise they run through the scheme's sorted
 * interceptors from index 0, as requests always do. init must fill the repository first. Runtime
 * failures go to the callback, or are rethrown when there is none.
 */
package im.wangchao.mrouter;

import android.content.Context;

/**
 * The entry: routes go to the router service of their scheme, else through its interceptors.
 */
public final class Router {

    private Router() {
    }

    public static void init(ILoader loader) {
        RouterRepository.load(loader);
    }

    public static void push(Context caller, RouteIntent route, int requestCode, RouterCallback callback) {
        route(RealInterceptorChain.PUSH, caller, route, requestCode, callback);
    }

    public static void pop(Context caller, RouteIntent route, int resultCode, RouterCallback callback) {
        route(RealInterceptorChain.POP, caller, route, resultCode, callback);
    }

    public static void request(RouteIntent route, RouterCallback callback) {
        route(RealInterceptorChain.REQUEST, null, route, 0, callback);
    }

    private static void route(int kind, Context caller, RouteIntent route, int code, RouterCallback callback) {
        try {
            String scheme = route.uri().getScheme();
            // Requests never consult a service, so only push and pop reach the service branches,
            // and the final else is always pop.
            IRouterService service = kind == RealInterceptorChain.REQUEST ? null : RouterRepository.getRouterService(scheme);
            if (service == null) {
                new RealInterceptorChain(kind, RouterRepository.getInterceptors(scheme), 0, route)
                        .proceed(caller, route, code, callback);
            } else if (kind == RealInterceptorChain.PUSH) {
                service.push(caller, route, code, callback);
            } else {
                service.pop(caller, route, code, callback);
            }
        } catch (RuntimeException e) {
            // Without a callback the caller sees the exception; with one, it is reported as
            // onFailure for this route.
            if (callback == null) {
                throw e;
            }
            callback.onFailure(route, e);
        }
    }
}
