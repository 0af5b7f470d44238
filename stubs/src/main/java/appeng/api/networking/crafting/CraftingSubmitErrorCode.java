// Stand-in for AE2's CraftingSubmitErrorCode.
package appeng.api.networking.crafting;

public enum CraftingSubmitErrorCode {
    MISSING_INGREDIENT
}
