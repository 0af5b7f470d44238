// Stand-in for AE2's NetworkCraftingSimulationState: the snapshot of the network's stock that a crafting calculation takes from.
package appeng.crafting.inv;

import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

public class NetworkCraftingSimulationState {
    private final KeyCounter list = new KeyCounter();

    public NetworkCraftingSimulationState(IStorageService storage, IActionSource source) {
        storage.getInventory().getAvailableStacks(list);
    }

    /** Takes up to the amount out of the snapshot and returns how much it took. */
    public long extract(AEKey what, long amount) {
        long taken = Math.min(amount, list.get(what));
        list.add(what, -taken);
        return taken;
    }
}
