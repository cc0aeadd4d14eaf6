/*
 * Lays out a vertical column of tiles, each handled by the TileVisitor that a subclass returns
 * from getTile. tryPlace finds the tile under a point, turns the point into coordinates relative
 * to that tile's top-left corner, and asks the visitor whether it accepts the click. renderAll
 * passes the same kind of relative coordinates to every tile's onHover. Both methods compute the
 * tile corner with the same formula, so a change to one must be made in the other. The dirty flag
 * is set false after an accepted tryPlace and true after renderAll.
 */
package flashy;

public abstract class TileMap extends AbstractSlot {
    public boolean tryPlace(int x, int y, int button) {
        // A point outside the vertical bounds returns false without touching any tile.
        boolean enabled = this.inBounds(y);
        if (!enabled) {
            return (int)((long)-754205249L ^ -754205249L) != 0;
        } else {
            int tile = this.indexAt(x, y);
            // A negative index means no tile lies under the point.
            if (tile < 0) {
                return (int)((long)-754205249L ^ -754205249L) != 0;
            } else {
                // screen position of the tile's top-left corner
                int tileX = this.originX + this.tileWidth / 2 - this.innerWidth() / 2 + 2;
                // Tiles are stacked at tileHeight steps, shifted by offsetY: with originY 100,
                // innerHeight 40, tileHeight 20 and offsetY 0, tile 2 starts at 100+4-40+40 = 104.
                int tileY = this.originY + 4 - this.innerHeight() + tile * this.tileHeight + this.offsetY;
                int relX = x - tileX;
                int relY = y - tileY;
                // Only a visitor that accepts the drop clears dirty and makes the result true.
                if (this.getTile(tile).canDrop(tile, x, y, button, relX, relY)) {
                    this.setDirty(false);
                    return (int)((long)-507357485L ^ -507357486L) != 0;
                } else {
                    return (int)((long)-754205249L ^ -754205249L) != 0;
                }
            }
        }
    }

    public boolean renderAll(int x, int y, int button) {
        int tile = 0;

        // Visits every tile whether or not the point lies over it; the method always returns
        // false.
        while (tile < this.getTileCount()) {
            int tileX = this.originX + this.tileWidth / 2 - this.innerWidth() / 2 + 2;
            int tileY = this.originY + 4 - this.innerHeight() + tile * this.tileHeight + this.offsetY;
            int relX = x - tileX;
            int relY = y - tileY;
            this.getTile(tile).onHover(tile, x, y, button, relX, relY);
            ++tile;
        }

        this.setDirty(true);
        return (int)((long)-192923382L ^ -192923382L) != 0;
    }

    public TileMap(GameClient2 client, int x, int y, int width, int height, int tileHeight) {
        super(client, x, y, width, height, tileHeight);
    }

    public abstract TileVisitor getTile(int index);

    @Override
    protected void onUpdate(int index, boolean state, int x, int y) {
    }

    @Override
    protected boolean canSelect(int index) {
        return (int)((long)1135257560L ^ 1135257560L) != 0;
    }

    @Override
    protected void reset() {
    }

    @Override
    protected void onSelect(int index, int x, int y) {
        // Forwards selection unchanged to the visitor of that tile.
        this.getTile(index).onSelect(index, x, y);
    }

    @Override
    protected void place(int tileIndex, int x, int y, int height, int mouseX, int mouseY) {
        TileVisitor tile = this.getTile(tileIndex);
        int width = this.innerWidth();
        int hovered = (int)((long)91593561L ^ 91593561L);
        // hovered becomes 1 only when the mouse is over the tile being placed, and reaches
        // onPlaced as a boolean.
        if (this.indexAt(mouseX, mouseY) == tileIndex) {
            hovered = (int)((long)-849466227L ^ -849466228L);
        }

        tile.onPlaced(tileIndex, x, y, width, height, mouseX, mouseY, hovered != 0);
    }
}
