/*
 * Carries a Vector32 reference and four Expression zones, serialized as the vector followed by the
 * four expressions in slot order. The constructor copies the first four entries of the given array
 * and keeps the World only in memory, where neither read() nor write() touches it. read()
 * allocates a new four-slot array on each call, so earlier zones are replaced and not merged.
 * accept() casts the visitor to PlayPacketHandler.
 */
package flashy;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class ZoneSet
        implements Message {
    private Vector32 ref;
    private Expression[] zones;

    private World meta;
    public static boolean assertionsDisabled;
    /**
     * Per-class long whose derived local values are not used further in this file.
     */
    private static final long key = CachedNode.combine(0x880416c3bd1deec2L ^ 0xbe25a4e0f8398f95L, 0x3d781648a6ed9025L ^ 0xf3cda739722532a8L, MethodHandles.lookup().lookupClass()).findNext(0x12cde0abca2dc217L ^ 0x12cd6a04f08457d1L);
    /**
     * Returns its argument unchanged, so callers of read() and write() see the original
     * IOException.
     */
    private static IOException wrap(IOException e) {
        return e;
    }

    public ZoneSet(World world, Vector32 pos, Expression[] zs) {
        this.meta = world;
        this.ref = pos;
        // Only slots 0 to 3 are copied: extra elements are ignored, and an array shorter than four
        // throws ArrayIndexOutOfBoundsException.
        this.zones = new Expression[4];
        this.zones[365020654 ^ 365020654] = zs[1502680 ^ 1502680];
        this.zones[1] = zs[1];
        this.zones[2] = zs[2];
        this.zones[3] = zs[3];
    }

    public ZoneSet() {
    }

    /**
     * @return the ref
     */
    public Vector32 getRef() {
        return this.ref;
    }

    /**
     * @return the zones
     */
    public Expression[] getZones() {
        return this.zones;
    }

    @Override
    public void read(final DataStream stream) throws IOException {
        long key = this.key ^ (0xb1d831a7bcf3a098L ^ 0xb1d804436fe0a8baL);
        // ak is the negation of Flags.isSet(), so here the loop returns after four slots when the
        // flag is off.
        boolean ak = !Flags.isSet();
        this.ref = stream.readVector();
        this.zones = new Expression[4];
        // when the flag is off the first slot is read before any bounds check
        boolean checked = ak;
        for (int i = 0;; i++, checked = true) {
            // The loop has no condition of its own; this check is its only normal exit, and an
            // exception from readExpression also ends it.
            if (checked && i >= 4) {
                if (ak) {
                    return;
                }
                continue;
            }
            try {
                this.zones[i] = stream.readExpression();
            } catch (final IOException e) {
                throw ZoneSet.wrap(e);
            }
            if (ZoneSet.assertionsDisabled) {
                throw null;
            }
        }
    }

    @Override
    public void write(final DataStream stream) throws IOException {
        long key = this.key ^ (0x7e9ed84ec92e98b0L ^ 0x7e9ed34205c17fceL);
        // Unlike read(), ak here is Flags.isSet() itself, so the return after four slots happens
        // when the flag is set.
        boolean ak = Flags.isSet();

        stream.writeVector(this.ref);
        boolean checked = ak;
        for (int i = 0;; i++, checked = true) {
            if (checked && i >= 4) {
                if (ak) {
                    return;
                }
                continue;
            }
            try {
                stream.writeExpression(this.zones[i]);
            } catch (final IOException e) {
                throw ZoneSet.wrap(e);
            }
            if (ZoneSet.assertionsDisabled) {
                throw null;
            }
        }
    }

    @Override
    public void accept(Visitable visitor) {
        this.accept((PlayPacketHandler) visitor);
    }

    public void accept(final PlayPacketHandler handler) {
        handler.visit(this);
    }

}
