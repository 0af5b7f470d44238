// Stand-in for AE2's CalculationStrategy.
package appeng.api.networking.crafting;

public enum CalculationStrategy {
    REPORT_MISSING_ITEMS
}
