/*
 * A hostile mob that keeps its distance, throws potion projectiles at players and drinks potions
 * on itself, marking the drinking state in data-watcher slot 21. Each server tick, onLivingUpdate
 * either counts down an ongoing drink or may start one, and it sometimes broadcasts entity state
 * 15, which handleStatusUpdate turns into particles on clients. attackEntityWithRangedAttack only
 * throws while no drink is in progress. The static initializer must finish before any instance
 * runs, because it builds drinkingSpeedModifier and dropItems, and decodeUtf and sneakyThrow serve
 * only that initializer.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SpitterMob extends LivingBase implements Mover {
   /**
    * Ticks left in the current drink, set from the held potion's use duration when a drink starts.
    */
   private int drinkTimer;
   public static boolean assertionsDisabled;
   private static final UUID modifierId;
   private static final long keySeed = KeyChain.combine(0xC0AB5739BE1B96F4L, 0x2AB2154CEA6A8852L, MethodHandles.lookup().lookupClass()).derive(0xC2DE5FA55ECCL);
   /**
    * Loot pool sampled uniformly, so an item listed twice is twice as likely to be picked.
    */
   private static final ItemStack[] dropItems;
   private static final AttributeModifier drinkingSpeedModifier;

   @Override
   public float getEyeHeight() {
      return 1.62F;
   }

   public void setAggressive(boolean aggressive) {
      // Slot 21 must first be registered in entityInit, and getAggressive reads it back as true
      // only for exactly 1.
      this.getDataWatcher().setValue(21, Byte.valueOf((byte)(aggressive ? 1 : 0)));
   }

   @Override
   protected void dropFewItems(boolean recentlyHit, int lootingLevel) {
      // Makes 1 to 3 rolls, each with 0 to 2 copies of a random pool item plus 0 to lootingLevel
      // extra copies, so looting 2 gives at most 4 per roll and 12 in all.
      int rolls = this.rand.nextInt(3) + 1;

      for(int roll = 0; roll < rolls; ++roll) {
         int count = this.rand.nextInt(3);
         ItemStack item = dropItems[this.rand.nextInt(dropItems.length)];
         if(lootingLevel > 0) {
            count += this.rand.nextInt(lootingLevel + 1);
         }

         for(int dropped = 0; dropped < count; ++dropped) {
            this.dropItem(item, 1);
         }
      }
   }

   @Override
   protected float applyPotionDamageCalculations(Attribute2 selector2, float f) {
      float damage = super.applyPotionDamageCalculations(selector2, f);
      // Damage from the mob's own source is cancelled before the magic check, so it stays 0.
      if(selector2.getSource() == this) {
         damage = 0.0F;
      }

      if(selector2.isMagicDamage()) {
         // Magic damage is cut to 15 percent, so 10.0 becomes 1.5.
         damage = (float)((double)damage * 0.15D);
      }

      return damage;
   }

   @Override
   protected String getLivingSound() {
      return null;
   }

   @Override
   public void onLivingUpdate() {
      boolean active = Flags.isActive();
      // Drinking logic runs only on the server and only while Flags.isActive() is true, and
      // super.onLivingUpdate still runs every tick either way.
      if(active && !this.world.isRemote) {
         if(this.getAggressive()) {
            // Finishes drinking once the timer has run out.
            if(this.drinkTimer-- <= 0) {
               this.setAggressive(false);
               ItemStack2 held = this.getHeldItem();
               this.setCurrentItemOrArmor(0, (ItemStack2)null);
               if(held != null && held.getItem() == Items.potion) {
                  List effects = Items.potion.getEntries(held);
                  if(effects != null) {
                     Iterator iterator = effects.iterator();

                     while(iterator.hasNext()) {
                        PotionEffect effect = (PotionEffect)iterator.next();
                        // Each listed effect is copied into a new PotionEffect before it is added
                        // to the mob.
                        this.addPotionEffect(new PotionEffect(effect));
                     }
                  }
               }

               this.getEntityAttribute(AttributeSerializer.movementSpeed).addValue(drinkingSpeedModifier);
            }
         } else {
            // Picks a potion to drink, -1 meaning none.
            int potionDamage = -1;
            // Each branch draws its own random number and is reached only if every earlier
            // condition failed, so the first matching case wins.
            if(this.rand.nextFloat() < 0.15F && this.isInsideOfMaterial(BlockState2.STATE_16) && !this.isPotionActive(StatusEffect.waterBreathing)) {
               potionDamage = 8237;
            } else if(this.rand.nextFloat() < 0.15F && this.isBurning() && !this.isPotionActive(StatusEffect.fireResistance)) {
               potionDamage = 16307;
            } else if(this.rand.nextFloat() < 0.05F && this.getHealth() < this.getMaxHealth()) {
               potionDamage = 16341;
            } else if(this.rand.nextFloat() < 0.25F && this.getAttackTarget() != null && !this.isPotionActive(StatusEffect.speed) && this.getAttackTarget().getDistanceSqToEntity(this) > 121.0D) {
               potionDamage = 16274;
            } else if(this.rand.nextFloat() < 0.25F && this.getAttackTarget() != null && !this.isPotionActive(StatusEffect.speed) && this.getAttackTarget().getDistanceSqToEntity(this) > 121.0D) {
               potionDamage = 16274;
            }

            if(potionDamage > -1) {
               this.setCurrentItemOrArmor(0, new ItemStack2(Items.potion, 1, potionDamage));
               // The timer comes from the freshly equipped stack, so it must be set after
               // setCurrentItemOrArmor.
               this.drinkTimer = this.getHeldItem().getMaxItemUseDuration();
               this.setAggressive(true);
               NodeState speed = this.getEntityAttribute(AttributeSerializer.movementSpeed);
               speed.addValue(drinkingSpeedModifier);
               speed.removeValue(drinkingSpeedModifier);
            }
         }

         if(this.rand.nextFloat() < 0.00075F) {
            // Broadcast state 15 is handled on clients by handleStatusUpdate.
            this.world.setEntityState(this, (byte)15);
         }
      }

      super.onLivingUpdate();
   }

   public SpitterMob(World world) {
      super(world);
      this.setSize(0.6F, 1.95F);
      // Lower numbers are the higher-priority goals, and both goals at priority 2 share that
      // level.
      this.tasks.add(1, new FloatGoal(this));
      this.tasks.add(2, new MoveController(this, 1.0D, 60, 10.0F));
      this.tasks.add(2, new MoveToTargetGoal(this, 1.0D));
      this.tasks.add(3, new NearestTargetGoal2(this, Player2.class, 8.0F));
      this.tasks.add(3, new IdleParticleGoal(this));
      this.targetTasks.add(1, new ThreatAvoidGoal(this, false, new Class[0]));
      this.targetTasks.add(2, new NearestAttackableTargetGoal(this, Player2.class, true));
   }

   @Override
   protected String getHurtSound() {
      return null;
   }

   @Override
   protected void applyEntityAttributes() {
      super.applyEntityAttributes();
      // Sets base maximum health to 26 and base movement speed to 0.25.
      this.getEntityAttribute(AttributeSerializer.maxHealth).setScale(26.0D);
      this.getEntityAttribute(AttributeSerializer.movementSpeed).setScale(0.25D);
   }

   @Override
   protected void entityInit() {
      super.entityInit();
      this.getDataWatcher().putValue(21, Byte.valueOf((byte)0));
   }

   @Override
   public void attackEntityWithRangedAttack(Entity2 entityLiving, float distanceFactor) {
      // No throw happens while a drink is in progress.
      if(!this.getAggressive()) {
         FollowerEntity thrown = new FollowerEntity(this.world, this, 32732);
         // Aims 1.1 below the target's eye height and leads the target by one tick of its motion
         // on X and Z.
         double targetY = entityLiving.posY + (double)entityLiving.getEyeHeight() - 1.100000023841858D;
         thrown.rotationPitch -= -20.0F;
         double dx = entityLiving.posX + entityLiving.motionX - this.posX;
         double dy = targetY - this.posY;
         double dz = entityLiving.posZ + entityLiving.motionZ - this.posZ;
         float horizontalDistance = FastMath.sqrt(dx * dx + dz * dz);
         // Picks one potion value for the throw and keeps the value passed to the constructor when
         // no case matches: far and not slowed first, then healthy and not poisoned, then a 25
         // percent chance when within 3 blocks and not weakened.
         if(horizontalDistance >= 8.0F && !entityLiving.isPotionActive(StatusEffect.slowness)) {
            thrown.setPotionDamage(32698);
         } else if(entityLiving.getHealth() >= 8.0F && !entityLiving.isPotionActive(StatusEffect.poison)) {
            thrown.setPotionDamage(32660);
         } else if(horizontalDistance <= 3.0F && !entityLiving.isPotionActive(StatusEffect.weakness) && this.rand.nextFloat() < 0.25F) {
            thrown.setPotionDamage(32696);
         }

         // Adding 0.2 of the horizontal distance raises the aim to allow for the arc, so a target
         // 10 blocks away adds 2.0 to dy; speed is 0.75 and spread 8.0.
         thrown.setThrowableHeading(dx, dy + (double)(horizontalDistance * 0.2F), dz, 0.75F, 8.0F);
         this.world.spawnEntityInWorld(thrown);
      }
   }

   @Override
   public void handleStatusUpdate(byte state) {
      if(state == 15) {
         // The bound is drawn again on every pass, so the particle count is not uniform over 10 to
         // 44.
         for(int i = 0; i < this.rand.nextInt(35) + 10; ++i) {
            this.world.spawnParticle(ParticleType.spellWitch, this.posX + this.rand.nextGaussian() * 0.12999999523162842D, this.getEntityBoundingBox().maxY + 0.5D + this.rand.nextGaussian() * 0.12999999523162842D, this.posZ + this.rand.nextGaussian() * 0.12999999523162842D, 0.0D, 0.0D, 0.0D, new int[0]);
         }
         return;
      }

      super.handleStatusUpdate(state);
   }

   // Decrypts the string constants used below.
   static {
      try {
         long key = keySeed ^ 0x673116214BB5L;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // The key's bytes go from most significant to least, and each loop pass shifts byte i to
         // the top and keeps it.
         keyBytes[0] = (byte)((int)(key >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
         }

         // Decryption uses CBC mode with an all-zero IV.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] strings = new String[2];
         int count = 0;
         String data = "";
         int length = data.length();
         int chunkLength = 40;
         int offset = -1;

         while(true) {
            ++offset;
            // The first chunk is 40 characters, and after each chunk one character gives the next
            // chunk's length and is skipped by the pre-increment.
            String chunk = data.substring(offset, offset + chunkLength);
            // Each chunk is turned into bytes one to one through ISO-8859-1 before decrypting.
            strings[count++] = decodeUtf(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if((offset += chunkLength) >= length) {
               break;
            }

            chunkLength = data.charAt(offset);
         }

         // The first decoded string must parse as a UUID, and the second becomes the modifier's
         // name.
         modifierId = UUID.fromString(strings[0]);
         // Amount -0.25 with operation 0, and setSaved(false) marks it as not saved.
         drinkingSpeedModifier = new AttributeModifier(modifierId, strings[1], -0.25D, 0).setSaved(false);
         ItemStack[] items = new ItemStack[8];
         items[0] = Items.glowstoneDust;
         items[1] = Items.sugar;
         items[2] = Items.redstone;
         items[3] = Items.spiderEye;
         items[4] = Items.glassBottle;
         items[5] = Items.gunpowder;
         items[6] = Items.stick;
         items[7] = Items.stick;
         dropItems = items;
      } catch (Throwable thrown) {
         // Rethrows any failure, checked or not, unchanged, so class loading fails with the
         // original exception.
         throw sneakyThrow(thrown);
      }
   }

   // Decodes modified UTF-8 bytes.
   private static String decodeUtf(byte[] bytes) {
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 0;

      while(index < length) {
         int value;
         // Lead bytes below 192, continuation-range bytes included, are copied as single
         // characters.
         if((value = 255 & bytes[index]) < 192) {
            chars[count++] = (char)value;
         } else if(value < 224) {
            char high = (char)((char)(value & 31) << 6);
            ++index;
            // A two-byte sequence joins 5 and 6 bits, so C3 A9 gives (3 << 6) | 41 = 0xE9.
            chars[count++] = (char)(high | (char)(bytes[index] & 63));
         } else if(index < length - 2) {
            char high = (char)((char)(value & 15) << 12);
            ++index;
            char middle = (char)(high | (char)(bytes[index] & 63) << 6);
            ++index;
            chars[count++] = (char)(middle | (char)(bytes[index] & 63));
         }

         ++index;
      }

      // The char array is sized to the byte count, an upper bound, and only the filled part is
      // returned.
      return new String(chars, 0, count);
   }

   public boolean getAggressive() {
      return this.getDataWatcher().getByte(21) == 1;
   }

   @Override
   protected String getDeathSound() {
      return null;
   }

   private static SynapseClientException passThrough(SynapseClientException exception) {
      return exception;
   }

   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The unchecked cast to T lets a checked exception leave without being declared, and this
      // method never returns normally.
      throw (T) thrown;
   }
}
