// Stand-in for AE2's StorageService: the grid's NetworkStorage.
package appeng.me.service;

import appeng.api.networking.IGridServiceProvider;
import appeng.api.networking.storage.IStorageService;
import appeng.me.storage.NetworkStorage;

public class StorageService implements IStorageService, IGridServiceProvider {
    private final NetworkStorage storage = new NetworkStorage();

    @Override
    public NetworkStorage getInventory() {
        return storage;
    }
}
