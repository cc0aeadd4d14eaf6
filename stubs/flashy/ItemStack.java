// Stand-in for the host game's item base class (the kind of thing a stack holds), with the id and block lookups.
package flashy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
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

    protected static final Random random = new Random();

    protected int maxStackSize = 64;
    protected int maxDamage;
    protected boolean hasSubtypes;
    protected boolean full3D;
    private ItemStack containerItem;
    private Kind kind;
    private String name;
    private String ingredientEffect;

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

    public int getStackLimit() {
        return this.getMaxStackSize();
    }

    public ItemStack setMaxDamage(int damage) {
        this.maxDamage = damage;
        return this;
    }

    public ItemStack setDurability(int damage) {
        return this.setMaxDamage(damage);
    }

    public ItemStack setMaxDurability(int damage) {
        return this.setMaxDamage(damage);
    }

    public ItemStack setMaxStack(int damage) {
        return this.setMaxDamage(damage);
    }

    public ItemStack setPriority(int damage) {
        return this.setMaxDamage(damage);
    }

    public int getMaxDamage() {
        return this.maxDamage;
    }

    public ItemStack setHasSubtypes(boolean hasSubtypes) {
        this.hasSubtypes = hasSubtypes;
        return this;
    }

    public ItemStack setEnabled(boolean hasSubtypes) {
        return this.setHasSubtypes(hasSubtypes);
    }

    public ItemStack setHasVariants(boolean hasSubtypes) {
        return this.setHasSubtypes(hasSubtypes);
    }

    public boolean getHasSubtypes() {
        return this.hasSubtypes;
    }

    public ItemStack setFull3D() {
        this.full3D = true;
        return this;
    }

    /** Drawn like a tool in the hand; subclasses answer under one of the names below. */
    public boolean isFull3D() {
        return this.isHandheld();
    }

    public boolean isHandheld() {
        return this.isInstant();
    }

    public boolean isInstant() {
        return this.isConsumable();
    }

    public boolean isConsumable() {
        return this.full3D;
    }

    public boolean shouldRotateAround() {
        return this.rotatesWhenHeld();
    }

    public boolean rotatesWhenHeld() {
        return this.isRepeatable();
    }

    public boolean isRepeatable() {
        return false;
    }

    public ItemStack setContainerItem(ItemStack containerItem) {
        this.containerItem = containerItem;
        return this;
    }

    /** The item left behind in a crafting grid, under each name the files use. */
    public ItemStack getContainerItem() {
        return this.containerItem;
    }

    public ItemStack getRemainder() {
        return this.getContainerItem();
    }

    public ItemStack copy() {
        return this.getContainerItem();
    }

    public boolean hasContainerItem() {
        return this.containerItem != null;
    }

    public boolean hasRemainder() {
        return this.hasContainerItem();
    }

    public boolean isCopyable() {
        return this.hasContainerItem();
    }

    public ItemStack setIngredientEffect(String effect) {
        this.ingredientEffect = effect;
        return this;
    }

    public String getIngredientEffect(ItemStack2 stack) {
        return this.ingredientEffect;
    }

    public boolean isIngredient(ItemStack2 stack) {
        return this.getIngredientEffect(stack) != null;
    }

    public ItemStack setKind(Kind kind) {
        this.kind = kind;
        return this;
    }

    public ItemStack setCreativeTab(Kind kind) {
        return this.setKind(kind);
    }

    public ItemStack setMaterial(Kind kind) {
        return this.setKind(kind);
    }

    public ItemStack setTab(Kind kind) {
        return this.setKind(kind);
    }

    /** The creative tab; subclasses answer under getMaterial. */
    public Kind getKind() {
        return this.getMaterial();
    }

    public Kind getMaterial() {
        return this.kind;
    }

    public ItemStack setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return this.name;
    }

    public String getBaseName() {
        return this.name;
    }

    public String getUnlocalizedName() {
        return this.getBaseName();
    }

    /** The shown name of a stack of this item; subclasses answer under one of the names below. */
    public String getDisplayName(ItemStack2 stack) {
        return this.getDescription(stack);
    }

    public String getDescription(ItemStack2 stack) {
        return this.getTranslationKey(stack);
    }

    public String getTranslationKey(ItemStack2 stack) {
        return this.describe(stack);
    }

    public String describe(ItemStack2 stack) {
        return this.getBaseName();
    }

    /** The block metadata a stack damage value places; subclasses answer under one of the names below. */
    public int getMetadata(int damage) {
        return this.normalizeMeta(damage);
    }

    public int normalizeMeta(int meta) {
        return this.mapValue(meta);
    }

    public int mapValue(int meta) {
        return this.applyMask(meta);
    }

    public int applyMask(int meta) {
        return 0;
    }

    /** How well it takes enchantments; subclasses answer under getCapacity. */
    public int getEnchantability() {
        return this.getCapacity();
    }

    public boolean isEnchantable() {
        return this.getMaxStackSize() == 1 && this.getMaxDamage() > 0;
    }

    public boolean isEnchantable(ItemStack2 stack) {
        return this.isEnchantable();
    }

    /** Drawn with the enchantment glint; subclasses answer under one of the names below. */
    public boolean isFoil(ItemStack2 stack) {
        return this.hasLines(stack);
    }

    public boolean hasLines(ItemStack2 stack) {
        return stack.isItemEnchanted();
    }

    /** Whether the material repairs the stack; subclasses answer under sameType. */
    public boolean isRepairable(ItemStack2 stack, ItemStack2 material) {
        return this.sameType(stack, material);
    }

    public boolean sameType(ItemStack2 stack, ItemStack2 material) {
        return false;
    }

    /** Whether the item is a map kind that is sent to players; subclasses answer under isSolid. */
    public boolean isComplex() {
        return this.isSolid();
    }

    public boolean isSolid() {
        return false;
    }

    public Multimap getAttributeModifiers() {
        return HashMultimap.create();
    }

    /** The stacks shown for this item in a creative tab; subclasses answer under one of the names. */
    public void addVariants(ItemStack item, Kind kind, List list) {
        this.appendInfo(item, kind, list);
    }

    public void appendInfo(ItemStack item, Kind kind, List list) {
        list.add(new ItemStack2(item, 1, 0));
    }

    /** What using the item looks like; subclasses answer under one of the names below. */
    public Outcome getUseAction(ItemStack2 stack) {
        return this.getOutcome(stack);
    }

    public Outcome getOutcome(ItemStack2 stack) {
        return this.getCategory(stack);
    }

    public Outcome getCategory(ItemStack2 stack) {
        return this.getRenderType(stack);
    }

    public Outcome getRenderType(ItemStack2 stack) {
        return Outcome.NONE;
    }

    /** How many ticks a use lasts; subclasses answer under one of the names below. */
    public int getMaxItemUseDuration(ItemStack2 stack) {
        return this.getMaxUseDuration(stack);
    }

    public int getMaxUseDuration(ItemStack2 stack) {
        return this.getLimit(stack);
    }

    public int getLimit(ItemStack2 stack) {
        return this.getCooldown(stack);
    }

    public int getCooldown(ItemStack2 stack) {
        return this.getSortOrder(stack);
    }

    public int getSortOrder(ItemStack2 stack) {
        return 0;
    }

    /** Using the item in the air; subclasses answer under one of the names below. */
    public ItemStack2 useItem(ItemStack2 stack, World world, Player2 player) {
        return this.activate(stack, world, player);
    }

    public ItemStack2 activate(ItemStack2 stack, World world, Player2 player) {
        return this.resolve(stack, world, player);
    }

    public ItemStack2 resolve(ItemStack2 stack, World world, Player2 player) {
        return this.perform(stack, world, player);
    }

    public ItemStack2 perform(ItemStack2 stack, World world, Player2 player) {
        return this.update(stack, world, player);
    }

    public ItemStack2 update(ItemStack2 stack, World world, Player2 player) {
        return this.tryPlace(stack, world, player);
    }

    public ItemStack2 tryPlace(ItemStack2 stack, World world, Player2 player) {
        return this.applyAction(stack, world, player);
    }

    public ItemStack2 applyAction(ItemStack2 stack, World world, Player2 player) {
        return this.tickGrowth(stack, world, player);
    }

    public ItemStack2 tickGrowth(ItemStack2 stack, World world, Player2 player) {
        return stack;
    }

    /** The end of a use that lasts (eating, drinking); subclasses answer under one of the names below. */
    public ItemStack2 tick(ItemStack2 stack, World world, Player2 player) {
        return this.useOn(stack, world, player);
    }

    public ItemStack2 useOn(ItemStack2 stack, World world, Player2 player) {
        return stack;
    }

    public ActionResult useItem(ItemStack2 stack) {
        return ActionResult.PASS;
    }

    /** Using the item on a block face; subclasses answer under one of the names below. */
    public boolean useOnBlock(ItemStack2 stack, Player2 player, World world, Vector32 pos, Direction2 side, float hitX, float hitY, float hitZ) {
        return this.onItemUse(stack, player, world, pos, side, hitX, hitY, hitZ);
    }

    public boolean onItemUse(ItemStack2 stack, Player2 player, World world, Vector32 pos, Direction2 side, float hitX, float hitY, float hitZ) {
        return this.canUse(stack, player, world, pos, side, hitX, hitY, hitZ);
    }

    public boolean canUse(ItemStack2 stack, Player2 player, World world, Vector32 pos, Direction2 side, float hitX, float hitY, float hitZ) {
        return this.onPointerApply(stack, player, world, pos, side, hitX, hitY, hitZ);
    }

    public boolean onPointerApply(ItemStack2 stack, Player2 player, World world, Vector32 pos, Direction2 side, float hitX, float hitY, float hitZ) {
        return this.tryActivate(stack, player, world, pos, side, hitX, hitY, hitZ);
    }

    public boolean tryActivate(ItemStack2 stack, Player2 player, World world, Vector32 pos, Direction2 side, float hitX, float hitY, float hitZ) {
        return this.placeBlock(stack, player, world, pos, side, hitX, hitY, hitZ);
    }

    public boolean placeBlock(ItemStack2 stack, Player2 player, World world, Vector32 pos, Direction2 side, float hitX, float hitY, float hitZ) {
        return this.canPlaceWithRotation(stack, player, world, pos, side, hitX, hitY, hitZ);
    }

    public boolean canPlaceWithRotation(ItemStack2 stack, Player2 player, World world, Vector32 pos, Direction2 side, float hitX, float hitY, float hitZ) {
        return false;
    }

    /** Using the item on a living thing; subclasses answer under one of the names below. */
    public boolean onBlockActivated(ItemStack2 stack, Player2 player, Entity2 target) {
        return this.applyEffect(stack, player, target);
    }

    public boolean applyEffect(ItemStack2 stack, Player2 player, Entity2 target) {
        return false;
    }

    /** Hitting a living thing with the item. */
    public boolean onTrigger(ItemStack2 stack, Entity2 target, Entity2 attacker) {
        return false;
    }

    /** After the item broke a block; subclasses answer under canConnect. */
    public boolean onBlockDestroyed(ItemStack2 stack, World world, Block block, Vector32 pos, Entity2 player) {
        return this.canConnect(stack, world, block, pos, player);
    }

    public boolean canConnect(ItemStack2 stack, World world, Block block, Vector32 pos, Entity2 player) {
        return false;
    }

    /** Whether the item harvests the block; subclasses answer under canConnectTo. */
    public boolean canHarvestBlock(Block block) {
        return this.canConnectTo(block);
    }

    public boolean canConnectTo(Block block) {
        return false;
    }

    /** How fast the item breaks the block; subclasses answer under getMoveCost. */
    public float getStrVsBlock(ItemStack2 stack, Block block) {
        return this.getMoveCost(stack, block);
    }

    public float getMoveCost(ItemStack2 stack, Block block) {
        return 1.0F;
    }

    public void onCreated(ItemStack2 stack, World world, Player2 player) {
    }

    public void onUpdate(ItemStack2 stack, World world, Entity entity, int slot, boolean selected) {
    }

    /** Tooltip lines; subclasses answer under one of the names below. */
    public void addInformation(ItemStack2 stack, Player2 player, List lines, boolean advanced) {
        this.addDescriptionLines(stack, player, lines, advanced);
    }

    public void addDescriptionLines(ItemStack2 stack, Player2 player, List lines, boolean advanced) {
    }

    /** The tint of a render pass; subclasses answer under one of the names below. */
    public int getColor(ItemStack2 stack, int renderPass) {
        return this.getPriority(stack, renderPass);
    }

    public int getPriority(ItemStack2 stack, int renderPass) {
        return this.getSlotIndex(stack, renderPass);
    }

    public int getSlotIndex(ItemStack2 stack, int renderPass) {
        return this.getSlot(stack, renderPass);
    }

    public int getSlot(ItemStack2 stack, int renderPass) {
        return this.getLightOpacity(stack, renderPass);
    }

    public int getLightOpacity(ItemStack2 stack, int renderPass) {
        return this.pickScale(stack, renderPass);
    }

    public int pickScale(ItemStack2 stack, int renderPass) {
        return 0xFFFFFF;
    }

    public int getSlotOffset(ItemStack2 stack, int amount) {
        return 0;
    }

    public int getCapacity() {
        return 0;
    }

    public int getPriority() {
        return 0;
    }

    public boolean isFlagSet(ItemStack2 stack) {
        return false;
    }

    public boolean canBeReplaced(ItemStack2 stack) {
        return false;
    }

    @Override
    public String toString() {
        return this.name != null ? this.name : super.toString();
    }

    /** What the player looks at from the eyes, within the reach InteractionManager gives (5 in creative, 4.5 otherwise). */
    protected HitResult rayTrace(World world, Player2 player, boolean liquids) {
        Vec32 eyes = new Vec32(player.posX, player.posY + player.getEyeHeight(), player.posZ);
        Vec32 look = player.getLook(1.0F);
        double reach = player.capabilities.isCreativeMode ? 5.0D : 4.5D;
        Vec32 end = new Vec32(eyes.x + look.x * reach, eyes.y + look.y * reach, eyes.z + look.z * reach);
        return world.raycast(eyes, end, liquids);
    }
}
