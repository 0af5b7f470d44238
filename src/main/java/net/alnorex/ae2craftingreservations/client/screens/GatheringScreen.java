/*
 * Shows a sub-screen over the crafting confirmation screen while the menu is gathering ingredients
 * between retries. On every render it updates a status line with the retry number and limit, or
 * returns to the parent screen once gathering ends.
 */
package net.alnorex.ae2craftingreservations.client.screens;

import appeng.client.gui.AESubScreen;
import appeng.client.gui.me.crafting.CraftConfirmScreen;
import appeng.menu.me.crafting.CraftConfirmMenu;

import net.minecraft.network.chat.Component;
import net.alnorex.ae2craftingreservations.interfaces.ReservingMenu;

public class GatheringScreen extends AESubScreen<CraftConfirmMenu, CraftConfirmScreen> {

    public GatheringScreen(CraftConfirmScreen parent) {
        super(parent, "/screens/ae2cr_gathering.json");
    }

    @Override
    protected void updateBeforeRender() {
        super.updateBeforeRender();

        var menu = (ReservingMenu) this.f_97732_;
        var retry = menu.ae2cr$getGathering();
        // A value of zero means gathering is over. The early return stops the status text from
        // being set on a screen that is closing.
        if (retry <= 0) {
            returnToParent();
            return;
        }
        setTextContent("gatheringStatus",
                Component.m_237110_("gui.ae2craftingreservations.gathering",
                        retry, menu.ae2cr$getMaxRetries()));
    }
}
