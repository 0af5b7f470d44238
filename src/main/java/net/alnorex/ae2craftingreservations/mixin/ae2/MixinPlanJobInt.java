/*
 * Runs the reservation logic each time CraftConfirmMenu plans a crafting job through the planJob
 * overload that takes an int amount, before that method's body starts. The hook only forwards the
 * menu, key, amount and strategy and never cancels, so planJob's return value is untouched.
 */
package net.alnorex.ae2craftingreservations.mixin.ae2;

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
public abstract class MixinPlanJobInt {

    @Inject(
            method = "planJob(Lappeng/api/stacks/AEKey;ILappeng/api/networking/crafting/CalculationStrategy;)Z",
            at = @At("HEAD")
    )
    private void ae2cr$onPlanJob(AEKey what, int amount, CalculationStrategy strategy,
                                 CallbackInfoReturnable<Boolean> cir) {
        // The cast through Object is needed because the compiler sees this mixin's own type, while
        // at runtime the object is the CraftConfirmMenu and must implement ReservingMenu.
        MenuReservationLogic.onPlanJob((ReservingMenu) (Object) this, what, amount, strategy);
    }
}
