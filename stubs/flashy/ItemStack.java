// Stand-in for the host game's item base class (the kind of thing a stack holds), with the id and block lookups.
package flashy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

public class ItemStack {

    /** Items by id and by name, in the order they were registered. */
    public static final class Names implements Iterable {
        private final Map<Integer, ItemStack> byId = new HashMap<>();
        private final Map<ItemStack, Integer> ids = new HashMap<>();
        private final Map<Object, ItemStack> byName = new HashMap<>();
        private final List<ItemStack> order = new ArrayList<>();

        public void register(int id, Object name, ItemStack item) {
            this.byId.put(id, item);
            this.ids.put(item, id);
            this.byName.put(name, item);
            this.order.add(item);
        }

        public Object get(Object name) {
            return this.byName.get(name);
        }

        public ItemStack byId(int id) {
            return this.byId.get(id);
        }

        public int getId(ItemStack item) {
            Integer id = this.ids.get(item);
            return id == null ? -1 : id;
        }

        public Set getKeys() {
            return this.byName.keySet();
        }

        @Override
        public Iterator iterator() {
            return this.order.iterator();
        }
    }

    public static final Names registry = new Names();
    public static final Names REGISTRY = registry;
    private static final Map<Block, ItemStack> blockItems = new HashMap<>();

    protected int maxStackSize = 64;
    protected int maxDamage;
    protected boolean hasSubtypes;
    protected boolean full3D;
    private ItemStack containerItem;
    private Kind kind;
    private String name;

    public static void registerBlockItem(Block block, ItemStack item) {
        blockItems.put(block, item);
    }

    public static ItemStack fromBlock(Block block) {
        return blockItems.get(block);
    }

    public static ItemStack getItemFromBlock(Block block) {
        return fromBlock(block);
    }

    public static ItemStack forBlock(Block block) {
        return fromBlock(block);
    }

    public static ItemStack of(Block block) {
        return fromBlock(block);
    }

    public static ItemStack fromId(int id) {
        return registry.byId(id);
    }

    public static ItemStack getItemById(int id) {
        return fromId(id);
    }

    public static int getId(ItemStack item) {
        return item == null ? 0 : registry.getId(item);
    }

    public static int getIdFromItem(ItemStack item) {
        return getId(item);
    }

    public static int idOf(ItemStack item) {
        return getId(item);
    }

    public static int indexOf(ItemStack item) {
        return getId(item);
    }

    public ItemStack setMaxStackSize(int size) {
        this.maxStackSize = size;
        return this;
    }

    public int getMaxStackSize() {
        return this.maxStackSize;
    }

    public ItemStack setMaxDamage(int damage) {
        this.maxDamage = damage;
        return this;
    }

    public int getMaxDamage() {
        return this.maxDamage;
    }

    public ItemStack setHasSubtypes(boolean hasSubtypes) {
        this.hasSubtypes = hasSubtypes;
        return this;
    }

    public boolean getHasSubtypes() {
        return this.hasSubtypes;
    }

    public ItemStack setFull3D() {
        this.full3D = true;
        return this;
    }

    public boolean isFull3D() {
        return this.full3D;
    }

    public boolean isHandheld() {
        return this.isFull3D();
    }

    public boolean shouldRotateAround() {
        return this.rotatesWhenHeld();
    }

    public boolean rotatesWhenHeld() {
        return false;
    }

    public ItemStack setContainerItem(ItemStack containerItem) {
        this.containerItem = containerItem;
        return this;
    }

    public ItemStack getContainerItem() {
        return this.containerItem;
    }

    public boolean hasContainerItem() {
        return this.containerItem != null;
    }

    public ItemStack setKind(Kind kind) {
        this.kind = kind;
        return this;
    }

    public Kind getKind() {
        return this.kind;
    }

    public ItemStack setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return this.name;
    }

    public String getDisplayName(ItemStack2 stack) {
        return this.name;
    }

    public int getMetadata(int damage) {
        return 0;
    }

    public int getEnchantability() {
        return 0;
    }

    public boolean isEnchantable(ItemStack2 stack) {
        return this.getMaxStackSize() == 1 && stack.isDamageable();
    }

    public boolean isFoil(ItemStack2 stack) {
        return stack.isItemEnchanted();
    }

    public boolean isRepairable(ItemStack2 stack, ItemStack2 material) {
        return false;
    }

    public Multimap getAttributeModifiers() {
        return HashMultimap.create();
    }

    public void addVariants(ItemStack item, Kind kind, List list) {
        list.add(new ItemStack2(item, 1, 0));
    }

    public void appendInfo(ItemStack item, Kind kind, List list) {
        this.addVariants(item, kind, list);
    }

    /** What using the item looks like; subclasses answer under one of the names below. */
    public Outcome getUseAction(ItemStack2 stack) {
        return this.getOutcome(stack);
    }

    public Outcome getOutcome(ItemStack2 stack) {
        return this.getRenderType(stack);
    }

    public Outcome getRenderType(ItemStack2 stack) {
        return Outcome.NONE;
    }

    public int getMaxItemUseDuration(ItemStack2 stack) {
        return 0;
    }

    public ItemStack2 useItem(ItemStack2 stack, Flags world, Player2 player) {
        return stack;
    }

    public void addInformation(ItemStack2 stack, Player2 player, List lines, boolean advanced) {
    }

    public int getColor(ItemStack2 stack, int renderPass) {
        return 0xFFFFFF;
    }

    public boolean useOnBlock(ItemStack2 stack, Player player, Flags world, Vector32 pos, Direction2 side, float hitX, float hitY, float hitZ) {
        return false;
    }

    @Override
    public String toString() {
        return this.name != null ? this.name : super.toString();
    }
}
