// Stand-in for AE2's ICraftingSubmitResult.
package appeng.api.networking.crafting;

public interface ICraftingSubmitResult {
    default boolean successful() {
        return errorCode() == null;
    }

    /**
     * Unlike AE2's interface, this stub has no link or error detail.
     */
    CraftingSubmitErrorCode errorCode();
}
