package net.alnorex.ae2craftingreservations.logic;

import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.CraftingSubmitErrorCode;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.menu.me.crafting.CraftConfirmMenu;

import net.alnorex.ae2craftingreservations.Ae2CrConfig;
import net.alnorex.ae2craftingreservations.RetryPhase;
import net.alnorex.ae2craftingreservations.interfaces.ReservingMenu;
import net.alnorex.ae2craftingreservations.service.ReservationHandle;
import net.alnorex.ae2craftingreservations.service.ReservationService;

/**
 * Reservation and retry handling for the crafting confirmation menu.
 */
public final class MenuReservationLogic {

    /**
     * 1200 ticks is one minute at the standard 20 ticks per second.
     */
    private static final long RESERVATION_TICKS = 1200;

    private MenuReservationLogic() {
    }

    /** Called when a plan is requested. */
    public static void onPlanJob(ReservingMenu menu, AEKey what, long amount, CalculationStrategy strategy) {
        // Stored even during a retry replan, so the next retry reuses the same request.
        menu.ae2cr$setPlanRequest(what, amount, strategy);

        // A replan from the retry loop keeps the retry state
        if (menu.ae2cr$getRetryPhase() == RetryPhase.REPLANNING) {
            return;
        }

        // Any other request starts the retry state over
        menu.ae2cr$setPendingAutoSubmit(null);
        menu.ae2cr$setRetryCount(0);
        menu.ae2cr$setHeldItems(null);
        stopGathering(menu);
    }

    /**
     * Called when a plan has been calculated.
     *
     * @return {@code true} when this kicked off a resubmit
     */
    public static boolean onPlanReady(ReservingMenu menu) {
        // Reserves before any resubmit, so the new plan's items are held while the job is
        // submitted.
        reserveFromResult(menu);

        var followOnly = menu.ae2cr$getPendingAutoSubmit();
        // Cleared first, so a pending resubmit fires at most once per calculated plan.
        menu.ae2cr$setPendingAutoSubmit(null);

        var plan = menu.ae2cr$getResult();
        // A simulation plan is never resubmitted. It ends the retry loop with the phase back at
        // IDLE.
        if (followOnly != null && plan != null && !plan.simulation()) {
            menu.ae2cr$setRetryPhase(RetryPhase.RESUBMITTING);
            menu.ae2cr$clearJob();
            MenuInvoker.resubmit((CraftConfirmMenu) menu, followOnly);
            // Reset the phase unless the resubmit moved it on
            if (menu.ae2cr$getRetryPhase() == RetryPhase.RESUBMITTING) {
                menu.ae2cr$setRetryPhase(RetryPhase.IDLE);
            }
            return true;
        }

        menu.ae2cr$setRetryPhase(RetryPhase.IDLE);
        return false;
    }

    /** Called after a job was submitted: releases on success, otherwise retries or keeps holding the plan's items. */
    public static void afterSubmit(ReservingMenu menu, boolean followOnly) {
        // Grid reservations exist only on the server side.
        if (menu.ae2cr$isClientSide()) {
            return;
        }

        var error = menu.ae2cr$getSubmitError();
        if (error == null) {
            stopGathering(menu);
            release(menu);
            return;
        }

        if (retryWithMissingIngredients(menu, error.errorCode(), followOnly)) {
            // A replan is under way
            return;
        }

        // Without a retry, keep holding the items of the current plan
        stopGathering(menu);
        reserveFromResult(menu);
    }

    /** Called when the menu is done with its job. */
    public static void onMenuClosed(ReservingMenu menu) {
        stopGathering(menu);
        release(menu);
    }

    // Helpers

    private static void stopGathering(ReservingMenu menu) {
        menu.ae2cr$setGathering(0, Ae2CrConfig.maxRetries());
    }

    /** Replans and resubmits a job that failed on a missing ingredient, within the retry limit. */
    private static boolean retryWithMissingIngredients(
            ReservingMenu menu, CraftingSubmitErrorCode errorCode, boolean followOnly) {
        // The count is checked against the live limit, so lowering maxRetries stops a loop that is
        // already running.
        if (errorCode != CraftingSubmitErrorCode.MISSING_INGREDIENT
                || !Ae2CrConfig.enabled()
                || menu.ae2cr$getRetryCount() >= Ae2CrConfig.maxRetries()) {
            return false;
        }

        var planWhat = menu.ae2cr$getPlannedWhat();
        // A retry needs both the original request and a plan whose items are being held.
        if (planWhat == null || menu.ae2cr$getResult() == null) {
            return false;
        }

        var planAmount = menu.ae2cr$getPlannedAmount();
        var planStrategy = menu.ae2cr$getPlannedStrategy();
        var retry = menu.ae2cr$getRetryCount();

        menu.ae2cr$setRetryPhase(RetryPhase.REPLANNING);
        if (!MenuInvoker.replan((CraftConfirmMenu) menu, planWhat, planAmount, planStrategy)) {
            // No calculation was started, so no plan will follow and nobody resets the phase otherwise
            menu.ae2cr$setRetryPhase(RetryPhase.IDLE);
            return false;
        }

        // Counted only once a replan has started. With maxRetries at 5, retries 1 to 5 run, and
        // the sixth failure falls through to holding the items.
        menu.ae2cr$setRetryCount(retry + 1);
        menu.ae2cr$setPendingAutoSubmit(followOnly);
        // Starts at 1, so a nonzero value keeps the gathering screen open.
        menu.ae2cr$setGathering(retry + 1, Ae2CrConfig.maxRetries());
        return true;
    }

    private static void reserveFromResult(ReservingMenu menu) {
        var plan = menu.ae2cr$getResult();
        // Disabling the mod drops the reservation at the next calculated plan or failed submit.
        if (plan == null || plan.simulation() || !Ae2CrConfig.enabled()) {
            menu.ae2cr$setHeldItems(null);
            release(menu);
            return;
        }

        hold(menu, accumulate(menu, plan.usedItems()));
    }

    /** Merges the used items with those still held, keeping the larger amount of each key. */
    private static KeyCounter accumulate(ReservingMenu menu, KeyCounter used) {
        var merged = new KeyCounter();
        merged.addAll(used);

        var held = menu.ae2cr$getHeldItems();
        if (held != null) {
            for (var entry : held) {
                // For example, if 8 of a key are held and the plan uses 5, then 8 stay held. If
                // the plan uses 12, then 12 are held.
                if (entry.getLongValue() > merged.get(entry.getKey())) {
                    merged.set(entry.getKey(), entry.getLongValue());
                }
            }
        }

        // Drops keys at zero, so nothing is reserved for them.
        merged.removeZeros();
        menu.ae2cr$setHeldItems(merged);
        return merged;
    }

    private static void hold(ReservingMenu menu, KeyCounter items) {
        var service = ReservationService.of(menu.ae2cr$getGrid());
        // With no service reachable, the previous reservation is released rather than kept.
        if (service == null) {
            release(menu);
            return;
        }

        var handle = new ReservationHandle(service, service.reserve(items, RESERVATION_TICKS));
        // Reserve the new items before releasing the old reservation
        release(menu);
        menu.ae2cr$setReservation(handle);
    }

    private static void release(ReservingMenu menu) {
        var reservation = menu.ae2cr$getReservation();
        if (reservation == null) {
            return;
        }
        reservation.release();
        // Cleared so that later release calls do nothing.
        menu.ae2cr$setReservation(null);
    }
}
