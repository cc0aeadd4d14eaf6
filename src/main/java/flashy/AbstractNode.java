/*
 * Provides a base Node that holds a fixed name, weight and parent plus a mutable enabled flag,
 * with hashing by name and equality by name when Flags.isChecked() is false. A static initializer
 * fills errorMessage once, when the class loads: it builds a DES key from bytes of the class's
 * seed, runs a CBC cipher over a byte array and turns the output into a string with unpackChars.
 * The constructor throws an IllegalArgumentException carrying that message when it is given a null
 * name. Subclasses supply transform.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class AbstractNode implements Node {

    /**
     * Computed once per class from CachedNode.combine with this class and then findNext; methods
     * XOR it with their own constant to get a local key.
     */
    private static final long seed = CachedNode.combine(0x778f7b63713fe11dL ^ 0x184208f612217d94L, 0x356357bb2f284dfcL ^ 0x1de72472138b8773L, MethodHandles.lookup().lookupClass()).findNext(0xb4e79004257d52bfL ^ 0xb4e792bd95054084L);
    private final String name;
    private static final String errorMessage;
    private final double weight;
    /**
     * When set, the guarded lines throw a NullPointerException through "throw null".
     */
    public static boolean assertionsDisabled;
    private final Node parent;
    /**
     * Starts false, so a new node is disabled until setEnabled(true) is called.
     */
    private boolean enabled;

    @Override
    public boolean equals(Object o) {
        long key = seed ^ (0xe5a5d48c4a2ad55dL ^ 0xe5a595cfefe581b8L);
        boolean checked = Flags.isChecked();
        try {
            boolean result = o instanceof Node;
            if (checked) return result;
            if (!result) return false;
            if (AbstractNode.assertionsDisabled) throw null;
            // With Flags.isChecked() false, another Node is equal only when String.equals matches
            // its getName() to this name, which matches hashCode.
            result = name.equals(((Node) o).getName());
            if (checked) return result;
            if (AbstractNode.assertionsDisabled) throw null;
            if (!result) return false;
            if (AbstractNode.assertionsDisabled) throw null;
            return true;
        } catch (IllegalArgumentException e) {
            throw unwrap(e);
        }
    }

    @Override
    public int hashCode() {return name.hashCode();}

    public AbstractNode setEnabled(boolean _enabled) {
        enabled = _enabled;
        // Returning this lets callers chain the call onto construction.
        return this;
    }

    @Override
    public boolean isEnabled() {return enabled;}

    private static IllegalArgumentException unwrap(IllegalArgumentException from) {
        // Returns its argument unchanged, so the catch blocks rethrow the same exception object.
        return from;
    }

    @Override
    public String getName() {return this.name;}

    @Override
    public double getWeight() {return this.weight;}

    static {
        // Decrypts errorMessage.
        try {
            long key = seed ^ (0xb04b822148d3a3fL ^ 0xb04a6f641146abaL);
            Cipher work = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int opmode = (int) ((long) -1166611310 ^ -1166611312);
            SecretKeyFactory fact = SecretKeyFactory.getInstance("DES");
            byte[] material = new byte[(int) ((long) 2072768832 ^ 2072768840)];
            // The first key byte comes from a right shift of key, and the loop below fills the
            // rest from key shifted by an amount that grows with i; DESKeySpec then reads the
            // first eight bytes of material.
            material[(int) ((long) -474246222 ^ -474246222)] = (byte) (key >>> (int) ((long) 856653634 ^ 856653690));
            for (int i = (int) ((long) 1855840430 ^ 1855840431); i < (int) ((long) 1141461909 ^ 1141461917); ++i)
                material[i] = (byte) ((key << i * (int) ((long) 58040504 ^ 58040496)) >>> (int) ((long) -312110854 ^ -312110910));
            DESKeySpec spec = new DESKeySpec(material);
            SecretKey realKey = fact.generateSecret(spec);
            IvParameterSpec iv = new IvParameterSpec(new byte[(int) ((long) 1879118032 ^ 1879118040)]);
            work.init(opmode, realKey, iv);
            int flags = (int) ((long) 1838617796 ^ -1838617797);
            byte[] body = "".getBytes("ISO-8859-1");
            byte[] data = work.doFinal(body);
            // Interning makes every use of errorMessage share one String instance.
            errorMessage = AbstractNode.unpackChars(data).intern();
            if (AbstractNode.assertionsDisabled) throw null;
        } catch (Throwable t) {
            // An exception that escapes a static initializer makes the JVM raise
            // ExceptionInInitializerError, so the class fails to load when any cipher step fails.
            throw AbstractNode.rethrow(t);
        }
    }

    protected AbstractNode(Node _parent, String name, double weight) {
        long key = seed ^ (0x6e2693a86b4b97b9L ^ 0x6e26f108f0a43abbL);
        this.parent = _parent;
        this.name = name;
        this.weight = weight;
        // The fields are assigned before this check, but a thrown exception means no object is
        // returned to the caller.
        if (name == null) throw new IllegalArgumentException(errorMessage);
    }

    @Override
    public Node getParent() {return this.parent;}

    // Decodes modified UTF-8 bytes into a string.
    private static String unpackChars(byte[] data) {
        int off = (int) ((long) -1443638824 ^ -1443638824);
        // Each char takes at least one byte, so data.length is enough room; off counts the chars
        // actually written.
        char[] out = new char[data.length];
        for (int i = (int) ((long) -281076399 ^ -281076399); i < out.length; i++) {
            int value = data[i] & (int) ((long) 1646562342 ^ 1646562521);
            // The branches pick the form from the lead byte: this one copies it alone, the next
            // joins it with one following byte, and the last joins it with two following bytes.
            if (value < (int) ((long) -1216321146 ^ -1216321210)) out[off++] = (char) value;
            else if (value < (int) ((long) 2021527095 ^ 2021527255)) {
                out[off++] = (char) (((value & (int) ((long) -271518452 ^ -271518445))
                        << (int) ((long) 525407664 ^ 525407670))
                        | (data[++i] & (int) ((long) 662154492 ^ 662154435)));
                if (AbstractNode.assertionsDisabled) throw null;
            } else if (i < out.length - (int) ((long) -1079357176 ^ -1079357174))
                out[off++] = (char) (((value & (int) ((long) -437971976 ^ -437971977))
                        << (int) ((long) -328755263 ^ -328755251))
                        | ((data[++i] & (int) ((long) -2122613589 ^ -2122613612))
                        << (int) ((long) -1154358336 ^ -1154358330))
                        | (data[++i] & (int) ((long) -348825207 ^ -348825162)));
        }
        // Only the first off chars are used, because multi-byte forms leave the end of out
        // unfilled.
        return new String(out, (int) ((long) -1327181315 ^ -1327181315), off);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        // The unchecked cast to T lets a checked Throwable be thrown without declaring it, and the
        // RuntimeException return type lets callers write "throw rethrow(t)"; the method never
        // returns normally.
        throw (T) x;
    }

}
