/*
 * A 2 by 2 entity that blocks spawning, explodes when hit and sets fire to the block it stands in.
 * On the server, tryAttack marks it dead and creates a strength 6 explosion at its position.
 * updateMovement saves the previous position, increments count, publishes cooldown through the
 * dataWatcher, and places fire at the floored block position when the dimension and block checks
 * allow it.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class SimpleMob extends Entity {
   public int cooldown;
   public static boolean assertionsDisabled;
   private static final long stringKey = CachedNode.combine(0xc755a9e8ab23e72dL ^ 0xdba70227b2272d9aL, 0x97fe7234f0d1d19L ^ 0x551701230baa25abL, MethodHandles.lookup().lookupClass()).findNext(0xe9c810d824c5ccefL ^ 0xe9c80ab031a080e9L);
   public int count;

   @Override
   protected boolean canTriggerWalking() {
      return (int)((long)-213575269 ^ -213575269) != 0;
   }

   public SimpleMob(World world) {
      super(world);
      // Evaluates to true.
      this.blocksSpawning = (int)((long)1477861388 ^ 1477861389) != 0;
      this.setSize(2.0F, 2.0F);
      this.cooldown = (int)((long)550176590 ^ 550176587);
      // count starts at a random value below a fixed bound, and each updateMovement call
      // increments it.
      this.count = this.random.nextInt((int)((long)171302708 ^ 171202964));
   }

   public SimpleMob(World world, double x, double y, double z) {
      this(world);
      this.setPosition(x, y, z);
   }

   @Override
   public boolean tryAttack(Attribute2 source, float amount) {
      long key = stringKey ^ (0xb44e3a2518950cccL ^ 0xb44e48f68d7b764dL);
      boolean flag = Flags.isFlagSet();

      try {
         // With the flag unset, an invulnerable source returns false, and a mob that is already
         // dead returns true without exploding.
         int result = this.isInvulnerableTo(source)?1:0;
         if(!flag) {
            if(result != 0) {
               if(assertionsDisabled) {
                  throw null;
               }

               return (int)((long)-484815236 ^ -484815236) != 0;
            }

            result = this.isDead?1:0;
         }

         if(flag) {
            return result != 0;
         }

         if(result != 0) {
            return (int)((long)88834771 ^ 88834770) != 0;
         }

         if(assertionsDisabled) {
            throw null;
         }

         // On the remote side the hit is reported as handled and nothing else happens, so the
         // explosion runs only where isRemote is false.
         if(this.worldObj.isRemote) {
            return (int)((long)88834771 ^ 88834770) != 0;
         }

         if(assertionsDisabled) {
            throw null;
         }

         // cooldown is set to zero here, so the check below does not return and the mob is killed.
         this.cooldown = (int)((long)1644941654 ^ 1644941654);
         if(this.cooldown > 0) {
            return (int)((long)88834771 ^ 88834770) != 0;
         }

         if(assertionsDisabled) {
            throw null;
         }

         this.setDead();
         result = this.worldObj.isRemote?1:0;
         if(assertionsDisabled) {
            throw null;
         }

         if(result != 0) {
            return (int)((long)88834771 ^ 88834770) != 0;
         }

         // Explosion of strength 6.0 at the mob's position with no source entity; the final
         // argument evaluates to true.
         this.worldObj.createExplosion(null, this.posX, this.posY, this.posZ, 6.0F, (int)((long)-1604552025 ^ -1604552026) != 0);
      } catch (FlashyException e) {
         throw rethrow(e);
      }

      if(assertionsDisabled) {
         throw null;
      }

      return (int)((long)88834771 ^ 88834770) != 0;
   }

   @Override
   protected void writeToTag(CompoundTag tag) {
   }

   @Override
   public boolean isPersistent() {
      return (int)((long)-748724473 ^ -748724474) != 0;
   }

   @Override
   protected void onHit(CompoundTag tag) {
   }

   @Override
   public void updateMovement() {
      long key = stringKey ^ (0xcf0b84bfa5d11feaL ^ 0xcf0b915897409091L);
      boolean flag = Flags.isFlagSet();
      // Copies the current coordinates into the prev fields before anything else in this update.
      this.prevPosX = this.posX;
      this.prevPosY = this.posY;
      this.prevPosZ = this.posZ;
      ++this.count;
      // Publishes cooldown to a fixed dataWatcher slot on every call, before any early return.
      this.dataWatcher.setValue(((int)((long)-470006869 ^ -470006877)), Integer.valueOf(this.cooldown));
      int blockX = FastMath.floorDouble(this.posX);
      int blockY = FastMath.floorDouble(this.posY);
      int blockZ = FastMath.floorDouble(this.posZ);

      World world;
      try {
         world = this.worldObj;
         if(!flag) {
            // With the flag unset, fire is placed only when the world provider is an
            // UpperDimensionProvider and the block at the floored position is not already fire;
            // with the flag set, both checks are skipped.
            if(!(world.provider instanceof UpperDimensionProvider)) {
               return;
            }

            if(assertionsDisabled) {
               throw null;
            }

            world = this.worldObj;
            if(world.getBlockState(new Vector32(blockX, blockY, blockZ)).getType() == Blocks.FIRE) {
               return;
            }

            if(assertionsDisabled) {
               throw null;
            }

            world = this.worldObj;
         }
      } catch (FlashyException e) {
         throw rethrow(e);
      }

      Vector32 pos = new Vector32(blockX, blockY, blockZ);
      world.setBlockState(pos, Blocks.FIRE.getDefaultState());
   }

   @Override
   protected void saveAdditional() {
      // Stores cooldown as an Integer under a fixed dataWatcher slot.
      this.dataWatcher.putValue((int)((long)-1061465176 ^ -1061465184), Integer.valueOf(this.cooldown));
   }

   private static FlashyException rethrow(FlashyException exception) {
      return exception;
   }
}
