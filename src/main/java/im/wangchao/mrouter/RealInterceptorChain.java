/*
 * Runs one routing call through an ordered interceptor list, with one chain object per step. Each
 * proceed builds the chain for the next index, carrying the route it was handed, then calls the
 * interceptor at the current index. An interceptor can therefore replace the route, or stop the
 * call by not proceeding.
 */
package im.wangchao.mrouter;

import android.content.Context;

import java.util.List;

/**
 * Push, pop or request: proceed calls the interceptor at index with the chain for index + 1.
 */
final class RealInterceptorChain implements IInterceptor.PushChain, IInterceptor.PopChain, IInterceptor.RequestChain {

    static final int PUSH = 0;
    static final int POP = 1;
    static final int REQUEST = 2;

    /**
     * PUSH and POP pick their interceptor methods; any other value goes to requestInterceptor.
     */
    private final int kind;
    private final List<IInterceptor> interceptors;
    private final int index;
    private final RouteIntent route;

    RealInterceptorChain(int kind, List<IInterceptor> interceptors, int index, RouteIntent route) {
        this.kind = kind;
        this.interceptors = interceptors;
        this.index = index;
        this.route = route;
    }

    @Override
    public RouteIntent route() {
        return route;
    }

    @Override
    public RouteIntent proceed(Context caller, RouteIntent routeIntent, int code, RouterCallback callback) {
        // A chain whose index equals the list size throws IndexOutOfBoundsException from get when
        // proceeded, so the last interceptor must not proceed.
        RealInterceptorChain next = new RealInterceptorChain(kind, interceptors, index + 1, routeIntent);
        IInterceptor interceptor = interceptors.get(index);
        if (kind == PUSH) {
            return interceptor.pushInterceptor(caller, next, code, callback);
        }
        if (kind == POP) {
            return interceptor.popInterceptor(caller, next, code, callback);
        }
        return interceptor.requestInterceptor(next, callback);
    }

    @Override
    public RouteIntent proceed(RouteIntent routeIntent, RouterCallback callback) {
        return proceed(null, routeIntent, 0, callback);
    }
}
