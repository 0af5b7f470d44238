// Stand-in for Minecraft's Player: a named player of the text game.
package net.minecraft.world.entity.player;

public class Player {
    public final String name;

    public Player(String name) {
        this.name = name;
    }
}
