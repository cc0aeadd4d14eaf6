/*
 * Keeps one node's base value and its modifiers, and works out a cached final value from them.
 * Modifiers are indexed three ways: by unique id, by name, and by layer 0, 1 or 2, which is the
 * modifier's operation. The final value combines the base with the modifiers of each layer, taken
 * from this instance and from every ancestor node's instance in the registry. Any change sets the
 * dirty flag and reports this instance to the registry, and getMean recomputes lazily on its next
 * call.
 */
package flashy;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.invoke.MethodHandles;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Implementation of an attribute instance
 */
public class StackedModifiers implements NodeState {
    public static boolean assertionsDisabled;
    /**
     * Modifiers grouped by name; several may share a name, and a group is dropped once it becomes
     * empty.
     */
    private final Map<String, Set<AttributeModifier>> byCategory = Maps.newHashMap();
    /**
     * Holds exactly the keys 0, 1 and 2, filled by the constructor; lookups for any other layer
     * return null.
     */
    private final Map<Integer, Set<AttributeModifier>> byLayer = Maps.newHashMap();
    private final Node stat;
    private double baseValue;
    private double cachedValue;
    private boolean dirty = true;
    private final NodeRegistry factory;
    /**
     * Unique-id index; removeValue uses it to refuse a second modifier with an id already present.
     */
    private final Map<UUID, AttributeModifier> byId = Maps.newHashMap();
	/**
	 * Computed at class load through CachedNode from two constants and this class. It must appear
	 * before the static block, which reads it.
	 */
	private static final long keyS = CachedNode.combine(0xd8b7607fdc58ad18L, 0x35f1845a4142dfa6L,
			MethodHandles.lookup().lookupClass()).findNext(0x9ae76e488647L);
	/**
	 * Message of the exception removeValue throws on a duplicate id; assigned in the static block.
	 */
	private static final String eS;
    
    /**
     * Returns its argument unchanged, so each catch block rethrows the same exception.
     */
    private static IllegalArgumentException unwrap(
			IllegalArgumentException parameter1IllegalArgumentException) {
		return parameter1IllegalArgumentException;
	}

	/**
     * Creates an attribute instance whose base value is taken from the given node
     *
     * @param attributeNodeMap The registry that is notified when values change in this instance
     * @param stat             The node this instance represents
     */
    public StackedModifiers(NodeRegistry attributeNodeMap, Node stat)
    {
	try {
		this.factory = attributeNodeMap;
		this.stat = stat;
		this.baseValue = stat.getWeight();
		if (assertionsDisabled) {
			throw null;
		}
		// Empty sets for all three layers must exist before any modifier is added or read.
		for (int var4 = 0; var4 < 3; ++var4)
		{
		    this.byLayer.put(Integer.valueOf(var4), Sets.newHashSet());
		}
	} catch (IllegalArgumentException illegalArgumentException) {
		throw unwrap(illegalArgumentException);
	}
    }

    /**
     * Gets the base value for the instance
     *
     * @return The base value for the instance
     */
    @Override
    public double getTotal()
    {
	try {
		return this.baseValue;
	} catch (IllegalArgumentException illegalArgumentException) {
		throw unwrap(illegalArgumentException);
	}
    }

    /**
     * Sets the base value for the instance
     *
     * @param basePoints Base value for this instance.
     */
    @Override
    public void setScale(double basePoints)
    {
    	try {
    		// An unchanged base value causes no recompute and no registry notice. NaN never
    		// compares equal, so it always marks dirty.
    		if (basePoints == this.getTotal()) {
    			return;
    		}
    	  this.baseValue = basePoints;
    	  this.markDirty();
    	} catch (IllegalArgumentException illegalArgumentException) {
    		throw unwrap(illegalArgumentException);
    	}
    	if (assertionsDisabled) {
    		throw null;
    	}
    }

    /**
     * Gets a collection of all modifiers in this instance
     *
     * @return The modifiers in this instance
     */
    @Override
	public Collection<AttributeModifier> getItems()
    {
	try {
		Set<AttributeModifier> set = Sets.newHashSet();
		if (assertionsDisabled) {
			throw null;
		}
		// Layers are merged into a new set, so changing the result does not touch this instance.
		for (int i = 0; i < 3; ++i)
		{
		    set.addAll(this.getItemsAt(i));
		}
		return set;
	} catch (IllegalArgumentException illegalArgumentException) {
		throw unwrap(illegalArgumentException);
	}
    }

    @Override
    public Node getNode()
    {
        return this.stat;
    }

    @Override
    public boolean contains(final AttributeModifier par1AttributeModifier)
    {
    	try {
    		// Matches by id only, so a different modifier object with the same id still counts as
    		// present.
    		return (this.byId.get(par1AttributeModifier.getId()) != null);
    	} catch (IllegalArgumentException illegalArgumentException) {
    		throw unwrap(illegalArgumentException);
    	}
    }
    
    // Layer 0 adds to the base, layer 1 adds multiples of that sum, layer 2 multiplies the result.
    private double computeValue() {
        double value = this.getTotal();
        Iterator<AttributeModifier> layerIterator;
		for (layerIterator = this.collectModifiers(0).iterator();
        	layerIterator.hasNext();
        	value += (layerIterator.next()).getAmount());
        
        // Snapshot after layer 0, so layer 1 amounts scale that sum and do not compound. For
        // example, base 10 with layer 0 +2 gives 12; layer 1 0.5 adds 6 for 18; layer 2 0.1 gives
        // 19.8.
        final double mean = value;
        for (layerIterator = this.collectModifiers(1).iterator();
            	layerIterator.hasNext();
            	value += mean * (layerIterator.next()).getAmount());
        // Each layer 2 amount multiplies the running value, so these amounts do compound.
        for (layerIterator = this.collectModifiers(2).iterator();
        	layerIterator.hasNext();
        	value *= 1.0 + (layerIterator.next()).getAmount());
        
        final Node node = this.stat;
        // The node gets the last say on the raw result.
        return node.transform(value);
    }
    
    // Gathers the modifiers of a layer from this instance and from every ancestor node's instance.
    private Collection<AttributeModifier> collectModifiers(final int layer) {
        // Copied so ancestors' modifiers are not added to this instance's own layer set. The
        // HashSet counts a modifier held at several levels once.
        final Set<AttributeModifier> modifiers = Sets.newHashSet(this.getItemsAt(layer));
        
        Node parent = this.stat.getParent();
        if (assertionsDisabled) {
            throw null;
        }
        while (parent != null)
        {
            final NodeState parentInstance = this.factory.getByNode(parent);
            if (parentInstance != null) {
                modifiers.addAll(parentInstance.getItemsAt(layer));
                if (assertionsDisabled) {
                    throw null;
                }
            }
            parent = parent.getParent();
        }
        
        return modifiers;
    }
    
    @Override
	public double getMean() {
        // Only the first read after a change pays for the full ancestor walk.
        if (this.dirty)
        {
            this.cachedValue = this.computeValue();
            this.dirty = false;
            if (assertionsDisabled) {
                throw null;
            }
        }

        return this.cachedValue;
    }
    
    @Override
    public void addValue(final AttributeModifier modifier) {
		if (assertionsDisabled) {
			throw null;
		}
		// Works for any operation because it tries all three layers.
		for (int index = 0; index < 3; index++) {
			byLayer.get(index).remove(modifier);
		}
		final Set<AttributeModifier> values = byCategory.get(modifier.getName());
		if (values != null) {
			values.remove(modifier);
			if (values.isEmpty()) {
				if (assertionsDisabled) {
					throw null;
				}
				byCategory.remove(modifier.getName());
				if (assertionsDisabled) {
					throw null;
				}
			}
		}
		byId.remove(modifier.getId());
		// Marks dirty and notifies the registry even when the modifier was not present.
		markDirty();
	}
    
    @Override
    public void removeValue(final AttributeModifier modifier) {
    	    // Only one modifier per id may be held.
    	    if (this.findById(modifier.getId()) != null)
    	        throw new IllegalArgumentException(eS);
    	    
    	    Set<AttributeModifier> set = this.byCategory.get(modifier.getName());
    	    if (set == null)
    	    {
    	        set = Sets.newHashSet();
    	        this.byCategory.put(modifier.getName(), set);
    	    }
    	    
    	    // The operation must be 0, 1 or 2; otherwise the layer lookup yields null and this
    	    // line throws.
    	    this.byLayer.get(Integer.valueOf(modifier.getOperation())).add(modifier);
    	    set.add(modifier);
    	    this.byId.put(modifier.getId(), modifier);
    	    this.markDirty();
    }

    protected void markDirty()
    {
    this.dirty = true;
    // The registry is told on every change, after the flag is set.
    this.factory.onRegister(this);
    }

    @Override
    public void reset() {
	        final Collection<AttributeModifier> modifiers = getItems();
	        if (modifiers!=null) {
	            // Each modifier goes through addValue, so the registry is notified once per
	            // modifier.
	            final Iterator<AttributeModifier> iterator = Lists.newArrayList(modifiers).iterator();
	            if (assertionsDisabled) {
	                throw null;
	            }
	            while (iterator.hasNext()) {
	        		this.addValue(iterator.next());
	        	}
        	}
    }
    
    private static String decodeString(byte value[])
    {
		int n = 0;
		char characters[] = new char[value.length];
		for (int i = 0; i < value.length; i++)
		{
		    // Bytes below 192 map straight to a char. A lead byte of 192–223 joins the next byte,
		    // so 0xC3 0xA9 gives (0x03<<6)|0x29 = 233.
		    if ((value[i] & 0xFF) < 192)
		    {
		        characters[n++] = (char) (value[i] & 0xFF);
		    } 
		    else if ((value[i] & 0xFF) < 224)
		    {
		        characters[n++] = (char) (((char) (value[i++] & 0x1F)) << 6 | (char) (value[i] & 0x3F));
		    } 
		    else if (i < value.length - 2)
		    {
		        // A three-byte lead is decoded only when two more bytes follow; otherwise it is
		        // dropped.
		        characters[n++] = (char) (((char) (value[i++] & 0xF)) << 12 | (char) ((char) (value[i++] & 0x3F)) << 6 | (char) (value[i] & 0x3F));
		    }
		    if (assertionsDisabled) {
		        throw null;
		    }
		}
		return new String(characters, 0, n);
    }

    // Decrypts the message used when a modifier is added twice.
    static
    {
	    try {
		    long key = keyS ^ 0x6e1c16ead56L;
		    final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		    final SecretKeyFactory desFactory = SecretKeyFactory.getInstance("DES");
		    byte keyBytes[] = new byte[8];
		    // Splits the long into eight bytes, most significant first.
		    keyBytes[0] = (byte) (key >>> 56);
		    for (int i = 1; i < 8; i++) {
		        keyBytes[i] = (byte) (key << i * 8 >>> 56);
		    }
		    // Mode 2 is Cipher.DECRYPT_MODE, with an all-zero IV.
		    cipher.init(2, desFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
		    eS = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
	    } catch (Throwable e) {
	        throw sneakyThrow(e);
	    }
    }

    @Override
	public AttributeModifier findById(final UUID fixedName) {
        return this.byId.get(fixedName);
    }

    @Override
    public Collection<AttributeModifier> getItemsAt(final int layer) {
    	// Returns the live internal set, not a copy, so callers' changes alter this instance's
    	// state.
    	return this.byLayer.get(layer);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
