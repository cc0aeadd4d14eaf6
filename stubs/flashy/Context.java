// Stand-in for the host game's player inventory: the main slots, the worn armour, the selected slot and the stack on the cursor.
package flashy;

public class Context implements ItemSlots {
    public final ItemStack2[] mainInventory = new ItemStack2[36];
    public final ItemStack2[] armorInventory = new ItemStack2[4];
    /** The same arrays under the other names the files use. */
    public final ItemStack2[] main = mainInventory;
    public final ItemStack2[] items = mainInventory;
    public final ItemStack2[] armor = armorInventory;
    public int currentItem;
    public final Player2 player;
    public final Player2 world;
    public final Player2 owner;
    private ItemStack2 cursorStack;
    private boolean dirty;

    public Context(Player2 player) {
        this.player = player;
        this.world = player;
        this.owner = player;
    }

    public Expression getDisplayName() {
        return this.createCursor();
    }

    public ItemStack2 getItemStack() {
        return this.getCursorStack();
    }

    public ItemStack2 getCursorStack() {
        return this.cursorStack;
    }

    public void setCursorStack(ItemStack2 stack) {
        this.cursorStack = stack;
    }

    public ItemStack2 getCurrentItem() {
        return this.currentItem >= 0 && this.currentItem < 9 ? this.mainInventory[this.currentItem] : null;
    }

    /** The first empty main slot, or -1. */
    public int findEmptySlot() {
        for (int i = 0; i < this.mainInventory.length; ++i) {
            if (this.mainInventory[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /** Merges the stack into matching stacks, then into an empty slot; true when all of it went in. */
    public boolean addStack(ItemStack2 stack) {
        if (stack == null || stack.count == 0 || stack.getItem() == null) {
            return false;
        }
        for (int i = 0; i < this.mainInventory.length && stack.count > 0; ++i) {
            ItemStack2 slot = this.mainInventory[i];
            if (slot != null && slot.isStackable() && ItemStack2.canStack(slot, stack)) {
                int room = Math.min(slot.getMaxStackSize(), this.getSize()) - slot.count;
                int moved = Math.min(room, stack.count);
                if (moved > 0) {
                    slot.count += moved;
                    stack.count -= moved;
                }
            }
        }
        if (stack.count > 0) {
            int empty = this.findEmptySlot();
            if (empty < 0) {
                return false;
            }
            this.mainInventory[empty] = stack.copy();
            stack.count = 0;
        }
        this.markDirty();
        return true;
    }

    public ItemStack2 getHeldItem() {
        return this.getCurrentItem();
    }

    public ItemStack2 getSelected() {
        return this.getCurrentItem();
    }

    public ItemStack2 getHeld() {
        return this.getCurrentItem();
    }

    public ItemStack2 armorItemInSlot(int index) {
        return this.armorInventory[index];
    }

    public boolean addItem(ItemStack2 stack) {
        return this.addStack(stack);
    }

    public boolean add(ItemStack2 stack) {
        return this.addStack(stack);
    }

    public boolean accepts(ItemStack2 stack) {
        return this.addStack(stack);
    }

    /** Whether a stack of the same item and damage is held anywhere. */
    public boolean canInsert(ItemStack2 stack) {
        for (ItemStack2 held : this.armorInventory) {
            if (held != null && held.isItemEqual(stack)) {
                return true;
            }
        }
        for (ItemStack2 held : this.mainInventory) {
            if (held != null && held.isItemEqual(stack)) {
                return true;
            }
        }
        return false;
    }

    /** Drops every stack through the player and empties the inventory. */
    public void dropContents() {
        for (int i = 0; i < this.getSlotCount(); ++i) {
            ItemStack2 stack = this.getItem(i);
            if (stack != null) {
                this.player.dropItem(stack, true);
                this.setItem(i, null);
            }
        }
    }

    public ItemStack2 getStackInSlot(int index) {
        return this.getItem(index);
    }

    public void setSlot(int index, ItemStack2 stack) {
        this.setItem(index, stack);
    }

    public void setInventorySlotContents(int index, ItemStack2 stack) {
        this.setItem(index, stack);
    }

    public ItemStack2 getStack(int index) {
        return this.getItem(index);
    }

    public void setStack(int index, ItemStack2 stack) {
        this.setItem(index, stack);
    }

    @Override
    public int getSlotCount() {
        return this.mainInventory.length + this.armorInventory.length;
    }

    @Override
    public ItemStack2 getItem(int index) {
        if (index >= this.mainInventory.length) {
            return this.armorInventory[index - this.mainInventory.length];
        }
        return this.mainInventory[index];
    }

    @Override
    public ItemStack2 peekItem(int index) {
        ItemStack2 stack = this.getItem(index);
        this.setItem(index, null);
        return stack;
    }

    @Override
    public ItemStack2 takeItem(int index, int count) {
        ItemStack2 stack = this.getItem(index);
        if (stack == null) {
            return null;
        }
        if (stack.count <= count) {
            this.setItem(index, null);
            return stack;
        }
        ItemStack2 part = stack.split(count);
        this.markDirty();
        return part;
    }

    @Override
    public void setItem(int index, ItemStack2 stack) {
        if (index >= this.mainInventory.length) {
            this.armorInventory[index - this.mainInventory.length] = stack;
        } else {
            this.mainInventory[index] = stack;
        }
        this.markDirty();
    }

    @Override
    public int getStackLimit(int index) {
        return 0;
    }

    @Override
    public int getSize() {
        return 64;
    }

    @Override
    public void markDirty() {
        this.dirty = true;
    }

    @Override
    public boolean canPlace(int index, ItemStack2 stack) {
        return true;
    }

    @Override
    public void startViewing(Player2 player) {
    }

    @Override
    public void stopViewing(Player2 player) {
    }

    @Override
    public boolean isViewing(Player2 player) {
        return this.player == player;
    }

    @Override
    public void setProperty(int id, int value) {
    }

    @Override
    public void reset() {
        java.util.Arrays.fill(this.mainInventory, null);
        java.util.Arrays.fill(this.armorInventory, null);
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public String getName() {
        return "inventory";
    }
}
