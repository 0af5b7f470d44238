// Stand-in for Minecraft's AbstractContainerScreen: a screen over a menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;

public abstract class AbstractContainerScreen<T> extends Screen {
    /** The menu. */
    protected final T f_97732_;

    protected AbstractContainerScreen(T menu) {
        this.f_97732_ = menu;
    }

    /** getMenu */
    public T m_6262_() {
        return f_97732_;
    }
}
