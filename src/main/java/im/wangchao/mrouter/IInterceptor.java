/*
 * Declares the interception contract for three routing operations: request, push and pop. Each
 * chain exposes the current RouteIntent through route() and hands a possibly altered intent onward
 * with proceed(). Each interceptor method receives its matching chain, plus the caller context and
 * a request or result code where one applies, and a callback.
 */
package im.wangchao.mrouter;

import android.content.Context;

public interface IInterceptor {

    interface PushChain {
        RouteIntent route();

        /**
         * A push chain carries the requestCode that decides whether the target is started for a
         * result.
         */
        RouteIntent proceed(
                Context caller,
                RouteIntent routeIntent,
                int requestCode,
                RouterCallback callback
        );
    }

    interface PopChain {
        RouteIntent route();

        RouteIntent proceed(
                Context caller,
                RouteIntent routeIntent,
                int resultCode,
                RouterCallback callback
        );
    }

    interface RequestChain {
        RouteIntent route();

        RouteIntent proceed(
                RouteIntent routeIntent,
                RouterCallback callback
        );
    }

    RouteIntent requestInterceptor(
            RequestChain chain,
            RouterCallback callback
    );

    RouteIntent pushInterceptor(
            Context caller,
            PushChain chain,
            int requestCode,
            RouterCallback callback
    );

    RouteIntent popInterceptor(
            Context caller,
            PopChain chain,
            int resultCode,
            RouterCallback callback
    );
}
