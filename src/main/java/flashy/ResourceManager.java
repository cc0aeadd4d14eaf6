/*
 * Maps an item and a damage value to a Handle for its sprite. register keeps each Result under a
 * packed integer key and resolves it at once through the ResolverFactory, and refresh rebuilds
 * every handle from those Results. resolve looks the key up and, when Flags is active, falls back
 * to a per-item ResourceFactory and then to the provider's root handle.
 */
package flashy;

import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.Map;

public class ResourceManager {
    private final ResolverFactory provider;
    /**
     * Keyed by the ItemStack itself rather than a packed key, so one fallback factory serves every
     * damage value of that item.
     */
    private final Map factories;
    /**
     * Kept alongside the resolved handles so that refresh can rebuild them.
     */
    private final Map pendingEntries;
    private final Map resolvedEntries;
    private static final long key = KeyDerivation.forClass(0x30df68c73f0e0ba8L ^ 0x51e47a2c73b8fc4bL,
            0xc892c0e199337aeL ^ 0x38e3c8120767e763L, MethodHandles.lookup().lookupClass())
            .derive(0xa257d49e20f26a82L ^ 0xa257adc686b2c4abL);
    private static boolean disabled;

    protected Handle lookup(ItemStack stack, int damage) {
        return (Handle)this.resolvedEntries.get(this.makeKey(stack, damage));
    }

    public ResourceManager(ResolverFactory provider) {
        this.pendingEntries = Maps.newHashMap();
        this.resolvedEntries = Maps.newHashMap();
        this.factories = Maps.newHashMap();
        this.provider = provider;
    }

    public void registerFactory(ItemStack stack, ResourceFactory factory) {
        this.factories.put(stack, factory);
    }

    /**
     * Clears all handles, then re-resolves each stored Result through the provider. With Flags
     * active, the loop checks hasNext before each entry and returns once the iterator is
     * exhausted.
     */
    public void refresh() {
        long mixedKey = key ^ (0x28a0758e008f1778L ^ 0x28a00fda020ba727L);
        boolean active = Flags.isActive();
        this.resolvedEntries.clear();
        boolean checkNext = active;
        Iterator iterator = this.pendingEntries.entrySet().iterator();
        while (true) {
            if (checkNext) {
                if (!iterator.hasNext()) {
                    return;
                }
                checkNext = false;
                continue;
            }
            Map.Entry entry = (Map.Entry)iterator.next();
            this.resolvedEntries.put((Integer)entry.getKey(), this.provider.find((Result)entry.getValue()));
            checkNext = true;
        }
    }

    private static FlashyException getException(FlashyException exception) {
        return exception;
    }

    public AnimatedSprite get(ItemStack stack, int damage) {
        return this.resolve(new ItemStack2(stack, 1, damage)).getSprite();
    }

    /**
     * The item id goes above bit 16 and damage into the low bits: id 5 with damage 3 gives 5 << 16
     * | 3 = 327683. Keys stay distinct only while damage fits in 0..65535.
     */
    private int makeKey(ItemStack stack, int damage) {
        return ItemStack.getId(stack) << 16 | damage;
    }

    public AnimatedSprite get(ItemStack stack) {
        return this.get(stack, 0);
    }

    public ResolverFactory getProvider() {
        return this.provider;
    }

    public Handle resolve(ItemStack2 stack) {
        Handle handle2;
        long mixedKey = key ^ (0xa024db98996416bdL ^ 0xa02495bcd3ec0134L);
        boolean active = Flags.isActive();
        ItemStack itemStack = stack.getItem();
        boolean useFallbacks = active;
        Handle handle = this.lookup(itemStack, this.keyOf(stack));
        handle2 = handle;
        if (useFallbacks) {
            if (handle == null) {
                if (disabled) throw null;
                ResourceFactory factory = (ResourceFactory)this.factories.get(itemStack);
                // A factory result is not stored in resolvedEntries, so each later miss calls
                // create and find again.
                handle = factory != null ? this.provider.find(factory.create(stack)) : null;
            }
            handle2 = handle;
        }
        if (!useFallbacks) return handle2;
        if (handle2 == null) {
            if (disabled) throw null;
            handle = this.provider.getRoot();
        }
        handle2 = handle;
        return handle2;
    }

    public void register(ItemStack stack, int damage, Result path) {
        this.pendingEntries.put(this.makeKey(stack, damage), path);
        // Resolved at once so the handle is usable before any refresh. A repeated key replaces
        // both the stored Result and the handle.
        this.resolvedEntries.put(this.makeKey(stack, damage), this.provider.find(path));
    }

    protected int keyOf(ItemStack2 stack) {
        long mixedKey = key ^ (0x3bfbd235a51cb8a2L ^ 0x3bfbdb216205a7dbL);
        // Stacks that ignore damage all share damage slot 0 of their item's key.
        if (stack.ignoresDamage()) {
            if (disabled) throw null;
            return 0;
        }
        int n = stack.getDamage();
        return n;
    }
}
