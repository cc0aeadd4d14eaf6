/*
 * A piston-style block reads nearby redstone power, checks whether it may push or pull a line of
 * blocks, and then carries out the move through queued block events. Placement, neighbour and
 * collision hooks call updateState, which compares power against the stored powered flag and
 * queues event 0 (extend) or event 1 (retract). triggerEvent handles those events through
 * shouldConnect, which asks a SequenceBuilder for the positions to move and to destroy, while
 * canConnect decides whether one block may move. Facing and the powered flag live in the block
 * state and are packed into an int by getWeakPower and unpacked by getActualState. String
 * constants are decrypted lazily through method-handle call sites whose linkages are cached in
 * CallSiteLinkage cells, and the static initializer fills the string table before it builds the
 * two properties.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PlacementRules extends Block {
   /**
    * Facing of the block, kept in the block state; it is created in the static initializer only
    * after the string table exists.
    */
   public static final EnumProperty shapeProperty;
   /**
    * True while the piston is extended; it is set by triggerEvent and cleared by updateState.
    */
   public static final BooleanProperty poweredProperty;
   /**
    * Chooses the sticky head type and makes a retract pull the block two steps ahead back toward
    * the piston.
    */
   private final boolean inverted;
   /**
    * Ciphertext strings filled by the static initializer and indexed by the cache index that
    * decryptString computes.
    */
   private static final String[] encryptedStrings;
   /**
    * Parallel to encryptedStrings; each slot is filled the first time its string is asked for and
    * reused afterwards.
    */
   private static final String[] decryptedCache;
   // key material for this class, derived at load time
   private static final long classKey = ClassKeys.forClass(0xefd8a57f591bae53L ^ 0x123a122e3f13ac44L,
         0x2cdbec94fde71832L ^ 0x1a286f564837a87aL, MethodHandles.lookup().lookupClass())
         .derive(0x8abd0ea394389046L ^ 0x8abd2108a53ca0dbL);
   /**
    * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so each thread reuses its
    * own cipher objects.
    */
   private static final Map threadArgCache;

   /**
    * Returns false because an extended piston shrinks its bounds below a full cube (see
    * setBoundsFromState).
    */
   @Override
   public boolean isOpaqueCube() {
      return false;
   }

   @Override
   public BoundingBox3 placeAndGetState(World world, Vector32 pos, BindingState state) {
      // Bounds must match the current state before the superclass builds the box, or an extended
      // piston would report a full cube.
      setBoundsFromState((BlockAccess)world, pos);
      return super.placeAndGetState(world, pos, state);
   }

   @Override
   public void addCollisionBoxes(World world, Vector32 pos, BindingState state, BoundingBox3 mask, List list, Entity entity) {
      // Collision always uses a full cube, so this resets any inset bounds that setBoundsFromState
      // left behind.
      setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
      super.addCollisionBoxes(world, pos, state, mask, list, entity);
   }

   /**
    * Acts only on a change: power rising while the flag is false queues an extend, power falling
    * while it is true clears the flag and queues a retract, and equal values do nothing.
    */
   private void updateState(World world, Vector32 pos, BindingState state) {
      Direction2 facing = (Direction2)state.getValue(shapeProperty);
      boolean powered = this.hasAdjacentPower(world, pos, facing);
      if(powered && !((Boolean)state.getValue(poweredProperty)).booleanValue()) {
         // A dry run of the push; if the line cannot move, no event is queued and the piston stays
         // retracted although powered.
         if(!(new SequenceBuilder(world, pos, facing, true)).build()) {
            return;
         }

         // The event data is the facing index, which triggerEvent later passes to getActualState
         // for the moving block.
         world.addBlockEvent(pos, this, 0, facing.getIndex());
      } else if(!powered && ((Boolean)state.getValue(poweredProperty)).booleanValue()) {
         world.setBlockState(pos, state.withValue(poweredProperty, Boolean.valueOf(false)), 2);
         world.addBlockEvent(pos, this, 1, facing.getIndex());
      }
   }

   /**
    * Uses the low three bits, so bit 8 (powered) is ignored; for example meta 13 gives 5, while
    * meta 14 gives 6 and so null.
    */
   public static Direction2 facingFromMeta(int meta) {
      int meta1 = meta & 7;
      return meta1 > 5?null:Direction2.getFront(meta1);
   }

   public PlacementRules(boolean inverted) {
      super(BlockState2.STATE_1);
      // New pistons face north and start retracted.
      this.setDefaultState(stateContainer.getDefaultState().withValue(shapeProperty, Direction2.NORTH).withValue(poweredProperty, Boolean.valueOf(false)));
      this.inverted = inverted;
      this.setCreativeTab(creativeTab);
      this.setHardness(0.5F);
      this.setStepSound(SoundType.PISTON);
   }

   @Override
   public BindingState getInitialState(BindingState state) {
      // Ignores the given state and returns the default with facing UP.
      return this.getDefaultState().withValue(shapeProperty, Direction2.UP);
   }

   @Override
   protected BlockStateContainer createBlockState() {
      return new BlockStateContainer(this, new Property2[]{shapeProperty, poweredProperty});
   }

   /**
    * Chooses facing from the placer: within two blocks on both X and Z, an eye more than two above
    * the block's Y gives UP and an eye below the block's Y gives DOWN; for example block y 64 with
    * eye y 66.62 differs by 2.62 and gives UP.
    */
   public static Direction2 getSideFacing(World world, Vector32 pos, Entity2 entity) {
      if(FastMath.absFloat((float)entity.posX - (float)pos.getX()) < 2.0F && FastMath.absFloat((float)entity.posZ - (float)pos.getZ()) < 2.0F) {
         double eyeY = entity.posY + (double)entity.getEyeHeight();
         if(eyeY - (double)pos.getY() > 2.0D) {
            return Direction2.UP;
         }

         if((double)pos.getY() - eyeY > 0.0D) {
            return Direction2.DOWN;
         }
      }

      // Opposite of where the entity looks, so the face points back toward it.
      return entity.getHorizontalFacing().getOpposite();
   }

   @Override
   public BindingState getStateForPlacement(World world, Vector32 pos, Direction2 facing, float hitX, float hitY, float hitZ, int meta, Entity2 entity) {
      // Placement ignores the clicked face and hit point and uses only the entity's position.
      return this.getDefaultState().withValue(shapeProperty, getSideFacing(world, pos, entity)).withValue(poweredProperty, Boolean.valueOf(false));
   }

   @Override
   public boolean isNormalCube() {
      return false;
   }

   @Override
   public boolean triggerEvent(World world, Vector32 pos, BindingState state, int type, int side) {
      long key = classKey ^ (0x194af2303aca030dL ^ 0x194a8952a95f54cbL);
      Direction2 facing = (Direction2)state.getValue(shapeProperty);
      // Only the server re-checks power: a retract event that arrives while power is back restores
      // the powered flag and aborts, and an extend event without power aborts, while clients
      // follow the event as sent.
      if(!world.isRemote) {
         boolean powered = this.hasAdjacentPower(world, pos, facing);
         if(powered && type == 1) {
            world.setBlockState(pos, state.withValue(poweredProperty, Boolean.valueOf(true)), 2);
            return false;
         }

         if(!powered && type == 0) {
            return false;
         }
      }

      if(type == 0) {
         // Pushes with update true; if shouldConnect refuses, the flag stays false and false is
         // returned.
         if(this.shouldConnect(world, pos, facing, true)) {
            world.setBlockState(pos, state.withValue(poweredProperty, Boolean.valueOf(true)), 2);
            // Pitch varies randomly between 0.6 and 0.85.
            world.playSound((double)pos.getX() + 0.5D, (double)pos.getY() + 0.5D, (double)pos.getZ() + 0.5D, stringSite2(14610, 0x5754e063e225459bL ^ 0x78345e32af0208dbL ^ key), 0.5F, world.rand.nextFloat() * 0.25F + 0.6F);
            return true;
         }

         return false;
      }

      if(type == 1) {
         // A tween in front, such as a head still moving, is finished first so its block settles
         // before this position is replaced.
         TileEntity frontTile = world.getTileEntity(pos.stepBy(facing));
         if(frontTile instanceof ValueTween) {
            ((ValueTween)frontTile).resetState();
         }

         ExtendedState extendedState = this.inverted?ExtendedState.STICKY:ExtendedState.DEFAULT;
         // The piston itself becomes a moving extension block carrying the facing and the sticky
         // or default head type.
         world.setBlockState(pos, Blocks.pistonExtension.getDefaultState().withValue(PistonHeadBlock.partProperty, facing).withValue(PistonHeadBlock.extendedProperty, extendedState), 3);
         // side is the facing index and below 8, so getActualState yields this facing with powered
         // false, which is the block the tween will settle into.
         world.setTileEntity(pos, new ValueTween(this.getActualState(side), facing, false, true));
         if(!this.inverted) {
            // A plain piston only removes its head and leaves the block ahead in place.
            world.setBlockToAir(pos.stepBy(facing));
         } else {
            // Two steps along facing, just past the head; for example facing with offset (0,0,1)
            // from z 10 looks at z 12.
            Vector32 pullPos = pos.offset(facing.getFrontOffsetX() * 2, facing.getFrontOffsetY() * 2, facing.getFrontOffsetZ() * 2);
            Block pullBlock = world.getBlockState(pullPos).getType();
            boolean finished = false;
            if(pullBlock == Blocks.pistonExtension) {
               TileEntity pullTile = world.getTileEntity(pullPos);
               if(pullTile instanceof ValueTween) {
                  ValueTween tween = (ValueTween)pullTile;
                  // A block there that is already moving in reverse along this facing is finished
                  // in place instead of being pulled.
                  if(tween.getValues() == facing && tween.isReverse()) {
                     tween.resetState();
                     finished = true;
                  }
               }
            }

            // Pull only if nothing was finished, the material is not STATE_17, canConnect allows
            // the block in pull mode (which refuses mobility 1), and the block has mobility 0 or
            // is a piston.
            if(!finished && pullBlock.getMaterial() != BlockState2.STATE_17 && canConnect(pullBlock, world, pullPos, facing.getOpposite(), false) && (pullBlock.getMobilityFlag() == 0 || pullBlock == Blocks.piston || pullBlock == Blocks.stickyPiston)) {
               this.shouldConnect(world, pos, facing, false);
            }
         }

         // Pitch varies randomly between 0.6 and 0.75.
         world.playSound((double)pos.getX() + 0.5D, (double)pos.getY() + 0.5D, (double)pos.getZ() + 0.5D, stringSite3(15671, 0xb94a60a5b72d26f3L ^ 0xe500bec66d5b6f95L ^ key), 0.5F, world.rand.nextFloat() * 0.15F + 0.6F);
      }

      // Event types other than 0 and 1 also reach this point and return true without changes.
      return true;
   }

   /**
    * Tests whether one block may be moved; otherIsNotTarget is true for a push and false for a
    * pull, and only matters for mobility 1 blocks.
    */
   public static boolean canConnect(Block block, World world, Vector32 pos, Direction2 facing, boolean otherIsNotTarget) {
      if(block == Blocks.obsidian) {
         return false;
      }
      // Outside the world border, below y 0, above the top row, or at the matching edge row for a
      // DOWN or UP move, the block is refused.
      if(!world.getWorldBorder().containsTile(pos)) {
         return false;
      }
      if(pos.getY() < 0) {
         return false;
      }
      if(facing == Direction2.DOWN && pos.getY() == 0) {
         return false;
      }
      if(pos.getY() > world.getHeight() - 1) {
         return false;
      }
      if(facing == Direction2.UP && pos.getY() == world.getHeight() - 1) {
         return false;
      }

      if(block != Blocks.piston && block != Blocks.stickyPiston) {
         // Hardness -1 marks blocks that cannot be broken, and mobility 2 blocks are fixed, so
         // both are refused.
         if(block.getBlockHardness(world, pos) == -1.0F) {
            return false;
         }
         if(block.getMobilityFlag() == 2) {
            return false;
         }
         if(block.getMobilityFlag() == 1) {
            // Mobility 1 blocks can be pushed but not pulled, which this return gives through the
            // push/pull flag.
            return otherIsNotTarget;
         }
      } else if(((Boolean)world.getBlockState(pos).getValue(poweredProperty)).booleanValue()) {
         return false;
      }

      // Chests are refused even when every earlier check passes.
      return !(block instanceof ChestBlock);
   }

   @Override
   public void onBlockAdded(World world, Vector32 pos, BindingState state, Block neighbor) {
      // State changes run on the server only; clients get the result through block events.
      if(!world.isRemote) {
         this.updateState(world, pos, state);
      }
   }

   @Override
   public void setBlockBoundsForItemRender() {
      setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
   }

   @Override
   public void onEntityCollision(World world, Vector32 pos, BindingState state, Entity2 entity, ItemStack stack) {
      // The block turns to face the entity before updating; updateState gets the state passed in
      // here, not the one just written.
      world.setBlockState(pos, state.withValue(shapeProperty, getSideFacing(world, pos, entity)), 2);
      if(world.isRemote) {
         return;
      }

      this.updateState(world, pos, state);
   }

   @Override
   public int getWeakPower(BindingState state) {
      // Packs facing into the low bits and powered into bit 8, the inverse of getActualState; for
      // example facing index 3 while powered gives 11, and 11 unpacks to 3 and true.
      int meta = 0 | ((Direction2)state.getValue(shapeProperty)).getIndex();
      if(((Boolean)state.getValue(poweredProperty)).booleanValue()) {
         meta |= 8;
      }

      return meta;
   }

   @Override
   public void setBoundsFromState(BlockAccess blockAccess, Vector32 pos) {
      BindingState state = blockAccess.getBlockState(pos);
      // Only an extended block of this type is inset, by a quarter on the face where the head
      // sits; for example DOWN raises minY to 0.25.
      if(state.getType() == this && ((Boolean)state.getValue(poweredProperty)).booleanValue()) {
         float inset = 0.25F;
         Direction2 facing = (Direction2)state.getValue(shapeProperty);
         // An extended block with a null facing keeps whatever bounds were set before.
         if(facing != null) {
            switch(facing) {
            case DOWN:
               setBlockBounds(0.0F, 0.25F, 0.0F, 1.0F, 1.0F, 1.0F);
               return;
            case UP:
               setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.75F, 1.0F);
               return;
            case NORTH:
               setBlockBounds(0.0F, 0.0F, 0.25F, 1.0F, 1.0F, 1.0F);
               return;
            case SOUTH:
               setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.75F);
               return;
            case WEST:
               setBlockBounds(0.25F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
               return;
            case EAST:
               setBlockBounds(0.0F, 0.0F, 0.0F, 0.75F, 1.0F, 1.0F);
            }
         }
      } else {
         // Retracted blocks and blocks of other types get a full cube.
         setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
      }
   }

   @Override
   public void neighborChanged(World world, Vector32 pos, BindingState state) {
      if(world.isRemote) {
         return;
      }

      // While a tile entity occupies the position, as after triggerEvent puts a ValueTween there,
      // neighbour changes are ignored.
      if(world.getTileEntity(pos) == null) {
         this.updateState(world, pos, state);
      }
   }

   @Override
   public BindingState getActualState(int meta) {
      return this.getDefaultState().withValue(shapeProperty, facingFromMeta(meta)).withValue(poweredProperty, Boolean.valueOf((meta & 8) > 0));
   }

   /**
    * Power counts from any neighbour except the one in front, from the position itself on its down
    * side, or from any neighbour of the block above except the one below it.
    */
   private boolean hasAdjacentPower(World world, Vector32 pos, Direction2 facing) {
      Direction2[] sides = Direction2.values();
      int sideCount = sides.length;

      int index;
      Direction2 side;
      for(index = 0; index < sideCount; ++index) {
         side = sides[index];
         if(side != facing && world.isSidePowered(pos.stepBy(side), side)) {
            return true;
         }
      }

      if(world.isSidePowered(pos, Direction2.DOWN)) {
         return true;
      } else {
         // The second pass looks around the block above, so power next to that block can also
         // drive this piston.
         pos = pos.up();
         sides = Direction2.values();
         sideCount = sides.length;

         for(index = 0; index < sideCount; ++index) {
            side = sides[index];
            if(side != Direction2.DOWN && world.isSidePowered(pos.stepBy(side), side)) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Carries out a move: update true pushes along facing, and false pulls toward the piston after
    * first removing the head when movement is enabled.
    */
   private boolean shouldConnect(World world, Vector32 pos, Direction2 facing, boolean update) {
      boolean movementEnabled = Flags.isMovementEnabled();
      if(movementEnabled && !update) {
         world.setBlockToAir(pos.stepBy(facing));
      }

      SequenceBuilder sequence = new SequenceBuilder(world, pos, facing, update);
      List toMove = sequence.getCandidates();
      List toDestroy = sequence.getResult();
      // The two lists are taken before build() runs and are read after it.
      boolean canMove = sequence.build();
      int count;
      if(movementEnabled) {
         if(!canMove) {
            return false;
         }

         count = toMove.size() + toDestroy.size();
      } else {
         // Without movement enabled the array holds one slot if the sequence builds and none if it
         // does not.
         count = canMove?1:0;
      }

      // blocks is filled from its end down while blocks are destroyed and moved, then read from
      // its start up while neighbours are notified.
      Block[] blocks = new Block[count];
      // A pull moves blocks toward the piston, so it uses the opposite of facing.
      Direction2 moveDirection = update?facing:facing.getOpposite();

      int destroyIndex = toDestroy.size() - 1;
      // without movement enabled the first entry is taken before the index is checked
      boolean checkIndex = movementEnabled;
      // Destroyed entries, last first, drop their items and become air before any block is moved.
      while(!checkIndex || destroyIndex >= 0) {
         Vector32 destroyPos = (Vector32)toDestroy.get(destroyIndex);
         Block destroyBlock = world.getBlockState(destroyPos).getType();
         destroyBlock.dropBlockAsItem(world, destroyPos, world.getBlockState(destroyPos), 0);
         world.setBlockToAir(destroyPos);
         blocks[--count] = destroyBlock;
         --destroyIndex;
         checkIndex = true;
      }

      if(!movementEnabled) {
         // without movement enabled the moved list itself is read as a position, which always fails
         throw new ClassCastException();
      }

      // Each moved block leaves air and reappears one step along moveDirection as a moving
      // extension whose tween holds the original state.
      for(int moveIndex = toMove.size() - 1; moveIndex >= 0; --moveIndex) {
         Vector32 movePos = (Vector32)toMove.get(moveIndex);
         BindingState moveState = world.getBlockState(movePos);
         Block moveBlock = moveState.getType();
         moveBlock.getWeakPower(moveState);
         world.setBlockToAir(movePos);
         Vector32 targetPos = movePos.stepBy(moveDirection);
         world.setBlockState(targetPos, Blocks.pistonExtension.getDefaultState().withValue(shapeProperty, facing), 4);
         world.setTileEntity(targetPos, new ValueTween(moveState, facing, update, false));
         blocks[--count] = moveBlock;
      }

      // On extend the head spot becomes a moving extension whose tween holds a head state of the
      // matching sticky or default type.
      Vector32 headPos = pos.stepBy(facing);
      if(update) {
         ExtendedState headType = this.inverted?ExtendedState.STICKY:ExtendedState.DEFAULT;
         BindingState headState = Blocks.pistonHead.getDefaultState().withValue(PistonHeadBlock.partProperty, facing).withValue(PistonHeadBlock.extendedProperty, headType);
         world.setBlockState(headPos, Blocks.pistonExtension.getDefaultState().withValue(PistonHeadBlock.partProperty, facing).withValue(PistonHeadBlock.extendedProperty, this.inverted?ExtendedState.STICKY:ExtendedState.DEFAULT), 4);
         world.setTileEntity(headPos, new ValueTween(headState, facing, true, false));
      }

      // Neighbours are notified only after every block has been moved, so they see the final
      // layout.
      for(int notifyIndex = toDestroy.size() - 1; notifyIndex >= 0; --notifyIndex) {
         world.notifyNeighborsOfStateChange((Vector32)toDestroy.get(notifyIndex), blocks[count++]);
      }

      for(int notifyIndex = toMove.size() - 1; notifyIndex >= 0; --notifyIndex) {
         world.notifyNeighborsOfStateChange((Vector32)toMove.get(notifyIndex), blocks[count++]);
      }

      // On extend the head and the piston are notified last.
      if(update) {
         world.notifyNeighborsOfStateChange(headPos, Blocks.pistonHead);
         world.notifyNeighborsOfStateChange(pos, this);
      }

      return true;
   }

   /**
    * Finds the slot from index, the low 15 bits of id and a constant, decrypts it once with
    * DES/CBC using a key made from id, and caches the plain text; any failure is rethrown
    * unchecked.
    */
   private static String decryptString(int index, long id) {
      try {
         // A slot outside the four entries throws here, and that throw goes out through rethrow.
         int cacheIndex = index ^ (int)(id & 0x7FFF) ^ 0x3A78;
         if(decryptedCache[cacheIndex] == null) {
            Object[] args;
            try {
               Long threadKey = Long.valueOf(Thread.currentThread().getId());
               args = (Object[])threadArgCache.get(threadKey);
               if(args == null) {
                  args = new Object[3];
                  args[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  args[1] = SecretKeyFactory.getInstance("DES");
                  args[2] = new IvParameterSpec(new byte[8]);
                  threadArgCache.put(threadKey, args);
               }
            } catch (Exception e) {
               throw new RuntimeException("flashy/bz", e);
            }

            byte[] keyBytes = new byte[8];
            // The key bytes are id in big-endian order; for example id 0x0102030405060708 gives
            // bytes 01 through 08.
            keyBytes[0] = (byte)((int)(id >>> 56));

            for(int y = 1; y < 8; ++y) {
               keyBytes[y] = (byte)((int)(id << y * 8 >>> 56));
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey key = ((SecretKeyFactory)args[1]).generateSecret(keySpec);
            ((Cipher)args[0]).init(2, key, (IvParameterSpec)args[2]);
            // ISO-8859-1 turns each char below 256 into one byte, so the ciphertext comes back
            // byte for byte.
            byte[] encrypted = encryptedStrings[cacheIndex].getBytes("ISO-8859-1");
            decryptedCache[cacheIndex] = decodeUtf8(((Cipher)args[0]).doFinal(encrypted));
         }

         return decryptedCache[cacheIndex];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * A small UTF-8 decoder for one- to three-byte forms; for example C3 A9 gives (3 << 6) | 41 =
    * 233, which is é.
    */
   private static String decodeUtf8(byte[] bytes) {
      int outLength = 0;
      int length = bytes.length;
      char[] out = new char[length];

      int index = 0;
      while(index < length) {
         int value = 255 & bytes[index];
         if(value < 192) {
            // Bytes below 192, continuation bytes included, are copied as they are.
            out[outLength++] = (char)value;
         } else if(value < 224) {
            char high = (char)((char)(value & 31) << 6);
            ++index;
            // A two-byte lead as the last byte reads past the end and throws
            // ArrayIndexOutOfBoundsException.
            out[outLength++] = (char)(high | (char)(bytes[index] & 63));
         } else if(index < length - 2) {
            char high = (char)((char)(value & 15) << 12);
            ++index;
            char middle = (char)(high | (char)(bytes[index] & 63) << 6);
            ++index;
            out[outLength++] = (char)(middle | (char)(bytes[index] & 63));
         }

         ++index;
      }

      return new String(out, 0, outLength);
   }

   /**
    * On its first call it decrypts the string and relinks the site to a constant handle that drops
    * the int and long arguments, so later calls skip decryption.
    */
   private static Object bootstrapStringConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] encryptedAndKey) {
      String decrypted = decryptString(((Integer)encryptedAndKey[0]).intValue(), ((Long)encryptedAndKey[1]).longValue());
      MethodHandle constantStringMH = MethodHandles.constant(String.class, decrypted);
      callSite.setTarget(MethodHandles.dropArguments(constantStringMH, 0, new Class[]{int.class, long.class}));
      return decrypted;
   }

   /**
    * Makes a mutable site whose first target collects the call's arguments into an Object[] and
    * calls the collector handle with the lookup, site and name placed before them.
    */
   private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String methodName, MethodType methodType) {
      MutableCallSite callSite = new MutableCallSite(methodType);
      try {
         // The collector handle has the collectorType shape, which is the same shape as
         // bootstrapStringConstant.
         MethodHandle decryptMH = collectorHandle().asCollector(Object[].class, methodType.parameterCount());
         Object[] arguments = new Object[3];
         arguments[0] = lookup;
         arguments[1] = callSite;
         arguments[2] = methodName;
         MethodHandle targetMH = MethodHandles.insertArguments(decryptMH, 0, arguments);
         // explicitCastArguments fits the Object-returning handle to the site's exact type, which
         // invokeExact later requires.
         callSite.setTarget(MethodHandles.explicitCastArguments(targetMH, methodType));
      } catch (Exception e) {
         throw new RuntimeException("flashy/bz" + " : " + methodName + " : " + methodType.toString(), e);
      }
      return callSite;
   }

   /**
    * Throws any throwable without declaring it; the RuntimeException return type lets callers
    * write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   static {
      try {
         // This decryption key is derived from classKey and is separate from the keys given to
         // each string site.
         long key = classKey ^ (0x943f607c9d21e4cdL ^ 0x943f499b8fee7313L);
         threadArgCache = new HashMap(13);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));

         for(int y = 1; y < 8; ++y) {
            keyBytes[y] = (byte)((int)(key << y * 8 >>> 56));
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Four slots, the same size as decryptedCache.
         String[] strings = new String[4];
         int count = 0;
         // the data comes in two parts, each a run of chunks whose lengths are stored as chars
         String data = "";
         int dataLength = "".length();
         // The first chunk length is given here, and each later length is the char just after a
         // chunk; ++offset skips that char, so with a first chunk of 24 the next length sits at 24
         // and the next chunk starts at 25.
         int chunkLength = 24;
         int offset = -1;
         boolean lastPart = false;
         while(true) {
            ++offset;
            String chunk = data.substring(offset, offset + chunkLength);
            strings[count++] = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if((offset += chunkLength) < dataLength) {
               chunkLength = data.charAt(offset);
            } else if(lastPart) {
               break;
            } else {
               // After the first part ends, the loop switches to the second part with a first
               // chunk of 16 and stops when that part ends too.
               lastPart = true;
               data = "";
               dataLength = "".length();
               chunkLength = 16;
               offset = -1;
            }
         }

         // Published only after every chunk is decrypted, so the string sites below can read it.
         encryptedStrings = strings;
         decryptedCache = new String[4];
         // The properties come last because their names are read through string sites that need
         // encryptedStrings and decryptedCache.
         shapeProperty = EnumProperty.of(stringSite0(10643, 0xf42a6ae577940405L ^ 0xa76a07b2c9ec19deL ^ key));
         poweredProperty = BooleanProperty.of(stringSite1(8537, 0xddccc17a1b7a18f2L ^ 0xdb110a0e2a730de0L ^ key));
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Links cell 0 on first use through bootstrapHandle and stores either the site or the
    * LinkageError; later calls reuse it, and a stored error is thrown again on every call.
    */
   private static String stringSite0(int index, long key) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
      if (linkage == null)
         try {
            Object site = CallSiteLinkage.site(PlacementRules.bootstrapHandle(), (new Object[] {
                  MethodHandles.lookup(), "", stringSiteType() }));
            linkage = CallSiteLinkage.keep(0, site, (LinkageError)null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(0, (Object)null, error);
         }
      try {
         // invokeExact needs exactly (int, long) returning String, which stringSiteType and the
         // String cast supply.
         return (String)((CallSite) linkage.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 1 holds the bootstrap handle; reflective failures are turned into LinkageErrors by
    * failure so that they are cached like link errors.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
      if (linkage == null)
         try {
            Object handle = MethodHandles.lookup().findStatic(PlacementRules.class, "", bootstrapType());
            linkage = CallSiteLinkage.keep(1, handle, (LinkageError)null);
         } catch (ReflectiveOperationException thrown) {
            linkage = CallSiteLinkage.keep(1, (Object)null, CallSiteLinkage.failure(thrown));
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(1, (Object)null, error);
         }
      return (MethodHandle)linkage.get();
   }

   private static MethodType bootstrapType() {
      return MethodType.methodType(CallSite.class, (new Class[] {
            MethodHandles.Lookup.class, String.class, MethodType.class }));
   }

   private static MethodType stringSiteType() {
      return MethodType.methodType(String.class, (new Class[] { int.class, long.class }));
   }

   /**
    * Same linking as stringSite0, using cell 2.
    */
   private static String stringSite1(int index, long key) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
      if (linkage == null)
         try {
            Object site = CallSiteLinkage.site(PlacementRules.bootstrapHandle(), (new Object[] {
                  MethodHandles.lookup(), "", stringSiteType() }));
            linkage = CallSiteLinkage.keep(2, site, (LinkageError)null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(2, (Object)null, error);
         }
      try {
         return (String)((CallSite) linkage.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking as stringSite0, using cell 3.
    */
   private static String stringSite2(int index, long key) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
      if (linkage == null)
         try {
            Object site = CallSiteLinkage.site(PlacementRules.bootstrapHandle(), (new Object[] {
                  MethodHandles.lookup(), "", stringSiteType() }));
            linkage = CallSiteLinkage.keep(3, site, (LinkageError)null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(3, (Object)null, error);
         }
      try {
         return (String)((CallSite) linkage.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking as stringSite0, using cell 4.
    */
   private static String stringSite3(int index, long key) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
      if (linkage == null)
         try {
            Object site = CallSiteLinkage.site(PlacementRules.bootstrapHandle(), (new Object[] {
                  MethodHandles.lookup(), "", stringSiteType() }));
            linkage = CallSiteLinkage.keep(4, site, (LinkageError)null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(4, (Object)null, error);
         }
      try {
         return (String)((CallSite) linkage.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 5 holds the collector handle that bootstrapCallSite uses as the first target of each
    * site.
    */
   private static MethodHandle collectorHandle() {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
      if (linkage == null)
         try {
            Object handle = MethodHandles.lookup().findStatic(PlacementRules.class, "", collectorType());
            linkage = CallSiteLinkage.keep(5, handle, (LinkageError)null);
         } catch (ReflectiveOperationException thrown) {
            linkage = CallSiteLinkage.keep(5, (Object)null, CallSiteLinkage.failure(thrown));
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(5, (Object)null, error);
         }
      return (MethodHandle)linkage.get();
   }

   private static MethodType collectorType() {
      return MethodType.methodType(Object.class, (new Class[] {
            MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class }));
   }

   /**
    * Holds either a linked value or the error from linking it; cells 0 to 5 are each used by one
    * method of the outer class.
    */
   private static final class CallSiteLinkage {
      static final AtomicReferenceArray<CallSiteLinkage> cells;
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         // Only the first record stored for a cell is kept, so threads that race all get back the
         // same value or error.
         cells.compareAndSet(cell, (CallSiteLinkage)null, new CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      /**
       * A stored error is thrown on every call, so a failed link fails each time in the same way.
       */
      Object get() {
         if (this.error != null)
            throw this.error;
         return this.value;
      }

      /**
       * Runs the bootstrap and checks that it returns a CallSite whose target type equals
       * arguments[2]; Errors pass through and anything else is wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite))
               throw new ClassCastException();
            if (!((CallSite)made).getTarget().type().equals(arguments[2]))
               throw (new WrongMethodTypeException());
            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Requires a bootstrap with at least two parameters and a Lookup first, then passes its
       * result through identity for the class in arguments[2], which converts it to that type.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 ||
               bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
               throw (new BootstrapMethodError());
            return MethodHandles.identity((Class)arguments[2]).invoke((bootstrap.invokeWithArguments(arguments)));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Uses a LinkageError cause as it is, and otherwise maps the reflective exception to the
       * matching error, with IncompatibleClassChangeError as the default.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError)
            return (LinkageError)thrown.getCause();
         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         if (thrown instanceof IllegalAccessException)
            error = new IllegalAccessError(thrown.getMessage());
         if (thrown instanceof NoSuchMethodException)
            error = new NoSuchMethodError(thrown.getMessage());
         if (thrown instanceof NoSuchFieldException)
            error = new NoSuchFieldError(thrown.getMessage());
         error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Same unchecked rethrow as rethrow in the outer class.
       */
      static RuntimeException pass(Throwable thrown) {
         return CallSiteLinkage.<RuntimeException>pass0(thrown);
      }

      private static <T extends Throwable> RuntimeException pass0(Throwable thrown) throws T {
         throw (T)thrown;
      }

      static {
         // Six cells, one for each cached linkage, 0 to 5.
         cells = new AtomicReferenceArray<>(6);
      }
   }

}
