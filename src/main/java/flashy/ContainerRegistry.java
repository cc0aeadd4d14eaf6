package flashy;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * The crafting recipes: the project's recipe classes, asked in order for the grid of a crafting
 * menu. The first whose rule the grid meets gives the result and the stacks left in the grid.
 */
public class ContainerRegistry {
    private static final ContainerRegistry INSTANCE = new ContainerRegistry();
    private final List<Resolver2> recipes = Lists.newArrayList();

    private ContainerRegistry() {
        this.recipes.add(new Chooser());
        this.recipes.add(new ColorAverager());
        this.recipes.add(new DefaultResolver());
        this.recipes.add(new EncryptedStrings4());
        this.recipes.add(new SlotSearchStrategyA());
        this.recipes.add(new SlotSearchStrategyB());
        this.recipes.add(new StringTableCipher());
    }

    public static ContainerRegistry getInstance() {
        return INSTANCE;
    }

    public static ContainerRegistry get() {
        return INSTANCE;
    }

    public List<Resolver2> getRecipes() {
        return this.recipes;
    }

    private Resolver2 find(DataStore grid, Flags world) {
        for (Resolver2 recipe : this.recipes) {
            if (recipe.canApply(grid, world)) {
                return recipe;
            }
        }
        return null;
    }

    /** The result of the grid, or null when no recipe takes it. */
    public ItemStack2 create(DataStore grid, Flags world) {
        Resolver2 recipe = this.find(grid, world);
        return recipe == null ? null : recipe.findCandidate(grid);
    }

    public ItemStack2 match(DataStore grid, Flags world) {
        return this.create(grid, world);
    }

    /** What stays in each slot of the grid once the result is taken. */
    public ItemStack2[] getStacksFor(DataStore grid, Flags world) {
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
