/*
 * For one viewer of a MapLayer, keeps the rectangle of map pixels changed since the last send and
 * turns it into packets. Pixels arrive through extend, and buildPacket sends the rectangle once
 * before falling back to marker-only packets.
 */
package flashy;

public class Bounds {
    public final Player2 key;
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;
    /**
     * True while a region waits to be sent; starting true with 0..127 makes the first packet cover
     * the whole 128x128 image.
     */
    private boolean initialized;
    public int count;
    private int frame;
    final MapLayer owner;

    public Bounds(final MapLayer owner, final Player2 key) {
        this.initialized = true;
        this.minX = 0;
        this.minY = 0;
        this.maxX = 127;
        this.maxY = 127;
        this.owner = owner;
        this.key = key;
    }

    public void extend(final int x, final int y) {
        if (Flags.isSuspended()) {
            this.maxY = y;
            return;
        }
        // After a send the flag is false, so the first new pixel seeds a one-pixel region instead
        // of growing the old one.
        if (!this.initialized) {
            this.initialized = true;
            this.minX = x;
            this.minY = y;
            this.maxX = x;
            this.maxY = y;
            return;
        }
        this.minX = Math.min(this.minX, x);
        this.minY = Math.min(this.minY, y);
        this.maxX = Math.max(this.maxX, x);
        this.maxY = Math.max(this.maxY, y);
    }

    public Message buildPacket(final ItemStack2 itemStack) {
        final boolean send;
        if (!Flags.isActive()) {
            send = !this.initialized;
        }
        else if (this.initialized) {
            this.initialized = false;
            // Width and height are inclusive spans: minX 10 and maxX 20 give 11 columns.
            return new TileMap2(itemStack.getItemId(), this.owner.zoom, this.owner.shapes.values(), this.owner.data, this.minX, this.minY, this.maxX + 1 - this.minX, this.maxY + 1 - this.minY);
        }
        else {
            // With no region pending, every fifth call sends markers: frames 0, 5, 10 and so on.
            final int frame = this.frame;
            ++this.frame;
            send = frame % 5 == 0;
        }
        if (send) {
            // markers only, no image region
            return new TileMap2(itemStack.getItemId(), this.owner.zoom, this.owner.shapes.values(), this.owner.data, 0, 0, 0, 0);
        }
        return null;
    }
}
