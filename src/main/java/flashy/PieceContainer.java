/*
 * Keeps a list of generated pieces for a feature, with an optional generator and a config slot. It
 * reports an origin that prefers the generator's origin over the inherited one.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class PieceContainer extends EncodedFeature {
    // Class-bound key, derived once when the class is loaded
    private static final long seed8 = KeyDerivation.forClass(0x58ffc416c7ee40bfL ^ 0xd6d904a674c8c056L, 0x1463bb98a8977e6L ^ 0xe13ed27aae476aaL, MethodHandles.lookup().lookupClass()).derive(0x184028deeb538e9eL ^ 0x18400c9149d770b9L);
    public static boolean assertionsDisabled;
    public LevelGenerator factory;
    public List pieces;
    public ClassSlot config;

    public PieceContainer() {
        this.pieces = Lists.newArrayList();
    }

    /**
     * The first argument is ignored: the superclass receives 0 in its place, and the random source
     * and the other two ints pass through unchanged.
     */
    public PieceContainer(int i, Random _random, int i2, int i3) {
        super(0, _random, i2, i3);
        this.pieces = Lists.newArrayList();
    }

    @Override
    public Vector32 getOrigin() {
        boolean suspended = Flags.isSuspended();
        // The generator's origin is used only when flags are not suspended and a generator is set;
        // otherwise the inherited origin is returned.
        if (!suspended && this.factory != null) {
            if (assertionsDisabled) {
                throw null;
            }
            Vector32 origin = this.factory.getOrigin();
            if (assertionsDisabled) {
                throw null;
            }
            return origin;
        }
        return super.getOrigin();
    }
}
