/*
 * Models a small farm mob that wanders, follows wheat seeds, breeds, flaps its wings to slow its
 * falls, lays an egg on a random countdown and can act as a jockey carrying a rider. Its save keys
 * and sound names are not literals: each comes from a private helper that lazily builds a mutable
 * call site, whose first call decrypts one entry of a DES-encrypted string table and then relinks
 * the site to return that string as a constant. Every method derives its own key from secretSeed,
 * so static field initializers must run in textual order: secretSeed and cipherCache are set
 * before the static block fills the string tables. CallSiteLinker keeps the linked sites, handles
 * and link failures in twelve shared cells.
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

/**
 * The constructor fills the AI task list, and the overrides below supply attributes, persistence,
 * sounds, riding, per-tick wing and egg logic, and drops.
 */
public class EntityChicken extends AbstractTimedMob {
      /**
       * Tick countdown to the next egg; the constructor and each laid egg reset it to
       * nextInt(6000) + 6000, so it starts between 6000 and 11999.
       */
      public int timeUntilNextEgg;
      /**
       * Kept within 0 to 1 by tickEntity, which moves it by 0.3 times a direction of -1, 0, 1 or 4
       * each tick.
       */
      public float destPos;
      /**
       * When true, tickEntity never counts down or lays eggs on the normal path, randomDelay
       * returns a fixed 10, and canRamp can return true; it is saved and loaded with the egg
       * timer.
       */
      public boolean chickenJockey;
      /**
       * Copy of wingRotation taken at the start of each tick, before this tick's update.
       */
      public float prevWingRotation;
      /**
       * Computed once when the class loads; each method XORs it with two constants of its own to
       * get the key it hands to the string helpers.
       */
      private static final long secretSeed = KeySource.create(0xe2733fa3604656aeL ^ 0xaf85120bf50cea55L, 0x708eed57da9e7ed6L ^ 0xac417bcfdb1f06eaL, MethodHandles.lookup().lookupClass()).derive(0x8aa41013a5b9d63cL ^ 0x8aa4cd48448eebfcL);
      // When set, the guarded paths of this class throw.
      public static boolean guardFlag;
      /**
       * Grows by wingRotDelta * 2 every tick on the normal path and is never wrapped or reduced.
       */
      public float wingRotation;
      /**
       * Lazily filled cache of plain strings, nine slots, one per table index; decryptString fills
       * a slot on its first request.
       */
      private static final String[] decryptedStrings;
      /**
       * Flap speed: airborne ticks raise it to at least 1, then every normal tick scales it by
       * 0.9, so on the ground it decays as 1, 0.9, 0.81 and so on.
       */
      public float wingRotDelta;
      /**
       * The table of encrypted entries the static block publishes; decryptString reads each entry
       * back as raw bytes through ISO-8859-1.
       */
      private static final String[] encryptedStrings;
      /**
       * Copy of destPos taken at the start of each tick, before this tick's update.
       */
      public float prevDestPos;
      /**
       * Maps a thread id to that thread's cipher, key factory and IV, so a Cipher is not shared
       * between threads.
       */
      private static final Map cipherCache = new HashMap<>(13);

      public EntityChicken(World world) {
            super(world);
            this.wingRotDelta = 1.0F;
            this.setSize(0.4F, 0.7F);
            // nextInt(6000) yields 0 to 5999, so the first egg comes after 6000 to 11999 ticks.
            this.timeUntilNextEgg = this.rand.nextInt(6000) + 6000;
            // The first argument is the priority slot; slots 0 to 7 are used once each.
            this.tasks.add(0, new FloatGoal(this));
            this.tasks.add(1, new TransformBinding(this, 1.4));
            this.tasks.add(2, new RandomStrollGoal(this, 1.0D));
            this.tasks.add(3, new TemptGoal(this, 1.0D, Items.wheatSeeds, false));
            this.tasks.add(4, new BreedGoal(this, 1.1D));
            this.tasks.add(5, new MoveToTargetGoal(this, 1.0D));
            this.tasks.add(6, new NearestTargetGoal2(this, Player2.class, 6.0F));
            this.tasks.add(7, new IdleParticleGoal(this));
      }

      @Override
      protected void applyEntityAttributes() {
            super.applyEntityAttributes();
            // Passes 4.0 for max health and 0.25 for movement speed to the parent-created
            // attribute instances.
            this.getEntityAttribute(AttributeSerializer.maxHealth).setScale(4.0D);
            this.getEntityAttribute(AttributeSerializer.movementSpeed).setScale(0.25D);
      }

      @Override
      public void writeEntityData(CompoundTag tag) {
            // Per-method key; each helper call below XORs it again, and the helper's call site
            // turns the id and that key into the tag name.
            long key = secretSeed ^ 0xb324bfae05f1fceaL ^ 0xb324febedc4790beL;
            // Parent data is written first, then the jockey flag and egg timer under their
            // decrypted names.
            super.writeEntityData(tag);
            tag.setBoolean(writeJockeyKey(-1479462583 ^ -1479452811, key ^ 0xd9f509e1e0e2990fL ^ 0x96e64f2bdb5a7600L), this.chickenJockey);
            tag.setInteger(writeEggTimeKey(-654694029 ^ -654672592, key ^ 0x6c1ea3877e0a91abL ^ 0x17c665317a4fccdfL), this.timeUntilNextEgg);
      }

      @Override
      public void readEntityData(CompoundTag tag) {
            long key = secretSeed ^ 0xb785171d62d2435cL ^ 0xb78541a66085959dL;
            super.readEntityData(tag);
            // The jockey flag is read unconditionally, unlike the egg timer below.
            this.chickenJockey = tag.getBoolean(readJockeyKey(-336834681 ^ -336851153, key ^ 0x54b1e1ddbc762b4dL ^ 0x34b2fba6a065d848L));
            // The timer is read only when the tag holds its key, so a tag without it keeps the
            // random countdown the constructor set.
            if (tag.hasKey(checkEggTimeKey(1019895070 ^ 1019897696, key ^ 0x1802209c4d29706aL ^ 0x4f44d80249ef9b0L))) {
                  this.timeUntilNextEgg = tag.getInteger(readEggTimeKey(-1989172360 ^ -1989150917, key ^ 0xd8b2a3621c2aa6e8L ^ 0xa36a727fc38e4109L));
                  if (guardFlag) {
                        throw null;
                  }
            }

      }

      @Override
      protected boolean canRamp() {
            long key = secretSeed ^ 0x931c9fe9a2537e60L ^ 0x931ccd2b8e1425fcL;
            // True only for a jockey that has no rider of its own.
            if (!this.isChickenJockey() || this.rider != null) {
                  return false;
            }
            if (guardFlag) {
                  throw null;
            }
            return true;
      }

      @Override
      protected String getAmbientSound() {
            long key = secretSeed ^ 0x86eec0fb734cbf8bL ^ 0x86ee87910a5e46a2L;
            // The name comes from the string table; the first call through this helper links its
            // call site, and later calls return the cached constant.
            return ambientSoundName(-466338196 ^ -466331786, key ^ 0xee090d43a65dd3fdL ^ 0xcbc050e4cfcb26a8L);
      }

      @Override
      protected String getHurtSound() {
            long key = secretSeed ^ 0xb426d3591427d4adL ^ 0xb426e6b982b0cc76L;
            // Fetched like the ambient sound, through its own call site and cell.
            return hurtSoundName(1098017600 ^ 1098013373, key ^ 0x2d72157ee8a87a5bL ^ 0x6e5bd37dd871361cL);
      }

      @Override
      protected String getDeathSound() {
            long key = secretSeed ^ 0x999b04c790b85427L ^ 0x999b26811d59a88bL;
            // Fetched like the other sound names, through its own call site and cell.
            return deathSoundName(65223558 ^ 65218139, key ^ 0x9e1b8710e01f8474L ^ 0x878e1b90010d0061L);
      }

      @Override
      protected void playStepSound(Vector32 pos, Block block) {
            long key = secretSeed ^ 0xddb1b98ec0069969L ^ 0xddb19deeb4326c29L;
            // The step sound name is fetched through its own call site, and neither pos nor block
            // affects which sound plays.
            this.playSound(stepSoundName(966843442 ^ 966831054, key ^ 0x26529e387e42de47L ^ 0x171fb64d8e073999L), 0.15F, 1.0F);
      }

      @Override
      protected int randomDelay(Player2 player) {
            long key = secretSeed ^ 0x54b9f7b9508e498bL ^ 0x54b9b607d85e0c39L;
            // A jockey answers a fixed 10 whatever the player; anything else defers to the parent.
            if (this.isChickenJockey()) {
                  if (guardFlag) {
                        throw null;
                  }
                  return 10;
            }
            return super.randomDelay(player);
      }

      @Override
      public void updatePassenger() {
            long key = secretSeed ^ 0x4faa48fc0d56a366L ^ 0x4faa157fe44d9f0dL;
            super.updatePassenger();
            // renderYawOffset is in degrees, so it is scaled by pi / 180 before the fast sine and
            // cosine.
            float sin = FastMath.fastSin(this.renderYawOffset * 3.1415927F / 180.0F);
            float cos = FastMath.fastCos(this.renderYawOffset * 3.1415927F / 180.0F);
            float offset = 0.1F;
            float lift = 0.0F;
            // Puts the rider 0.1 ahead along the facing and half the body height up plus the
            // rider's own offset; at yaw 90, sin is 1 and cos 0, so the rider sits at x + 0.1 with
            // z unchanged.
            this.rider.setPosition(this.posX + offset * sin, this.posY + this.height * 0.5F + this.rider.getYOffset() + lift, this.posZ - offset * cos);
            // A rider of type Entity2 also takes this body's yaw, so both turn together.
            if (this.rider instanceof Entity2) {
                  ((Entity2)this.rider).renderYawOffset = this.renderYawOffset;
                  if (guardFlag) {
                        throw null;
                  }
            }

      }

      /**
       * The empty body discards every fall, so the parent's fall handling never runs for this mob.
       */
      @Override
      public void fall(float distance, float multiplier) {
      }

      public boolean isChickenJockey() {
            return this.chickenJockey;
      }

      public void setChickenJockey(boolean chickenJockey) {
            this.chickenJockey = chickenJockey;
      }

      @Override
      public void tickEntity() {
            long key = secretSeed ^ 0x3969f04a17da6513L ^ 0x3969cc0043e2e492L;
            // Read before the parent tick, so whatever super.tickEntity does cannot change which
            // branch this tick takes.
            boolean flagged = Flags.isActive();
            super.tickEntity();
            this.prevWingRotation = this.wingRotation;
            this.prevDestPos = this.destPos;
            // Direction stays 1 on the ground or 0 in the air when flagged; otherwise it becomes 4
            // in the air and -1 on the ground.
            int direction = this.onGround ? 1 : 0;
            if (flagged) {
                  if (guardFlag) {
                        throw null;
                  }
            } else if (!this.onGround) {
                  direction = 4;
            } else {
                  if (guardFlag) {
                        throw null;
                  }
                  direction = -1;
            }
            // In the air, destPos 0.2 becomes 0.2 + 4 * 0.3 = 1.4 and clamps to 1; on the ground
            // it then falls 1, 0.7, 0.4, 0.1 and clamps to 0 on the fourth tick.
            this.destPos = (float)((double)this.destPos + (double)direction * 0.3D);
            this.destPos = FastMath.clampFloat(this.destPos, 0.0F, 1.0F);
            if (!flagged) {
                  if (!this.onGround) {
                        if (guardFlag) {
                              throw null;
                        }
                        // Airborne ticks restart the flap at speed 1 before the decay, so
                        // wingRotation gains 1 * 0.9 * 2 = 1.8 per airborne tick.
                        if (this.wingRotDelta < 1.0F) {
                              this.wingRotDelta = 1.0F;
                        }
                  }

                  this.wingRotDelta = (float)((double)this.wingRotDelta * 0.9D);

                  // Only downward motion is damped: a fall speed of -0.5 becomes -0.3, while
                  // rising motion is left alone.
                  if (!this.onGround && this.motionY < 0.0D) {
                        this.motionY *= 0.6D;
                  }

                  this.wingRotation += this.wingRotDelta * 2.0F;

                  // The short circuit decrements the egg counter only on the server side, while
                  // not suffocating and not a jockey; the egg drops on the tick the counter
                  // reaches zero.
                  if (this.world.isRemote || this.isSuffocating() || this.isChickenJockey() || --this.timeUntilNextEgg > 0) {
                        return;
                  }
            } else if (this.onGround) {
                  return;
            }

            // nextFloat is in [0, 1), so the difference lies in (-1, 1) and the pitch argument in
            // (0.8, 1.2).
            this.playSound(eggLaySoundName(-1738741023 ^ -1738758453, key ^ 0xc56835db2545e5e5L ^ 0xdee7c06104834d2eL), 1.0F, (this.rand.nextFloat() - this.rand.nextFloat()) * 0.2F + 1.0F);
            this.dropItem(Items.egg, 1);
            // The countdown restarts in the same 6000 to 11999 range as in the constructor.
            this.timeUntilNextEgg = this.rand.nextInt(6000) + 6000;
      }

      @Override
      protected ItemStack getLootTable() {
            return Items.feather;
      }

      @Override
      protected void dropFewItems(boolean recentlyHit, int looting) {
            // nextInt(3) gives 0 to 2 and nextInt(1 + looting) gives 0 to looting, so looting 2
            // drops 0 to 4 feathers.
            int count = this.rand.nextInt(3) + this.rand.nextInt(1 + looting);

            int dropped = 0;
            if (guardFlag) {
                  throw null;
            }
            for(; dropped < count; ++dropped) {
                  this.dropItem(Items.feather, 1);
            }

            // Exactly one meat item drops besides the feathers, cooked when the mob is burning.
            if (this.isBurning()) {
                  this.dropItem(Items.cookedChicken, 1);
            } else {
                  this.dropItem(Items.chicken, 1);
            }

      }

      @Override
      public EntityChicken findTarget(AirBreathingEntity mate) {
            // Builds a fresh EntityChicken in this world; the mate argument is not used.
            return new EntityChicken(this.world);
      }

      @Override
      public boolean isBreedingItem(ItemStack2 stack) {
            long key = secretSeed ^ 0xb6a8a58042f6d964L ^ 0xb6a8cfdbc1a43d76L;
            // A null stack and any item other than wheat seeds are rejected.
            if (stack == null || stack.getItem() != Items.wheatSeeds) {
                  return false;
            }
            if (guardFlag) {
                  throw null;
            }
            return true;
      }

      @Override
      public float getEyeHeight() {
            // Places the eyes at the top of the bounding box rather than at a fraction of it.
            return this.height;
      }

      /**
       * The unchecked cast to T lets a checked exception leave without a throws clause; the
       * RuntimeException return type only lets callers write throw rethrow(...), since the method
       * never returns.
       */
      private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
      }

      // Decrypts one entry of the string table on first use, keeping one cipher set per thread.
      private static String decryptString(int id, long key) {
            // Runs on a cache miss from resolve; id and key together pick the slot, and the same
            // key's bytes form the DES key for that entry.
            try {
                  // The fixed mask and constant are combined with the id; the result must fall in
                  // 0 to 8 or the array access throws.
                  int index = id ^ (int)(key & (0xd896f4c3c7e64683L ^ 0xd896f4c3c7e6397cL)) ^ (821113421 ^ 821121997);
                  // Each slot is decrypted at most once in the common case; later requests return
                  // the stored string.
                  if (decryptedStrings[index] == null) {
                        Object[] cache;
                        cached: {
                              try {
                                    // Cipher objects keep state across init and doFinal, so each
                                    // thread gets its own set, keyed by thread id.
                                    Long threadId = Thread.currentThread().getId();
                                    cache = (Object[])cipherCache.get(threadId);
                                    if (cache != null) {
                                          break cached;
                                    }
                                    // Slot 0 holds the cipher, slot 1 the key factory and slot 2
                                    // an all-zero IV.
                                    cache = new Object[3];
                                    cache[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                                    cache[1] = SecretKeyFactory.getInstance("DES");
                                    cache[2] = new IvParameterSpec(new byte[8]);
                                    cipherCache.put(threadId, cache);
                              } catch (Exception e) {
                                    // Setup failures are wrapped with a fixed message and the
                                    // cause.
                                    throw new RuntimeException("flashy/ry", e);
                              }
                              if (guardFlag) {
                                    throw null;
                              }
                        }

                        byte[] keyBytes = new byte[8];
                        // The key is split big-endian into eight bytes: 0x0102030405060708 becomes
                        // 01, 02, and so on to 08.
                        keyBytes[0] = (byte)((int)(key >>> 56));

                        int position = 1;
                        while (position < 8) {
                              // Shifting left by 8 * position and then unsigned right by 56 leaves
                              // byte number position, counted from the top.
                              keyBytes[position] = (byte)((int)(key << position * 8 >>> 56));
                              position++;
                              if (guardFlag) {
                                    throw null;
                              }
                        }

                        DESKeySpec spec = new DESKeySpec(keyBytes);
                        SecretKey secretKey = ((SecretKeyFactory)cache[1]).generateSecret(spec);
                        ((Cipher)cache[0]).init(2, secretKey, (IvParameterSpec)cache[2]);
                        // ISO-8859-1 maps each char 0 to 255 to one identical byte, so the stored
                        // string gives back the raw ciphertext.
                        byte[] encrypted = encryptedStrings[index].getBytes("ISO-8859-1");
                        decryptedStrings[index] = bytesToString(((Cipher)cache[0]).doFinal(encrypted));
                  }

                  return decryptedStrings[index];
            } catch (Throwable thrown) {
                  // Any failure, checked or not, leaves unwrapped through rethrow.
                  throw rethrow(thrown);
            }
      }

      // Decrypts the encrypted string table with a DES key derived from the class seed.
      static {
            try {
                  // The table key is secretSeed XORed with a fixed pair of constants, unlike the
                  // per-entry keys decryptString uses.
                  long key = secretSeed ^ (0xbb3948a8339b925bL ^ 0xbb39470f646d9633L);
                  Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  // Mode 2 is Cipher.DECRYPT_MODE.
                  int mode = 2;
                  SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                  // The same big-endian split as in decryptString turns the long into the eight
                  // DES key bytes.
                  byte[] keyBytes = new byte[8];
                  keyBytes[0] = (byte)((int)(key >>> 56));
                  int position = 1;
                  while (position < 8) {
                        keyBytes[position] = (byte)((int)(key << position * 8 >>> 56));
                        position++;
                        if (guardFlag) {
                              throw null;
                        }
                  }
                  cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
                  // Room for nine entries, matching the size of the lazily filled cache.
                  String[] decoded = new String[9];
                  int count = 0;
                  String source = "";
                  int length = ""
                              .length();
                  // The first record of the first source has a fixed length of 40; each later
                  // record is preceded by a char holding its length.
                  int chunkLength = 40;
                  int offset = -1;
                  // Each pass takes the chunk after the current offset, decrypts it and stores it;
                  // offset then lands on the next length char and the loop skips past it.
                  table: while (true) {
                        offset++;
                        String chunk = source.substring(offset, offset + chunkLength);
                        int pass = -1;
                        if (guardFlag) {
                              throw null;
                        }
                        do {
                              // intern makes equal decoded strings share one instance.
                              String plain = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                              switch (pass) {
                                    case 0:
                                          decoded[count++] = plain;
                                          // If another record follows in the first source, its
                                          // length char is read and the outer loop moves past it.
                                          if ((offset += chunkLength) < length) {
                                                chunkLength = source.charAt(offset);
                                                if (guardFlag) {
                                                      throw null;
                                                }
                                                break;
                                          }
                                          // Reached when the second source is exhausted: only then
                                          // are both tables published.
                                          encryptedStrings = decoded;
                                          decryptedStrings = new String[9];
                                          if (guardFlag) {
                                                throw null;
                                          }
                                          break table;
                                    default:
                                          decoded[count++] = plain;
                                          // While the first source has records left, the loop
                                          // reads the next length and restarts at the label.
                                          if ((offset += chunkLength) < length) {
                                                chunkLength = source.charAt(offset);
                                                if (guardFlag) {
                                                      throw null;
                                                }
                                                continue table;
                                          }
                                          // After the first source, reading switches to the second
                                          // source, whose first record is 32 long; pass 0 then
                                          // routes every later chunk to the case above.
                                          source = "";
                                          length = ""
                                                      .length();
                                          chunkLength = 32;
                                          offset = -1;
                                          break;
                              }
                              offset++;
                              chunk = source.substring(offset, offset + chunkLength);
                              pass = 0;
                        } while (!guardFlag);
                        throw null;
                  }
            } catch (Throwable thrown) {
                  // A failure here surfaces as a class initialisation error, so no string of this
                  // class can be fetched.
                  throw rethrow(thrown);
            }
      }

      // Decodes the table's byte form, one to three bytes per char, into a string.
      private static String bytesToString(byte[] bytes) {
            // Bytes below 0xC0 become one char each, 0xC0 to 0xDF start a two-byte char, and
            // higher bytes start a three-byte char.
            int count = 0;
            int length;
            // The char array is sized to the byte count, which is enough because each char uses at
            // least one byte.
            char[] chars = new char[length = bytes.length];
            int index = 0;

            while(index < length) {
                  int value;
                  // Bytes 0x80 to 0xBF are not treated as continuation bytes here; they pass
                  // through as single chars.
                  if ((value = 255 & bytes[index]) < 192) {
                        chars[count++] = (char)value;
                        if (guardFlag) {
                              throw null;
                        }
                  } else if (value < 224) {
                        // Two bytes give five bits plus six: C3 A9 becomes (3 << 6) | 0x29 = 0xE9.
                        char high = (char)((char)(value & 31) << 6);
                        index++;
                        char combined = (char)(high | (char)(bytes[index] & 63));
                        chars[count++] = combined;
                        if (guardFlag) {
                              throw null;
                        }
                  } else if (index < length - 2) {
                        // Three bytes give four bits plus six plus six: E2 82 AC becomes 0x2000 |
                        // 0x80 | 0x2C = 0x20AC.
                        char high = (char)((char)(value & 15) << 12);
                        index++;
                        char middle = (char)(high | (char)(bytes[index] & 63) << 6);
                        index++;
                        char combined = (char)(middle | (char)(bytes[index] & 63));
                        chars[count++] = combined;
                  }

                  ++index;
                  if (guardFlag) {
                        throw null;
                  }
            }

            // Only the count chars actually written are used, since multi-byte chars leave the
            // tail unused.
            return new String(chars, 0, count);
      }

      // Bootstrap for the string call sites; routes their first call to resolve().
      private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
            // A MutableCallSite lets resolve swap its target once the string is known.
            MutableCallSite site = new MutableCallSite(type);
            try {
                  // asCollector packs the site's int and long arguments into the Object[] that
                  // resolve takes last.
                  MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
                  Object[] leading = new Object[3];
                  leading[0] = lookup;
                  leading[1] = site;
                  leading[2] = name;
                  // The lookup, the site and the name are bound as the first three arguments, and
                  // explicitCastArguments boxes the int and long and casts the Object result to
                  // String so the type matches the site.
                  site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
            } catch (Exception e) {
                  // The error message names the site and its type for diagnosis.
                  throw new RuntimeException(new StringBuilder().append("flashy/ry").append(" : ").append(name).append(" : ")
                              .append(type.toString()).toString(), e);
            }
            if (guardFlag) {
                  throw null;
            }
            return site;
      }

      // Decrypts the requested string and relinks the call site to return it as a constant.
      private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
            // arguments[0] is the boxed id and arguments[1] the boxed key, in the order of the
            // site type.
            String value = decryptString(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
            // The string becomes a constant handle, so later calls skip decryption entirely.
            MethodHandle handle = MethodHandles.constant(String.class, value);
            Class[] dropped = new Class[2];
            dropped[0] = int.class;
            dropped[1] = long.class;
            // Dropping an int and a long at position 0 restores the site type (int, long) String
            // that invokeExact requires.
            site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
            // The first call returns the value directly, since the new target only serves later
            // calls.
            return value;
      }

      private static String writeJockeyKey(int id, long key) {
            // Cell 0 holds this helper's call site; it is built on first use and reused after
            // that.
            CallSiteLinker linked = CallSiteLinker.cells.get(0);
            if (linked == null) {
                  try {
                        linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
                  } catch (LinkageError error) {
                        // A link failure is stored too, so later calls rethrow the same error
                        // instead of retrying.
                        linked = CallSiteLinker.keep(0, null, error);
                  }
            }
            try {
                  // invokeExact needs the exact (int, long) String shape, which the cast to String
                  // supplies.
                  return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                  // pass rethrows whatever the target threw without wrapping it.
                  throw CallSiteLinker.pass(thrown);
            }
      }

      private static MethodHandle bootstrapHandle() {
            // Cell 1 holds the handle to the bootstrap method, found by findStatic on this class.
            CallSiteLinker linked = CallSiteLinker.cells.get(1);
            if (linked == null) {
                  try {
                        linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(EntityChicken.class, "", bootstrapType()), null);
                  } catch (ReflectiveOperationException error) {
                        // Reflective failures are turned into the matching LinkageError before
                        // being cached.
                        linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
                  } catch (LinkageError error) {
                        linked = CallSiteLinker.keep(1, null, error);
                  }
            }
            return (MethodHandle) linked.get();
      }

      private static MethodType bootstrapType() {
            // Matches bootstrap's parameters: a lookup, a name and the requested site type.
            Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
            return MethodType.methodType(CallSite.class, parameters);
      }

      private static MethodType siteType() {
            // Every string site takes an id and a key and returns a String.
            Class<?>[] parameters = {int.class, long.class};
            return MethodType.methodType(String.class, parameters);
      }

      private static String writeEggTimeKey(int id, long key) {
            // Cell 2 holds this helper's own site, so its constant does not mix with other sites.
            CallSiteLinker linked = CallSiteLinker.cells.get(2);
            if (linked == null) {
                  try {
                        linked = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
                  } catch (LinkageError error) {
                        linked = CallSiteLinker.keep(2, null, error);
                  }
            }
            try {
                  return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                  throw CallSiteLinker.pass(thrown);
            }
      }

      private static String ambientSoundName(int id, long key) {
            // Cell 3, built and cached like the other string helpers.
            CallSiteLinker linked = CallSiteLinker.cells.get(3);
            if (linked == null) {
                  try {
                        linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
                  } catch (LinkageError error) {
                        linked = CallSiteLinker.keep(3, null, error);
                  }
            }
            try {
                  return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                  throw CallSiteLinker.pass(thrown);
            }
      }

      private static String eggLaySoundName(int id, long key) {
            // Cell 4, built and cached like the other string helpers.
            CallSiteLinker linked = CallSiteLinker.cells.get(4);
            if (linked == null) {
                  try {
                        linked = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
                  } catch (LinkageError error) {
                        linked = CallSiteLinker.keep(4, null, error);
                  }
            }
            try {
                  return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                  throw CallSiteLinker.pass(thrown);
            }
      }

      private static MethodHandle resolverHandle() {
            // Cell 5 holds the handle to resolve, looked up with resolverType and cached like cell
            // 1.
            CallSiteLinker linked = CallSiteLinker.cells.get(5);
            if (linked == null) {
                  try {
                        linked = CallSiteLinker.keep(5, MethodHandles.lookup().findStatic(EntityChicken.class, "", resolverType()), null);
                  } catch (ReflectiveOperationException error) {
                        linked = CallSiteLinker.keep(5, null, CallSiteLinker.failure(error));
                  } catch (LinkageError error) {
                        linked = CallSiteLinker.keep(5, null, error);
                  }
            }
            return (MethodHandle) linked.get();
      }

      private static MethodType resolverType() {
            // Matches resolve: lookup, site, name and the collected arguments, returning Object.
            Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
            return MethodType.methodType(Object.class, parameters);
      }

      private static String hurtSoundName(int id, long key) {
            // Cell 6, built and cached like the other string helpers.
            CallSiteLinker linked = CallSiteLinker.cells.get(6);
            if (linked == null) {
                  try {
                        linked = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
                  } catch (LinkageError error) {
                        linked = CallSiteLinker.keep(6, null, error);
                  }
            }
            try {
                  return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                  throw CallSiteLinker.pass(thrown);
            }
      }

      private static String stepSoundName(int id, long key) {
            // Cell 7, built and cached like the other string helpers.
            CallSiteLinker linked = CallSiteLinker.cells.get(7);
            if (linked == null) {
                  try {
                        linked = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
                  } catch (LinkageError error) {
                        linked = CallSiteLinker.keep(7, null, error);
                  }
            }
            try {
                  return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                  throw CallSiteLinker.pass(thrown);
            }
      }

      private static String deathSoundName(int id, long key) {
            // Cell 8, built and cached like the other string helpers.
            CallSiteLinker linked = CallSiteLinker.cells.get(8);
            if (linked == null) {
                  try {
                        linked = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
                  } catch (LinkageError error) {
                        linked = CallSiteLinker.keep(8, null, error);
                  }
            }
            try {
                  return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                  throw CallSiteLinker.pass(thrown);
            }
      }

      private static String readJockeyKey(int id, long key) {
            // Cell 9, built and cached like the other string helpers.
            CallSiteLinker linked = CallSiteLinker.cells.get(9);
            if (linked == null) {
                  try {
                        linked = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
                  } catch (LinkageError error) {
                        linked = CallSiteLinker.keep(9, null, error);
                  }
            }
            try {
                  return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                  throw CallSiteLinker.pass(thrown);
            }
      }

      private static String checkEggTimeKey(int id, long key) {
            // Cell 10, built and cached like the other string helpers.
            CallSiteLinker linked = CallSiteLinker.cells.get(10);
            if (linked == null) {
                  try {
                        linked = CallSiteLinker.keep(10, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
                  } catch (LinkageError error) {
                        linked = CallSiteLinker.keep(10, null, error);
                  }
            }
            try {
                  return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                  throw CallSiteLinker.pass(thrown);
            }
      }

      private static String readEggTimeKey(int id, long key) {
            // Cell 11, built and cached like the other string helpers.
            CallSiteLinker linked = CallSiteLinker.cells.get(11);
            if (linked == null) {
                  try {
                        linked = CallSiteLinker.keep(11, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
                  } catch (LinkageError error) {
                        linked = CallSiteLinker.keep(11, null, error);
                  }
            }
            try {
                  return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                  throw CallSiteLinker.pass(thrown);
            }
      }

      /**
       * Holds either a linked value or the LinkageError from linking it, one holder per cell.
       */
      private static final class CallSiteLinker {
            /**
             * Twelve cells, indexes 0 to 11, each used by exactly one helper in this class.
             */
            static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(12);
            final Object value;
            final LinkageError error;

            CallSiteLinker(Object value, LinkageError error) {
                  this.value = value;
                  this.error = error;
            }

            static CallSiteLinker keep(int cell, Object value, LinkageError error) {
                  // compareAndSet lets the first writer win a race; reading the cell back gives
                  // every racing thread that same holder.
                  cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
                  return cells.get(cell);
            }

            /**
             * A stored error is rethrown on every access, so a failed link fails the same way each
             * time.
             */
            Object get() {
                  if (this.error != null) {
                        throw this.error;
                  } else {
                        return this.value;
                  }
            }

            /**
             * The arguments are the lookup, the name and the requested type, so arguments[2] is
             * the type the site's target must have.
             */
            static Object site(MethodHandle bootstrap, Object... arguments) {
                  try {
                        Object made = bootstrap.invokeWithArguments(arguments);
                        if (!(made instanceof CallSite)) {
                              throw new ClassCastException();
                        } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                              throw new WrongMethodTypeException();
                        } else {
                              return made;
                        }
                  } catch (Error error) {
                        // Errors pass through unchanged; any other throwable is wrapped in
                        // BootstrapMethodError.
                        throw error;
                  } catch (Throwable thrown) {
                        throw new BootstrapMethodError(thrown);
                  }
            }

            static Object constant(MethodHandle bootstrap, Object... arguments) {
                  try {
                        // The bootstrap must take at least two parameters with a Lookup first.
                        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                              throw new BootstrapMethodError();
                        } else {
                              // The bootstrap's result goes through identity on the class in
                              // arguments[2], which casts it to that type.
                              return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                        }
                  } catch (Error error) {
                        throw error;
                  } catch (Throwable thrown) {
                        throw new BootstrapMethodError(thrown);
                  }
            }

            static LinkageError failure(ReflectiveOperationException thrown) {
                  // A LinkageError cause is returned as is; otherwise the exception type picks the
                  // error class, with IncompatibleClassChangeError as the fallback.
                  if (thrown.getCause() instanceof LinkageError) {
                        return (LinkageError)thrown.getCause();
                  } else {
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

                        // The new error's cause is the original cause, or the exception itself
                        // when it has none.
                        error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                        return error;
                  }
            }

            /**
             * Works like rethrow: an unchecked cast lets any throwable leave, and the method never
             * returns.
             */
            static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
                  throw (T) thrown;
            }
      }
}
