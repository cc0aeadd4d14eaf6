/*
 * Holds one shared table that turns input stacks into output stacks, each output tied to a float
 * weight. The private constructor fills the table through add and put, and the single instance is
 * created during class initialization. A lookup walks a hash map and returns the first entry whose
 * key pattern matches by item and metadata, where metadata 32767 in a pattern accepts any
 * metadata. When several patterns match, the map's iteration order decides which one wins.
 */
package flashy;

import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.Map;

public class TransformRegistry {
    /**
     * Maps each input pattern to its output; the raw type is read as ItemStack2 to ItemStack2 by
     * getReplacement.
     */
    private Map replacements = Maps.newHashMap();
    /**
     * Keyed by output, not input, so getWeight must be asked with a result stack. Equal outputs
     * from different inputs share one entry, and the last put wins.
     */
    private Map<ItemStack2, Float> weights;
    private static final long seed = CachedNode.derive(0x30c773ff524ef49eL ^ 0xa2b750e255dfedd3L, 0xa8e35d867a7d113dL ^ 0x74c2c871a73578eL, MethodHandles.lookup().lookupClass()).findNext(0xa91d9c983615f4ebL ^ 0xa91dae9fefc244a1L);
    private static final TransformRegistry INSTANCE = new TransformRegistry();

    public Map getReplacements() {
        return this.replacements;
    }

    /**
     * Items are compared by identity. Example: the LOG pattern, with metadata 32767, matches a log
     * of metadata 2, while the sponge pattern with metadata 1 matches only metadata 1.
     */
    private boolean matches(ItemStack2 stack, ItemStack2 pattern) {
        boolean bl = false;
        if (pattern.getItem() != stack.getItem()) {
            return bl;
        }
        // 32767 in the pattern matches any metadata
        if (pattern.getMetadata() == 32767) {
            return true;
        }
        if (pattern.getMetadata() != stack.getMetadata()) {
            return bl;
        }
        return true;
    }

    public static TransformRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Returns 0.0f when no output pattern matches.
     */
    public float getWeight(ItemStack2 itemStack2) {
        Iterator<Map.Entry<ItemStack2, Float>> iterator = this.weights.entrySet().iterator();
        boolean flag = !Flags.isActive();
        while (true) {
            // when the flag is set, the first element is read without checking hasNext
            if (!flag) {
                if (!iterator.hasNext()) {
                    return 0.0f;
                }
            }
            flag = false;
            Map.Entry<ItemStack2, Float> entry = iterator.next();
            if (!this.matches(itemStack2, entry.getKey())) continue;
            return entry.getValue().floatValue();
        }
    }

    /**
     * Returns null when no input pattern matches. Otherwise it returns the stored output object
     * itself, so changing it changes the registry entry.
     */
    public ItemStack2 getReplacement(ItemStack2 itemStack2) {
        Iterator<Map.Entry<ItemStack2, ItemStack2>> iterator = this.replacements.entrySet().iterator();
        boolean flag = !Flags.isActive();
        while (true) {
            // when the flag is set, the first element is read without checking hasNext
            if (!flag) {
                if (!iterator.hasNext()) {
                    return null;
                }
            }
            flag = false;
            Map.Entry<ItemStack2, ItemStack2> entry = iterator.next();
            if (!this.matches(itemStack2, entry.getKey())) continue;
            return entry.getValue();
        }
    }

    private TransformRegistry() {
        // weights must exist before the add calls below, because every put writes to both maps;
        // replacements is already set by its field initializer.
        this.weights = Maps.newHashMap();
        this.add(Blocks.IRON_ORE, new ItemStack2(Items.IRON_INGOT), 0.7f);
        this.add(Blocks.GOLD_ORE, new ItemStack2(Items.GOLD_INGOT), 1.0f);
        this.add(Blocks.DIAMOND_ORE, new ItemStack2(Items.DIAMOND), 1.0f);
        this.add(Blocks.SAND, new ItemStack2(Blocks.GLASS), 0.1f);
        this.add(Items.PORKCHOP, new ItemStack2(Items.COOKED_PORKCHOP), 0.35f);
        this.add(Items.BEEF, new ItemStack2(Items.COOKED_BEEF), 0.35f);
        this.add(Items.CHICKEN, new ItemStack2(Items.COOKED_CHICKEN), 0.35f);
        this.add(Items.RABBIT, new ItemStack2(Items.COOKED_RABBIT), 0.35f);
        this.add(Items.MUTTON, new ItemStack2(Items.COOKED_MUTTON), 0.35f);
        this.add(Blocks.COBBLESTONE, new ItemStack2(Blocks.STONE), 0.1f);
        // Uses put with exact metadata, so only the default stone brick variant maps to the
        // cracked one; add would accept every metadata.
        this.put(new ItemStack2(Blocks.STONEBRICK, 1, StoneBrickBlock.DEFAULT_META), new ItemStack2(Blocks.STONEBRICK, 1, StoneBrickBlock.CRACKED_META), 0.1f);
        this.add(Items.CLAY_BALL, new ItemStack2(Items.BRICK), 0.3f);
        this.add(Blocks.CLAY, new ItemStack2(Blocks.HARDENED_CLAY), 0.35f);
        this.add(Blocks.CACTUS, new ItemStack2(Items.DYE, 1, BlockType2.GREEN.getDyeDamage()), 0.2f);
        this.add(Blocks.LOG, new ItemStack2(Items.COAL, 1, 1), 0.15f);
        this.add(Blocks.LOG2, new ItemStack2(Items.COAL, 1, 1), 0.15f);
        this.add(Blocks.EMERALD_ORE, new ItemStack2(Items.EMERALD), 1.0f);
        this.add(Items.POTATO, new ItemStack2(Items.BAKED_POTATO), 0.35f);
        this.add(Blocks.NETHERRACK, new ItemStack2(Items.NETHERBRICK), 0.1f);
        this.put(new ItemStack2(Blocks.SPONGE, 1, 1), new ItemStack2(Blocks.SPONGE, 1, 0), 0.15f);
        // Only fish types whose canCook() is true are registered, with input and output sharing
        // the type's metadata.
        for (FishFoodItem.FishType fishType : FishFoodItem.FishType.values()) {
            if (!fishType.canCook()) continue;
            this.put(new ItemStack2(Items.FISH, 1, fishType.getMetadata()), new ItemStack2(Items.COOKED_FISH, 1, fishType.getMetadata()), 0.35f);
        }
        this.add(Blocks.COAL_ORE, new ItemStack2(Items.COAL), 0.1f);
        this.add(Blocks.REDSTONE_ORE, new ItemStack2(Items.REDSTONE), 0.7f);
        this.add(Blocks.LAPIS_ORE, new ItemStack2(Items.DYE, 1, BlockType2.BLUE.getDyeDamage()), 0.2f);
        this.add(Blocks.QUARTZ_ORE, new ItemStack2(Items.QUARTZ), 0.2f);
    }

    /**
     * Wraps the item as a count-1 pattern with metadata 32767, so every metadata of that item
     * matches.
     */
    public void add(ItemStack itemStack, ItemStack2 itemStack2, float f) {
        this.put(new ItemStack2(itemStack, 1, 32767), itemStack2, f);
    }

    public void add(Block block, ItemStack2 itemStack2, float f) {
        // Converts the block to its item form via ItemStack.fromBlock, then registers that item as
        // a wildcard pattern.
        this.add(ItemStack.fromBlock(block), itemStack2, f);
    }

    /**
     * Does not check for an earlier matching pattern; an equal input key replaces its previous
     * output, and the weight is stored under the output stack.
     */
    public void put(ItemStack2 input, ItemStack2 output, float f) {
        this.replacements.put(input, output);
        this.weights.put(output, Float.valueOf(f));
    }
}
