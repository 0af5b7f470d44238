// Stand-in for AE2's CraftConfirmScreen: the client's screen over its CraftConfirmMenu.
package appeng.client.gui.me.crafting;

import appeng.client.gui.AEBaseScreen;
import appeng.menu.me.crafting.CraftConfirmMenu;

import com.google.gson.JsonObject;

public class CraftConfirmScreen extends AEBaseScreen<CraftConfirmMenu> {
    public CraftConfirmScreen(CraftConfirmMenu menu) {
        super(menu, new JsonObject());
    }

    @Override
    protected void updateBeforeRender() {
        super.updateBeforeRender();
    }
}
