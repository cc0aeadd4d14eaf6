/*
 * Returns the display name of the WoodType whose id equals the item stack's subtype.
 */
package flashy;

import com.google.common.base.Function;

class TitleFunction14 implements Function {
    @Override
    public Object apply(Object type) {
        return nameOf((ItemStack2)type);
    }

    public String nameOf(ItemStack2 itemStack)
    {
        return WoodType.fromId(itemStack.getSubtype()).getDisplayName();
    }
}
