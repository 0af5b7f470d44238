/*
 * Checks that the mod loads into a new Game. Its config spec is loaded, the ReservationService
 * taken from the grid shows its reservations in the storage's reserved count, and the mixin
 * plugin's choices apply with no failures. newGame is also how CraftingJobsTest gets each of its
 * games.
 */
package net.alnorex.ae2craftingreservations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

import java.nio.file.Path;
import java.util.Set;

import net.alnorex.ae2craftingreservations.interfaces.ReservedStorage;
import net.alnorex.ae2craftingreservations.service.ReservationService;

import org.junit.jupiter.api.Test;

import standin.Game;
import standin.MixinAgent;
import standin.ModLoader;

class ModLoadingTest {

    /** A new game, with the mod loaded as Forge loads it (once, with its config under target/game). */
    static Game newGame() throws Exception {
        // Every call runs the loader again with the same target/game folder, so every game reads
        // its config from there.
        ModLoader.loadMods(Path.of("target/game"));
        return new Game();
    }

    @Test
    void modLoadsWithItsConfigAndGridService() throws Exception {
        Game game = newGame();
        assertTrue(Ae2CrConfig.COMMON_SPEC.isLoaded());
        ReservationService service = ReservationService.of(game.grid);
        KeyCounter items = new KeyCounter();
        items.add(new AEKey("iron"), 4);
        service.reserve(items, 10);
        // Asking with null counts all reservations, so the 4 iron just reserved appear in full.
        assertEquals(4, ((ReservedStorage) game.storage).ae2cr$getReserved(new AEKey("iron"), null));
    }

    @Test
    void pluginChoosesTheHooksOfTheInstalledMenuAndEveryMixinApplies() throws Exception {
        // Starting a craft loads CraftConfirmMenu, so MixinAgent has recorded which mixins were
        // applied to it.
        newGame().craft("alice", "iron", 1);
        String mixins = "net.alnorex.ae2craftingreservations.mixin.";
        // Only the int planJob and plain startJob hooks appear, so for this menu Ae2Detection set
        // neither the long nor the following flag.
        assertEquals(Set.of(mixins + "MixinCraftConfirmMenu", mixins + "ae2.MixinPlanJobInt", mixins + "ae2.MixinStartJob"),
                MixinAgent.APPLIED.get("appeng.menu.me.crafting.CraftConfirmMenu"));
        // Loading the class by name lets the agent apply its mixin, so APPLIED has an entry for
        // it.
        Class.forName("appeng.crafting.inv.NetworkCraftingSimulationState");
        assertEquals(Set.of(mixins + "MixinNetworkCraftingSimulationState"),
                MixinAgent.APPLIED.get("appeng.crafting.inv.NetworkCraftingSimulationState"));
        assertEquals(Set.of(), Set.copyOf(MixinAgent.FAILURES));
    }
}
