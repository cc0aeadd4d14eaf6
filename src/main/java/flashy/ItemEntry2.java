/*
 * Wraps a ScoreEntry so that its amount, rank, weighted amount and active flag read as an item's
 * count, damage, max damage and emptiness. String, hash and equality come from the wrapped entry,
 * so two wrappers around equal entries match.
 */
package flashy;

public class ItemEntry2 {
    private ScoreEntry item;

    public ItemEntry2(ScoreEntry e) {
        item = e;
    }

    @Override
    public String toString() {
        return item.toString();
    }

    @Override
    public int hashCode() {
        return item.hashCode();
    }

    @Override
    public boolean equals(Object oth) {
        // Hash and equality come from the wrapped entry, compared against the other wrapper's entry.
        if (this == oth) return true;
        // Any other type, including null, is unequal.
        if (!(oth instanceof ItemEntry2)) return false;
        return item.equals(((ItemEntry2) oth).item);
    }

    public int getCount() {
        return item.getAmount();
    }

    public int getDamage() {
        return item.getRank();
    }

    public int getMaxDamage() {
        return item.computeWeightedAmount();
    }

    public boolean isEmpty() {
        return item.isActive();
    }

    public ScoreEntry getItem() {
        return item;
    }
}
