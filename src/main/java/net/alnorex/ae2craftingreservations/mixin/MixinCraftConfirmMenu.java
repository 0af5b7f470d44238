/*
 * Grafts reservation state onto AE2's CraftConfirmMenu and exposes it through the ReservingMenu
 * interface, so MenuReservationLogic can read and change this menu's reservation handle, held
 * items, retry bookkeeping and the last plan request. Three injections connect the menu to that
 * logic: when broadcastChanges first stores a finished plan, the logic may take it over and skip
 * the rest of that call; every action source the menu hands out is wrapped with this menu as
 * owner; and closing the menu notifies the logic before AE2's own cleanup runs. Shadowed AE2
 * fields give the logic access to the computed plan, the pending plan future and the last submit
 * error.
 */
package net.alnorex.ae2craftingreservations.mixin;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.menu.guisync.GuiSync;
import appeng.menu.me.crafting.CraftConfirmMenu;

import java.util.concurrent.Future;

import net.minecraft.world.entity.player.Player;
import net.alnorex.ae2craftingreservations.RetryPhase;
import net.alnorex.ae2craftingreservations.interfaces.ReservingMenu;
import net.alnorex.ae2craftingreservations.logic.MenuReservationLogic;
import net.alnorex.ae2craftingreservations.service.OwnedActionSource;
import net.alnorex.ae2craftingreservations.service.ReservationHandle;

import org.jetbrains.annotations.Nullable;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * With remap disabled here, AE2 names are used as written; the broadcastChanges and removed
 * injections turn remapping back on because they target inherited game methods.
 */
@Mixin(value = CraftConfirmMenu.class, remap = false)
public abstract class MixinCraftConfirmMenu implements ReservingMenu {

    @Shadow private ICraftingPlan result;
    /**
     * The pending plan computation; ae2cr$clearJob nulls this reference without cancelling the
     * future.
     */
    @Shadow private Future<ICraftingPlan> job;
    @Shadow public CraftConfirmMenu.SyncableSubmitResult submitError;

    /**
     * Each of these three is null while unset; the getters hand the null straight to callers.
     */
    @Unique @Nullable private ReservationHandle ae2cr$reservation;
    @Unique @Nullable private Boolean ae2cr$pendingAutoSubmit;
    @Unique @Nullable private KeyCounter ae2cr$heldItems;

    @Unique private int ae2cr$retryCount;
    /**
     * The GuiSync ids 120 and 121 must stay distinct from the menu's other synced fields so both
     * values reach the client copy of the menu.
     */
    @Unique @GuiSync(120) public int ae2cr$gathering;
    @Unique @GuiSync(121) public int ae2cr$maxRetries;

    /**
     * A new menu starts idle with no retry in progress.
     */
    @Unique private RetryPhase ae2cr$retryPhase = RetryPhase.IDLE;
    @Unique @Nullable private AEKey ae2cr$plannedWhat;
    @Unique private long ae2cr$plannedAmount;
    /**
     * Default strategy until ae2cr$setPlanRequest stores the one actually requested.
     */
    @Unique private CalculationStrategy ae2cr$plannedStrategy = CalculationStrategy.REPORT_MISSING_ITEMS;

    @Override
    public boolean ae2cr$isClientSide() { return ((CraftConfirmMenu) (Object) this).isClientSide(); }

    @Override
    @Nullable
    public ReservationHandle ae2cr$getReservation() { return this.ae2cr$reservation; }

    @Override
    public void ae2cr$setReservation(@Nullable ReservationHandle reservation) { this.ae2cr$reservation = reservation; }

    @Override
    @Nullable
    public Boolean ae2cr$getPendingAutoSubmit() { return this.ae2cr$pendingAutoSubmit; }

    @Override
    public void ae2cr$setPendingAutoSubmit(@Nullable Boolean isFollowing) { this.ae2cr$pendingAutoSubmit = isFollowing; }

    @Override
    @Nullable
    public KeyCounter ae2cr$getHeldItems() { return this.ae2cr$heldItems; }

    @Override
    public void ae2cr$setHeldItems(@Nullable KeyCounter items) { this.ae2cr$heldItems = items; }

    @Override
    public int ae2cr$getGathering() { return this.ae2cr$gathering; }

    @Override
    public int ae2cr$getMaxRetries() { return this.ae2cr$maxRetries; }

    /**
     * Sets the current attempt and its ceiling together so the two synced values are always
     * written as a pair.
     */
    @Override
    public void ae2cr$setGathering(int retry, int maxRetries) {
        this.ae2cr$gathering = retry;
        this.ae2cr$maxRetries = maxRetries;
    }

    @Override
    public int ae2cr$getRetryCount() { return this.ae2cr$retryCount; }

    @Override
    public void ae2cr$setRetryCount(int count) { this.ae2cr$retryCount = count; }

    @Override
    public RetryPhase ae2cr$getRetryPhase() { return this.ae2cr$retryPhase; }

    @Override
    public void ae2cr$setRetryPhase(RetryPhase phase) { this.ae2cr$retryPhase = phase; }

    @Override
    @Nullable
    public AEKey ae2cr$getPlannedWhat() { return this.ae2cr$plannedWhat; }

    @Override
    public long ae2cr$getPlannedAmount() { return this.ae2cr$plannedAmount; }

    @Override
    public CalculationStrategy ae2cr$getPlannedStrategy() { return this.ae2cr$plannedStrategy; }

    @Override
    public void ae2cr$setPlanRequest(@Nullable AEKey what, long amount, CalculationStrategy strategy) {
        this.ae2cr$plannedWhat = what;
        this.ae2cr$plannedAmount = amount;
        this.ae2cr$plannedStrategy = strategy;
    }

    @Override
    @Nullable
    public IGrid ae2cr$getGrid() {
        // Yields a grid only when the menu's target is an action host with a node; any other
        // target, or a missing node, gives null.
        if (((CraftConfirmMenu) (Object) this).getTarget() instanceof IActionHost host) {
            IGridNode node = host.getActionableNode();
            return node != null ? node.getGrid() : null;
        }
        return null;
    }

    @Override
    @Nullable
    public ICraftingPlan ae2cr$getResult() { return this.result; }

    @Override
    @Nullable
    public ICraftingSubmitResult ae2cr$getSubmitError() {
        // Unwraps AE2's syncable wrapper; no error recorded means null rather than an empty
        // result.
        return this.submitError == null ? null : this.submitError.result();
    }

    @Override
    public void ae2cr$clearJob() { this.job = null; }

    /**
     * Runs right after broadcastChanges first stores the finished plan in {@code result}. When the
     * reservation logic takes over the plan, the rest of broadcastChanges is skipped.
     */
    @Inject(
            method = "broadcastChanges",
            remap = true,
            at = @At(
                    value = "FIELD",
                    target = "Lappeng/menu/me/crafting/CraftConfirmMenu;result:Lappeng/api/networking/crafting/ICraftingPlan;",
                    opcode = Opcodes.PUTFIELD,
                    shift = At.Shift.AFTER,
                    ordinal = 0,
                    remap = false
            ),
            cancellable = true
    )
    private void ae2cr$onPlanReady(CallbackInfo ci) {
        // A true result means the reservation logic now owns the plan, so AE2's remaining handling
        // of the new result is skipped for this call.
        if (MenuReservationLogic.onPlanReady(this)) {
            ci.cancel();
        }
    }

    // Wraps the menu's action source so that extractions can be traced back to this menu.
    @Inject(method = "getActionSrc", at = @At("RETURN"), cancellable = true)
    private void ae2cr$tagActionSource(CallbackInfoReturnable<IActionSource> cir) {
        // Each call wraps whatever source AE2 returned, so extraction code can recover this menu
        // through OwnedActionSource.
        cir.setReturnValue(new OwnedActionSource(cir.getReturnValue(), this));
    }

    // Notifies the reservation logic when the menu is closed; removed() itself still runs.
    @Inject(method = "removed", at = @At("HEAD"), remap = true)
    private void ae2cr$onRemoved(Player player, CallbackInfo ci) {
        // Runs at the head so the logic still sees this menu's state before AE2 tears it down.
        MenuReservationLogic.onMenuClosed(this);
    }
}
