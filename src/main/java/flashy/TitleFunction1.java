/*
 * Returns the display name of the Axis whose id equals the item stack's subtype.
 */
package flashy;

import com.google.common.base.Function;

class TitleFunction1 implements Function {
    public String nameOf(ItemStack2 itemStack)
    {
        return Axis.fromId(itemStack.getSubtype()).getDisplayName();
    }

    @Override
    public Object apply(Object obj) {
        return nameOf((ItemStack2)obj);
    }
}
