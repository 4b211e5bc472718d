/*
 * Performs push and pop navigation for a route from a caller context, reporting through a
 * callback.
 */
package im.wangchao.mrouter;

import android.content.Context;

public interface IRouterService {

    void push(
            Context from,
            RouteIntent intent,
            int requestCode,
            RouterCallback callback);

    void pop(
            Context from,
            RouteIntent intent,
            int resultCode,
            RouterCallback callback);
}
