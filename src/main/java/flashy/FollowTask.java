/*
 * Runs an anvil-style container with two input slots in taskList, one output slot in idleTask and
 * 36 player-inventory slots. Any change to the inputs goes through taskList's markDirty to
 * onUpdate and then updateTasks. updateTasks computes the result item and its level cost, keeps
 * the cost in state and puts the result in the output slot. Taking the output runs the output
 * slot's onChanged, which charges levels, consumes the inputs and may wear down or remove the
 * block. setLabel stores a requested name and recomputes, and getBlockFor moves stacks between the
 * container slots and the inventory.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FollowTask extends BlockAllocator {
    /**
     * Built once at class load from XOR-combined constants and this class's lookup class; the
     * static initializer mixes it with one more constant to get the decryption key.
     */
    private static final long cipherKey = KeyDeriver.of(0xa0be3c8a478840cdL ^ 0x2935c1c31e3eddefL,
            0xd2e125a089e3ece6L ^ 0x4b80913b6aea468eL, MethodHandles.lookup().lookupClass())
            .derive(0xda47f90a8525fe37L ^ 0xda477dc6bdb836f3L);

    /**
     * Assigned only in the static initializer, after tag, so a failed decryption leaves the logger
     * uncreated.
     */
    private static final Logger log;
    /**
     * Set in the static initializer and passed to the TabRegistry constructor for taskList.
     */
    private static final String tag;

    /**
     * The player the container was opened for; updateTasks checks its creative flag to lift the
     * level limit and the applicability checks.
     */
    private final Player2 player;
    /**
     * Block position that accepts() checks is still an anvil and within reach.
     */
    private Vector32 origin;
    private World owner;

    /**
     * Holds the computed result at index 0; updateTasks clears it on every rejected combination.
     */
    private ItemSlots idleTask = new SingleSlotCache();
    /**
     * Input 0 is the item being worked on and input 1 the material or second item. The markDirty
     * override sends every content change to onUpdate, so items set here from the output slot's
     * onChanged also trigger a recompute.
     */
    private ItemSlots taskList = new TabRegistry(FollowTask.tag, true, 2) {
        @Override
        public void markDirty() {
            super.markDirty();
            FollowTask.this.onUpdate(this);
        }
    };
    /**
     * Level cost of the current result, 0 when there is none; onResize writes it from property 0
     * and addListener sends it to new listeners.
     */
    public int state;

    /**
     * Requested custom name, null until setLabel runs; a blank value means the custom name is
     * removed.
     */
    private String label;
    /**
     * Number of material items the last material repair used; onChanged subtracts it from input 1,
     * and 0 makes onChanged clear input 1.
     */
    private int progress;

    static {
        // Any failure is passed to rethrow, so class initialisation fails with the original
        // exception.
        try {
            // the tag is stored encrypted and decoded when the class loads
            final long key = cipherKey ^ (0x846ed59d0868dc0bL ^ 0x846ea802fbf1d67fL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = Cipher.DECRYPT_MODE;
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Stores the key in big-endian order: shifting left by 8*i drops the higher bytes and
            // >>> 56 keeps the next one, so for i = 1 the result is the second-highest byte.
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }

            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            tag = decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            log = LogManager.getLogger();
        } catch (Throwable thrown) {
            // rethrow never returns; the throw statement only lets the compiler accept the final
            // fields as assigned.
            throw rethrow(thrown);
        }
    }

    /**
     * Uses Vector32.ZERO as the block position.
     */
    public FollowTask(final Context client, final World world, final Player2 player) {
        this(client, world, Vector32.ZERO, player);
    }

    public FollowTask(final Context client, final World world, final Vector32 pos, final Player2 player) {
        this.origin = pos;
        this.owner = world;
        this.player = player;
        // Segment indexes matter: 0 and 1 are the inputs, 2 is the output, and the inventory
        // starts at 3. getBlockFor and setLabel rely on these numbers.
        this.addSegment(new CacheSlot(this.taskList, 0, 27, 47));
        this.addSegment(new CacheSlot(this.taskList, 1, 76, 47));
        this.addSegment(new CacheSlot(this.idleTask, 2, 134, 47) {
            @Override
            public void onChanged(final Player2 taker, final ItemStack2 stack) {
                // Charges the current cost before state is reset below; creative players pay
                // nothing.
                if (!taker.abilities.creativeMode) {
                    taker.addLevels(-FollowTask.this.state);
                }

                // Clearing input 0 fires markDirty and recomputes, which sets state to 0 before
                // the explicit reset.
                FollowTask.this.taskList.setItem(0, null);
                if (FollowTask.this.progress > 0) {
                    final ItemStack2 material = FollowTask.this.taskList.getItem(1);
                    // Example: progress 3 with 5 material items leaves 2; with exactly 3 the
                    // strict comparison fails and the slot is cleared.
                    if (material != null && material.count > FollowTask.this.progress) {
                        material.count -= FollowTask.this.progress;
                        FollowTask.this.taskList.setItem(1, material);
                    } else {
                        FollowTask.this.taskList.setItem(1, null);
                    }
                } else {
                    FollowTask.this.taskList.setItem(1, null);
                }

                FollowTask.this.state = 0;
                final BindingState blockState = world.getState(pos);
                // the block wears down with a 12% chance per use and breaks past damage 2
                if (!taker.abilities.creativeMode && !world.isClient && blockState.getType() == Blocks.ANVIL
                        && taker.getRandom().nextFloat() < 0.12F) {
                    // Example: damage 2 becomes 3, which is past 2, so the block is removed, event
                    // 1020 is played and the return skips event 1021.
                    int damage = (Integer) blockState.getValue(PaneBlock.age);
                    ++damage;
                    if (damage > 2) {
                        world.removeBlock(pos);
                        world.playEvent(1020, pos, 0);
                        return;
                    }

                    world.setState(pos, blockState.withValue(PaneBlock.age, Integer.valueOf(damage)), 2);
                    world.playEvent(1021, pos, 0);
                } else if (!world.isClient) {
                    world.playEvent(1021, pos, 0);
                }
            }

            @Override
            public boolean belongsTo(final Player2 taker) {
                // Example: with a cost of 5, a non-creative player at level 4 cannot take the
                // result.
                if (!taker.abilities.creativeMode && taker.experienceLevel < FollowTask.this.state) {
                    return false;
                }

                if (FollowTask.this.state <= 0) {
                    return false;
                }

                return this.isOccupied();
            }

            @Override
            public boolean accepts(final ItemStack2 stack) {
                // Nothing can be placed into the output slot directly.
                return false;
            }
        });

        // The 27 main inventory slots (inventory indexes 9 to 35) become segments 3 to 29, and the
        // hotbar (0 to 8) becomes segments 30 to 38. Example: row 1, column 2 is index 20 at x 44,
        // y 102.
        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 9; ++column) {
                this.addSegment(new CacheSlot(client, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
            }
        }

        for (int column = 0; column < 9; ++column) {
            this.addSegment(new CacheSlot(client, column, 8 + column * 18, 142));
        }
    }

    @Override
    public void onResize(final int slot, final int size) {
        // Only property 0 carries the level cost.
        if (slot != 0) {
            return;
        }

        this.state = size;
    }

    @Override
    public void releaseBlock(final Player2 player) {
        super.releaseBlock(player);
        // On the server, each input still present is handed back to the player through dropItem.
        if (!this.owner.isClient) {
            for (int slot = 0; slot < this.taskList.getSlotCount(); ++slot) {
                final ItemStack2 stack = this.taskList.peekItem(slot);
                if (stack != null) {
                    player.dropItem(stack, false);
                }
            }
        }
    }

    @Override
    public boolean accepts(final Player2 player) {
        if (this.owner.getState(this.origin).getType() != Blocks.ANVIL) {
            return false;
        }

        // 64 is 8 squared, so the player must be within 8 blocks of the block's centre.
        return player.distanceSq(this.origin.getX() + 0.5, this.origin.getY() + 0.5, this.origin.getZ() + 0.5) <= 64.0;
    }

    public void updateTasks() {
        final ItemStack2 stack = this.taskList.getItem(0);
        // A provisional value: every path either returns with 0 or overwrites it at the end.
        this.state = 1;
        int mutatedCount = 0;
        final int baseCost = 0;
        int renameCost = 0;
        if (stack == null) {
            this.idleTask.setItem(0, null);
            this.state = 0;
            return;
        }

        // Works on a copy, so the inputs stay unchanged until the result is taken.
        ItemStack2 output = stack.copy();
        final ItemStack2 stack2 = this.taskList.getItem(1);
        final Map enchantments = EnchantmentHelper.getEnchantments(output);
        // Sum of the prior repair costs of both inputs; baseCost is always 0.
        final int findWindowSize = baseCost + stack.getRepairCost() + (stack2 == null ? 0 : stack2.getRepairCost());
        this.progress = 0;
        if (stack2 != null) {
            // True when the second item is an enchanted book that holds at least one enchantment.
            final boolean storedBook = stack2.getItem() == Items.ENCHANTED_BOOK
                    && Items.ENCHANTED_BOOK.getList(stack2).size() > 0;
            if (output.isDamageable() && output.getItem().isRepairable(stack, stack2)) {
                // each material item restores up to a quarter of the maximum durability
                int repair = Math.min(output.getDamage(), output.getMaxDamage() / 4);
                if (repair <= 0) {
                    this.idleTask.setItem(0, null);
                    this.state = 0;
                    return;
                }

                int levelCount;
                // Example: max damage 100, damage 60 and 3 materials: repairs of 25, 25 and 10
                // bring damage to 0, so levelCount is 3 and 3 is added to the cost. With 2
                // materials it stops at damage 10.
                for (levelCount = 0; repair > 0 && levelCount < stack2.count; ++levelCount) {
                    output.setDamage(output.getDamage() - repair);
                    ++mutatedCount;
                    repair = Math.min(output.getDamage(), output.getMaxDamage() / 4);
                }

                this.progress = levelCount;
            } else {
                // Outside a book merge, both inputs must be the same damageable item.
                if (!storedBook && (output.getItem() != stack2.getItem() || !output.isDamageable())) {
                    this.idleTask.setItem(0, null);
                    this.state = 0;
                    return;
                }

                if (output.isDamageable() && !storedBook) {
                    // combine the remaining durability of both items plus a 12% bonus
                    final int firstRemaining = stack.getMaxDamage() - stack.getDamage();
                    // Example: max 100, first damage 70 (30 left), second damage 50 (50 left),
                    // bonus 12: levelDelta 92, so the new damage is 8. It is applied, for 2
                    // points, only when below getMetadata().
                    final int levelDelta = firstRemaining
                            + (stack2.getMaxDamage() - stack2.getDamage() + output.getMaxDamage() * 12 / 100);
                    int affectedLevel = output.getMaxDamage() - levelDelta;
                    if (affectedLevel < 0) {
                        affectedLevel = 0;
                    }

                    if (affectedLevel < output.getMetadata()) {
                        output.setDamage(affectedLevel);
                        mutatedCount += 2;
                    }
                }

                final Map secondEnchantments = EnchantmentHelper.getEnchantments(stack2);
                final Iterator iterator = secondEnchantments.keySet().iterator();
                while (iterator.hasNext()) {
                    final int ench = (Integer) iterator.next();
                    final Config3 genCfg = Config3.byId(ench);
                    if (genCfg == null) {
                        continue;
                    }

                    // Equal levels combine into one level higher (2 and 2 give 3); otherwise the
                    // higher level wins.
                    final int enchVarientA = enchantments.containsKey(ench) ? (Integer) enchantments.get(ench) : 0;
                    int enchVarientB = (Integer) secondEnchantments.get(ench);
                    int floorLevel;
                    if (enchVarientA == enchVarientB) {
                        ++enchVarientB;
                        floorLevel = enchVarientB;
                    } else {
                        floorLevel = Math.max(enchVarientB, enchVarientA);
                    }

                    boolean canApply = genCfg.accepts(stack);
                    // In creative mode, or when the first item is an enchanted book, accepts() is
                    // ignored.
                    if (this.player.abilities.creativeMode || stack.getItem() == Items.ENCHANTED_BOOK) {
                        canApply = true;
                    }

                    // every incompatible enchantment already on the item blocks this one and adds a cost
                    final Iterator others = enchantments.keySet().iterator();
                    while (others.hasNext()) {
                        final int other = (Integer) others.next();
                        if (other != ench && !genCfg.isSame(Config3.byId(other))) {
                            canApply = false;
                            ++mutatedCount;
                        }
                    }

                    if (!canApply) {
                        continue;
                    }

                    // Example: with a maximum of 3, combining 3 and 3 gives 4, which is capped
                    // back to 3.
                    if (floorLevel > genCfg.getLevel()) {
                        floorLevel = genCfg.getLevel();
                    }

                    enchantments.put(ench, floorLevel);
                    int totalStackWeight = 0;
                    // Cost per level by weight: 1 gives 8, 2 gives 4, 5 gives 2, 10 gives 1, and
                    // any other weight gives 0.
                    switch (genCfg.getWeight()) {
                        case 1:
                            totalStackWeight = 8;
                            break;
                        case 2:
                            totalStackWeight = 4;
                            break;
                        case 5:
                            totalStackWeight = 2;
                            break;
                        case 10:
                            totalStackWeight = 1;
                            break;
                        default:
                            break;
                    }

                    if (storedBook) {
                        // Example: 8 becomes 4, and 1 or 0 becomes 1 because of the floor.
                        totalStackWeight = Math.max(1, totalStackWeight / 2);
                    }

                    // Example: weight 2 from a book at level 3 adds 2 * 3 = 6.
                    mutatedCount += totalStackWeight * floorLevel;
                }
            }
        }

        // A label equal to the current name costs nothing; removing or changing a name costs 1.
        if (StringUtils.isBlank(this.label)) {
            if (stack.hasCustomName()) {
                renameCost = 1;
                mutatedCount += renameCost;
                output.clearCustomName();
            }
        } else if (!this.label.equals(stack.getName())) {
            renameCost = 1;
            mutatedCount += renameCost;
            output.setCustomName(this.label);
        }

        // Example: prior costs 3 and 1 plus 5 points give a cost of 9.
        this.state = findWindowSize + mutatedCount;
        if (mutatedCount <= 0) {
            output = null;
        }

        // a pure rename is capped just below the limit
        if (renameCost == mutatedCount && renameCost > 0 && this.state >= 40) {
            this.state = 39;
        }

        // The cost stays in state, so it is still reported while the result is withheld.
        if (this.state >= 40 && !this.player.abilities.creativeMode) {
            output = null;
        }

        if (output != null) {
            int repairCost = output.getRepairCost();
            if (stack2 != null && repairCost < stack2.getRepairCost()) {
                repairCost = stack2.getRepairCost();
            }

            // Example: the higher prior cost 3 becomes 7, and 0 becomes 1.
            repairCost = repairCost * 2 + 1;
            output.setRepairCost(repairCost);
            // Writes back the map that was updated in place during merging.
            EnchantmentHelper.setEnchantments(enchantments, output);
        }

        this.idleTask.setItem(0, output);
        this.notifyChanges();
    }

    public void setLabel(final String label) {
        this.label = label;
        // Renames a result already in the output at once, before updateTasks recomputes and
        // replaces it.
        if (this.getSegment(2).isOccupied()) {
            final ItemStack2 stack = this.getSegment(2).peek();
            if (StringUtils.isBlank(label)) {
                stack.clearCustomName();
            } else {
                stack.setCustomName(this.label);
            }
        }

        this.updateTasks();
    }

    // decodes the modified UTF-8 bytes produced by the cipher
    private static String decode(final byte[] bytes) {
        // Bytes below 192 give one char, 192 to 223 start a two-byte sequence (5 + 6 bits), and
        // higher bytes start a three-byte sequence (4 + 6 + 6 bits), read only when two more bytes
        // follow. Example: 0xC3 0xA9 gives (3 << 6) | 41 = 233. count can end below length, so
        // only the filled part is used.
        int count = 0;
        final int length = bytes.length;
        final char[] chars = new char[length];
        for (int i = 0; i < length; ++i) {
            final int value = 255 & bytes[i];
            if (value < 192) {
                chars[count++] = (char) value;
            } else if (value < 224) {
                final char high = (char) ((char) (value & 31) << 6);
                ++i;
                chars[count++] = (char) (high | (char) (bytes[i] & 63));
            } else if (i < length - 2) {
                final char high = (char) ((char) (value & 15) << 12);
                ++i;
                final char middle = (char) (high | (char) (bytes[i] & 63) << 6);
                ++i;
                chars[count++] = (char) (middle | (char) (bytes[i] & 63));
            }
        }

        return new String(chars, 0, count);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // T is inferred at the call site, so checked exceptions pass without being declared.
        throw (T) thrown;
    }

    @Override
    public void onUpdate(final ItemSlots inv) {
        super.onUpdate(inv);
        // Only changes to the inputs trigger a recompute; changes to the output slot do not.
        if (inv == this.taskList) {
            this.updateTasks();
        }
    }

    @Override
    public void addListener(final ContainerListener event) {
        super.addListener(event);
        // Sends the current cost as property 0 so a new listener starts in step with onResize.
        event.onResize(this, 0, this.state);
    }

    @Override
    public ItemStack2 getBlockFor(final Player2 player, final int index) {
        ItemStack2 result = null;
        final CacheSlot slot = (CacheSlot) this.segments.get(index);
        if (slot == null || !slot.isOccupied()) {
            return result;
        }

        final ItemStack2 stack = slot.peek();
        result = stack.copy();
        if (index == 2) {
            if (!this.mergeRange(stack, 3, 39, true)) {
                return null;
            }

            slot.reconcile(stack, result);
        } else if (index == 0 || index == 1) {
            if (!this.mergeRange(stack, 3, 39, false)) {
                return null;
            }
        } else if (index >= 3 && index < 39) {
            if (!this.mergeRange(stack, 0, 2, false)) {
                return null;
            }
        }

        if (stack.count == 0) {
            slot.put(null);
        } else {
            slot.flush();
        }

        // An unchanged count means nothing moved.
        if (stack.count == result.count) {
            return null;
        }

        // For the output segment this runs the charge-and-consume logic, the same as taking the
        // item by hand.
        slot.onChanged(player, stack);
        return result;
    }
}
