/*
 * After CraftConfirmMenu submits a job through the no-argument startJob, hands the menu to the
 * reservation logic with the following flag fixed at false.
 */
package net.alnorex.ae2craftingreservations.mixin.ae2;

import appeng.menu.me.crafting.CraftConfirmMenu;

import net.alnorex.ae2craftingreservations.interfaces.ReservingMenu;
import net.alnorex.ae2craftingreservations.logic.MenuReservationLogic;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CraftConfirmMenu.class, remap = false)
public abstract class MixinStartJob {

    /**
     * TAIL places the call before the method's final return, so a path that returns earlier never
     * reaches this hook.
     */
    @Inject(method = "startJob()V", at = @At("TAIL"))
    private void ae2cr$afterSubmit(CallbackInfo ci) {
        MenuReservationLogic.afterSubmit((ReservingMenu) (Object) this, false);
    }
}
