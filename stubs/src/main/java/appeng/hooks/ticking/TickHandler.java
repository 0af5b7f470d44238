// Stand-in for AE2's TickHandler: counts server ticks and ends each tick on every grid's services.
package appeng.hooks.ticking;

import appeng.api.networking.IGridServiceProvider;
import appeng.me.Grid;

import java.util.ArrayList;
import java.util.List;

public class TickHandler {
    private static final TickHandler INSTANCE = new TickHandler();

    private final List<Grid> grids = new ArrayList<>();
    private long tick;

    public static TickHandler instance() {
        return INSTANCE;
    }

    public long getCurrentTick() {
        return tick;
    }

    public void addNetwork(Grid grid) {
        grids.add(grid);
    }

    public void onServerTickStart() {
        tick++;
    }

    public void onServerTickEnd() {
        for (Grid grid : grids) {
            grid.providers().forEach(IGridServiceProvider::onServerEndTick);
        }
    }
}
