/*
 * Defines a small square projectile that, on impact, affects the entity it hits and possibly heals
 * or helps its shooter, adds a timed wither effect based on world difficulty, then explodes and
 * removes itself. Flags.checkFlag() is read once per impact and reroutes every branch of that
 * logic. A data-watcher byte marks an active state, which raises the eye height and caps
 * getMovementSpeed for some blocks. At class load, a static block derives a DES key from cipherKey
 * and decrypts resourceKey, the game-rule name that the explosion reads.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ProjectileEntity2 extends AbstractEntity {
   /**
    * Static fields initialize in textual order, so cipherKey is computed before the static block
    * reads it.
    */
   private static final long cipherKey = KeyDeriver.create(0x8993bffd20f5a57cL ^ 0xaed8688777be91e0L, 0x3573765b466cd9b4L ^ 0x3614945e51ab726dL, MethodHandles.lookup().lookupClass())
      .derive(0x79d7ee9cd186c66fL ^ 0x79d7fc0893e69369L);

   // Turns the decrypted bytes back into a string, one to three bytes per char.
   private static String decodeModifiedUtf8(byte[] bytes) {
      // count is the next write slot in chars. Each char consumes at least one byte, so count
      // never exceeds bytes.length.
      int count = 1332967800 ^ 1332967800;
      char[] chars = new char[bytes.length];
      int index = 1530527384 ^ 1530527384;
      int length = bytes.length;

      while (index < length) {
         int value;
         // The masked lead byte picks the form: a low value is copied as one char, a middle range
         // joins with one following byte, and anything else uses two following bytes.
         if ((value = (1864411480 ^ 1864411559) & bytes[index]) < (-809860565 ^ -809860373)) {
            chars[count++] = (char)value;
         } else if (value < (-1871128146 ^ -1871128242)) {
            char decoded = (char)((char)(value & (-175996158 ^ -175996131)) << (-1194553471 ^ -1194553465));
            index++;
            decoded = (char)(decoded | (char)(bytes[index] & (-1737320981 ^ -1737321004)));
            chars[count++] = decoded;
         } else {
            // A three-byte sequence cut off at the array's end writes no char, but the final
            // increment still ends the loop.
            if (index < bytes.length - (772415589 ^ 772415591)) {
               char decoded = (char)((char)(value & (1812654615 ^ 1812654616)) << (-2065596409 ^ -2065596405));
               index++;
               decoded = (char)(decoded | (char)(bytes[index] & (1765937594 ^ 1765937541)) << (1369699363 ^ 1369699365));
               index++;
               decoded = (char)(decoded | (char)(bytes[index] & (-1736019264 ^ -1736019201)));
               chars[count++] = decoded;
            }
         }

         index++;
      }

      // Only the first count chars are used, so unused capacity is dropped.
      return new String(chars, -1912785606 ^ -1912785606, count);
   }

   private static final String resourceKey;

   @Override
   protected void initDataWatcher() {
      this.dataWatcher.putValue(244023515 ^ 244023505, Byte.valueOf((byte)(333206053 ^ 333206053)));
   }

   @Override
   public boolean canCollide() {
      // XOR of equal values is zero, so this always returns false; the same holds for the next two
      // overrides.
      return (-1981825250 ^ -1981825250) != 0;
   }

   @Override
   public boolean canTrample() {
      return (524624031 ^ 524624031) != 0;
   }

   @Override
   public boolean isImmuneTo(Attribute2 source, float amount) {
      return (-1256475423 ^ -1256475423) != 0;
   }

   public ProjectileEntity2(World world) {
      super(world);
      // Runs after the superclass constructor, so this 0.3125 hitbox replaces any size set there.
      this.setSize(0.3125F, 0.3125F);
   }

   public ProjectileEntity2(World world, double x, double y, double z, double motionX, double motionY, double motionZ) {
      super(world, x, y, z, motionX, motionY, motionZ);
      this.setSize(0.3125F, 0.3125F);
   }

   public ProjectileEntity2(World world, Entity2 owner, double motionX, double motionY, double motionZ) {
      super(world, owner, motionX, motionY, motionZ);
      this.setSize(0.3125F, 0.3125F);
   }

   @Override
   protected void onImpact(HitResult hitResult) {
      // Read once so every later check sees the same value.
      boolean flag = Flags.checkFlag();
      // With the flag clear and world.isRemote set, the method returns before any damage,
      // explosion or setDead.
      if (!flag && this.world.isRemote) {
         return;
      }

      if (flag || hitResult.entityHit != null) {
         if (flag) {
            this.shooter.isImmuneTo(Attribute2.secondarySelector, 5.0F);
         } else if (this.shooter != null) {
            // When the hit entity reports true for the shooter-based source at 8.0F, a target that
            // is no longer alive heals the shooter by 5.0F; otherwise enchantments are applied.
            if (hitResult.entityHit.isImmuneTo(Attribute2.fromSource(this.shooter), 8.0F)) {
               if (!hitResult.entityHit.isAlive()) {
                  this.shooter.heal(5.0F);
               } else {
                  this.applyEnchantments(this.shooter, hitResult.entityHit);
               }
            }
         } else {
            hitResult.entityHit.isImmuneTo(Attribute2.secondarySelector, 5.0F);
         }

         boolean living = hitResult.entityHit instanceof Entity2;
         if (flag || living) {
            // seconds starts at 1 only when the flag is set and the hit entity is an Entity2;
            // otherwise it starts at zero. NORMAL difficulty overrides it for both flag states,
            // HARD only when the flag is clear. For example, a clear flag on EASY keeps zero.
            int seconds = flag && living ? 1 : (-137833322 ^ -137833322);
            if (this.world.getDifficulty() == Difficulty.NORMAL) {
               seconds = flag ? (-693990569 ^ -693990529) : (2077471775 ^ 2077471765);
            } else if (!flag && this.world.getDifficulty() == Difficulty.HARD) {
               seconds = -693990569 ^ -693990529;
            }

            // The effect's duration is a fixed multiple of seconds and its amplifier is a
            // constant.
            if (seconds > 0) {
               ((Entity2)hitResult.entityHit).addEffect(
                  new PotionEffect(
                     StatusEffect.wither.id, (-1342209772 ^ -1342209792) * seconds, -1350379709 ^ -1350379710
                  )
               );
            }
         }
      }

      // Strength is 1.0F and the second boolean is false. The last argument comes from the game
      // rule named by resourceKey.
      this.world.createExplosion(
         this,
         this.posX,
         this.posY,
         this.posZ,
         1.0F,
         (-887801917 ^ -887801917) != 0,
         this.world.getGameRules().getBoolean(resourceKey)
      );
      this.setDead();
   }

   public boolean isActive() {
      return this.dataWatcher.getByte(298693171 ^ 298693177) == (1119122609 ^ 1119122608);
   }

   @Override
   protected float getEyeHeight() {
      // 0.73F only while active; otherwise the superclass value.
      return this.isActive() ? 0.73F : super.getEyeHeight();
   }

   @Override
   public float getMovementSpeed(Explosion explosion, World world, Vector32 position, BindingState state) {
      float speed = super.getMovementSpeed(explosion, world, position, state);
      Block block = state.getType();
      // Math.min can only lower the inherited value, never raise it.
      if (this.isActive() && Entity3.canDestroy(block)) {
         speed = Math.min(0.8F, speed);
      }

      return speed;
   }

   public void setFlag(boolean value) {
      DataWatcher2 watcher = this.dataWatcher;
      byte flagValue = (byte)(value ? (-1922194891 ^ -1922194892) : (746886157 ^ 746886157));
      watcher.setValue(-814983989 ^ -814983999, Byte.valueOf(flagValue));
   }

   // Decrypts resourceKey with a DES key derived from cipherKey.
   static {
      try {
         // A local copy is altered, leaving cipherKey unchanged.
         long key = cipherKey;
         key ^= 0x47e614923f8df2eL ^ 0x47e660969d75e4fL;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = Cipher.DECRYPT_MODE;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[1077412948 ^ 1077412956];
         keyBytes[1501889396 ^ 1501889396] = (byte)(int)(key >>> (-194008048 ^ -194008024));

         for (int i = 593378852 ^ 593378853; i < (1612019650 ^ 1612019658); i++) {
            // Each step shifts key left in proportion to i and keeps its top bits, so successive
            // entries take successive parts of key.
            keyBytes[i] = (byte)(int)(key << (-1368632230 ^ -1368632238) * i >>> (1434852571 ^ 1434852579));
         }

         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[1242316904 ^ 1242316896]));
         // The decoded string is interned.
         resourceKey = decodeModifiedUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      } catch (Throwable thrown) {
         // An exception escaping a static initializer surfaces as ExceptionInInitializerError when
         // the class loads.
         throw rethrow(thrown);
      }
   }

   /**
    * The cast to T is erased, so the same Throwable is thrown as is, with checked exceptions
    * needing no declaration.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
