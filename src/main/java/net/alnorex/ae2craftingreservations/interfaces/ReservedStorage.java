package net.alnorex.ae2craftingreservations.interfaces;

import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;

import net.alnorex.ae2craftingreservations.service.CraftingReservations;

import org.jetbrains.annotations.Nullable;

/** Storage that can be given crafting reservations and reports how much of a key is reserved. */
public interface ReservedStorage {
    void ae2cr$setReservations(@Nullable CraftingReservations reservations);

    /**
     * The amount of the key currently reserved. The source may be null.
     */
    long ae2cr$getReserved(AEKey what, @Nullable IActionSource source);
}
