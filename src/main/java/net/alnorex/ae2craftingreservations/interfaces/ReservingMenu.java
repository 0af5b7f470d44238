package net.alnorex.ae2craftingreservations.interfaces;

import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

import net.alnorex.ae2craftingreservations.RetryPhase;
import net.alnorex.ae2craftingreservations.service.ReservationHandle;

import org.jetbrains.annotations.Nullable;

/**
 * State and helpers that Crafting Reservations adds to {@code CraftConfirmMenu}.
 */
public interface ReservingMenu {

    // --- Always available ---

    /** Menus also run on the logical client, where no grid is reachable to reserve on. */
    boolean ae2cr$isClientSide();

    @Nullable
    ReservationHandle ae2cr$getReservation();

    void ae2cr$setReservation(@Nullable ReservationHandle handle);

    /**
     * Null means no resubmit is pending. Otherwise it holds the follow-only flag for the resubmit
     * that runs once the replan is ready.
     */
    @Nullable
    Boolean ae2cr$getPendingAutoSubmit();

    void ae2cr$setPendingAutoSubmit(@Nullable Boolean followOnly);

    /**
     * Items held across retries. Each new plan's used items are merged in, keeping the larger
     * amount of each key.
     */
    @Nullable
    KeyCounter ae2cr$getHeldItems();

    void ae2cr$setHeldItems(@Nullable KeyCounter held);

    // --- Gathering phase ---

    /** Zero when gathering is over; the current retry number while it is on. */
    int ae2cr$getGathering();

    int ae2cr$getMaxRetries();

    /**
     * A retry of 0 ends gathering and makes the gathering screen return to its parent.
     */
    void ae2cr$setGathering(int retry, int maxRetries);

    // --- Retry machinery ---

    int ae2cr$getRetryCount();

    void ae2cr$setRetryCount(int count);

    RetryPhase ae2cr$getRetryPhase();

    void ae2cr$setRetryPhase(RetryPhase phase);

    @Nullable
    AEKey ae2cr$getPlannedWhat();

    long ae2cr$getPlannedAmount();

    CalculationStrategy ae2cr$getPlannedStrategy();

    /**
     * Stored on every plan request, so a retry replans the same key, amount and strategy.
     */
    void ae2cr$setPlanRequest(@Nullable AEKey what, long amount, CalculationStrategy strategy);

    /** The grid the menu is connected to, or null. */
    @Nullable
    IGrid ae2cr$getGrid();

    // --- Mirrored from vanilla fields ---

    @Nullable
    ICraftingPlan ae2cr$getResult();

    @Nullable
    ICraftingSubmitResult ae2cr$getSubmitError();

    void ae2cr$clearJob();
}
