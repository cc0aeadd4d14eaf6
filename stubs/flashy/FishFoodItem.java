// Stand-in for the host game's fish item: the kinds of fish (by metadata) and which of them can be cooked.
package flashy;

public class FishFoodItem extends ItemStack {

    public enum FishType {
        COD(true),
        SALMON(true),
        CLOWNFISH(false),
        PUFFERFISH(false);

        private final boolean cookable;

        FishType(boolean cookable) {
            this.cookable = cookable;
        }

        public int getMetadata() {
            return this.ordinal();
        }

        public boolean canCook() {
            return this.cookable;
        }
    }
}
