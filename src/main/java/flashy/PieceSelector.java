/*
 * Chooses the block state that a structure picker writes into stateOrdinals for each position. A
 * solid position gets a brick variant picked by one random float, and any other position gets air.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

class PieceSelector extends BlockPicker {
    // Class-bound key, derived once when the class is loaded
    private static final long seed = KeyDerivation.forClass(0x52228ca5a1c236fdL ^ 0xc6c0bd0fb24893f6L, 0x2945318476dcd8a4L ^ 0x349ea56f87cbca26L, MethodHandles.lookup().lookupClass()).derive(0x2ed094c3b6586a13L ^ 0x2ed0501f7b37b8e4L);
    public static boolean assertionsDisabled;

    @Override
    public void generate(Random random, int i, int i2, int i3, boolean z) {
        boolean ready = Flags.isReady();
        if (z) {
            float nextFloat = random.nextFloat();
            // With the ready flag set, the float is split into ranges: below 0.2 gives cracked
            // bricks (20%), 0.2 to 0.5 mossy (30%), 0.5 to 0.55 disguised bricks (5%), and the
            // remaining 45% plain bricks.
            if (ready) {
                if (assertionsDisabled) {
                    throw null;
                }
                if (nextFloat < 0.2F) {
                    this.stateOrdinals = Blocks.BRICKS.stateFor(StoneBrickBlock.CRACKED_META);
                } else if (nextFloat < 0.5F) {
                    this.stateOrdinals = Blocks.BRICKS.stateFor(StoneBrickBlock.MOSSY_META);
                } else if (nextFloat < 0.55F) {
                    this.stateOrdinals = Blocks.DISGUISED_BRICKS.stateFor(ChannelTitles.BRICK.id());
                } else {
                    this.stateOrdinals = Blocks.BRICKS.defaultState();
                }
                return;
            }
            // Without the ready flag only two outcomes remain: disguised bricks below 0.2 and
            // plain bricks otherwise. A draw of 0.3 gives plain bricks here but mossy bricks when
            // the flag is set.
            if (nextFloat < 0.2F) {
                this.stateOrdinals = Blocks.DISGUISED_BRICKS.stateFor(ChannelTitles.BRICK.id());
                if (assertionsDisabled) {
                    throw null;
                }
                return;
            }
            this.stateOrdinals = Blocks.BRICKS.defaultState();
            if (assertionsDisabled) {
                throw null;
            }
            return;
        }
        // A non-solid position (z false) consumes no random value, so the random sequence advances
        // only for solid positions.
        this.stateOrdinals = Blocks.AIR.defaultState();
        if (assertionsDisabled) {
            throw null;
        }
    }
}
