/*
 * Reports a routing outcome: the route on success, or the route and error on failure.
 */
package im.wangchao.mrouter;

public interface RouterCallback {

    void onSuccess(RouteIntent result);

    void onFailure(RouteIntent from, Exception error);
}
