// Stand-in for AE2's IActionHost: a machine or terminal acting on a grid.
package appeng.api.networking.security;

import appeng.api.networking.IGridNode;

public interface IActionHost {
    IGridNode getActionableNode();
}
