// Stand-in for AE2's IGridServiceProvider: a grid service that the ticks reach.
package appeng.api.networking;

public interface IGridServiceProvider {
    default void onServerEndTick() {
    }
}
