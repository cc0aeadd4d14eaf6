/*
 * Grows a chain of room pieces outward from an existing piece's bounding box. The three attach
 * methods turn the piece's orientation into the next block position and a heading, using the
 * lazily built direction table. attachRoom then decides between a weighted slot pick and a
 * SeededMutation piece. pickRoom rolls against the slot weights in the SlotRegistry. It updates
 * the registry's shared usage counts, last-used slot and slot lists, so each placement changes the
 * odds for later ones.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

/**
 * Base class for room pieces; subclasses call the attach methods to request neighbours and share
 * the templates list.
 */
abstract class RoomGenerator extends ShapeFeature {
   private static final long key = CachedNode.of(0xbb31e9c1e077829fL ^ 0xb39b1334d8c2387fL, 0xdfa22c577f3eb5a0L ^ 0xc1d34f47f1f20a37L, MethodHandles.lookup().lookupClass()).derive(0xadb815aa87ab2f34L ^ 0xadb8e5095fb274a4L);
   protected static final List templates;
   private static int[] directionOrdinals;

   /**
    * Picks from registry.slots, or from registry.enabledSlots when secondary is set, with depth
    * raised by one. This only happens while x and z are both within 112 of the registry bounds'
    * minX and minZ. A piece picked this way is recorded in both pieces and registry.allSlots.
    * Outside that range the SeededMutation piece is returned without being added to either list.
    */
   private ShapeFeature attachRoom(SlotRegistry registry, List pieces, Random random, int x, int y, int z, Direction2 direction, int depth, boolean secondary) {
      long localKey = key ^ (0x78fa0286f2597691L ^ 0x78fa008abacc9fc5L);
      if (Math.abs(x - registry.getBounds().minX) <= (523184188 ^ 523184204) && Math.abs(z - registry.getBounds().minZ) <= (1816712772 ^ 1816712756)) {
         List weights = registry.slots;
         if (secondary) {
            weights = registry.enabledSlots;
         }

         RoomGenerator room = this.pickRoom(registry, weights, pieces, random, x, y, z, direction, depth + (-833981899 ^ -833981900));
         if (room != null) {
            pieces.add(room);
            registry.allSlots.add(room);
         }

         return room;
      } else {
         return SeededMutation.create(pieces, random, x, y, z, direction, depth);
      }
   }

   /**
    * Stores no fields of its own in the tag.
    */
   @Override
   protected void readTag(CompoundTag tag) {
   }

   protected RoomGenerator(int order) {
      super(order);
   }

   /**
    * Steps one block past the face the piece is oriented toward and keeps the same heading. For
    * example, a piece facing NORTH (case 3) attaches at minZ - 1. Horizontal offset moves along
    * the face and vertical offset is added to minY.
    */
   protected ShapeFeature attachInDirection(SlotRegistry registry, List pieces, Random random, int horizontalOffset, int verticalOffset, boolean secondary) {
      long localKey = key ^ (0xd3a753e545260e49L ^ 0xd3a70ebcd0c2ad0fL);
      // A piece without an orientation has no face to attach to. UP, DOWN and any ordinal missing
      // from the table also end in null.
      if (this.orientation == null) {
         return null;
      } else {
         switch(getDirectionOrdinals()[this.orientation.ordinal()]) {
            case 1:
            case 2:
            default:
               return null;
            case 3:
               return this.attachRoom(registry, pieces, random, this.bounds.minX + horizontalOffset, this.bounds.minY + verticalOffset, this.bounds.minZ - (-2063762256 ^ -2063762255), this.orientation, this.getOrder(), secondary);
            case 4:
               return this.attachRoom(registry, pieces, random, this.bounds.minX + horizontalOffset, this.bounds.minY + verticalOffset, this.bounds.maxZ + (934925681 ^ 934925680), this.orientation, this.getOrder(), secondary);
            case 5:
               return this.attachRoom(registry, pieces, random, this.bounds.minX - (798144314 ^ 798144315), this.bounds.minY + verticalOffset, this.bounds.minZ + horizontalOffset, this.orientation, this.getOrder(), secondary);
            case 6:
               return this.attachRoom(registry, pieces, random, this.bounds.maxX + (-1135759609 ^ -1135759610), this.bounds.minY + verticalOffset, this.bounds.minZ + horizontalOffset, this.orientation, this.getOrder(), secondary);
         }
      }
   }

   public RoomGenerator() {
   }

   @Override
   protected void writeTag(CompoundTag tag) {
   }

   // Sum of all slot weights, or -1 when no slot has room for another placement.
   private int totalWeight(List weights) {
      boolean hasRoom = false;
      int total = 0;

      for (Object entry : weights) {
         TypeSlot slot = (TypeSlot) entry;
         if (slot.level > 0 && slot.usage < slot.level) {
            hasRoom = true;
         }

         total += slot.index;
      }

      return hasRoom ? total : (-815526930 ^ 815526929);
   }

   // Lazily built switch table from direction ordinals to case numbers.
   static int[] getDirectionOrdinals() {
      long localKey = key ^ (0x284222cbe59cf09eL ^ 0x28427b0610599394L);
      if (directionOrdinals != null) {
         return directionOrdinals;
      } else {
         int[] ordinals = new int[Direction2.values().length];

         try {
            ordinals[Direction2.DOWN.ordinal()] = 1188757331 ^ 1188757330;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Direction2.EAST.ordinal()] = 1468321449 ^ 1468321455;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Direction2.NORTH.ordinal()] = -2088942834 ^ -2088942835;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Direction2.SOUTH.ordinal()] = -1086217756 ^ -1086217760;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Direction2.UP.ordinal()] = -797673353 ^ -797673355;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Direction2.WEST.ordinal()] = 1359294625 ^ 1359294628;
         } catch (NoSuchFieldError ignored) {
         }

         directionOrdinals = ordinals;
         return directionOrdinals;
      }
   }

   /**
    * Attaches to the side rather than the front. A NORTH- or SOUTH-facing piece attaches at maxX +
    * 1 heading EAST. A WEST- or EAST-facing piece attaches at maxZ + 1 heading SOUTH. Unlike
    * attachInDirection, the first int is the vertical offset and the second the horizontal one.
    */
   protected ShapeFeature attachDirectional(SlotRegistry registry, List pieces, Random random, int verticalOffset, int horizontalOffset, boolean secondary) {
      long localKey = key ^ (0x58b4f0f127ad9517L ^ 0x58b4c19a39e1fd97L);
      if (this.orientation == null) {
         return null;
      } else {
         switch(getDirectionOrdinals()[this.orientation.ordinal()]) {
            case 1:
            case 2:
            default:
               return null;
            case 3:
               return this.attachRoom(registry, pieces, random, this.bounds.maxX + (639966264 ^ 639966265), this.bounds.minY + verticalOffset, this.bounds.minZ + horizontalOffset, Direction2.EAST, this.getOrder(), secondary);
            case 4:
               return this.attachRoom(registry, pieces, random, this.bounds.maxX + (1525408609 ^ 1525408608), this.bounds.minY + verticalOffset, this.bounds.minZ + horizontalOffset, Direction2.EAST, this.getOrder(), secondary);
            case 5:
               return this.attachRoom(registry, pieces, random, this.bounds.minX + horizontalOffset, this.bounds.minY + verticalOffset, this.bounds.maxZ + (-960535929 ^ -960535930), Direction2.SOUTH, this.getOrder(), secondary);
            case 6:
               return this.attachRoom(registry, pieces, random, this.bounds.minX + horizontalOffset, this.bounds.minY + verticalOffset, this.bounds.maxZ + (1138403469 ^ 1138403468), Direction2.SOUTH, this.getOrder(), secondary);
         }
      }
   }

   /**
    * Accepts only a non-null box whose lowest y is above 10.
    */
   protected static boolean isInside(BoundingBox box) {
      long localKey = key ^ (0x6cecb600ca0834a4L ^ 0x6ceca5c1d4bb617cL);
      return box != null && box.minY > (1722928518 ^ 1722928524);
   }

   /**
    * Mirror of attachDirectional toward the other side. NORTH or SOUTH gives minX - 1 heading
    * WEST, and WEST or EAST gives minZ - 1 heading NORTH.
    */
   protected ShapeFeature attachOpposite(SlotRegistry registry, List pieces, Random random, int verticalOffset, int horizontalOffset, boolean secondary) {
      long localKey = key ^ (0x3f52d91f1c1ed40dL ^ 0x3f52e28de13e2cf7L);
      if (this.orientation == null) {
         return null;
      } else {
         switch(getDirectionOrdinals()[this.orientation.ordinal()]) {
            case 1:
            case 2:
            default:
               return null;
            case 3:
               return this.attachRoom(registry, pieces, random, this.bounds.minX - (2037455794 ^ 2037455795), this.bounds.minY + verticalOffset, this.bounds.minZ + horizontalOffset, Direction2.WEST, this.getOrder(), secondary);
            case 4:
               return this.attachRoom(registry, pieces, random, this.bounds.minX - (-1481966756 ^ -1481966755), this.bounds.minY + verticalOffset, this.bounds.minZ + horizontalOffset, Direction2.WEST, this.getOrder(), secondary);
            case 5:
               return this.attachRoom(registry, pieces, random, this.bounds.minX + horizontalOffset, this.bounds.minY + verticalOffset, this.bounds.minZ - (-942477863 ^ -942477864), Direction2.NORTH, this.getOrder(), secondary);
            case 6:
               return this.attachRoom(registry, pieces, random, this.bounds.minX + horizontalOffset, this.bounds.minY + verticalOffset, this.bounds.minZ - (-1753062744 ^ -1753062743), Direction2.NORTH, this.getOrder(), secondary);
         }
      }
   }

   // Makes up to five weighted picks from the slots; if none yields a room, SeededMutation supplies the piece.
   private RoomGenerator pickRoom(SlotRegistry registry, List weights, List pieces, Random random, int x, int y, int z, Direction2 direction, int depth) {
      long localKey = key ^ (0x16b0803165127a00L ^ 0x16b0a817677cf0caL);
      // The total must be positive before random.nextInt can be called. That means at least one
      // slot must have room and the weights must sum above zero. Depth must also be 30 or less.
      int total = this.totalWeight(weights);
      boolean canAdd = total > 0 && depth <= (225675378 ^ 225675372);
      int attempts = 0;

      while (canAdd && attempts < (-892929720 ^ -892929715)) {
         attempts++;
         // Each weight is subtracted in list order until the roll goes negative. With weights 10,
         // 20 and 30 the total is 60, and a roll of 25 becomes 15 and then -5, so the second slot
         // is chosen.
         int roll = random.nextInt(total);

         for (Object entry : weights) {
            TypeSlot slot = (TypeSlot) entry;
            roll -= slot.index;
            if (roll < 0) {
               // a slot not allowed at this depth, or repeating the last one, ends this attempt
               if (!slot.isFlagSet(depth) || slot == registry.slotType && !slot.enabled) {
                  break;
               }

               // When createPiece returns null the roll stays negative. The next slot in the list
               // is then checked and tried in the same attempt.
               RoomGenerator room = RoomPieces.createPiece(slot, pieces, random, x, y, z, direction, depth);
               if (room != null) {
                  // Usage counts placements against the slot's level, which totalWeight uses to
                  // decide whether any slot still has room.
                  slot.usage += 2130811033 ^ 2130811032;
                  // Remembering the slot lets the next pick reject it as a repeat unless its
                  // enabled flag is set.
                  registry.slotType = slot;
                  if (!slot.isReady()) {
                     // The slot is removed from the registry's own list, so it stays out of later
                     // picks. The method returns right after, which ends the iteration over the
                     // list being changed.
                     weights.remove(slot);
                  }

                  return room;
               }
            }
         }
      }

      // Reached when no slot has room, depth is past 30, or all five attempts fail.
      return SeededMutation.create(pieces, random, x, y, z, direction, depth);
   }

   static {
      // Builds twelve StackEntry records, one per item or block, in fixed index order from 0 to
      // 11. They are shared through templates with every RoomGenerator subclass.
      StackEntry[] entries = new StackEntry[-581295941 ^ -581295945];
      entries[1451168883 ^ 1451168883] = new StackEntry(Items.diamond, 941486274 ^ 941486274, 830051686 ^ 830051687, 2106251592 ^ 2106251595, -203632966 ^ -203632961);
      entries[1768757701 ^ 1768757700] = new StackEntry(Items.ironIngot, 179854831 ^ 179854831, -935909585 ^ -935909586, -301612192 ^ -301612187, 1324726265 ^ 1324726268);
      entries[-1265295774 ^ -1265295776] = new StackEntry(Items.goldIngot, -1655596185 ^ -1655596185, -992754298 ^ -992754297, 1243738997 ^ 1243738998, -1518836601 ^ -1518836600);
      entries[801025541 ^ 801025542] = new StackEntry(Items.goldenSword, 671115201 ^ 671115201, 1674082414 ^ 1674082415, -995743872 ^ -995743871, -1112841149 ^ -1112841146);
      entries[622271804 ^ 622271800] = new StackEntry(Items.goldenChestplate, 1430860423 ^ 1430860423, 1473865445 ^ 1473865444, 353242576 ^ 353242577, -791219359 ^ -791219356);
      entries[1802341689 ^ 1802341692] = new StackEntry(Items.flintAndSteel, 1017725274 ^ 1017725274, 726030805 ^ 726030804, -1219466956 ^ -1219466955, -1750480295 ^ -1750480292);
      entries[373646418 ^ 373646420] = new StackEntry(Items.netherWart, -1047910765 ^ -1047910765, -1772573787 ^ -1772573786, 626219921 ^ 626219926, 578269511 ^ 578269506);
      entries[-881711738 ^ -881711743] = new StackEntry(Items.saddle, 1550842233 ^ 1550842233, 1834347110 ^ 1834347111, 39621798 ^ 39621799, -666956724 ^ -666956730);
      entries[1110187336 ^ 1110187328] = new StackEntry(Items.goldenHorseArmor, -1802231301 ^ -1802231301, -688198484 ^ -688198483, -1964364711 ^ -1964364712, -1876945288 ^ -1876945296);
      entries[-667743260 ^ -667743251] = new StackEntry(Items.ironHorseArmor, 802454921 ^ 802454921, -1532369665 ^ -1532369666, 2061361304 ^ 2061361305, 873333332 ^ 873333329);
      entries[117995440 ^ 117995450] = new StackEntry(Items.diamondHorseArmor, -20608646 ^ -20608646, -157836259 ^ -157836260, 395922683 ^ 395922682, -855918999 ^ -855918998);
      entries[-1830384012 ^ -1830384001] = new StackEntry(ItemStack.fromBlock(Blocks.obsidian), -885907494 ^ -885907494, -1075703590 ^ -1075703592, -1238823419 ^ -1238823423, 458434402 ^ 458434400);
      // templates is a new ArrayList built from the array.
      templates = Lists.newArrayList(entries);
   }
}
