/*
 * A consumable item whose tick starts using it for 32 ticks, and whose activate then takes one
 * from the stack, adds it to the player's food stats, plays soundName and may give the player a
 * PotionEffect. The effect is configured by setSpawnParams and applied by trySpawn only when
 * Flags.isEnabled is true, the world is not remote, pulseCounter is positive and a random roll
 * falls below spawnChance. enable sets the active flag that tick hands to canEat. soundName is
 * decrypted once in the static block from a DES key built out of cipherSeed.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TimedSpawner extends ItemStack {

	   private static final long cipherSeed = CachedNode.forClass(0x6f737f8d38b3c3eaL ^ 0x3fbf9b5b926dcb41L, 0xd4cddb979a2cdc5eL ^ 0x61f19b4b656fb499L, MethodHandles.lookup().lookupClass()).findNext(0x9284ec612ca268c6L ^ 0x9284f1a89822f4bdL);

	   public static boolean assertionsDisabled;
	   private static final String soundName;
	   private final boolean visible;
	   private final int range;
	   private final float speed;
	   public final int spawnCount = 32;
	   private int spawnDelay;
	   private int spawnInterval;
	   /**
	    * Zero until setSpawnParams is called, and zero makes trySpawn skip the effect.
	    */
	   private int pulseCounter;
	   private float spawnChance;
	   private boolean active;

	   @Override
	   public int getCooldown(ItemStack2 itemstack) {
	      return 32;
	   }

	   @Override
	   public Outcome getRenderType(ItemStack2 stack) {
	      return Outcome.EAT;
	   }

	   /**
	    * Delegates with a default speed of 0.6.
	    */
	   public TimedSpawner(int range, boolean visible) {
	      this(range, 0.6F, visible);
	   }

	   public int getRange(ItemStack2 stack) {
	      return this.range;
	   }

	   public boolean isVisible() {
	      return this.visible;
	   }

	   public TimedSpawner(int range, float speed, boolean visible) {
	      this.range = range;
	      this.visible = visible;
	      this.speed = speed;
	      setKind(Kind.ETA);
	   }

	   /**
	    * Returns this so it can be chained after the constructor, for example together with
	    * enable.
	    */
	   public TimedSpawner setSpawnParams(int pulseCounter, int spawnInterval, int spawnDelay, float spawnChance) {
	      this.pulseCounter = pulseCounter;
	      this.spawnInterval = spawnInterval;
	      this.spawnDelay = spawnDelay;
	      this.spawnChance = spawnChance;
	      return this;
	   }

	   public TimedSpawner enable() {
	      active = true;
	      return this;
	   }

	   public float getSpeed(ItemStack2 stack) {
	      return this.speed;
	   }

	   protected void trySpawn(ItemStack2 stack, World world, Player2 player) {
	      long cipherKey = cipherSeed ^ 0xf32a96262849ceaaL ^ 0xf32aad1db37bfadaL;
	      boolean enabled = Flags.isEnabled();
	      if(enabled && !world.isRemote) {
	         if(this.pulseCounter > 0) {
	            // nextFloat is in [0, 1), so a spawnChance of 1.0 always passes and 0 never does.
	            if(world.rand.nextFloat() < this.spawnChance) {
	               // spawnInterval is multiplied by 20 before being passed, so 30 becomes 600.
	               player.addPotionEffect(new PotionEffect(this.pulseCounter, this.spawnInterval * 20, this.spawnDelay));
	            }
	         }
	      }
	   }

	   @Override
	   public ItemStack2 tick(ItemStack2 stack, World worldIn, Player2 playerIn) {
	      long cipherKey = cipherSeed ^ 0x8640412ea393802cL ^ 0x864071ac4cbde240L;
	      boolean enabled = Flags.isEnabled();
	      if(enabled) {
	         // With the flag on, a false answer from canEat returns the stack without starting
	         // use; with the flag off, use always starts.
	         if(!playerIn.canEat(this.active)) {
	            return stack;
	         }
	      }

	      // The use duration comes from getCooldown, a fixed 32.
	      playerIn.setItemInUse(stack, this.getCooldown(stack));
	      return stack;
	   }

	   @Override
	   public ItemStack2 activate(ItemStack2 stack, World worldIn, Player2 playerIn) {
	      long cipherKey = cipherSeed ^ 0x906f516c936e05e2L ^ 0x906f69b04aad0220L;
	      // The count is lowered before addStats, and the stack is returned even when the count
	      // reaches zero.
	      --stack.count;
	      playerIn.getFoodStats().addStats(this, stack);

	      // The pitch falls between 0.9 and just under 1.0.
	      worldIn.playSoundAtEntity((Entity) playerIn, soundName, 0.5F, worldIn.rand.nextFloat() * 0.1F + 0.9F);
	      this.trySpawn(stack, worldIn, playerIn);
	      playerIn.addStat(Action3.useStats[getId(this)]);
	      return stack;
	   }

	   static {
	      try {
	         // decrypts the sound name with a DES key derived from cipherSeed
	         long seed = cipherSeed ^ 0x3bb8969b849c8cc2L ^ 0x3bb8977b57d52b01L;
	         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
	         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
	         byte[] keyBytes = new byte[8];
	         keyBytes[0] = (byte)(int)(seed >>> 56);
	         for (int index = 1; index < 8; index++) {
	            keyBytes[index] = (byte)(int)(seed << index * 8 >>> 56);
	         }
	         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
	         soundName = decodeString(cipher.doFinal("".getBytes("ISO-8859-1")))
	            .intern();
	      } catch (Throwable cause) {
	         throw rethrow(cause);
	      }
	   }

	   /**
	    * Throws the given cause unchanged; the generic T lifts the checked-exception rule, and the
	    * RuntimeException return type lets the static block write throw, so soundName counts as
	    * assigned on every path.
	    */
	   private static <T extends Throwable> RuntimeException rethrow(final Throwable cause) throws T {
	      throw (T)cause;
	   }

	   // turns the decrypted bytes back into characters (one-, two- and three-byte forms)
	   private static String decodeString(byte[] bytes) {
	      int count = 0;
	      char[] chars = new char[bytes.length];
	      int index = 0;
	      int length = bytes.length;

	      while(index < length) {
	         int value = 255 & bytes[index];
	         if (value < 192) {
	            chars[count++] = (char)value;
	         } else if (value < 224) {
	            char decoded = (char)(value &= 31);
	            decoded = (char)(decoded << 6 | (char)(bytes[++index] & 63));
	            chars[count++] = decoded;
	         } else if (index < length - 2) {
	            char decoded = (char)(value &= 15);
	            decoded = (char)(decoded << 6 | (char)(bytes[++index] & 63));
	            decoded = (char)(decoded << 6 | (char)(bytes[++index] & 63));
	            chars[count++] = decoded;
	         }

	         ++index;
	      }

	      return new String(chars, 0, count);
	   }
	}
