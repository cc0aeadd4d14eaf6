/*
 * Gives a living creature one movement target, a position plus a range, where a range of -1 means
 * no target. On each movement tick, a moving entity whose attack target is in the same dimension
 * sets its target to that attacker's block position with range 5. It adds its behavior goal to
 * moveBody once, navigates and pulls its own motion toward the attacker, and drops the attack
 * beyond 10 blocks. When movement stops, the goal is removed, liquid use is restored on a
 * PathFollower and the target is cleared. The static initializer builds the shared id and
 * attribute modifier before any instance exists.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class MovingEntity extends LivingCreature {

   // Control-flow flag; while it is set, execution aborts with a NullPointerException.
   public static boolean flowGuard;
   /**
    * Set when the behavior goal is added during a chase and reset once movement stops, so the goal
    * is added and removed only once per chase.
    */
   private boolean needsRepath;
   /**
    * Built in the static block with amount 2.0 and operation 2, and marked not saved.
    */
   public static final AttributeModifier typeInfo;
   /**
    * Starts as Vector32.ZERO and only matters while range is not -1.
    */
   private Vector32 target;
   /**
    * -1 is the sentinel for no target; setTarget and clearTarget are the only writers.
    */
   private float range;
   private Task2 behavior;
   public static final UUID typeId;
   /**
    * Derived from a CachedNode lookup keyed by this class; the static block XORs it again to get
    * the DES key.
    */
   private static final long stringKey = CachedNode.combine(0xea9e5484e5a56f4bL ^ 0xba62ad9a627f690L,
         0x81dd52f3653878e2L ^ 0x75667777b7d811c4L, MethodHandles.lookup().lookupClass())
         .findNext(0xcce4b7fcf3a96f42L ^ 0xcce47f7f532b15e6L);

   // Decrypts the class's string constants and builds the static fields from them.
   static {
      try {
         long key = stringKey ^ (0xd035a2b497abea86L ^ 0xd035ee87cbb56b83L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Splits the key big-endian: byte i takes bits 63-8i down to 56-8i, so for i = 1, key <<
         // 8 >>> 56 yields the second-highest byte.
         keyBytes[0] = (byte) (key >>> 56);
         int index = 1;
         while (index < 8) {
            keyBytes[index] = (byte) (key << index * 8 >>> 56);
            index++;
            if (flowGuard) {
               throw null;
            }
         }
         // CBC with an all-zero IV, so the first block depends only on the key.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[8]));
         String[] strings = new String[2];
         int count = 0;
         String data = "";
         int dataLength = data.length();
         // The first chunk is 40 chars. Each later chunk's length is read from the char at the
         // current offset, which the next offset++ then skips: offset 0..40, then length =
         // charAt(40), chunk from 41.
         int chunkLength = 40;
         int offset = -1;
         while (true) {
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            if (flowGuard) {
               throw null;
            }
            // ISO-8859-1 maps each char to exactly one byte, so the ciphertext bytes survive the
            // string round trip.
            String decoded = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if (flowGuard) {
               throw null;
            }
            // Only two slots exist, one per static field built below.
            strings[count++] = decoded;
            if ((offset += chunkLength) >= dataLength) {
               break;
            }
            chunkLength = data.charAt(offset);
            if (flowGuard) {
               throw null;
            }
         }
         if (flowGuard) {
            throw null;
         }
         // strings[0] must parse as a UUID or class initialization fails.
         typeId = UUID.fromString(strings[0]);
         typeInfo = new AttributeModifier(typeId, strings[1], 2.0D, 2).setSaved(false);
      } catch (Throwable thrown) {
         // Lets checked exceptions leave the initializer undeclared; the JVM then reports class
         // initialization failure.
         throw rethrow(thrown);
      }
   }

   @Override
   protected void updateMovement() {
      // Read before super.updateMovement runs, so the whole tick uses one value.
      boolean alternateFlow = Flags.isEnabled();
      super.updateMovement();
      boolean state;
      try {
         state = this.isMoving();
         if(!alternateFlow) {
            if(state) {
               if(flowGuard) {
                  throw null;
               }

               if(this.getAttackTarget() != null) {
                  if(flowGuard) {
                     throw null;
                  }

                  if(this.getAttackTarget().dimension == this.dimension) {
                     if(flowGuard) {
                        throw null;
                     }

                     Entity attackTarget = this.getAttackTarget();
                     // The int casts truncate toward zero, so posX -3.7 becomes -3, not -4.
                     this.setTarget(new Vector32((int)attackTarget.posX, (int)attackTarget.posY, (int)attackTarget.posZ), 5);
                     float distance = this.distanceToEntity(attackTarget);
                     if(this instanceof ObfuscatedCipherBase) {
                        if(flowGuard) {
                           throw null;
                        }

                        // Silent instances skip navigation and goal setup; they only drop the
                        // attack beyond 10 blocks and return with the target kept.
                        boolean silent = ((ObfuscatedCipherBase)this).isSilent();
                        if(flowGuard) {
                           throw null;
                        }

                        if(silent) {
                           if(flowGuard) {
                              throw null;
                           }

                           if(distance > 10.0F) {
                              if(flowGuard) {
                                 throw null;
                              }

                              this.resetAttack(true, true);
                              if(flowGuard) {
                                 throw null;
                              }
                           }

                           return;
                        }
                     }

                     // The goal is added with first argument 2. PathFollower controllers stop
                     // using liquid while chasing.
                     if(!this.needsRepath) {
                        if(flowGuard) {
                           throw null;
                        }

                        this.moveBody.add(2, this.behavior);
                        if(flowGuard) {
                           throw null;
                        }

                        if(this.getJumpController() instanceof PathFollower) {
                           if(flowGuard) {
                              throw null;
                           }

                           ((PathFollower)this.getJumpController()).setLiquidAllowed(false);
                           if(flowGuard) {
                              throw null;
                           }
                        }

                        this.needsRepath = true;
                     }

                     // Subclass hook, called with the current distance on every chase tick.
                     this.onProgress(distance);
                     // Beyond 4 blocks the controller navigates at speed 1.0.
                     if(distance > 4.0F) {
                        if(flowGuard) {
                           throw null;
                        }

                        this.getJumpController().navigateTo(attackTarget, 1.0D);
                        if(flowGuard) {
                           throw null;
                        }
                     }

                     if(distance > 6.0F) {
                        if(flowGuard) {
                           throw null;
                        }

                        // Unit direction components, each squared with its sign kept and scaled by
                        // 0.4. A target 8 blocks along +x adds 0.4 to motionX. A target 6 along x
                        // and 6 along z (distance about 8.49) gives components of about 0.707,
                        // adding about 0.2 on each axis.
                        double deltaX = (attackTarget.posX - this.posX) / distance;
                        double deltaY = (attackTarget.posY - this.posY) / distance;
                        double deltaZ = (attackTarget.posZ - this.posZ) / distance;
                        this.motionX += deltaX * Math.abs(deltaX) * 0.4D;
                        this.motionY += deltaY * Math.abs(deltaY) * 0.4D;
                        this.motionZ += deltaZ * Math.abs(deltaZ) * 0.4D;
                     }

                     if(distance > 10.0F) {
                        this.resetAttack(true, true);
                     }

                     // Returning here skips clearTarget, so the chase target stays set for the
                     // next tick.
                     return;
                  }
               }
            }

            if(flowGuard) {
               throw null;
            }

            // Reached when not moving or when there is no attacker in the same dimension; a
            // still-moving entity keeps its target.
            state = this.isMoving();
            if(state) {
               return;
            }

            if(flowGuard) {
               throw null;
            }

            // Cleanup runs only if a chase had added the goal.
            state = this.needsRepath;
            if(!state) {
               return;
            }

            if(flowGuard) {
               throw null;
            }

            this.needsRepath = false;
            this.moveBody.removeTask(this.behavior);
            if(flowGuard) {
               throw null;
            }

            state = this.getJumpController() instanceof PathFollower;
            if(flowGuard) {
               throw null;
            }
         }

         // In the alternate flow, state still holds isMoving()
         if(state) {
            ((PathFollower)this.getJumpController()).setLiquidAllowed(true);
            if(flowGuard) {
               throw null;
            }
         }
      } catch (FlashyException exception) {
         throw wrapException(exception);
      }

      // Reached only after the stop cleanup or in the alternate flow.
      this.clearTarget();
   }

   /**
    * True when there is no target or the entity's own position lies inside the target range.
    */
   public boolean isInOwnRange() {
      return this.isWithinRange(new Vector32(this));
   }

   public boolean hasTarget() {
      try {
         if(this.range != -1.0F) {
            return true;
         }
      } catch (FlashyException exception) {
         throw wrapException(exception);
      }

      return false;
   }

   public MovingEntity(World world) {
      super(world);
      this.target = Vector32.ZERO;
      this.range = -1.0F;
      this.behavior = new MoveToVec3Goal(this, 1.0D);
   }

   /**
    * Returns 0 here, which passes the >= 0 check in isSubmerged; subclasses may override it.
    */
   public float distanceTo(Vector32 pos) {
      return 0.0F;
   }

   protected void onProgress(float distance) {
   }

   public boolean isWithinRange(Vector32 pos) {
      try {
         if(this.range == -1.0F) {
            if(flowGuard) {
               throw null;
            }

            return true;
         }

         // Strict squared comparison: with range 5, a squared distance of 24 is inside and 25 is
         // not.
         if(this.target.distanceSq(pos) < this.range * this.range) {
            if(flowGuard) {
               throw null;
            }

            return true;
         }
      } catch (FlashyException exception) {
         throw wrapException(exception);
      }

      return false;
   }

   public void clearTarget() {
      this.range = -1.0F;
   }

   public Vector32 getTarget2() {
      return this.target;
   }

   /**
    * False on a remote world, true otherwise.
    */
   public boolean isSuspended() {
      try {
         if(this.world.isRemote()) {
            if(flowGuard) {
               throw null;
            }

            return false;
         }
      } catch (FlashyException exception) {
         throw wrapException(exception);
      }

      return true;
   }

   /**
    * Returns the exception unchanged, so callers rethrow the same instance.
    */
   private static FlashyException wrapException(FlashyException exception) {
      return exception;
   }

   /**
    * The int range is stored as a float; any range other than -1 counts as a target.
    */
   public void setTarget(Vector32 target, int range) {
      this.target = target;
      this.range = (float)range;
   }

   public float getRange() {
      return this.range;
   }

   /**
    * Requires the parent check plus distanceTo at the entity's feet to be >= 0; a NaN result fails
    * that comparison and returns false.
    */
   @Override
   public boolean isSubmerged() {
      try {
         if(!super.isSubmerged()) {
            return false;
         }

         if(!(this.distanceTo(new Vector32(this.posX, this.getBoundingBox().minY, this.posZ)) >= 0.0F)) {
            return false;
         }
      } catch (FlashyException exception) {
         throw wrapException(exception);
      }

      if(flowGuard) {
         throw null;
      }

      return true;
   }

   // Decodes modified UTF-8 bytes into a string.
   private static String decodeBytes(byte[] bytes) {
      // count tracks chars written, so the array is trimmed at the end. Bytes below 0xC0 become
      // one char. Bytes 0xC0 to 0xDF take 5 bits plus 6 from the next byte: 0xC3 0xA9 gives 0xE9.
      // Higher lead bytes take 4+6+6 bits, but only while at least two bytes follow.
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];
      int index = 0;
      while(index < length) {
         int value = 0xFF & bytes[index];
         if(value < 0xC0) {
            chars[count++] = (char)value;
            if(flowGuard) {
               throw null;
            }
         } else if(value < 0xE0) {
            char high = (char)((char)(value & 0x1F) << 6);
            index++;
            chars[count++] = (char)(high | (char)(bytes[index] & 0x3F));
            if(flowGuard) {
               throw null;
            }
         } else if(index < length - 2) {
            char high = (char)((char)(value & 0x0F) << 12);
            index++;
            char middle = (char)(high | (char)(bytes[index] & 0x3F) << 6);
            index++;
            chars[count++] = (char)(middle | (char)(bytes[index] & 0x3F));
         }

         index++;
         if(flowGuard) {
            throw null;
         }
      }

      return new String(chars, 0, count);
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is erased, so the original throwable is thrown as is. The return type lets
      // callers write throw rethrow(...).
      throw (T) thrown;
   }
}
