// Stand-in for AE2's IGridNode: a node on a grid.
package appeng.api.networking;

public interface IGridNode {
    IGrid getGrid();
}
