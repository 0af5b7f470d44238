/*
 * Hooks the startJob variant that takes a boolean and passes the menu and that flag to the
 * reservation logic once submission reaches its final return.
 */
package net.alnorex.ae2craftingreservations.mixin.ae2cl;

import appeng.menu.me.crafting.CraftConfirmMenu;

import net.alnorex.ae2craftingreservations.interfaces.ReservingMenu;
import net.alnorex.ae2craftingreservations.logic.MenuReservationLogic;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CraftConfirmMenu.class, remap = false)
public abstract class MixinStartJobFollowing {

    @Inject(method = "startJob(Z)V", at = @At("TAIL"))
    private void ae2cr$afterSubmit(boolean isFollowing, CallbackInfo ci) {
        // Unlike the no-argument hook, this one passes the caller's isFollowing value through
        // instead of fixing it at false.
        MenuReservationLogic.afterSubmit((ReservingMenu) (Object) this, isFollowing);
    }
}
