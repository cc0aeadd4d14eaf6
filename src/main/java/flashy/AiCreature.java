/*
 * Defines a creature that sits, follows goals, drops loot and spawns a companion when added to the
 * world. Sound names and tag keys are not stored as plain literals; they come from decryptSite
 * calls that resolve through lazily linked call sites. On first use, each site decrypts a table
 * entry with DES, caches it in decodedStrings23, and relinks itself to a constant handle. The
 * static initializer must finish filling encryptedStrings7 and allocating decodedStrings23 before
 * any decryption runs. The sitting state lives in a data-watcher byte and is saved to and restored
 * from the entity tag.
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
 * Each override below that returns a sound name or reads or writes a tag key gets that string from
 * one of the decryptSite methods.
 */
public class AiCreature extends AbstractTimedMob {
   /**
    * The avoidance goal the constructor registers, kept so getAvoidGoal can return that same
    * instance.
    */
   private final PhysicsBoat avoidGoal;
   /**
    * Lazily filled cache of decrypted strings, indexed by the slot that decryptString38 computes;
    * a null entry means the slot has not been decrypted yet.
    */
   private static final String[] decodedStrings23;
   /**
    * Per-class base key from KeyProvider. Callers XOR it with their own constant to get the
    * keyBits passed into the decryptSite methods and the static initializer.
    */
   private static final long key = KeyProvider.forClass(0x7946e74f9f69dd69L ^ 0xf33d1ca6bd3f3106L, 0xd0aa4de63c4dc5b9L ^ 0x68ece9c45f21f25bL, MethodHandles.lookup().lookupClass()).derive(0xefeee8f16d8819c7L ^ 0xefee87e619186402L);
   /**
    * Maps a thread id to that thread's Object[] of Cipher, SecretKeyFactory and IvParameterSpec,
    * so decryptString38 reuses the same cipher objects per thread.
    */
   private static final Map threadCiphers = new HashMap<>((int)((long)1907160881 ^ 1907160892));
   /**
    * Tested at many points; when set, each guarded point raises NullPointerException by executing
    * throw null.
    */
   public static boolean debugMode;
   /**
    * Encrypted table entries as ISO-8859-1 strings, indexed by the same slot as decodedStrings23.
    */
   private static final String[] encryptedStrings7;

   // Decrypts the packed string table in chunks whose lengths are stored inline.
   static {
      try {
         // The table key is the class key mixed with a fixed constant; the same byte-spreading
         // scheme is repeated in decryptString38.
         long keyBits = key ^ (0xb9fbd95cfc066a89L ^ 0xb9fbbd84cb3d6f6fL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int)((long)1233074577 ^ 1233074579);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // Builds the 8-byte DES key: the first byte comes from a right shift of keyBits, and each
         // later byte from shifting keyBits left by a multiple of its position and then right, so
         // every byte takes a different slice of the long.
         byte[] keyBytes = new byte[(int)((long)1831781184 ^ 1831781192)];
         keyBytes[(int)((long)-533014435 ^ -533014435)] = (byte)((int)(keyBits >>> (int)((long)-953048156 ^ -953048164)));
         int index = (int)((long)1165620096 ^ 1165620097);

         while(index < (int)((long)660585975 ^ 660585983)) {
            keyBytes[index] = (byte)((int)(keyBits << index * (int)((long)30222142 ^ 30222134) >>> (int)((long)-794781939 ^ -794781899)));
            ++index;
            if(debugMode) {
               throw null;
            }
         }

         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         SecretKey secretKey = keyFactory.generateSecret(keySpec);
         // The IV is a fresh zero-filled array, so each entry is decrypted independently with the
         // same IV.
         IvParameterSpec iv = new IvParameterSpec(new byte[(int)((long)-282057747 ^ -282057755)]);
         cipher.init(mode, secretKey, iv);
         // Collects every decrypted entry in order; count is the next free position.
         String[] values = new String[(int)((long)-632422337 ^ -632422343)];
         int count = (int)((long)-446488657 ^ -446488657);
         String packed = "";
         int length = "".length();
         int chunk = (int)((long)1989784013 ^ 1989784045);
         int offset = (int)((long)-1656308748 ^ 1656308747);

         // Each pass reads a chunk of the packed text, decrypts it and stores it. The character at
         // the new offset then gives the next chunk length, and the pass ends when the offset runs
         // past the text.
         table:
         while(true) {
            ++offset;
            String part = packed.substring(offset, offset + chunk);
            int branch = (int)((long)-1521934894 ^ 1521934893);
            if(debugMode) {
               throw null;
            }

            // The branch value picks the table: the default arm handles the first packed text and
            // then switches to a second one, and case 0 handles that second text and publishes the
            // results.
            do {
               String decoded = decodeChars(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
               switch(branch) {
               case 0:
                  values[count++] = decoded;
                  offset += chunk;
                  if(offset < length) {
                     chunk = packed.charAt(offset);
                     if(debugMode) {
                        throw null;
                     }
                     break;
                  }

                  // Publishing here, after both texts are consumed, is what lets decryptString38
                  // rely on encryptedStrings7 being complete and decodedStrings23 being allocated.
                  encryptedStrings7 = values;
                  decodedStrings23 = new String[(int)((long)-213679995 ^ -213679997)];
                  if(debugMode) {
                     throw null;
                  }

                  break table;
               default:
                  values[count++] = decoded;
                  offset += chunk;
                  if(offset < length) {
                     chunk = packed.charAt(offset);
                     if(debugMode) {
                        throw null;
                     }
                     continue table;
                  }

                  // Resets the reader state for the second packed text before the loop continues
                  // with branch 0.
                  packed = "";
                  length = "".length();
                  chunk = (int)((long)1562129558 ^ 1562129590);
                  offset = (int)((long)-128510930 ^ 128510929);
                  break;
               }

               ++offset;
               part = packed.substring(offset, offset + chunk);
               branch = (int)((long)-564791182 ^ -564791182);
            } while(!debugMode);

            throw null;
         }
      } catch (Throwable e) {
         // Any failure in table setup propagates unchanged through rethrow, so class
         // initialization fails with the original exception.
         throw rethrow(e);
      }
   }

   /**
    * Returns the string for an encoded index, decrypting it on first request and serving it from
    * decodedStrings23 after that.
    */
   private static String decryptString38(int index, long keyBits) {
      try {
         // The real slot is the caller's index XORed with the low bits of keyBits and a fixed
         // constant, so the index alone does not name the slot.
         int slot = index ^ (int)(keyBits & (0xc9ceea1d369fd04bL ^ 0xc9ceea1d369fafb4L)) ^ (int)((long)-868728160 ^ -868719809);
         // Only an empty slot costs a decryption; a repeated request returns the cached string.
         if(decodedStrings23[slot] == null) {
            Object[] ciphers;
            cached: {
               try {
                  Thread thread = Thread.currentThread();
                  Long threadId = Long.valueOf(thread.getId());
                  // Reuses this thread's cipher objects when present; otherwise it builds them
                  // once and stores them under the thread id.
                  ciphers = (Object[])threadCiphers.get(threadId);
                  if(ciphers != null) {
                     break cached;
                  }

                  ciphers = new Object[(int)((long)-1176174868 ^ -1176174865)];
                  ciphers[(int)((long)-1614138776 ^ -1614138776)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[(int)((long)790175700 ^ 790175701)] = SecretKeyFactory.getInstance("DES");
                  ciphers[(int)((long)-275332418 ^ -275332420)] = new IvParameterSpec(new byte[(int)((long)670216502 ^ 670216510)]);
                  threadCiphers.put(threadId, ciphers);
               } catch (Exception e) {
                  // Creation failures surface as a RuntimeException carrying this class's tag and
                  // the original cause.
                  throw new RuntimeException("flashy/rD", e);
               }

               if(debugMode) {
                  throw null;
               }
            }

            // Derives the DES key from the caller's keyBits with the same byte-spreading loop as
            // the static initializer, so a wrong keyBits gives a wrong key rather than an error
            // here.
            byte[] keyBytes = new byte[(int)((long)1837479910 ^ 1837479918)];
            keyBytes[(int)((long)-762103649 ^ -762103649)] = (byte)((int)(keyBits >>> (int)((long)-1043718563 ^ -1043718555)));
            int position = (int)((long)-502073786 ^ -502073785);

            while(position < (int)((long)-2084454130 ^ -2084454138)) {
               keyBytes[position] = (byte)((int)(keyBits << position * (int)((long)-2030157086 ^ -2030157078) >>> (int)((long)1068567873 ^ 1068567929)));
               ++position;
               if(debugMode) {
                  throw null;
               }
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)ciphers[(int)((long)1730645786 ^ 1730645787)]).generateSecret(keySpec);
            ((Cipher)ciphers[(int)((long)291641730 ^ 291641730)]).init((int)((long)-260202174 ^ -260202176), secretKey, (IvParameterSpec)ciphers[(int)((long)-90616063 ^ -90616061)]);
            byte[] encrypted = encryptedStrings7[slot].getBytes("ISO-8859-1");
            // Decrypts the ISO-8859-1 bytes of the table entry and turns the plaintext into chars
            // with decodeChars before caching.
            decodedStrings23[slot] = decodeChars(((Cipher)ciphers[(int)((long)465742182 ^ 465742182)]).doFinal(encrypted));
         }

         return decodedStrings23[slot];
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   public PhysicsBoat getAvoidGoal() {
      return this.avoidGoal;
   }

   /**
    * Plays the sound named by a decrypted string, with 0.15F and 1.0F as the last two arguments.
    */
   @Override
   protected void initAttributes(Vector32 position, Block block) {
      this.playSound(decryptSite0((int)((long)-1348239470 ^ -1348241716), 0x8f0638891a0500dcL ^ 0xea782ae1667a59bcL ^ (key ^ (0x97a169998dc64e1cL ^ 0x97a1544a95599b1cL))), 0.15F, 1.0F);
   }

   @Override
   protected String getAmbientSound() {
      return decryptSite1((int)((long)431344917 ^ 431355630), 0x6fec6fb5111d2cf7L ^ 0x55ce1eb8b501cb5aL ^ (key ^ (0xb73ddeb2b9139584L ^ 0xb73d806bacaa4cedL)));
   }

   @Override
   protected String getHurtSound() {
      return decryptSite2((int)((long)1863978411 ^ 1863987825), 0xa25f89fc71cc4459L ^ 0xcc5c25c32259c623L ^ (key ^ (0x6ec96cfb606a3a32L ^ 0x6ec940a89a5602a9L)));
   }

   @Override
   protected String getDeathSound() {
      return decryptSite4((int)((long)-277164873 ^ -277157182), 0x353ea962851f7b87L ^ 0x35e3d8c9d6a88424L ^ (key ^ (0x305b84aa6f4334aaL ^ 0x305bbf5f8e09e846L)));
   }

   /**
    * Chooses between two item stacks depending on whether the creature is underwater.
    */
   @Override
   protected ItemStack getPose() {
      long keyBits = key ^ (0xb4c24c990dd79181L ^ 0xb4c25fec281858eeL);
      ItemStack pose;
      try {
         if(this.isUnderwater()) {
            pose = Items.underwaterDrop;
            if(debugMode) {
               throw null;
            }

            return pose;
         }
      } catch (FlashyException e) {
         // wrapException5 returns its argument, so the original FlashyException is rethrown
         // unchanged.
         throw wrapException5(e);
      }

      pose = Items.defaultDrop;
      return pose;
   }

   /**
    * Target of the call site on its first call. arguments holds the boxed int index and long
    * keyBits that the caller passed.
    */
   private static Object bootstrapConstant39(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decryptString38(((Integer)arguments[(int)((long)-1618514130 ^ -1618514130)]).intValue(), ((Long)arguments[(int)((long)1658534680 ^ 1658534681)]).longValue());
      // Builds a handle that always returns the decrypted value, so later calls through the site
      // skip decryption entirely.
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[(int)((long)-944961220 ^ -944961218)];
      dropped[(int)((long)668892338 ^ 668892338)] = Integer.TYPE;
      dropped[(int)((long)978212719 ^ 978212718)] = Long.TYPE;
      // Drops the int and long parameters so the constant handle matches the site's (int, long)
      // String type; setTarget requires that exact type.
      handle = MethodHandles.dropArguments(handle, (int)((long)1508668580 ^ 1508668580), dropped);
      site.setTarget(handle);
      // The first caller gets the value directly, while the relinked target serves every later
      // call.
      return value;
   }

   @Override
   public AiCreature findTarget(AirBreathingEntity other) {
      // Ignores its argument and returns a new creature in the same world.
      return new AiCreature(this.world);
   }

   /**
    * Identity helper that returns the same exception; callers throw what it returns.
    */
   private static FlashyException wrapException5(FlashyException exception) {
      return exception;
   }

   /**
    * Sets the size, turns on the navigator's danger-avoidance flag and registers goals, each with
    * its own priority key.
    */
   public AiCreature(World world) {
      super(world);
      this.setSize(0.9F, 0.9F);
      ((PathFollower)this.getNavigator()).setAvoidDanger((int)((long)-804193054 ^ -804193053) != 0);
      this.goalSelector.add((int)((long)1470712044 ^ 1470712044), new FloatGoal(this));
      this.goalSelector.add((int)((long)-1303599184 ^ -1303599183), new TransformBinding(this, 1.25D));
      // The avoidance goal is stored as it is registered, so the field and the selector hold the
      // same object.
      this.goalSelector.add((int)((long)-610400132 ^ -610400130), this.avoidGoal = new PhysicsBoat(this, 0.3F));
      this.goalSelector.add((int)((long)1778656835 ^ 1778656832), new RandomStrollGoal(this, 1.0D));
      // Two tempt goals share a speed of 1.2D but differ in the item they respond to; their final
      // boolean is false because each XOR has identical operands.
      this.goalSelector.add((int)((long)1777865968 ^ 1777865972), new TemptGoal(this, 1.2D, Items.fleeItem, (int)((long)1628317072 ^ 1628317072) != 0));
      this.goalSelector.add((int)((long)2004871660 ^ 2004871656), new TemptGoal(this, 1.2D, Items.usableItem, (int)((long)413178427 ^ 413178427) != 0));
      this.goalSelector.add((int)((long)-1761699153 ^ -1761699158), new BreedGoal(this, 1.1D));
      this.goalSelector.add((int)((long)-681617060 ^ -681617062), new MoveToTargetGoal(this, 1.0D));
      this.goalSelector.add((int)((long)-28144937 ^ -28144944), new NearestTargetGoal2(this, Player2.class, 6.0F));
      this.goalSelector.add((int)((long)1073306550 ^ 1073306558), new IdleParticleGoal(this));
   }

   /**
    * Writes a nonzero byte into a data-watcher entry when sitting and a zero byte otherwise.
    */
   public void setSitting(boolean sitting) {
      long keyBits = key ^ (0xa3d47308ff966be6L ^ 0xa3d46485a763b09aL);

      try {
         if(sitting) {
            this.dataWatcher.setValue((int)((long)-194008712 ^ -194008728), Byte.valueOf((byte)((int)((long)-1515328598 ^ -1515328597))));
            if(debugMode) {
               throw null;
            }
         } else {
            this.dataWatcher.setValue((int)((long)1551122428 ^ 1551122412), Byte.valueOf((byte)((int)((long)-1256214647 ^ -1256214647))));
         }
      } catch (FlashyException e) {
         throw wrapException5(e);
      }

   }

   @Override
   protected void registerAttributes() {
      super.registerAttributes();
      // The creature has a max-health scale of 10 and a movement-speed scale of 0.25.
      this.getAttribute(AttributeSerializer.maxHealth).setScale(10.0D);
      this.getAttribute(AttributeSerializer.movementSpeed).setScale(0.25D);
   }

   /**
    * Returns true if the superclass handles the interaction. Otherwise, a sitting creature on the
    * server side calls player.attackEntity with itself and returns true, unless some other entity
    * is riding it.
    */
   @Override
   public boolean tryRefillAir(Player2 player) {
      long keyBits = key ^ (0xc0ecc16017cd7d5dL ^ 0xc0ecfc0cd3899c16L);

      try {
         if(super.tryRefillAir(player)) {
            return (int)((long)-1004917543 ^ -1004917544) != 0;
         }
      } catch (FlashyException e) {
         throw wrapException5(e);
      }

      try {
         if(this.isSitting() && !this.world.isRemote) {
            if(debugMode) {
               throw null;
            }

            // A null rider, or the interacting player as rider, passes through to the attackEntity
            // call; a different rider blocks it and the method returns false.
            if(this.riddenByEntity != null) {
               if(debugMode) {
                  throw null;
               }

               if(this.riddenByEntity != player) {
                  if(debugMode) {
                     throw null;
                  }

                  return (int)((long)1153450408 ^ 1153450408) != 0;
               }
            }

            player.attackEntity((LivingCreature)this);
            return (int)((long)-1879217423 ^ -1879217424) != 0;
         }
      } catch (FlashyException e) {
         throw wrapException5(e);
      }

      // Reached when the superclass declined and the creature is not sitting or this is the remote
      // side.
      return (int)((long)1153450408 ^ 1153450408) != 0;
   }

   @Override
   public boolean isUsable(ItemStack2 stack) {
      long keyBits = key ^ (0xdaeedbec4da2282eL ^ 0xdaeea804a25bec7cL);

      try {
         // True only for a non-null stack whose item is the usable item; null stacks fall through
         // to false.
         if(stack != null && stack.getItem() == Items.usableItem) {
            if(debugMode) {
               throw null;
            }

            return (int)((long)-567010282 ^ -567010281) != 0;
         }
      } catch (FlashyException e) {
         throw wrapException5(e);
      }

      return (int)((long)-1037012038 ^ -1037012038) != 0;
   }

   /**
    * Reports sitting when the masked bit of the data-watcher byte is set.
    */
   public boolean isSitting() {
      long keyBits = key ^ (0xfb022ffabb7f5781L ^ 0xfb025b2b4c94bef5L);

      try {
         if((this.dataWatcher.getByte((int)((long)-1615807445 ^ -1615807429)) & (int)((long)616742076 ^ 616742077)) != 0) {
            return (int)((long)-1247004838 ^ -1247004837) != 0;
         }
      } catch (FlashyException e) {
         throw wrapException5(e);
      }

      return (int)((long)-310972726 ^ -310972726) != 0;
   }

   @Override
   public void onLivingFall(float distance, float multiplier) {
      long keyBits = key ^ (0x3fbe6ef0877e4933L ^ 0x3fbe3c9b3bca7142L);

      try {
         super.onLivingFall(distance, multiplier);
         // The negated comparison also returns early for NaN distances; only falls longer than 5.0
         // go on.
         if(!(distance > 5.0F)) {
            return;
         }

         // Only a Player2 rider gets the stat, and the instanceof check also excludes a null
         // rider.
         if(!(this.riddenByEntity instanceof Player2)) {
            return;
         }

         if(debugMode) {
            throw null;
         }

         ((Player2)this.riddenByEntity).addStat(Message2.fallStat);
      } catch (FlashyException e) {
         throw wrapException5(e);
      }

      if(debugMode) {
         throw null;
      }
   }

   @Override
   public boolean isFleeing() {
      long keyBits = key ^ (0x90f2315375ad180fL ^ 0x90f22abdfb76cfd0L);
      ItemStack2 held = ((Player2)this.riddenByEntity).getHeldItem();

      try {
         if(held != null && held.getItem() == Items.fleeItem) {
            if(debugMode) {
               throw null;
            }

            return (int)((long)1701538566 ^ 1701538567) != 0;
         }
      } catch (FlashyException e) {
         throw wrapException5(e);
      }

      return (int)((long)-1043840184 ^ -1043840184) != 0;
   }

   /**
    * Builds a mutable call site whose initial target forwards to the constant bootstrap, so the
    * first call both decrypts and relinks the site.
    */
   private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         // asCollector packs the site's own arguments (index and keyBits) into the Object[] that
         // bootstrapConstant39 expects as its last parameter.
         MethodHandle handle = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[(int)((long)812212852 ^ 812212855)];
         leading[(int)((long)1734139346 ^ 1734139346)] = lookup;
         leading[(int)((long)101678450 ^ 101678451)] = site;
         leading[(int)((long)1767902573 ^ 1767902575)] = name;
         // Prepends the lookup, the site itself and the name, so the bootstrap can call setTarget
         // on the very site it is running from.
         handle = MethodHandles.insertArguments(handle, (int)((long)-2054502541 ^ -2054502541), leading);
         // Adapts the boxed signature back to the site's declared type, unboxing the return into
         // the String the site advertises.
         handle = MethodHandles.explicitCastArguments(handle, type);
         site.setTarget(handle);
      } catch (Exception e) {
         // Linkage failures name this class, the site name and the type to help locate which site
         // broke.
         throw new RuntimeException(new StringBuilder().append("flashy/rD").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
      }

      if(debugMode) {
         throw null;
      } else {
         return site;
      }
   }

   @Override
   public void writeEntityData(CompoundTag tag) {
      long keyBits = key ^ (0x27917bdab1a203d3L ^ 0x2791237904bf4fc7L);
      super.writeEntityData(tag);
      // Saves the sitting flag as a boolean under a key name decrypted through its own call site.
      tag.setBoolean(decryptSite3((int)((long)1842053853 ^ 1842056484), 0x7c212b5f51b17e9aL ^ 0x34ea4d87810e384fL ^ keyBits), this.isSitting());
   }

   @Override
   public void readEntityData(CompoundTag tag) {
      long keyBits = key ^ (0xbbf9ddfa657e26ffL ^ 0xbbf992f20b82d07eL);
      super.readEntityData(tag);
      // Restores the sitting flag through setSitting so the data-watcher byte matches the saved
      // value.
      this.setSitting(tag.getBoolean(decryptSite5((int)((long)903720417 ^ 903730621), 0x98ad2d20c5f9666cL ^ 0xa301d6ae0197ed88L ^ keyBits)));
   }

   @Override
   protected void initDataWatchers() {
      super.initDataWatchers();
      // Registers the byte entry that setSitting and isSitting use, starting at zero, which means
      // not sitting.
      this.dataWatcher.putValue((int)((long)1737858498 ^ 1737858514), Byte.valueOf((byte)((int)((long)-1538357755 ^ -1538357755))));
   }

   /**
    * Spawns a companion at this creature's position and then calls updateOwner, unless the
    * creature should be skipped.
    */
   @Override
   public void onAddedToWorld(TickContext context) {
      long keyBits = key ^ (0xb40813a41d78c65L ^ 0xb40a6f1c4af4233L);
      boolean enabled = Flags.isEnabled();
      boolean skip;
      // When Flags.isEnabled() is true, skip is just the remote flag. Otherwise a remote world
      // returns at once and skip becomes the dead flag.
      check: {
         try {
            skip = this.world.isRemote;
            if(enabled) {
               break check;
            }

            if(skip) {
               return;
            }
         } catch (FlashyException e) {
            throw wrapException5(e);
         }

         try {
            if(debugMode) {
               throw null;
            }

            skip = this.dead;
         } catch (FlashyException e) {
            throw wrapException5(e);
         }

         if(debugMode) {
            throw null;
         }
      }

      if(!skip) {
         // The companion gets the pet item in inventory slot zero and copies this creature's
         // position and angles before spawning.
         TamableAnimal pet = new TamableAnimal(this.world);
         spawn: {
            try {
               pet.setInventorySlot((int)((long)-1104588758 ^ -1104588758), new ItemStack2(Items.petItem));
               pet.setLocationAndAngles(this.posX, this.posY, this.posZ, this.rotationYaw, this.rotationPitch);
               pet.setVariant(this.hasAmmo());
               boolean canSpawnPet = this.canSpawnPet();
               // With the flag enabled the companion spawns with its hasAmmo variant and no
               // collar. canSpawnPet is still called first, but its result is only used when the
               // flag is off.
               if(enabled) {
                  break spawn;
               }

               if(canSpawnPet) {
                  if(debugMode) {
                     throw null;
                  }

                  // The spawn item and count override the variant and set the collar only when the
                  // flag is off and canSpawnPet reports true.
                  pet.setVariant(this.getSpawnItem());
                  pet.setCollar(this.getSpawnCount());
                  if(debugMode) {
                     throw null;
                  }
               }
            } catch (FlashyException e) {
               throw wrapException5(e);
            }

            this.world.spawnEntity(pet);
         }

         // Runs after every spawn, whichever branch configured the companion.
         this.updateOwner();
      }

   }

   /**
    * Drops dropCount regular items and then a sitting drop. For example, in daytime with dropCount
    * 3, underwater and sitting, it drops three underwater items and then one sitting item.
    */
   @Override
   protected void dropLoot(boolean flag, int bonus) {
      long keyBits = key ^ (0xba01fa5abd484034L ^ 0xba01c36570625e81L);
      boolean daytime = Flags.isDaytime();
      // The drop count is the sum of two random draws plus a constant; the second draw's bound
      // grows with bonus.
      int dropCount = this.random.nextInt((int)((long)1802135737 ^ 1802135738)) + (int)((long)733248756 ^ 733248757) + this.random.nextInt((int)((long)-1997332207 ^ -1997332208) + bonus);
      int dropped = (int)((long)-835898432 ^ -835898432);
      FlashyException failure;
      int state;
      try {
         // State 1 means check whether the count is reached; state 0 means drop one regular item.
         if(daytime) {
            state = 1;
         } else {
            state = 0;
         }
      } catch (FlashyException e) {
         failure = e;
         throw wrapException5(failure);
      }

      while(true) {
         single: {
            AiCreature dropper;
            regular: {
               boolean condition;
               checked: {
                  if(state != 0) {
                     // In daytime the sitting drop needs isSitting. At night the check is skipped
                     // and the sitting drop always happens.
                     if(dropped >= dropCount) {
                        AiCreature self;
                        extra: {
                           try {
                              self = this;
                              if(!daytime) {
                                 break extra;
                              }

                              condition = self.isSitting();
                              if(!daytime) {
                                 break checked;
                              }
                           } catch (FlashyException e) {
                              throw wrapException5(e);
                           }

                           if(debugMode) {
                              throw null;
                           }

                           if(!condition) {
                              return;
                           }

                           self = this;
                        }

                        self.dropItem(Items.sittingDrop, (int)((long)-1979736410 ^ -1979736409));
                        return;
                     }

                     // Not done yet: switch to the drop state for one more regular item.
                     state = 0;
                     continue;
                  }

                  try {
                     dropper = this;
                     // At night every regular drop is the default item, with no underwater check.
                     // Night also begins in state 0, so at least one item drops before the count
                     // is checked.
                     if(!daytime) {
                        break regular;
                     }
                  } catch (FlashyException e) {
                     failure = e;
                     break;
                  }

                  if(debugMode) {
                     throw null;
                  }

                  // In daytime, an underwater creature drops the underwater item instead of the
                  // default one.
                  condition = dropper.isUnderwater();
               }

               if(condition) {
                  try {
                     this.dropItem(Items.underwaterDrop, (int)((long)-120605710 ^ -120605709));
                     if(daytime) {
                        break single;
                     }
                  } catch (FlashyException e) {
                     throw wrapException5(e);
                  }
               }

               dropper = this;
               if(debugMode) {
                  throw null;
               }
            }

            dropper.dropItem(Items.defaultDrop, (int)((long)322139990 ^ 322139991));
         }

         // Each regular drop counts once, and the loop returns to the check state.
         ++dropped;
         state = 1;
      }

      // Only reached through the loop's break after a caught exception, which is then rethrown.
      throw wrapException5(failure);
   }

   // Decodes modified UTF-8 bytes into a string.
   private static String decodeChars(byte[] bytes) {
      int count = (int)((long)1753780090 ^ 1753780090);
      char[] chars = new char[bytes.length];
      int index = (int)((long)659215276 ^ 659215276);

      while(index < chars.length) {
         int value;
         // The masked first byte chooses the form: below the first bound it is one char, below the
         // second it combines with one following byte, and otherwise with two.
         if((value = (int)((long)-241362924 ^ -241362709) & bytes[index]) < (int)((long)1973296904 ^ 1973297096)) {
            chars[count++] = (char)value;
            if(debugMode) {
               throw null;
            }
         } else if(value < (int)((long)-427099031 ^ -427098999)) {
            // The pre-increments inside the expression consume the continuation bytes, so index
            // already points at the last byte used.
            chars[count++] = (char)((char)(value & (int)((long)-877093433 ^ -877093416)) << (int)((long)-1380588450 ^ -1380588456) | (char)(bytes[++index] & (int)((long)-1575250498 ^ -1575250559)));
            if(debugMode) {
               throw null;
            }
         } else if(index < chars.length - (int)((long)-785269429 ^ -785269431)) {
            // The three-byte form runs only when enough bytes remain; otherwise the lead byte is
            // skipped without producing a char.
            chars[count++] = (char)((char)(value & (int)((long)92223737 ^ 92223734)) << (int)((long)939525658 ^ 939525654) | (char)(bytes[++index] & (int)((long)-2001923014 ^ -2001923067)) << (int)((long)-1471259519 ^ -1471259513) | (char)(bytes[++index] & (int)((long)-1563110346 ^ -1563110391)));
         }

         ++index;
         if(debugMode) {
            throw null;
         }
      }

      // count, not the array length, sets the result length, because multi-byte forms produce
      // fewer chars than bytes.
      return new String(chars, (int)((long)-1424675567 ^ -1424675567), count);
   }

   /**
    * The cast to T is erased, so any Throwable, checked or not, propagates undeclared. The return
    * type lets callers write throw rethrow(e) so the compiler sees the path ends.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Each decryptSite method owns one cell and links its call site the first time it runs. Every
    * call then invokes the site with the exact (int, long) String type.
    */
   private static String decryptSite0(int index, long keyBits) {
      CallSiteLinker linker = CallSiteLinker.cells.get(0);
      if(linker == null) {
         try {
            // A LinkageError during linking is stored in the cell, so later calls rethrow the same
            // error instead of retrying.
            linker = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError e) {
            linker = CallSiteLinker.keep(0, null, e);
         }
      }

      try {
         // invokeExact needs the String cast and the int and long argument types to match the site
         // type exactly, or it throws WrongMethodTypeException.
         return (String)((CallSite)linker.get()).getTarget().invokeExact(index, keyBits);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Looks up the call-site bootstrap as a static method of this class once and caches the handle,
    * or the failure, in cell 1.
    */
   private static MethodHandle bootstrapCallSiteHandle() {
      CallSiteLinker linker = CallSiteLinker.cells.get(1);
      if(linker == null) {
         try {
            linker = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(AiCreature.class, "", bootstrapCallSiteType()), null);
         } catch (ReflectiveOperationException e) {
            // Reflective failures are converted into the matching LinkageError before caching, so
            // get() can rethrow them unchecked.
            linker = CallSiteLinker.keep(1, null, CallSiteLinker.failure(e));
         } catch (LinkageError e) {
            linker = CallSiteLinker.keep(1, null, e);
         }
      }

      return (MethodHandle)linker.get();
   }

   private static MethodType bootstrapCallSiteType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * The type every decrypting call site must have: an int index and long keyBits in, a String
    * out.
    */
   private static MethodType decryptType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String decryptSite1(int index, long keyBits) {
      CallSiteLinker linker = CallSiteLinker.cells.get(2);
      if(linker == null) {
         try {
            linker = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError e) {
            linker = CallSiteLinker.keep(2, null, e);
         }
      }

      try {
         return (String)((CallSite)linker.get()).getTarget().invokeExact(index, keyBits);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String decryptSite2(int index, long keyBits) {
      CallSiteLinker linker = CallSiteLinker.cells.get(3);
      if(linker == null) {
         try {
            linker = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError e) {
            linker = CallSiteLinker.keep(3, null, e);
         }
      }

      try {
         return (String)((CallSite)linker.get()).getTarget().invokeExact(index, keyBits);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String decryptSite3(int index, long keyBits) {
      CallSiteLinker linker = CallSiteLinker.cells.get(4);
      if(linker == null) {
         try {
            linker = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError e) {
            linker = CallSiteLinker.keep(4, null, e);
         }
      }

      try {
         return (String)((CallSite)linker.get()).getTarget().invokeExact(index, keyBits);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String decryptSite4(int index, long keyBits) {
      CallSiteLinker linker = CallSiteLinker.cells.get(5);
      if(linker == null) {
         try {
            linker = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError e) {
            linker = CallSiteLinker.keep(5, null, e);
         }
      }

      try {
         return (String)((CallSite)linker.get()).getTarget().invokeExact(index, keyBits);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Caches the handle of the constant bootstrap in cell 6; bootstrapCallSite uses it as each new
    * site's first target.
    */
   private static MethodHandle bootstrapConstantHandle() {
      CallSiteLinker linker = CallSiteLinker.cells.get(6);
      if(linker == null) {
         try {
            linker = CallSiteLinker.keep(6, MethodHandles.lookup().findStatic(AiCreature.class, "", bootstrapConstantType()), null);
         } catch (ReflectiveOperationException e) {
            linker = CallSiteLinker.keep(6, null, CallSiteLinker.failure(e));
         } catch (LinkageError e) {
            linker = CallSiteLinker.keep(6, null, e);
         }
      }

      return (MethodHandle)linker.get();
   }

   /**
    * Matches bootstrapConstant39: lookup, the mutable site, a name and the packed argument array.
    */
   private static MethodType bootstrapConstantType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static String decryptSite5(int index, long keyBits) {
      CallSiteLinker linker = CallSiteLinker.cells.get(7);
      if(linker == null) {
         try {
            linker = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError e) {
            linker = CallSiteLinker.keep(7, null, e);
         }
      }

      try {
         return (String)((CallSite)linker.get()).getTarget().invokeExact(index, keyBits);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * An immutable holder for either a linked value or the LinkageError that prevented linking;
    * cells hold one per slot.
    */
   private static final class CallSiteLinker {
      /**
       * Eight slots: six decryptSite methods and the two bootstrap handle lookups.
       */
      static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(8);
      final Object value;
      final LinkageError error;

      CallSiteLinker(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet keeps only the first holder stored for a cell. A racing thread gets the
       * winner's result back, so all threads see one outcome.
       */
      static CallSiteLinker keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
         return cells.get(cell);
      }

      /**
       * Rethrows a stored linkage failure on every access; otherwise it returns the linked value.
       */
      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Runs a bootstrap with (lookup, name, type). The result must be a CallSite whose target
       * type equals the requested type, which is arguments[2].
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if(!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Requires a bootstrap taking at least a lookup and one more parameter, with the
            // lookup first.
            if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               // Passing the result through an identity handle of the requested class forces a
               // cast check on the bootstrap's return value.
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Reuses a LinkageError cause when there is one. Otherwise it picks the subtype by exception
       * class, with later instanceof checks overriding earlier ones, and
       * IncompatibleClassChangeError as the default.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if(thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            LinkageError error;
            error = new IncompatibleClassChangeError(thrown.getMessage());
            if(thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            // The cause is the original exception's own cause when present, else the exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * Same unchecked rethrow as the outer rethrow, used by the call sites to pass invocation
       * failures through unchanged.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
