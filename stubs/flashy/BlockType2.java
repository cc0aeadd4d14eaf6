// Stand-in for the host game's dye colour: the sixteen colours, their block metadata (wool order) and dye damage (the reverse).
package flashy;

public enum BlockType2 {
    WHITE,
    ORANGE,
    MAGENTA,
    LIGHT_BLUE,
    YELLOW,
    LIME,
    PINK,
    GRAY,
    SILVER,
    CYAN,
    PURPLE,
    BLUE,
    BROWN,
    GREEN,
    RED,
    BLACK;

    public int getMetadata() {
        return this.ordinal();
    }

    public int getDamage() {
        return this.getMetadata();
    }

    public int getIndex() {
        return this.getMetadata();
    }

    public int getDyeDamage() {
        return 15 - this.ordinal();
    }

    public String getName() {
        return this.name().toLowerCase();
    }

    public static BlockType2 byMetadata(int meta) {
        BlockType2[] all = values();
        return meta >= 0 && meta < all.length ? all[meta] : WHITE;
    }

    public static BlockType2 byIndex(int meta) {
        return byMetadata(meta);
    }

    public static BlockType2 byData(int meta) {
        return byMetadata(meta);
    }

    public static BlockType2 byDyeDamage(int damage) {
        return byMetadata(15 - damage);
    }
}
