/*
 * Block item with subtypes whose translation key adds a name that the resolver picks from the
 * stack, so each metadata value can get its own key. It also holds a reference to a base block.
 */
package flashy;

import com.google.common.base.Function;

public class IndexedNameBlock extends AbstractCache2 {
    protected final Function nameResolver;

    public IndexedNameBlock(Block block, Block baseBlock, String[] names)
    {
        this(block, baseBlock, new IndexedNameFunction(names));

    }

    public IndexedNameBlock(Block block, Block baseBlock, Function indexedNameFunction)
    {
        super(block);
        this.baseType = baseBlock;
        this.nameResolver = indexedNameFunction;
        this.setMaxDamage(0);
        this.setHasSubtypes(true);
    }

    @Override
    public int normalizeMeta(int meta)
    {
        return meta;
    }

    @Override
    public String getTranslationKey(ItemStack2 stack)
    {
        // The resolver's result is cast to String. For example, base key "tile.x" and resolved
        // name "oak" give "tile.x.oak".
        return super.getUnlocalizedName() + "." + (String)this.nameResolver.apply(stack);
    }

    protected final Block baseType;
}
