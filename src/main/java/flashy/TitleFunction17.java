/*
 * Returns the title of the CardTitles entry whose id equals the item stack's subtype.
 */
package flashy;

import com.google.common.base.Function;

class TitleFunction17 implements Function {
    @Override
    public Object apply(Object type) {
        return nameOf((ItemStack2)type);
    }
    
    public String nameOf(ItemStack2 itemStack){
        return CardTitles.fromId(itemStack.getSubtype()).getTitle();
    }
}
