// Stand-in for the host game's dye colour: the sixteen colours in the order the first commit lists them (Weapon's colour table), metadata = that order; nothing in the project tells the dye damage apart from it, so dye damage = metadata.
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

    /** An obfuscated colour name PassiveMobEntity's trade table uses; nothing tells which colour it is: unset. */
    public static BlockType2 l;
    /** Two colours that a structure reads under these names; nothing in the project says which they are, so they stay unset. */
    public static BlockType2 primary;
    public static BlockType2 secondary;

    public int index() {
        return this.ordinal();
    }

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
        return this.getMetadata();
    }

    /** The map colour of this dye: not in the project (as ActivationCheck). */
    public BlockType getBlockType() {
        return null;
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
        return byMetadata(damage);
    }
}
