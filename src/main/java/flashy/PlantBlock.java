/*
 * A plant block whose STAGE property holds a PlantStage and which stands only on what
 * isSupportBlock accepts beneath it. Age and stage convert through PlantStage.fromAge and
 * getAgeValue, which getStateByAge, getAge, getAnalogOutput and the seed drop all rely on. STAGE
 * is built once in a static initializer that decrypts its name with DES, so a failure there leaves
 * the class unusable. Random ticks replace the plant with toggleBlock as GRASS or FERN.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PlantBlock extends BlockSupportDependent implements Fertilizable {
  private static final long KEY = CachedNode
      .combine(0xCDBA9BC7F23F0027L, 0x345BC4B2E26BBE9DL, MethodHandles.lookup().lookupClass())
      .findNext(0x90B048C347DL);

  /**
   * An enum property over all PlantStage values, and the only property createBlockState registers.
   */
  public static final EnumLookup STAGE;

  // Derives a DES key from KEY and decrypts the name of the stage property
  static {
    // Any throwable is rethrown unchanged and escapes the initializer, which the JVM reports as
    // ExceptionInInitializerError for non-Error throwables.
    try {
      long k0 = KEY;
      k0 ^= 0x212B8B7F0CA3L;
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      // Mode 2 is Cipher.DECRYPT_MODE, used with an all-zero IV.
      int cipherMode = 2;
      SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
      byte[] secretKeyData = new byte[8];
      int i = 0;
      secretKeyData[i] = (byte) (k0 >>> 56);
      // Stores k0 big-endian. For i = 2, the left shift by 16 drops the top two bytes and >>>56
      // leaves the third.
      for (i = 1; i < 8;) {
        secretKeyData[i] = (byte) (k0 << (i << 3) >>> 56);
        i++;
      }
      cipher.init(cipherMode,
          secretKeyFactory.generateSecret(new DESKeySpec(secretKeyData)),
          new IvParameterSpec(new byte[8]));
      byte[] plainInput = "".getBytes("ISO-8859-1");
      byte[] encryptToken = cipher.doFinal(plainInput);
      String plainString = decodeString(encryptToken).intern();
      String decodedPlain = plainString;
      STAGE = EnumLookup.ofAll(decodedPlain, PlantStage.class);
    } catch (Throwable crash) {
      throw rethrow(crash);
    }
  }

  @Override
  public int getTickChance() {
    int tickChance = ColorTableFallback.lookup(0.5D, 1.0D);
    return tickChance;
  }

  @Override
  public boolean checkSupport(final World world, final Vector32 currentPos, final BindingState currentState) {
    // Only the block directly below matters; the plant's own state is not consulted.
    BindingState under = world.getBlockState(currentPos.down());
    boolean valid = isSupportBlock(under.getType());
    return valid;
  }

  @Override
  public BindingState getStateByAge(final int age) {
    BindingState state = getDefaultState().withValue(STAGE, PlantStage.fromAge(age));
    return state;
  }

  @Override
  public int getStrength(final BlockAccess access, final Vector32 pos,
      final int strength) {
    // Returns the block-light level at pos and ignores the passed strength.
    int light = access.levelAt(BlockProperties.BLOCK_LIGHT, pos);
    return light;
  }

  @Override
  public boolean isFertile(final World world, final Vector32 pos) {
    // 193525281 is odd, so XOR with 1 gives 193525280, which is nonzero, and the result is true.
    boolean fertile = (1 ^ 193525281) != 0;
    return fertile;
  }

  @Override
  public int getAge(final BindingState state) {
    int age = ((PlantStage) state.getValue(STAGE)).getAgeValue();
    return age;
  }

  @Override
  public int getSignalOf(final BindingState blockState) {
    long k0 = KEY;
    k0 ^= 0xAAE0FD46067L;
    // States of other blocks get the inherited answer, and SPROUT gets the fixed 0xFFFFFF.
    if (blockState.getType() != this)
      return super.getSignalOf(blockState);
    PlantStage s = (PlantStage) blockState.getValue(STAGE);
    if (s == PlantStage.SPROUT) {
      int res = 0xFFFFFF;
      return res;
    }
    int res = ColorTableFallback.lookup(0.5D, 1.0D);
    return res;
  }

  @Override
  public void onNeighborChange(final World worldIn, final Player2 playerIn,
      final Vector32 pos, final BindingState state, final TileEntity tileEntity) {
    long k0 = KEY;
    k0 ^= 0x12357D784BF0L;
    boolean dbg = Flags.isDebug();
    Player2 player = playerIn;
    // Runs only on a non-remote world. A held seed stack records this block's stat and drops a
    // plant item whose metadata is the current age. With isDebug true, that path returns and skips
    // the inherited handler; otherwise the inherited handler still runs.
    if (!worldIn.isRemote) {
      ItemStack2 stack = player.getHeldItem();
      if (!dbg || stack != null) {
        player = playerIn;
        if (dbg)
          stack = player.getHeldItem();
        if (stack != null && stack.getItem() == Items.seeds) {
          player = playerIn;
          player.addStat(Action3.mineBlockStats[Block.getId(this)]);
          dropStack(worldIn, pos, new ItemStack2(Blocks.plant, 1,
              ((PlantStage) state.getValue(STAGE)).getAgeValue()));
          if (dbg)
            return;
        }
      }
    }
    super.onNeighborChange(worldIn, playerIn, pos, state, tileEntity);
  }

  @Override
  protected BlockStateContainer createBlockState() {
    BlockStateContainer container = new BlockStateContainer(this, new Property2[] { STAGE });
    return container;
  }

  @Override
  public void addSubItems(final ItemStack itemIn, final Kind composite, final List subItems) {
    // Adds metadata 1 and 2 only; the loop stops before 3 and never adds 0.
    int i = 1;
    for (; i < 3;) {
      subItems.add(new ItemStack2(itemIn, 1, i));
      i++;
    }
  }

  @Override
  public int getAnalogOutput(final World worldIn,
      final Vector32 pos) {
    // Delegates to whichever block now occupies pos, not necessarily this one.
    BindingState lowerState = worldIn.getBlockState(pos);
    int analogOutput = lowerState.getType().getAge(lowerState);
    return analogOutput;
  }

  @Override
  public RenderType getRenderType() {
    RenderType type = RenderType.CUTOUT;
    return type;
  }

  @Override
  public void randomTick(final World worldIn, final Random random,
      final Vector32 pos, final BindingState state) {
    long k0 = KEY;
    k0 ^= 0x35DC194C1A29L;
    ToggleState toggleState = ToggleState.GRASS;
    // GRASS unless the plant is RIPE, which gives FERN.
    if (state.getValue(STAGE) == PlantStage.RIPE)
      toggleState = ToggleState.FERN;
    if (!Blocks.toggleBlock.canPlace(worldIn, pos))
      return;
    // The XOR yields flag value 2, since 26 ^ 24 = 2.
    Blocks.toggleBlock.setState(worldIn, pos, toggleState, 1024755026 ^ 1024755024);
  }

  @Override
  public boolean canTick(final World worldIn, final Random random,
      final Vector32 pos, final BindingState state) {
    // 2137625782 is even, so XOR with 1 gives 2137625783, which is nonzero, and the result is
    // true.
    boolean canTick = (1 ^ 2137625782) != 0;
    return canTick;
  }

  @Override
  public ItemStack getItemDrop(final BindingState state, final Random rand, final int fortune) {
    long k0 = KEY;
    k0 ^= 0x6CA2720BF5CBL;
    // One chance in eight for a seed, otherwise null.
    boolean rollSeed = rand.nextInt(8) == 0;
    ItemStack result = rollSeed ? Items.seed : null;
    return result;
  }

  @Override
  public int getDropCount(final int fortune, final Random random) {
    int drop = 1;
    // Example: fortune 2 gives nextInt(5), so 1 to 5 drops. A negative fortune makes the bound 0
    // or less, which nextInt rejects.
    int maxExtra = fortune * 2;
    int res = drop + random.nextInt(maxExtra + 1);
    return res;
  }

  // Decodes a UTF-8-like byte sequence into a string
  private static String decodeString(byte[] b) {
    // Bytes below 0xC0 map to one char, lead bytes below 0xE0 take one continuation byte, and
    // higher ones take two. Example: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9. A three-byte lead
    // within the last two bytes is dropped, so j can end below b.length.
    int j = 0;
    char[] c = new char[b.length];
    for (int i = 0; i < (c.length);) {
      int b1 = 0xFF & b[i];
      if (b1 < 0xC0) {
        c[j++] = (char) b1;
      } else if (b1 < 0xE0)
        c[j++] = (char) ((0x1F & b1) << 6
            | (0x3F & b[++i]));
      else if (i < (c.length - 2)) {
        char ch = (char) ((0x0F & b1) << 12);
        ch |= (char) ((0x3F & b[++i])
            << 6);
        ch |= (char) (0x3F & b[++i]);
        c[j++] = ch;
      }
      ++i;
    }
    return new String(c, 0, j);
  }

  private static FlashyException passThrough(FlashyException e) {
    return e;
  }

  @Override
  public boolean isMature(final World worldIn, final Vector32 pos,
      final BindingState state, final boolean isClient) {
    long k0 = KEY;
    k0 ^= 0xDA64172F61FL;
    // Any stage other than SPROUT counts as mature.
    boolean mature = state.getValue(STAGE) != PlantStage.SPROUT;
    return mature;
  }

  protected PlantBlock() {
    super(BlockState2.STATE_6);
    setDefaultState(this.blockState.getDefaultState().withValue(STAGE, PlantStage.SPROUT));
    final float width = 0.4f;
    // A width of 0.4 gives bounds 0.1 to 0.9 on x and z, and a height of 0.8.
    setBounds(0.5f - width, 0.0f, 0.5f - width, 0.5f + width, 0.8f, 0.5f + width);
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable crash) throws T {
    throw (T) crash;
  }

}
