// Stand-in for AE2's PlayerSource: a player acting through a terminal.
package appeng.me.helpers;

import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;

public class PlayerSource implements IActionSource {
    private final Player player;
    private final IActionHost host;

    public PlayerSource(Player player, IActionHost host) {
        this.player = player;
        this.host = host;
    }

    @Override
    public Optional<Player> player() {
        return Optional.of(player);
    }

    @Override
    public Optional<IActionHost> machine() {
        return Optional.ofNullable(host);
    }

    @Override
    public <T> Optional<T> context(Class<T> key) {
        return Optional.empty();
    }
}
