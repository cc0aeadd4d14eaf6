/*
 * Returns the display name of the WoodType whose id is the stack's subtype shifted by a fixed
 * offset.
 */
package flashy;

import com.google.common.base.Function;

class TitleFunction15 implements Function {
    @Override
    public Object apply(Object obj) {
        return nameOf((ItemStack2)obj);
    }

    public String nameOf(ItemStack2 itemStack) {
        return WoodType.fromId(itemStack.getSubtype() + (int)(0x7a151e15L ^ 0x7a151e11L)).getDisplayName();
    }

}
