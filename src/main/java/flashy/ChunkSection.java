/*
 * Holds one 16×16×16 cube of blocks as 4096 char state ids, plus a block-light nibble array and an
 * optional sky-light one. It keeps running counts of non-air blocks and of randomly ticking
 * blocks: setBlockState adjusts them as each block changes, and recountBlocks rebuilds them from
 * the raw array. Reads turn ids into states through Block.STATE_IDS. Sky-light reads and writes
 * need the section to have been built with writeSkylight true or given an array through
 * setSkyLightData.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;

public class ChunkSection {
    private static final long key = CachedNode.combine(0x26190fc5a338d952L ^ 0x33385d00ce57980aL, 0x4bee2a8f8523ed7bL ^ 0xdfc5f9539931036L, MethodHandles.lookup().lookupClass()).findNext(0xc1022b8c8bd4a3e5L ^ 0xc102da0168bd9b3fL);
    private static final String decodedString;
    /**
     * Indexed as y<<8 | z<<4 | x, so each coordinate must be 0–15; for example x=3, y=1, z=2 gives
     * 256 + 32 + 3 = 291.
     */
    private char[] blocks;
    private NibbleArray blockLightData;
    private NibbleArray skyLightData;
    private int yIndex;
    /**
     * Kept current by setBlockState and recountBlocks; hasRandomTicks is true while it is above
     * zero.
     */
    private int randomTickCount;
    /**
     * Counts non-air blocks; isEmpty is true only while it is zero.
     */
    private int blockCount;

    public boolean hasRandomTicks() {
        long localKey = key ^ (0x4657deab108e2693L ^ 0x46579493ac4b24beL);
        return this.randomTickCount > 0;
    }

    /**
     * Swaps in the array without touching the counts, so call recountBlocks afterwards or isEmpty
     * and hasRandomTicks will describe the old contents.
     */
    public void setBlocks(char[] blocks) {
        this.blocks = blocks;
    }

    public NibbleArray getSkyLightData() {
        return this.skyLightData;
    }

    public int blockLightAt(int localX, int y, int localZ) {
        return this.blockLightData.getNibbleAt(localX, y, localZ);
    }

    public int opacityAt(int x, int y, int z) {
        BindingState state = this.getBlockState(x, y, z);
        // The block type decides opacity, and it is given the full state so that different states
        // of one block can differ.
        return state.getType().getLightOpacity(state);
    }

    public NibbleArray getBlockLightData() {
        return this.blockLightData;
    }

    public boolean isEmpty() {
        long localKey = key ^ (0x493d98f051004786L ^ 0x493d9f39af39efbaL);
        return this.blockCount == 0;
    }

    public Block getBlock(int x, int y, int z) {
        return this.getBlockState(x, y, z).getType();
    }

    public void setSkyLightAt(int x, int y, int z, int light) {
        this.skyLightData.setNibbleAt(x, y, z, light);
    }

    public void setBlockState(int x, int y, int z, BindingState bindingState) {
        long localKey = key ^ (0xaf818835ef731a66L ^ 0xaf81b2ba0b85d595L);
        // The old block is read before its id is overwritten, so its share is taken off the counts
        // first. Replacing a block with one of the same type therefore leaves both counts as they
        // were.
        Block oldBlock = this.getBlockState(x, y, z).getType();
        Block newBlock = bindingState.getType();
        if (oldBlock != Blocks.AIR) {
            --this.blockCount;
            if (oldBlock.getTickRandomly()) {
                --this.randomTickCount;
            }
        }

        if (newBlock != Blocks.AIR) {
            ++this.blockCount;
            if (newBlock.getTickRandomly()) {
                ++this.randomTickCount;
            }
        }

        // The registry id is narrowed to char, so only its low 16 bits are stored.
        this.blocks[y << 8 | z << 4 | x] = (char) Block.STATE_IDS.getId(bindingState);
    }

    public ChunkSection(int yStart, boolean writeSkylight) {
        long localKey = key ^ (0x836b3d75cdc1ea5eL ^ 0x836b7d7ee6f16141L);
        this.yIndex = yStart;
        // 16 × 16 × 16 = 4096 entries, all id 0 at the start, while blockCount starts at 0.
        this.blocks = new char[4096];
        this.blockLightData = new NibbleArray();
        if (writeSkylight) {
            // Without this, skyLightData stays null and skyLightAt or setSkyLightAt throw a
            // NullPointerException until setSkyLightData supplies an array.
            this.skyLightData = new NibbleArray();
        }
    }

    public void setBlockLightAt(int x, int y, int z, int light) {
        this.blockLightData.setNibbleAt(x, y, z, light);
    }

    public int getYIndex() {
        return this.yIndex;
    }

    public void recountBlocks() {
        long localKey = key ^ (0x9a942b0f689b67e4L ^ 0x9a9450385c5ed2fcL);
        int newBlockCount = 0;
        int newRandomTickCount = 0;
        boolean flag = !Flags.isEnabled();
        List bindingStates = Block.STATE_IDS.getAll();
        int size = bindingStates.size();

        // The loops nest y, then z, then x, the same order as the index layout, so the index runs
        // through 0 to 4095 in sequence.
        for(int y = 0; y < 16; ++y) {
            int yOffset = y << 8;

            for(int z = 0; z < 16; ++z) {
                int zOffset = yOffset | z << 4;

                for(int x = 0; x < 16; ++x) {
                    int index = zOffset | x;
                    char id = this.blocks[index];
                    if (!flag) {
                        if (id <= 0) {
                            continue;
                        }
                        ++newBlockCount;
                    }

                    // Ids at or past the end of the registry list are never counted as random
                    // tickers.
                    if (id < size) {
                        BindingState state = (BindingState)bindingStates.get(id);
                        // with the flag set the null check is skipped
                        if (flag || state != null) {
                            Block block = state.getType();
                            if (block.getTickRandomly()) {
                                ++newRandomTickCount;
                            }
                        }
                    }
                }
            }
        }

        // The counts are replaced outright, not adjusted, so any drift from earlier changes is
        // discarded.
        this.blockCount = newBlockCount;
        this.randomTickCount = newRandomTickCount;
    }

    public BindingState getBlockState(int x, int y, int z) {
        long localKey = key ^ (0x6bcbdc008f5aa4c6L ^ 0x6bcbb02eadbf435eL);
        BindingState def = (BindingState)Block.STATE_IDS.getById(this.blocks[y << 8 | z << 4 | x]);
        // An id the registry does not map reads as the air default state, so getBlock and
        // opacityAt receive air instead of null.
        return def != null ? def : Blocks.AIR.getDefaultState();
    }

    public void setSkyLightData(NibbleArray nibble) {
        this.skyLightData = nibble;
    }

    public void setBlockLightData(NibbleArray nibble) {
        this.blockLightData = nibble;
    }

    public char[] getBlocks() {
        return this.blocks;
    }

    public int skyLightAt(int x, int y, int z) {
        return this.skyLightData.getNibbleAt(x, y, z);
    }

    static {
        // decodes the stored string, each char xored with a key chosen by its position
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int charKey;
            switch (i % 7) {
                case 0:
                    charKey = 21;
                    break;
                case 1:
                    charKey = 112;
                    break;
                case 2:
                    charKey = 23;
                    break;
                case 3:
                    charKey = 76;
                    break;
                case 4:
                    charKey = 59;
                    break;
                case 5:
                    charKey = 48;
                    break;
                default:
                    charKey = 67;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (14 ^ charKey));
        }
        decodedString = new String(chars).intern();
    }
}
