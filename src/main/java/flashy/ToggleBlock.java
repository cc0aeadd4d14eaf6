/*
 * Defines a two-block-tall block: the lower half stores a ToggleState variant, and the upper half
 * (MODE UPPER) borrows that variant from the block below through getActualState. Metadata, drops,
 * placement, support and interaction all branch on MODE and on whether the variant is FERN or
 * GRASS. The two halves are written together by setState and removed together by updateNeighbors.
 * The static initializer decrypts a DES-protected string table and then builds the STATE and MODE
 * properties from names fetched through lazily linked call sites. Those call sites resolve once
 * through Linkage cells and then bind to constant strings.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ToggleBlock extends BlockSupportDependent implements Fertilizable {
  /**
   * Base secret that is XORed with other constants to form the salts used as DES keys and as
   * call-site arguments.
   */
  private static final long KEY = CachedNode.derive(0x1b5909c613e85e5cL, 0xb51526a239652889L, MethodHandles.lookup().lookupClass()).keyFor(0xef901819cd44L);

  /**
   * Lazily filled cache of plaintext strings, indexed by the same slot as encodedStrings; a null
   * slot means it has not been decrypted yet.
   */
  private static final String[] decryptedStrings;

  /**
   * Table produced by the static initializer's first decryption pass; lookupString decrypts each
   * entry a second time with a per-call key.
   */
  private static final String[] encodedStrings;

  /**
   * Maps a thread id to that thread's Cipher, SecretKeyFactory and zero IV, so each thread reuses
   * its own cipher objects and no two threads share one stateful Cipher.
   */
  private static final Map cipherByThread;

  // Decrypts the class's string table and sets up the block properties.
  static {
    try {
      // This salt is the DES key for the table pass below and is mixed into the arguments that
      // linkState0 and linkState1 pass on.
      long salt = KEY ^ 0x2f2c8285a984L;
      cipherByThread = new HashMap<>(13);
      Cipher encryptor;
      encryptor = Cipher.getInstance("DES/CBC/PKCS5Padding");
      int mode = Cipher.DECRYPT_MODE;
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      // The key bytes are the salt in big-endian order: byte k is taken from bits 63-8k down to
      // 56-8k, so keyBytes[0] is the top byte.
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (salt >>> 56);
      for (int k = 1; k < 8; k++) {
        keyBytes[k] = (byte) ((salt << k * 8) >>> 56);
      }
      // Uses a zero IV, which matches the IvParameterSpec that lookupString builds, so CBC
      // decryption of the first block depends only on the key.
      encryptor.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      String[] strings = new String[3];
      int index = 0;
      String text = "";
      int length = text.length();
      int chunk = 16;
      // Walks the text as a series of chunks: the first is 16 chars long, and each later chunk's
      // length is the char that follows the previous chunk. Starting pos at -1 lets the
      // pre-increment skip that length char on every pass.
      for (int pos = -1;;) {
        pos++;
        String piece = text.substring(pos, pos + chunk);
        // ISO-8859-1 maps each char to exactly one byte, so the ciphertext bytes survive being
        // stored as a String.
        strings[index++] = bytesToString(encryptor.doFinal(piece.getBytes("ISO-8859-1"))).intern();
        if ((pos += chunk) >= length) {
          break;
        }
        chunk = text.charAt(pos);
      }
      encodedStrings = strings;
      // Same length as the table; slots stay null until lookupString fills them on demand.
      decryptedStrings = new String[3];
      // The property name comes through linkState0, so it needs the string tables above to be
      // ready first.
      STATE = EnumLookup.ofAll(linkState0(8901, 0x4e165c6bc924bf7bL ^ salt), ToggleState.class);
      MODE = EnumLookup.ofAll(linkState1(29698, 0x25c3da79904069beL ^ salt), ToggleMode.class);
      POWER = BlockBase.FACING;
    } catch (Throwable t) {
      // rethrow never returns; the throw only satisfies the compiler, and the original throwable
      // propagates without being wrapped.
      throw rethrow(t);
    }
  }

  public static final EnumLookup MODE;
  public static final EnumLookup STATE;
  public static final EnumLookup POWER;

  /**
   * On first use, links a call site through the string bootstrap and caches it in cell 0. The
   * first invokeExact runs bootstrapConstant, which rebinds the site to a constant, so later calls
   * skip decryption. A link failure is stored and thrown again on every later call.
   */
  static private String linkState0(int p0,long p1) {
    CallSite site;
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        site = (CallSite) Linkage.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
        linked = Linkage.keep(0, site, null);
      } catch (LinkageError e) {
        linked = Linkage.keep(0, null, e);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    } catch (Throwable t) {
      throw Linkage.<RuntimeException>pass(t);
    }
  }

  /**
   * Resolves a static method of this class with the bootstrap signature and caches it in cell 1.
   * Reflective failures are turned into LinkageErrors by Linkage.failure, so every later caller
   * gets the same error.
   */
  static private MethodHandle stringBootstrapHandle() {
    MethodHandle made;
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        made = MethodHandles.lookup().findStatic(ToggleBlock.class, "", bootstrapType());
        linked = Linkage.keep(1, made, null);
      } catch (ReflectiveOperationException e) {
        linked = Linkage.keep(1, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linked = Linkage.keep(1, null, e);
      }
    }
    return (MethodHandle) linked.get();
  }

  /**
   * Standard call-site bootstrap shape (Lookup, String, MethodType) returning CallSite, which
   * matches the bootstrap method below.
   */
  static private MethodType bootstrapType() {
    return MethodType.methodType(CallSite.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class });
  }

  /**
   * Type of the linked sites. invokeExact needs an exact match with the (int, long) arguments and
   * String result, or it throws WrongMethodTypeException.
   */
  static private MethodType stringSiteType() {
    return MethodType.methodType(String.class, new Class<?>[] { int.class, long.class });
  }

  /**
   * Same linking scheme as linkState0, but it uses cell 2, so its call site is linked and cached
   * separately.
   */
  static private String linkState1(int p0,long p1) {
    CallSite site;
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        site = (CallSite) Linkage.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
        linked = Linkage.keep(2, site, null);
      } catch (LinkageError e) {
        linked = Linkage.keep(2, null, e);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    } catch (Throwable t) {
      throw Linkage.<RuntimeException>pass(t);
    }
  }

  /**
   * Resolves the method that produces the constant, with the signature of bootstrapConstant, and
   * caches the handle or the failure in cell 3.
   */
  static private MethodHandle constantBootstrapHandle() {
    MethodHandle made;
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        made = MethodHandles.lookup().findStatic(ToggleBlock.class, "", constantSiteType());
        linked = Linkage.keep(3, made, null);
      } catch (ReflectiveOperationException e) {
        linked = Linkage.keep(3, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linked = Linkage.keep(3, null, e);
      }
    }
    return (MethodHandle) linked.get();
  }

  /**
   * Matches bootstrapConstant: the caller, the site to rebind, the name, and the collected call
   * arguments.
   */
  static private MethodType constantSiteType() {
    return MethodType.methodType(Object.class, new Class<?>[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
  }

  /**
   * Same linking scheme, using cell 4; the constructor uses it to fetch the block's name.
   */
  static private String linkState2(int p0,long p1) {
    CallSite site;
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        site = (CallSite) Linkage.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
        linked = Linkage.keep(4, site, null);
      } catch (LinkageError e) {
        linked = Linkage.keep(4, null, e);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    } catch (Throwable t) {
      throw Linkage.<RuntimeException>pass(t);
    }
  }

  public ToggleBlock() {
    super(BlockState2.STATE_6);
    // New blocks start as a lower half with the DEFAULT variant, so getMetaFor yields that
    // variant's meta.
    this.setDefaultState(this.blockState.getDefaultState()
        .withValue(STATE, ToggleState.DEFAULT)
        .withValue(MODE, ToggleMode.LOWER)
        .withValue(POWER, Direction2.DEFAULT));
    this.setHardness(0.0F);
    this.setCreativeTab(Kind.BETA);
    this.setName(linkState2(7542, KEY ^ 0x1abb4f55fe1cL ^ 0x6bc5c818b0175753L));
  }

  /**
   * Decodes bytes in a UTF-8-like form. Bytes below 192 become one char; 110xxxxx takes one
   * continuation byte; 1110xxxx takes two, but only when two more bytes remain, and otherwise the
   * lead byte is dropped. Example: 0xC3 0xA9 gives (3<<6)|0x29 = 0xE9.
   */
  private static String bytesToString(byte[] byteArray) {
    int charIndex = 0;
    char[] charArray = new char[byteArray.length];
    for(int i = 0;i < charArray.length;i++) {
      int b;
      if ((b = byteArray[i] & 255) < 192) {
        charArray[charIndex++] = (char) b;
      } else if (b < 224) {
        charArray[charIndex++] =
            (char) ( ((b & 0x1F) << 6) | (byteArray[++i] & 0x3F) );
      } else if (i < charArray.length - 2) {
        charArray[charIndex++] =
            (char) ( ((b & 0x0F) << 12) | ((byteArray[++i] & 0x3F) << 6)
            | (byteArray[++i] & 0x3F) );
      }
    }
    // charArray is sized to the byte count as an upper bound; charIndex gives the real length.
    return new String(charArray, 0, charIndex);
  }

  static private String lookupString(int id, long salt) {
    try {
      // The slot is id XOR the low 15 bits of salt XOR a fixed constant, and it must land inside
      // the three-entry tables.
      int slot = id ^ (int) (salt & 0x7fff) ^ 26617;
      if (decryptedStrings[slot] == null) {
        Object[] cipherData;
        try {
          Long threadId = Thread.currentThread().getId();
          cipherData = (Object[]) cipherByThread.get(threadId);
          if (cipherData == null) {
            cipherData = new Object[3];
            cipherData[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipherData[1] = SecretKeyFactory.getInstance("DES");
            cipherData[2] = new IvParameterSpec(new byte[8]);
            cipherByThread.put(threadId, cipherData);
          }
        } catch (Exception e) {
          throw new RuntimeException("flashy/av", e);
        }
        byte[] keyBytes = new byte[8];
        keyBytes[0] = (byte) (salt >>> 56);
        for (int k = 1; k < 8; k++) {
          keyBytes[k] = (byte) ((salt << k * 8) >>> 56);
        }
        DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
        SecretKey key = ((SecretKeyFactory) cipherData[1]).generateSecret(desKeySpec);
        ((Cipher) cipherData[0]).init(2, key, (IvParameterSpec) cipherData[2]);
        decryptedStrings[slot] = bytesToString(((Cipher) cipherData[0]).doFinal(encodedStrings[slot].getBytes("ISO-8859-1")));
      }
      return decryptedStrings[slot];
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @Override
  public int getWeakPower(World world, Vector32 pos) {
    // Reads the variant through stateOf, so an upper half reports its lower half's meta, and a
    // foreign block reports FERN's.
    return this.stateOf(world, pos).getMeta();
  }

  @Override
  public int getStrongPower(BlockAccess access, Vector32 pos, int side) {
    ToggleState state;
    // Every variant other than GRASS or FERN gives the fixed 16777215; those two defer to
    // BlockTally.countFirst.
    return (state = this.stateOf(access, pos)) != ToggleState.GRASS && state != ToggleState.FERN ? 16777215 : BlockTally.countFirst(access, pos);
  }

  @Override
  public int getSignal(BindingState state) {
    // Upper halves and GRASS give 0; otherwise the lower half's variant meta is returned.
    return state.getValue(MODE) == ToggleMode.UPPER || state.getValue(STATE) == ToggleState.GRASS ? 0 : ((ToggleState) state.getValue(STATE)).getMeta();
  }

  @Override
  public boolean canConnectTo(World world, Vector32 pos, BindingState state, boolean strong) {
    ToggleState toggleState;
    // Only variants other than GRASS and FERN connect. A position holding another block resolves
    // to FERN and so does not connect.
    return (toggleState = this.stateOf(world, pos)) == ToggleState.GRASS?false:(toggleState == ToggleState.FERN?false:true);
  }

  public ToggleState stateOf(BlockAccess access, Vector32 pos) {
    BindingState state = access.getState(pos);
    // Falls back to FERN when pos holds another block type, so callers always get a non-null
    // variant.
    return state.getType() == this?(ToggleState)this.getActualState(state, access, pos).getValue(STATE):ToggleState.FERN;
  }

  @Override
  public boolean canPlaceAt(World world, Vector32 pos) {
    BindingState state = world.getState(pos);
    if (state.getType() != this) {
      return true;
    } else {
      ToggleState toggleState = (ToggleState)this.getActualState(state, world, pos).getValue(STATE);
      // Placing over this block is allowed only when it is the FERN or GRASS variant; any other
      // block type allows placement.
      return toggleState == ToggleState.FERN || toggleState == ToggleState.GRASS;
    }
  }

  @Override
  public BindingState getStateFromMeta(int meta) {
    // Bit 8 marks the upper half, and its low three bits are not read back. Example: meta 11 gives
    // UPPER with default STATE, while meta 3 gives LOWER with ToggleState.fromMeta(3).
    return (meta & 8) > 0?this.getDefaultState().withValue(MODE, ToggleMode.UPPER):this.getDefaultState().withValue(MODE, ToggleMode.LOWER).withValue(STATE, ToggleState.fromMeta(meta & 7));
  }

  @Override
  public int getMetaFor(BindingState state) {
    // Upper halves encode 8 | the POWER index, so index 2 gives 10. Lower halves store the variant
    // meta, which must stay below 8 for getStateFromMeta to read it back as lower.
    return state.getValue(MODE) == ToggleMode.UPPER?8 | ((Direction2)state.getValue(POWER)).getIndex():((ToggleState)state.getValue(STATE)).getMeta();
  }

  /**
   * Only FERN and GRASS qualify. It records the block stat and drops two TALL_GRASS items with the
   * matching PlantStage age. True tells the caller the drop already happened.
   */
  private boolean tryActivate(World world, Vector32 pos, BindingState state, Player2 player) {
    ToggleState toggleState = (ToggleState)state.getValue(STATE);
    if (toggleState != ToggleState.FERN && toggleState != ToggleState.GRASS) {
      return false;
    } else {
      player.addStat(Action3.BLOCK_STATS[Block.getId(this)]);
      PlantStage growth = toggleState == ToggleState.GRASS?PlantStage.GRASS:PlantStage.FERN;
      int i = growth.getAgeValue();
      ItemStack2 stack = new ItemStack2(Blocks.TALL_GRASS, 2, i);
      this.dropStack(world, pos, stack);
      return true;
    }
  }

  @Override
  public void onEntityCollision(World world, Vector32 pos, BindingState state, Entity2 collidingEntity, ItemStack2 itemStack) {
    // Writes an upper half above with flag 2, whatever block is there.
    world.setState(pos.up(), this.getDefaultState().withValue(MODE, ToggleMode.UPPER), 2);
  }

  @Override
  public void addInformation(ItemStack stack, Kind visibility, List list) {
    // Adds one stack per variant, in ToggleState.values() order, using each variant's meta as the
    // damage value.
    ToggleState[] states = ToggleState.values();
    int count = states.length;
    for(int i = 0;i < count;i++) {
      ToggleState state = states[i];
      list.add(new ItemStack2(stack, 1, state.getMeta()));
    }
  }

  @Override
  public ItemStack getItemDrop(BindingState state, Random rand, int fortune) {
    if (state.getValue(MODE) == ToggleMode.UPPER) {
      return null;
    } else {
      ToggleState s = (ToggleState)state.getValue(STATE);
      // GRASS yields SEEDS only when nextInt(8) is 0, a 1 in 8 chance; FERN yields nothing; other
      // variants drop the block itself.
      return (ItemStack)(s == ToggleState.FERN?null:(s == ToggleState.GRASS?(rand.nextInt(8) == 0?Items.SEEDS:null):ItemStack.fromBlock(this)));
    }
  }

  public void setState(World world, Vector32 blockPos, ToggleState state, int flags) {
    // The lower half is written before the upper half, both with the caller's flags, so the upper
    // half's checkSupport finds this block below.
    world.setState(blockPos, this.getDefaultState().withValue(MODE, ToggleMode.LOWER).withValue(STATE, state), flags);
    world.setState(blockPos.up(), this.getDefaultState().withValue(MODE, ToggleMode.UPPER), flags);
  }

  @Override
  public boolean checkSupport(World world, Vector32 pos, BindingState state) {
    if (state.getValue(MODE) == ToggleMode.UPPER) {
      // An upper half is supported only by this block directly beneath it.
      return world.getState(pos.down()).getType() == this;
    } else {
      BindingState islandState = world.getState(pos.up());
      // A lower half needs its upper half above; the inherited check is then run with the upper
      // half's state.
      return islandState.getType() != this?false:super.checkSupport(world, pos, islandState);
    }
  }

  @Override
  protected void updateNeighbors(World world, Vector32 pos, BindingState state) {
    if (!this.checkSupport(world, pos, state)) {
      // mainPos is the upper half and aboveAbovePos is the lower half, worked out from whichever
      // half received the update.
      boolean p= state.getValue(MODE) == ToggleMode.UPPER;
      Vector32 mainPos = p?pos:pos.up();
      Vector32 aboveAbovePos = p?pos.down():pos;
      Block mainBlock = p?this:world.getState(mainPos).getType();
      Block aboveAboveBlock = p?world.getState(aboveAbovePos).getType():this;
      if (mainBlock == this) {
        // The upper half is removed with flag 2. The lower half below uses flag 3, and only a
        // lower-half update drops items; for example, a lower half at y=5 clears y=6 and y=5 and
        // then drops at y=5.
        world.setState(mainPos, Blocks.AIR.getDefaultState(), 2);
      }
      if (aboveAboveBlock == this) {
        world.setState(aboveAbovePos, Blocks.AIR.getDefaultState(), 3);
        if (p) {
          return;
        }
        this.dropAsItem(world, aboveAbovePos, state, 0);
      }
    }
  }

  @Override
  public boolean canRandomTick(World world, Random rand, Vector32 pos, BindingState state) {
    // Every position reports as eligible, so randomTick may run for any instance.
    return true;
  }

  @Override
  public void randomTick(World world, Random rand, Vector32 pos, BindingState state) {
    // Drops a one-item stack of this block with the current variant's meta and leaves the block
    // itself unchanged.
    this.dropStack(world, pos, new ItemStack2(this, 1, this.stateOf(world, pos).getMeta()));
  }

  @Override
  public void onPlayerInteract(World world, Vector32 pos, BindingState state, Player2 player) {
    // On the server, a creative player clears the block above. Elsewhere, touching an upper half
    // resolves the lower half, and touching a lower half as a creative player clears the upper
    // half; the inherited handler always runs last.
    boolean server = Flags.isServer();
    if (server) {
      if (state.getType() == this && player.abilities.creative) {
        world.setState(pos.up(), Blocks.AIR.getDefaultState(), 2);
      }
    } else if (state.getValue(MODE) == ToggleMode.UPPER) {
      if (world.getState(pos.down()).getType() == this) {
        if (!player.abilities.creative) {
          BindingState lowerState = world.getState(pos.down());
          ToggleState toggleState = (ToggleState) lowerState.getValue(STATE);
          // Variants other than FERN and GRASS break the lower half with drops; FERN and GRASS
          // take the shears path only on a non-remote world.
          if (toggleState != ToggleState.FERN && toggleState != ToggleState.GRASS) {
            world.breakBlock(pos.down(), true);
          } else if (!world.remote) {
            if (player.getHeldItem() != null && player.getHeldItem().getItem() == Items.SHEARS) {
              this.tryActivate(world, pos, lowerState, player);
              // Cleared without the normal drops, because tryActivate has already dropped the
              // tall-grass items.
              world.clear(pos.down());
            } else {
              world.breakBlock(pos.down(), true);
            }
          } else {
            world.clear(pos.down());
          }
        } else {
          world.clear(pos.down());
        }
      }
    } else if (player.abilities.creative && world.getState(pos.up()).getType() == this) {
      world.setState(pos.up(), Blocks.AIR.getDefaultState(), 2);
    }
    super.onPlayerInteract(world, pos, state, player);
  }

  @Override
  public void setBlockBounds(BlockAccess access, Vector32 pos) {
    // The bounds are always the full unit cube, whatever the position or state.
    this.setBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
  }

  @Override
  public void harvestBlock(World world, Player2 player, Vector32 blockPos, BindingState state, TileEntity tileEntity) {
    // The conditions short-circuit, so tryActivate, with its stat and drop effects, runs only for
    // shears on a non-remote lower half. When it succeeds, the inherited harvest and its drops are
    // skipped.
    if (!world.remote && player.getHeldItem() != null && player.getHeldItem().getItem() == Items.SHEARS
        && state.getValue(MODE) == ToggleMode.LOWER && this.tryActivate(world, blockPos, state, player)) {
      return;
    }
    super.harvestBlock(world, player, blockPos, state, tileEntity);
  }

  @Override
  protected BlockStateContainer createBlockState() {
    // Every property used with withValue must be registered here, or state lookups on it would
    // fail.
    return new BlockStateContainer(this, new Property2[] {MODE, STATE, POWER});
  }

  @Override
  public Block.RenderKind getRenderKind() {
    return Block.RenderKind.STANDARD;
  }

  @Override
  public BindingState getActualState(BindingState state, BlockAccess access, Vector32 pos) {
    if (state.getValue(MODE) == ToggleMode.UPPER) {
      BindingState underState = access.getState(pos.down());
      if (underState.getType() == this) {
        // Copies the lower half's variant so both halves report the same STATE; an upper half with
        // nothing of this type below keeps its own value.
        state = state.withValue(STATE, (ToggleState)underState.getValue(STATE));
      }
    }
    return state;
  }

  @Override
  public boolean canSurvive(World world, Vector32 pos) {
    // The space above must also be empty, because the block needs room for its upper half.
    return !super.canSurvive(world, pos)?false:world.isEmpty(pos.up());
  }

  private static CallSite bootstrap(MethodHandles.Lookup caller,String invokedName,MethodType invokedType) {
    MutableCallSite site = new MutableCallSite(invokedType);
    try {
      // The constant bootstrap is bound with caller, site and name first, and the remaining call
      // arguments are collected into an Object[]. explicitCastArguments then boxes the int and
      // long into Integer and Long to fit the site type.
      MethodHandle boot = constantBootstrapHandle().asCollector(Object[].class, invokedType.parameterCount());
      site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(boot, 0, new Object[] { caller, site, invokedName }), invokedType));
    } catch (Exception e) {
      throw new RuntimeException("flashy/av : " + invokedName + " : " + invokedType.toString(), e);
    }
    return site;
  }

  static private Object bootstrapConstant(MethodHandles.Lookup caller,MutableCallSite site,String invokedName,Object[] args) {
    // args[0] and args[1] are the boxed int and long from the first invocation; this call returns
    // the decrypted value itself.
    String value = lookupString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
    // Replace the call site with the decrypted constant, ignoring its arguments.
    MethodHandle mh = MethodHandles.constant(String.class, value);
    site.setTarget(MethodHandles.dropArguments(mh, 0, new Class<?>[] { int.class, long.class }));
    return value;
  }

  /**
   * T is inferred as RuntimeException at call sites, so checked throwables escape without being
   * declared; the method never returns normally.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Holds either a linked object or the LinkageError from linking. Cells 0, 2 and 4 hold the
   * string sites, and cells 1 and 3 hold the bootstrap handles.
   */
  private static final class Linkage {
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);

    final Object value;

    final LinkageError error;

    Linkage(Object value,LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int index,Object value,LinkageError error) {
      // compareAndSet installs an entry only into an empty cell, so racing threads all get back
      // the first entry stored, even when it is an error.
      cells.compareAndSet(index, null, new Linkage(value, error));
      return cells.get(index);
    }

    Object get() {
      if (error == null) {
        return value;
      }
      // A stored error is thrown on every call, so a failed link stays failed.
      throw error;
    }

    static Object site(MethodHandle bootstrap,Object... args) {
      Object site;
      try {
        site = bootstrap.invokeWithArguments(args);
        if (site instanceof CallSite == false) {
          throw new ClassCastException();
        }
        CallSite cs = (CallSite) site;
        // args[2] is the requested MethodType; a site whose target type differs is rejected.
        if (!cs.getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
          }
      } catch (Error t) {
        throw t;
      } catch (Throwable t) {
        // Errors pass through unchanged; any other throwable is wrapped in BootstrapMethodError.
        throw new BootstrapMethodError(t);
      }
      return site;
    }

    static Object constant(MethodHandle bootstrap,Object... args) {
      Object value;
      try {
        // Requires a bootstrap of at least two parameters with Lookup first, then casts the result
        // to the class in args[2] through an identity handle.
        if (bootstrap.type().parameterCount() < 2) {
          throw new BootstrapMethodError();
        }
        if (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        value = bootstrap.invokeWithArguments(args);
        value = MethodHandles.identity((Class<?>)args[2]).invoke(value);
      } catch (Error t) {
        throw t;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
      return value;
    }

    /**
     * A cause that is already a LinkageError is returned as is. Otherwise the exception is mapped,
     * for example NoSuchMethodException to NoSuchMethodError and IllegalAccessException to
     * IllegalAccessError, with IncompatibleClassChangeError for anything else.
     */
    static LinkageError failure(ReflectiveOperationException e) {
      Throwable t = e.getCause();
      if (t instanceof LinkageError) {
        return (LinkageError) t;
      }
      LinkageError n = new IncompatibleClassChangeError(e.getMessage());
      if (e instanceof IllegalAccessException) {
        n = new IllegalAccessError(e.getMessage());
      }
      if (e instanceof NoSuchMethodException) {
        n = new NoSuchMethodError(e.getMessage());
      }
      if (e instanceof NoSuchFieldException) {
        n = new NoSuchFieldError(e.getMessage());
      }
      n.initCause(e.getCause() ==null?e:e.getCause());
      return n;
    }

    /**
     * Same unchecked rethrow as the outer rethrow; callers write throw before it only for the
     * compiler.
     */
    static private <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      throw (T) t;
    }
  }
}
