package flashy;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** A chunk section counts its blocks, which tells whether it is empty. */
public class ChunkSectionTest {

    @Test
    public void recountBlocksCountsNonAirBlocks() {
        ChunkSection section = new ChunkSection(0, true);
        char[] blocks = new char[4096];
        blocks[0] = 1;
        section.setBlocks(blocks);
        section.recountBlocks();
        assertFalse(section.isEmpty());
    }
}
