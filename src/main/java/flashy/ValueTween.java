/*
 * Drives a moving-block tile entity whose progress runs from 0 to 1 in steps of 0.5 per update,
 * pushes entities caught in the moving block's box, and places the carried block state once
 * progress is complete. Renderers read the interpolated progress through interpolate and the scale
 * methods, which turn it into per-axis offsets along the stored direction. The carried state,
 * direction, progress and reverse flag are saved and restored through tag key names. Those names
 * are not literals: each comes from a lazily linked call site that DES-decrypts a stored constant
 * once, caches it, and relinks the site to return it directly.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ValueTween extends TileEntity implements Updatable
{
	/**
	 * Progress reached at the end of the current update, clamped to at most 1.0.
	 */
	private float targetValue;
	/**
	 * Progress at the start of the current update; interpolate blends from it toward targetValue.
	 */
	private float previousValue;
	/**
	 * Set only by the four-argument constructor and read only by isFlagged; writeState does not
	 * save it, so an instance rebuilt by readState keeps the default false.
	 */
	private boolean flagged;
	
	/**
	 * Base seed shared by the whole class; the static block, writeState and readState each XOR it
	 * with their own constant to get the seed they use.
	 */
	private static final long key = CachedNode.combine(0xf8bdf27c7d73bcc8L ^ 0xba5c1473a3efaef5L, 0x841c820604e8ea17L ^ 0x799d44c6e56831daL, MethodHandles.lookup().lookupClass()).findNext(0xbd50f09c087053e3L ^ 0xbd50758b0c74ca33L);
    /**
     * Block state carried by the moving block; update and resetState place it at pos when the
     * movement ends.
     */
    private BindingState state;
    /**
     * Ciphertexts filled by the static block, indexed by the slot that decryptString computes.
     */
    private static final String[] encryptedStrings;
    /**
     * Per-thread cipher objects keyed by thread id, so threads do not reinitialise a Cipher
     * another thread is using.
     */
    private static final Map threadCiphers = new HashMap<>(-2064147583 ^ -2064147572);
    /**
     * Holds decrypted names in the same slots as encryptedStrings; a null entry means that slot
     * has not been decrypted yet.
     */
    private static final String[] decryptedCache;
    /**
     * Direction of movement; its unit offsets scale both the render offsets and the velocity given
     * to entities.
     */
    private Direction2 direction;
    /**
     * Selects the sign of the render offsets and whether update pushes entities while the movement
     * is still in progress.
     */
    private boolean reverse;
    /**
     * Entities gathered by updateAnimation between the box query and the push; it is emptied after
     * each pass that uses it.
     */
    private List pending;
    
    // Unpacks the first layer of the string constants; each chunk after the first is preceded by a char holding its length.
    static {
        try {
            // The DES key is the eight bytes of this seed, most significant byte first.
            final long seed = key ^ (0xdf6a6423721b9c8dL ^ 0xdf6a794237797c3cL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            // Byte k is taken by shifting the seed left by 8k bits and keeping the top byte, so a
            // seed of 0x0102030405060708 gives the key bytes 01 through 08.
            for (int k = 1; k < 8; ++k) {
                keyBytes[k] = (byte) (seed << k * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            final String[] strings = new String[10];
            int count = 0;
            String packed = "";
            int length = "".length();
            // The first chunk has a fixed length of 32 characters; every later length is read from
            // the char that comes before that chunk.
            int chunkLength = 32;
            int offset = -1;
            boolean lastBlock = false;
            while (true) {
                // The offset starts at -1 so that this increment lands on 0 for the first chunk,
                // and on the first character after the length char for every later chunk.
                ++offset;
                final String chunk = packed.substring(offset, offset + chunkLength);
                // Each decrypted chunk is interned and stored in the next free slot of the
                // ten-entry array.
                strings[count++] = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunkLength) < length) {
                    chunkLength = packed.charAt(offset);
                    continue;
                }
                // The loop makes two passes over two packed blocks; lastBlock marks the second
                // pass, and the loop ends after it.
                if (lastBlock) {
                    break;
                }
                packed = "";
                length = "".length();
                chunkLength = 32;
                offset = -1;
                lastBlock = true;
            }
            encryptedStrings = strings;
            // The cache starts empty; decryptString fills a slot the first time that slot is asked
            // for.
            decryptedCache = new String[10];
        }
        catch (Throwable thrown) {
            // Any failure is rethrown as it is, checked or not, so the class fails to initialise.
            throw rethrow(thrown);
        }
    }
    
    /**
     * Builds a live tile entity for carrying state in direction; reverse and flagged are fixed
     * here and are not changed by any setter.
     */
    public ValueTween(final BindingState state, final Direction2 direction, final boolean reverse, final boolean flagged) {
        this.pending = Lists.newArrayList();
        this.state = state;
        this.direction = direction;
        this.reverse = reverse;
        this.flagged = flagged;
    }
    
    /**
     * Used before readState fills the fields; pending must still be created here, because
     * updateAnimation adds to it.
     */
    public ValueTween() {
        this.pending = Lists.newArrayList();
    }
    
    public BindingState getTarget3() {
        return this.state;
    }
    
    /**
     * Blends linearly between the last two progress values, with partialTicks capped at 1. For
     * example, previousValue 0.5, targetValue 1.0 and partialTicks 0.4 give 0.5 + 0.5 * 0.4 = 0.7.
     * A negative partialTicks is not clamped.
     */
    public float interpolate(float partialTicks) {
        if (partialTicks > 1.0f) {
            partialTicks = 1.0f;
        }
        return this.previousValue + (this.targetValue - this.previousValue) * partialTicks;
    }
    
    /**
     * Runs once per update. From a fresh start the progress goes 0 to 0.5, then to 1.0, and the
     * update after that one finishes the movement, so the move ends on the third call.
     */
    @Override
    public void update() {
        // previousValue is moved up before anything else, so interpolate always spans exactly the
        // latest step.
        this.previousValue = this.targetValue;
        // Finishing branch: does one last push at full progress, removes this tile entity, and
        // puts the carried state back if the moving block is still at pos.
        if (this.targetValue >= 1.0f) {
            this.updateAnimation(1.0f, 0.25f);
            this.world.removeTileEntity(this.pos);
            this.invalidate();
            // The state is placed only if the block at pos is still the moving block, so a block
            // that was put there in the meantime is not overwritten; the 3 is passed on to
            // setBlockState as its flags value.
            if (this.world.getBlockState(this.pos).getType() == Blocks.MOVING_BLOCK) {
                this.world.setBlockState(this.pos, this.state, 3);
                this.world.notifyBlockOfStateChange(this.pos, this.state.getType());
            }
            return;
        }
        // Steps by 0.5 and clamps, so the values seen are 0, 0.5 and 1.0.
        this.targetValue += 0.5f;
        if (this.targetValue >= 1.0f) {
            this.targetValue = 1.0f;
        }
        // Only reverse movements push entities during the move; the other direction pushes them
        // only in the finishing branch.
        if (!this.reverse) {
            return;
        }
        // The push factor is the step just taken plus 0.0625; for example, going from 0 to 0.5
        // gives 0.5625.
        this.updateAnimation(this.targetValue, this.targetValue - this.previousValue + 0.0625f);
    }
    
    public boolean isReverse() {
        return this.reverse;
    }
    
    /**
     * X render offset, counted from the end position. When not reversed it shrinks from offsetX
     * toward 0: interpolated progress 0.25 with offsetX 1 gives 0.75. When reversed it runs from
     * -offsetX toward 0, and the same input gives -0.75.
     */
    public float scaleH(final float progress) {
        if (this.isReverse()) {
            return (this.interpolate(progress) - 1.0f) * this.direction.getOffsetX();
        }
        return (1.0f - this.interpolate(progress)) * this.direction.getOffsetX();
    }
    
    /**
     * The same as scaleH, but on the Y offset of the direction.
     */
    public float scaleI(final float progress) {
        if (this.isReverse()) {
            return (this.interpolate(progress) - 1.0f) * this.direction.getOffsetY();
        }
        return (1.0f - this.interpolate(progress)) * this.direction.getOffsetY();
    }
    
    /**
     * The same as scaleH, but on the Z offset of the direction.
     */
    public float scaleJ(final float progress) {
        if (this.isReverse()) {
            return (this.interpolate(progress) - 1.0f) * this.direction.getOffsetZ();
        }
        return (1.0f - this.interpolate(progress)) * this.direction.getOffsetZ();
    }
    
    /**
     * Finds the entities inside the moving block's box at the given progress and changes their
     * motion by factor along the direction.
     */
    private void updateAnimation(float progress, final float factor) {
        final boolean active = Flags.isActive();
        // Progress is turned into the box's offset: it is mirrored as 1 - progress when
        // Flags.isActive() is true and reverse is set, and moved down by one otherwise, so 0.5
        // becomes -0.5.
        if (active && this.reverse) {
            progress = 1.0f - progress;
        }
        else {
            --progress;
        }
        final BoundingBox3 axisalignedbb = Blocks.MOVING_BLOCK.getBoundingBox(this.world, this.pos, this.state, progress, this.direction);
        // When there is no box, nothing is pushed and pending stays as it was.
        if (axisalignedbb != null) {
            final List list = this.world.getEntitiesWithinBox(null, axisalignedbb);
            // In the active path, an empty query returns before pending is touched; otherwise the
            // entities found are added to the ones already waiting.
            if (active) {
                if (list.isEmpty()) {
                    return;
                }
                this.pending.addAll(list);
            }
            final Iterator iterator = this.pending.iterator();
            // Without the flag the first element is taken unchecked and the loop ends by casting the list itself.
            boolean checkNext = active;
            // In the active path, checkNext starts true. Each pass first calls hasNext, then on
            // the next pass takes the element, pushes it, and sets checkNext again. When the
            // iterator runs out, pending is cleared and the method returns.
            while (true) {
                Object next;
                if (checkNext) {
                    if (iterator.hasNext()) {
                        checkNext = false;
                        continue;
                    }
                    next = this.pending;
                    if (active) {
                        this.pending.clear();
                        return;
                    }
                }
                else {
                    next = iterator.next();
                }
                final Entity entity = (Entity) next;
                if (!active) {
                    if (this.reverse) {
                        entity.motionX = this.direction.getOffsetX();
                        entity.motionY = this.direction.getOffsetY();
                        entity.motionZ = this.direction.getOffsetZ();
                    }
                    entity.addVelocity(factor * this.direction.getOffsetX(), factor * this.direction.getOffsetY(), factor * this.direction.getOffsetZ());
                }
                else if (this.state.getType() == Blocks.SLIME_BLOCK && this.reverse) {
                    switch (this.direction.getAxis()) {
                        case X:
                            entity.motionX = this.direction.getOffsetX();
                            break;
                        case Y:
                            entity.motionY = this.direction.getOffsetY();
                            break;
                        case Z:
                            entity.motionZ = this.direction.getOffsetZ();
                            break;
                    }
                }
                else {
                    // Any other case adds factor times the direction offset to the entity's
                    // velocity.
                    entity.addVelocity(factor * this.direction.getOffsetX(), factor * this.direction.getOffsetY(), factor * this.direction.getOffsetZ());
                }
                checkNext = true;
            }
        }
    }
    
    /**
     * Ends an unfinished movement at once: progress jumps to 1 and the carried state is placed
     * just as in update's finishing branch, but no entities are pushed. It does nothing if the
     * movement has already finished or there is no world.
     */
    public void resetState() {
        if (this.previousValue < 1.0f && this.world != null) {
            this.targetValue = (this.previousValue = 1.0f);
            this.world.removeTileEntity(this.pos);
            this.invalidate();
            if (this.world.getBlockState(this.pos).getType() == Blocks.MOVING_BLOCK) {
                this.world.setBlockState(this.pos, this.state, 3);
                this.world.notifyBlockOfStateChange(this.pos, this.state.getType());
            }
        }
	}
    
    public Direction2 getValues() {
        return this.direction;
    }
    
    public boolean isFlagged() {
        return this.flagged;
    }
    
    /**
     * Calls super first so the base fields are written, then writes the block id, its metadata,
     * the direction index, previousValue and reverse under the decrypted key names. The seed must
     * match the one readState derives, or the keys would differ.
     */
    @Override
    public void writeState(final CompoundTag nbt) {
        final long seed = key ^ (0xa1fda1939aa185c1L ^ 0xa1fda52e2da5882fL);
        super.writeState(nbt);
        nbt.setInteger(stringSite5(1474169198 ^ 1474181423, 0xed57eecd3f69b5L ^ 0xd3c3ec720852e72L ^ seed), Block.getIdFromBlock(this.state.getType()));
        nbt.setInteger(stringSite6(-1918785621 ^ -1918793097, 0xfc506b39cf205fc9L ^ 0xe417dcf07cd30591L ^ seed), this.state.getType().getMetaFromState(this.state));
        nbt.setInteger(stringSite7(644488043 ^ 644500297, 0xb451899af52c33dL ^ 0x44d2cdad77256498L ^ seed), this.direction.getIndex());
        nbt.setFloat(stringSite8(-1260218781 ^ -1260223031, 0xca257444e6fdbf28L ^ 0xdb04278b329c5b02L ^ seed), this.previousValue);
        nbt.setBoolean(stringSite9(-127534878 ^ -127561356, 0xb07a5f22e0c0d5bdL ^ 0xa38f05c5ff55cba6L ^ seed), this.reverse);
    }
    
    @Override
    public void readState(final CompoundTag nbt) {
        // Must be derived in the same way as writeState's seed, because each stringSite call turns
        // its int and this seed into the same key name that was used for writing.
        final long seed = key ^ (0x3b81e31f85d3f8a1L ^ 0x3b81c7a060ca7f40L);
        super.readState(nbt);
        // Rebuilds the carried state from the saved block id and metadata.
        this.state = Block.getBlockById(nbt.getInteger(stringSite1(1616196512 ^ 1616186347, 0x826cc5806074cceaL ^ 0x8803d9b54256092fL ^ seed))).getStateFromMeta(nbt.getInteger(stringSite0(1137242425 ^ 1137216453, 0xc8a87e56b58d8b8fL ^ 0x9a6e46c65a208cfeL ^ seed)));
        this.direction = Direction2.byIndex(nbt.getInteger(stringSite2(187559047 ^ 187562814, 0x485853efd1778a56L ^ 0x3327a9e37116e063L ^ seed)));
        this.previousValue = nbt.getFloat(stringSite3(-417208105 ^ -417212766, 0x9d75c737bfcd4281L ^ 0xf994a3024ed1817eL ^ seed));
        // Setting both progress values to the saved one makes interpolate flat until the next
        // update.
        this.targetValue = this.previousValue;
        this.reverse = nbt.getBoolean(stringSite4(-1788149858 ^ -1788163130, 0x8df9a9691338774dL ^ 0x89fdf351b19bbe96L ^ seed));
    }
    
    @Override
    public int getRenderOrder() {
        return 0;
    }
    
    /**
     * Looks up the name for its slot, which is cell 0. On first use it runs the bootstrap through
     * CallSiteLinker.site; a LinkageError is stored in the cell instead, so later calls throw it
     * again. Later calls reuse the cell's call site, whose target returns the cached string after
     * the first call.
     */
    private static String stringSite0(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinker.getCallSiteLinker(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.getCallSiteLinker(0, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }
    
    /**
     * Caches, in cell 1, the handle to the bootstrap method that every stringSite method uses; a
     * lookup failure is turned into a LinkageError and stored, so get rethrows it on every call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinker.getCallSiteLinker(1, MethodHandles.lookup().findStatic(ValueTween.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException exception) {
                linked = CallSiteLinker.getCallSiteLinker(1, null, CallSiteLinker.failure(exception));
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.getCallSiteLinker(1, null, linkageError);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    /**
     * Bootstrap signature: (Lookup, String, MethodType) returning CallSite.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] array = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, array);
    }
    
    /**
     * Signature of every string site: an int id and a long seed, returning the String.
     */
    private static MethodType stringType() {
        final Class<?>[] array = {int.class, long.class};
        return MethodType.methodType(String.class, array);
    }
    
    /**
     * The same as stringSite0, using cell 2.
     */
    private static String stringSite1(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinker.getCallSiteLinker(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.getCallSiteLinker(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }
    
    /**
     * The same as stringSite0, using cell 3.
     */
    private static String stringSite2(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinker.getCallSiteLinker(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.getCallSiteLinker(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }
    
    /**
     * The same as stringSite0, using cell 4.
     */
    private static String stringSite3(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinker.getCallSiteLinker(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.getCallSiteLinker(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }
    
    /**
     * The same as stringSite0, using cell 5.
     */
    private static String stringSite4(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinker.getCallSiteLinker(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.getCallSiteLinker(5, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }
    
    /**
     * Caches, in cell 6, the handle that bootstrap places behind each new call site; its type is
     * constantType, which matches the signature of resolveString.
     */
    private static MethodHandle constantHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinker.getCallSiteLinker(6, MethodHandles.lookup().findStatic(ValueTween.class, "", constantType()), null);
            }
            catch (ReflectiveOperationException exception) {
                linked = CallSiteLinker.getCallSiteLinker(6, null, CallSiteLinker.failure(exception));
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.getCallSiteLinker(6, null, linkageError);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    /**
     * Signature of the first-call target: lookup, site and name, followed by the call's own
     * arguments collected into an Object array.
     */
    private static MethodType constantType() {
        final Class<?>[] array = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, array);
    }
    
    /**
     * The same as stringSite0, using cell 7.
     */
    private static String stringSite5(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinker.getCallSiteLinker(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.getCallSiteLinker(7, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }
    
    /**
     * The same as stringSite0, using cell 8.
     */
    private static String stringSite6(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinker.getCallSiteLinker(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.getCallSiteLinker(8, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }
    
    /**
     * The same as stringSite0, using cell 9.
     */
    private static String stringSite7(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinker.getCallSiteLinker(9, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.getCallSiteLinker(9, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }
    
    /**
     * The same as stringSite0, using cell 10.
     */
    private static String stringSite8(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinker.getCallSiteLinker(10, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.getCallSiteLinker(10, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }
    
    /**
     * The same as stringSite0, using cell 11.
     */
    private static String stringSite9(int arg0, long arg1) {
        CallSiteLinker linked = CallSiteLinker.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinker.getCallSiteLinker(11, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.getCallSiteLinker(11, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }
    
    // Decrypts a string constant with a per-thread DES cipher whose key comes from the caller's seed.
    private static String decryptString(final int id, final long seed) {
        try {
            // The slot is the id XORed with some low bits of the seed and with a fixed value; a
            // wrong id or seed picks a different slot or fails the array bounds.
            final int index = id ^ (int)(seed & (0xd7820a289edd9b6bL ^ 0xd7820a289edde494L)) ^ (95041113 ^ 95048981);
            if (ValueTween.decryptedCache[index] == null) {
                Object[] array;
                try {
                    final Long threadId = Thread.currentThread().getId();
                    array = (Object[])ValueTween.threadCiphers.get(threadId);
                    // Each thread creates its cipher, key factory and IV once and reuses them
                    // afterwards, but the cipher is initialised again on every cache miss because
                    // the key depends on the seed.
                    if (array == null) {
                        array = new Object[3];
                        array[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        array[1] = SecretKeyFactory.getInstance("DES");
                        array[2] = new IvParameterSpec(new byte[8]);
                        ValueTween.threadCiphers.put(threadId, array);
                    }
                }
                catch (Exception cause) {
                    throw new RuntimeException("flashy/zt", cause);
                }
                // The key bytes are the seed, most significant byte first, in the same layout as
                // in the static block.
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(seed >>> 56);
                for (int k = 1; k < 8; ++k) {
                    keyBytes[k] = (byte)(seed << k * 8 >>> 56);
                }
                final DESKeySpec keySpec = new DESKeySpec(keyBytes);
                final SecretKey secretKey = ((SecretKeyFactory)array[1]).generateSecret(keySpec);
                ((Cipher)array[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)array[2]);
                final byte[] bytes = ValueTween.encryptedStrings[index].getBytes("ISO-8859-1");
                // Only a successful decryption fills the cache; if it fails, the slot stays null
                // and the next call tries again.
                ValueTween.decryptedCache[index] = decodeModifiedUtf8(((Cipher)array[0]).doFinal(bytes));
            }
            return ValueTween.decryptedCache[index];
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    /**
     * Decodes bytes in a UTF-8-like way. Bytes below 0xC0 map to themselves, 0xC0 to 0xDF start a
     * two-byte char, and higher bytes start a three-byte char only if two more bytes follow. For
     * example, 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9. A leading byte of 0xE0 or higher near the
     * end is skipped.
     */
    private static String decodeModifiedUtf8(final byte[] bytes) {
        int count = 0;
        final int length;
        final char[] chars = new char[length = bytes.length];
        for (int i = 0; i < length; ++i) {
            final int b;
            if ((b = 0xFF & bytes[i]) < 192) {
                chars[count++] = (char)b;
            }
            else if (b < 224) {
                chars[count++] = (char)(((char)(b & 31) << 6) | (char)(bytes[++i] & 63));
            }
            else if (i < length - 2) {
                chars[count++] = (char)(((char)(b & 15) << 12) | (char)(bytes[++i] & 63) << 6 | (char)(bytes[++i] & 63));
            }
        }
        return new String(chars, 0, count);
    }
    
    // Bootstrap for the string call sites: routes the first call to resolveString.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        // A MutableCallSite is needed so that resolveString can later swap its target for a
        // constant.
        final MutableCallSite site = new MutableCallSite(type);
        try {
            // The call's int and long arguments are collected into an Object array, and the three
            // leading values are bound in front; explicitCastArguments then makes the handle fit
            // the site's (int, long) String type.
            final MethodHandle handle = constantHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] leading = new Object[3];
            leading[0] = lookup;
            leading[1] = site;
            leading[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        }
        catch (Exception exception) {
            throw new RuntimeException(new StringBuilder().append("flashy/zt").append(" : ").append(name).append(" : ").append(type.toString()).toString(), exception);
        }
        return site;
    }
    
    // Decrypts the string once and relinks the call site to a constant.
    private static Object resolveString(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] arguments) {
        final String value = decryptString(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
        // The new target ignores its int and long arguments and returns value, so every later call
        // through this site skips decryption and the cache lookup.
        final MethodHandle handle = MethodHandles.constant(String.class, value);
        final Class<?>[] dropped = new Class<?>[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        return value;
    }
    
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
    
    /**
     * A write-once cell holding either a linked value or the LinkageError met while linking it;
     * the cells array has one slot per lazily linked site or handle, twelve in all.
     */
    private static final class CallSiteLinker
    {
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(12);
        final Object value;
        final LinkageError error;
        
        CallSiteLinker(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static CallSiteLinker getCallSiteLinker(final int index, final Object value, final LinkageError linkageError) {
            // The first writer wins: a thread that loses the race gets the stored linker, not its
            // own, so every caller sees one outcome for each slot.
            CallSiteLinker.cells.compareAndSet(index, null, new CallSiteLinker(value, linkageError));
            return CallSiteLinker.cells.get(index);
        }
        
        /**
         * Rethrows the stored linkage failure on every call, so a site that failed to link keeps
         * failing the same way.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Runs a bootstrap and checks that it returned a CallSite whose target type equals the
         * requested type in array[2]. Errors pass through unchanged, and every other throwable is
         * wrapped in BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... array) {
            try {
                final Object invokeWithArguments = bootstrap.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        /**
         * Checks that the bootstrap takes at least two parameters with a Lookup first, then
         * converts its result to the class given in array[2].
         */
        static Object constant(final MethodHandle bootstrap, final Object... array) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(bootstrap.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        /**
         * Maps a reflective exception to the matching LinkageError. A LinkageError cause is
         * returned as it is; otherwise access, missing-method and missing-field cases get their
         * own error type, and any other case becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            // The new error's cause is the original cause when one exists, and otherwise the
            // reflective exception itself.
            linkageError.initCause(ex.getCause() == null ? ex : ex.getCause());
            return linkageError;
        }
        
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
    }
}
