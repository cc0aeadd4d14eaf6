// Stand-in for the host game's item stack: an item with a count, a damage value and an optional tag.
package flashy;

import java.text.DecimalFormat;
import java.util.Random;

import com.google.common.collect.Multimap;

public final class ItemStack2 {

    public static final DecimalFormat formatter = new DecimalFormat();

    public int count;
    public int damage;
    private ItemStack item;
    private CompoundTag tag;
    /** The item frame the stack is shown in (nothing in the project sets it). */
    private ItemFrameEntity frame;

    public ItemStack2(Block block) {
        this(block, 1);
    }

    public ItemStack2(Block block, int count) {
        this(block, count, 0);
    }

    public ItemStack2(Block block, int count, int damage) {
        this(ItemStack.fromBlock(block), count, damage);
    }

    public ItemStack2(ItemStack item) {
        this(item, 1);
    }

    public ItemStack2(ItemStack item, int count) {
        this(item, count, 0);
    }

    public ItemStack2(ItemStack item, int count, int damage) {
        this.item = item;
        this.count = count;
        this.damage = damage < 0 ? 0 : damage;
    }

    public static ItemStack2 loadFromTag(CompoundTag tag) {
        ItemStack2 stack = new ItemStack2((ItemStack) null);
        stack.readFromTag(tag);
        return stack.item != null ? stack : null;
    }

    public static ItemStack2 fromTag(CompoundTag tag) {
        return loadFromTag(tag);
    }

    public static ItemStack2 fromNbt(CompoundTag tag) {
        return loadFromTag(tag);
    }

    public static ItemStack2 loadFrom(CompoundTag tag) {
        return loadFromTag(tag);
    }

    public static ItemStack2 loadFromNBT(CompoundTag tag) {
        return loadFromTag(tag);
    }

    public static ItemStack2 loadFromNbt(CompoundTag tag) {
        return loadFromTag(tag);
    }

    public void readFromTag(CompoundTag source) {
        this.item = ItemStack.fromId(source.getShort("id"));
        this.count = source.getByte("count");
        this.damage = Math.max(0, source.getShort("damage"));
        this.tag = source.hasKey("tag") ? source.getCompound("tag") : null;
    }

    public CompoundTag writeToTag(CompoundTag target) {
        target.setShort("id", (short) ItemStack.getId(this.item));
        target.setByte("count", (byte) this.count);
        target.setShort("damage", (short) this.damage);
        if (this.tag != null) {
            target.setTag("tag", this.tag);
        }
        return target;
    }

    public static ItemStack2 load(CompoundTag tag) {
        return loadFromTag(tag);
    }

    public CompoundTag writeTo(CompoundTag target) {
        return this.writeToTag(target);
    }

    public CompoundTag writeToNbt(CompoundTag target) {
        return this.writeToTag(target);
    }

    public CompoundTag writeToNBT(CompoundTag target) {
        return this.writeToTag(target);
    }

    public CompoundTag write(CompoundTag target) {
        return this.writeToTag(target);
    }

    public CompoundTag save(CompoundTag target) {
        return this.writeToTag(target);
    }

    public CompoundTag saveToTag(CompoundTag target) {
        return this.writeToTag(target);
    }

    public ItemStack getItem() {
        return this.item;
    }

    public ItemStack getType() {
        return this.item;
    }

    public ItemStack2 getStack() {
        return this.copy();
    }

    public ItemStack getAttachment() {
        return this.item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public int getCount() {
        return this.count;
    }

    public int getStackSize() {
        return this.count;
    }

    public void shrink(int amount) {
        this.count -= amount;
    }

    public boolean isEmpty() {
        return this.item == null || this.count <= 0;
    }

    public int getDamage() {
        return this.damage;
    }

    public int getMetadata() {
        return this.damage;
    }

    public int getMeta() {
        return this.damage;
    }

    public int getSubtype() {
        return this.damage;
    }

    public int getData() {
        return this.damage;
    }

    public int getItemId() {
        return this.damage;
    }

    public void setDamage(int damage) {
        this.damage = damage < 0 ? 0 : damage;
    }

    public void setMetadata(int damage) {
        this.setDamage(damage);
    }

    public void setData(int damage) {
        this.setDamage(damage);
    }

    public int getMaxStackSize() {
        return this.item.getMaxStackSize();
    }

    public int getMaxCount() {
        return this.getMaxStackSize();
    }

    public int getMaxDamage() {
        return this.item.getMaxDamage();
    }

    public boolean isDamageable() {
        return this.item.getMaxDamage() > 0;
    }

    public boolean ignoresDamage() {
        return this.isDamageable();
    }

    public boolean hasVariants() {
        return this.item.getHasSubtypes();
    }

    public boolean isStackable() {
        return this.getMaxStackSize() > 1 && (!this.isDamageable() || this.damage == 0);
    }

    public ItemStack2 split(int amount) {
        ItemStack2 part = new ItemStack2(this.item, amount, this.damage);
        if (this.tag != null) {
            part.tag = (CompoundTag) this.tag.copy();
        }
        this.count -= amount;
        return part;
    }

    public ItemStack2 splitStack(int amount) {
        return this.split(amount);
    }

    public ItemStack2 copy() {
        ItemStack2 copy = new ItemStack2(this.item, this.count, this.damage);
        if (this.tag != null) {
            copy.tag = (CompoundTag) this.tag.copy();
        }
        return copy;
    }

    public CompoundTag getTag() {
        return this.tag;
    }

    public boolean isFramed() {
        return this.frame != null;
    }

    public ItemFrameEntity getContext() {
        return this.frame;
    }

    public CompoundTag getTagCompound() {
        return this.tag;
    }

    /** A copy of the stack, whose tag can be handed to another stack. */
    public ItemStack2 getNbtHolder() {
        return this.copy();
    }

    public boolean hasTag() {
        return this.tag != null;
    }

    public boolean hasTagCompound() {
        return this.tag != null;
    }

    public void setTag(CompoundTag tag) {
        this.tag = tag;
    }

    /** (blocks R2) Sets a child tag under the key (FlashyBlock). */
    public void setTag(String key, CompoundTag value) {
        this.setTagAt(key, value);
    }

    public void setTagCompound(CompoundTag tag) {
        this.tag = tag;
    }

    public CompoundTag getTag(String key, boolean create) {
        if (this.tag != null && this.tag.hasKey(key)) {
            return this.tag.getCompound(key);
        }
        if (!create) {
            return null;
        }
        CompoundTag child = new CompoundTag();
        this.setTagAt(key, child);
        return child;
    }

    private void setTagAt(String key, CompoundTag value) {
        if (this.tag == null) {
            this.tag = new CompoundTag();
        }
        this.tag.setTag(key, value);
    }

    public ListTag getEnchantmentTags() {
        return this.tag == null ? null : this.tag.getTagList("enchantments", 10);
    }

    public boolean isItemEnchanted() {
        return this.tag != null && this.tag.hasKey("enchantments");
    }

    public boolean hasGlint() {
        return this.item.isFoil(this);
    }

    public int getRepairCost() {
        return this.tag != null && this.tag.hasKey("repairCost") ? this.tag.getInteger("repairCost") : 0;
    }

    public void setRepairCost(int cost) {
        if (this.tag == null) {
            this.tag = new CompoundTag();
        }
        this.tag.setInteger("repairCost", cost);
    }

    public boolean hasDisplayName() {
        return this.tag != null && this.tag.hasKey("displayName");
    }

    public boolean hasCustomName() {
        return this.hasDisplayName();
    }

    public String getCustomName() {
        return this.hasDisplayName() ? this.tag.getString("displayName") : null;
    }

    public String getDisplayName() {
        return this.hasDisplayName() ? this.getCustomName() : this.item.getDisplayName(this);
    }

    public String getName() {
        return this.getDisplayName();
    }

    public void setStackDisplayName(String name) {
        this.setDisplayName(name);
    }

    public Expression getDisplayComponent() {
        return new KeyCursor(this.getDisplayName());
    }

    public Expression getDisplayText() {
        return this.getDisplayComponent();
    }

    public void putTag(String key, Value value) {
        if (this.tag == null) {
            this.tag = new CompoundTag();
        }
        this.tag.setTag(key, value);
    }

    public void addEnchantment(Config3 enchantment, int level) {
        if (this.tag == null) {
            this.tag = new CompoundTag();
        }
        ListTag list = this.tag.getTagList("enchantments", 10);
        CompoundTag entry = new CompoundTag();
        entry.setShort("id", (short) enchantment.index);
        entry.setShort("level", (short) (byte) level);
        list.add(entry);
        this.tag.setTag("enchantments", list);
    }

    public void setDisplayName(String name) {
        this.putTag("displayName", new StringTag(name));
    }

    public void setCustomName(String name) {
        this.setDisplayName(name);
    }

    public void clearCustomName() {
        if (this.hasDisplayName()) {
            this.tag.removeTag("displayName");
        }
    }

    public Outcome getUseAction() {
        return this.item.getUseAction(this);
    }

    public Outcome getOutcome() {
        return this.getUseAction();
    }

    public int getMaxItemUseDuration() {
        return this.item.getMaxItemUseDuration(this);
    }

    public Multimap getAttributeModifiers() {
        return this.item.getAttributeModifiers();
    }

    public ItemStack2 useItemRightClick(World world, Player2 player) {
        return this.item.useItem(this, world, player);
    }

    public ItemStack2 use(World world, Player2 player) {
        return this.useItemRightClick(world, player);
    }

    public boolean useOnBlock(Player2 player, World world, Vector32 pos, Direction2 side, float hitX, float hitY, float hitZ) {
        return this.item.useOnBlock(this, player, world, pos, side, hitX, hitY, hitZ);
    }

    /** Called when the stack was made (crafted, smelted, taken from a result slot). */
    public void inventoryTick(World world, Player2 player, int amount) {
        this.item.onCreated(this, world, player);
    }

    public void onRemovedHook(World world, Player2 player, int amount) {
        this.inventoryTick(world, player, amount);
    }

    public boolean canHarvestBlock(Block block) {
        return this.item.canHarvestBlock(block);
    }

    public boolean canDestroy(Block block) {
        return this.canHarvestBlock(block);
    }

    public float getStrVsBlock(Block block) {
        return this.item.getStrVsBlock(this, block);
    }

    public void onBlockMined(World world, Block block, Vector32 pos, Entity2 player) {
        this.item.onBlockDestroyed(this, world, block, pos, player);
    }

    public void onBlockDestroyed(World world, Block block, Vector32 pos, Entity2 player) {
        this.onBlockMined(world, block, pos, player);
    }

    /**
     * Wears the stack by the amount (each point may be kept off by the durability enchantment); true
     * when it broke, which takes one item off the count and starts the next at no damage.
     */
    public boolean damage(int amount, Random random) {
        if (!this.isDamageable()) {
            return false;
        }
        if (amount > 0) {
            int level = EnchantmentHelper.getEnchantLevel(Config3.SLOT.index, this);
            int kept = 0;
            for (int i = 0; level > 0 && i < amount; ++i) {
                if (DurabilityEnchantment.rollSkipDamage(this, level, random)) {
                    ++kept;
                }
            }
            amount -= kept;
            if (amount <= 0) {
                return false;
            }
        }
        this.damage += amount;
        return this.damage > this.getMaxDamage();
    }

    public void damage(int amount, Entity2 owner) {
        if (this.isDamageable() && this.damage(amount, owner.getRNG())) {
            --this.count;
            if (this.count < 0) {
                this.count = 0;
            }
            this.damage = 0;
        }
    }

    public void damageItem(int amount, Entity2 owner) {
        this.damage(amount, owner);
    }

    public String describe() {
        return this.toString();
    }

    public boolean isItemEqual(ItemStack2 other) {
        return other != null && this.item == other.item && this.damage == other.damage;
    }

    public boolean isSameItem(ItemStack2 other) {
        return this.isItemEqual(other);
    }

    public boolean areItemsEqual(ItemStack2 other) {
        return this.isItemEqual(other);
    }

    public static boolean areTagsEqual(ItemStack2 first, ItemStack2 second) {
        if (first == null || second == null) {
            return first == second;
        }
        if (first.tag == null) {
            return second.tag == null;
        }
        return first.tag.equals(second.tag);
    }

    public static boolean tagsMatch(ItemStack2 first, ItemStack2 second) {
        return areTagsEqual(first, second);
    }

    public static boolean stacksEqual(ItemStack2 first, ItemStack2 second) {
        return areTagsEqual(first, second);
    }

    public static boolean canStack(ItemStack2 first, ItemStack2 second) {
        return first != null && first.isItemEqual(second) && areTagsEqual(first, second);
    }

    public static boolean areEqual(ItemStack2 first, ItemStack2 second) {
        if (first == null || second == null) {
            return first == second;
        }
        return first.count == second.count && first.isItemEqual(second) && areTagsEqual(first, second);
    }
}
