/*
 * Callbacks that TileMap makes on a single tile: selection, drop acceptance with tile-relative
 * coordinates, hover, and placement with bounds and a hover flag.
 */
package flashy;

public interface TileVisitor {
    void onSelect(int index, int x, int y);

    boolean canDrop(int index, int mouseX, int mouseY, int button, int relX, int relY);

    void onHover(int index, int mouseX, int mouseY, int button, int relX, int relY);

    void onPlaced(int index, int x, int y, int width, int height, int mouseX, int mouseY, boolean hovered);
}
