package net.alnorex.ae2craftingreservations.mixin;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.storage.MEStorage;
import appeng.me.storage.NetworkStorage;

import java.util.List;
import java.util.NavigableMap;

import net.alnorex.ae2craftingreservations.Ae2CrConfig;
import net.alnorex.ae2craftingreservations.interfaces.ReservedStorage;
import net.alnorex.ae2craftingreservations.service.CraftingReservations;
import net.alnorex.ae2craftingreservations.service.OwnedActionSource;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = NetworkStorage.class, remap = false)
public abstract class MixinNetworkStorage implements ReservedStorage {

    @Shadow private boolean mountsInUse;
    @Shadow @Final private NavigableMap<Integer, List<MEStorage>> priorityInventory;

    @Shadow protected abstract boolean isQueuedForRemoval(MEStorage inv);
    @Shadow protected abstract void flushQueuedOperations();

    /** The reservations consulted by this storage; null when none have been assigned. */
    @Unique @Nullable private CraftingReservations ae2cr$reservations;

    @Override
    public void ae2cr$setReservations(@Nullable CraftingReservations reservations) {
        this.ae2cr$reservations = reservations;
    }

    @Override
    public long ae2cr$getReserved(AEKey what, @Nullable IActionSource source) {
        if (this.ae2cr$reservations == null) {
            return 0;
        }
        // ownerOf maps a wrapped menu source to its owner, so a menu's own reservations are not
        // counted against it.
        return this.ae2cr$reservations.getReserved(what, OwnedActionSource.ownerOf(source));
    }

    /**
     * Caps the requested extraction amount so that {@code source} can only take what is not
     * reserved for someone else. Left unchanged while the mounts are already being iterated, when
     * nothing is reserved against this source, or when the feature is disabled.
     */
    @ModifyVariable(method = "extract(Lappeng/api/stacks/AEKey;JLappeng/api/config/Actionable;Lappeng/api/networking/security/IActionSource;)J",
        at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private long ae2cr$clampToUnreserved(long amount, AEKey what, long requestedAmount, Actionable mode, IActionSource source) {
        // A nested pass would clear mountsInUse in its finally block and flush queued operations
        // while the outer pass is still iterating.
        if (this.mountsInUse) {
            // The mounts are already being iterated (for instance by the simulation below), so
            // don't start another pass over them.
            return amount;
        }
        long reserved = this.ae2cr$getReserved(what, source);
        if (reserved <= 0 || !Ae2CrConfig.enabled()) {
            return amount;
        }
        // Example: 100 extractable and 30 reserved gives 70, so a request for 80 becomes 70. With
        // 20 extractable and 30 reserved, the result is -10.
        long unreserved = this.ae2cr$extractableAmount(what, source) - reserved;
        // Never negative, so the extraction receives at most 0 and never a negative amount.
        return Math.max(0, Math.min(amount, unreserved));
    }

    /**
     * Sums what every mounted inventory not queued for removal would let {@code source} extract,
     * by simulating the extraction. {@link #mountsInUse} is held while iterating so that changes
     * to the mounts are queued and applied afterwards.
     */
    @Unique
    private long ae2cr$extractableAmount(AEKey what, IActionSource source) {
        long available = 0;
        this.mountsInUse = true;
        try {
            // The order only changes the sequence of simulated calls, not the sum.
            for (List<MEStorage> invList : this.priorityInventory.descendingMap().values()) {
                for (MEStorage inv : invList) {
                    if (this.isQueuedForRemoval(inv)) {
                        continue;
                    }
                    // Long.MAX_VALUE asks for everything the mount holds. SIMULATE leaves the
                    // mount unchanged.
                    available += inv.extract(what, Long.MAX_VALUE, Actionable.SIMULATE, source);
                }
            }
        } finally {
            this.mountsInUse = false;
        }
        // Runs after the flag is cleared, so mount changes queued during the pass are applied now.
        this.flushQueuedOperations();
        return available;
    }

}
