// Stand-in for AE2's IGridService: the public side of a grid service.
package appeng.api.networking;

public interface IGridService {
}
