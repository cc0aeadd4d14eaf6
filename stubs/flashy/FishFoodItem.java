// Stand-in for the host game's fish item: the kinds of fish (by metadata) and which of them can be cooked. The project names no kind of fish, so the list is empty.
package flashy;

public class FishFoodItem extends ItemStack {

    public enum FishType {
        ;

        public int getMetadata() {
            return this.ordinal();
        }

        public boolean canCook() {
            return false;
        }
    }
}
