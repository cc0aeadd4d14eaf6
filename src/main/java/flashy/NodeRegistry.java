/*
 * Keeps registered nodes in three indexes: byName, a CaseInsensitiveMap from node name to its
 * NodeState; byNode, keyed by the Node itself; and childrenByParent, a multimap from each ancestor
 * to the nodes below it. getOrCreate is the entry point: it gets a NodeState from the subclass
 * through createHandle, stores it in both maps and walks the parent chain to fill
 * childrenByParent. applyEntries and applyAll take a multimap from node name to AttributeModifier,
 * look up each handle by name and skip names that are not registered. errorMessage is built once
 * when the class loads, by a DES cipher keyed from this class's seed.
 */
package flashy;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.lang.invoke.MethodHandles;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class NodeRegistry {

    private static boolean assertionsOff;
    private static final long seed=CachedNode.combine(0xb36b51f518716801L^0xc882614fb5556490L, 0xcd09bb9f8485ec4fL^0x92925fa9183a73d0L, MethodHandles.lookup().lookupClass()).findNext(0x25ff22f6fb15aa88L^0x25ff0ce7b1288d45L);
    private static final String errorMessage;
    /**
     * A HashMultimap, so putting the same (ancestor, node) pair twice stores it once.
     */
    protected final Multimap childrenByParent;
    protected final Map byName;
    /**
     * Lookups depend on the Node's equals and hashCode; for AbstractNode those compare names.
     */
    protected final Map byNode = Maps.newHashMap();

    /**
     * Returns null when no handle is stored under the name.
     */
    public NodeState getByName(String name) {return (NodeState) (byName.get(name));}

    /**
     * Does nothing here; subclasses may override it.
     */
    public void onRegister(NodeState state) {}

    static {
        // Decrypts errorMessage.
        try {
            long key = seed ^ (0x7c15f8bb1e8e5f4eL ^ 0x7c1591b5eb80215cL);
            Cipher work = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int opmode = (int) ((long) -476235574 ^ -476235576);
            SecretKeyFactory fact = SecretKeyFactory.getInstance("DES");
            byte[] material = new byte[(int) ((long) -1130665078 ^ -1130665086)];
            material[(int) ((long) 1986487275 ^ 1986487275)] = (byte) (key >>> (int) ((long) -843353040 ^ -843353080));
            for (int i = (int) ((long) -1089801170 ^ -1089801169); i < (int) ((long) 820478517 ^ 820478525); ++i)
                material[i] = (byte) ((key << i * (int) ((long) 255728354 ^ 255728362)) >>> (int) ((long) -370915449 ^ -370915393));
            DESKeySpec spec = new DESKeySpec(material);
            SecretKey realKey = fact.generateSecret(spec);
            IvParameterSpec iv = new IvParameterSpec(new byte[(int) ((long) -199855779 ^ -199855787)]);
            work.init(opmode, realKey, iv);
            int flags = (int) ((long) -417050266 ^ 417050265);
            byte[] body = "".getBytes("ISO-8859-1");
            byte[] data = work.doFinal(body);
            errorMessage = NodeRegistry.unpackChars(data).intern();
            if (NodeRegistry.assertionsOff) throw null;
        } catch (Throwable t) {
            // Any failure in the cipher steps stops the class from initializing, because the JVM
            // wraps it in ExceptionInInitializerError.
            throw NodeRegistry.rethrow(t);
        }
    }

    public NodeRegistry() {
        // byNode is already set by its field initializer, so only the other two indexes are
        // created here.
        this.byName = new CaseInsensitiveMap();
        this.childrenByParent = HashMultimap.create();
    }

    /**
     * Adds the modifier from each entry to the handle registered under the entry's key, in the
     * multimap's iteration order.
     */
    public void applyEntries(Multimap multimap) {
        Iterator iterator = multimap.entries().iterator();
        if (NodeRegistry.assertionsOff) {
            throw null;
        }
        while (true) {
            try {
                if (iterator.hasNext()) ;
                else return;
            } catch (IllegalArgumentException illegalArgumentException) {
                throw NodeRegistry.unwrap(illegalArgumentException);
            }
            Map.Entry entry = (Map.Entry) iterator.next();
            // Keys must be Strings and values AttributeModifiers, or the casts throw
            // ClassCastException.
            NodeState handle = getByName((String) entry.getKey());
            try {
                // Entries whose name has no registered handle are skipped, not reported.
                if (handle != (Object) null) ;
                else continue;
            } catch (IllegalArgumentException illegalArgumentException) {
                throw NodeRegistry.unwrap(illegalArgumentException);
            }
            handle.addValue((AttributeModifier) entry.getValue());
            if (NodeRegistry.assertionsOff) throw null;
        }
    }

    /**
     * Called by getOrCreate after the duplicate check and before any index is updated, so a
     * failure here leaves the registry unchanged.
     */
    protected abstract NodeState createHandle(Node node);

    // Decodes modified UTF-8 bytes into a string.
    private static String unpackChars(byte[] data) {
        int off = (int) ((long) 2004290747 ^ 2004290747);
        char[] out = new char[data.length];
        for (int i = (int) ((long) -1860923341 ^ -1860923341); i < out.length; i++) {
            int value = data[i] & (int) ((long) -584493953 ^ -584493952);
            if (value < (int) ((long) 1789240232 ^ 1789240168)) out[off++] = (char) value;
            else if (value < (int) ((long) -1789039572 ^ -1789039412)) {
                out[off++] = (char) (((value & (int) ((long) 1506162978 ^ 1506163005))
                        << (int) ((long) 1613215870 ^ 1613215864))
                        | (data[++i] & (int) ((long) 507182000 ^ 507181967)));
                if (NodeRegistry.assertionsOff) throw null;
            } else if (i < out.length - (int) ((long) 123989355 ^ 123989353))
                out[off++] = (char) (((value & (int) ((long) 785758083 ^ 785758092))
                        << (int) ((long) 157601275 ^ 157601271))
                        | ((data[++i] & (int) ((long) 873776333 ^ 873776370))
                        << (int) ((long) 31175212 ^ 31175210))
                        | (data[++i] & (int) ((long) -886050964 ^ -886050989)));
        }
        return new String(out, (int) ((long) -1286400846 ^ -1286400846), off);
    }

    public NodeState getByNode(Node node) {
        // Returns null for a node that was never registered.
        return ((NodeState) this.byNode.get(node));
    }

    public NodeState getOrCreate(Node name) {
        long key = seed ^ (0x61d029fea83c9dc1L ^ 0x61d06d5ef198ff68L);
        // When Flags.isStrict() is false, registering a name already present in byName throws
        // IllegalArgumentException with errorMessage; when it is true, the new handle replaces the
        // old one in both maps.
        boolean checked = !Flags.isStrict();
        try {
            if (checked) {
                if (this.byName.containsKey(name.getName()))
                    throw new IllegalArgumentException(errorMessage);
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw NodeRegistry.unwrap(illegalArgumentException);
        }
        NodeState handle = this.createHandle(name);
        this.byName.put(name.getName(), handle);
        this.byNode.put(name, handle);
        Node parent = name.getParent();
        // Records the node under each of its ancestors.
        try {
            // With the check active, the walk puts the node under each non-null ancestor: for node
            // C whose parent is B and B's parent is A, it stores (B, C) and then (A, C), and stops
            // once getParent() returns null.
            boolean atTop = checked;
            while (true) {
                if (atTop) {
                    if (parent != null) {
                        atTop = false;
                        continue;
                    }
                    if (checked) break;
                } else {
                    this.childrenByParent.put(parent, name);
                    if (NodeRegistry.assertionsOff) {
                        throw null;
                    }
                }
                parent = parent.getParent();
                atTop = true;
            }
        } catch (IllegalArgumentException e) {
            throw NodeRegistry.unwrap(e);
        }
        return handle;
    }

    public Collection getAll() {
        // The values view of byName, so handles added later show up in it.
        return this.byName.values();
    }

    /**
     * Like applyEntries, but each found handle gets addValue and then removeValue with the same
     * modifier, back to back, before the next entry.
     */
    public void applyAll(Multimap multimap) {
        Iterator iterator = multimap.entries().iterator();
        if (NodeRegistry.assertionsOff)
            throw null;
        while (true) {
            try {
                if (iterator.hasNext()) ;
                else return;
            } catch (IllegalArgumentException illegalArgumentException) {
                throw NodeRegistry.unwrap(illegalArgumentException);
            }
            Map.Entry entry = (Map.Entry) iterator.next();
            NodeState handle = getByName((String) entry.getKey());
            // Names with no registered handle are skipped, as in applyEntries.
            try {
                if (handle != (Object) null) ;
                else continue;
            } catch (IllegalArgumentException illegalArgumentException) {
                throw NodeRegistry.unwrap(illegalArgumentException);
            }
            AttributeModifier wrapper = (AttributeModifier) entry.getValue();
            handle.addValue(wrapper);
            handle.removeValue(wrapper);
            if (NodeRegistry.assertionsOff) throw null;
        }
    }

    private static IllegalArgumentException unwrap(IllegalArgumentException from) {
        return from;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }

}
