/*
 * A mob entity whose int timer starts when a player feeds it an item, counts down each tick while
 * a flag is set, and emits LOVE particles on a fixed period until it reaches zero. The timer is
 * saved and loaded under a tag name that comes from stringSite0 and stringSite1. Each of those
 * lazily builds a MutableCallSite through bootstrapSite. The site's first target calls
 * bootstrapConstant, which decrypts one entry of the table that the static initializer filled,
 * then pins that string as the site's constant target. LinkageCell keeps each linked handle, or
 * the error from linking it, in one of four atomic slots.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class AbstractTimedMob extends AirBreathingEntity implements Markable {
   /**
    * A long mixed into every per-call key: readEntityData and writeEntityData XOR it with a local
    * constant before passing the result to a string site, so both the slot and the DES key that
    * decryptString derives depend on it.
    */
   private static final long stringKey = CachedNode.combine(0xa812795c6bcbe73bL ^ 0x9d1870df06b1fcd0L, 0x1ae2fa887a9c1498L ^ 0x6aa58d6f3fba3dbL, MethodHandles.lookup().lookupClass()).findNext(0xc6a2682c3fc47ac1L ^ 0xc6a2817779d84215L);
   // Per-thread cipher, key factory and IV used by decryptString
   private static final Map cipherCache = new HashMap((int)((long) 2128529096 ^ 2128529093));
   /**
    * Output of the class-load decryption, indexed by slot; decryptString decrypts each entry a
    * second time with the key passed by its caller.
    */
   private static final String[] encryptedStrings;
   /**
    * Countdown set by attach and cleared by resetTimer, onAttacked, and updateAnimation or
    * tickEntity whenever the air level is nonzero; isActive is true only while it is positive, and
    * it is the only value this class persists.
    */
   private int timer;
   /**
    * Block type that must lie under the mob for isSubmerged to return true; the constructor sets
    * it to grass.
    */
   protected Block idleState;
   /**
    * Lazily filled cache of decryptString results, one per slot, null until that slot is first
    * requested.
    */
   private static final String[] decodedStrings;
   public static boolean assertionsDisabled;
   /**
    * Player recorded by attach and returned by getResponsiblePlayer; writeEntityData does not save
    * it.
    */
   private Player2 owner;

   // Decrypts the packed string table into encryptedStrings
   static {
      try {
         // Derives this block's key from stringKey; its bits become the eight DES key bytes below.
         long key = stringKey ^ (0x979cef06b7a6e66eL ^ 0x979c983d40cfb7beL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int)((long) -635098286 ^ -635098288);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int)((long) -1438327069 ^ -1438327061)];
         // Byte 0 takes a high slice of the key via an unsigned right shift; each later byte
         // shifts the key left by its index times a step and then unsigned right, so each entry
         // holds a different byte-wide window of the long.
         keyBytes[(int)((long) -1609379100 ^ -1609379100)] = (byte)(int)(key >>> (int)((long) 283959198 ^ 283959206));
         for (int index = (int)((long) -1805774077 ^ -1805774078); index < (int)((long) -294609395 ^ -294609403); index++) {
            keyBytes[index] = (byte)(int)(key << index * (int)((long) -1886404711 ^ -1886404719) >>> (int)((long) 1818297468 ^ 1818297412));
         }

         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)((long) -1521532205 ^ -1521532197)]));
         String[] strings = new String[(int)((long) 1423588874 ^ 1423588872)];
         int count = (int)((long) 612038173 ^ 612038173);
         String packed = "";
         int length = "".length();
         int chunkLength = (int)((long) -916670242 ^ -916670258);
         int offset = (int)((long) -612189078 ^ 612189077);

         // Each chunk is one length char followed by that many chars. offset steps past the length
         // char, the chunk is decrypted, decoded and interned, and then, if input remains, the
         // char at the new offset gives the next chunk's length.
         while (true) {
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            // ISO-8859-1 maps each char in the range 0 to 255 to exactly one byte, so the chars
            // carry the raw ciphertext unchanged.
            String decoded = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            strings[count++] = decoded;
            if ((offset += chunkLength) >= length) {
               break;
            }

            chunkLength = packed.charAt(offset);
         }

         // Both arrays are assigned only after the loop completes, so decryptString can assume
         // they are set.
         encryptedStrings = strings;
         decodedStrings = new String[(int)((long) 1771622221 ^ 1771622223)];
      } catch (Throwable thrown) {
         // rethrow lets checked exceptions leave the static initializer unwrapped; any failure
         // here fails class initialization.
         throw rethrow(thrown);
      }
   }

   public void resetTimer() {
      // XOR of equal values is zero, so this clears the timer and isActive then returns false.
      this.timer = (int)((long) -78867699 ^ -78867699);
   }

   @Override
   public float distanceTo(Vector32 pos) {
      // Grass directly below scores a flat 10; elsewhere the score is brightness minus 0.5, for
      // example brightness 0.8 gives 0.3.
      if (world.getBlockState(pos.down()).getType() == Blocks.GRASS) {
         return 10.0F;
      }

      return world.getBrightness(pos) - 0.5F;
   }

   @Override
   public boolean isSubmerged() {
      // Feet position: floored x and z plus the floor of the bounding box's lowest y, so the block
      // below is the one the mob stands on.
      Vector32 pos = new Vector32(FastMath.floorDouble(posX), FastMath.floorDouble(getBoundingBox().minY), FastMath.floorDouble(posZ));
      // Returns false when the block below is not idleState, when light is at or under the
      // threshold, or when the superclass check fails; it returns true only when all three pass,
      // since the last branch XORs unequal values.
      if (world.getBlockState(pos.down()).getType() != this.idleState) {
         return (int)((long) 758474815 ^ 758474815) != 0;
      } else if (world.getLight(pos) <= (int)((long) -1813167956 ^ -1813167964)) {
         return (int)((long) 758474815 ^ 758474815) != 0;
      } else if (!super.isSubmerged()) {
         return (int)((long) 758474815 ^ 758474815) != 0;
      } else {
         return (int)((long) -1032829945 ^ -1032829946) != 0;
      }
   }

   @Override
   public void tickEntity() {
      // The flag is read before super.tickEntity runs, so one value governs this whole tick.
      boolean flag = Flags.isSet();
      super.tickEntity();
      int value = this.getAirLevel();
      // With the flag set, a nonzero air level clears the timer, and value then switches from the
      // air level to the timer.
      if (flag) {
         if (value != 0) {
            this.timer = (int)((long) -1798270190 ^ -1798270190);
         }

         value = this.timer;
      }

      if (flag) {
         if (value <= 0) {
            return;
         }

         // Counts the timer down, then spawns particles only on ticks where the remainder by the
         // period is zero. Without the flag, particles appear only on ticks when the air level is
         // zero.
         this.timer -= (int)((long) 63178700 ^ 63178701);
         value = this.timer % (int)((long) -1312617761 ^ -1312617771);
      }

      if (value != 0) {
         return;
      }

      // Gaussian motion with standard deviation 0.02 per axis. Position is a random horizontal
      // offset in the range minus width to plus width, for example width 0.9 gives minus 0.9 to
      // 0.9, and a height between 0.5 and 0.5 plus height above posY.
      double motionX = this.random.nextGaussian() * 0.02;
      double motionY = random.nextGaussian() * 0.02;
      double motionZ = random.nextGaussian() * 0.02;
      world.spawnParticle(ParticleType.LOVE, posX + random.nextFloat() * width * 2.0F - width, posY + 0.5 + random.nextFloat() * height, posZ + random.nextFloat() * width * 2.0F - width, motionX, motionY, motionZ, new int[(int)((long) -715176519 ^ -715176519)]);
   }

   @Override
   protected void updateAnimation() {
      // Clears the timer before the superclass update whenever the air level is nonzero, matching
      // the reset in tickEntity.
      if (this.getAirLevel() != 0) {
         this.timer = (int)((long) -833482195 ^ -833482195);
      }

      super.updateAnimation();
   }

   @Override
   public int getRespawnTime() {
      return (int)((long) 1477377942 ^ 1477378030);
   }

   @Override
   public void readEntityData(CompoundTag tag) {
      // The key combines stringKey with a local constant; stringSite0 resolves the tag name under
      // which the timer is read.
      long key = stringKey ^ (0xcccd368405b8a22fL ^ 0xcccd7bd31218c2b2L);
      super.readEntityData(tag);
      this.timer = tag.getInt(stringSite0((int)((long) 450349604 ^ 450332920), 0x2b77531768cb7bc7L ^ 0x2d603b53fe06ba67L ^ key));
   }

   private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      // Builds a site of the requested type whose target collects all call arguments into an
      // Object[] and prepends lookup, site and name at position zero. The first call therefore
      // runs the constant bootstrap with the site itself, and that bootstrap can then retarget the
      // site.
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = constantHandle().asCollector(Object[].class, type.parameterCount());
         Object[] arguments = new Object[]{lookup, site, name};
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)((long) -449193166 ^ -449193166), arguments), type));
      } catch (Exception e) {
         // Any linking failure is wrapped together with the requested name and type.
         throw new RuntimeException("flashy/rw" + " : " + name + " : " + type.toString(), e);
      }

      return site;
   }

   @Override
   protected int randomDelay(Player2 player) {
      // A constant base plus a uniform random value from world.random below the bound.
      return (int)((long) -44722775 ^ -44722776) + world.random.nextInt((int)((long) 1198369087 ^ 1198369084));
   }

   public void attach(Player2 player) {
      // Starts the countdown, records the feeder, and broadcasts an entity event;
      // handleEntityEvent spawns a particle burst for one event code.
      this.timer = (int)((long) 182605866 ^ 182606450);
      this.owner = player;
      world.broadcastEntityEvent(this, (byte)(int)((long) -33557072 ^ -33557086));
   }

   private static String decryptString(int index, long key) {
      try {
         // The slot comes from the index XORed with masked low bits of the key and a constant, so
         // one key both picks the slot and supplies the DES key bytes.
         int slot = index ^ (int)(key & (0x353794d2db88d9bdL ^ 0x353794d2db88a642L)) ^ (int)((long) 1578318747 ^ 1578330818);
         if (decodedStrings[slot] == null) {
            Object[] cached;
            try {
               Long threadId = Thread.currentThread().getId();
               cached = (Object[])cipherCache.get(threadId);
               // On a thread's first call, a cipher, key factory and IV are created and cached
               // under its thread id; later calls on that thread reuse them.
               if (cached == null) {
                  cached = new Object[(int)((long) -1832655417 ^ -1832655420)];
                  cached[(int)((long) -2015728545 ^ -2015728545)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cached[(int)((long) 1284863919 ^ 1284863918)] = SecretKeyFactory.getInstance("DES");
                  cached[(int)((long) 737703103 ^ 737703101)] = new IvParameterSpec(new byte[(int)((long) -1588391217 ^ -1588391225)]);
                  cipherCache.put(threadId, cached);
               }
            } catch (Exception e) {
               throw new RuntimeException("flashy/rw", e);
            }

            // Builds the key bytes the same way as the static initializer, from the key passed in
            // rather than from stringKey.
            byte[] keyBytes = new byte[(int)((long) -1943459165 ^ -1943459157)];
            keyBytes[(int)((long) -249689263 ^ -249689263)] = (byte)((int)(key >>> (int)((long) -1679293648 ^ -1679293688)));

            for (int i = (int)((long) 2108573690 ^ 2108573691); i < (int)((long) 730554194 ^ 730554202); ++i) {
               keyBytes[i] = (byte)((int)(key << i * (int)((long) 1357181810 ^ 1357181818) >>> (int)((long) -2112966383 ^ -2112966359)));
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cached[(int)((long) -1811775011 ^ -1811775012)]).generateSecret(spec);
            ((Cipher)cached[(int)((long) 291543175 ^ 291543175)]).init((int)((long) 802506052 ^ 802506054), secretKey, (IvParameterSpec)cached[(int)((long) 848383915 ^ 848383913)]);
            // Decrypts the stored entry and caches the result, so each slot is decrypted at most
            // once; later calls return decodedStrings directly.
            byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
            decodedStrings[slot] = bytesToString(((Cipher)cached[(int)((long) 1658883292 ^ 1658883292)]).doFinal(bytes));
         }

         return decodedStrings[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   public void writeEntityData(CompoundTag tag) {
      // Like readEntityData, but with a different constant, string site and index; the resolved
      // name is the tag under which the timer is written.
      long key = stringKey ^ (0xf1a102dd8a9991eL ^ 0xf1a4ad114e84316L);
      super.writeEntityData(tag);
      tag.setInt(stringSite1((int)((long) 2086608612 ^ 2086632319), 0xf3b19c7169e25c67L ^ 0xa5bb5f44d8b40014L ^ key), this.timer);
   }

   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      // The collected Object[] holds the int index and long key that the string site was called
      // with.
      String value = decryptString(((Integer)arguments[(int)((long) 1367414191 ^ 1367414191)]).intValue(), ((Long)arguments[(int)((long) 479898531 ^ 479898530)]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      // Replaces the site's target with a constant that ignores its int and long arguments, so
      // later calls return this string without decrypting; this call returns it directly.
      site.setTarget(MethodHandles.dropArguments(handle, (int)((long) 725722270 ^ 725722270), int.class, long.class));
      return value;
   }

   public Player2 getResponsiblePlayer() {
      return this.owner;
   }

   @Override
   public void handleEntityEvent(byte event) {
      // For the matching event code, a fixed-count loop spawns LOVE particles placed like those in
      // tickEntity; any other code goes to the superclass.
      if (event == (int)((long) -81872582 ^ -81872600)) {
         for (int i = (int)((long) 1414839444 ^ 1414839444); i < (int)((long) 1605510297 ^ 1605510302); i++) {
            double motionX = random.nextGaussian() * 0.02;
            double motionY = random.nextGaussian() * 0.02;
            double motionZ = random.nextGaussian() * 0.02;
            world.spawnParticle(ParticleType.LOVE, posX + random.nextFloat() * width * 2.0F - width, posY + 0.5 + random.nextFloat() * height, posZ + random.nextFloat() * width * 2.0F - width, motionX, motionY, motionZ, new int[(int)((long) -1504778139 ^ -1504778139)]);
         }

         return;
      }

      super.handleEntityEvent(event);
   }

   // Decodes modified UTF-8 bytes
   private static String bytesToString(byte[] bytes) {
      int count = (int)((long) -1340741923 ^ -1340741923);
      int length;
      // Sized to the byte count because each char uses at least one byte; count records how many
      // chars were filled.
      char[] chars = new char[length = bytes.length];
      int i = (int)((long) -1557353997 ^ -1557353997);

      while (i < length) {
         int value;
         // Each byte is masked to its unsigned value. Thresholds on the lead byte choose a
         // one-byte char, a two-byte form combining its low bits with the next byte, or a
         // three-byte form when enough bytes remain.
         if ((value = (int)((long) 717852835 ^ 717852764) & bytes[i]) < (int)((long) -1336463077 ^ -1336462885)) {
            chars[count++] = (char)value;
         } else if (value < (int)((long) 93879886 ^ 93879982)) {
            char high = (char)((char)(value & (int)((long) 668411202 ^ 668411229)) << (int)((long) 1712781041 ^ 1712781047));
            i++;
            char combined = (char)(high | (char)(bytes[i] & (int)((long) 865928389 ^ 865928442)));
            chars[count++] = combined;
         } else if (i < length - (int)((long) 1997585759 ^ 1997585757)) {
            char high = (char)((char)(value & (int)((long) -903127712 ^ -903127697)) << (int)((long) 880143832 ^ 880143828));
            i++;
            char middle = (char)(high | (char)(bytes[i] & (int)((long) 533537348 ^ 533537403)) << (int)((long) 349634605 ^ 349634603));
            i++;
            char combined = (char)(middle | (char)(bytes[i] & (int)((long) 1969539042 ^ 1969539037)));
            chars[count++] = combined;
         }

         i++;
      }

      return new String(chars, (int)((long) 12421840 ^ 12421840), count);
   }

   public boolean isEquivalentTo(AbstractTimedMob other) {
      // The same instance compares as not equivalent, because XOR of equal values is zero.
      // Otherwise both objects must share a class and both must be active.
      if (other == this) {
         return (int)((long) 1464727165 ^ 1464727165) != 0;
      } else if (other.getClass() != this.getClass()) {
         return (int)((long) 285262130 ^ 285262130) != 0;
      } else if (!this.isActive()) {
         return (int)((long) -1608671404 ^ -1608671404) != 0;
      } else if (!other.isActive()) {
         return (int)((long) -1608671404 ^ -1608671404) != 0;
      } else {
         return (int)((long) -447830121 ^ -447830122) != 0;
      }
   }

   @Override
   public boolean tryRefillAir(Player2 player) {
      ItemStack2 stack = player.inventory.getSelected();
      // An empty hand defers to the superclass.
      if (stack == null) {
         return super.tryRefillAir(player);
      }

      // Feeding starts the countdown only when the item is usable, the air level is zero and no
      // countdown is running; the charge is taken before attach.
      if (this.isUsable(stack) && this.getAirLevel() == 0 && this.timer <= 0) {
         this.applyCharge(player, stack);
         this.attach(player);
         return (int)((long) -975865997 ^ -975865998) != 0;
      }

      // A suffocating mob fed a usable item has its air changed by the negated air level divided
      // by a constant and scaled by 0.1, truncated to an int.
      if (this.isSuffocating() && this.isUsable(stack)) {
         this.applyCharge(player, stack);
         this.changeAir((int)(-this.getAirLevel() / (int)((long) 1645594842 ^ 1645594830) * 0.1F), (int)((long) -289164604 ^ -289164603) != 0);
         return (int)((long) 1804382460 ^ 1804382461) != 0;
      }

      return super.tryRefillAir(player);
   }

   public AbstractTimedMob(World world) {
      super(world);
      this.idleState = Blocks.GRASS;
   }

   public boolean isActive() {
      // Active exactly while the timer is positive.
      if (this.timer > 0) {
         return (int)((long) -1217122692 ^ -1217122691) != 0;
      } else {
         return (int)((long) -2090050575 ^ -2090050575) != 0;
      }
   }

   protected void applyCharge(Player2 player, ItemStack2 stack) {
      // Creative players keep their item. Otherwise one is consumed, and when the count reaches
      // zero or below the selected slot is emptied; for example a count of 1 becomes 0 and the
      // slot is cleared.
      if (player.abilities.creative) {
         return;
      }

      stack.count -= (int)((long) -1259945173 ^ -1259945174);
      if (stack.count > 0) {
         return;
      }

      player.inventory.setSlot(player.inventory.currentItem, (ItemStack2)null);
   }

   public boolean isUsable(ItemStack2 stack) {
      // Only the FEED item qualifies; null and every other item return false.
      if (stack == null) {
         return (int)((long) -1005663174 ^ -1005663174) != 0;
      } else if (stack.getItem() == Items.FEED) {
         return (int)((long) 1411664309 ^ 1411664308) != 0;
      } else {
         return (int)((long) -1868953611 ^ -1868953611) != 0;
      }
   }

   @Override
   protected boolean canRamp() {
      return (int)((long) -937684918 ^ -937684918) != 0;
   }

   @Override
   public boolean onAttacked(Attribute2 source, float amount) {
      if (isInvulnerableTo(source)) {
         // Invulnerable sources return false and leave the timer running; any other hit clears the
         // timer before the superclass handles the damage.
         return (int)((long) -1966291102 ^ -1966291102) != 0;
      } else {
         this.timer = (int)((long) -1640690689 ^ -1640690689);
         return super.onAttacked(source, amount);
      }
   }

   /**
    * Throws the given throwable unchecked. The return type lets callers write throw rethrow(x) so
    * the compiler sees the branch end.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   private static String stringSite0(int index, long key) {
      // Slot 0 holds this site. The first caller links it; compareAndSet in keep means that under
      // a race only one cell is stored and every caller uses that one.
      LinkageCell cell = LinkageCell.cells.get(0);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            // A linking error is stored in the cell, so every later call rethrows that same error
            // instead of retrying.
            cell = LinkageCell.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the exact type int, long to String, which is what stringSiteType
         // gives the site.
         return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      // Slot 1 caches the handle that LinkageCell.site invokes; its type comes from bootstrapType,
      // which matches bootstrapSite's parameter list.
      LinkageCell cell = LinkageCell.cells.get(1);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(AbstractTimedMob.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            cell = LinkageCell.keep(1, null, LinkageCell.failure(error));
         } catch (LinkageError error) {
            cell = LinkageCell.keep(1, null, error);
         }
      }

      return (MethodHandle)cell.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType stringSiteType() {
      Class<?>[] parameters = new Class<?>[]{int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static MethodHandle constantHandle() {
      // Slot 2 caches the handle that bootstrapSite collects arguments into; its type from
      // constantType matches bootstrapConstant's parameter list.
      LinkageCell cell = LinkageCell.cells.get(2);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(2, MethodHandles.lookup().findStatic(AbstractTimedMob.class, "", constantType()), null);
         } catch (ReflectiveOperationException error) {
            cell = LinkageCell.keep(2, null, LinkageCell.failure(error));
         } catch (LinkageError error) {
            cell = LinkageCell.keep(2, null, error);
         }
      }

      return (MethodHandle)cell.get();
   }

   private static MethodType constantType() {
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static String stringSite1(int index, long key) {
      // Same scheme as stringSite0, using slot 3 and a separate site, so the two sites are linked
      // and pinned independently.
      LinkageCell cell = LinkageCell.cells.get(3);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   // Lazily linked call sites and method handles, one slot each
   private static final class LinkageCell {

      /**
       * Four slots, one each for stringSite0, bootstrapHandle, constantHandle and stringSite1.
       */
      static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(4);
      final Object value;
      final LinkageError error;

      LinkageCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static LinkageCell keep(int cell, Object value, LinkageError error) {
         // Only the first cell stored in a slot is kept; the return value reads the slot again so
         // that a losing caller gets the winner.
         cells.compareAndSet(cell, null, new LinkageCell(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Invokes the bootstrap with lookup, name and type, then checks that the result is a
       * CallSite whose target type equals arguments[2], the requested type. Errors pass through
       * unchanged, and any other throwable is wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }

            if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }

            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Requires a bootstrap taking at least two parameters with a Lookup first. The result
            // is passed through an identity handle for the class at arguments[2], which adapts it
            // to that type.
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError cause is returned as is. Otherwise the reflective exception maps to
         // IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
         // IncompatibleClassChangeError as the default.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         }

         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         if (thrown instanceof IllegalAccessException) {
            error = new IllegalAccessError(thrown.getMessage());
         }

         if (thrown instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(thrown.getMessage());
         }

         if (thrown instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(thrown.getMessage());
         }

         // The cause is the original's cause when it has one, and otherwise the original
         // exception.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Unchecked rethrow for call-site failures, used in the same way as rethrow.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
