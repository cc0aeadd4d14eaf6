/*
 * Looks up a WoodType by the stack's subtype and returns its display name, after casting the
 * argument to ItemStack2.
 */
package flashy;

import com.google.common.base.Function;

class TitleFunction12 implements Function {
    @Override
    public Object apply(Object type) {
        return nameOf((ItemStack2)type);
    }       

    public String nameOf(ItemStack2 itemStack)//Fixme: Same as function 11 and 14?
    {
        return WoodType.fromId(itemStack.getSubtype()).getDisplayName();
    }
}
