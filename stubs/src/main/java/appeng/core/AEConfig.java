// Stand-in for AE2's AEConfig, at AE2's defaults.
package appeng.core;

public final class AEConfig {
    private static final AEConfig INSTANCE = new AEConfig();

    public static AEConfig instance() {
        return INSTANCE;
    }

    public boolean isCraftingSimulatedExtraction() {
        return false;
    }
}
