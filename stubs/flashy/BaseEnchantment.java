// Stand-in for the host game's typed enchantment (one class, several enchantments told apart by a type number).
package flashy;

public class BaseEnchantment extends Config3 {
    public final int type;

    public BaseEnchantment(int id, ResourceLocation name, int weight, int type) {
        super(id, name, weight, EnchantmentCategory.ALL);
        this.type = type;
    }
}
