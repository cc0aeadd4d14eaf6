/*
 * Decides whether a bed can be placed from an item use and, on the server with the place flag set,
 * places it. The foot goes on the clicked spot or the spot above it, and the head goes on the
 * neighbour in the player's facing direction. canPlaceWithRotation checks the side, edit rights,
 * free space and solid ground for both spots in that order. It returns false at the first failed
 * check, so no block changes unless every check passes.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class RotationPlacementRule extends ItemStack
{
   private static final long lookupKey;
   public static boolean assertionsDisabled;

   static {
      lookupKey = CachedNode.combine(0xe460b54702c1d85eL ^ 0xff2fcc9f02d31262L, 0x3c37ee731269afc9L ^ 0xd9c93b652ed89801L, MethodHandles.lookup().lookupClass()).findNext(0xe6873bbfe1643e7bL ^ 0xe6878f8de5421aa3L);
   }

   public RotationPlacementRule() {
      super();
      this.setKind(Kind.BETA);
   }

   @Override
   public boolean canPlaceWithRotation(ItemStack2 stack, Player2 player, World world, Vector32 pos, Direction2 side, float hitX, float hitY, float hitZ) {
      long key = lookupKey ^ (0x692a402c8ce55edaL ^ 0x692a691ed6d03c1dL);
      boolean placeFlag = Flags.isPlaceFlagSet();
      // With the place flag cleared, nothing is checked and the result is whether the world is the
      // remote side.
      if (!placeFlag) {
         return world.isRemote;
      }

      // The remote side answers true without checks, so blocks are only written where isRemote is
      // false.
      if (world.isRemote) {
         if (assertionsDisabled) {
            throw null;
         }

         return (int)((long)-1788252599 ^ -1788252600) != 0;
      }

      // Only a click on the top face can place; every other side gives false.
      if (side != Direction2.UP) {
         return (int)((long)2119322661 ^ 2119322661) != 0;
      }

      // This is read at the clicked spot before any upward move. It decides whether pos shifts and
      // whether the foot counts as free without an air check.
      boolean replaceable = world.getBlockState(pos).getType().isReplaceable(world, pos);
      int facingIndex;
      if (!placeFlag) {
         facingIndex = replaceable ? 1 : 0;
      } else {
         // A non-replaceable target means the block goes on top of it
         if (!replaceable) {
            if (assertionsDisabled) {
               throw null;
            }

            pos = pos.up();
         }

         // Turns yaw into a quarter index from 0 to 3. Yaw 90 gives 1.5, rounded down to 1. Yaw
         // 350 gives 4.39, which becomes 4 and is masked to 0. Yaw -90 gives -0.5, which becomes
         // -1 and is masked to 3.
         facingIndex = MathUtil.floor(player.yaw * 4.0F / 360.0F + 0.5) & (int)((long)-1746039252 ^ -1746039249);
      }

      Direction2 facing = Direction2.fromHorizontalIndex(facingIndex);
      // The head is one step from the foot in the facing direction, and every later check covers
      // both spots.
      Vector32 otherPos = pos.stepBy(facing);

      // The player must be allowed to edit the foot and then the head; either refusal gives false.
      boolean canEdit = player.canEdit(pos, side, stack);
      if (!placeFlag) {
         return canEdit;
      }

      if (!canEdit) {
         return (int)((long)-1437251298 ^ -1437251298) != 0;
      }

      if (assertionsDisabled) {
         throw null;
      }

      canEdit = player.canEdit(otherPos, side, stack);
      if (!placeFlag) {
         return canEdit;
      }

      if (assertionsDisabled) {
         throw null;
      }

      if (!canEdit) {
         return (int)((long)-1437251298 ^ -1437251298) != 0;
      }

      if (assertionsDisabled) {
         throw null;
      }

      boolean otherReplaceable = world.getBlockState(otherPos).getType().isReplaceable(world, otherPos);

      // Each half needs a replaceable or empty spot
      boolean firstFree = replaceable;
      // A spot that is not replaceable still counts as free if it holds air. For the foot, this is
      // the spot after any upward move.
      if (placeFlag) {
         if (!firstFree) {
            if (assertionsDisabled) {
               throw null;
            }

            firstFree = world.isAir(pos);
            if (assertionsDisabled) {
               throw null;
            }

            if (!firstFree) {
               if (assertionsDisabled) {
                  throw null;
               }

               firstFree = (int)((long)-1367048605 ^ -1367048605) != 0;
               if (assertionsDisabled) {
                  throw null;
               }
            } else {
               firstFree = (int)((long)-21808131 ^ -21808132) != 0;
            }
         }
      } else if (assertionsDisabled) {
         throw null;
      }

      boolean secondFree = otherReplaceable;
      if (placeFlag) {
         if (!secondFree) {
            if (assertionsDisabled) {
               throw null;
            }

            secondFree = world.isAir(otherPos);
            if (assertionsDisabled) {
               throw null;
            }

            if (!secondFree) {
               if (assertionsDisabled) {
                  throw null;
               }

               secondFree = (int)((long)-1872007912 ^ -1872007912) != 0;
               if (assertionsDisabled) {
                  throw null;
               }
            } else {
               secondFree = (int)((long)-1438188750 ^ -1438188749) != 0;
            }
         }
      } else if (assertionsDisabled) {
         throw null;
      }

      if (!placeFlag) {
         return firstFree;
      }

      if (!firstFree) {
         return (int)((long)266085224 ^ 266085224) != 0;
      }

      if (assertionsDisabled) {
         throw null;
      }

      if (!placeFlag) {
         return secondFree;
      }

      if (assertionsDisabled) {
         throw null;
      }

      if (!secondFree) {
         return (int)((long)266085224 ^ 266085224) != 0;
      }

      if (assertionsDisabled) {
         throw null;
      }

      // The foot and the head each need a block with a solid top directly below.
      boolean solidBelow = World.hasSolidTop(world, pos.down());
      if (!placeFlag) {
         return solidBelow;
      }

      if (assertionsDisabled) {
         throw null;
      }

      if (!solidBelow) {
         return (int)((long)266085224 ^ 266085224) != 0;
      }

      if (assertionsDisabled) {
         throw null;
      }

      solidBelow = World.hasSolidTop(world, otherPos.down());
      if (!placeFlag) {
         return solidBelow;
      }

      if (assertionsDisabled) {
         throw null;
      }

      if (!solidBelow) {
         return (int)((long)266085224 ^ 266085224) != 0;
      }

      if (assertionsDisabled) {
         throw null;
      }

      // The foot state has POWERED false and the chosen facing. The head reuses it with only MODE
      // changed, so both halves face the same way.
      BindingState state = Blocks.BED.getDefaultState().withValue(HalfBlock.POWERED, Boolean.valueOf((int)((long)802935198 ^ 802935198) != 0)).withValue(HalfBlock.FACING, facing).withValue(HalfBlock.MODE, BlockMode.FOOT);
      boolean placed = world.setBlockState(pos, state, (int)((long)1216908329 ^ 1216908330));
      if (!placeFlag) {
         return placed;
      }

      // The head is written only if the foot was set.
      if (placed) {
         if (assertionsDisabled) {
            throw null;
         }

         world.setBlockState(otherPos, state.withValue(HalfBlock.MODE, BlockMode.HEAD), (int)((long)1733340797 ^ 1733340798));
      }

      // One item is used up, and true is returned whether or not the foot write succeeded.
      stack.count -= (int)((long)1630776054 ^ 1630776055);
      return (int)((long)262482104 ^ 262482105) != 0;
   }

   private static GameException unwrapError(GameException error) {
      return error;
   }
}
