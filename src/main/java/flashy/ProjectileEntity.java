/*
 * Simulates a projectile in flight. The constructors place and aim it, and onMove sets a
 * normalized, slightly randomized velocity. Each tick moves it, traces for block and entity hits,
 * hands any hit to the subclass's onImpact, then applies drag and gravity. While it is lodged,
 * tick only counts time until it despawns or its block changes. Save data round-trips the tile
 * position, lodged block, shake time, ground flag and owner, and getOwner resolves the owner
 * lazily. Tag keys come from siteString call sites: on first use each links through a bootstrap,
 * decrypts a table entry with DES and pins the result as a constant.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class ProjectileEntity extends Entity implements MoveListener {
   /**
    * Owner identifier as stored in save data. writeAdditionalSaveData fills it with a player's
    * name, and getOwner tries it as a player name first and as a UUID second. An empty string is
    * normalized to null on load.
    */
   private String ownerUuid;
   /**
    * Cached owner. A null value makes getOwner retry its lookup from ownerUuid on each call.
    */
   private Entity2 owner;
   /**
    * Ciphertexts produced by the static initializer, one per string id. decryptString decrypts
    * entries from it on demand.
    */
   private static final String[] stringTable;
   public static boolean assertionsDisabled;
   /**
    * Plaintexts already decrypted by decryptString, indexed like stringTable. A null slot means
    * that id has not been decrypted yet.
    */
   private static final String[] stringCache;
   /**
    * Ticks spent lodged in the same block. tick despawns the entity when this reaches 1200, and
    * onMove and leaving the ground reset it.
    */
   private int inGroundTicks;
   /**
    * Per-thread cipher contexts keyed by thread id. Each holds a Cipher, a SecretKeyFactory and a
    * zero IV, reused by decryptString.
    */
   private static final Map cipherCache = new HashMap<>(13);
   private int tileZ;
   /**
    * Ticks spent airborne since the projectile last left the ground. tick compares it against 5 to
    * decide whether the owner can be hit.
    */
   private int pierceCount;
   /**
    * Base key computed once at class initialization through KeySource. Methods XOR it with
    * constants to form the seeds passed to the siteString calls and the static initializer.
    */
   private static final long cipherKey = KeySource.create(0x28eb1ab834ac4485L ^ 0x69adbef52d49c750L,
         0xcf299601fa4c0f4eL ^ 0x3710712ff5951020L, MethodHandles.lookup().lookupClass())
         .derive(0x3d9d89e29ca22d8dL ^ 0x3d9d42ac46e127e9L);
   private int tileY;
   /**
    * Lodged flag. Within this class it is set true only by readAdditionalSaveData; tick only
    * clears it, once the block at the tile no longer matches item.
    */
   protected boolean inGround;
   /**
    * Block the projectile is stuck in. tick compares it with the world block at tileX/Y/Z to tell
    * whether it is still lodged.
    */
   private Block item;
   private int tileX;
   /**
    * Counts down by one per tick while positive. It is saved as a byte and read back masked to
    * 0..255.
    */
   public int shakeTime;

   @Override
   public boolean isInRenderRange(double distance) {
      // Render radius scales with entity size. For the 0.25 box set by the constructors, sz = 1.0,
      // then 64.0, so the check is distance < 4096, meaning distance is compared as a squared
      // value (64 blocks).
      double sz = getBoundingBox().getAverageEdgeLength() * 4.0;
      // A NaN edge length falls back to the same value a 1.0 edge would give.
      sz = Double.isNaN(sz)? 4.0 : sz;
      return distance < (sz *= 64.0) * sz;
   }

   public ProjectileEntity(World world) {
      super(world);
      // -1 marks "no tile yet". The coordinates get real values only from save data.
      tileX = -1;
      tileY = -1;
      tileZ = -1;
      // Quarter-block hitbox. isInRenderRange derives the render distance from this box.
      setSize(0.25f, 0.25f);
   }

   /**
    * Subtracted from motionY at the end of every tick after drag. Subclasses override it to change
    * the fall rate.
    */
   protected float getGravity() {
      return 0.03f;
   }

   @Override
   public void readAdditionalSaveData(CompoundTag compound) {
      // Each key below is obtained from its own siteString call site. The (int, long) pair selects
      // and unlocks one table entry, mixed with this per-method key.
      long key = cipherKey ^ (0x5b3111f34bbac172L ^ 0x5b310a47e199391dL);
      tileX = compound.getInteger(siteString0(-96520241 ^ -96533892, 0xe5236872959e6bffL ^ 0xdad4bfcfa5e400caL ^ key));
      tileY = compound.getInteger(siteString1(-1437489616 ^ -1437493727, 0xb294e8fec0fc8ad4L ^ 0x8c9579463244644cL ^ key));
      tileZ = compound.getInteger(siteString2(-116072017 ^ -116078832, 0xee93a127fc5c7e45L ^ 0xc6b6b757b9ea8676L ^ key));
      // The block is read by registry name when the entry has tag type 8. Otherwise it falls back
      // to a numeric id masked to 0..255.
      if(compound.hasKey(siteString3(-424661876 ^ -424649733, 0xcfe416b5c56a5bdaL ^ 0xedf6e4d5910f722aL ^ key), 8)) {
         item = Block.getByName(compound.getString(siteString4(-1681573556 ^ -1681588080, 0xfe1c01f572aaac13L ^ 0xe0f606a6d07e4b4bL ^ key)));
      } else {
         item = Block.getById(compound.getByte(siteString5(364319276 ^ 364325872, 0x68e2ff273d9ed98eL ^ 0x7608f8749f4a3ed6L ^ key)) & 255);
      }

      // Masking with 255 turns a negative stored byte back into 0..255, mirroring the byte cast in
      // writeAdditionalSaveData.
      shakeTime = compound.getByte(siteString6(-634015902 ^ -634024484, 0x53391fabefb01840L ^ 0x612a856dcb4e647bL ^ key)) & 255;
      boolean b = compound.getByte(siteString7(1149472850 ^ 1149486224, 0xf39b4cc8a23391f3L ^ 0x91f6192c76379bb1L ^ key)) == 1;
      inGround = b;
      // owner is cleared first so that getOwner, called at the end, looks the owner up again from
      // the freshly loaded ownerUuid.
      owner = null;
      ownerUuid = compound.getString(siteString8(-1070948999 ^ -1070938445, 0x2936ecf981c1d465L ^ 0x7ee962403725d127L ^ key));
      // An empty string would make getOwner skip its lookup anyway. Normalizing it to null keeps
      // "no owner" in one form.
      if(ownerUuid != null && ownerUuid.length() == 0) {
         ownerUuid = null;
      }

      owner = getOwner();
   }

   @Override
   protected void entityInit() {
   }

   public ProjectileEntity(World world, Entity2 owner) {
      super(world);
      tileX = -1;
      tileY = -1;
      tileZ = -1;
      this.owner = owner;
      setSize(0.25f, 0.25f);
      // Spawns at the owner's eye position, facing the same way as the owner.
      setLocationAndAngles(owner.posX, owner.posY + (double)owner.getEyeHeight(), owner.posZ, owner.rotationYaw, owner.rotationPitch);
      // The spawn point is shifted 0.16 sideways, perpendicular to the yaw, and 0.1 down, so the
      // projectile starts slightly beside and below the eyes.
      posX -= (double)(FastMath.fastCos(rotationYaw / 180.0f * 3.1415927f) * 0.16f);
      posY -= 0.10000000149011612;
      posZ -= (double)(FastMath.fastSin(rotationYaw / 180.0f * 3.1415927f) * 0.16f);
      // setPosition is needed after adjusting posX/Y/Z directly so the bounding box follows the
      // new position.
      setPosition(posX, posY, posZ);
      // Only the direction of this vector matters. onMove below normalizes it and rescales it to
      // getSpeed(), so the 0.4 magnitude is discarded.
      float strength = 0.4f;
      motionX = (double)(-FastMath.fastSin(rotationYaw / 180.0f * 3.1415927f) * FastMath.fastCos(rotationPitch / 180.0f * 3.1415927f) * strength);
      motionZ = (double)(FastMath.fastCos(rotationYaw / 180.0f * 3.1415927f) * FastMath.fastCos(rotationPitch / 180.0f * 3.1415927f) * strength);
      // Pitch alone decides the vertical part, shifted by getPitchOffset so subclasses can throw
      // higher or lower than the view angle.
      motionY = (double)(-FastMath.fastSin((rotationPitch + getPitchOffset()) / 180.0f * 3.1415927f) * strength);
      onMove(motionX, motionY, motionZ, getSpeed(), 1.0f);
   }

   public ProjectileEntity(World world, double x, double y, double z) {
      super(world);
      tileX = -1;
      tileY = -1;
      tileZ = -1;
      inGroundTicks = 0;
      setSize(0.25f, 0.25f);
      setPosition(x, y, z);
   }

   @Override
   public void onMove(double x, double y, double z, float speed, float inaccuracy) {
      // The direction is normalized first, so speed alone sets the final magnitude. For (3, 0, 4)
      // with speed 1.5 and no noise, the velocity becomes (0.9, 0, 1.2).
      float length = FastMath.sqrt(x * x + y * y + z * z);
      double tmpX = x / (double)length;
      double tmpY = y / (double)length;
      double tmpZ = z / (double)length;
      // Each axis gets Gaussian jitter with standard deviation 0.0075 × inaccuracy, added before
      // scaling. The spread therefore grows with speed too.
      tmpX += random.nextGaussian() * 0.007499999832361937 * (double)inaccuracy;
      tmpY += random.nextGaussian() * 0.007499999832361937 * (double)inaccuracy;
      tmpZ += random.nextGaussian() * 0.007499999832361937 * (double)inaccuracy;
      motionX = tmpX *= (double)speed;
      motionY = tmpY *= (double)speed;
      motionZ = tmpZ *= (double)speed;
      float f = FastMath.sqrt(tmpX * tmpX + tmpZ * tmpZ);
      // Previous and current angles are set together so the first rendered frame does not
      // interpolate from a stale heading. Yaw uses atan2(x, z), so +Z gives 0°.
      prevRotationYaw = rotationYaw = (float)(FastMath.atan2(tmpX, tmpZ) * 180.0 / 3.141592653589793);
      // Pitch is measured against the horizontal length f, so it stays between -90° and 90°.
      prevRotationPitch = rotationPitch = (float)(FastMath.atan2(tmpY, f) * 180.0 / 3.141592653589793);
      inGroundTicks = 0;
   }

   protected float getSpeed() {
      return 1.5f;
   }

   protected float getPitchOffset() {
      return 0.0f;
   }

   protected abstract void onImpact(HitResult hitResult);

   @Override
   public void setVelocity(double x, double y, double z) {
      motionX = x;
      motionY = y;
      motionZ = z;
      // Angles are derived from the velocity only while both previous angles are still zero, i.e.
      // before any heading has been set. Later calls change only the motion.
      if(prevRotationPitch == 0.0f && prevRotationYaw == 0.0f) {
         float dist = FastMath.sqrt(x * x + z * z);
         prevRotationYaw = rotationYaw = (float)(FastMath.atan2(x, z) * 180.0 / 3.141592653589793);
         prevRotationPitch = rotationPitch = (float)(FastMath.atan2(y, (double)dist) * 180.0 / 3.141592653589793);
      }
   }

   @Override
   public void tick() {
      Flags.isActive();
      // The pre-move position is recorded before any movement, giving interpolation a start point
      // for this tick.
      lastTickPosX = posX;
      lastTickPosY = posY;
      lastTickPosZ = posZ;
      super.tick();
      if(shakeTime > 0) {
         shakeTime -= 1;
      }

      if(inGround) {
         // The projectile stays lodged only while the block at the saved tile is still the same
         // block. Each such tick counts toward the 1200-tick despawn, and the early return skips
         // all movement.
         if(world.getBlockState(new Vector32(tileX, tileY, tileZ)).getType() == item) {
            inGroundTicks += 1;
            if(inGroundTicks == 1200) {
               setDead();
            }

            return;
         }

         // The block changed, so the projectile drops out. Each motion axis is scaled by an
         // independent random factor in [0, 0.2), and both counters restart.
         inGround = false;
         motionX *= (double)(random.nextFloat() * 0.2f);
         motionY *= (double)(random.nextFloat() * 0.2f);
         motionZ *= (double)(random.nextFloat() * 0.2f);
         inGroundTicks = 0;
         pierceCount = 0;
      } else {
         pierceCount += 1;
      }

      Vec32 currentPosition = new Vec32(posX, posY, posZ);
      Vec32 nextPosition = new Vec32(posX + motionX, posY + motionY, posZ + motionZ);
      // The block trace covers exactly this tick's motion segment.
      HitResult hitResult = world.rayTraceBlocks(currentPosition, nextPosition);
      currentPosition = new Vec32(posX, posY, posZ);
      nextPosition = new Vec32(posX + motionX, posY + motionY, posZ + motionZ);
      // When a block is hit, the segment end is pulled back to the hit point. Entities behind that
      // block are then not tested below.
      if(hitResult != null) {
         nextPosition = new Vec32(hitResult.hitVec.x, hitResult.hitVec.y, hitResult.hitVec.z);
      }

      // Entity collision runs only on the server side, i.e. when world.isRemote is false.
      if(!world.isRemote) {
         Entity closestEntity = null;
         // Candidates come from the box swept by this tick's motion, grown by 1 on every side, so
         // entities near the path are included.
         List entities = world.getEntitiesInBox(this, getBoundingBox().addCoord(motionX, motionY, motionZ).expand(1.0, 1.0, 1.0));
         double closestPersonDist = 0.0;
         Entity2 owner = getOwner();

         for(int i = 0; i < entities.size(); ++i) {
            Entity entity = (Entity)entities.get(i);
            // the owner can only be hit after the first few ticks of flight
            if(entity.canBeCollidedWith() && (entity != owner || pierceCount >= 5)) {
               float expand = 0.3f;
               // Each candidate box is inflated by 0.3 before intersecting the segment. Slight
               // misses still count as hits.
               HitResult intercept = entity.getBoundingBox().expand((double)expand, (double)expand, (double)expand).calculateIntercept(currentPosition, nextPosition);
               if(intercept != null) {
                  double dist = currentPosition.distanceTo(intercept.hitVec);
                  // closestPersonDist == 0.0 acts as "nothing found yet". An intercept at exactly
                  // distance 0 can be replaced by a later candidate.
                  if(dist < closestPersonDist || closestPersonDist == 0.0) {
                     closestEntity = entity;
                     closestPersonDist = dist;
                  }
               }
            }
         }

         if(closestEntity != null) {
            // An entity hit replaces any block hit, since the segment was already clipped at the
            // block.
            hitResult = new HitResult(closestEntity);
         }
      }

      if(hitResult != null) {
         // A portal block is not treated as an impact. The projectile is marked as inside the
         // portal instead, and onImpact is not called.
         if(hitResult.typeOfHit == RayTraceType.BLOCK && world.getBlockState(hitResult.getBlockPos()).getType() == Blocks.portal) {
            setInPortal(hitResult.getBlockPos());
         } else {
            onImpact(hitResult);
         }
      }

      // The position advances by the full motion even after an impact. onImpact is responsible for
      // stopping or removing the projectile.
      posX += motionX;
      posY += motionY;
      posZ += motionZ;
      float dist = FastMath.sqrt(motionX * motionX + motionZ * motionZ);
      rotationYaw = (float)(FastMath.atan2(motionX, motionZ) * 180.0 / 3.141592653589793);
      rotationPitch = (float)(FastMath.atan2(motionY, (double)dist) * 180.0 / 3.141592653589793);

      // These four loops shift the previous angles by whole turns until each differs from the new
      // angle by less than 180°. For prev yaw 170 and new yaw -170, prev becomes -190, so the step
      // is +20 rather than -340.
      while(rotationPitch - prevRotationPitch < -180.0f) {
         prevRotationPitch -= 360.0f;
      }

      while(rotationPitch - prevRotationPitch >= 180.0f) {
         prevRotationPitch += 360.0f;
      }

      while(rotationYaw - prevRotationYaw < -180.0f) {
         prevRotationYaw -= 360.0f;
      }

      while(rotationYaw - prevRotationYaw >= 180.0f) {
         prevRotationYaw += 360.0f;
      }

      // Only 20% of the remaining turn is applied per tick, so the visible heading eases toward
      // the direction of travel. In the example above, yaw ends at -190 + 4 = -186.
      rotationPitch = prevRotationPitch + (rotationPitch - prevRotationPitch) * 0.2f;
      rotationYaw = prevRotationYaw + (rotationYaw - prevRotationYaw) * 0.2f;
      float air = 0.99f;
      float drag = getGravity();
      // Underwater, four bubble particles are spawned a quarter of a step behind the projectile,
      // and drag rises from 1% to 20% per tick.
      if(isInWater()) {
         for(int i = 0; i < 4; ++i) {
            float bubble = 0.25f;
            world.spawnParticle(ParticleType.WATER_BUBBLE, posX - motionX * (double)bubble, posY - motionY * (double)bubble, posZ - motionZ * (double)bubble, motionX, motionY, motionZ, new int[0]);
         }

         air = 0.8f;
      }

      motionX *= (double)air;
      motionY *= (double)air;
      motionZ *= (double)air;
      // Gravity is subtracted after drag. From rest in air, motionY goes 0 → -0.03 → -0.0597 over
      // two ticks.
      motionY -= (double)drag;
      // setPosition again keeps the bounding box in step with the moved position.
      setPosition(posX, posY, posZ);
   }

   public Entity2 getOwner() {
      // The lookup runs only while no owner is cached and a non-empty identifier exists. A failed
      // lookup leaves owner null, so the next call tries again.
      if(owner == null && ownerUuid != null && ownerUuid.length() > 0) {
         owner = world.getPlayerByName(ownerUuid);
         // The UUID fallback is possible only on a WorldServer, which can look entities up by
         // UUID.
         if(owner == null && world instanceof WorldServer) {
            try {
               // UUID.fromString throws IllegalArgumentException for strings that are not UUIDs,
               // such as player names. The catch turns that into "no owner".
               Entity entity = ((WorldServer)world).getEntityByUuid(UUID.fromString(ownerUuid));
               // Entities that are not Entity2 are ignored, so owner stays null.
               if(entity instanceof Entity2) {
                  owner = (Entity2)entity;
               }
            } catch (Throwable ex) {
               owner = null;
            }
         }
      }

      return owner;
   }

   @Override
   public void writeAdditionalSaveData(CompoundTag compound) {
      long key = cipherKey ^ (0x7d89b64a17cd8cb8L ^ 0x7d89ba55660fce42L);
      // Tile coordinates are written as shorts. Values outside -32768..32767 wrap.
      compound.setShort(siteString9(-1212842144 ^ -1212855908, 0x4c69e65881d1d6f3L ^ 0x236a46faceb48410L ^ key), (short)tileX);
      compound.setShort(siteString10(-723425679 ^ -723438484, 0x28fd689d7bddeee3L ^ 0x273b9b9390ce58e4L ^ key), (short)tileY);
      compound.setShort(siteString11(-464210451 ^ -464216178, 0x7e3fcf4aff7ddfefL ^ 0x34b6744b9c551197L ^ key), (short)tileZ);
      ResourceLocation loc = (ResourceLocation)Block.REGISTRY.getNameFor(item);
      // An unregistered or null item is stored as an empty name.
      compound.setString(siteString12(-1568110384 ^ -1568100084, 0x75d36d61ba88403cL ^ 0x6b397d99c3bd1df1L ^ key), loc == null?"":loc.toString());
      compound.setByte(siteString13(1410339029 ^ 1410357577, 0x3f594b84e5714f85L ^ 0x5dcc794c9528e201L ^ key), (byte)shakeTime);
      compound.setByte(siteString14(-958374110 ^ -958366290, 0x257cbf4bea3d117fL ^ 0x692c6be05fadd7e7L ^ key), (byte)(inGround?1:0));
      // When no identifier is known yet, a Player2 owner's name is stored. Saving therefore also
      // fills the ownerUuid field as a side effect.
      if(ownerUuid == null || ownerUuid.length() == 0) {
         if(owner instanceof Player2) {
            ownerUuid = owner.getName();
         }
      }

      // Null is written as an empty string. readAdditionalSaveData turns that back into null.
      compound.setString(siteString15(205254518 ^ 205248009, 0x47291d5a1b3b8b9dL ^ 0x31c01958c89ad6fcL ^ key), ownerUuid == null?"":ownerUuid);
   }

   static {
      try {
         // Startup pass. The chunks of the inline ciphertext data are decrypted under a key
         // derived from cipherKey, and the results become stringTable.
         long seed = cipherKey ^ (0x637a2d850a795a9bL ^ 0x637a76e55562922eL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] temp = new byte[8];
         // The 64-bit seed becomes the 8-byte DES key, most significant byte first. Seed
         // 0x0102030405060708 gives the bytes 01 02 03 04 05 06 07 08.
         temp[0] = (byte)(seed >>> 56);

         for(int i = 1; i < 8; ++i) {
            temp[i] = (byte)(seed << i * 8 >>> 56);
         }

         // CBC with an all-zero IV, so each chunk decrypts independently of the others.
         cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(temp)), new IvParameterSpec(new byte[8]));
         String[] table = new String[14];
         int count = 0;
         String data = "";
         int length = data.length();
         int chunkLength = 16;
         // offset starts at -1 because each loop pass increments it first, skipping over the
         // length character that precedes every chunk after the first.
         int offset = -1;
         boolean lastBlock = false;

         // two blocks of encrypted chunks; after the first chunk, each chunk's length precedes it
         while(true) {
            ++offset;
            String chunk = data.substring(offset, offset + chunkLength);
            // Each chunk is read as ISO-8859-1, so each char becomes exactly one byte. The
            // decrypted bytes are decoded by bytesToString and interned.
            table[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if((offset += chunkLength) < length) {
               // The character right after a chunk gives the next chunk's length in chars.
               chunkLength = data.charAt(offset);
               continue;
            }

            if(lastBlock) {
               break;
            }

            // When the first block runs out, the loop switches to the second block, whose first
            // chunk is 32 chars. The lastBlock flag ends the loop after that block.
            data = "";
            length = data.length();
            chunkLength = 32;
            offset = -1;
            lastBlock = true;
         }

         stringTable = table;
         // The plaintext cache matches the table's size. Its slots are filled lazily by
         // decryptString.
         stringCache = new String[14];
      } catch (Throwable ex) {
         throw rethrow(ex);
      }
   }

   private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] data) {
      // data carries the call's (int, long) arguments, collected into an array by
      // bootstrapCallSite.
      String str = decryptString(((Integer)data[0]).intValue(), ((Long)data[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, str);
      // The call site is relinked to a constant that drops the (int, long) arguments. Later calls
      // through the same site return the string without decrypting again.
      callSite.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{int.class, long.class}));
      return str;
   }

   private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      // The site starts with its caller's type. It is mutable so bootstrapString can later replace
      // its target.
      MutableCallSite callSite = new MutableCallSite(type);

      try {
         // The first invocation goes to the bootstrap handle with lookup, call site and name
         // pre-bound and the call's own arguments collected into an Object[].
         MethodHandle handle = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
         Object[] args = new Object[]{lookup, callSite, name};
         // explicitCastArguments adapts the bootstrap's Object return to the site's declared type,
         // such as String for type1.
         callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, args), type));
      } catch (Exception ex) {
         throw new RuntimeException("flashy/rZ" + " : " + name + " : " + type.toString(), ex);
      }

      return callSite;
   }

   private static Throwable unwrap(Throwable t) {
      return t;
   }

   private static String siteString0(int key, long seed) {
      // Slot 0 caches this site's linkage. Every siteString method uses its own slot, so each
      // links once and keeps its own cached string.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if(linked == null) {
         try {
            // A linkage error is stored too, so every later call rethrows the same error instead
            // of retrying the link.
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact requires the exact (int, long)String signature, which is why site() checks
         // the target type against type1 when linking.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         // pass rethrows any failure unchanged, including checked exceptions, without wrapping it.
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static MethodHandle handle0() {
      // Slot 1 caches the bootstrap handle. A lookup failure is stored as a LinkageError and
      // rethrown by get() on every call.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ProjectileEntity.class, "", type0()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * (Lookup, String, MethodType) → CallSite, the signature of bootstrapCallSite.
    */
   private static MethodType type0() {
      Class<?>[] args = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, args);
   }

   /**
    * (int, long) → String, the type of every siteString call site.
    */
   private static MethodType type1() {
      Class<?>[] args = new Class<?>[]{int.class, long.class};
      return MethodType.methodType(String.class, args);
   }

   private static String siteString1(int key, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString2(int key, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString3(int key, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString4(int key, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString5(int key, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString6(int key, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString7(int key, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString8(int key, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      // Slot 10 caches the handle that bootstrapCallSite installs as each call site's first
      // target.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(10, MethodHandles.lookup().findStatic(ProjectileEntity.class, "", type2()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(10, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(10, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType type2() {
      // (Lookup, MutableCallSite, String, Object[]) → Object, the signature of bootstrapString.
      Class<?>[] args = new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, args);
   }

   private static String siteString9(int key, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(11, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString10(int key, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(12, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString11(int key, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(13, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString12(int key, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(14, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString13(int key, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(15, CallSiteLinkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(15, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString14(int key, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(16, CallSiteLinkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(16, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String siteString15(int key, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(17, CallSiteLinkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(17, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String decryptString(int key, long seed) {
      try {
         // The table index is recovered from the int argument combined with the low bits of the
         // seed.
         int id = key ^ (int)(seed & (0x52bbbd06f8df31a5L ^ 0x52bbbd06f8df4e5aL)) ^ (-223931186 ^ -223930265);
         // Each id is decrypted at most once. Later calls return the cached plaintext.
         if(stringCache[id] == null) {
            Object[] cipherCtx;
            try {
               // Cipher instances are not shared between threads here. Each thread id gets its own
               // context, created on first use.
               Long threadId = Thread.currentThread().getId();
               cipherCtx = (Object[])cipherCache.get(threadId);
               if(cipherCtx == null) {
                  cipherCtx = new Object[]{Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8])};
                  cipherCache.put(threadId, cipherCtx);
               }
            } catch (Exception ex) {
               throw new RuntimeException("flashy/rZ", ex);
            }

            byte[] temp = new byte[8];
            // The key bytes come from the seed the same way as in the static initializer: most
            // significant byte first.
            temp[0] = (byte)(seed >>> 56);

            for(int i = 1; i < 8; ++i) {
               temp[i] = (byte)(seed << i * 8 >>> 56);
            }

            DESKeySpec spec = new DESKeySpec(temp);
            SecretKey secretKey = ((SecretKeyFactory)cipherCtx[1]).generateSecret(spec);
            ((Cipher)cipherCtx[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)cipherCtx[2]);
            // The table entry goes back to bytes through ISO-8859-1, the same one-char-per-byte
            // mapping that produced it.
            byte[] secret = stringTable[id].getBytes("ISO-8859-1");
            stringCache[id] = bytesToString(((Cipher)cipherCtx[0]).doFinal(secret));
         }

         return stringCache[id];
      } catch (Throwable ex) {
         throw rethrow(ex);
      }
   }

   private static String bytesToString(byte[] secret) {
      char[] buf = new char[secret.length];
      int len = 0;

      for(int i = 0; i < buf.length; ++i) {
         int c;
         // Bytes below 0xC0 become one char unchanged, including 0x80..0xBF.
         if((c = secret[i] & 255) < 192) {
            buf[len++] = (char)c;
         } else if(c < 224) {
            // Two-byte form: 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
            buf[len++] = (char)((char)(c & 31) << 6 | (char)(secret[++i] & 63));
         } else if(i < buf.length - 2) {
            // Three-byte form: 0xE2 0x82 0xAC gives 0x20AC. A lead byte with fewer than two bytes
            // after it is dropped.
            buf[len++] = (char)((char)(c & 15) << 12 | (char)(secret[++i] & 63) << 6 | (char)(secret[++i] & 63));
         }
      }

      // len can be smaller than the byte count, because multi-byte sequences yield one char each.
      return new String(buf, 0, len);
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
      // Throws any Throwable without declaring it. The RuntimeException return type lets callers
      // write "throw rethrow(ex)" so the compiler sees a throw.
      throw (T)ex;
   }

   /**
    * Holds the lazily computed value, or the LinkageError, for one cache slot. Once a slot is set
    * it is never replaced.
    */
   private static final class CallSiteLinkage {
      /**
       * Eighteen slots: one per siteString method, plus slots 1 and 10 for the two method handles.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(18);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int cache, Object value, LinkageError error) {
         // compareAndSet keeps whichever value arrives first. Racing threads all return the stored
         // cell, not their own candidate.
         cells.compareAndSet(cache, null, new CallSiteLinkage(value, error));
         return cells.get(cache);
      }

      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static LinkageError failure(ReflectiveOperationException ex) {
         // A LinkageError cause is returned as-is. Otherwise the exception type picks the error,
         // with later checks overriding earlier ones and IncompatibleClassChangeError as the
         // default.
         if(ex.getCause() instanceof LinkageError) {
            return (LinkageError)ex.getCause();
         } else {
            LinkageError linkage = new IncompatibleClassChangeError(ex.getMessage());
            if(ex instanceof IllegalAccessException) {
               linkage = new IllegalAccessError(ex.getMessage());
            }

            if(ex instanceof NoSuchMethodException) {
               linkage = new NoSuchMethodError(ex.getMessage());
            }

            if(ex instanceof NoSuchFieldException) {
               linkage = new NoSuchFieldError(ex.getMessage());
            }

            // The cause chain keeps the underlying cause when there is one, otherwise the
            // reflective exception itself.
            linkage.initCause(ex.getCause() == null?ex:ex.getCause());
            return linkage;
         }
      }

      static Object site(MethodHandle bootstrapMethod, Object... arguments) {
         try {
            // arguments are (lookup, name, type), so arguments[2] below is the MethodType the call
            // site must have.
            Object result = bootstrapMethod.invokeWithArguments(arguments);
            if(!(result instanceof CallSite)) {
               throw new ClassCastException();
            }

            if(!((CallSite)result).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }

            return result;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrapMethod, Object... arguments) {
         try {
            // The bootstrap must take at least two parameters and start with a Lookup.
            if(bootstrapMethod.type().parameterCount() < 2 || bootstrapMethod.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }

            // The bootstrap result is passed through an identity handle for the class in
            // arguments[2], which checks that it is of that type.
            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrapMethod.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
