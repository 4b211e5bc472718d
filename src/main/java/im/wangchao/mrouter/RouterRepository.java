/*
 * Static registry shared by all routing calls. load lets a loader fill the shared maps, records
 * it, then loads each loader class it names, depth first. Lookups ask the recorded loaders in that
 * order and take the first non-null answer, so a loader wins over the ones it brought in.
 */
package im.wangchao.mrouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * The registries that the loaders fill; lookups ask the loaders in order.
 */
final class RouterRepository {

    private static final Map<String, Map<Integer, List<IInterceptor>>> INTERCEPTORS = new HashMap<>();
    private static final Map<String, IRouterService> SERVICES = new HashMap<>();
    private static final Map<String, IProvider> PROVIDERS = new HashMap<>();
    private static final List<ILoader> LOADERS = new ArrayList<>();

    static void load(ILoader loader) {
        loader.loadInterceptors(INTERCEPTORS);
        loader.loadRouterServices(SERVICES);
        loader.loadProviders(PROVIDERS);
        LOADERS.add(loader);

        List<String> classes = loader.loaderClass();
        if (classes == null) {
            return;
        }
        for (String name : classes) {
            try {
                // Each named class needs a public no-argument constructor; a missing class or
                // constructor becomes IllegalArgumentException with the name as its message.
                load((ILoader) Class.forName(name).getConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(name, e);
            }
        }
    }

    /**
     * Returns null when no loader answers, including before any load.
     */
    private static <T> T first(Function<ILoader, T> lookup) {
        for (ILoader loader : LOADERS) {
            T found = lookup.apply(loader);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // Ascending by key, then the real call.
    static List<IInterceptor> getInterceptors(String scheme) {
        List<IInterceptor> interceptors = new ArrayList<>();
        // Only the first loader's map for the scheme is used; maps from later loaders are not
        // merged in.
        Map<Integer, List<IInterceptor>> entry = first(loader -> loader.loadInterceptor(scheme, INTERCEPTORS));
        if (entry != null) {
            // The TreeMap copy sorts by Integer key whatever the loader's map order: keys put as 9
            // then 1 come out as 1, 9, and lists under one key keep their order.
            for (List<IInterceptor> list : new TreeMap<>(entry).values()) {
                interceptors.addAll(list);
            }
        }
        interceptors.add(new RealCallInterceptor());
        return interceptors;
    }

    static IRouterService getRouterService(String scheme) {
        return first(loader -> loader.loadRouterService(scheme, SERVICES));
    }

    // Providers are keyed "scheme://authority".
    static IProvider getProvider(String scheme, String authority) {
        return first(loader -> loader.loadProvider(scheme + "://" + authority, PROVIDERS));
    }

    static String getTargetClass(String scheme, String authority) {
        return first(loader -> loader.getTargetClass(scheme, authority));
    }
}
