// Stand-in for AE2's CraftConfirmMenu: plans a crafting job for a player at a terminal and submits it on Start.
package appeng.menu.me.crafting;

import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.me.helpers.PlayerSource;
import appeng.me.service.CraftingService;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import net.minecraft.world.entity.player.Player;

public class CraftConfirmMenu {
    private final Player player;
    /** The terminal; null on the client. */
    private final IActionHost host;
    private ICraftingPlan result;
    private Future<ICraftingPlan> job;
    public SyncableSubmitResult submitError;

    public CraftConfirmMenu(Player player, IActionHost host) {
        this.player = player;
        this.host = host;
    }

    public record SyncableSubmitResult(ICraftingSubmitResult result) {
    }

    public boolean isClientSide() {
        return host == null;
    }

    public Object getTarget() {
        return host;
    }

    /** The calculated plan, as the screen shows it. */
    public ICraftingPlan getPlan() {
        return result;
    }

    private IActionSource getActionSrc() {
        return new PlayerSource(player, host);
    }

    private CraftingService getCraftingService() {
        IGrid grid = host.getActionableNode().getGrid();
        return grid.getService(CraftingService.class);
    }

    public boolean planJob(AEKey what, int amount, CalculationStrategy strategy) {
        if (isClientSide()) {
            return false;
        }
        if (job != null) {
            job.cancel(true);
        }
        job = getCraftingService().beginCraftingCalculation(this::getActionSrc, what, amount, strategy);
        return true;
    }

    public void broadcastChanges() {
        if (job != null && job.isDone()) {
            try {
                result = job.get();
            } catch (InterruptedException | ExecutionException e) {
                throw new IllegalStateException("Crafting calculation failed", e);
            }
            job = null;
        }
    }

    public void startJob() {
        if (result == null || result.simulation()) {
            return;
        }
        ICraftingSubmitResult submitted = getCraftingService().submitJob(result, getActionSrc());
        // On success this stub only clears submitError and leaves the menu open, where AE2 also
        // takes the player back to the terminal's menu.
        submitError = submitted.successful() ? null : new SyncableSubmitResult(submitted);
    }

    public void removed(Player player) {
        if (job != null) {
            job.cancel(true);
        }
    }
}
