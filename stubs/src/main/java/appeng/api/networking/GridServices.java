// Stand-in for AE2's GridServices: the registry of grid services that each new grid creates.
package appeng.api.networking;

import appeng.api.networking.storage.IStorageService;
import appeng.me.service.CraftingService;
import appeng.me.service.StorageService;

import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.Map;

public final class GridServices {
    private static final Map<Class<?>, Class<?>> REGISTRY = new LinkedHashMap<>();

    static {
        // Only these two services are registered here, while AE2 registers many more.
        register(IStorageService.class, StorageService.class);
        register(CraftingService.class, CraftingService.class);
    }

    private GridServices() {
    }

    public static synchronized <T extends IGridServiceProvider> void register(Class<? super T> publicInterface, Class<T> implClass) {
        if (REGISTRY.putIfAbsent(publicInterface, implClass) != null) {
            throw new IllegalArgumentException("Grid service already registered: " + publicInterface);
        }
    }

    /** One of each registered service, made through its constructor, which takes the grid and other services by their types. */
    public static synchronized Map<Class<?>, Object> createServices(IGrid grid) {
        Map<Class<?>, Object> services = new LinkedHashMap<>();
        for (Class<?> publicInterface : REGISTRY.keySet()) {
            create(publicInterface, grid, services);
        }
        return services;
    }

    private static Object create(Class<?> publicInterface, IGrid grid, Map<Class<?>, Object> services) {
        Object service = services.get(publicInterface);
        if (service != null) {
            return service;
        }
        Class<?> implClass = REGISTRY.get(publicInterface);
        if (implClass == null) {
            throw new IllegalStateException("No grid service registered for " + publicInterface);
        }
        Constructor<?> constructor = implClass.getConstructors()[0];
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = types[i] == IGrid.class ? grid : create(types[i], grid, services);
        }
        try {
            service = constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create grid service " + implClass, e);
        }
        services.put(publicInterface, service);
        return service;
    }
}
