/*
 * Handles a routed request and reports its outcome through the supplied callback.
 */
package im.wangchao.mrouter;

public interface IProvider {

    void onReceiver(RouteIntent route, RouterCallback callback);
}
