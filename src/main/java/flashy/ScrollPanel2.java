/*
 * Draws a toggle button whose texture region is picked from three things: its own toggle flag, the
 * enabled flag it inherits from Button, and whether the mouse is over it. The toggle flag is held
 * apart from the inherited enabled field. setEnabled and getEnabled read and write only the toggle
 * flag, so enabling or disabling the button itself is still done through Button.
 */
package flashy;

public class ScrollPanel2 extends Button {
    /**
     * The toggle flag starts false, so a new panel draws with the INACTIVE regions until
     * setEnabled(true) is called.
     */
    private boolean enabled2 = (int)((long)1312772953L ^ 1312772953L) != 0;

    @Override
    public void draw(GameClient2 client, int mouseX, int mouseY) {
        if (!this.visible) {
            return;
        }

        // Binds the shared Button texture and resets the tint to opaque white before the region is
        // drawn.
        client.getRenderState().register(Button.texture);
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        // Right and bottom edges are exclusive: with x 10 and width 20, mouseX 29 counts as
        // hovering and 30 does not.
        boolean inBounds = mouseX >= this.x && mouseY >= this.y
                && mouseX < this.x + width && mouseY < this.y + height;

        // texture region depends on the toggle state, the enabled state and the hover state
        ScrollAlign align;
        if (this.enabled2) {
            // A disabled button ignores hover, so its disabled region is drawn even with the mouse
            // inside.
            if (!this.enabled) {
                align = ScrollAlign.ACTIVE_DISABLED;
            } else if (inBounds) {
                align = ScrollAlign.ACTIVE_HOVERED;
            } else {
                align = ScrollAlign.ACTIVE_NORMAL;
            }
        } else {
            if (!this.enabled) {
                align = ScrollAlign.INACTIVE_DISABLED;
            } else if (inBounds) {
                align = ScrollAlign.INACTIVE_HOVERED;
            } else {
                align = ScrollAlign.INACTIVE_NORMAL;
            }
        }

        this.drawTexturedRegion(this.x, this.y, align.xOffset(), align.yOffset(), width, height);
    }

    public void setEnabled(boolean enabled) {
        // Changes only what draw shows; the inherited enabled field is left as it is.
        this.enabled2 = enabled;
    }

    public boolean getEnabled() {
        return this.enabled2;
    }

    public ScrollPanel2(int id, int x, int y) {
        // Passes a fixed width and height and an empty label to Button.
        super(id, x, y, (int)((long)-1553819809L ^ -1553819829L), (int)((long)-234701948L ^ -234701936L), "");
    }
}
