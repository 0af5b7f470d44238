// Stand-in for AE2's Grid: an ME network holding one of each registered grid service.
package appeng.me;

import appeng.api.networking.GridServices;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridService;
import appeng.api.networking.IGridServiceProvider;
import appeng.hooks.ticking.TickHandler;

import java.util.Map;
import java.util.stream.Stream;

public class Grid implements IGrid {
    private final Map<Class<?>, Object> services;

    public Grid() {
        services = GridServices.createServices(this);
        TickHandler.instance().addNetwork(this);
    }

    @Override
    public <C extends IGridService> C getService(Class<C> serviceClass) {
        // A class with no registered service gives null here, where AE2's grid throws.
        return serviceClass.cast(services.get(serviceClass));
    }

    public Stream<IGridServiceProvider> providers() {
        return services.values().stream().filter(IGridServiceProvider.class::isInstance).map(IGridServiceProvider.class::cast);
    }
}
