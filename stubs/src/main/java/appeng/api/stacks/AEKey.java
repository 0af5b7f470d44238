// Stand-in for AE2's AEKey: an item, by its id.
package appeng.api.stacks;

public record AEKey(String id) {
    @Override
    public String toString() {
        return id;
    }
}
