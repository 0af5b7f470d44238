// Stand-in for AE2's CraftingService: crafting calculations run at the end of the tick after they are asked for, by one-level patterns; submitted jobs complete at once.
package appeng.me.service;

import appeng.api.config.Actionable;
import appeng.api.networking.IGridService;
import appeng.api.networking.IGridServiceProvider;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.CraftingSubmitErrorCode;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.crafting.CraftingPlan;
import appeng.crafting.inv.NetworkCraftingSimulationState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.function.Supplier;

public class CraftingService implements IGridService, IGridServiceProvider {
    private final IStorageService storage;
    /** The ingredients that make one of each craftable key. */
    private final Map<AEKey, KeyCounter> patterns = new HashMap<>();
    private final List<FutureTask<ICraftingPlan>> calculations = new ArrayList<>();

    public CraftingService(IStorageService storage) {
        this.storage = storage;
    }

    public void addPattern(AEKey output, KeyCounter ingredients) {
        patterns.put(output, ingredients);
    }

    /**
     * The strategy is ignored and missing items are always reported, where AE2 can instead craft
     * less when given CRAFT_LESS.
     */
    public Future<ICraftingPlan> beginCraftingCalculation(Supplier<IActionSource> source, AEKey what, long amount,
            CalculationStrategy strategy) {
        FutureTask<ICraftingPlan> task = new FutureTask<>(() -> calculate(source.get(), what, amount));
        calculations.add(task);
        return task;
    }

    @Override
    public void onServerEndTick() {
        List<FutureTask<ICraftingPlan>> due = new ArrayList<>(calculations);
        calculations.clear();
        due.forEach(FutureTask::run);
    }

    private ICraftingPlan calculate(IActionSource source, AEKey what, long amount) {
        NetworkCraftingSimulationState state = new NetworkCraftingSimulationState(storage, source);
        KeyCounter used = new KeyCounter();
        KeyCounter missing = new KeyCounter();
        long lacking = amount - take(state, what, amount, used);
        KeyCounter pattern = patterns.get(what);
        if (lacking > 0 && pattern == null) {
            missing.add(what, lacking);
        } else if (lacking > 0) {
            for (var ingredient : pattern) {
                long needed = ingredient.getLongValue() * lacking;
                long taken = take(state, ingredient.getKey(), needed, used);
                if (taken < needed) {
                    missing.add(ingredient.getKey(), needed - taken);
                }
            }
        }
        return new CraftingPlan(what, amount, !missing.isEmpty(), used, missing);
    }

    private static long take(NetworkCraftingSimulationState state, AEKey what, long amount, KeyCounter used) {
        long taken = state.extract(what, amount);
        if (taken > 0) {
            used.add(what, taken);
        }
        return taken;
    }

    /** Extracts the plan's items with the source; when one comes out short, puts back what was taken. */
    public ICraftingSubmitResult submitJob(ICraftingPlan plan, IActionSource source) {
        MEStorage inventory = storage.getInventory();
        KeyCounter taken = new KeyCounter();
        for (var entry : plan.usedItems()) {
            long extracted = inventory.extract(entry.getKey(), entry.getLongValue(), Actionable.MODULATE, source);
            taken.add(entry.getKey(), extracted);
            if (extracted < entry.getLongValue()) {
                taken.forEach(item -> inventory.insert(item.getKey(), item.getLongValue(), Actionable.MODULATE, source));
                return () -> CraftingSubmitErrorCode.MISSING_INGREDIENT;
            }
        }
        CraftingPlan job = (CraftingPlan) plan;
        inventory.insert(job.what(), job.amount(), Actionable.MODULATE, source);
        return () -> null;
    }
}
