package net.alnorex.ae2craftingreservations.mixin;

import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.core.AEConfig;
import appeng.crafting.inv.NetworkCraftingSimulationState;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import net.alnorex.ae2craftingreservations.Ae2CrConfig;
import net.alnorex.ae2craftingreservations.interfaces.ReservedStorage;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = NetworkCraftingSimulationState.class, remap = false)
public abstract class MixinNetworkCraftingSimulationState {

    @Shadow @Final private KeyCounter list;

    /**
     * At the end of the constructor, removes from the snapshot of available stacks whatever is
     * reserved for other owners than {@code src}. Skipped when there is no source, the feature is
     * disabled, AE2 simulates extraction during crafting calculation, or the inventory is not
     * reservation-aware.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void ae2cr$subtractReservations(IStorageService storage, @Nullable IActionSource src, CallbackInfo ci) {
        // Without a source there is no owner to exempt, so the snapshot is left as AE2 built it.
        if (src == null || !Ae2CrConfig.enabled() || AEConfig.instance().isCraftingSimulatedExtraction()) {
            return;
        }
        // Only a reservation-aware inventory can report reserved amounts.
        if (storage.getInventory() instanceof ReservedStorage reserved) {
            // Collect the amounts first, then remove them after iterating, so the list is not
            // modified while it is being iterated.
            KeyCounter toRemove = new KeyCounter();
            for (Object2LongMap.Entry<AEKey> entry : list) {
                long amount = reserved.ae2cr$getReserved(entry.getKey(), src);
                if (amount > 0) {
                    // Capped at the stock held. Example: 64 in stock and 100 reserved by others
                    // removes 64, leaving 0.
                    toRemove.add(entry.getKey(), Math.min(amount, entry.getLongValue()));
                }
            }
            if (!toRemove.isEmpty()) {
                list.removeAll(toRemove);
                // Drops entries brought to zero, so exhausted keys do not stay in the snapshot.
                list.removeZeros();
            }
        }
    }
}
