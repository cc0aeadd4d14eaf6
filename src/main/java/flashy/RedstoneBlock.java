/*
 * Defines an abstract pressure-plate-like block whose power level lives in its block state;
 * subclasses supply how to read that level, how to measure the incoming signal and how to write a
 * new level. Scheduled ticks and entity contact both lead to updatePower. It compares the stored
 * level with a freshly measured one, writes any change, notifies neighbours, plays a sound on
 * on/off transitions and reschedules itself while powered. The static members derive a seed once,
 * fill a small string table in the static initializer, and resolve the strings passed to playSound
 * through lazily linked call sites cached in an atomic array.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Subclasses must implement getPowerLevel, getSignalStrength and withStrength; everything else
 * about power handling is fixed here.
 */
public abstract class RedstoneBlock extends Block
{
  protected RedstoneBlock(BlockState2 block1)
  {
    // Uses the state's own type as the block type.
    this(block1, block1.getType());
  }

  protected RedstoneBlock(BlockState2 block1, BlockType block2)
  {
    super(block1, block2);
    setCreativeTab(Kind.GAMMA);
    setTickRandomly(true);
  }

  @Override
  public void updateBoundingBox()
  {
    float f = 0.5F;
    float f1 = 0.125F;
    float f2 = 0.5F;
    // The box spans the full width and depth but only 0.375 to 0.625 in height (0.5 minus and plus
    // 0.125).
    setBlockBounds(0.0F, 0.5F - f1, 0.0F, 1.0F, 0.5F + f1, 1.0F);
  }

  @Override
  public int getMobilityFlag()
  {
    return 1;
  }

  @Override
  public BoundingBox3 getCollisionShape(World world, Vector32 vec3i, BindingState blockstate)
  {
    return null;
  }

  @Override
  public boolean isTransparent()
  {
    return true;
  }

  @Override
  public int getDirectSignalLevel(BlockAccess iblockreader, Vector32 blockpos, BindingState blockstate, Direction2 direction)
  {
    // Returns the stored level for every direction, unlike getDirectSignal, which gives it only
    // downward.
    return getPowerLevel(blockstate);
  }

  protected abstract int getPowerLevel(BindingState blockstate);

  /**
   * A position gives support if it is solid or holds a RepeaterBlock; canSurvive and checkPower
   * both use this rule on the block below.
   */
  private boolean isSupported(World world, Vector32 vec3i)
  {
    if (World.isSolidAt(world, vec3i))
    {
      return true;
    }
    BindingState blockstate = world.getBlockState(vec3i);
    return blockstate.getType() instanceof RepeaterBlock;
  }

  protected void updateNeighbors(World world, Vector32 vec3i)
  {
    // The block below is notified too, because getDirectSignal powers it through the DOWN face.
    world.notifyNeighborsOfStateChange(vec3i, this);
    world.notifyNeighborsOfStateChange(vec3i.down(), this);
  }

  @Override
  public void checkPower(World world, Vector32 vec3i, BindingState blockstate, Block block)
  {
    // While the block below still gives support nothing happens; otherwise the block is dropped as
    // an item.
    if (isSupported(world, vec3i.down()))
    {
      return;
    }

    dropBlockAsItem(world, vec3i, blockstate, 0);
    world.isBlockPowered(vec3i);
  }

  @Override
  public void onNeighborUpdate(BlockAccess world, Vector32 vec3i)
  {
    // Recomputes the shape from the current state, so a plate redraws pressed or raised after any
    // neighbour change.
    updateShapeForPower(world.getBlockState(vec3i));
  }

  @Override
  public void onScheduledTick(World world, Vector32 vec3i, BindingState blockstate, Random random)
  {
    if (world.z)
    {
      return;
    }
    // Only a level above zero triggers a recheck here; an unpowered plate is woken instead by
    // entity contact in the other checkPower.
    int j = getPowerLevel(blockstate);
    if (j > 0)
    {
      updatePower(world, vec3i, blockstate, j);
    }
  }

  protected void updateShapeForPower(BindingState blockstate)
  {
    // Powered plates are 0.03125 high and unpowered ones 0.0625, both inset 0.0625 on each
    // horizontal side.
    boolean flag = getPowerLevel(blockstate) > 0;
    float f = 0.0625F;
    if (flag)
    {
      setBlockBounds(0.0625F, 0.0F, 0.0625F, 0.9375F, 0.03125F, 0.9375F);
    }
    else
    {
      setBlockBounds(0.0625F, 0.0F, 0.0625F, 0.9375F, 0.0625F, 0.9375F);
    }
  }

  protected void updatePower(World world, Vector32 vec3i, BindingState blockstate, int i)
  {
    // Each string lookup below XORs its own constant with this key, so both depend on the
    // class-wide seed.
    long key = seed ^ 0x1a6b93c6e3aeL;
    boolean bypass = Flags.al();
    // The signal is measured before the bypass check, so getSignalStrength runs on both paths.
    int j = getSignalStrength(world, vec3i);
    if (bypass)
    {
      // The state is left untouched; only reschedule while the previous level is non-zero
      if (i != 0)
      {
        world.scheduleUpdate(vec3i, this, getTickDelay(world));
      }
      return;
    }
    // Old and new levels are reduced to 0 or 1 so sounds play only on transitions; with i=3 and
    // j=5 the state is rewritten but both flags are 1, so no sound plays and only the reschedule
    // runs.
    int l = i > 0 ? 1 : 0;
    int j1 = j > 0 ? 1 : 0;
    if (i != j)
    {
      // Any change in level, even between two non-zero values, is written, pushed to neighbours
      // and re-rendered.
      blockstate = withStrength(blockstate, j);
      world.setBlockState(vec3i, blockstate, 2);
      updateNeighbors(world, vec3i);
      world.markBlockRangeForRenderUpdate(vec3i, vec3i);
    }
    if (j1 == 0 && l > 0)
    {
      // Powered to unpowered plays at pitch 0.5, centred horizontally and 0.1 above the block's
      // base.
      world.playSound((double)vec3i.getX() + 0.5D, (double)vec3i.getY() + 0.1D, (double)vec3i.getZ() + 0.5D,
          lookupString(28636, 0x2899c75bc73d042bL ^ key), 0.3F, 0.5F);
    }
    else if (j1 > 0 && l == 0)
    {
      // Unpowered to powered uses the other string and the higher pitch 0.6.
      world.playSound((double)vec3i.getX() + 0.5D, (double)vec3i.getY() + 0.1D, (double)vec3i.getZ() + 0.5D,
          lookupStringAlt(2259, 0x1433febf7a43e325L ^ key), 0.3F, 0.6F);
    }
    if (j1 != 0)
    {
      // Rescheduling continues while the new level is non-zero, so the plate polls every
      // getTickDelay ticks (20) until it reads zero.
      world.scheduleUpdate(vec3i, this, getTickDelay(world));
    }
  }

  protected abstract int getSignalStrength(World world, Vector32 vec3i);

  @Override
  public boolean canConnectTo(BlockAccess iblockreader, Vector32 blockpos)
  {
    return true;
  }

  @Override
  public int getDirectSignal(BlockAccess world, Vector32 vec3i, BindingState blockstate, Direction2 enumfacing)
  {
    if (enumfacing == Direction2.DOWN)
    {
      return getPowerLevel(blockstate);
    }
    return 0;
  }

  @Override
  public boolean isSignalSource()
  {
    return true;
  }

  @Override
  public void checkPower(World world, Vector32 vec3i, BindingState blockstate, Entity entity)
  {
    if (world.z)
    {
      return;
    }
    // Contact only acts on an unpowered plate: updatePower runs with i=0, so a measured j above
    // zero stores j, notifies neighbours, plays the on sound and starts the reschedule loop; if j
    // is 0, nothing changes.
    int j = getPowerLevel(blockstate);
    if (j == 0)
    {
      updatePower(world, vec3i, blockstate, j);
    }
  }

  protected BoundingBox3 getShape(Vector32 vec3i)
  {
    float f = 0.125F;
    // The box is inset 0.125 on each side and 0.25 tall in world coordinates; at (10,64,-3) it
    // runs from (10.125,64,-2.875) to (10.875,64.25,-2.125).
    return new BoundingBox3((float)vec3i.getX() + f, vec3i.getY(), (float)vec3i.getZ() + f, (float)vec3i.getX() + 1 - f, vec3i.getY() + 0.25, (float)vec3i.getZ() + 1 - f);
  }

  @Override
  public boolean isSolid()
  {
    return false;
  }

  @Override
  public boolean isOpaque()
  {
    return false;
  }

  @Override
  public void randomTick(World world, Vector32 vec3i, BindingState blockstate, Random random)
  {
  }

  @Override
  public boolean canSurvive(World worldReader, Vector32 pos)
  {
    return isSupported(worldReader, pos.down());
  }

  @Override
  public void onRemove(World world, Vector32 vec3i, BindingState blockstate)
  {
    // Only a powered plate notifies neighbours on removal, so blocks it was feeding recompute
    // before the base removal runs.
    if (getPowerLevel(blockstate) > 0)
    {
      updateNeighbors(world, vec3i);
    }
    super.onRemove(world, vec3i, blockstate);
  }

  @Override
  public int getTickDelay(World worldView)
  {
    return 20;
  }

  protected abstract BindingState withStrength(BindingState blockstate, int i);

  /**
   * Computed once at class initialization from this class; updatePower and the static initializer
   * both derive keys from it.
   */
  private static final long seed = CachedNode.combine(0xa4d2652e6c46823fL, 0x80606512059c7381L, MethodHandles.lookup().lookupClass()).findNext(0x64f997388363L);

  /**
   * Filled lazily per index by decryptString and created with the same length as encryptedStrings.
   */
  private static final String[] decodedCache;

  /**
   * Set by the static initializer and read by decryptString.
   */
  private static final String[] encryptedStrings;

  // Per-thread cipher, key factory and IV used for string decryption
  private static final Map threadCache = new HashMap(13);

  /**
   * The unchecked cast lets any Throwable, checked or not, leave a method that declares none; it
   * never returns normally.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T) t;
  }

  /**
   * The cache index is idx XOR the low 15 bits of seedKey XOR 0x3f11, and an index outside the
   * table surfaces as an exception through rethrow.
   */
  private static String decryptString(int idx, long seedKey) {
    try {
      int code = idx ^ (int) (seedKey & 0x7fffL) ^ 0x3f11;
      if (decodedCache[code] == null) {
        Object[] tcb;
        try {
          Long tid = Thread.currentThread().getId();
          // Cipher objects are kept per thread id, so each thread builds its cipher, key factory
          // and IV once and reuses them.
          tcb = (Object[]) threadCache.get(tid);
          if (tcb == null) {
            tcb = new Object[3];
            tcb[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            tcb[1] = SecretKeyFactory.getInstance("DES");
            tcb[2] = new IvParameterSpec(new byte[8]);
            threadCache.put(tid, tcb);
          }
        } catch (Exception e) {
          throw new RuntimeException("flashy/S", e);
        }
        byte[] keybuf = new byte[8];
        keybuf[0] = (byte) (int) (seedKey >>> 56);
        for (int i = 1; i < 8; i++) {
          // Shifting left by i*8 and then right by 56 takes byte i counting from the most
          // significant, so seedKey 0x0102030405060708 gives keybuf {1,2,3,4,5,6,7,8}.
          keybuf[i] = (byte) (int) (seedKey << i * 8 >>> 56);
        }
        DESKeySpec ks = new DESKeySpec(keybuf);
        SecretKey key = ((SecretKeyFactory) tcb[1]).generateSecret(ks);
        ((Cipher) tcb[0]).init(2, key, (IvParameterSpec) tcb[2]);
        // ISO-8859-1 maps each char from 0 to 255 to one byte, so the stored string carries the
        // ciphertext bytes unchanged.
        byte[] encData = encryptedStrings[code].getBytes("ISO-8859-1");
        decodedCache[code] = decodeModifiedUtf8(((Cipher) tcb[0]).doFinal(encData));
      }
      return decodedCache[code];
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Handles one-, two- and three-byte forms; a byte below 0xC0 is copied as is, and 0xC3 0xA9
   * decodes to (3<<6)|0x29 = 0xE9.
   */
  private static String decodeModifiedUtf8(byte[] raw) {
    int len = raw.length;
    int out = 0;
    char[] res = new char[len];
    int i = 0;
    while (i < len) {
      int c = 0xFF & raw[i];
      if (c < 0xC0) {
        res[out++] = (char) c;
      } else if (c < 0xE0) {
        char cc = (char) ((char) (c & 0x1F) << 6);
        cc = (char) (cc | (char) (raw[++i] & 0x3F));
        res[out++] = cc;
      } else if (i < len - 2) {
        char cc = (char) ((char) (c & 0x0F) << 12);
        cc = (char) (cc | (char) (raw[++i] & 0x3F) << 6);
        cc = (char) (cc | (char) (raw[++i] & 0x3F));
        res[out++] = cc;
      }
      i++;
    }
    // The buffer is sized to the byte count, which is never smaller than the char count, and
    // trimmed to the chars written.
    return new String(res, 0, out);
  }

  // Resolves the decrypted string once and pins it as a constant on the call site
  private static Object bootstrapStringConstant(MethodHandles.Lookup lk, MutableCallSite cs, String invokedName, Object[] uA) {
    String name = decryptString(((Integer) uA[0]).intValue(), ((Long) uA[1]).longValue());
    MethodHandle rv = MethodHandles.constant(String.class, name);
    Class[] paramTypes = new Class[2];
    paramTypes[0] = int.class;
    paramTypes[1] = long.class;
    // Dropping an int and a long at position 0 gives the constant handle the (int,long)String
    // shape of the call sites, so later calls ignore their arguments.
    MethodHandle handle = MethodHandles.dropArguments(rv, 0, paramTypes);
    cs.setTarget(handle);
    return name;
  }

  private static CallSite bootstrapSite(MethodHandles.Lookup lk, String invokedName, MethodType type) {
    MutableCallSite site = new MutableCallSite(type);
    try {
      // All call arguments are collected into one Object[] and the lookup, site and name are
      // prepended, so the first call reaches a method of bootstrapType's shape.
      MethodHandle handle = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
      Object[] leading = new Object[3];
      leading[0] = lk;
      leading[1] = site;
      leading[2] = invokedName;
      // explicitCastArguments adapts the Object result to the site's declared type.
      site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
    } catch (Exception e) {
      throw new RuntimeException("flashy/S" + " : " + invokedName + " : " + type.toString(), e);
    }
    return site;
  }

  /**
   * Matches the parameter list of bootstrapStringConstant.
   */
  private static MethodType bootstrapType() {
    Class[] paramTypes = new Class[4];
    paramTypes[0] = MethodHandles.Lookup.class;
    paramTypes[1] = MutableCallSite.class;
    paramTypes[2] = String.class;
    paramTypes[3] = Object[].class;
    return MethodType.methodType(Object.class, paramTypes);
  }

  private static MethodHandle bootstrapHandle() {
    // Slot 0 caches either the handle or the failure, so later calls rethrow the same error
    // instead of retrying.
    CallSiteLinkage resolved = CallSiteLinkage.cells.get(0);
    if (resolved == null)
      try {
        resolved = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(RedstoneBlock.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException ex) {
        resolved = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(ex));
      } catch (LinkageError er) {
        resolved = CallSiteLinkage.keep(0, null, er);
      }
    return (MethodHandle) resolved.get();
  }

  private static String lookupString(int invoked, long serial) {
    // lookupString uses slot 1 and lookupStringAlt slot 3, giving each its own call site and so
    // its own pinned string, while both share the handle in slot 2.
    CallSiteLinkage resolved = CallSiteLinkage.cells.get(1);
    if (resolved == null)
      try {
        resolved = CallSiteLinkage.keep(1, CallSiteLinkage.site(siteHandle(), MethodHandles.lookup(), "", siteType()), null);
      } catch (LinkageError er) {
        resolved = CallSiteLinkage.keep(1, null, er);
      }
    try {
      CallSite cs = (CallSite) resolved.get();
      // invokeExact needs the target to be exactly (int,long)String, which CallSiteLinkage.site
      // checks against siteType.
      return (String) cs.getTarget().invokeExact(invoked, serial);
    } catch (Throwable th) {
      throw CallSiteLinkage.pass(th);
    }
  }

  private static MethodHandle siteHandle() {
    CallSiteLinkage resolved = CallSiteLinkage.cells.get(2);
    if (resolved == null)
      try {
        resolved = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(RedstoneBlock.class, "", siteType0()), null);
      } catch (ReflectiveOperationException ex) {
        resolved = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(ex));
      } catch (LinkageError er) {
        resolved = CallSiteLinkage.keep(2, null, er);
      }
    return (MethodHandle) resolved.get();
  }

  private static MethodType siteType0() {
    Class[] paramTypes = new Class[3];
    paramTypes[0] = MethodHandles.Lookup.class;
    paramTypes[1] = String.class;
    paramTypes[2] = MethodType.class;
    return MethodType.methodType(CallSite.class, paramTypes);
  }

  private static MethodType siteType() {
    Class[] paramTypes = new Class[2];
    paramTypes[0] = int.class;
    paramTypes[1] = long.class;
    return MethodType.methodType(String.class, paramTypes);
  }

  private static String lookupStringAlt(int invoked, long serial) {
    CallSiteLinkage resolved = CallSiteLinkage.cells.get(3);
    if (resolved == null)
      try {
        resolved = CallSiteLinkage.keep(3, CallSiteLinkage.site(siteHandle(), MethodHandles.lookup(), "", siteType()), null);
      } catch (LinkageError er) {
        resolved = CallSiteLinkage.keep(3, null, er);
      }
    try {
      CallSite cs = (CallSite) resolved.get();
      return (String) cs.getTarget().invokeExact(invoked, serial);
    } catch (Throwable th) {
      throw CallSiteLinkage.pass(th);
    }
  }


  /**
   * Holds either a linked value or the LinkageError that prevented linking; the four cells are
   * slots 0 to 3 as used above.
   */
  private static final class CallSiteLinkage {
    static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(4);
    final Object value;
    final LinkageError error;

    CallSiteLinkage(Object v, LinkageError e) {
      this.value = v;
      this.error = e;
    }
    static CallSiteLinkage keep(int slot, Object v, LinkageError e) {
      // compareAndSet keeps the first stored result when threads race, and the winner is returned
      // to every caller.
      cells.compareAndSet(slot, null, new CallSiteLinkage(v, e));
      return cells.get(slot);
    }

    Object get() {
      if (this.error != null)
        throw this.error;
      return this.value;
    }
    static Object site(MethodHandle bootstrap, Object... args) {
      try {
        Object site = bootstrap.invokeWithArguments(args);
        if (!(site instanceof CallSite))
          throw new ClassCastException();
        // args[2] is the requested MethodType, so a site whose target has another type is
        // rejected.
        if (!((CallSite) site).getTarget().type().equals(args[2]))
          throw new WrongMethodTypeException();
        return site;
      } catch (Error err) {
        throw err;
      } catch (Throwable th) {
        throw new BootstrapMethodError(th);
      }
    }
    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type()
                .parameterType(0) != MethodHandles.Lookup.class)
          throw new BootstrapMethodError();
        // The identity handle for the class in args[2] casts the bootstrap result to that class.
        return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
      } catch (Error err) {
        throw err;
      } catch (Throwable th) {
        throw new BootstrapMethodError(th);
      }
    }
    /**
     * Maps a reflective exception to the matching LinkageError; later checks override earlier
     * ones, and an existing LinkageError cause is returned directly.
     */
    static LinkageError failure(ReflectiveOperationException ex) {
      if (ex.getCause() instanceof LinkageError)
        return (LinkageError) ex.getCause();
      LinkageError err = new IncompatibleClassChangeError(ex.getMessage());
      if (ex instanceof IllegalAccessException)
        err = new IllegalAccessError(ex.getMessage());
      if (ex instanceof NoSuchMethodException)
        err = new NoSuchMethodError(ex.getMessage());
      if (ex instanceof NoSuchFieldException)
        err = new NoSuchFieldError(ex.getMessage());
      err.initCause((ex.getCause() != null) ? ex.getCause() : ex);
      return err;
    }
    static <T extends Throwable> RuntimeException pass(Throwable th) throws T {
      throw (T) th;
    }
  }

  static {
    try {
      // The key bytes come from kb in the same most-significant-first layout as in decryptString.
      long kb = seed ^ 0x7191701f6fbfL;
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      int mode = 2;
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      byte[] keybuf = new byte[8];
      keybuf[0] = (byte) (int) (kb >>> 56);
      for (int i = 1; i < 8; i++) {
        keybuf[i] = (byte) (int) (kb << i * 8 >>> 56);
      }
      cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keybuf)), new IvParameterSpec(new byte[8]));
      String[] deobArr = new String[2];
      int oIdx = 0;
      String res = "";
      int length = res.length();
      // Each chunk after the first is prefixed by its length character
      int dec = 32;
      // Starting at -1 makes the first chunk begin at 0; later, the pre-increment steps past the
      // length char just read.
      int pCount = -1;
      while (true) {
        pCount++;
        String s = res.substring(pCount, pCount + dec);
        String deob = decodeModifiedUtf8(cipher.doFinal(s.getBytes("ISO-8859-1"))).intern();
        deobArr[oIdx++] = deob;
        if ((pCount += dec) >= length) {
          break;
        }
        dec = res.charAt(pCount);
      }
      // These results become the input that decryptString decrypts again with per-call keys, and
      // decodedCache is sized to match them.
      encryptedStrings = deobArr;
      decodedCache = new String[2];
    } catch (Throwable t) {
      // Any failure propagates unchanged out of class initialization.
      throw rethrow(t);
    }
  }
}
