package net.alnorex.ae2craftingreservations.mixin;

import appeng.client.gui.me.crafting.CraftConfirmScreen;

import net.alnorex.ae2craftingreservations.client.screens.GatheringScreen;
import net.alnorex.ae2craftingreservations.interfaces.ReservingMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CraftConfirmScreen.class, remap = false)
public abstract class MixinCraftConfirmScreen {

    /**
     * While the synced gathering value is above 0, shows the gathering screen in place of this one.
     * GatheringScreen returns here once the value drops to 0.
     */
    @Inject(method = "updateBeforeRender", at = @At("HEAD"), cancellable = true)
    private void ae2cr$openGathering(CallbackInfo ci) {
        var screen = (CraftConfirmScreen) (Object) this;
        if (((ReservingMenu) screen.m_6262_()).ae2cr$getGathering() > 0) {
            screen.switchToScreen(new GatheringScreen(screen));
            ci.cancel();
        }
    }
}
