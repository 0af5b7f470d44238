// Stand-in for AE2's CraftingPlan: the result of a crafting calculation.
package appeng.crafting;

import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

public record CraftingPlan(AEKey what, long amount, boolean simulation, KeyCounter usedItems, KeyCounter missingItems)
        implements ICraftingPlan {
}
