/*
 * Runs a block-bound creature spawner and the string lookups it depends on. On each tick,
 * updateSpawner either animates the spawner on a remote world or counts down spawnDelay. When the
 * delay reaches zero it makes several placement attempts, limited by player range and a cap on
 * nearby entities, and then resetDelay rolls the next delay and picks the next weighted
 * SpawnEntry. writeToNBT and readFromNBT persist the settings under tag keys, each fetched through
 * a stringSiteN method whose call site decrypts its string once and is then relinked to return
 * that string as a constant. The static initializer must fill encodedStrings before any of those
 * lookups run.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class SpawnerLogic {
   /**
    * Entry table filled once by the static initializer after its outer decryption pass;
    * decryptString indexes it and decrypts an entry a second time with a per-call-site key.
    */
   private static final String[] encodedStrings;
   /**
    * Per-index cache parallel to encodedStrings; an entry stays null until decryptString first
    * decrypts that index, and later calls return the stored string.
    */
   private static final String[] decodedStrings;
   /**
    * Base key computed once at class load by KeyProvider from this class's lookup; each method
    * that needs tag keys XORs it with its own constant, and each stringSiteN call XORs that result
    * again with a per-string constant.
    */
   private static final long cipherKey = KeyProvider.create(0x97bf168a259d09d8L ^ 0x97ecf62842b4d298L, 0xd3a43e728f7a341dL ^ 0x278009aab3c416e5L, MethodHandles.lookup().lookupClass()).derive(0xd71646b2d72cdfa8L ^ 0xd716f94df45b89ecL);
   /**
    * Maps a thread id to that thread's Object[] of Cipher, SecretKeyFactory and IvParameterSpec,
    * so a thread builds its cipher objects once and reuses them on every later decryption.
    */
   private static final Map threadArgCache = new HashMap(-1822768717 ^ -1822768706);
   private static boolean assertionsOff;
   /**
    * Rotation from the previous animation step; updateSpawner copies mobRotation here just before
    * advancing it, so a reader holds both the old angle and the new one.
    */
   private double prevMobRotation;
   /**
    * Current display angle in degrees, kept in [0, 360) by the modulo in updateSpawner and exposed
    * through getMobRotation.
    */
   private double mobRotation;
   /**
    * Countdown to the next spawn burst; -1 means no delay has been rolled yet, so the first
    * non-remote tick calls resetDelay instead of counting down.
    */
   private int spawnDelay;
   /**
    * Fallback entity id, used only when spawnData is null; getEntityId may replace one specific
    * stored value with another.
    */
   private String entityId;
   /**
    * Weighted candidate entries; resetDelay draws the next spawnData from this list, writeToNBT
    * saves it, and readFromNBT clears and rebuilds it.
    */
   private final List spawnPotentials;
   /**
    * Current spawn entry: its name takes priority over entityId, and createPassengers copies its
    * tag over each created entity.
    */
   private SpawnEntry spawnData;
   /**
    * Lower bound of the delay roll, also the delay value set when max is not above min or when
    * triggerEvent handles its event.
    */
   private int minSpawnDelay;
   /**
    * Exclusive upper bound of the delay roll in resetDelay.
    */
   private int maxSpawnDelay;
   /**
    * Number of placement attempts per burst; each attempt increments the counter even if nothing
    * is placed.
    */
   private int spawnCount;
   /**
    * Lazily built display entity returned by getEntity; readFromNBT drops it only when a world is
    * attached.
    */
   private Entity cachedEntity;
   /**
    * Burst cap: if this many same-class entities already lie in the grown box, the burst ends
    * early with a fresh delay.
    */
   private int maxNearbyEntities;
   /**
    * Radius passed to isPlayerNear; no spawning or animation happens unless a player is within it.
    */
   private int requiredPlayerRange;
   /**
    * Horizontal spread of spawn positions and the amount the counting box is grown on every axis.
    */
   private int spawnRange;

   /**
    * Bootstrap for the string call sites: it returns a MutableCallSite whose first target calls
    * the constant bootstrap with the lookup, the site itself and the name in front of the caller's
    * own arguments.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         // asCollector gathers the caller's arguments, an int id and a long key, into the trailing
         // Object[] that bootstrapConstant expects.
         MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
         Object[] arguments = new Object[-2035455761 ^ -2035455764];
         arguments[-1039245851 ^ -1039245851] = lookup;
         arguments[-1764655058 ^ -1764655057] = site;
         arguments[563236513 ^ 563236515] = name;
         // Binds lookup, site and name as the leading arguments, then casts the remaining handle
         // to the site's exact type so invokeExact in stringSiteN matches it.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, -604167286 ^ -604167286, arguments), type));
      } catch (Exception e) {
         // Any failure while building the target is rethrown with the call-site name and type in
         // the message, so the failing lookup can be identified.
         throw new RuntimeException(new StringBuilder().append("flashy/yZ").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
      }

      if (assertionsOff) {
         throw null;
      }

      return site;
   }

   /**
    * Implemented by subclasses to send an event id to observers; resetDelay calls it after every
    * new delay roll.
    */
   public abstract void broadcastEvent(int id);

   /**
    * Receiving side of spawner events: for one specific id, and only on a remote world, it resets
    * spawnDelay to minSpawnDelay and reports the event as handled; any other combination returns
    * false.
    */
   public boolean triggerEvent(int id) {
      try {
         // Both conditions are required, so a non-remote world never changes the delay through
         // this path even for the matching id.
         if (id == (35749501 ^ 35749500) && this.getWorld().remote) {
            if (assertionsOff) {
               throw null;
            }

            this.spawnDelay = this.minSpawnDelay;
            return (-1751690222 ^ -1751690221) != 0;
         } else {
            return (-908323206 ^ -908323206) != 0;
         }
      } catch (FlashyException e) {
         // wrapException returns its argument unchanged, so the same FlashyException propagates to
         // the caller.
         throw wrapException(e);
      }
   }

   /**
    * Per-tick driver. With flag set it returns at once when no player is in range; on a remote
    * world it only animates; otherwise it counts down the delay and then runs the burst loop,
    * which alternates between a count check and one placement attempt.
    */
   public void updateSpawner() {
      // Read once per tick; every later range, cap and type check in this method is conditional on
      // it.
      boolean flag = Flags.isRemote();
      if (flag && !this.isPlayerInRange()) {
         return;
      }

      Vector32 pos = this.getSpawnPos();
      // 1 on a remote world and 0 otherwise; with flag set it picks the animation branch, and it
      // also seeds the spawned marker below.
      int state = this.getWorld().remote ? 1 : 0;
      if (flag) {
         if (state != 0) {
            if (assertionsOff) {
               throw null;
            }

            // Adds a random fraction in [0, 1) on each axis, so the smoke and flame particles
            // appear somewhere inside the spawner's block.
            double x = pos.getX() + this.getWorld().random.nextFloat();
            double y = pos.getY() + this.getWorld().random.nextFloat();
            double z = pos.getZ() + this.getWorld().random.nextFloat();
            this.getWorld().spawnParticle(ParticleType.SMOKE, x, y, z, 0.0, 0.0, 0.0, new int[-313163950 ^ -313163950]);
            this.getWorld().spawnParticle(ParticleType.FLAME, x, y, z, 0.0, 0.0, 0.0, new int[1297510507 ^ 1297510507]);
            // The remote countdown only drives the animation speed and stops at zero; it is
            // corrected by the delay reset that triggerEvent applies.
            if (this.spawnDelay > 0) {
               this.spawnDelay -= 181362692 ^ 181362693;
            }

            this.prevMobRotation = this.mobRotation;
            // Turns faster as the delay shrinks: with a delay of 0 the step is 1000 / 200 = 5
            // degrees per tick, and with a delay of 800 it is 1000 / 1000 = 1 degree.
            this.mobRotation = (this.mobRotation + 1000.0F / (this.spawnDelay + 200.0F)) % 360.0;
            return;
         }

         // a delay of -1 has not been rolled yet
         if (this.spawnDelay == (1583158554 ^ -1583158555)) {
            this.resetDelay();
         }

         // While the delay is positive it only decrements and returns, so a burst starts on the
         // tick after the delay reaches zero.
         if (this.spawnDelay > 0) {
            this.spawnDelay -= 1681686744 ^ 1681686745;
            return;
         }

         // Clears the marker before the burst, so the delay is rerolled after the loop only if at
         // least one attempt placed an entity.
         state = -333199390 ^ -333199390;
      }

      // Nonzero once any attempt succeeds; the loop reads it when the attempt limit is reached to
      // decide whether resetDelay runs.
      int spawned = state;
      int attempts = -1270337195 ^ -1270337195;
      // With flag set the loop checks the limit before the first attempt, so a spawnCount of zero
      // or less ends the burst without creating anything.
      boolean checkCount = flag;

      while (true) {
         if (checkCount) {
            // Exit point of a normal burst: after spawnCount attempts the delay is rerolled only
            // if something spawned; otherwise the delay stays at zero and the next tick tries
            // again.
            if (attempts >= this.spawnCount) {
               if (spawned != 0) {
                  this.resetDelay();
               }

               break;
            }

            checkCount = false;
         } else {
            // A fresh entity is created for each attempt; an unknown id yields null, which ends
            // the whole tick without resetting the delay.
            Entity entity = ModuleRegistry2.createModuleByName(this.getEntityId(), this.getWorld());
            if (entity == null) {
               return;
            }

            // Counts existing entities of the same class in a one-block box at the spawner, grown
            // by spawnRange on every axis; with range 4 the box spans 9 blocks per side.
            int nearby = this.getWorld().getEntitiesWithin(entity.getClass(), new BoundingBox3(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + (-73445071 ^ -73445072), pos.getY() + (1559753987 ^ 1559753986), pos.getZ() + (-650165759 ^ -650165760)).grow(this.spawnRange, this.spawnRange, this.spawnRange)).size();
            int baseX = nearby;
            if (flag) {
               // Hitting the cap ends the burst at once and rolls a fresh delay, so a crowded
               // spawner waits a full delay before trying again.
               if (nearby >= this.maxNearbyEntities) {
                  this.resetDelay();
                  return;
               }

               baseX = pos.getX();
            }

            // The difference of two random doubles lies in (-1, 1); with x = 10 and spawnRange 4
            // the result lies between 6.5 and 14.5, centred on the block.
            double x = baseX + (this.getWorld().random.nextDouble() - this.getWorld().random.nextDouble()) * this.spawnRange + 0.5;
            // Vertical offset is a random integer shifted down by a fixed amount, so entities can
            // land below, level with or above the spawner.
            double y = pos.getY() + this.getWorld().random.nextInt(723237541 ^ 723237542) - (-591989368 ^ -591989367);
            double z = pos.getZ() + (this.getWorld().random.nextDouble() - this.getWorld().random.nextDouble()) * this.spawnRange + 0.5;
            LivingCreature living;
            if (flag) {
               // With flag set, entities that are not LivingCreature are still placed; they simply
               // skip the checks and particles that apply to living ones.
               living = entity instanceof LivingCreature ? (LivingCreature) entity : null;
            } else {
               living = (LivingCreature) entity;
            }

            // The position and a random yaw in [0, 360) are set before the placement check,
            // because that check queries the entity at its new location.
            entity.setLocationAndAngles(x, y, z, this.getWorld().random.nextFloat() * 360.0F, 0.0F);
            if (flag) {
               // Entities that are not LivingCreature always pass; living ones pass only if both
               // isSubmerged and canDespawn return true.
               if (living == null || living.isSubmerged() && living.canDespawn()) {
                  // Applies the spawn data and mount chain, asking createPassengers to attach the
                  // entity and its mounts to the vehicle when one is present.
                  this.createPassengers(entity, (1430116338 ^ 1430116339) != 0);
                  // Notifies the world of the placement at the spawner position before the new
                  // entity's own particles are shown.
                  this.getWorld().playEvent(-115940721 ^ -115940005, pos, -58444157 ^ -58444157);
                  if (living != null) {
                     living.spawnParticles();
                  }

                  // Marks the burst as productive so the exit check rolls a new delay.
                  spawned = 1809440978 ^ 1809440979;
               }
            } else {
               living.spawnParticles();
               spawned = 1809440978 ^ 1809440979;
            }

            // Counts every attempt, including ones rejected by the placement check, then returns
            // control to the limit check.
            ++attempts;
            checkCount = true;
         }
      }
   }

   private SpawnEntry getSpawnData() {
      return this.spawnData;
   }

   /**
    * Saves the spawner settings, but only when the effective entity id is non-empty; an empty or
    * null id leaves the tag unchanged.
    */
   public void writeToNBT(CompoundTag tag) {
      // Method-local key; each stringSiteN argument below XORs it with a per-key constant to
      // select and decrypt the tag key name.
      long key = cipherKey ^ (0x18efc82fe0a542a1L ^ 0x18efe2d17864143dL);
      String id = this.getEntityId();
      if (!StringUtil.isEmpty(id)) {
         tag.put(stringSite0(1221446329 ^ 1221449779, 0x73b7ce71ff68e51fL ^ 0x42897af4b741aaccL ^ key), id);
         // The counters are narrowed to short, so values outside -32768 to 32767 wrap; a delay of
         // 40000, for example, is stored as -25536.
         tag.put(stringSite1(1131974024 ^ 1131997380, 0x6887ef61da94671dL ^ 0x51d9ecbbc4f1df07L ^ key), (short)this.spawnDelay);
         tag.put(stringSite2(-1185504651 ^ -1185485720, 0x141c531fb14e2426L ^ 0x15310c1b706cb77cL ^ key), (short)this.minSpawnDelay);
         tag.put(stringSite3(-322296319 ^ -322292945, 0x4ec773b896f77908L ^ 0x793a191ae6ab316bL ^ key), (short)this.maxSpawnDelay);
         tag.put(stringSite4(522708620 ^ 522696930, 0x700a3c90f60c572eL ^ 0x442871548122d415L ^ key), (short)this.spawnCount);
         tag.put(stringSite5(-793148735 ^ -793134742, 0xf8d1fab23b46fb26L ^ 0xf01f97f1b2e19dcdL ^ key), (short)this.maxNearbyEntities);
         tag.put(stringSite6(-385350524 ^ -385343349, 0x3cbb3a3eacc19884L ^ 0x39d2ea393ef8e1d6L ^ key), (short)this.requiredPlayerRange);
         tag.put(stringSite7(1260838969 ^ 1260822870, 0x5be2c066422f0c8bL ^ 0x7053de729cb210b7L ^ key), (short)this.spawnRange);
         if (this.getSpawnData() != null) {
            if (assertionsOff) {
               throw null;
            }

            // Stores a copy of the spawn data tag, so later changes to the saved tag cannot alter
            // the live SpawnEntry.
            tag.put(stringSite8(-1390494109 ^ -1390492003, 0xb8ce816ea352a42dL ^ 0xd6e5b2d13b930191L ^ key), SpawnEntry.tagOf(this.getSpawnData()).copy());
         }

         // The potentials list is written whenever there is either a current entry or at least one
         // potential.
         if (this.getSpawnData() != null || this.spawnPotentials.size() > 0) {
            if (assertionsOff) {
               throw null;
            }

            ListTag list = new ListTag();
            // Existing potentials are written in list order; when the list is empty the current
            // entry alone is written as a one-element list, so a reload still finds a candidate.
            if (this.spawnPotentials.size() > 0) {
               Iterator iterator = this.spawnPotentials.iterator();
               if (assertionsOff) {
                  throw null;
               }

               while(iterator.hasNext()) {
                  list.add(((SpawnEntry)iterator.next()).toTag());
               }
            } else {
               list.add(this.getSpawnData().toTag());
            }

            tag.put(stringSite9(175757537 ^ 175751919, 0x2d9ed034ba300962L ^ 0x31e4b293c0244e3dL ^ key), list);
         }

      }
   }

   public void setEntityId(String entityId) {
      this.entityId = entityId;
   }

   /**
    * Replaces the entry without clearing cachedEntity, so getEntity keeps returning an entity
    * built from the previous data until a reload drops it.
    */
   public void setSpawnData(SpawnEntry spawnData) {
      this.spawnData = spawnData;
   }

   /**
    * Starts with default delay, count, cap and range values and an empty potentials list;
    * spawnData starts null, so getEntityId falls back to the decrypted default id.
    */
   public SpawnerLogic() {
      long key = cipherKey ^ (0xd4e23a05d1eee8ccL ^ 0xd4e24475e64922deL);
      // Initial countdown used until the first burst or a loaded tag replaces it.
      this.spawnDelay = 602284556 ^ 602284568;
      // The default id is fetched through its own call site, so this constructor already depends
      // on the static string table being loaded.
      this.entityId = stringSite10(-1611394869 ^ -1611392160, 0x24fc3bf79def7381L ^ 0x425617b6d73539f3L ^ key);
      // A mutable list, because readFromNBT clears it and adds to it in place.
      this.spawnPotentials = Lists.newArrayList();
      this.minSpawnDelay = 601674823 ^ 601674895;
      this.maxSpawnDelay = 1057340345 ^ 1057339545;
      this.spawnCount = -314005646 ^ -314005642;
      this.maxNearbyEntities = 1721760280 ^ 1721760286;
      this.requiredPlayerRange = -934206455 ^ -934206439;
      this.spawnRange = -1442956209 ^ -1442956213;
   }

   /**
    * Restores state written by writeToNBT; id, delay and potentials are always read, and each
    * group of optional settings is read only when its marker key exists with the expected tag
    * type.
    */
   public void readFromNBT(CompoundTag tag) {
      long key = cipherKey ^ (0x74887899b9d1afceL ^ 0x748830bcb3dfe1e9L);
      this.entityId = tag.getString(stringSite11(-493017292 ^ -493001493, 0xa742b59d9a311c66L ^ 0xdbbf382e9f071a5aL ^ key));
      this.spawnDelay = tag.getInt(stringSite12(-606508179 ^ -606514660, 0xd7b83283d454d373L ^ 0xd634a5e27189affdL ^ key));
      // Clears the list before reading, so potentials from an earlier load never survive a tag
      // without a list.
      this.spawnPotentials.clear();
      // The second argument is a tag type id; a key of the wrong type is treated as absent, and
      // the list stays empty.
      if (tag.hasKey(stringSite13(-2016404126 ^ -2016405137, 0xe2906c12404264b2L ^ 0xce69bcdbe98ea550L ^ key), -2136414376 ^ -2136414383)) {
         ListTag list = tag.getList(stringSite14(-278854784 ^ -278853747, 0x89fc3c7c6cecb246L ^ 0xa505ecb5c52073a4L ^ key), 1763643065 ^ 1763643059);

         for(int index = -230151855 ^ -230151855; index < list.size(); ++index) {
            // Each entry is built from its compound with this spawner passed in, keeping the list
            // order of the tag.
            this.spawnPotentials.add(new SpawnEntry(this, list.getCompound(index)));
         }
      }

      if (tag.hasKey(stringSite15(617463019 ^ 617472087, 0xba0d963dcca050L ^ 0x4d7e37c159c43908L ^ key), -1340113947 ^ -1340113937)) {
         // The loaded entityId is passed along with the compound, so the new entry can use it when
         // the compound lacks its own name.
         this.setSpawnData(new SpawnEntry(this, tag.getCompound(stringSite16(1856120238 ^ 1856141586, 0x2f7fc91639a4b298L ^ 0x62bbf3415dac2bc0L ^ key)), this.entityId));
      } else {
         // Without the key, spawnData is cleared, so getEntityId falls back to entityId.
         this.setSpawnData((SpawnEntry)null);
      }

      // Delays and count are guarded by one key check, so they load together or keep their current
      // values together.
      if (tag.hasKey(stringSite17(-2041583759 ^ -2041606357, 0xee2a931fa23e611L ^ 0x4772832f6e07cbaaL ^ key), 430318059 ^ 430317960)) {
         this.minSpawnDelay = tag.getInt(stringSite18(-1052074036 ^ -1052051562, 0x111cf43d8dbf04c3L ^ 0x588cde23199b2978L ^ key));
         this.maxSpawnDelay = tag.getInt(stringSite19(1833601189 ^ 1833599552, 0xc7f3b18362910d1bL ^ 0x9edb915b6e234219L ^ key));
         this.spawnCount = tag.getInt(stringSite20(-92117431 ^ -92138178, 0xdd8bdd5ab23a5650L ^ 0xba6a2b3eb72ce0daL ^ key));
         if (assertionsOff) {
            throw null;
         }
      }

      // The cap and player range share a key check, the same way the delay group does.
      if (tag.hasKey(stringSite21(-349755676 ^ -349737410, 0x4a83a62c7d1c0476L ^ 0x1db7536feb010945L ^ key), 2029878594 ^ 2029878561)) {
         this.maxNearbyEntities = tag.getInt(stringSite22(1882832648 ^ 1882847186, 0x41ca796b0b5d24c7L ^ 0x16fe8c289d4029f4L ^ key));
         this.requiredPlayerRange = tag.getInt(stringSite23(-937742720 ^ -937741378, 0xc8ca9d4b2f8a649L ^ 0x22dbd6d8779ffe8dL ^ key));
         if (assertionsOff) {
            throw null;
         }
      }

      // spawnRange is guarded on its own, so older tags without it keep the current range.
      if (tag.hasKey(stringSite24(-556998124 ^ -557004544, 0xc6679c26e2fab12eL ^ 0xf1fc8956f62cdfdfL ^ key), 2054406201 ^ 2054406234)) {
         this.spawnRange = tag.getInt(stringSite25(-436216658 ^ -436209734, 0x8e21171e8d0a434fL ^ 0xb9ba026e99dc2dbeL ^ key));
      }

      // The display entity is discarded only when a world is attached; without a world the old
      // entity survives the reload.
      if (this.getWorld() != null) {
         this.cachedEntity = null;
      }

   }

   /**
    * Supplied by subclasses; updateSpawner, resetDelay and isPlayerInRange call it repeatedly and
    * expect the same world each time.
    */
   public abstract World getWorld();

   /**
    * Resolves the id to spawn: the current SpawnEntry's name takes priority, and otherwise
    * entityId is returned, possibly null.
    */
   private String getEntityId() {
      long key = cipherKey ^ (0x4990a934ce05284cL ^ 0x4990c64c742b3c55L);
      if (this.getSpawnData() != null) {
         return SpawnEntry.nameOf(this.getSpawnData());
      } else {
         if (this.entityId != null) {
            if (assertionsOff) {
               throw null;
            }

            // When entityId equals one specific decrypted value, it is replaced in the field by
            // another, so the rewrite happens once and is kept by later saves.
            if (this.entityId.equals(stringSite26(2048495697 ^ 2048502633, 0x98387b93fcdaa275L ^ 0xd9d04cce84988684L ^ key))) {
               if (assertionsOff) {
                  throw null;
               }

               this.entityId = stringSite27(-1089404894 ^ -1089403492, 0x84773e29c5412ed8L ^ 0xe945bcd4375bb4b8L ^ key);
            }
         }

         return this.entityId;
      }
   }

   /**
    * Rolls the next delay, may switch to a new weighted spawn entry, and broadcasts an event so
    * observers can react.
    */
   private void resetDelay() {
      // This guard avoids nextInt with a zero or negative bound, which would throw; with max equal
      // to or below min the delay is just min.
      if (this.maxSpawnDelay <= this.minSpawnDelay) {
         this.spawnDelay = this.minSpawnDelay;
         if (assertionsOff) {
            throw null;
         }
      } else {
         int range = this.maxSpawnDelay - this.minSpawnDelay;
         // nextInt excludes its bound: with min 200 and max 800 the range is 600, so the delay
         // falls between 200 and 799.
         this.spawnDelay = this.minSpawnDelay + this.getWorld().random.nextInt(range);
      }

      // The new entry is drawn with weights from spawnPotentials; with an empty list the current
      // spawnData is kept.
      if (this.spawnPotentials.size() > 0) {
         this.setSpawnData((SpawnEntry)WeightedRandom.pickRandom(this.getWorld().random, this.spawnPotentials));
         if (assertionsOff) {
            throw null;
         }
      }

      // The event is broadcast on every roll, including rolls made after the cap stopped a burst.
      this.broadcastEvent(-716203310 ^ -716203309);
   }

   /**
    * Builds the display entity on first request and caches it; when the registry returns null
    * nothing is cached, so each later call tries again.
    */
   public Entity getEntity(World world) {
      if (this.cachedEntity == null) {
         Entity entity = ModuleRegistry2.createModuleByName(this.getEntityId(), world);
         if (entity != null) {
            // createPassengers is called with a constant flag here, and the entity it returns, the
            // bottom of any mount chain, is what gets cached.
            this.cachedEntity = this.createPassengers(entity, (-1363744442 ^ -1363744442) != 0);
         }
      }

      return this.cachedEntity;
   }

   /**
    * Pair with getPrevMobRotation when drawing between two ticks.
    */
   public double getMobRotation() {
      return this.mobRotation;
   }

   /**
    * First-call target of every string site: it decrypts the requested string, then rewires the
    * site so later calls skip decryption.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      // arguments holds exactly the caller's int id and long key, in that order, as collected by
      // asCollector in bootstrap.
      String value = decryptString(((Integer)arguments[-2037529762 ^ -2037529762]).intValue(), ((Long)arguments[-1735901440 ^ -1735901439]).longValue());
      // A constant handle returns the same String object on every call.
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[-589268214 ^ -589268216];
      dropped[1169230859 ^ 1169230859] = int.class;
      dropped[-1793909741 ^ -1793909742] = long.class;
      // later calls return the decrypted value directly
      site.setTarget(MethodHandles.dropArguments(handle, 1059007215 ^ 1059007215, dropped));
      return value;
   }

   /**
    * The angle mobRotation had before the latest updateSpawner step.
    */
   public double getPrevMobRotation() {
      return this.prevMobRotation;
   }

   /**
    * Identity wrapper: the exception is returned unchanged for the caller to throw.
    */
   private static FlashyException wrapException(FlashyException exception) {
      return exception;
   }

   /**
    * Supplied by subclasses; spawn positions, particles, the counting box and the player range
    * check are all relative to it.
    */
   public abstract Vector32 getSpawnPos();

   /**
    * Applies the current spawn data to a new entity and builds its mount chain from nested tags;
    * with spawn set, the entity and its mounts are added to an existing vehicle. It returns the
    * original entity, not the top mount.
    */
   private Entity createPassengers(Entity entity, boolean spawn) {
      long key = cipherKey ^ (0xa3a6cc6aa3ba19b4L ^ 0xa3a6f13cf60ce44fL);
      if (this.getSpawnData() != null) {
         CompoundTag tag = new CompoundTag();
         // The entity's own defaults are written first and the entry's keys are copied over them,
         // so keys missing from the spawn data keep the entity's values.
         entity.writeToNBT(tag);
         Iterator iterator = SpawnEntry.tagOf(this.getSpawnData()).keys().iterator();
         if (assertionsOff) {
            throw null;
         }

         while(iterator.hasNext()) {
            String name = (String)iterator.next();
            // Copies each value so later changes to the entity's tag cannot reach the shared
            // SpawnEntry tag.
            tag.put(name, SpawnEntry.tagOf(this.getSpawnData()).get(name).copy());
         }

         // Reading the merged tag back applies the spawn data's fields to the live entity.
         entity.readFromNBT(tag);
         // Passengers are attached only when spawn is set, so getEntity builds the chain without
         // adding anything to a vehicle.
         if (entity.vehicle != null && spawn) {
            entity.vehicle.addPassenger(entity);
         }

         // Tracks the entity that will ride the next mount; it starts at the base entity and moves
         // up one level per loop pass.
         Entity rider = entity;
         // Each pass reads the nested mount compound, builds that mount and moves down into it, so
         // the chain ends at the first tag without the mount key of the expected type.
         while(tag.hasKey(stringSite28(-2118653189 ^ -2118650677, 0x903b7b49e2a8f55eL ^ 0x9f8859fb64c51d4aL ^ key), 1743121423 ^ 1743121413)) {
            CompoundTag mountTag = tag.getCompound(stringSite29(-97281714 ^ -97282118, 0x710762777f2a16ceL ^ 0x3b45e0637a926e18L ^ key));
            // The mount is created in the base entity's world from the id string stored in the
            // nested tag.
            Entity mount = ModuleRegistry2.createModuleByName(mountTag.getString(stringSite30(751156883 ^ 751166061, 0x5c904ac057244be4L ^ 0x3669afb43c7c612dL ^ key)), entity.world);
            if (mount != null) {
               CompoundTag mountData = new CompoundTag();
               // Same merge as for the base entity: the mount's defaults come first, then the
               // nested tag's keys overwrite them.
               mount.writeToNBT(mountData);
               Iterator keys = mountTag.keys().iterator();
               if (assertionsOff) {
                  throw null;
               }

               while(keys.hasNext()) {
                  String name = (String)keys.next();
                  mountData.put(name, mountTag.get(name).copy());
               }

               mount.readFromNBT(mountData);
               // Places the mount exactly where its rider stands, with the rider's yaw and pitch.
               mount.setLocationAndAngles(rider.posX, rider.posY, rider.posZ, rider.rotationYaw, rider.rotationPitch);
               // Mounts are added through the base entity's vehicle, not through the rider's.
               if (entity.vehicle != null && spawn) {
                  entity.vehicle.addPassenger(mount);
               }

               // Links the rider to its new mount, making the chain rider, mount, mount of mount
               // and so on.
               rider.startRiding(mount);
            }

            // Moves up one level; the nested tag becomes the tag checked by the loop condition.
            rider = mount;
            tag = mountTag;
         }

         if (assertionsOff) {
            throw null;
         }
      } else if (entity instanceof Entity2 && entity.vehicle != null && spawn) {
         // Living entities get their initial-spawn setup from the world's data at their block
         // position before they are added.
         if (entity instanceof LivingCreature) {
            if (assertionsOff) {
               throw null;
            }

            ((LivingCreature)entity).onInitialSpawn(entity.world.getSpawnData(new Vector32(entity)), null);
         }

         // The entity is added to the vehicle after any initial-spawn setup has run.
         entity.vehicle.addPassenger(entity);
      }

      // Callers receive the base entity even when mounts were built above it.
      return entity;
   }

   /**
    * Measures from the block centre: a spawner at (3, 64, -2) checks around (3.5, 64.5, -1.5) with
    * requiredPlayerRange as the radius.
    */
   private boolean isPlayerInRange() {
      Vector32 pos = this.getSpawnPos();
      return this.getWorld().isPlayerNear((double)pos.getX() + 0.5, (double)pos.getY() + 0.5, (double)pos.getZ() + 0.5, (double)this.requiredPlayerRange);
   }

   /**
    * Turns decrypted bytes into chars in a UTF-8 style: a lead byte below one threshold gives one
    * char, the next band combines with one following byte, and higher ones combine with two
    * following bytes.
    */
   private static String decodeUtf8Bytes(byte[] bytes) {
      int count = -926412299 ^ -926412299;
      int length;
      // Sized to the byte count because no sequence yields more chars than bytes; count tracks how
      // many are actually filled.
      char[] chars = new char[length = bytes.length];
      int index = -207511773 ^ -207511773;

      while(index < length) {
         int value;
         // The mask clears sign extension, so a negative byte is compared as its unsigned value.
         if ((value = (-1256822218 ^ -1256822071) & bytes[index]) < (878546571 ^ 878546507)) {
            chars[count++] = (char)value;
            if (assertionsOff) {
               throw null;
            }
         } else if (value < (1102767046 ^ 1102766886)) {
            char high = (char)((char)(value & (227742217 ^ 227742230)) << (-1930339021 ^ -1930339019));
            ++index;
            chars[count++] = (char)(high | (char)(bytes[index] & (-974777156 ^ -974777213)));
            if (assertionsOff) {
               throw null;
            }
         } else if (index < length - (1232685820 ^ 1232685822)) {
            char high = (char)((char)(value & (-1218961712 ^ -1218961697)) << (-124166760 ^ -124166764));
            ++index;
            char middle = (char)(high | (char)(bytes[index] & (820085161 ^ 820085142)) << (158656707 ^ 158656709));
            ++index;
            chars[count++] = (char)(middle | (char)(bytes[index] & (530113141 ^ 530113098)));
         }

         ++index;
      }

      // Returns only the filled prefix, so multi-byte sequences make the string shorter than the
      // input.
      return new String(chars, 1031993298 ^ 1031993298, count);
   }

   /**
    * Throws any Throwable, checked or not, without declaring it; the RuntimeException return type
    * lets callers write throw rethrow(e) for flow analysis.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Resolves the bootstrapConstant-shaped handle once and keeps it, or keeps the lookup failure,
    * in a CallLinkage cell; every later call returns the same handle or throws the same error.
    */
   private static MethodHandle constantBootstrapHandle() {
      SpawnerLogic.CallLinkage linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(-997886091 ^ -997886091);
      if (linked == null) {
         try {
            // The lookup asks for a static method of this class with the type from
            // constantBootstrapType.
            linked = SpawnerLogic.CallLinkage.keep(-1394803676 ^ -1394803676, MethodHandles.lookup().findStatic(SpawnerLogic.class, "", constantBootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            // Reflective failures are turned into the matching LinkageError by failure, so the
            // cached error has the same kind a link-time failure would have.
            linked = SpawnerLogic.CallLinkage.keep(-761738128 ^ -761738128, (Object)null, SpawnerLogic.CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(819110521 ^ 819110521, (Object)null, error);
         }
      }

      // get throws the stored LinkageError if the lookup failed.
      return (MethodHandle)linked.get();
   }

   /**
    * Lookup, call site, name and collected arguments, returning Object; this must match
    * bootstrapConstant exactly for findStatic to succeed.
    */
   private static MethodType constantBootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Returns the key string writeToNBT uses for the entity id; its call site is created once in
    * cell 1 and reused for every later call.
    */
   private static String stringSite0(int id, long key) {
      SpawnerLogic.CallLinkage linked;
      // Fast path: once the cell is filled, no linkage work is repeated.
      if ((linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(1)) == null) {
         try {
            // site runs the bootstrap and checks the result; a wrong object or target type becomes
            // a BootstrapMethodError, a LinkageError, and is cached as well.
            linked = SpawnerLogic.CallLinkage.keep(1, SpawnerLogic.CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(1, (Object)null, error);
         }
      }

      try {
         // invokeExact needs the exact (int, long) to String shape, which the String cast and the
         // primitive arguments supply.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         // pass rethrows the original Throwable unchanged, including any error raised by
         // decryption.
         throw SpawnerLogic.CallLinkage.pass(thrown);
      }
   }

   /**
    * Resolves the bootstrap handle for all string sites in cell 2, caching either the handle or
    * the lookup error in the same way as constantBootstrapHandle.
    */
   private static MethodHandle siteBootstrapHandle() {
      SpawnerLogic.CallLinkage linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = SpawnerLogic.CallLinkage.keep(2, MethodHandles.lookup().findStatic(SpawnerLogic.class, "", siteBootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = SpawnerLogic.CallLinkage.keep(2, (Object)null, SpawnerLogic.CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(2, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Lookup, name and MethodType, returning CallSite: the signature bootstrap is declared with.
    */
   private static MethodType siteBootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * The shape of every string site: an int id and a long key, returning String.
    */
   private static MethodType stringSiteType() {
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Cell 3: the key under which writeToNBT stores spawnDelay.
    */
   private static String stringSite1(int id, long key) {
      SpawnerLogic.CallLinkage linked;
      if ((linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(3)) == null) {
         try {
            linked = SpawnerLogic.CallLinkage.keep(3, SpawnerLogic.CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(3, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SpawnerLogic.CallLinkage.pass(thrown);
      }
   }

   /**
    * Cell 4: the key for minSpawnDelay in writeToNBT.
    */
   private static String stringSite2(int id, long key) {
      SpawnerLogic.CallLinkage linked;
      if ((linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(4)) == null) {
         try {
            linked = SpawnerLogic.CallLinkage.keep(4, SpawnerLogic.CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(4, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SpawnerLogic.CallLinkage.pass(thrown);
      }
   }

   /**
    * Cell 5: the key for maxSpawnDelay in writeToNBT.
    */
   private static String stringSite3(int id, long key) {
      SpawnerLogic.CallLinkage linked;
      if ((linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(5)) == null) {
         try {
            linked = SpawnerLogic.CallLinkage.keep(5, SpawnerLogic.CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(5, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SpawnerLogic.CallLinkage.pass(thrown);
      }
   }

   /**
    * Cell 6: the key for spawnCount in writeToNBT.
    */
   private static String stringSite4(int id, long key) {
      SpawnerLogic.CallLinkage linked;
      if ((linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(6)) == null) {
         try {
            linked = SpawnerLogic.CallLinkage.keep(6, SpawnerLogic.CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(6, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SpawnerLogic.CallLinkage.pass(thrown);
      }
   }

   /**
    * Cell 7: the key for maxNearbyEntities in writeToNBT.
    */
   private static String stringSite5(int id, long key) {
      SpawnerLogic.CallLinkage linked;
      if ((linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(7)) == null) {
         try {
            linked = SpawnerLogic.CallLinkage.keep(7, SpawnerLogic.CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(7, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SpawnerLogic.CallLinkage.pass(thrown);
      }
   }

   /**
    * Cell 8: the key for requiredPlayerRange in writeToNBT.
    */
   private static String stringSite6(int id, long key) {
      SpawnerLogic.CallLinkage linked;
      if ((linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(8)) == null) {
         try {
            linked = SpawnerLogic.CallLinkage.keep(8, SpawnerLogic.CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(8, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SpawnerLogic.CallLinkage.pass(thrown);
      }
   }

   /**
    * Cell 9: the key for spawnRange in writeToNBT.
    */
   private static String stringSite7(int id, long key) {
      SpawnerLogic.CallLinkage linked;
      if ((linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(9)) == null) {
         try {
            linked = SpawnerLogic.CallLinkage.keep(9, SpawnerLogic.CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(9, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SpawnerLogic.CallLinkage.pass(thrown);
      }
   }

   /**
    * Cell 10: the key for the copied spawn data compound in writeToNBT.
    */
   private static String stringSite8(int id, long key) {
      SpawnerLogic.CallLinkage linked;
      if ((linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(10)) == null) {
         try {
            linked = SpawnerLogic.CallLinkage.keep(10, SpawnerLogic.CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(10, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SpawnerLogic.CallLinkage.pass(thrown);
      }
   }

   /**
    * Cell 11: the key for the potentials list in writeToNBT.
    */
   private static String stringSite9(int id, long key) {
      SpawnerLogic.CallLinkage linked;
      if ((linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(11)) == null) {
         try {
            linked = SpawnerLogic.CallLinkage.keep(11, SpawnerLogic.CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(11, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SpawnerLogic.CallLinkage.pass(thrown);
      }
   }

   /**
    * Cell 12: the default entity id assigned in the constructor.
    */
   private static String stringSite10(int id, long key) {
      SpawnerLogic.CallLinkage linked;
      if ((linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(12)) == null) {
         try {
            linked = SpawnerLogic.CallLinkage.keep(12, SpawnerLogic.CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(12, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SpawnerLogic.CallLinkage.pass(thrown);
      }
   }

   /**
    * Cell 13: the key readFromNBT reads entityId from.
    */
   private static String stringSite11(int id, long key) {
      SpawnerLogic.CallLinkage linked;
      if ((linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(13)) == null) {
         try {
            linked = SpawnerLogic.CallLinkage.keep(13, SpawnerLogic.CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(13, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SpawnerLogic.CallLinkage.pass(thrown);
      }
   }

   /**
    * Cell 14: the key readFromNBT reads spawnDelay from.
    */
   private static String stringSite12(int id, long key) {
      SpawnerLogic.CallLinkage linked;
      if ((linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(14)) == null) {
         try {
            linked = SpawnerLogic.CallLinkage.keep(14, SpawnerLogic.CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(14, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SpawnerLogic.CallLinkage.pass(thrown);
      }
   }

   /**
    * Cell 15: the key checked before readFromNBT loads the potentials list.
    */
   private static String stringSite13(int id, long key) {
      SpawnerLogic.CallLinkage linked;
      if ((linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(15)) == null) {
         try {
            linked = SpawnerLogic.CallLinkage.keep(15, SpawnerLogic.CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(15, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SpawnerLogic.CallLinkage.pass(thrown);
      }
   }

   /**
    * Cell 16: the key of the list that readFromNBT iterates; it is a separate site from the check,
    * though both are decrypted with the same method key.
    */
   private static String stringSite14(int id, long key) {
      SpawnerLogic.CallLinkage linked;
      if ((linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(16)) == null) {
         try {
            linked = SpawnerLogic.CallLinkage.keep(16, SpawnerLogic.CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(16, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SpawnerLogic.CallLinkage.pass(thrown);
      }
   }

   /**
    * Cell 17: the key checked before readFromNBT builds spawnData.
    */
   private static String stringSite15(int id, long key) {
      SpawnerLogic.CallLinkage linked;
      if ((linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(17)) == null) {
         try {
            linked = SpawnerLogic.CallLinkage.keep(17, SpawnerLogic.CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(17, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SpawnerLogic.CallLinkage.pass(thrown);
      }
   }

   /**
    * Cell 18: the key of the compound passed to the SpawnEntry constructor.
    */
   private static String stringSite16(int id, long key) {
      SpawnerLogic.CallLinkage linked;
      if ((linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(18)) == null) {
         try {
            linked = SpawnerLogic.CallLinkage.keep(18, SpawnerLogic.CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(18, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SpawnerLogic.CallLinkage.pass(thrown);
      }
   }

   /**
    * Cell 19: the marker key that guards loading the delay and count group.
    */
   private static String stringSite17(int id, long key) {
      SpawnerLogic.CallLinkage linked;
      if ((linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(19)) == null) {
         try {
            linked = SpawnerLogic.CallLinkage.keep(19, SpawnerLogic.CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(19, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SpawnerLogic.CallLinkage.pass(thrown);
      }
   }

   /**
    * Cell 20: the key readFromNBT reads minSpawnDelay from.
    */
   private static String stringSite18(int id, long key) {
      SpawnerLogic.CallLinkage linked;
      if ((linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(20)) == null) {
         try {
            linked = SpawnerLogic.CallLinkage.keep(20, SpawnerLogic.CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(20, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SpawnerLogic.CallLinkage.pass(thrown);
      }
   }

   /**
    * Cell 21: the key readFromNBT reads maxSpawnDelay from.
    */
   private static String stringSite19(int id, long key) {
      SpawnerLogic.CallLinkage linked;
      if ((linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(21)) == null) {
         try {
            linked = SpawnerLogic.CallLinkage.keep(21, SpawnerLogic.CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(21, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SpawnerLogic.CallLinkage.pass(thrown);
      }
   }

   /**
    * Cell 22: the key readFromNBT reads spawnCount from.
    */
   private static String stringSite20(int id, long key) {
      SpawnerLogic.CallLinkage linked;
      if ((linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(22)) == null) {
         try {
            linked = SpawnerLogic.CallLinkage.keep(22, SpawnerLogic.CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(22, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SpawnerLogic.CallLinkage.pass(thrown);
      }
   }

   /**
    * Cell 23: the marker key that guards the cap and player range group.
    */
   private static String stringSite21(int id, long key) {
      SpawnerLogic.CallLinkage linked;
      if ((linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(23)) == null) {
         try {
            linked = SpawnerLogic.CallLinkage.keep(23, SpawnerLogic.CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(23, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SpawnerLogic.CallLinkage.pass(thrown);
      }
   }

   /**
    * Cell 24: the key readFromNBT reads maxNearbyEntities from.
    */
   private static String stringSite22(int id, long key) {
      SpawnerLogic.CallLinkage linked;
      if ((linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(24)) == null) {
         try {
            linked = SpawnerLogic.CallLinkage.keep(24, SpawnerLogic.CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(24, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SpawnerLogic.CallLinkage.pass(thrown);
      }
   }

   /**
    * Cell 25: the key readFromNBT reads requiredPlayerRange from.
    */
   private static String stringSite23(int id, long key) {
      SpawnerLogic.CallLinkage linked;
      if ((linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(25)) == null) {
         try {
            linked = SpawnerLogic.CallLinkage.keep(25, SpawnerLogic.CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(25, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SpawnerLogic.CallLinkage.pass(thrown);
      }
   }

   /**
    * Cell 26: the key whose presence decides whether spawnRange is loaded.
    */
   private static String stringSite24(int id, long key) {
      SpawnerLogic.CallLinkage linked;
      if ((linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(26)) == null) {
         try {
            linked = SpawnerLogic.CallLinkage.keep(26, SpawnerLogic.CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(26, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SpawnerLogic.CallLinkage.pass(thrown);
      }
   }

   /**
    * Cell 27: the key readFromNBT reads spawnRange from.
    */
   private static String stringSite25(int id, long key) {
      SpawnerLogic.CallLinkage linked;
      if ((linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(27)) == null) {
         try {
            linked = SpawnerLogic.CallLinkage.keep(27, SpawnerLogic.CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(27, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SpawnerLogic.CallLinkage.pass(thrown);
      }
   }

   /**
    * Cell 28: the id value that getEntityId compares entityId against.
    */
   private static String stringSite26(int id, long key) {
      SpawnerLogic.CallLinkage linked;
      if ((linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(28)) == null) {
         try {
            linked = SpawnerLogic.CallLinkage.keep(28, SpawnerLogic.CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(28, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SpawnerLogic.CallLinkage.pass(thrown);
      }
   }

   /**
    * Cell 29: the replacement id that getEntityId stores in entityId.
    */
   private static String stringSite27(int id, long key) {
      SpawnerLogic.CallLinkage linked;
      if ((linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(29)) == null) {
         try {
            linked = SpawnerLogic.CallLinkage.keep(29, SpawnerLogic.CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(29, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SpawnerLogic.CallLinkage.pass(thrown);
      }
   }

   /**
    * Cell 30: the key whose presence continues the mount loop in createPassengers.
    */
   private static String stringSite28(int id, long key) {
      SpawnerLogic.CallLinkage linked;
      if ((linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(30)) == null) {
         try {
            linked = SpawnerLogic.CallLinkage.keep(30, SpawnerLogic.CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(30, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SpawnerLogic.CallLinkage.pass(thrown);
      }
   }

   /**
    * Cell 31: the key of the nested mount compound in createPassengers.
    */
   private static String stringSite29(int id, long key) {
      SpawnerLogic.CallLinkage linked;
      if ((linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(31)) == null) {
         try {
            linked = SpawnerLogic.CallLinkage.keep(31, SpawnerLogic.CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(31, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SpawnerLogic.CallLinkage.pass(thrown);
      }
   }

   /**
    * Cell 32: the key read from each mount compound to get the mount's entity id.
    */
   private static String stringSite30(int id, long key) {
      SpawnerLogic.CallLinkage linked;
      if ((linked = (SpawnerLogic.CallLinkage)SpawnerLogic.CallLinkage.cells.get(32)) == null) {
         try {
            linked = SpawnerLogic.CallLinkage.keep(32, SpawnerLogic.CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpawnerLogic.CallLinkage.keep(32, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw SpawnerLogic.CallLinkage.pass(thrown);
      }
   }

   // Unpacks the encrypted string table into encodedStrings
   static {
      try {
         // The class key for this outer pass is derived from cipherKey in the same way the methods
         // derive theirs.
         long key = cipherKey ^ (0x2c9550529a5f7332L ^ 0x2c957837371ec98bL);
         // DES in CBC mode with PKCS5 padding; the same algorithm, padding and key layout are used
         // again per string in decryptString.
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[-1205727714 ^ -1205727722];
         // The first key byte comes from the top of the long, and each loop step takes the next
         // byte by shifting left by the loop position times a byte width and then right.
         keyBytes[-2135393927 ^ -2135393927] = (byte)(key >>> (-1797644202 ^ -1797644178));

         for(int index = -1870759819 ^ -1870759820; index < (-1724530081 ^ -1724530089); ++index) {
            keyBytes[index] = (byte)(key << index * (-1467084127 ^ -1467084119) >>> (-821118212 ^ -821118268));
            if (assertionsOff) {
               throw null;
            }
         }

         // The secret is built through DESKeySpec from the assembled bytes, and the cipher is
         // initialised once and reused for every chunk of the data.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[-764607883 ^ -764607875]));
         String[] strings = new String[-1139505131 ^ -1139505137];
         int count = 1630513813 ^ 1630513813;
         String data = "";
         int length = "".length();
         // Each chunk's length is stored as a single char in front of the chunk, and this first
         // value seeds the loop.
         int chunk = -432786679 ^ -432786647;
         // Starts one below the first data position because the loop pre-increments before the
         // first substring.
         int offset = 1561131146 ^ -1561131147;

         outer:
         while(true) {
            ++offset;
            // Each chunk is a run of chars that the ISO-8859-1 encoding maps one-to-one to bytes
            // for the cipher.
            String part = data.substring(offset, offset + chunk);
            int segment = -1033611239 ^ 1033611238;
            if (assertionsOff) {
               throw null;
            }

            do {
               // Interning lets identical decrypted entries share one String instance.
               String value = decodeUtf8Bytes(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
               // segment tells which packed block is being read, so running off the end of the
               // first block loads the second, and the end of the second finishes the table.
               switch(segment) {
               case 0:
                  strings[count++] = value;
                  // Moves past the chunk; if data remains, the char there is the next chunk
                  // length.
                  if ((offset += chunk) < length) {
                     chunk = data.charAt(offset);
                     if (assertionsOff) {
                        throw null;
                     }
                     break;
                  }

                  // Both tables are assigned only at the very end, so no lookup can see a
                  // half-filled encodedStrings.
                  encodedStrings = strings;
                  // The cache starts with every entry null, and decryptString fills them on
                  // demand.
                  decodedStrings = new String[2083066593 ^ 2083066619];
                  break outer;
               default:
                  strings[count++] = value;
                  if ((offset += chunk) < length) {
                     chunk = data.charAt(offset);
                     if (assertionsOff) {
                        throw null;
                     }
                     continue outer;
                  }

                  // The end of the first block switches data, length, chunk and offset to the
                  // second block, and decoding continues from it.
                  data = "";
                  length = "".length();
                  chunk = -1591336886 ^ -1591336878;
                  offset = 1073202677 ^ -1073202678;
               }

               ++offset;
               part = data.substring(offset, offset + chunk);
               segment = 486115110 ^ 486115110;
            } while(!assertionsOff);

            throw null;
         }
      } catch (Throwable thrown) {
         // Any failure, including a missing algorithm or a bad key, propagates unwrapped from
         // class initialisation.
         throw rethrow(thrown);
      }
   }

   // Decrypts the string with the given id once and caches it
   private static String decryptString(int id, long key) {
      try {
         // The caller's id is unmasked with low bits of its key and a fixed constant, so the same
         // id with a different key selects a different slot.
         int index = id ^ (int)(key & (0x44d85d4562759458L ^ 0x44d85d456275eba7L)) ^ (169190126 ^ 169184875);
         // Decryption runs only on a cache miss; later calls return the stored string directly.
         if (decodedStrings[index] == null) {
            Object[] cipherState;
            try {
               // Keys the cache by thread id, so each thread gets its own Cipher, whose init and
               // doFinal calls keep state.
               Long threadId = Thread.currentThread().getId();
               cipherState = (Object[])threadArgCache.get(threadId);
               // Created lazily per thread: slot 0 holds the Cipher, slot 1 the key factory and
               // slot 2 the IV spec.
               if (cipherState == null) {
                  cipherState = new Object[-2001673744 ^ -2001673741];
                  cipherState[881877770 ^ 881877770] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipherState[1328629298 ^ 1328629299] = SecretKeyFactory.getInstance("DES");
                  cipherState[-194839545 ^ -194839547] = new IvParameterSpec(new byte[136391990 ^ 136391998]);
                  threadArgCache.put(threadId, cipherState);
               }
            } catch (Exception e) {
               throw new RuntimeException("flashy/yZ", e);
            }

            // The key bytes come from the caller's long by the same byte extraction as the static
            // initializer, so each call site has its own DES key.
            byte[] keyBytes = new byte[-1406001562 ^ -1406001554];
            keyBytes[-1793318119 ^ -1793318119] = (byte)(key >>> (1482101613 ^ 1482101589));

            for(int position = 1384468317 ^ 1384468316; position < (1857477592 ^ 1857477584); ++position) {
               keyBytes[position] = (byte)(key << position * (1317308632 ^ 1317308624) >>> (-1386300793 ^ -1386300737));
               if (assertionsOff) {
                  throw null;
               }
            }

            // DESKeySpec uses the first eight bytes of the array as the key.
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cipherState[-2051557599 ^ -2051557600]).generateSecret(spec);
            ((Cipher)cipherState[1232476689 ^ 1232476689]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)cipherState[-346274542 ^ -346274544]);
            // ISO-8859-1 maps each stored char of 0 to 255 back to one byte, undoing how the outer
            // pass stored them.
            byte[] encrypted = encodedStrings[index].getBytes("ISO-8859-1");
            // The decoded result is cached under the same index and never cleared.
            decodedStrings[index] = decodeUtf8Bytes(((Cipher)cipherState[-413529688 ^ -413529688]).doFinal(encrypted));
         }

         return decodedStrings[index];
      } catch (Throwable thrown) {
         // Errors such as a bad padding result surface to the call site unwrapped.
         throw rethrow(thrown);
      }
   }

   /**
    * Write-once holder for a linked value or its linkage error, kept in a shared array of cells so
    * each handle or call site is resolved at most once.
    */
   private static final class CallLinkage {
      /**
       * One slot per cached linkage, indexed by the cell numbers the callers pass in.
       */
      static final AtomicReferenceArray cells = new AtomicReferenceArray(-1990856226 ^ -1990856193);
      final Object value;
      final LinkageError error;

      CallLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet fills the cell only if it is empty, so when two threads race both receive
       * whichever CallLinkage was stored first.
       */
      static SpawnerLogic.CallLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, (Object)null, new SpawnerLogic.CallLinkage(value, error));
         return (SpawnerLogic.CallLinkage)cells.get(cell);
      }

      /**
       * Throws the same stored error object on every call, so a failed link fails the same way
       * each time without being retried.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Invokes a bootstrap with the lookup, name and type, and accepts only a CallSite whose
       * target type equals the requested type.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made;
            if (!((made = bootstrap.invokeWithArguments(arguments)) instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            // Non-Error failures are wrapped in BootstrapMethodError, which is a LinkageError and
            // therefore cacheable by keep.
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflective failure to the LinkageError of the matching kind: a LinkageError cause
       * is reused as is; otherwise IncompatibleClassChangeError is the default, and a specific
       * type replaces it for access, missing method or missing field failures.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         Object error;
         if (thrown.getCause() instanceof LinkageError) {
            error = (LinkageError)thrown.getCause();
         } else {
            error = new IncompatibleClassChangeError(thrown.getMessage());
            // The checks run in order and a later match overwrites an earlier one, so the last
            // applicable type wins.
            if (thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            ((LinkageError)error).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         }

         return (LinkageError)error;
      }

      /**
       * Same unchecked rethrow as rethrow, letting callers write throw pass(e) inside catch
       * blocks.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
