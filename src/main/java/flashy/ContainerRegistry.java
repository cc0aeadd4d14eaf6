package flashy;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

/**
 * The crafting recipes: the project's recipe classes and the shaped recipes that its recipe tables
 * add, asked in order for the grid of a crafting menu. The first whose rule the grid meets gives the
 * result and the stacks left in the grid.
 */
public class ContainerRegistry {
    private static final ContainerRegistry INSTANCE = new ContainerRegistry();
    private final List<Resolver2> recipes = Lists.newArrayList();

    private ContainerRegistry() {
        this.recipes.add(new Chooser());
        this.recipes.add(new ColorAverager());
        this.recipes.add(new DefaultResolver());
        this.recipes.add(new EncryptedStrings4());
        this.recipes.add(new MapExtendingRecipe());
        this.recipes.add(new SlotSearchStrategyA());
        this.recipes.add(new SlotSearchStrategyB());
        this.recipes.add(new StringTableCipher());
        new StringTable2().emit(this);
    }

    /**
     * Adds a shaped recipe: the rows of the pattern (strings, or one array of them), then pairs of a
     * key character and what it stands for (an item, a block, or a stack).
     */
    public GridPattern addRecipe(ItemStack2 result, Object... recipe) {
        StringBuilder pattern = new StringBuilder();
        int i = 0;
        int width = 0;
        int height = 0;
        if (recipe[i] instanceof String[]) {
            for (String row : (String[]) recipe[i++]) {
                ++height;
                width = row.length();
                pattern.append(row);
            }
        } else {
            while (recipe[i] instanceof String) {
                String row = (String) recipe[i++];
                ++height;
                width = row.length();
                pattern.append(row);
            }
        }
        Map<Character, ItemStack2> keys = Maps.newHashMap();
        for (; i < recipe.length; i += 2) {
            Object value = recipe[i + 1];
            ItemStack2 stack = null;
            if (value instanceof ItemStack) {
                stack = new ItemStack2((ItemStack) value);
            } else if (value instanceof Block) {
                stack = new ItemStack2((Block) value, 1, 32767);
            } else if (value instanceof ItemStack2) {
                stack = (ItemStack2) value;
            }
            keys.put((Character) recipe[i], stack);
        }
        ItemStack2[] grid = new ItemStack2[width * height];
        for (int slot = 0; slot < grid.length; ++slot) {
            ItemStack2 stack = keys.get(pattern.charAt(slot));
            grid[slot] = stack == null ? null : stack.copy();
        }
        GridPattern shaped = new GridPattern(width, height, grid, result);
        this.recipes.add(shaped);
        return shaped;
    }

    public static ContainerRegistry getInstance() {
        return INSTANCE;
    }

    public static ContainerRegistry get() {
        return INSTANCE;
    }

    private Resolver2 find(DataStore grid, World world) {
        for (Resolver2 recipe : this.recipes) {
            if (recipe.canApply(grid, world)) {
                return recipe;
            }
        }
        return null;
    }

    /** The result of the grid, or null when no recipe takes it. */
    public ItemStack2 create(DataStore grid, World world) {
        Resolver2 recipe = this.find(grid, world);
        return recipe == null ? null : recipe.findCandidate(grid);
    }

    public ItemStack2 match(DataStore grid, World world) {
        return this.create(grid, world);
    }

    public ItemStack2 findMatchingResult(DataStore grid, World world) {
        return this.create(grid, world);
    }

    /** What stays in each slot of the grid once the result is taken. */
    public ItemStack2[] getStacksFor(DataStore grid, World world) {
        Resolver2 recipe = this.find(grid, world);
        if (recipe != null) {
            return recipe.collectMatching(grid);
        }
        ItemStack2[] left = new ItemStack2[grid.getSlotCount()];
        for (int i = 0; i < left.length; ++i) {
            left[i] = grid.getItem(i);
        }
        return left;
    }
}
