/*
 * Drives the mod through a Game with the text commands a player would type. Each test then checks
 * the reserved amounts, what another player can take, and each menu's retry, gathering, error and
 * held-item state. A test builds its game on its first play call, and that call also adds the pick
 * pattern. The @AfterEach hook puts ENABLED and MAX_RETRIES back, because these config values live
 * in static fields that later tests also read.
 */
package net.alnorex.ae2craftingreservations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEKey;
import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.me.crafting.CraftConfirmScreen;
import appeng.api.stacks.KeyCounter;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.alnorex.ae2craftingreservations.client.screens.GatheringScreen;
import net.alnorex.ae2craftingreservations.interfaces.ReservedStorage;
import net.alnorex.ae2craftingreservations.interfaces.ReservingMenu;
import net.alnorex.ae2craftingreservations.service.CraftingReservations;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Game;

/** The mod's jobs, played through the woven stand-in game as a player would type them. */
class CraftingJobsTest {

    private static final AEKey IRON = new AEKey("iron");

    /**
     * Null at the start of every test, because JUnit makes a new instance of this class for each
     * test method, so each test plays on a game of its own.
     */
    private Game game;

    /** A game where a pick takes 3 iron and 2 sticks, the given commands played. */
    private Game play(String... commands) throws Exception {
        // The nested play call runs after game is set, so it skips this block and only adds the
        // pattern.
        if (game == null) {
            game = ModLoadingTest.newGame();
            play("pattern pick iron 3 stick 2");
        }
        for (String command : commands) {
            // A reply starting with usage means the command was not understood, and the command
            // text becomes the failure message.
            assertFalse(game.exec(command).startsWith("usage"), command);
        }
        return game;
    }

    private long reserved(String item) {
        // Passing null counts every reservation together; reservationRules shows two 5-iron
        // reservations giving 10.
        return ((ReservedStorage) game.storage).ae2cr$getReserved(new AEKey(item), null);
    }

    private ReservingMenu menu(String player) {
        // The server side of the player's crafting menu, seen through the mod's ReservingMenu
        // interface.
        return (ReservingMenu) game.menus.get(player).server();
    }

    @AfterEach
    void restoreConfig() {
        // Puts back the values that tests change, so a test that lowers MAX_RETRIES or disables
        // the mod does not affect the next one.
        Ae2CrConfig.COMMON.ENABLED.set(true);
        Ae2CrConfig.COMMON.MAX_RETRIES.set(5);
    }

    @Test
    void planReservesItsItemsUntilTheEndOfTheTickItExpiresOn() throws Exception {
        // The plan for one pick needs 3 iron and 2 sticks, and after two ticks it has finished and
        // holds exactly those amounts.
        play("give iron 4", "give stick 2", "craft alice pick 1", "tick 2");
        assertEquals(3, reserved("iron"));
        assertEquals(2, reserved("stick"));
        // The 2 ticks plus 1199 keep the items held, and the next tick, the 1202nd since the
        // craft, releases them.
        play("tick 1199");
        assertEquals(3, reserved("iron"));
        play("tick");
        assertEquals(0, reserved("iron"));
    }

    @Test
    void othersTakeAndPlanOnlyWhatIsNotReservedWhileTheOwnerSubmits() throws Exception {
        // Alice holds 3 of the 4 iron, so Carol gets only 1; Bob's plan saw just that 1 free iron
        // for a need of 3, so it reports 2 missing.
        play("give iron 4", "give stick 2", "craft alice pick 1", "tick 2", "craft bob pick 1", "tick 2");
        assertEquals(1, game.take("carol", "iron", 4));
        assertEquals(2, game.menus.get("bob").server().getPlan().missingItems().get(IRON));
        // The start succeeds and its items leave the reservation, so nothing stays reserved.
        play("start alice");
        assertEquals(null, menu("alice").ae2cr$getSubmitError());
        assertEquals(0, reserved("iron"));
        assertEquals(0, reserved("stick"));
    }

    @Test
    void failedStartIsReplannedAndResubmittedOnceTheItemsAreBack() throws Exception {
        play("give iron 4", "give stick 2", "craft alice pick 1", "craft bob pick 1", "tick 2");
        // Both hold 3 of the 4 iron: none is left for anyone else, and never less than none.
        assertEquals(0, game.take("carol", "iron", 4));
        // With Bob's 3 iron held as well, Alice's submit cannot get all 3, so it fails and she
        // begins her first retry, gathering.
        play("start alice");
        assertEquals(1, menu("alice").ae2cr$getRetryCount());
        assertEquals(1, menu("alice").ae2cr$getGathering());
        // Closing Bob's menu releases his 3 iron, so only Alice's 3 stay reserved.
        play("close bob");
        assertEquals(3, reserved("iron"));
        // The client shows the retry on the gathering screen, then the confirm screen once the job went through.
        Minecraft client = game.menus.get("alice").minecraft();
        // On the first tick the client shows the gathering screen, with the retry count out of
        // MAX_RETRIES.
        play("tick");
        AEBaseScreen<?> gathering = (AEBaseScreen<?>) client.f_91080_;
        assertInstanceOf(GatheringScreen.class, gathering);
        assertEquals("Gathering ingredients: retry 1 of 5", gathering.getTextContent().get("gatheringStatus").getString());
        // By the next tick the replanned job has been submitted, so the client is back on the
        // confirm screen and the finished pick is in storage.
        play("tick");
        assertInstanceOf(CraftConfirmScreen.class, client.f_91080_);
        assertEquals(null, menu("alice").ae2cr$getSubmitError());
        assertEquals(1, game.take("carol", "pick", 1));
    }

    @Test
    void replanThatStillLacksItemsIsNotResubmitted() throws Exception {
        // Bob still holds 3 of the 4 iron, so Alice's replan lacks iron; it stays a simulation, is
        // not submitted, and no pick is made.
        play("give iron 4", "give stick 2", "craft alice pick 1", "craft bob pick 1", "tick 2", "start alice", "tick 2");
        assertTrue(menu("alice").ae2cr$getResult().simulation());
        assertEquals(1, menu("alice").ae2cr$getRetryCount());
        assertEquals(0, game.take("carol", "pick", 1));
    }

    @Test
    void afterTheLastRetryTheItemsOfEveryPlanStayHeld() throws Exception {
        // With one retry allowed: the pick's reservation expires after 1202 ticks, Bob takes the
        // pick, Alice's start fails, and her single retry replans with the iron and sticks given
        // after it.
        Ae2CrConfig.COMMON.MAX_RETRIES.set(1);
        play("give pick 1", "craft alice pick 1", "tick 1202", "take bob pick 1", "start alice",
                "give iron 3", "give stick 2", "tick", "take bob iron 3", "tick");
        // The retries are used up, so gathering has stopped, yet the reservation remains, holding
        // the first plan's pick together with the replan's 3 iron and 2 sticks.
        ReservingMenu alice = menu("alice");
        assertEquals(1, alice.ae2cr$getRetryCount());
        assertEquals(0, alice.ae2cr$getGathering());
        assertNotNull(alice.ae2cr$getReservation());
        KeyCounter held = alice.ae2cr$getHeldItems();
        assertEquals(1, held.get(new AEKey("pick")));
        assertEquals(3, held.get(IRON));
        assertEquals(2, reserved("stick"));
    }

    @Test
    void withNoRetriesAFailedStartIsNotRetriedButItsItemsStayReserved() throws Exception {
        Ae2CrConfig.COMMON.MAX_RETRIES.set(0);
        // Nothing is retried and nothing is released: Alice's 3 plus Bob's 3 make 6 iron reserved,
        // more than the 4 in storage.
        play("give iron 4", "give stick 2", "craft alice pick 1", "craft bob pick 1", "tick 2", "start alice");
        assertEquals(0, menu("alice").ae2cr$getRetryCount());
        assertEquals(6, reserved("iron"));
    }

    @Test
    void closingTheMenuReleasesItsReservation() throws Exception {
        play("give iron 4", "give stick 2", "craft alice pick 1", "tick 2", "close alice");
        assertEquals(0, reserved("iron"));
    }

    @Test
    void disabledModReservesNothingAndRetriesNothing() throws Exception {
        Ae2CrConfig.COMMON.ENABLED.set(false);
        // With the mod disabled nothing is reserved, so Carol takes all 4 iron.
        play("give iron 4", "give stick 2", "craft alice pick 1", "craft bob pick 1", "tick 2");
        assertEquals(4, game.take("carol", "iron", 4));
        // Carol took the iron, so this start fails, yet no retry is counted.
        play("start alice");
        assertEquals(0, menu("alice").ae2cr$getRetryCount());
    }

    @Test
    void reservationRules() {
        CraftingReservations reservations = new CraftingReservations();
        KeyCounter items = new KeyCounter();
        items.add(IRON, 5);
        UUID own = reservations.reserve(items, 120);
        reservations.reserve(items, 200);
        // Asked with its own id, the query gives 5 of the 10 iron reserved.
        assertEquals(5, reservations.getReserved(IRON, own));
        // At 119 both reservations remain; at 120 the one made with 120 is dropped, so a
        // reservation is released on its own tick.
        reservations.releaseExpired(119);
        assertEquals(10, reservations.getReserved(IRON, null));
        reservations.releaseExpired(120);
        assertEquals(5, reservations.getReserved(IRON, null));
    }
}
