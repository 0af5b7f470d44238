package net.alnorex.ae2craftingreservations.service;

import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.alnorex.ae2craftingreservations.interfaces.ReservingMenu;

import org.jetbrains.annotations.Nullable;

/** A menu's action source, tagged with the menu that owns it. Everything else is handed on to the wrapped source. */
public class OwnedActionSource implements IActionSource {

    private final IActionSource delegate;
    private final ReservingMenu owner;

    public OwnedActionSource(IActionSource delegate, ReservingMenu owner) {
        this.delegate = delegate;
        this.owner = owner;
    }

    /** The id of the owning menu's current reservation; null for any other source or when the menu holds none. */
    @Nullable
    public static UUID ownerOf(@Nullable IActionSource source) {
        if (source instanceof OwnedActionSource owned) {
            ReservationHandle reservation = owned.owner.ae2cr$getReservation();
            return reservation == null ? null : reservation.id();
        }
        return null;
    }

    @Override
    public Optional<Player> player() {
        return delegate.player();
    }

    @Override
    public Optional<IActionHost> machine() {
        return delegate.machine();
    }

    @Override
    public <T> Optional<T> context(Class<T> key) {
        return delegate.context(key);
    }
}
