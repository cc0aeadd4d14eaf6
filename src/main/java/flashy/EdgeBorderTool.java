/*
 * Places a block as a two-high pair when used on an upward face, setting its lower and upper
 * halves at the chosen position and the one above. onPointerApply checks the face, placement
 * position and permission, then hands off to resolveBorderFlags, which picks the side type from
 * the neighbours and writes both halves.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class EdgeBorderTool extends ItemStack
{
  private static final long decodeKey = CachedNode.combine(0x45E7422215313275L ^ 0xDBCEF09A54DFB44BL, 0x5153FC744825A9FCL ^ 0xD720D8FEE476D337L,
      MethodHandles.lookup().lookupClass()).findNext(0xE3331FFF4FE7DF14L ^ 0xE333E45C320E5433L);
  private Block              tileMap;
  
  /**
   * Each side's solid count is 0 to 2, one for the neighbour and one for the block above it. With
   * the flag on, counter solid 1 and clockwise solid 2 gives side true and so RIGHT, even if
   * neither neighbour holds the block.
   */
  public static void resolveBorderFlags(World world, Vector32 pos, Direction2 facing,
      Block block)
  {
    long key = (decodeKey ^ (0x255572E6CD077268L ^ 0x25552A016858AAE3L));
    boolean debug = Flags.isActive();
    Vector32 clockwisePos = pos.stepBy(facing.clockwise());
    Vector32 counterPos = pos.stepBy(facing.counterClockwise());
    
    int counterSolid = ((world.stateAt(counterPos).getType().isSolid()) ? 1 : 0) + ((world
        .stateAt(counterPos.up()).getType().isSolid()) ? 1 : 0);
    
    int clockwiseSolid = ((world.stateAt(clockwisePos).getType().isSolid()) ? 1 : 0) + ((world
        .stateAt(clockwisePos.up()).getType().isSolid()) ? 1 : 0);
    // without the flag only the lower neighbour is compared with the block
    boolean counterHasBlock = (world.stateAt(counterPos).getType() == block) || (debug && world
        .stateAt(counterPos.up()).getType() == block);
    boolean clockwiseHasBlock = (world.stateAt(clockwisePos).getType() == block) || (debug && world
        .stateAt(clockwisePos.up()).getType() == block);
    
    // without the flag the side type follows the counter-clockwise neighbour alone
    boolean side = debug ? (counterHasBlock && !clockwiseHasBlock) || (clockwiseSolid > counterSolid)
        : counterHasBlock;
    
    Vector32 abovePos = pos.up();
    
    // One base state carries facing and side type, so the two halves differ only in connection
    // type.
    BindingState state = block.getDefaultState().withValue(RedstoneWire.facing, facing)
        .withValue(RedstoneWire.sideType, side ? RedstoneWire.SideType.RIGHT :
            RedstoneWire.SideType.LEFT);
    
    // The lower half gets connection LOWER and the upper half UPPER; both share the facing and side
    // type.
    world.setBlock(pos, state.withValue(RedstoneWire.connectionType,
        RedstoneWire.ConnectionType.LOWER), 2);
    world.setBlock(abovePos, state.withValue(RedstoneWire.connectionType,
        RedstoneWire.ConnectionType.UPPER), 2);
    
    // Neighbours are notified only after both halves are set, so they never see a lone half.
    world.notifyNeighbors(pos, block);
    world.notifyNeighbors(abovePos, block);
  }
  
  @Override
  public boolean onPointerApply(ItemStack2 stack, Player2 player, World world,
      Vector32 pos, Direction2 side, float hitX, float hitY, float hitZ)
  {
    long key = (decodeKey ^ (0xA94F6A4C662F7F15L ^ 0xA94F02F910295080L));
    // Any face other than the top rejects the use and consumes nothing.
    if (side != Direction2.UP) return false;
    
    // Since side is UP here, placement shifts one position up when the clicked block's type
    // reports it cannot survive where it is.
    if (!world.stateAt(pos).getType().canSurvive(world, pos)) pos = pos.stepBy(side);
    
    if (!player.canUse(pos, side, stack)) return false;
    if (!tileMap.canPlaceBlockAt(world, pos)) return false;
    
    resolveBorderFlags(world, pos, Direction2.fromIndex(player.facingIndex), tileMap);
    
    // One item is used only once every check has passed and both halves are placed.
    stack.count -= 1;
    
    return true;
  }
  
  /**
   * The given block is what each successful use places.
   */
  public EdgeBorderTool(Block block)
  {
    tileMap = block;
    setTab(Kind.GAMMA);
  }
}
