// Stand-in for the host game's list of trade offers: offers in order, the one that takes given stacks, and their saved and sent forms.
package flashy;

import java.io.IOException;
import java.util.ArrayList;

public class Resolver extends ArrayList<SettingsState> {

    public Resolver() {
    }

    public Resolver(CompoundTag tag) {
        ListTag list = tag.getTagList("offers", 10);
        for (int i = 0; i < list.size(); ++i) {
            this.add(new SettingsState(list.getCompound(i)));
        }
    }

    /**
     * The offer that the two offered stacks pay for: the one at index when it is in the list,
     * otherwise the first that fits; null when none does.
     */
    public SettingsState match(ItemStack2 first, ItemStack2 second, int index) {
        if (index > 0 && index < this.size()) {
            SettingsState offer = this.get(index);
            return pays(offer, first, second) ? offer : null;
        }
        for (SettingsState offer : this) {
            if (pays(offer, first, second)) {
                return offer;
            }
        }
        return null;
    }

    private static boolean pays(SettingsState offer, ItemStack2 first, ItemStack2 second) {
        if (!covers(first, offer.getFirst())) {
            return false;
        }
        if (offer.hasLeft()) {
            return covers(second, offer.getLeft());
        }
        return second == null;
    }

    private static boolean covers(ItemStack2 given, ItemStack2 wanted) {
        return given != null && wanted != null && given.getItem() == wanted.getItem()
                && given.getDamage() == wanted.getDamage() && given.count >= wanted.count;
    }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (SettingsState offer : this) {
            list.add(offer.save());
        }
        tag.setTag("offers", list);
        return tag;
    }

    /** Writes the offers to a packet buffer (an in-memory buffer: a write failure is unchecked). */
    public void writeTo(DataStream out) {
        try {
            out.writeByte(this.size() & 255);
            for (SettingsState offer : this) {
                out.writeItemStack(offer.getFirst());
                out.writeItemStack(offer.getRight());
                out.writeBoolean(offer.hasLeft());
                if (offer.hasLeft()) {
                    out.writeItemStack(offer.getLeft());
                }
                out.writeBoolean(offer.isExhausted());
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
