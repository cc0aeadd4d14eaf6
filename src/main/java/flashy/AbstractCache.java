/*
 * Caches facts derived for a block state: the registry name of its type, a state id, a type id and
 * a meta value, each computed on first request and then kept in an instance field. toString builds
 * the registry name and, when Flags.flowEnabled() is true and the state has values, appends every
 * property entry formatted by the shared EntryFormatter and comma-joined by the shared Joiner.
 * without and firstMatch move a property to the value that follows its current one in the
 * property's value collection. The static initializer sets label, joiner and entryFormatter, so it
 * must finish before any instance method runs.
 */
package flashy;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;

import java.lang.invoke.MethodHandles;
import java.util.Collection;
import java.util.Iterator;

public abstract class AbstractCache implements BindingState {
    /**
     * Derived once at class load from KeyDeriver, with this class as the third argument;
     * firstMatch mixes it into a local key.
     */
    private static final long seed = KeyDeriver.create(0x53a0e0eaabc1fe18L ^ 0xe5a2729ce3f105b0L,
            0xf6c6557e00154087L ^ 0xb4b3b31575a288fbL, MethodHandles.lookup().lookupClass())
            .derive(0x4296d5814f17c40cL ^ 0x4296155eb9dac16aL);

    /**
     * Public and mutable; every guard of the form if (assertionsOff) throw null raises a
     * NullPointerException while it is true, aborting whichever method reaches the next guard.
     */
    public static boolean assertionsOff;

    static {
        int xorKey = 117;
        if (assertionsOff) {
            throw null;
        }
        // Each character is XORed with xorKey combined with a mask picked by its index modulo 7,
        // so index 0 and index 7 use the same mask.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // strings of at most one character are decoded before the first length check
        boolean decode = length <= 1;
        // The loop alternates two passes: a decode pass that rewrites chars[index] and advances
        // index, then a check pass that stops once index reaches length and otherwise re-arms
        // decode.
        while (true) {
            if (decode) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 14;
                        if (assertionsOff) {
                            throw null;
                        }
                        break;
                    case 1:
                        mask = 21;
                        if (assertionsOff) {
                            throw null;
                        }
                        break;
                    case 2:
                        mask = 3;
                        if (assertionsOff) {
                            throw null;
                        }
                        break;
                    case 3:
                        mask = 39;
                        if (assertionsOff) {
                            throw null;
                        }
                        break;
                    case 4:
                        mask = 105;
                        if (assertionsOff) {
                            throw null;
                        }
                        break;
                    case 5:
                        mask = 87;
                        if (assertionsOff) {
                            throw null;
                        }
                        break;
                    // Indexes 6, 13, 20 and so on land here.
                    default:
                        mask = 3;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
                index++;
                decode = false;
                continue;
            }
            if (length <= index) {
                break;
            }
            decode = true;
        }
        String decoded = new String(chars).intern();
        if (assertionsOff) {
            throw null;
        }
        label = decoded;
        if (assertionsOff) {
            throw null;
        }
        // Both helpers are static and shared by toString across all instances.
        joiner = Joiner.on(',');
        entryFormatter = new EntryFormatter();
    }
    
    /**
     * cachedHash, cachedDepth and cachedSize use -1 to mean not yet computed; if a source ever
     * returns a negative value, the getter recomputes it on every call.
     */
    private int cachedHash;
    private int cachedDepth;
    private int cachedSize;
    private static final Joiner joiner;
    private static final Function entryFormatter;
    /**
     * Stays null until getBinding resolves it; a null answer from the registry leaves it null, so
     * the lookup repeats on the next call.
     */
    private ResourceLocation binding;
    
    private static final String label;

    /**
     * Returns the registry name of this state's type, asking Block.registry only while binding is
     * still null; the GameException catch rethrows the same exception unchanged.
     */
    public ResourceLocation getBinding() {
        try {
            if (this.binding != null) {
                return this.binding;
            }
            this.binding = (ResourceLocation) Block.registry.nameOf(this.getType());

        } catch(GameException t) { throw t; } 
        if (false != assertionsOff)
            throw null;
        
        return this.binding;
    }

    /**
     * Puts all three counters at the -1 sentinel and leaves binding unset, so each getter fills
     * its value lazily on first call.
     */
    public AbstractCache() {
        this.cachedHash = -1;
        this.cachedSize = -1;
        this.cachedDepth = -1;
        this.binding = null;
    }

    /**
     * Fetches the state id from Block.stateIdOf on the first call; later calls return the cached
     * value without calling Block again.
     */
    public int size() {
        try {

            if(this.cachedSize < 0) {
                this.cachedSize = Block.stateIdOf(this);
                if (false != assertionsOff)
                    throw null;
            }
        } catch(GameException t) { throw t; } 
        
        return this.cachedSize;
    }

    @Override
    public String toString() {
        try {
            // The flag is read once, so the whole string is built under one setting; when it is
            // false the result is just the registry name.
            final boolean flag = Flags.flowEnabled();
            StringBuilder builder = new StringBuilder();
            builder.append(Block.registry.nameOf(this.getType()));
            if (flag) {
                if (!this.getValues().isEmpty()) {
                    if (false != assertionsOff)
                        throw null;
                    
                    builder.append("");
                    // Iterables.transform is lazy: each entry reaches EntryFormatter.apply only as
                    // the Joiner walks it, so two entries become name=value pieces joined as
                    // a=x,b=y.
                    final Iterable iterable = Iterables.transform(this.getValues().entrySet(), AbstractCache.entryFormatter);
                    
                    final Joiner joiner = AbstractCache.joiner;
                    
                    joiner.appendTo(builder, iterable);
                    builder.append("");
                    if (false != assertionsOff)
                        throw null;
                }
            }
            final String string = builder.toString();
            return string;
        } catch(GameException t) { throw t; } 
    }

    /**
     * Cached from Block.idOf applied to getType() rather than to this state.
     */
    public int hash() {
        try {
            if(this.cachedHash < 0) {
                this.cachedHash = Block.idOf(this.getType());
                if (false != assertionsOff)
                    throw null;
            }
        } catch(GameException t) { throw t; } 

        return this.cachedHash;
    }

    /**
     * Asks the type for the meta value of this state through metaOf and caches it the same way as
     * size.
     */
    public int depth() {
        try {
            if(this.cachedDepth < 0) {
                this.cachedDepth = this.getType().metaOf(this);
                if (false != assertionsOff)
                    throw null;
            }
        } catch(GameException t) { throw t; } 
        
        return this.cachedDepth;
    }

    /**
     * Sets this property to the result of firstMatch over all values the property allows, starting
     * from the current value; with Flags.flowEnabled() true that is the next value in iteration
     * order, wrapping around to the first.
     */
    @Override
    public BindingState without(final Property2 propertyHelper) {
        return this.withValue(propertyHelper, (Comparable) firstMatch(propertyHelper.getValues(), this.getValue(propertyHelper)));
    }

    /**
     * Scans c for an element equal to o, with checkNext alternating hasNext checks and next calls.
     * With the flag true, a found o yields the following element, or c's first element when o was
     * last: for [a, b, c], o = b gives c and o = c gives a. If no element equals o, or c is empty,
     * the scan ends by calling next on an exhausted iterator, which throws NoSuchElementException.
     */
    protected static Object firstMatch(final Collection c, final Object o) {
        final long key = AbstractCache.seed ^ (0xff43823c0bf169ccL ^ 0xff43e29c4dee9866L);
        final boolean flag = Flags.flowEnabled();
        final Iterator iterator = c.iterator();
        boolean checkNext = flag;
        
        while (true) {
            if (!checkNext) {
                try {
                    if (!iterator.next().equals(o)) {
                        checkNext = true;
                        continue;
                    }
                } catch(GameException t) { throw t; } 
                if (false != assertionsOff)
                    throw null;
                
                final Object next = iterator;
                if (!flag) {
                    return next;
                }
                if (!flag) {
                    return next;
                }
                if (false != assertionsOff)
                    throw null;
                
                // o was the last element, so a fresh iterator supplies the first element to wrap
                // around.
                if (!((Iterator) next).hasNext()) {
                    return c.iterator().next();
                }
                if (false != assertionsOff)
                    throw null;
                return iterator.next();
            }
            if (!iterator.hasNext()) {
                return iterator.next();
            }
            checkNext = false;
        }
    }
}
