/*
 * Grid service that owns one CraftingReservations store and shares it with the grid's storage
 * inventory when that inventory implements ReservedStorage. It turns time-to-live requests into
 * absolute expiry ticks and clears expired reservations at the end of each server tick.
 */
package net.alnorex.ae2craftingreservations.service;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridService;
import appeng.api.networking.IGridServiceProvider;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.KeyCounter;
import appeng.hooks.ticking.TickHandler;

import java.util.UUID;

import net.alnorex.ae2craftingreservations.interfaces.ReservedStorage;

import org.jetbrains.annotations.Nullable;

public class ReservationService implements IGridService, IGridServiceProvider {

    private final CraftingReservations reservations = new CraftingReservations();

    public ReservationService(IGrid grid, IStorageService storage) {
        var inv = storage.getInventory();
        // No other inventory type is given the store.
        if (inv instanceof ReservedStorage rs) {
            rs.ae2cr$setReservations(this.reservations);
        }
    }

    @Nullable
    public static ReservationService of(@Nullable IGrid grid) {
        // A null grid yields null instead of throwing.
        return grid == null ? null : grid.getService(ReservationService.class);
    }

    public UUID reserve(KeyCounter items, long ttlTicks) {
        // For example, at tick 1000 with ttlTicks 200 the reservation expires at tick 1200.
        return reservations.reserve(items, TickHandler.instance().getCurrentTick() + ttlTicks);
    }

    public void release(@Nullable UUID id) {
        reservations.release(id);
    }

    public void onServerEndTick() {
        // Uses the same tick clock as reserve, so the expiry ticks it compares against line up.
        reservations.releaseExpired(TickHandler.instance().getCurrentTick());
    }
}
