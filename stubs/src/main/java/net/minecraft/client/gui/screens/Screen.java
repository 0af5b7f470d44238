// Stand-in for Minecraft's Screen: a screen shown by one player's client.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;

public abstract class Screen {
    /** The client showing this screen. */
    public Minecraft f_96541_;

    /** One frame. */
    public abstract void render();
}
