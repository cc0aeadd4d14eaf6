/*
 * Draws an inventory-style window centred on screen and turns mouse and key input into slot clicks
 * sent through mc.controller.windowClick. drawScreen draws the background, passes every slot in
 * container.segments through updateSlotHover, and then draws the stack on the cursor and a short
 * fly-back animation. It also records focusedSlot, which keyTyped and handleHotbarKey read later.
 * mouseClicked, handleMouseRelease and mouseReleased share state such as dragActive, draggedSlots,
 * cursorIndex, dirty, dragSlot and hoveredStack, so spreading a stack over several slots takes a
 * press, then drag updates, then a release. A touchscreen setting switches to a separate
 * lift-and-drop path, and TEXTURE is built once in the static initializer.
 */
package flashy;

import com.google.common.collect.Sets;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.input.Keyboard;

public abstract class AbstractContainerScreen extends BaseScreen {
    /**
     * Comes from CachedNode.combine with this class as an argument, followed by findNext; the
     * static initializer XORs it with a constant to form the DES key bytes. It must stay above the
     * static block, because static initializers run in textual order and TEXTURE needs this value
     * first.
     */
    private static final long KEY_SEED = CachedNode.combine(0x76a099ccedc1c185L ^ 0xadd6e3dfffd90da9L,
            0xb6a3ff5ce1b4ec05L ^ 0x540f6a55801e430fL, MethodHandles.lookup().lookupClass())
            .findNext(0x8fe5019b86dd86c9L ^ 0x8fe5a47f58d4ff12L);
    /**
     * Timestamp from GameClient2.getSystemTime when the fly-back animation began; drawScreen turns
     * the elapsed time into progress.
     */
    private long animStartTime;
    /**
     * X size of the inventory window in pixels
     */
    protected int width = 176;
    /**
     * Y size of the inventory window in pixels
     */
    protected int height = 166;
    /**
     * Starting X position for the Gui.
     */
    protected int originX;
    /**
     * Top edge of the window, the counterpart of originX; initGui sets both, and mouse coordinates
     * have them subtracted so slot positions stay window-relative.
     */
    protected int originY;
    /**
     * Assigned only in the static initializer below.
     */
    protected static final ResourceLocation TEXTURE;
    /**
     * Slots covered during a multi-slot drag. It is cleared when a drag starts or is cancelled,
     * read when previewing and counting the spread, and turned into type 5 clicks on release.
     */
    protected final Set draggedSlots = Sets.newHashSet();
    /**
     * Set by a press while a stack is on the cursor; mouseReleased always clears it.
     */
    protected boolean dragActive;
    /**
     * Together with lastClickedSlot and lastClickTime, lets mouseClicked detect a repeat click.
     */
    private int lastButton;
    /**
     * Set when a press has already sent its click or a drag was cancelled, so the next
     * mouseReleased returns early instead of sending a second click; mouseClicked clears it at the
     * start of each press.
     */
    private boolean dirty;
    public BlockAllocator container;
    /**
     * Slot that the fly-back animation moves toward; it is always the touchscreen source slot.
     */
    private CacheSlot flyTargetSlot;
    /**
     * 0 for the left button, 1 for the right, 2 for the pick-block button, captured when a drag
     * starts and passed to applyStrategy and packBits.
     */
    private int cursorIndex;
    private CacheSlot lastClickedSlot;
    /**
     * True when the same slot is pressed again with the same button within 250 time units;
     * mouseReleased then sends a type 6 click or a shift-collect.
     */
    private boolean pickupMode;
    /**
     * The pinned slot under the mouse found in the last drawScreen, or null.
     */
    private CacheSlot focusedSlot;
    /**
     * Touchscreen source slot chosen on press; null when the press was not on an occupied slot.
     */
    private CacheSlot dragSlot;
    /**
     * Stack that was in the slot at a shift-click; the shift double-click in mouseReleased uses it
     * to find matching slots.
     */
    private ItemStack2 pendingStack;
    /**
     * Window-relative start point of the fly-back animation, with flyOffsetY.
     */
    private int flyOffsetX;
    private int flyOffsetY;
    private ItemStack2 flyingStack;
    private CacheSlot lastHoverSlot;
    /**
     * Reset to 0 so that the next press cannot count as a repeat click.
     */
    private long lastClickTime;
    /**
     * Button that started the drag; releasing any other button cancels the drag.
     */
    private int dragMode;
    /**
     * Timing for touchscreen drops of one item. After a drop it is set to now+750, and the next
     * drop needs more than 500 beyond that, so 1250 after the first; entering a new slot sets it
     * to now.
     */
    private long lastDropTime;
    /**
     * Touchscreen stack being carried. When set, it is drawn at the cursor in place of the
     * inventory's held stack.
     */
    private ItemStack2 hoveredStack;
    /**
     * Touchscreen lift made with the right button; the cursor shows half the stack and the slot
     * keeps the other half.
     */
    private boolean splitMode;
    /**
     * Items that would stay on the cursor after the current drag spread; drawScreen shows it at
     * the cursor.
     */
    private int remainingCount;

    /**
     * Starts with dirty set, so a release that arrives before any handled press on this screen is
     * ignored.
     */
    public AbstractContainerScreen(BlockAllocator container) {
        this.container = container;
        this.dirty = true;
    }

    /**
     * Args : renderPartialTicks, mouseX, mouseY
     */
    protected abstract void drawBackground(float v, int i, int i1);

    /**
     * Called with the matrix already translated to originX/originY, so drawing here uses
     * window-relative coordinates; standard item lighting is off during the call.
     */
    protected void drawForegroundLayer(int mouseX, int mouseY) {
    }

    @Override
    public void initGui() {
        super.initGui();
        this.mc.player.openContainer = this.container;
        // Centres the window. For example, screenWidth 320 and width 176 give originX 72.
        this.originX = (screenWidth - this.width) / 2;
        this.originY = (screenHeight - this.height) / 2;
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        this.drawDefaultBackground();
        // Local copies of the origin, used for the translate and to turn mouse positions into
        // window-relative ones.
        int h = this.originX;
        int i1 = this.originY;
        // Drawn before super.drawScreen, so the base screen's own elements go on top of the
        // background.
        this.drawBackground(partialTicks, mouseX, mouseY);
        GlStateManager.disableRescaleNormal();
        DrawBatch.disableStandardItemLighting();
        GlStateManager.disableLighting();
        GlStateManager.disableDepth();
        super.drawScreen(mouseX, mouseY, partialTicks);
        DrawBatch.enableGUIStandardItemLighting();
        GlStateManager.pushMatrix();
        GlStateManager.translate(h, i1, 0.0F);
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.enableRescaleNormal();
        // Cleared each frame; it is set again only if the mouse is over a pinned slot.
        this.focusedSlot = null;
        Options.setLightmapTextureCoords(Options.lightmapTexUnit, 240 / 1.0F, 240 / 1.0F);
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        int i2, l1, k, i3;

        for (i2 = 0; i2 < this.container.segments.size(); ++i2) {
            CacheSlot slot = (CacheSlot) this.container.segments.get(i2);
            this.updateSlotHover(slot);
            // Only pinned slots get the highlight and become focusedSlot. The colour mask leaves
            // alpha unwritten while the 16x16 overlay is drawn.
            if ((this.isMouseOverSlot(slot, mouseX, mouseY)) && (slot.isPinned())) {
                this.focusedSlot = slot;
                GlStateManager.disableLighting();
                GlStateManager.disableDepth();
                k = slot.weight;
                i3 = slot.limit;
                GlStateManager.colorMask(true, true, true, false);
                this.drawGradientRect(k, i3, k + 16, i3 + 16, -2130706433, -2130706433);
                GlStateManager.colorMask(true, true, true, true);
                GlStateManager.enableLighting();
                GlStateManager.enableDepth();
            }
        }

        DrawBatch.disableStandardItemLighting();
        this.drawForegroundLayer(mouseX, mouseY);
        DrawBatch.enableGUIStandardItemLighting();
        Context inventoryplayer = this.mc.player.inventory;
        // A touchscreen carried stack takes priority over the inventory's held stack.
        ItemStack2 stack = this.hoveredStack == null ? inventoryplayer.getItemStack() : this.hoveredStack;

        if (stack != null) {
            l1 = 8;
            // The stack is lifted 8 pixels for the normal cursor and 16 for a touchscreen carry.
            k = this.hoveredStack == null ? 8 : 16;
            String s = null;

            if (this.hoveredStack != null && this.splitMode) {
                stack = stack.copy();
                // The cursor shows the rounded-up half; with 5 items, ceil(2.5) gives 3, while
                // updateSlotHover leaves 5/2 = 2 in the slot, for 5 in total.
                stack.count = FastMath.ceil((float) stack.count / 2.0F);
            } else if (this.dragActive && this.draggedSlots.size() > 1) {
                stack = stack.copy();
                stack.count = this.remainingCount;
                if (stack.count == 0) {
                    s = Alignment.HIGHLIGHT + "0";
                }
            }

            this.drawStackWithText(stack, mouseX - h - l1, mouseY - i1 - k, s);
        }

        if (this.flyingStack != null) {
            // Progress runs from 0 to 1 over 100 time units; at 1 it is clamped and flyingStack is
            // cleared, which ends the animation.
            float f = (float) (GameClient2.getSystemTime() - this.animStartTime) / 100.0F;

            if (f >= 1.0F) {
                f = 1.0F;
                this.flyingStack = null;
            }

            // Linear interpolation from the start point to the target slot; start x 40, slot x 80
            // and f = 0.5 give 40 + (int)(40 * 0.5) = 60.
            l1 = this.flyTargetSlot.weight - this.flyOffsetX;
            k = this.flyTargetSlot.limit - this.flyOffsetY;
            i3 = this.flyOffsetX + (int) (l1 * f);
            int j3 = this.flyOffsetY + (int) (k * f);
            this.drawStackWithText(this.flyingStack, i3, j3, (String) null);
        }

        GlStateManager.popMatrix();

        // A tooltip appears only when nothing is on the cursor; it is drawn after popMatrix, so it
        // uses screen coordinates.
        if (inventoryplayer.getItemStack() == null && this.focusedSlot != null && this.focusedSlot.isOccupied()) {
            this.renderToolTip(this.focusedSlot.peek(), mouseX, mouseY);
        }

        GlStateManager.enableLighting();
        GlStateManager.enableDepth();
        DrawBatch.enableStandardItemLighting();
    }

    /**
     * A slot's weight and limit act as its window-relative x and y, and its area is 16x16.
     */
    private boolean isMouseOverSlot(CacheSlot slotIn, int mouseX, int mouseY) {
        return this.isMouseInside(slotIn.weight, slotIn.limit, 16, 16, mouseX, mouseY);
    }

    protected boolean isMouseInside(int componentXIn, int componentYIn, int partialWidth, int partialHeight, int mouseX, int mouseY) {
        int i2 = this.originX;
        int i1 = this.originY;
        mouseX -= i2;
        mouseY -= i1;
        // Adds a one-pixel margin on each side; a component at x 8 with width 16 matches relative
        // x from 7 through 24.
        return mouseX >= componentXIn - 1 && mouseX < componentXIn + partialWidth + 1 && mouseY >= componentYIn - 1 && mouseY < componentYIn + partialHeight + 1;
    }

    /**
     * Returns the first match in segments order, so where margins overlap the lower index wins.
     */
    private CacheSlot findSlotAt(int mouseX, int mouseY) {
        int i2;
        CacheSlot slot;

        for (i2 = 0; i2 < this.container.segments.size(); ++i2) {
            slot = (CacheSlot) this.container.segments.get(i2);

            if (this.isMouseOverSlot(slot, mouseX, mouseY)) {
                return slot;
            }
        }

        return null;
    }

    @Override
    protected void mouseClicked(int mouseX, int mouseY, int mouseButton) throws IOException {
        super.mouseClicked(mouseX, mouseY, mouseButton);
        // A mouse button is compared with the pick-block binding's key code plus 100.
        boolean flag = mouseButton == this.mc.settings.keyBindPickBlock.getKeyCode() + 100;
        CacheSlot slot = this.findSlotAt(mouseX, mouseY);
        long l1 = GameClient2.getSystemTime();
        // A repeat click needs the same slot, the same button and less than 250 time units since
        // the last press.
        this.pickupMode = this.lastClickedSlot == slot && l1 - this.lastClickTime < 250L && this.lastButton == mouseButton;
        this.dirty = false;

        if (mouseButton == 0 || mouseButton == 1 || flag) {
            int i2 = this.originX;
            int l2 = this.originY;
            // True when the press lies outside the window rectangle.
            boolean flag1 = mouseX < i2 || mouseY < l2 || mouseX >= i2 + this.width || mouseY >= l2 + this.height;
            int k = -1;

            if (slot != null) {
                // The slot's score is the id sent with the click; -1 means no slot, and -999 means
                // outside the window.
                k = slot.score;
            }

            if (flag1) {
                k = -999;
            }

            // In touchscreen mode a click outside the window with an empty cursor closes the screen
            if (this.mc.settings.touchscreen && flag1 && this.mc.player.inventory.getItemStack() == null) {
                this.mc.displayGuiScreen((BaseScreen) null);
                return;
            }

            // A press inside the window but not on a slot keeps k at -1 and changes nothing beyond
            // the bookkeeping below.
            if (k != -1) {
                if (this.mc.settings.touchscreen) {
                    if (slot != null && slot.isOccupied()) {
                        this.dragSlot = slot;
                        this.hoveredStack = null;
                        this.splitMode = mouseButton == 1;
                    } else {
                        this.dragSlot = null;
                    }
                } else if (!this.dragActive) {
                    // With an empty cursor the click is sent now; with a stack held, a drag starts
                    // instead and the clicks go out on release.
                    if (this.mc.player.inventory.getItemStack() == null) {
                        if (mouseButton == this.mc.settings.keyBindPickBlock.getKeyCode() + 100) {
                            this.sendSlotClick(slot, k, mouseButton, 3);
                        } else {
                            // Key codes 42 and 54 are LWJGL's left and right shift.
                            boolean flag2 = k != -999 && (Keyboard.isKeyDown(42) || Keyboard.isKeyDown(54));
                            // Type 1 for shift, 4 for outside the window, 0 otherwise; the
                            // pick-block button above uses type 3.
                            int mode = 0;

                            if (flag2) {
                                this.pendingStack = slot != null && slot.isOccupied() ? slot.peek() : null;
                                mode = 1;
                            } else if (k == -999) {
                                mode = 4;
                            }

                            this.sendSlotClick(slot, k, mouseButton, mode);
                        }

                        // Marks the press as handled, so the matching release is swallowed.
                        this.dirty = true;
                    } else {
                        this.dragActive = true;
                        this.dragMode = mouseButton;
                        this.draggedSlots.clear();

                        if (mouseButton == 0) {
                            this.cursorIndex = 0;
                        } else if (mouseButton == 1) {
                            this.cursorIndex = 1;
                        } else if (mouseButton == this.mc.settings.keyBindPickBlock.getKeyCode() + 100) {
                            this.cursorIndex = 2;
                        }
                    }
                }
            }
        }

        this.lastClickedSlot = slot;
        this.lastClickTime = l1;
        this.lastButton = mouseButton;
    }

    /**
     * Only with an empty cursor and a focused slot: the hotbar index 0 to 8 whose binding matches
     * goes out as the mode of a type 2 click. Returns whether a key matched.
     */
    protected boolean handleHotbarKey(int keyCode) {
        if (this.mc.player.inventory.getItemStack() == null && this.focusedSlot != null) {
            for (int i2 = 0; i2 < 9; ++i2) {
                if (keyCode == this.mc.settings.keyBindsHotbar[i2].getKeyCode()) {
                    this.sendSlotClick(this.focusedSlot, this.focusedSlot.score, i2, 2);
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected void keyTyped(char typedChar, int keyCode) throws IOException {
        // Key code 1 is Escape in LWJGL; the inventory key also closes the screen.
        if (keyCode == 1 || keyCode == this.mc.settings.keyBindInventory.getKeyCode()) {
            this.mc.player.closeScreen();
        }

        // The result is ignored; hotbar keys are checked before pick-block and drop.
        this.handleHotbarKey(keyCode);

        if (this.focusedSlot != null && this.focusedSlot.isOccupied()) {
            if (keyCode == this.mc.settings.keyBindPickBlock.getKeyCode()) {
                this.sendSlotClick(this.focusedSlot, this.focusedSlot.score, 0, 3);
            } else if (keyCode == this.mc.settings.keyBindDrop.getKeyCode()) {
                int cs = this.focusedSlot.score;
                int k;

                // Drop with Ctrl sends mode 1 and a plain drop sends mode 0, both as type 4.
                if (this.isCtrlKeyDown()) {
                    k = 1;
                } else {
                    k = 0;
                }

                this.sendSlotClick(this.focusedSlot, cs, k, 4);
            }
        }
    }

    @Override
    protected void handleMouseRelease(int mouseX, int mouseY, int clickedMouseButton, long time) {
        CacheSlot slot = this.findSlotAt(mouseX, mouseY);
        ItemStack2 itemstack = this.mc.player.inventory.getItemStack();

        if (this.dragSlot != null && this.mc.settings.touchscreen) {
            if (clickedMouseButton == 0 || clickedMouseButton == 1) {
                if (this.hoveredStack == null) {
                    // Leaving the source slot lifts a copy of its stack onto the touchscreen
                    // cursor.
                    if (slot != this.dragSlot && this.dragSlot.peek() != null) {
                        this.hoveredStack = this.dragSlot.peek().copy();
                    }
                } else if (this.hoveredStack.count > 1 && slot != null && BlockAllocator.canPlace(slot, this.hoveredStack, false)) {
                    long var9 = GameClient2.getSystemTime();

                    if (this.lastHoverSlot == slot) {
                        if (var9 - this.lastDropTime > 500L) {
                            this.sendSlotClick(this.dragSlot, this.dragSlot.score, 0, 0);
                            this.sendSlotClick(slot, slot.score, 1, 0);
                            this.sendSlotClick(this.dragSlot, this.dragSlot.score, 0, 0);
                            this.lastDropTime = var9 + 750L;
                            this.hoveredStack.count -= 1;
                        }
                    } else {
                        this.lastHoverSlot = slot;
                        this.lastDropTime = var9;
                    }
                }
            }
        } else if (this.dragActive && slot != null && itemstack != null && itemstack.count > this.draggedSlots.size() && BlockAllocator.canPlace(slot, itemstack, true) && slot.accepts(itemstack) && this.container.canTake(slot)) {
            this.draggedSlots.add(slot);
            this.distributeDraggedStacks();
        }
    }

    /**
     * Recomputes remainingCount by working out, for each dragged slot, what applyStrategy would
     * leave there, capped by the stack size and slot limits. Slots are simulated on copies, so
     * nothing is changed.
     */
    private void distributeDraggedStacks() {
        ItemStack2 itemstack = this.mc.player.inventory.getItemStack();

        if (itemstack != null && this.dragActive) {
            this.remainingCount = itemstack.count;

            for (Object object : this.draggedSlots) {
                CacheSlot slot = (CacheSlot) object;
                ItemStack2 itemstack1 = itemstack.copy();
                int i1 = slot.peek() == null ? 0 : slot.peek().count;
                BlockAllocator.applyStrategy(this.draggedSlots, this.cursorIndex, itemstack1, i1);

                if (itemstack1.count > itemstack1.getMaxStackSize()) {
                    itemstack1.count = itemstack1.getMaxStackSize();
                }

                if (itemstack1.count > slot.weightOf(itemstack1)) {
                    itemstack1.count = slot.weightOf(itemstack1);
                }

                // Only the added items count; a slot that had 3 and is capped at 8 takes 5 from
                // the remainder.
                this.remainingCount -= itemstack1.count - i1;
            }
        }
    }

    private void updateSlotHover(CacheSlot slotIn) {
        int i1 = slotIn.weight;
        int j1 = slotIn.limit;
        ItemStack2 itemstack = slotIn.peek();
        boolean flag = false;
        // Hides the item in the source slot while its whole stack is carried rather than split.
        int k1 = slotIn == this.dragSlot && this.hoveredStack != null && !this.splitMode ? 1 : 0;
        ItemStack2 itemstack1 = this.mc.player.inventory.getItemStack();
        String s = null;

        if (slotIn == this.dragSlot && this.hoveredStack != null && this.splitMode && itemstack != null) {
            itemstack = itemstack.copy();
            // The source keeps the rounded-down half; 5 leaves 2.
            itemstack.count /= 2;
        } else if (this.dragActive && this.draggedSlots.contains(slotIn) && itemstack1 != null) {
            // With only one dragged slot, this slot is not drawn in this pass.
            if (this.draggedSlots.size() == 1) {
                return;
            }

            // A slot that can no longer take the stack is dropped from the drag, and the remainder
            // is recomputed.
            if (BlockAllocator.canPlace(slotIn, itemstack1, true) && this.container.canTake(slotIn)) {
                itemstack = itemstack1.copy();
                flag = true;
                BlockAllocator.applyStrategy(this.draggedSlots, this.cursorIndex, itemstack, slotIn.peek() == null ? 0 : slotIn.peek().count);

                if (itemstack.count > itemstack.getMaxStackSize()) {
                    // When a cap applies, the preview shows the capped count as highlighted text.
                    s = Alignment.HIGHLIGHT + "" + itemstack.getMaxStackSize();
                    itemstack.count = itemstack.getMaxStackSize();
                }

                if (itemstack.count > slotIn.weightOf(itemstack)) {
                    s = Alignment.HIGHLIGHT + "" + slotIn.weightOf(itemstack);
                    itemstack.count = slotIn.weightOf(itemstack);
                }
            } else {
                this.draggedSlots.remove(slotIn);
                this.distributeDraggedStacks();
            }
        }

        // Raises the z level so slot items draw above the background; both values are reset at the
        // end.
        zLevel = 100.0F;
        this.itemRenderer.offset = 100.0F;

        // An empty slot with a tag draws that sprite from the block texture map, and drawing the
        // item is skipped.
        if (itemstack == null) {
            String s1 = slotIn.getTag();

            if (s1 != null) {
                AnimatedSprite textureatlassprite = this.mc.getTextureMapBlocks().getLoadedSprite(s1);
                GlStateManager.disableLighting();
                this.mc.getTextureManager().register(TextureAtlas.defaultLocation);
                this.drawTexturedModalRect(i1, j1, textureatlassprite, 16, 16);
                GlStateManager.enableLighting();
                k1 = 1;
            }
        }

        if (k1 == 0) {
            if (flag) {
                // A translucent overlay marks slots that are part of the drag preview.
                drawRect(i1, j1, i1 + 16, j1 + 16, -2130706433);
            }

            GlStateManager.enableDepth();
            this.itemRenderer.renderSafely(itemstack, i1, j1);
            this.itemRenderer.drawNameTag(this.fontRenderer, itemstack, i1, j1, s);
        }

        this.itemRenderer.offset = 0.0F;
        zLevel = 0.0F;
    }

    @Override
    public void onGuiClosed() {
        // Releases the container for the player when one exists.
        if (this.mc.player != null) {
            this.container.releaseBlock(this.mc.player);
        }
    }

    /**
     * Returns true if this GUI should pause the game when it is displayed
     */
    @Override
    public boolean doesGuiPauseGame() {
        return false;
    }

    @Override
    protected void mouseReleased(int mouseX, int mouseY, int state) {
        CacheSlot slot = this.findSlotAt(mouseX, mouseY);
        int i1 = this.originX;
        int cs = this.originY;
        // Same outside-window test as mouseClicked.
        boolean flag2 = mouseX < i1 || mouseY < cs || mouseX >= i1 + this.width || mouseY >= cs + this.height;
        int k1 = -1;

        if (slot != null) {
            k1 = slot.score;
        }

        if (flag2) {
            k1 = -999;
        }

        // A repeat release with the left button on a slot the container allows merging into.
        if (this.pickupMode && slot != null && state == 0 && this.container.canMerge(null, slot)) {
            if (this.isShiftKeyDown()) {
                // Shift repeat: shift-clicks each occupied player slot that shares this slot's
                // store and can take pendingStack.
                if (slot != null && slot.store != null && this.pendingStack != null) {
                    Iterator var13 = this.container.segments.iterator();

                    while (var13.hasNext()) {
                        CacheSlot slot1 = (CacheSlot) var13.next();

                        if (slot1 != null && slot1.belongsTo(this.mc.player) && slot1.isOccupied() && slot1.store == slot.store && BlockAllocator.canPlace(slot1, this.pendingStack, true)) {
                            this.sendSlotClick(slot1, slot1.score, state, 1);
                        }
                    }
                }
            } else {
                // Without shift, one type 6 click on the slot.
                this.sendSlotClick(slot, k1, state, 6);
            }

            this.pickupMode = false;
            // Clearing the time stops a third press from chaining onto the repeat.
            this.lastClickTime = 0L;
        } else {
            // Releasing a button other than the one that began the drag cancels it without sending
            // anything.
            if (this.dragActive && this.dragMode != state) {
                this.dragActive = false;
                this.draggedSlots.clear();
                this.dirty = true;
                return;
            }

            // Swallows the release of a press that mouseClicked already handled.
            if (this.dirty) {
                this.dirty = false;
                return;
            }

            if (this.dragSlot != null && this.mc.settings.touchscreen) {
                if (state == 0 || state == 1) {
                    if (this.hoveredStack == null && slot != this.dragSlot) {
                        this.hoveredStack = this.dragSlot.peek();
                    }

                    boolean flag = BlockAllocator.canPlace(slot, this.hoveredStack, false);

                    if (k1 != -1 && this.hoveredStack != null && flag) {
                        // Moves the carried stack: pick up the source and drop it on the target.
                        // If something is left on the cursor, it goes back to the source and flies
                        // back.
                        this.sendSlotClick(this.dragSlot, this.dragSlot.score, state, 0);
                        this.sendSlotClick(slot, k1, 0, 0);

                        if (this.mc.player.inventory.getItemStack() != null) {
                            this.sendSlotClick(this.dragSlot, this.dragSlot.score, state, 0);
                            this.flyOffsetX = mouseX - i1;
                            this.flyOffsetY = mouseY - cs;
                            this.flyTargetSlot = this.dragSlot;
                            this.flyingStack = this.hoveredStack;
                            this.animStartTime = GameClient2.getSystemTime();
                        } else {
                            this.flyingStack = null;
                        }
                    } else if (this.hoveredStack != null) {
                        this.flyOffsetX = mouseX - i1;
                        this.flyOffsetY = mouseY - cs;
                        this.flyTargetSlot = this.dragSlot;
                        this.flyingStack = this.hoveredStack;
                        this.animStartTime = GameClient2.getSystemTime();
                    }

                    this.hoveredStack = null;
                    this.dragSlot = null;
                }
            } else if (this.dragActive && !this.draggedSlots.isEmpty()) {
                // A spread is sent as a start click, one click per slot and an end click, all type
                // 5, with the phase 0, 1 or 2 packed with cursorIndex.
                this.sendSlotClick((CacheSlot) null, -999, BlockAllocator.packBits(0, this.cursorIndex), 5);

                for (Object object : this.draggedSlots) {
                    CacheSlot draggedSlot = (CacheSlot) object;
                    this.sendSlotClick(draggedSlot, draggedSlot.score, BlockAllocator.packBits(1, this.cursorIndex), 5);
                }

                this.sendSlotClick((CacheSlot) null, -999, BlockAllocator.packBits(2, this.cursorIndex), 5);
            } else if (this.mc.player.inventory.getItemStack() != null) {
                if (state == this.mc.settings.keyBindPickBlock.getKeyCode() + 100) {
                    this.sendSlotClick(slot, k1, state, 3);
                } else {
                    boolean flag1 = k1 != -999 && (Keyboard.isKeyDown(42) || Keyboard.isKeyDown(54));

                    if (flag1) {
                        this.pendingStack = slot != null && slot.isOccupied() ? slot.peek() : null;
                    }

                    this.sendSlotClick(slot, k1, state, flag1 ? 1 : 0);
                }
            }
        }

        // With nothing on the cursor the repeat timer is cleared.
        if (this.mc.player.inventory.getItemStack() == null) {
            this.lastClickTime = 0L;
        }

        // Every release ends the drag.
        this.dragActive = false;
    }

    /**
     * When a slot is given, its score overrides the id passed in; a null slot sends the given id,
     * such as -999. The window id is container.depth.
     */
    protected void sendSlotClick(CacheSlot slotId, int clickedButton, int mode, int type) {
        if (slotId != null) {
            clickedButton = slotId.score;
        }

        this.mc.controller.windowClick(this.container.depth, clickedButton, mode, type, this.mc.player);
    }

    /**
     * Moves forward by 32 and uses level 200 so the stack draws above the slots; altText replaces
     * the count, and the label is raised 8 pixels during a touchscreen carry. The caller's
     * popMatrix undoes the translate.
     */
    private void drawStackWithText(ItemStack2 stack, int x, int y, String altText) {
        GlStateManager.translate(0.0F, 0.0F, 32.0F);
        zLevel = 200.0F;
        this.itemRenderer.offset = 200.0F;
        this.itemRenderer.renderSafely(stack, x, y);
        this.itemRenderer.drawNameTag(this.fontRenderer, stack, x, y - (this.hoveredStack == null ? 0 : 8), altText);
        zLevel = 0.0F;
        this.itemRenderer.offset = 0.0F;
    }

    @Override
    public void update() {
        super.update();

        // Closes the screen once the player is dead or no longer alive.
        if (!this.mc.player.isEntityAlive() || this.mc.player.isDead) {
            this.mc.player.closeScreen();
        }
    }

    // Decodes bytes packed as one-, two- or three-byte characters.
    private static String decodeString(byte[] bs) {
        // i counts the characters written and i1 walks the input, so the output is never longer
        // than the input.
        int i = 0;
        int length;
        char[] cs = new char[length = bs.length];
        int i1 = 0;
        while (i1 < length) {
            int i2;
            // Masks to an unsigned value; values below 192 become one character each.
            if ((i2 = 255 & bs[i1]) < 192) {
                cs[i++] = (char) i2;
            } else if (i2 < 224) {
                // Two bytes: the low 5 bits of the lead and the low 6 of the next; C3 A9 gives (3
                // << 6) | 41 = 233.
                char c = (char) ((char) (i2 & 31) << 6);
                i1++;
                char c1 = (char) (c | (char) (bs[i1] & 63));
                cs[i++] = c1;
            } else if (i1 < length - 2) {
                char c = (char) ((char) (i2 & 15) << 12);
                i1++;
                char c1 = (char) (c | (char) (bs[i1] & 63) << 6);
                i1++;
                char c2 = (char) (c1 | (char) (bs[i1] & 63));
                cs[i++] = c2;
            }
            // Steps past the last byte consumed.
            i1++;
        }
        return new String(cs, 0, i);
    }

    static {
        try {
            // Derives a DES key from the seed and decrypts the resource name.
            long enigma = KEY_SEED ^ (0x77f7f7d48ba02626L ^ 0x77f7ad6e5f0085c2L);
            // DES in CBC mode with PKCS5 padding and an all-zero eight-byte IV.
            Cipher enigma1 = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            byte[] buffer = new byte[8];

            // The key bytes are the long in big-endian order: byte i is taken by shifting left i*8
            // and then right 56.
            buffer[0] = (byte) ((int) (enigma >>> 56));
            for (int i = 1; i < 8; i++) {
                buffer[i] = (byte) ((int) (enigma << i * 8 >>> 56));
            }

            enigma1.init(mode, skf.generateSecret(new DESKeySpec(buffer)), new IvParameterSpec(new byte[8]));
            // ISO-8859-1 turns each character of the literal into one byte; the decrypted bytes
            // are decoded and the name is interned.
            String name = decodeString(enigma1.doFinal("".getBytes("ISO-8859-1"))).intern();
            TEXTURE = new ResourceLocation(name);
        } catch (Exception e) {
            // Any failure is wrapped, so class initialization fails and the class cannot be used.
            throw new RuntimeException(e);
        }
    }
}
