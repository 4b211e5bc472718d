/*
 * Declares how route tables are filled and queried: bulk loaders populate interceptor, service and
 * provider maps keyed by scheme, and per-scheme lookups read entries back from those maps.
 */
package im.wangchao.mrouter;

import java.util.List;
import java.util.Map;

public interface ILoader {

    void loadInterceptors(Map<String, Map<Integer, List<IInterceptor>>> interceptors);

    void loadRouterServices(Map<String, IRouterService> services);

    void loadProviders(Map<String, IProvider> providers);

    Map<Integer, List<IInterceptor>> loadInterceptor(String scheme, Map<String, Map<Integer, List<IInterceptor>>> interceptors);

    IRouterService loadRouterService(String scheme, Map<String, IRouterService> services);

    String getTargetClass(String scheme, String authority);

    IProvider loadProvider(String scheme, Map<String, IProvider> providers);

    List<String> loaderClass();
}
