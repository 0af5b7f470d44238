/*
 * Each reflective handle is looked up once, when the class loads, and stays null if the menu lacks
 * that signature. replan tries the long-amount planJob before the int one. resubmit tries
 * startJob(boolean) before the no-argument startJob.
 */
package net.alnorex.ae2craftingreservations.logic;

import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.stacks.AEKey;
import appeng.menu.me.crafting.CraftConfirmMenu;

import java.lang.reflect.Method;

import net.alnorex.ae2craftingreservations.Ae2CraftingReservations;

import org.jetbrains.annotations.Nullable;

/**
 * Drives the replan-and-resubmit cycle from outside {@code CraftConfirmMenu}, calling whichever
 * {@code planJob} and {@code startJob} signatures the menu has by reflection.
 */
public final class MenuInvoker {

    @Nullable
    private static final Method PLAN_JOB_LONG = lookup("planJob", AEKey.class, long.class, CalculationStrategy.class);

    @Nullable
    private static final Method PLAN_JOB_INT = lookup("planJob", AEKey.class, int.class, CalculationStrategy.class);

    @Nullable
    private static final Method START_JOB_FOLLOWING = lookup("startJob", boolean.class);

    @Nullable
    private static final Method START_JOB = lookup("startJob");

    private MenuInvoker() {
    }

    /** Returns what {@code planJob} returns, or false when it cannot be called. */
    public static boolean replan(CraftConfirmMenu menu, AEKey what, long amount, CalculationStrategy strategy) {
        try {
            // The long variant wins when both exist, so large amounts reach it unchanged. Only
            // without it is an amount such as 3,000,000,000 clamped to 2,147,483,647.
            if (PLAN_JOB_LONG != null) {
                return (boolean) PLAN_JOB_LONG.invoke(menu, what, amount, strategy);
            }
            // With neither planJob present, false tells the caller that no calculation was
            // started.
            if (PLAN_JOB_INT == null) {
                return false;
            }
            // The int variant takes no larger amounts, so clamp to its range
            return (boolean) PLAN_JOB_INT.invoke(menu, what, (int) Math.min(amount, Integer.MAX_VALUE), strategy);
        } catch (ReflectiveOperationException e) {
            // Exceptions thrown inside planJob arrive wrapped in InvocationTargetException, so
            // they are also logged here and reported as false.
            Ae2CraftingReservations.LOGGER.error("Failed to replan crafting job", e);
            return false;
        }
    }

    public static void resubmit(CraftConfirmMenu menu, boolean followOnly) {
        try {
            if (START_JOB_FOLLOWING != null) {
                START_JOB_FOLLOWING.invoke(menu, followOnly);
            } else if (START_JOB != null) {
                START_JOB.invoke(menu);
            }
        } catch (ReflectiveOperationException e) {
            Ae2CraftingReservations.LOGGER.error("Failed to resubmit crafting job", e);
        }
    }

    @Nullable
    private static Method lookup(String name, Class<?>... parameters) {
        try {
            // getMethod sees only public methods, including inherited ones, with exactly these
            // parameter types. Any other signature yields null.
            return CraftConfirmMenu.class.getMethod(name, parameters);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
