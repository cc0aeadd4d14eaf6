/*
 * Drives a TeleportingMonster's hunt for players as a target goal. shouldExecute sorts the players
 * in range with comparator and stores the first in pendingTarget. While that player stays
 * attackable, canContinueExecuting keeps the monster angry and facing them. Meanwhile updateTask
 * counts down the cooldown set by startExecuting, then makes them the target, plays soundName,
 * turns screaming on and removes the speed modifier. Afterwards updateTask teleports the monster
 * randomly when an attackable target is close, or toward a distant one; resetTask undoes the
 * screaming and speed changes.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class SeekTargetTask extends NearestAttackableTargetGoal {
   public static boolean debugDisabled = !true;
   /**
    * Derived once at class load; each method xors it with a constant, and the static initializer
    * turns its xored value into the DES key.
    */
   private static final long cipherKey = CachedNode.combine(
         0x10f65dec10b356bcL ^ 0x2db837e33ede0e74L,
         0x6ce8fd31d88d2662L ^ 0xf3556da306869c16L,
         MethodHandles.lookup().lookupClass()
      )
      .derive(0xba41a6dbf75a2010L ^ 0xba410dbffd48b5a7L);
   /**
    * Assigned only in the static initializer and played when a pending player is promoted to
    * target.
    */
   private static final String soundName;
   /**
    * Player picked by shouldExecute but not yet the goal's target; while non-null, updateTask runs
    * the cooldown countdown instead of the target checks.
    */
   private Player2 pendingTarget;
   private TeleportingMonster owner;
   /**
    * Counts updates spent with a far, non-attackable target; it is reset to 0 on start, whenever
    * the target is attackable, and after a successful teleport toward it.
    */
   private int delay;
   /**
    * Updates left before pendingTarget becomes target.
    */
   private int cooldown;

   // Decrypts the sound name with a DES key taken from the bytes of the derived key.
   static {
      try {
         long key = cipherKey ^ (0xbd4aa7a03e49ebbdL ^ 0xbd4a8870d0664487L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Packs the 64-bit key big-endian: byte i is shifted up i*8 bits and then down 56, so
         // byte 0 holds the top eight bits and byte 7 the lowest.
         keyBytes[0] = (byte)(key >>> 56);
         int index = 1;
         while (index < 8) {
            keyBytes[index] = (byte)(key << index * 8 >>> 56);
            index++;
            if (debugDisabled) {
               throw null;
            }
         }

         // DES in CBC mode with an eight-byte zero IV; doFinal strips the PKCS5 padding.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         if (debugDisabled) {
            throw null;
         }

         String decoded = unpackChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         if (debugDisabled) {
            throw null;
         }

         soundName = decoded;
         if (debugDisabled) {
            throw null;
         }
      } catch (Throwable thrown) {
         // sneakyThrow rethrows the original Throwable unwrapped, so any cipher or decoding
         // failure aborts initialization of this class.
         throw sneakyThrow(thrown);
      }
   }

   // Decodes bytes holding one-, two- or three-byte encoded characters.
   private static String unpackChars(byte[] bytes) {
      // length counts chars written; chars is sized to the byte count, an upper bound, since each
      // char uses at least one byte.
      int length = 0;
      char[] chars = new char[bytes.length];
      int index = 0;

      while (index < chars.length) {
         int value;
         // Lead bytes below 0xC0, including 0x80 to 0xBF, map straight to one char.
         if ((value = 0xFF & bytes[index]) < 0xC0) {
            chars[length++] = (char)value;
            if (debugDisabled) {
               throw null;
            }
         } else if (value < 0xE0) {
            // Two-byte form takes five bits of the lead and six of the next, e.g. C3 A9 gives
            // (0x03<<6)|0x29 = 0xE9.
            char decoded = (char)((char)(value & 0x1F) << 6
               | (char)(bytes[++index] & 0x3F));
            chars[length++] = decoded;
            if (debugDisabled) {
               throw null;
            }
         } else if (index < chars.length - 2) {
            char decoded = (char)((char)(value & 0x0F) << 12);
            decoded = (char)(decoded | (char)(bytes[++index] & 0x3F) << 6);
            decoded = (char)(decoded | (char)(bytes[++index] & 0x3F));
            chars[length++] = decoded;
         }

         index++;
         if (debugDisabled) {
            throw null;
         }
      }

      return new String(chars, 0, length);
   }

   /**
    * Returns its argument unchanged, so each catch that calls it rethrows the same
    * FlashyException.
    */
   private static FlashyException passThrough(FlashyException exception) {
      return exception;
   }

   @Override
   public void startExecuting() {
      // cooldown becomes 5, so updateTask returns early four times and promotes pendingTarget on
      // its fifth call (5→4→3→2→1→0).
      this.cooldown = 0x51A6325F ^ 0x51A6325A;
      this.delay = 0x35fd0cd3 ^ 0x35fd0cd3;
   }

   @Override
   public void updateTask() {
      long key = cipherKey ^ (0x6D72B2567D3CF421L ^ 0x6D72FCE24ED5CA0EL);
      // When Flags.isEnabled() is false, every custom step is skipped and only super.updateTask
      // runs.
      boolean active = Flags.isEnabled();

      SeekTargetTask self;
      try {
         if (active) {
            if (this.pendingTarget != null) {
               try {
                  if (debugDisabled) {
                     throw null;
                  }

                  self = this;
                  if (active) {
                     try {
                        if (debugDisabled) {
                           throw null;
                        }

                        // Decrement comes before the check; returning here also skips
                        // super.updateTask while waiting.
                        self.cooldown = self.cooldown - (0xC21A569D ^ 0xC21A569C);
                        if (self.cooldown > 0) {
                           return;
                        }

                        if (debugDisabled) {
                           throw null;
                        }
                     } catch (FlashyException ex) {
                        throw passThrough(ex);
                     }

                     self = this;
                  }

                  // pendingTarget is cleared right after promotion so later calls take the
                  // target-checking branch instead of the countdown.
                  self.target = self.pendingTarget;
                  this.pendingTarget = null;
                  super.startExecuting();
               } catch (FlashyException ex) {
                  throw passThrough(ex);
               }

               this.owner.playSound(soundName, 1.0F, 1.0F);
               // The xor is nonzero, so screaming turns on; resetTask turns it off.
               this.owner.setScreaming((0x722DA037 ^ 0x3E2F2DB9) != 0);
               NodeState speed = this.owner.getAttribute(AttributeSerializer.movementSpeed);

               try {
                  // Paired with the addValue in resetTask.
                  speed.removeValue(TeleportingMonster.getAttributeModifier());
                  // active is always true here, so the promoting update returns without calling
                  // super.updateTask.
                  if (active) {
                     return;
                  }
               } catch (FlashyException ex) {
                  throw passThrough(ex);
               }
            }

            checkTarget: {
               try {
                  if (debugDisabled) {
                     throw null;
                  }

                  if (this.target == null) {
                     break checkTarget;
                  }

                  // Only a Player2 that TeleportingMonster.canAttack approves counts as
                  // attackable.
                  boolean attackable = this.target instanceof Player2;
                  if (debugDisabled) {
                     throw null;
                  }

                  if (attackable) {
                     if (debugDisabled) {
                        throw null;
                     }

                     attackable = TeleportingMonster.canAttack(this.owner, (Player2)this.target);
                  }

                  if (attackable) {
                     if (debugDisabled) {
                        throw null;
                     }

                     // Squared distance under 16 means closer than 4 units.
                     if (this.target.distanceSqTo(this.owner) < 16.0) {
                        if (debugDisabled) {
                           throw null;
                        }

                        this.owner.teleportRandomly();
                        if (debugDisabled) {
                           throw null;
                        }
                     }

                     this.delay = 0x3237E682 ^ 0x3237E682;
                     break checkTarget;
                  }

                  if (debugDisabled) {
                     throw null;
                  }

                  // A non-attackable target more than 16 units away (256 squared).
                  if (this.target.distanceSqTo(this.owner) > 256.0) {
                     if (debugDisabled) {
                        throw null;
                     }

                     // Post-increment compares the old value: delay 0 to 29 only counts, so the
                     // first attempt comes on the 31st far update; a failed attempt leaves delay
                     // climbing, so every later far update tries again.
                     if (this.delay++ >= 30) {
                        if (debugDisabled) {
                           throw null;
                        }

                        if (this.owner.teleportTowards((Entity2)this.target)) {
                           if (debugDisabled) {
                              throw null;
                           }

                           // Reset only when the teleport succeeds.
                           this.delay = 0x22ab97f4 ^ 0x22ab97f4;
                           if (debugDisabled) {
                              throw null;
                           }
                        }
                     }
                  }
               } catch (FlashyException ex) {
                  throw passThrough(ex);
               }
            }
         }

         super.updateTask();
      } catch (FlashyException ex) {
         throw passThrough(ex);
      }
   }

   @Override
   public boolean shouldExecute() {
      long key = cipherKey ^ (0x3CC742B89014F596L ^ 0x3CC7763050F090F9L);
      double range = this.getTargetDistance();
      // Box grows by the goal's target distance horizontally and by 4 vertically; targetFilter
      // decides which players stay.
      List candidates = this.owner.world
         .getEntitiesWithinBoxMatching(Player2.class, this.owner.getBoundingBox().expand(range, 4.0, range), this.targetFilter);

      try {
         // Only pendingTarget is set here; target stays untouched until the countdown in
         // updateTask ends.
         Collections.sort(candidates, this.comparator);
         if (candidates.isEmpty()) {
            return (0x1C8134FF ^ 0x1C8134FF) != 0;
         }
      } catch (FlashyException ex) {
         throw passThrough(ex);
      }

      this.pendingTarget = (Player2)candidates.get("".length());
      return (0x38265652 ^ 0x38265653) != 0;
   }

   @Override
   public boolean canContinueExecuting() {
      long key = cipherKey ^ (0x46A058BAE0D4A1ACL ^ 0x46A00F8AB93FCC8BL);

      try {
         // With no pending player, whether never chosen or already promoted, the base goal
         // decides.
         if (this.pendingTarget == null) {
            return super.canContinueExecuting();
         }

         if (!TeleportingMonster.canAttack(this.owner, this.pendingTarget)) {
            if (debugDisabled) {
               throw null;
            }

            return false;
         }
      } catch (FlashyException ex) {
         throw passThrough(ex);
      }

      // While waiting, every check keeps the monster angry and turned toward the pending player.
      TeleportingMonster.setAngry(this.owner, (0x39784816 ^ 0x39784817) != 0);
      this.owner.faceEntity(this.pendingTarget, 10.0F, 10.0F);
      return true;
   }

   @Override
   public void resetTask() {
      this.pendingTarget = null;
      this.owner.setScreaming((0xfda2be33 ^ 0xfda2be33) != 0);
      // Restores the speed modifier removed at promotion.
      this.owner.getAttribute(AttributeSerializer.movementSpeed).addValue(TeleportingMonster.getAttributeModifier());
      super.resetTask();
   }

   public SeekTargetTask(TeleportingMonster monster) {
      super(monster, Player2.class, (0xFD1A7520 ^ 0xFD1A7521) != 0);
      this.owner = monster;
   }

   /**
    * The unchecked cast to an erased type parameter lets a checked Throwable escape without a
    * throws clause; the RuntimeException return type only lets callers write throw, since the
    * method never returns.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
