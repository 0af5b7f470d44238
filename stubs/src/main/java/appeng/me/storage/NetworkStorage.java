// Stand-in for AE2's NetworkStorage: the grid's mounted storages by priority; mount changes made while they are in use wait for the flush.
package appeng.me.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

public class NetworkStorage implements MEStorage {
    private final NavigableMap<Integer, List<MEStorage>> priorityInventory = new TreeMap<>();
    private final List<Runnable> queuedOperations = new ArrayList<>();
    private final List<MEStorage> queuedRemovals = new ArrayList<>();
    private boolean mountsInUse;

    public void mount(int priority, MEStorage inventory) {
        if (mountsInUse) {
            queuedOperations.add(() -> mount(priority, inventory));
        } else {
            priorityInventory.computeIfAbsent(priority, p -> new ArrayList<>()).add(inventory);
        }
    }

    public void unmount(MEStorage inventory) {
        if (mountsInUse) {
            queuedRemovals.add(inventory);
            queuedOperations.add(() -> unmount(inventory));
        } else {
            priorityInventory.values().forEach(list -> list.remove(inventory));
        }
    }

    boolean isQueuedForRemoval(MEStorage inventory) {
        return queuedRemovals.contains(inventory);
    }

    void flushQueuedOperations() {
        List<Runnable> operations = new ArrayList<>(queuedOperations);
        queuedOperations.clear();
        queuedRemovals.clear();
        operations.forEach(Runnable::run);
    }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        // Unlike AE2, which first offers an insert to the mounts that prefer the key and only then
        // to the rest, this stub offers it to the mounts by priority alone.
        return overMounts(amount, (inventory, left) -> inventory.insert(what, left, mode, source));
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        return overMounts(amount, (inventory, left) -> inventory.extract(what, left, mode, source));
    }

    private interface MountOperation {
        long apply(MEStorage inventory, long left);
    }

    /** Goes over the mounts, highest priority first, until the amount is moved. */
    private long overMounts(long amount, MountOperation operation) {
        long moved = 0;
        mountsInUse = true;
        try {
            for (List<MEStorage> inventories : priorityInventory.descendingMap().values()) {
                for (MEStorage inventory : inventories) {
                    if (moved < amount && !isQueuedForRemoval(inventory)) {
                        moved += operation.apply(inventory, amount - moved);
                    }
                }
            }
        } finally {
            mountsInUse = false;
        }
        flushQueuedOperations();
        return moved;
    }

    @Override
    public void getAvailableStacks(KeyCounter out) {
        priorityInventory.values().forEach(list -> list.forEach(inventory -> inventory.getAvailableStacks(out)));
    }
}
