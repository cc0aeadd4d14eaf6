/*
 * Decides whether a block at a position passes a two-stage test. matches first runs the
 * type-and-state filter in matchesEntity, and only calls matchesBlock if that filter passes.
 * matchesBlock then requires a horizontal neighbour of the gravityBlock type and a solid block
 * directly below. Separately, loadModel stores a shared Handle built from gravityBlock's default
 * state, and getModel returns it.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class EntityChecks
{
  /**
   * Holds null until loadModel runs, so getModel returns null before that call.
   */
  private static Handle model;
  private static final long lookupKey;
  
  /**
   * The world is only read when the block-type filter passes, so rejected types cost no neighbour
   * lookups.
   */
  public static boolean matches(BlockAccess world, Block block, BindingState state, Vector32 pos)
  {
    long l = lookupKey ^ (0x6667d4ae33116272L ^ 0x6667f4e81a5a59c1L);
    boolean result;
    try
    {
      if (!matchesEntity(block, state)) {
        // Returns false without touching the world.
        return (int)((long) 552911100 ^ 552911100) != 0;
      }
      result = matchesBlock(world, pos);
    }
    catch (FlashyException e)
    {
      // Any FlashyException from either stage is rethrown unchanged.
      throw passThrough(e);
    }
    return result;
  }
  
  // Returns the exception unchanged so that callers can rethrow it.
  private static FlashyException passThrough(FlashyException e)
  {
    return e;
  }
  
  public static BindingState getDefaultState()
  {
    return Blocks.gravityBlock.getDefaultState();
  }
  
  public static void loadModel()
  {
    // Needs GameContext's registry and factory to be ready, and each call replaces the stored
    // handle.
    model = GameContext.getInstance().getRegistry().getFactory().getHandle(Blocks.gravityBlock.getDefaultState());
  }
  
  private static boolean matchesBlock(BlockAccess world, Vector32 pos)
  {
    long l = lookupKey ^ (0x74efbe073d26f018L ^ 0x74ef9093313d6e1eL);
    Block target = Blocks.gravityBlock;
    try
    {
      // Only when one of the four neighbours is the target block does the block below decide.
      if (world.getBlockState(pos.north()).getType() != target
        && world.getBlockState(pos.south()).getType() != target
        && world.getBlockState(pos.west()).getType() != target
        && world.getBlockState(pos.east()).getType() != target) {
        return (int)((long) -1213961107 ^ -1213961107) != 0;
      }
    }
    catch (FlashyException e)
    {
      throw passThrough(e);
    }
    // If the east neighbour is gravityBlock and the block below is solid, the result is true; with
    // no such neighbour, the check above has already returned false.
    return world.getBlockState(pos.down()).getType().isSolid();
  }
  
  private static boolean matchesEntity(Block block, BindingState state)
  {
    long l = lookupKey ^ (0xd1b9717d63d29e64L ^ 0xd1b912f1ac6a595fL);
    // While the flag is active, only the block's ignored flag decides, and every type check below
    // is skipped.
    boolean active = Flags.isActive();
    try
    {
      if (active) {
        return block.isIgnored();
      }
      // Ignored, solid or MoverBlock blocks are rejected before any class test can accept them.
      if (block.isIgnored() || block.isSolid() || (block instanceof MoverBlock)) {
        return (int)((long) 1076977674 ^ 1076977674) != 0;
      }
      // CountedBlock alone does not qualify, only in combination with one of these five types.
      if ((block instanceof CountedBlock)
        && ((block instanceof BlockSupportDependent)
          || (block instanceof ToggleBlock)
          || (block instanceof AbstractModeSelector)
          || (block instanceof GrowableBlock)
          || (block instanceof TwoByTwoBlock))) {
        return (int)((long) -1676197464 ^ -1676197463) != 0;
      }
      if ((block instanceof PlantBlock)
        || (block instanceof RepeaterBlock)
        || (block instanceof BlockWeb)
        || (block instanceof FlashyBlock2)
        || (block instanceof PoweredBlock)
        || (block instanceof RailBlock)) {
        return (int)((long) 385786033 ^ 385786032) != 0;
      }
      // A PoweredBlock2 passes only when its SIDE_PROPERTY value is UP.
      if ((block instanceof PoweredBlock2) && (state.getValue(WireBlock3.SIDE_PROPERTY) == Direction2.UP)) {
        return (int)((long) -532609957 ^ -532609958) != 0;
      }
      // Any block not matched above and not a CipherBlock is rejected.
      if (!(block instanceof CipherBlock)) {
        return (int)((long) 495360456 ^ 495360456) != 0;
      }
      Comparable variant = state.getValue(CipherBlock.variant);
      // Only the PRIMARY and SECONDARY variants pass, and any other variant returns false.
      if ((variant != CipherBlock.Variant.PRIMARY) && (variant != CipherBlock.Variant.SECONDARY)) {
        return (int)((long) 495360456 ^ 495360456) != 0;
      }
      return (int)((long) 855133943 ^ 855133942) != 0;
    }
    catch (FlashyException e)
    {
      throw passThrough(e);
    }
  }
  
  public static Handle getModel()
  {
    return model;
  }
  
  static
  {
    lookupKey = CachedNode.of(0x56b293f9fc530d86L ^ 0x26d2e2b8ca226437L,
        0xa18be15e8f2a287dL ^ 0xbb6f706a6a9d6f2cL, MethodHandles.lookup().lookupClass())
        .resolve(0x4bb8020a3c0b1f9fL ^ 0x4bb8fc2864496b07L);
    model = null;
  }
}
