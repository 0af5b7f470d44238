// Stand-in for AE2's ICraftingPlan: a calculated crafting job.
package appeng.api.networking.crafting;

import appeng.api.stacks.KeyCounter;

public interface ICraftingPlan {
    /** True when items are missing, so the plan cannot be submitted. */
    boolean simulation();

    KeyCounter usedItems();

    KeyCounter missingItems();
}
