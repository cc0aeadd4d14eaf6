/*
 * Defines a block with an integer layer property from 0 to 7 that can turn back into the soil
 * block's default state. Random ticks, landings and placement all check the surroundings and may
 * do this. On a random tick, and only while the stealth flag is set, the layer count jumps to 7
 * when a matching material lies nearby or the space above is air. Otherwise it counts down one per
 * tick, and at zero the block becomes soil unless a crop or wall block sits above. Its text values
 * (the property name and a game-rule name) are fetched through method-handle call sites that
 * DES-decrypt table entries and cache them. So the static block must fill the string tables before
 * LAYERS is created.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class LeafCoverBlock extends Block {
  // Base value from which the string keys of this class are derived.
  private static final long seed = KeyDerivation.forClass(0xc3660c64ab4ab75cL, 0x43c93303b1c3f85dL,
    MethodHandles.lookup().lookupClass()).derive(0x89e74f7ea532L);
  /**
   * Plaintext cache indexed like encodedStrings; a null entry means decryptString has not yet
   * decrypted that index.
   */
  private static final String[] decodedStrings;
  /**
   * Ciphertext entries produced by the static block; decryptString reads each one as ISO-8859-1
   * bytes and decrypts it again with a per-call key.
   */
  private static final String[] encodedStrings;
  /**
   * Built lazily by getOrdinalMap and then reused; it stays null until the first canBeReplaced
   * call.
   */
  private static int[] ordinalMap;
  public static boolean assertionsDisabled;
  /**
   * Maps a thread id to an array of its own Cipher, SecretKeyFactory and IV, so decryptString does
   * not share one Cipher between threads.
   */
  private static final Map cipherByThread;
  /**
   * Layer count from 0 to 7; it is created last in the static block because its name comes from
   * resolveString.
   */
  public static final IntegerProperty LAYERS;
  
  protected LeafCoverBlock() {
    super(BlockState2.STATE_20);
    // New blocks start at layer 0, the value randomTick counts down to before it reverts to soil.
    this.setDefaultState(this.blockState.getDefaultState().withValue(LAYERS, Integer.valueOf(0)));
    this.setFullBlock(true);
    // The bounds are 0.9375 (15/16) of a block high, although getCollisionShape returns a full
    // unit cube.
    this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.9375F, 1.0F);
    this.setLightOpacity(255);
  }
  
  @Override
  public boolean isOpaque() {
    return false;
  }
  
  @Override
  public int getLayers(BindingState state) {
    return ((Integer) state.getValue(LAYERS)).intValue();
  }
  
  @Override
  public ItemStack getDrops(World world, Vector32 pos) {
    return ItemStack.fromBlock(Blocks.soil);
  }
  
  @Override
  public BoundingBox3 getCollisionShape(World world, Vector32 pos, BindingState state) {
    // Builds a one-block box from the position's corner to the corner plus one on every axis,
    // ignoring the state.
    int x = pos.getX();
    int y = pos.getY();
    int z = pos.getZ();
    return new BoundingBox3(x, y, z, pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
  }
  
  @Override
  public boolean canBeReplaced(BlockAccess access, Vector32 pos, Direction2 side) {
    // The ordinal map sends UP to case 2, NORTH, SOUTH, WEST and EAST to cases 3 to 6, and DOWN to
    // 1. Any direction without an entry reads 0. Both fall to the default branch. Example: side
    // WEST maps to 5, so the block state is checked.
    switch (getOrdinalMap()[side.ordinal()]) {
    case 2:
      return true;
    case 3:
    case 4:
    case 5:
    case 6: {
      // The state is read at pos itself, not at pos offset by side.
      BindingState neighborState = access.getBlockState(pos);
      Block neighbor = neighborState.getType();
      if (neighbor.isOpaque()) {
        return false;
      }
      // Farmland counts like an opaque neighbour and blocks replacement.
      if (neighbor == Blocks.FARMLAND) {
        return false;
      }
      if (assertionsDisabled) {
        throw null;
      }
      return true;
    }
    default:
      return super.canBeReplaced(access, pos, side);
    }
  }
  
  @Override
  public boolean isSolid() {
    return false;
  }
  
  @Override
  public ItemStack getQuantityDropped(BindingState state, Random random, int bonus) {
    // The drop count is delegated to the soil block, in its default state with the PLAIN variant.
    return Blocks.soil.getQuantityDropped(
      Blocks.soil.getDefaultState().withValue(DataWatcher.VARIANT, DataWatcher.Mode.PLAIN), random, bonus);
  }
  
  @Override
  protected BlockStateContainer createBlockState() {
    // LAYERS is the only property, so the block has eight states.
    return new BlockStateContainer(this, new Property2[] { LAYERS });
  }
  
  @Override
  public void onFallenUpon(World world, Vector32 pos, Entity entity, float distance) {
    // Mixing the class seed with a per-method constant gives the key that, XORed again below,
    // selects and decrypts the game-rule name.
    long key = seed ^ 0x432f756f8890L;
    // Entities that are not Entity2 return at once and never reach the superclass call.
    if (!(entity instanceof Entity2)) {
      return;
    }
    if (!world.remote) {
      if (assertionsDisabled) {
        throw null;
      }
      // nextFloat is in [0, 1), so a fall distance of 0.5 or less never converts the block and 1.5
      // or more always does. Example: distance 1.0 converts with chance 0.5.
      if (world.random.nextFloat() < distance - 0.5F) {
        if (assertionsDisabled) {
          throw null;
        }
        // For non-players, conversion also needs the named game rule to be true; when it is false
        // the method returns before calling the superclass.
        if (!(entity instanceof Player2)) {
          if (assertionsDisabled) {
            throw null;
          }
          if (!world.getGameRules().getBoolean(resolveStringAlt(26714, 0x64e525afbb4efb3eL ^ key))) {
            if (assertionsDisabled) {
              throw null;
            }
            return;
          }
        }
        // The superclass landing handler still runs after the block turns to soil.
        world.setBlockState(pos, Blocks.soil.getDefaultState());
      }
    }
    super.onFallenUpon(world, pos, entity, distance);
  }
  
  private boolean isSupportedAt(World world, Vector32 pos) {
    long key = seed ^ 0x4b5a7682bec4L;
    // Only the block directly above is checked; true when it is a CropBlock3 or a WallBlock3.
    Block above = world.getBlockState(pos.up()).getType();
    if (above instanceof CropBlock3) {
      return true;
    }
    if (above instanceof WallBlock3) {
      return true;
    }
    if (assertionsDisabled) {
      throw null;
    }
    return false;
  }
  
  private boolean hasAdjacentCover(World world, Vector32 pos) {
    // The box spans offsets -4 to 4 in x and z and 0 to 1 in y around pos, so it includes pos
    // itself.
    Iterator iterator = Vector32.boxBetween(
      pos.offset(-4, 0, -4),
      pos.offset(4, 1, 4)
    )
      .iterator();
    if (assertionsDisabled) {
      throw null;
    }
    
    while (iterator.hasNext()) {
      // Materials are compared by identity with STATE_16; the first match ends the scan.
      if (world.getBlockState((MutableVector3) iterator.next()).getType().getMaterial() == BlockState2.STATE_16) {
        return true;
      }
    }
    
    return false;
  }
  
  @Override
  public void randomTick(World world, Vector32 pos, BindingState state, Random random) {
    long key = seed ^ 0x5bca8c27a99aL;
    // The neighbourhood is scanned before the flag is tested, so every tick pays for the scan even
    // when the flag is off and nothing changes.
    boolean stealthMode = Flags.isStealthMode();
    
    int layers = ((Integer) state.getValue(LAYERS)).intValue();
    boolean covered = hasAdjacentCover(world, pos);
    if (!stealthMode) {
      return;
    }
    if (!covered) {
      if (assertionsDisabled) {
        throw null;
      }
      // With no matching material nearby, air directly above also counts as covered.
      covered = world.isAir(pos.up());
      if (assertionsDisabled) {
        throw null;
      }
    }
    if (!covered) {
      // Uncovered blocks lose one layer per tick, so going from 7 to 0 takes seven qualifying
      // ticks before the soil check can run.
      if (layers > 0) {
        world.setBlockState(
          pos,
          state.withValue(LAYERS, Integer.valueOf(layers - 1)),
          2
        );
        return;
      }
      // At zero layers the block becomes soil unless isSupportedAt finds a crop or wall block
      // above.
      boolean supported = isSupportedAt(world, pos);
      if (assertionsDisabled) {
        throw null;
      }
      if (!supported) {
        world.setBlockState(pos, Blocks.soil.getDefaultState());
        if (assertionsDisabled) {
          throw null;
        }
      }
      return;
    }
    if (assertionsDisabled) {
      throw null;
    }
    // Covered blocks jump straight to 7 rather than growing one step; example: layers 3 becomes 7,
    // and layers 7 is left alone.
    if (layers >= 7) {
      return;
    }
    world.setBlockState(pos, state.withValue(LAYERS, Integer.valueOf(7)), 2);
    if (assertionsDisabled) {
      throw null;
    }
  }
  
  @Override
  public void onBlockAdded(World world, Vector32 pos, BindingState state, Block neighbor) {
    long key = seed ^ 0x7d1609f247eeL;
    super.onBlockAdded(world, pos, state, neighbor);
    // This runs after the superclass handler; a solid material above turns the block into soil as
    // soon as it is placed.
    if (world.getBlockState(pos.up()).getType().getMaterial().isSolid()) {
      world.setBlockState(pos, Blocks.soil.getDefaultState());
      if (assertionsDisabled) {
        throw null;
      }
    }
  }
  
  @Override
  public BindingState getStateFromMeta(int meta) {
    // Masking with 7 keeps the low three bits, matching the 0 to 7 property range; example: meta
    // 13 gives layers 5.
    return this.getDefaultState().withValue(LAYERS, Integer.valueOf(meta & 7));
  }
  
  /**
   * The initial target gathers all call arguments into an Object[] and calls bootstrapConstant
   * with the lookup, this call site and the name placed in front. explicitCastArguments then
   * adapts that handle to the requested type. bootstrapConstant later swaps the target for a
   * constant.
   */
  private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
    MutableCallSite callSite = new MutableCallSite(type);
    
    try {
      MethodHandle internalBootstrap = bootstrapConstantHandle()
        .asCollector(
          Object[].class,
          type.parameterCount()
        );
      MethodHandle bootstrap = MethodHandles.insertArguments(
        internalBootstrap,
        0,
        new Object[] { lookup, callSite, name }
      );
      MethodHandle castedBootstrap = MethodHandles.explicitCastArguments(
        bootstrap,
        type
      );
    
      callSite.setTarget(castedBootstrap);
    } catch (Exception ex) {
      throw new RuntimeException(
        "flashy/aI"
          + " : "
          + name
          + " : "
          + type.toString(),
        ex
      );
    }
    if (assertionsDisabled) {
      throw null;
    }
    
    return callSite;
  }
  
  // Decodes modified UTF-8 bytes into a string.
  private static String encodeModifiedUtf(byte[] utf) {
    char[] result = new char[utf.length];
    int length = 0;
    int i = 0;
    for (int len = utf.length; i < len; i++) {
      int current = 255 & (int) utf[i];
      if (current < 192) {
        result[length++] = (char) current;
      } else if (current < 224) {
        char ch = 0;
        ch |= (char) ((31 & current) << 6);
        ++i;
        ch |= (char) (63 & (int) utf[i]);
        result[length++] = ch;
      } else if (i < len - 2) {
        char ch = 0;
      
        ch |= (char) ((15 & current) << 12);
        ++i;
      
        ch |= (char) ((63 & (int) utf[i]) << 6);
        ++i;
      
        ch |= (char) (63 & (int) utf[i]);
        result[length++] = ch;
      }
      if (assertionsDisabled) {
        throw null;
      }
    }
    
    return new String(result, 0, length);
  }
  
  private static Object bootstrapConstant(
    MethodHandles.Lookup lookup,
    MutableCallSite callSite,
    String stringId,
    Object[] args
  ) {
    // The call site's (int, long) arguments arrive boxed in args, in that order.
    int id = ((Integer) args[0]).intValue();
    long vararg = ((Long) args[1]).longValue();
    String stringResult = decryptString(id, vararg);
    // After the first call, the call site returns this constant and ignores its (int, long)
    // arguments, so later calls skip decryption entirely.
    MethodHandle target = MethodHandles.constant(
      String.class,
      stringResult
    );
    Class[] parameterTypes = new Class[2];
    parameterTypes[0] = Integer.TYPE;
    parameterTypes[1] = Long.TYPE;
    target = MethodHandles.dropArguments(
      target,
      0,
      parameterTypes
    );
    callSite.setTarget(target);
    return stringResult;
  }
  
  // Decrypts the string at the index given by id and key, caching the result.
  private static String decryptString(int id, long vararg) {
    try {
      // Only the low 15 bits of vararg take part in the index; the full 64 bits still form the DES
      // key below.
      int index = id ^ (int) (vararg & 0x7fffL) ^ 30525;
      
      if (decodedStrings[index] == null) {
        // The first call on a thread creates that thread's cipher objects and stores them for
        // later calls.
        Long threadId = Thread.currentThread().getId();
        Object[] check = (Object[]) cipherByThread.get(threadId);
        if (check == null) {
          try {
            check = new Object[3];
            check[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            check[1] = SecretKeyFactory.getInstance("DES");
            check[2] = new IvParameterSpec(new byte[8]);
            cipherByThread.put(threadId, check);
          } catch (Exception ex) {
            throw new RuntimeException("flashy/aI", ex);
          }
          if (assertionsDisabled) {
            throw null;
          }
        }
        byte[] bytes = new byte[8];
        // The key bytes are vararg in big-endian order; for example 0x0102030405060708 gives the
        // bytes 01 to 08.
        bytes[0] = (byte) (vararg >>> 56);
        
        for (int i = 1; i < 8; i++) {
          bytes[i] = (byte) (vararg << i * 8 >>> 56);
          if (assertionsDisabled) {
            throw null;
          }
        }
        
        DESKeySpec keySpec = new DESKeySpec(bytes);
        SecretKey key = ((SecretKeyFactory) check[1]).generateSecret(keySpec);
        ((Cipher) check[0]).init(2, key, (IvParameterSpec) check[2]);
        // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the stored ciphertext
        // converts back to its bytes unchanged.
        bytes = encodedStrings[index].getBytes("ISO-8859-1");
        decodedStrings[index] = encodeModifiedUtf(((Cipher) check[0]).doFinal(bytes));
      }
      
      return decodedStrings[index];
    } catch (Throwable thrown) {
      // Any failure, checked or not, leaves unchanged through rethrow.
      throw rethrow(thrown);
    }
  }
  
  /**
   * T is inferred as an unchecked type at each call, so checked throwables pass without a throws
   * clause; the return type lets callers write throw rethrow(...).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
  
  /**
   * Four slots, each written at most once, hold either a linked value or the LinkageError from
   * trying to link it. A failed slot then throws the same error on every later use.
   */
  private static final class LinkageCell {
    static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(4);
    final Object value;
    final LinkageError error;
    
    LinkageCell(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }
    
    static LinkageCell keep(int slot, Object value, LinkageError error) {
      // compareAndSet from null lets the first writer win; reading the slot back gives every
      // racing caller that same winner.
      cells.compareAndSet(slot, null, new LinkageCell(value, error));
      return cells.get(slot);
    }
    
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }
    
    static Object site(
      MethodHandle bootstrap,
      Object lookup,
      Object name,
      Object type
    ) {
      try {
        // The bootstrap's result must be a CallSite whose target type equals the requested type.
        // Errors pass through unchanged and other throwables are wrapped in BootstrapMethodError.
        Object result = bootstrap.invokeWithArguments(lookup, name, type);
        if (!(result instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) result)
          .getTarget()
          .type()
          .equals(type)) {
          throw new WrongMethodTypeException();
        }
        return result;
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }
    
    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        // The bootstrap must take at least two parameters with a Lookup first, and arguments[2]
        // supplies the class the result is cast to.
        if (bootstrap.type().parameterCount() < 2 ||
          bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        Object result = bootstrap.invokeWithArguments(arguments);
        return MethodHandles.identity((Class<?>) arguments[2])
          .invoke(result);
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }
    
    static LinkageError failure(ReflectiveOperationException cause) {
      // A LinkageError cause is returned as is. Otherwise the wrapper starts as
      // IncompatibleClassChangeError and is replaced by the error matching the exception type. The
      // cause's own cause is preferred as the new cause.
      if (cause.getCause() instanceof LinkageError) {
        return (LinkageError) cause.getCause();
      }
      LinkageError wrapper = new IncompatibleClassChangeError(cause.getMessage());
      if (cause instanceof IllegalAccessException) {
        wrapper = new IllegalAccessError(cause.getMessage());
      }
      if (cause instanceof NoSuchMethodException) {
        wrapper = new NoSuchMethodError(cause.getMessage());
      }
      if (cause instanceof NoSuchFieldException) {
        wrapper = new NoSuchFieldError(cause.getMessage());
      }
      wrapper.initCause(cause.getCause() == null ? cause : cause.getCause());
      return wrapper;
    }
    
    static <T extends Throwable> RuntimeException passThrough(Throwable throwable) throws T {
      throw (T) throwable;
    }
  }
  
  private static String resolveString(int id, long vararg) {
    // Slot 0 holds this method's call site; resolveStringAlt uses slot 3 with the same bootstrap
    // and type, so the two cache their strings separately.
    LinkageCell cell = LinkageCell.cells.get(0);
    if (cell == null) {
      try {
        cell = LinkageCell.keep(
          0,
          LinkageCell.site(
            bootstrapHandle(),
            MethodHandles.lookup(),
            "",
            decryptType()
          ),
          null);
      } catch (LinkageError error) {
        cell = LinkageCell.keep(0, null, error);
      }
    }
    try {
      // invokeExact needs the target type to be exactly (int, long) to String, which site checked
      // against decryptType.
      return (String) ((CallSite) cell.get())
        .getTarget()
        .invokeExact(id, vararg);
    } catch (Throwable throwable) {
      throw LinkageCell.passThrough(throwable);
    }
  }
  
  private static String resolveStringAlt(int id, long vararg) {
    LinkageCell cell = LinkageCell.cells.get(3);
    if (cell == null) {
      try {
        cell = LinkageCell.keep(
          3,
          LinkageCell.site(
            bootstrapHandle(),
            MethodHandles.lookup(),
            "",
            decryptType()
          ),
          null
        );
      } catch (LinkageError error) {
        cell = LinkageCell.keep(3, null, error);
      }
    }
    try {
      return (String) ((CallSite) cell.get())
        .getTarget()
        .invokeExact(id, vararg);
    } catch (Throwable throwable) {
      throw LinkageCell.passThrough(throwable);
    }
  }
  
  private static MethodHandle bootstrapHandle() {
    // Slot 1 caches the bootstrap handle, and slot 2 the bootstrapConstant handle; reflective
    // failures are stored as LinkageErrors.
    LinkageCell cell = LinkageCell.cells.get(1);
    if (cell == null) {
      try {
        cell = LinkageCell.keep(
          1,
          MethodHandles.lookup()
            .findStatic(
              LeafCoverBlock.class,
              "",
              bootstrapType()
            ),
          null
        );
      } catch (ReflectiveOperationException error) {
        cell = LinkageCell.keep(1, null, LinkageCell.failure(error));
      } catch (LinkageError error) {
        cell = LinkageCell.keep(1, null, error);
      }
    }
    return (MethodHandle) cell.get();
  }
  
  private static MethodHandle bootstrapConstantHandle() {
    LinkageCell cell = LinkageCell.cells.get(2);
    if (cell == null) {
      try {
        cell = LinkageCell.keep(
          2,
          MethodHandles.lookup()
            .findStatic(
              LeafCoverBlock.class,
              "",
              bootstrapConstantType()
            ),
          null
        );
      } catch (ReflectiveOperationException error) {
        cell = LinkageCell.keep(2, null, LinkageCell.failure(error));
      } catch (LinkageError error) {
        cell = LinkageCell.keep(2, null, error);
      }
    }
    return (MethodHandle) cell.get();
  }
  
  private static MethodType bootstrapType() {
    // Lookup, String and MethodType returning CallSite is the signature of bootstrapCallSite.
    Class[] parameterTypes = new Class[3];
    parameterTypes[0] = MethodHandles.Lookup.class;
    parameterTypes[1] = String.class;
    parameterTypes[2] = MethodType.class;
    return MethodType.methodType(
      CallSite.class,
      parameterTypes
    );
  }
  
  private static MethodType decryptType() {
    Class[] parameterTypes = new Class[2];
    parameterTypes[0] = Integer.TYPE;
    parameterTypes[1] = Long.TYPE;
    return MethodType.methodType(String.class, parameterTypes);
  }
  
  private static MethodType bootstrapConstantType() {
    // This matches bootstrapConstant's signature, with the collected call arguments as the final
    // Object[].
    Class[] parameterTypes = new Class[4];
    parameterTypes[0] = MethodHandles.Lookup.class;
    parameterTypes[1] = MutableCallSite.class;
    parameterTypes[2] = String.class;
    parameterTypes[3] = Object[].class;
    return MethodType.methodType(Object.class, parameterTypes);
  }
  
  // Maps each direction to its switch case; directions missing at run time are skipped.
  static int[] getOrdinalMap() {
    long key = seed ^ 0x1646858c1232L;
    int[] map = ordinalMap;
    if (map != null) {
      return map;
    }
    // Entries that no try block sets stay 0, which canBeReplaced sends to its default branch.
    map = new int[Direction2.values().length];
    // Each constant is mapped in its own try, so a direction missing at run time skips only its
    // own entry.
    try {
      map[Direction2.DOWN.ordinal()] = 1;
      if (assertionsDisabled) {
        throw null;
      }
    } catch (NoSuchFieldError ignored) {
    }
    try {
      map[Direction2.EAST.ordinal()] = 6;
      if (assertionsDisabled) {
        throw null;
      }
    } catch (NoSuchFieldError ignored) {
    }
    try {
      map[Direction2.NORTH.ordinal()] = 3;
      if (assertionsDisabled) {
        throw null;
      }
    } catch (NoSuchFieldError ignored) {
    }
    try {
      map[Direction2.SOUTH.ordinal()] = 4;
      if (assertionsDisabled) {
        throw null;
      }
    } catch (NoSuchFieldError ignored) {
    }
    try {
      map[Direction2.UP.ordinal()] = 2;
      if (assertionsDisabled) {
        throw null;
      }
    } catch (NoSuchFieldError ignored) {
    }
    try {
      map[Direction2.WEST.ordinal()] = 5;
      if (assertionsDisabled) {
        throw null;
      }
    } catch (NoSuchFieldError ignored) {
    }
    // Concurrent first callers may each build a map, but every copy has the same contents.
    return ordinalMap = map;
  }
  
  static {
    try {
      long key = seed ^ 0x7d4e867ebbdeL;
      // The static cipher uses a key derived from the class seed; its output becomes
      // encodedStrings, which decryptString decrypts a second time.
      cipherByThread = new HashMap<>(13);
      Cipher instance;
      Cipher cipher = instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
      int mode = 2;
      SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (key >>> 56);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) (key << i * 8 >>> 56);
        if (assertionsDisabled) {
          throw null;
        }
      }
      
      cipher.init(
        mode,
        factory.generateSecret(new DESKeySpec(keyBytes)),
        new IvParameterSpec(new byte[8])
      );
      String[] strings = new String[2];
      int count = 0;
      String encoded = "";
      int length = "".length();
      // The first chunk is 32 chars long. After each chunk, the char at the next offset gives the
      // next chunk's length. Example: chunk 0 covers chars 0 to 31, char 32 holds n, and the next
      // chunk covers 33 to 32 + n.
      int chunkLength = 32;
      int offset = -1;
      
      // Each chunk after the first is preceded by its length.
      while (true) {
        offset++;
        String chunk = encoded.substring(offset, offset + chunkLength);
        if (assertionsDisabled) {
          throw null;
        }
        // Interning makes equal decoded chunks share one String instance.
        String decoded = encodeModifiedUtf(instance.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
        if (assertionsDisabled) {
          throw null;
        }
        strings[count++] = decoded;
        // The loop ends when the offset reaches the table length, and the array holds two entries.
        if ((offset += chunkLength) >= length) {
          break;
        }
        chunkLength = encoded.charAt(offset);
        if (assertionsDisabled) {
          throw null;
        }
      }
      
      encodedStrings = strings;
      decodedStrings = new String[2];
      if (assertionsDisabled) {
        throw null;
      }
      // Both string tables exist by now, so resolveString can decrypt the property name; layers
      // range from 0 to 7 inclusive.
      LAYERS = IntegerProperty.create(
        resolveString(30687, 0x18f62c46a4b9d7f4L ^ key),
        0,
        7
      );
    } catch (Throwable thrown) {
      // Any failure in class setup leaves unwrapped through rethrow, so the class fails to
      // initialize.
      throw rethrow(thrown);
    }
  }
}
