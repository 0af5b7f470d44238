/*
 * Does the same as the int-amount planning hook, for a CraftConfirmMenu whose planJob takes a long
 * amount, and passes everything to the reservation logic before planning begins.
 */
package net.alnorex.ae2craftingreservations.mixin.ae2cl;

import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.stacks.AEKey;
import appeng.menu.me.crafting.CraftConfirmMenu;

import net.alnorex.ae2craftingreservations.interfaces.ReservingMenu;
import net.alnorex.ae2craftingreservations.logic.MenuReservationLogic;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CraftConfirmMenu.class, remap = false)
public abstract class MixinPlanJobLong {
    /**
     * The J in the descriptor must match the target's long parameter exactly, because with remap
     * disabled Mixin uses the name and descriptor as written.
     */
    @Inject(
            method = "planJob(Lappeng/api/stacks/AEKey;JLappeng/api/networking/crafting/CalculationStrategy;)Z",
            at = @At("HEAD")
    )
    private void ae2cr$onPlanJob(AEKey what, long amount, CalculationStrategy strategy,
                                 CallbackInfoReturnable<Boolean> cir) {
        // The long amount goes straight through to the reservation logic without narrowing to int.
        MenuReservationLogic.onPlanJob((ReservingMenu) (Object) this, what, amount, strategy);
    }
}
