/*
 * Defines a block with a boolean WET property. When it is placed or ticked while dry, it clears
 * nearby blocks of one material in a bounded breadth-first walk and turns wet if anything was
 * cleared. Wetness then drives the power values, the metadata mapping and the dripping particles.
 * The static initializer builds the cipher state and gets WET's name through decryptCallSite,
 * which links a MutableCallSite by way of bootstrapHandle. Its first invocation reaches
 * bootstrapConstant, which calls decrypt and then rebinds the site to a constant. CallSiteCell
 * keeps the lazily built handles and sites in shared atomic slots.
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
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RedstoneWire3 extends Block
{
   /**
    * Strings from the first decryption stage, filled by the static initializer; decrypt decrypts
    * each one again by slot on first use.
    */
   private static final String[] encrypted;
   public static boolean assertionsDisabled;
   /**
    * False in the default state; updatePower sets it to true after a successful absorb.
    */
   public static final BooleanProperty WET;
   /**
    * Keyed by thread id; each value is a three-element array of Cipher, SecretKeyFactory and
    * IvParameterSpec.
    */
   private static final Map cache;
   /**
    * Memo for decrypt, parallel to encrypted; a null entry means that slot has not been decrypted
    * yet.
    */
   private static final String[] dcstrs;
   /**
    * Computed once at class load; every key in this class is this seed XORed with constants.
    */
   private static final long seed = Seeds.of(0xdd478bd9bafd2862L ^ 0xe58f932042bb88d8L, 0xcfd52367462bed88L ^ 0x8a39f39d1079c69dL, MethodHandles.lookup().lookupClass()).derive(0xd3dd5a4883215d0L ^ 0xd3dffc2b6fc90f0L);

   static {
      try {
         // Class-level key from which both the DES key below and the key for WET's name lookup are
         // derived.
         final long variable = RedstoneWire3.seed ^ 0x7b2ea9768143b08dL ^ 0x7b2ec9a50329cabfL;
         cache = new HashMap(13);
         final Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
         final SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         // the DES key is the big-endian byte form of the derived seed
         final byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(variable >>> 56);
         for (int k = 1; k < 8; k++) {
            // Shifting left by 8k drops the k higher bytes and the unsigned shift by 56 keeps the
            // next one, so k=1 yields the second-highest byte of variable.
            keyBytes[k] = (byte)(variable << k * 8 >>> 56);
         }
         // Opmode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes, the same IV that decrypt
         // builds.
         instance.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         final String[] array = new String[2];
         int count = 0;
         final String s = "";
         final int length = "".length();
         // The first chunk is 16 characters long; after each chunk, the character at offset gives
         // the length of the next chunk, and ++offset skips past that length character.
         int chunkLength = 16;
         int offset = -1;
         while (true) {
            final int start = ++offset;
            final String chunk = s.substring(start, start + chunkLength);
            // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the chunk turns back
            // into raw ciphertext.
            array[count++] = jdStringDecryptor(instance.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if ((offset += chunkLength) >= length) {
               break;
            }
            chunkLength = s.charAt(offset);
         }
         encrypted = array;
         dcstrs = new String[2];
         // The name for WET is resolved through the call-site chain with a key derived from
         // variable.
         WET = BooleanProperty.of(decryptCallSite(19129, 0xa6f7da226cb33e31L ^ 0xcac3d72b77e0848dL ^ variable));
      }
      catch (Throwable t) {
         // rethrow throws t itself, so checked exceptions leave unwrapped; the JVM still wraps any
         // non-Error in ExceptionInInitializerError.
         throw rethrow(t);
      }
   }

   @Override
   public void updateTick(final World world, final Vector32 pos, final BindingState state, final Block neighbor) {
      // Wetness is refreshed before the base tick runs.
      this.updatePower(world, pos, state);
      super.updateTick(world, pos, state, neighbor);
   }

   // second decryption stage, cached per index; the cipher objects are kept per thread
   private static String decrypt(final int index, final long key) {
      try {
         // The slot must land in 0..1, the length of encrypted and dcstrs.
         final int slot = index ^ (int)(key & 0x7FFFL) ^ 9994;
         if (RedstoneWire3.dcstrs[slot] == null) {
            Object[] entry;
            try {
               // Cipher objects are stateful and re-initialised for each key, so every thread gets
               // its own set instead of sharing one.
               final Long threadId = Thread.currentThread().getId();
               entry = (Object[])RedstoneWire3.cache.get(threadId);
               if (entry == null) {
                  entry = new Object[3];
                  entry[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  entry[1] = SecretKeyFactory.getInstance("DES");
                  entry[2] = new IvParameterSpec(new byte[8]);
                  RedstoneWire3.cache.put(threadId, entry);
               }
            }
            catch (Exception ex) {
               throw new RuntimeException("flashy/cm", ex);
            }
            // The key bytes are built the same way as in the static initializer: big-endian bytes
            // of key.
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; i++) {
               keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }
            final SecretKey secretKey = ((SecretKeyFactory)entry[1]).generateSecret(new DESKeySpec(keyBytes));
            ((Cipher)entry[0]).init(2, secretKey, (IvParameterSpec)entry[2]);
            final byte[] bytes = RedstoneWire3.encrypted[slot].getBytes("ISO-8859-1");
            RedstoneWire3.dcstrs[slot] = jdStringDecryptor(((Cipher)entry[0]).doFinal(bytes));
         }
         return RedstoneWire3.dcstrs[slot];
      }
      catch (Throwable t) {
         throw rethrow(t);
      }
   }

   @Override
   public String getDisplayName() {
      final long key = RedstoneWire3.seed ^ 0xf8975767b87c3205L ^ 0xf897514870be6921L;
      // The display name is the translation key plus a decrypted suffix fetched through the second
      // call site.
      return Translations.translate(this.getTranslationKey() + decryptCallSite2(7003, 0xcff2b352c92fee02L ^ 0xd94252d356d0244bL ^ key));
   }

   /**
    * Runs on the first invocation of a site linked by bootstrapCallSite; array holds that call's
    * int index and long key. The site is then rebound to a constant that ignores both arguments,
    * so later calls skip decrypt entirely.
    */
   private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
      final String decrypt = decrypt((int)array[0], (long)array[1]);
      mutableCallSite.setTarget(MethodHandles.dropArguments(MethodHandles.constant((Class)String.class, decrypt), 0, new Class[] { int.class, long.class }));
      return decrypt;
   }

   // decodes bytes in a UTF-8-like form: below 192 one byte, below 224 two bytes, otherwise three
   private static String jdStringDecryptor(final byte[] array) {
      int count = 0;
      int length;
      // Every char uses at least one byte, so a char array of the byte count is large enough, and
      // count ends no higher than length.
      final char[] chars = new char[length = array.length];
      int i = 0;
      while (i < length) {
         final int value = 0xFF & array[i];
         if (value < 192) {
            chars[count++] = (char)value;
         }
         else if (value < 224) {
            // Two-byte example: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
            chars[count++] = (char)((value & 0x1F) << 6 | (array[++i] & 0x3F));
         }
         else if (i < length - 2) {
            chars[count++] = (char)((value & 0xF) << 12 | (array[++i] & 0x3F) << 6 | (array[++i] & 0x3F));
         }
         i++;
      }
      return new String(chars, 0, count);
   }

   @Override
   public int getWeakPower(final BindingState blockState) {
      // A wet block gives weak power 1 and a dry block gives 0.
      return (Boolean)blockState.getValue(RedstoneWire3.WET) ? 1 : 0;
   }

   @Override
   public void randomDisplayTick(final World world, final Vector32 pos, final BindingState state, final Random random) {
      if ((Boolean)state.getValue(RedstoneWire3.WET)) {
         final Direction2 direction = Direction2.random(random);
         // No drip is spawned when the random direction is UP or the block on that side has a
         // solid top.
         if (direction == Direction2.UP || World.hasSolidTop(world, pos.stepBy(direction))) {
            return;
         }
         final double x = pos.getX();
         final double y = pos.getY();
         final double z = pos.getZ();
         double px = 0.0;
         double pz = 0.0;
         // A DOWN drip spawns just below the block at a random x and z; side drips sit on the
         // chosen face at a random height up to 0.8, for example px = x + 1.0 for EAST and x +
         // 0.05 for WEST.
         double py = y - 0.05;
         if (direction != Direction2.DOWN) {
            py = y + random.nextDouble() * 0.8;
            if (direction.getAxis() == Direction2.Axis.X) {
               pz = z + random.nextDouble();
               if (direction == Direction2.EAST) {
                  px = x + 1.0;
               }
               else {
                  px = x + 0.05;
               }
            }
            else {
               px = x + random.nextDouble();
               if (direction == Direction2.SOUTH) {
                  pz = z + 1.0;
               }
               else {
                  pz = z + 0.05;
               }
            }
         }
         else {
            px = x + random.nextDouble();
            pz = z + random.nextDouble();
         }
         world.spawnParticle(ParticleType.DRIP_WATER, px, py, pz, 0.0, 0.0, 0.0, new int[0]);
      }
   }

   @Override
   public void onPlace(final World world, final Vector32 pos, final BindingState state) {
      this.updatePower(world, pos, state);
   }

   /**
    * The initial target collects the call's arguments into an Object[] and passes them, after
    * lookup, site and s, to the handle from bootstrapHandle2. explicitCastArguments adapts that
    * target back to methodType.
    */
   private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
      final MutableCallSite site = new MutableCallSite(methodType);
      try {
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(bootstrapHandle2().asCollector(Object[].class, methodType.parameterCount()), 0, new Object[] { lookup, site, s }), methodType));
      }
      catch (Exception ex) {
         // The message carries the call-site name and type so a linkage failure can be traced to
         // its site.
         throw new RuntimeException("flashy/cm" + " : " + s + " : " + methodType.toString(), ex);
      }
      return site;
   }

   protected RedstoneWire3() {
      super(BlockState2.STATE_3);
      // A new block starts dry, which matches metadata 0.
      this.setDefaultState(this.blockState.getDefaultState().withValue(RedstoneWire3.WET, false));
      this.setKind(Kind.ALPHA);
   }

   // breadth-first walk from pos replacing matching neighbours, then notifies every replaced position
   private boolean absorb(final World world, final Vector32 pos) {
      // Each Pair holds a position and its depth from pos, which starts at 0.
      final Queue<Pair> queue = Lists.newLinkedList();
      final boolean flag = Flags.isSet();
      final List<Vector32> replaced = Lists.newArrayList();
      queue.add(new Pair(pos, 0));
      int count = 0;
      while (!queue.isEmpty()) {
         final Pair pair = queue.poll();
         final Vector32 current = (Vector32)pair.getFirst();
         final int depth = (int)pair.getSecond();
         for (final Direction2 direction : Direction2.values()) {
            final Vector32 next = current.stepBy(direction);
            // When Flags.isSet() is true, only the direct neighbours of pos are visited, each one
            // is replaced whatever its material, and nothing is queued.
            if (flag || world.getState(next).getType().getMaterial() == BlockState2.STATE_16) {
               world.setState(next, Blocks.AIR.getDefaultState(), 2);
               replaced.add(next);
               ++count;
               // Only positions shallower than depth 6 are expanded, which bounds the walk to
               // seven rings around pos.
               if (!flag && depth < 6) {
                  queue.add(new Pair(next, depth + 1));
               }
            }
         }
         // The limit is checked only after all of a node's neighbours are handled, so count can
         // end above 64 by that node's matches.
         if (!flag && count > 64) {
            break;
         }
      }
      // Neighbours are notified only after the walk ends, so the updates do not run while the
      // queue is still being built.
      for (final Vector32 position : replaced) {
         world.notifyNeighbors(position, Blocks.AIR);
      }
      // In flag mode the result is whether an odd number of blocks was replaced; otherwise it is
      // whether any block was replaced.
      return flag ? (count & 0x1) != 0x0 : count > 0;
   }

   @Override
   public int getStrongPower(final BindingState blockState) {
      return (Boolean)blockState.getValue(RedstoneWire3.WET) ? 1 : 0;
   }

   @Override
   public BindingState getStateFromMeta(final int meta) {
      // Only bit 0 counts: meta 3 gives wet and meta 2 gives dry.
      return this.getDefaultState().withValue(RedstoneWire3.WET, (meta & 0x1) == 0x1);
   }

   protected void updatePower(final World world, final Vector32 pos, final BindingState state) {
      // Only a dry block absorbs; once wet, this method does nothing.
      if (!(Boolean)state.getValue(RedstoneWire3.WET)) {
         if (this.absorb(world, pos)) {
            world.setState(pos, state.withValue(RedstoneWire3.WET, true), 2);
            world.playEvent(2001, pos, Block.getId(Blocks.WATER));
         }
      }
   }

   @Override
   public void getSubBlocks(final ItemStack itemStack, final Kind kind, final List list) {
      // Metadata 0 and 1 match the dry and wet states that getStateFromMeta decodes.
      list.add(new ItemStack2(itemStack, 1, 0));
      list.add(new ItemStack2(itemStack, 1, 1));
   }

   @Override
   protected BlockStateContainer createBlockState() {
      return new BlockStateContainer(this, new Property2[] { RedstoneWire3.WET });
   }

   /**
    * T is inferred as an unchecked type, so a checked Throwable passes the compiler; callers write
    * throw rethrow(t) only to end control flow.
    */
   private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
      throw (T)t;
   }

   private static String decryptCallSite(final int index, final long key) {
      // Slot 0 keeps this method's linked call site. A LinkageError from linking is stored there
      // too, so every later call rethrows that same error.
      CallSiteCell callSiteCell = CallSiteCell.cells.get(0);
      if (callSiteCell == null) {
         try {
            callSiteCell = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         }
         catch (LinkageError linkageError) {
            callSiteCell = CallSiteCell.keep(0, null, linkageError);
         }
      }
      try {
         // invokeExact needs the exact (int, long)String type, which is what decryptType and the
         // site check in CallSiteCell.site enforce.
         return (String)((CallSite)callSiteCell.get()).getTarget().invokeExact(index, key);
      }
      catch (Throwable t) {
         // pass rethrows t unchanged, without wrapping.
         throw CallSiteCell.pass(t);
      }
   }

   private static MethodHandle bootstrapHandle() {
      // Slot 1 keeps a handle to a static of this class that has bootstrapCallSite's signature.
      CallSiteCell callSiteCell = CallSiteCell.cells.get(1);
      if (callSiteCell == null) {
         try {
            callSiteCell = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(RedstoneWire3.class, "", bootstrapCallSiteType()), null);
         }
         catch (ReflectiveOperationException ex) {
            callSiteCell = CallSiteCell.keep(1, null, CallSiteCell.failure(ex));
         }
         catch (LinkageError linkageError) {
            callSiteCell = CallSiteCell.keep(1, null, linkageError);
         }
      }
      return (MethodHandle)callSiteCell.get();
   }

   private static MethodType bootstrapCallSiteType() {
      return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
   }

   private static MethodType decryptType() {
      return MethodType.methodType(String.class, new Class[] { int.class, long.class });
   }

   private static String decryptCallSite2(final int index, final long key) {
      // This site is separate from slot 0, so each of the two sites keeps its own constant after
      // its first call.
      CallSiteCell callSiteCell = CallSiteCell.cells.get(2);
      if (callSiteCell == null) {
         try {
            callSiteCell = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         }
         catch (LinkageError linkageError) {
            callSiteCell = CallSiteCell.keep(2, null, linkageError);
         }
      }
      try {
         return (String)((CallSite)callSiteCell.get()).getTarget().invokeExact(index, key);
      }
      catch (Throwable t) {
         throw CallSiteCell.pass(t);
      }
   }

   private static MethodHandle bootstrapHandle2() {
      // Slot 3 keeps a handle to a static of this class that has bootstrapConstant's signature.
      CallSiteCell callSiteCell = CallSiteCell.cells.get(3);
      if (callSiteCell == null) {
         try {
            callSiteCell = CallSiteCell.keep(3, MethodHandles.lookup().findStatic(RedstoneWire3.class, "", constantBootstrapType()), null);
         }
         catch (ReflectiveOperationException ex) {
            callSiteCell = CallSiteCell.keep(3, null, CallSiteCell.failure(ex));
         }
         catch (LinkageError linkageError) {
            callSiteCell = CallSiteCell.keep(3, null, linkageError);
         }
      }
      return (MethodHandle)callSiteCell.get();
   }

   private static MethodType constantBootstrapType() {
      return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
   }

   /**
    * Holds either a resolved value or the LinkageError from resolving it, in one of the shared
    * slots.
    */
   private static final class CallSiteCell
   {
      static final AtomicReferenceArray<CallSiteCell> cells;
      final Object value;
      final LinkageError error;

      CallSiteCell(final Object value, final LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteCell keep(final int cell, final Object value, final LinkageError linkageError) {
         // compareAndSet from null lets the first writer win; the read that follows returns the
         // winner's cell, so racing threads all end up with the same object.
         CallSiteCell.cells.compareAndSet(cell, null, new CallSiteCell(value, linkageError));
         return CallSiteCell.cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            // The stored error is thrown again on every access rather than retrying resolution.
            throw this.error;
         }
         return this.value;
      }

      static Object site(final MethodHandle methodHandle, final Object... array) {
         try {
            final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
            // The bootstrap result must be a CallSite whose target type equals the requested type
            // in array[2]; otherwise linking fails.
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
         catch (Throwable t) {
            // Errors pass through unchanged, while any other throwable is wrapped as a
            // BootstrapMethodError.
            throw new BootstrapMethodError(t);
         }
      }

      static Object constant(final MethodHandle methodHandle, final Object... array) {
         try {
            if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class)array[2]).invoke(methodHandle.invokeWithArguments(array));
         }
         catch (Error error) {
            throw error;
         }
         catch (Throwable t) {
            throw new BootstrapMethodError(t);
         }
      }

      static LinkageError failure(final ReflectiveOperationException ex) {
         if (ex.getCause() instanceof LinkageError) {
            return (LinkageError)ex.getCause();
         }
         // Later checks override earlier ones, so the most specific match wins; for example,
         // NoSuchMethodException becomes NoSuchMethodError caused by the exception, and an
         // unmatched type stays IncompatibleClassChangeError.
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
         linkageError.initCause(ex.getCause() == null ? ex : ex.getCause());
         return linkageError;
      }

      static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
         throw (T)t;
      }

      static {
         // Four slots, one for each of indices 0 to 3 used above.
         cells = new AtomicReferenceArray<>(4);
      }
   }
}
