/*
 * A thrown projectile that, on impact, can move its owner to where it lands. The static block
 * builds a game-rule name: it DES-decrypts a byte string with a key taken from KEY, then turns the
 * bytes into text with decodeChars. tick discards the projectile once its player owner is dead.
 * onImpact deals zero damage to any struck entity other than the thrower and shows particles. On
 * the server it then teleports the owner. A server-player owner may also get lightning, is
 * dismounted and takes 5 fall damage.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EnderPearlEntity extends ProjectileEntity {
   /**
    * Fixed once at class load; the static block, tick and onImpact each XOR it with their own
    * constant.
    */
   private static final long KEY = KeyRegistry.forClass(0xa258b7f5aa8bc4c7L ^ 0xbc5a68ed723cf52aL, 0x97104a050bb4d9b5L ^ 0x7d4fff1c595953afL, MethodHandles.lookup().lookupClass()).derive(0xcf8328882bf61e1L ^ 0xcf884a2cf73fda4L);
   private static final String GAME_RULE;
   /**
    * Set only by the two-argument constructor and null otherwise, so the self-hit check in
    * onImpact never matches projectiles built by the other constructors.
    */
   private Entity2 thrower;

   static {
      try {
         // the DES key is taken from the class key, high byte first
         long key = KEY ^ (0x8e2b59b9a45a4212L ^ 0x8e2b3d69979b827cL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(key >>> 56);
         // Shifting left by i*8 and then unsigned right by 56 isolates byte i, counting from the
         // most significant; for i=1 this keeps bits 55 to 48.
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte)(key << i * 8 >>> 56);
         }

         // CBC mode with an all-zero IV; doFinal strips the PKCS5 padding.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         GAME_RULE = decodeChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      } catch (Throwable e) {
         // Any Throwable, checked or not, escapes the initializer unwrapped, and the class then
         // fails to initialize.
         throw rethrow(e);
      }
   }

   public EnderPearlEntity(World world) {
      super(world);
   }

   public EnderPearlEntity(World world, Entity2 thrower) {
      super(world, thrower);
      this.thrower = thrower;
   }

   public EnderPearlEntity(World world, double x, double y, double z) {
      super(world, x, y, z);
   }

   // decodes modified UTF-8 bytes; an incomplete three-byte sequence at the end is skipped
   private static String decodeChars(byte[] bytes) {
      int count = 0;
      int length;
      // Every char takes at least one input byte, so the output never outgrows the input length.
      char[] chars = new char[length = bytes.length];
      for (int i = 0; i < length; i++) {
         int value = 0xFF & bytes[i];
         // Bytes below 0xC0 are copied as single chars, stray 0x80 to 0xBF bytes included.
         if (value < 0xC0) {
            chars[count++] = (char)value;
         } else if (value < 0xE0) {
            // Two-byte form, 5 bits from the lead byte and 6 from the next; 0xC3 0xA9 gives
            // 0xC0|0x29 = 0xE9.
            char high = (char)((char)(value & 0x1F) << 6);
            i++;
            chars[count++] = (char)(high | (char)(bytes[i] & 0x3F));
         } else if (i < length - 2) {
            char high = (char)((char)(value & 0x0F) << 12);
            i++;
            char middle = (char)(high | (char)(bytes[i] & 0x3F) << 6);
            i++;
            chars[count++] = (char)(middle | (char)(bytes[i] & 0x3F));
         }
      }

      return new String(chars, 0, count);
   }

   @Override
   public void tick() {
      long key = KEY ^ (0x45c354f59729775L ^ 0x45c2bb32b7cf0a2L);
      Entity2 owner = this.getOwner();
      // Owners that are not players, and a null owner, still tick normally.
      if (owner instanceof Player2 && !owner.isAlive()) {
         this.remove();
      } else {
         super.tick();
      }

   }

   @Override
   protected void onImpact(HitResult hit) {
      long key = KEY ^ (0x6bb170e503e690ceL ^ 0x6bb12bf3718e0c60L);
      Entity2 owner = this.getOwner();
      if (hit.entity != null) {
         // hitting the thrower itself does nothing
         if (hit.entity == this.thrower) {
            return;
         }

         // The hit is charged to this projectile and its owner.
         hit.entity.damage(Attribute2.between(this, owner), 0.0F);
      }

      for (int i = 0; i < 32; ++i) {
         this.world.addParticle(ParticleType.TELEPORT, this.x, this.y + this.random.nextDouble() * 2.0D, this.z, this.random.nextGaussian(), 0.0D, this.random.nextGaussian(), new int[0]);
      }

      // Particles are added on both sides; only the server goes on, so only the server removes the
      // projectile.
      if (this.world.isClient) {
         return;
      }

      if (owner instanceof ServerPlayerEntity) {
         ServerPlayerEntity player = (ServerPlayerEntity)owner;
         // If any condition fails, the projectile is removed without moving anyone.
         if (player.connection.getChannel().isOpen() && player.world == this.world && !player.isSleeping()) {
            // Because && short-circuits, the game rule is read only on draws below 0.05.
            if (this.random.nextFloat() < 0.05F && this.world.getGameRules().getBoolean(GAME_RULE)) {
               LightningEntity spawned = new LightningEntity(this.world);
               spawned.setPlayerSpawned(true);
               spawned.setPositionAndAngles(owner.x, owner.y, owner.z, owner.yaw, owner.pitch);
               this.world.spawnEntity(spawned);
            }

            if (owner.isRiding()) {
               // Dismounts before teleporting.
               owner.mount((Entity)null);
            }

            owner.teleport(this.x, this.y, this.z);
            // Clears the fall distance gathered before the teleport; the fixed 5.0 damage is
            // applied in its place.
            owner.fallDistance = 0.0F;
            owner.damage(Attribute2.FALL, 5.0F);
         }
      } else if (owner != null) {
         owner.teleport(this.x, this.y, this.z);
         owner.fallDistance = 0.0F;
      }

      this.remove();
   }

   /**
    * The throws T clause lets callers write throw rethrow(e) and satisfy the compiler.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
