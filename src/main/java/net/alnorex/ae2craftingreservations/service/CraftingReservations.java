/*
 * Keeps amounts of keys reserved per owner, each tagged with a random UUID and an expiry tick,
 * plus a running total over all of them so lookups need not add up every reservation. reserve,
 * release and releaseExpired each change the map and the total together. getReserved reads the
 * total and subtracts one owner's share.
 */
package net.alnorex.ae2craftingreservations.service;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class CraftingReservations {

    private final Map<UUID, Reservation> reservations = new HashMap<>();
    /**
     * Must always equal the sum of every live reservation's items, because getReserved reads only
     * this and never the map.
     */
    private final KeyCounter reservedTotal = new KeyCounter();

    private record Reservation(KeyCounter items, long expiresOnTick) {}

    public UUID reserve(KeyCounter items, long expiresOnTick) {
        // Copying into a fresh counter means later changes to the caller's counter cannot alter
        // what is stored.
        KeyCounter owned = new KeyCounter();
        owned.addAll(items);
        owned.removeZeros();

        UUID id = UUID.randomUUID();
        reservations.put(id, new Reservation(owned, expiresOnTick));
        reservedTotal.addAll(owned);
        return id;
    }

    public void release(@Nullable UUID id) {
        // A null or unknown id does nothing, so releasing the same id twice is harmless.
        if (id == null) return;
        Reservation r = reservations.remove(id);
        if (r == null) return;

        reservedTotal.removeAll(r.items);
        reservedTotal.removeZeros();
    }

    public void releaseExpired(long currentTick) {
        if (reservations.isEmpty()) return;

        boolean changed = false;
        Iterator<Reservation> it = reservations.values().iterator();
        while (it.hasNext()) {
            Reservation r = it.next();
            // Expiry is inclusive: a reservation that ends on tick 1200 is dropped by a call with
            // tick 1200.
            if (currentTick >= r.expiresOnTick) {
                it.remove();
                reservedTotal.removeAll(r.items);
                changed = true;
            }
        }

        if (changed) {
            reservedTotal.removeZeros();
        }
    }

    public long getReserved(AEKey what, @Nullable UUID excludedOwner) {
        if (reservations.isEmpty()) return 0;

        long sum = reservedTotal.get(what);
        if (excludedOwner != null) {
            // The owner's own reservation does not count against it
            Reservation r = reservations.get(excludedOwner);
            if (r != null) {
                sum -= r.items().get(what);
            }
        }
        // For example, 10 reserved in total with 4 held by the excluded owner gives 6, and the
        // clamp keeps the result from going below zero.
        return Math.max(0, sum);
    }
}
