// Stand-in for Minecraft's client: one per player, holding the screen it shows.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;

public class Minecraft {
    public Screen f_91080_;

    /** setScreen */
    public void m_91152_(Screen screen) {
        screen.f_96541_ = this;
        this.f_91080_ = screen;
    }
}
