/*
 * Returns the title of the CurrencyTitles entry whose id equals the item stack's subtype.
 */
package flashy;

import com.google.common.base.Function;

class TitleFunction5 implements Function {
    @Override
    public Object apply(Object obj){
        return nameOf((ItemStack2)obj);
    }

    public String nameOf(ItemStack2 itemStack){
        return CurrencyTitles.fromId(itemStack.getSubtype()).getTitle();
    }
}
