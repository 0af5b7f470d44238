// Stand-in for AE2's KeyCounter: an amount for each key.
package appeng.api.stacks;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.Iterator;

public class KeyCounter implements Iterable<Object2LongMap.Entry<AEKey>> {
    /**
     * Keys match exactly here, and this stub lacks the fuzzy lookup AE2's KeyCounter offers.
     */
    private final Object2LongLinkedOpenHashMap<AEKey> amounts = new Object2LongLinkedOpenHashMap<>();

    public long get(AEKey key) {
        return amounts.getLong(key);
    }

    public void set(AEKey key, long amount) {
        amounts.put(key, amount);
    }

    public void add(AEKey key, long amount) {
        amounts.addTo(key, amount);
    }

    public void addAll(KeyCounter other) {
        other.forEach(entry -> add(entry.getKey(), entry.getLongValue()));
    }

    public void removeAll(KeyCounter other) {
        other.forEach(entry -> add(entry.getKey(), -entry.getLongValue()));
    }

    public void removeZeros() {
        amounts.object2LongEntrySet().removeIf(entry -> entry.getLongValue() == 0);
    }

    public boolean isEmpty() {
        return amounts.isEmpty();
    }

    @Override
    public Iterator<Object2LongMap.Entry<AEKey>> iterator() {
        return amounts.object2LongEntrySet().iterator();
    }
}
