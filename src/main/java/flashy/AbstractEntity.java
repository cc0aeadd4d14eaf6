/*
 * A projectile entity that accelerates along a fixed direction of length 0.1 per tick, scaled down
 * by drag. Each update it ray-traces blocks and nearby entities, passes the nearest hit to the
 * subclass's onImpact, and then advances and turns to face its motion. It saves and restores its
 * tile position, lodged block, ground flag and motion through a compound tag whose keys come from
 * an encrypted string table. The static initializer fills that table with DES, and each tag-key
 * lookup goes through a lazily linked call site. That call site decrypts its entry on first use
 * and then pins it as a constant, with every link result cached once in a CallLinkage cell.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class AbstractEntity extends Entity {
	/**
	 * Block the entity is lodged in; while grounded it stays put only as long as the block at
	 * tileX/tileY/tileZ still has this type.
	 */
	private Block ownerId;
	private boolean inGround;
	/**
	 * Set by the living-entity constructor and replaced by whoever deflects the entity in
	 * attackEntityFrom; its own body is ignored as a target for the first 25 flight ticks.
	 */
	public Entity2 shooter;

	/**
	 * Counts ticks spent in flight; compared with 25 to decide when the shooter becomes hittable,
	 * and reset to zero when the entity leaves the ground.
	 */
	private int groundTicks;

	/**
	 * Counts ticks spent lodged; the entity dies when it reaches exactly 600.
	 */
	private int lifeTicks;

	public static boolean tampered;

	/**
	 * Base key value; each decrypting method XORs it with its own constants to derive a DES key.
	 */
	private static final long decryptKey =
		KeySeed.combine(0x538274b51d8877a8L ^ 0x11054121acb3c7c9L, 0x253bed9aefc0b7edL ^ 0x78ab5b9ffe258d1dL, MethodHandles.lookup().lookupClass())
				.findNext(0xf8901ec547ead7a3L ^ 0xf890632b5ad6aeb6L);

	/**
	 * First-layer output of the static initializer, indexed by decodeString, still encrypted once
	 * more.
	 */
	private static final String[] encodedStrings;
	/**
	 * Lazily filled plaintext cache, one slot per entry of encodedStrings.
	 */
	private static final String[] decodedStrings;

	/**
	 * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so decodeString reuses
	 * them on that thread.
	 */
	private static final Map threadArgsCache = new HashMap((int)0x308c05e5L ^ 0x308c05e8);

	/**
	 * Tile coordinates of the lodged block; every constructor starts them at -1, and they are
	 * saved as shorts.
	 */
	private int tileX;
	private int tileY;
	private int tileZ;

	/**
	 * Per-tick acceleration added to motion before drag is applied; the constructors and
	 * attackEntityFrom give it length 0.1.
	 */
	public double accelX;
	public double accelY;
	public double accelZ;

	protected abstract void onImpact(HitResult hitresult);

	/**
	 * Drag factor multiplied into motion each tick after acceleration. Speed settles where v = (v
	 * + 0.1) * 0.95, i.e. 0.1 * 0.95 / 0.05 = 1.9 blocks per tick; in water the factor 0.8 gives
	 * 0.4.
	 */
	protected float getDrag() {
		return 0.95F;
	}

	@Override
	public float getCollisionBorderSize() {
		return 1.0F;
	}

	@Override
	public boolean canBeCollidedWith() {
		return true;
	}

	@Override
	public float getBrightness(float partialTicks) {
		return 1.0F;
	}

	@Override
	public int getBrightnessForRender(float partialTicks) {
		return 15728880;
	}

	@Override
	public boolean isWithinRenderRange(double renderDistanceWeight) {
		// Range is the box's mean edge times 4 times 64, compared squared: a 1.0 box gives 256, so
		// the weight must stay below 65536. A NaN edge length falls back to 4.
		double renderDistance = getEntityBoundingBox().getAverageEdgeLength() * 4D;

		if (Double.isNaN(renderDistance)) {
			renderDistance = 4D;
		}

		renderDistance *= 64D;
		return renderDistanceWeight < renderDistance * renderDistance;
	}

	/**
	 * Leaves motion and acceleration at zero, so this entity only moves once motion is loaded from
	 * a tag or set by a deflection.
	 */
	public AbstractEntity(World world) {
		super(world);
		tileX = -1;
		tileY = -1;
		tileZ = -1;
		setSize(1.0F, 1.0F);
	}

	@Override
	protected void entityInit() {
	}

	/**
	 * Normalizes the given velocity to length 0.1: (3, 0, 4) has length 5 and gives acceleration
	 * (0.06, 0, 0.08). A zero vector divides by zero and makes every component NaN.
	 */
	public AbstractEntity(World world, double x, double y, double z, double xVelocity, double yVelocity, double zVelocity) {
		super(world);
		tileX = -1;
		tileY = -1;
		tileZ = -1;
		setSize(1.0F, 1.0F);
		setLocationAndAngles(x, y, z, rotationYaw, rotationPitch);
		setPosition(x, y, z);
		double d6 = FastMath.sqrt(xVelocity * xVelocity + yVelocity * yVelocity + zVelocity * zVelocity);
		accelX = xVelocity / d6 * 0.1D;
		accelY = yVelocity / d6 * 0.1D;
		accelZ = zVelocity / d6 * 0.1D;
	}

	/**
	 * Starts at the shooter's position and facing with zero motion. Gaussian noise with standard
	 * deviation 0.4 is added to each component before normalizing, so the direction scatters while
	 * the acceleration length stays 0.1.
	 */
	public AbstractEntity(World world, Entity2 entityliving, double xVelocity, double yVelocity, double zVelocity) {
		super(world);
		tileX = -1;
		tileY = -1;
		tileZ = -1;
		shooter = entityliving;
		setSize(1.0F, 1.0F);
		setLocationAndAngles(entityliving.posX, entityliving.posY, entityliving.posZ, entityliving.rotationYaw, entityliving.rotationPitch);
		setPosition(posX, posY, posZ);
		motionZ = motionY = motionX = 0.0D;
		xVelocity += rand.nextGaussian() * 0.40000000000000002D;
		yVelocity += rand.nextGaussian() * 0.40000000000000002D;
		zVelocity += rand.nextGaussian() * 0.40000000000000002D;
		double d6 = FastMath.sqrt(xVelocity * xVelocity + yVelocity * yVelocity + zVelocity * zVelocity);
		accelX = xVelocity / d6 * 0.1D;
		accelY = yVelocity / d6 * 0.1D;
		accelZ = zVelocity / d6 * 0.1D;
	}

	/**
	 * Deflection: a hit with a source entity turns the motion to that entity's look vector and the
	 * acceleration to a tenth of it. The hit returns true even when the look vector is null, while
	 * hits with no source entity return false.
	 */
	@Override
	public boolean attackEntityFrom(Attribute2 source, float amount) {
		if (isEntityInvulnerable(source)) {
			return false;
		}

		// Runs before the source check, so unsourced hits still mark the velocity as changed.
		markVelocityChanged();

		if (source.getSource() != null) {
			Vec32 look = source.getSource().getLookVec();

			if (look != null) {
				motionX = look.x;
				motionY = look.y;
				motionZ = look.z;
				accelX = motionX * 0.1D;
				accelY = motionY * 0.1D;
				accelZ = motionZ * 0.1D;
			}

			if (source.getSource() instanceof Entity2) {
				shooter = (Entity2)source.getSource();
			}

			return true;
		}

		return false;
	}

	@Override
	public void onUpdate() {
		boolean worldFlag = Flags.isEnabled();
		// without the flag the remote state takes the place of the ground state
		boolean grounded = world.isRemote;

		if (worldFlag) {
			// Only when not remote: the entity removes itself once its shooter has died or the
			// block at its position is not loaded.
			if (!grounded && (shooter != null && shooter.isDead || !world.isBlockLoaded(new Vector32(this)))) {
				setDead();
				return;
			}

			super.onUpdate();
			// The XOR constants here evaluate to 1; later ones in this method give lifeTicks += 1,
			// and lifeTicks and groundTicks are reset to 0.
			setFire((int)0xaaf9dbbdL ^ 0xaaf9dbbc);
			grounded = inGround;
		}

		if (grounded && worldFlag) {
			// Only readEntityFromNBT sets inGround in this class. While the lodged block's type
			// still matches ownerId, the entity ages and returns without moving.
			if (world.getBlockState(new Vector32(tileX, tileY, tileZ)).getType() == ownerId) {
				lifeTicks += (int)0xaa4aa299L ^ 0xaa4aa298;

				if (lifeTicks == 600) {
					setDead();
				}
				return;
			}

			// The lodged block changed: motion is scaled by random factors in [0, 0.2) and both
			// counters restart.
			inGround = false;
			motionX *= rand.nextFloat() * 0.2F;
			motionY *= rand.nextFloat() * 0.2F;
			motionZ *= rand.nextFloat() * 0.2F;
			lifeTicks = (int)0x2b983f8aL ^ 0x2b983f8a;
			groundTicks = (int)0x5214544fL ^ 0x5214544f;
		} else {
			if (grounded) {
				groundTicks = 0;
			}

			groundTicks += 1;
		}

		// The segment runs from the current position to where this tick's motion would take the
		// entity.
		var vec3d = new Vec32(posX, posY, posZ);
		var vec3d1 = new Vec32(posX + motionX, posY + motionY, posZ + motionZ);
		HitResult movingobjectposition = world.rayTraceBlocks(vec3d, vec3d1);
		vec3d = new Vec32(posX, posY, posZ);
		vec3d1 = new Vec32(posX + motionX, posY + motionY, posZ + motionZ);

		// A block hit shortens the segment to the hit point, so entities behind the block cannot
		// be picked.
		if (worldFlag && movingobjectposition != null) {
			vec3d1 = new Vec32(movingobjectposition.hitVec.x, movingobjectposition.hitVec.y, movingobjectposition.hitVec.z);
		}

		Entity entity = null;
		// Candidates are entities inside the box swept by this tick's motion and grown by 1 on
		// every side, excluding this entity.
		List list = world.getEntitiesWithinAABBExcludingEntity(this, getEntityBoundingBox().addCoord(motionX, motionY, motionZ).expand(1.0D, 1.0D, 1.0D));
		var d = 0D;
		for (var i = 0; ; i++) {
			Entity entity1;

			if (i < list.size()) {
				entity1 = (Entity)list.get(i);
			} else if (worldFlag) {
				break;
			} else {
				// without the flag the loop goes on past the list with the chosen entity
				entity1 = entity;
			}

			if (!entity1.canBeCollidedWith() || !worldFlag) {
				continue;
			}

			// Keeps the projectile from striking its shooter during its first 25 ticks of flight.
			if (entity1.isEntityEqual(shooter) && groundTicks < 25) {
				continue;
			}

			var f = 0.3F;
			// Each candidate's box is grown by 0.3 before testing the segment against it, making
			// targets easier to hit.
			var axisalignedbb = entity1.getEntityBoundingBox().expand(f, f, f);
			{
				var movingobjectposition1 = axisalignedbb.calculateIntercept(vec3d, vec3d1);

				if (movingobjectposition1 != null) {
					var d1 = vec3d.distanceTo(movingobjectposition1.hitVec);

					// A d of zero means no entity has been chosen yet; otherwise only a closer
					// intercept replaces the current pick, so the nearest entity wins.
					if (d1 < d || d == 0.0D) {
						entity = entity1;
						d = d1;
					}
				}
			}
		}

		// An entity hit replaces any block hit as the result.
		if (entity != null) {
			movingobjectposition = new HitResult(entity);
		}

		// Impact is handled before the position advances, and movement below still runs after
		// onImpact returns.
		if (movingobjectposition != null) {
			onImpact(movingobjectposition);
		}

		posX += motionX;
		posY += motionY;
		posZ += motionZ;
		// Facing comes from motion: (1, 0, 0) gives atan2(0, 1) = 0 and yaw 90, and f1 = 1 with
		// atan2(1, 0) = 90 degrees gives pitch 0.
		var f1 = FastMath.sqrt(motionX * motionX + motionZ * motionZ);
		rotationYaw = (float)((FastMath.atan2(motionZ, motionX) * 180D) / 3.141592653589793D) + 90F;

		// Shifts the previous angles by whole turns until they lie within 180 degrees of the new
		// ones, so smoothing takes the short way. With prev 170 and new -170 the gap is -340, prev
		// becomes -190 and the gap becomes 20.
		for (rotationPitch = (float)((FastMath.atan2(f1, motionY) * 180D) / 3.141592653589793D) - 90F; rotationPitch - prevRotationPitch < -180F; prevRotationPitch -= 360F) {
			; }
		while (rotationPitch - prevRotationPitch >= 180F) {
			prevRotationPitch += 360F;
		}

		while (rotationYaw - prevRotationYaw < -180F) {
			prevRotationYaw -= 360F;
		}

		while (rotationYaw - prevRotationYaw >= 180F) {
			prevRotationYaw += 360F;
		}

		// Each tick moves only 20 percent of the way toward the new facing.
		rotationPitch = prevRotationPitch + (rotationPitch - prevRotationPitch) * 0.2F;
		rotationYaw = prevRotationYaw + (rotationYaw - prevRotationYaw) * 0.2F;
		var f2 = getDrag();

		// Four bubbles are spawned a quarter of the motion behind the entity, and water drag 0.8
		// replaces getDrag.
		if (isInWater()) {
			for (int l = (int)0x4e420495L ^ 0x4e420495; l < 4; l++) {
				var f3 = 0.25F;
				world.spawnParticle(ParticleType.BUBBLE, posX - motionX * f3, posY - motionY * f3, posZ - motionZ * f3, motionX, motionY, motionZ, new int[(int)0x13d6b4abL ^ 0x13d6b4ab]);
			}

			f2 = 0.8F;
		}

		motionX += accelX;
		motionY += accelY;
		motionZ += accelZ;
		motionX *= f2;
		motionY *= f2;
		motionZ *= f2;
		// A smoke particle is spawned 0.5 above the entity every tick.
		world.spawnParticle(ParticleType.SMOKE, posX, posY + 0.5D, posZ, 0.0D, 0.0D, 0.0D, new int[(int)0xe036ac51L ^ 0xe036ac51]);
		setPosition(posX, posY, posZ);
	}

	@Override
	public void readEntityFromNBT(CompoundTag nbttagcompound) {
		// Each key lookup below gets a table index and a key mixed with x; decodeString recovers
		// the slot from both.
		long x = decryptKey ^ 0x71086f1ac3c3fdc8L ^ 0x71085d683dc815dfL;
		tileX = nbttagcompound.getShort(linkString0(8512, 0xa5b88caa244e2237L ^ 0xb1c94a2e828af487L ^ x));
		tileY = nbttagcompound.getShort(linkString1(13479, 0x4816f5362560e320L ^ 0xbe094335aeba078L ^ x));
		tileZ = nbttagcompound.getShort(linkString2(13897, 0x7ef8de9433de5c14L ^ 0x4a55891a7fbb9da5L ^ x));

		// Tag type 8 is a string, so the block is read by registry name; otherwise a byte id
		// masked to 0..255 is used.
		if (nbttagcompound.hasKey(linkString3(15592, 0x27f6a242b2fc6baaL ^ 0x2d12767e41a2a0b0L ^ x), 8)) {
			ownerId = Block.getBlockFromName(nbttagcompound.getString(linkString4(15592, 0x336eb35bbc1788beL ^ 0x398a67674f4943a4L ^ x)));
		} else {
			ownerId = Block.getBlockById(nbttagcompound.getByte(linkString5(15592, 0x80412af869ba3600L ^ 0x8aa5fec49ae4fd1aL ^ x)) & 255);
		}

		// Written as 1 or 0 by writeEntityToNBT, so only 1 means lodged.
		inGround = nbttagcompound.getByte(linkString6(15030, 0x86b145f8f43e65bbL ^ 0x979b14d21ad928f6L ^ x)) == 1;

		// Type 9 is a list and 6 is double elements; a tag with no motion list kills the entity
		// instead of leaving it motionless.
		if (nbttagcompound.hasKey(linkString7(30148, 0xec13cca0b15a9e29L ^ 0xc5b354aa57de1c13L ^ x), 9)) {
			ListTag motionList = nbttagcompound.getTagList(linkString8(30148, 0x66f1be149ca4f2dfL ^ 0x4f51261e7a2070e5L ^ x), 6);
			motionX = motionList.getDouble(0);
			motionY = motionList.getDouble(1);
			motionZ = motionList.getDouble(2);
		} else {
			setDead();
		}
	}

	@Override
	public void writeEntityToNBT(CompoundTag nbttagcompound) {
		long x = decryptKey ^ 0xd921c39737de2bfL ^ 0xd9239e05697b03dL;
		nbttagcompound.setShort(linkString9(5712, 0xd9ce9af129995aeL ^ 0x702577104c414e98L ^ x), (short)tileX);
		nbttagcompound.setShort(linkString10(18243, 0xa4de038082d7d27cL ^ 0xbdcb2aa8c080d853L ^ x), (short)tileY);
		nbttagcompound.setShort(linkString11(29469, 0xcbc9f517c4a116a8L ^ 0xe3c7f2f65e1aa8d1L ^ x), (short)tileZ);
		ResourceLocation minecraftkey = (ResourceLocation)Block.REGISTRY.getNameForObject(ownerId);
		// A block with no registry name is stored as an empty string.
		nbttagcompound.setString(linkString12(5061, 0xd925e631eff3d23bL ^ 0xc18679828b990c96L ^ x), minecraftkey == null ? "" : minecraftkey.toString());
		nbttagcompound.setByte(linkString13(16832, 0x2a81b6fb46d5c582L ^ 0x506a21c419dcc92dL ^ x), (byte)(inGround ? 1 : 0));
		nbttagcompound.setTag(linkString14(4351, 0xbefd70856e0c80edL ^ 0x809fe8ca02c55d7bL ^ x), newDoubleList(new double[] { motionX, motionY, motionZ }));
	}

	/**
	 * Decodes bytes in the modified UTF-8 style. Values below 192 become single chars, 192..223
	 * combine with one following byte, and 224 and up combine with two more only if two remain;
	 * otherwise the lead byte is dropped. For example, 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
	 */
	private static String bytesToString(byte[] bytes) {
		int i = 0;
		char[] chars = new char[bytes.length];
		for (int j = 0; j < bytes.length; j++) {
			final int value = bytes[j] & 0xFF;
			if (value < 192)
				chars[i++] = (char)value;
			else if (value < 224)
				chars[i++] = (char)(((value & 0x1F) << 6) | (bytes[++j] & 0x3F));
			else if (j < bytes.length - 2)
				chars[i++] = (char)(((value & 0x0F) << 12) | ((bytes[++j] & 0x3F) << 6) | (bytes[++j] & 0x3F));
		}
		return new String(chars, 0, i);
	}

	/**
	 * Throws any Throwable without declaring it; the RuntimeException return type lets callers
	 * write throw rethrow(th).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
		throw (T) th;
	}

	private static FlashyException wrapThrowable(FlashyException flashyException) {
		return flashyException;
	}

	// decrypts the packed string table; each chunk after the first is prefixed by its length
	static {
		try {
			// Key bytes are taken big-endian from k: k = 0x0102030405060708 gives key bytes 1
			// through 8. The mode constant evaluates to 2, Cipher.DECRYPT_MODE.
			long k = decryptKey ^ 0x91b06d4332964915L ^ 0x91b00b246f1f4682L;
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int cryptoAlgoMode = (int)0x9b9b3cffL ^ 0x9b9b3cfd;
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] key = new byte[(int)0x65908455L ^ 0x6590845d];

			key[(int)0xfd16d99L ^ 0xfd16d99] = (byte)(k >>> 56);

			for (int i = 1; i < 8; ++i) {
				key[i] = (byte)(k << (i * 8) >>> 56);
			}

			DESKeySpec keySpec = new DESKeySpec(key);
			SecretKey SecretKey = keyFactory.generateSecret(keySpec);
			IvParameterSpec ivParams = new IvParameterSpec(new byte[(int)0x55b7fde6L ^ 0x55b7fdee]);
			cipher.init(cryptoAlgoMode, SecretKey, ivParams);

			int idx = 0;

			encodedStrings = new String[12];
			decodedStrings = new String[12];

			String packed = "";
			int slen = packed.length();
			int blocksize = 16;
			int start = -1;
			int reps = -1;
			// start begins at -1 and is incremented first, so the first chunk starts at 0 with
			// size 16. Each later chunk's size is read from the char just before it, and each
			// decrypted chunk is interned into the next slot. A second pass with reps set to 0
			// runs over the next packed string before the loop stops.
			while (true) {
				start++;
				String current = packed.substring(start, start + blocksize);
				byte[] utf = cipher.doFinal(current.getBytes("ISO-8859-1"));
				String decrypted = bytesToString(utf).intern();
				encodedStrings[idx++] = decrypted;
				start += blocksize;

				if (start < slen) {
					blocksize = packed.charAt(start);
					continue;
				}

				if (reps != 0) {
					packed = "";
					slen = packed.length();
					blocksize = 16;
					start = -1;
					reps = 0;
					continue;
				}
				break;
			}
		} catch (Throwable th) {
			throw rethrow(th);
		}
	}

	/**
	 * Write-once cells, one per linked handle or call site: 17 slots covering indices 0 through
	 * 16. Each slot keeps either a value or the LinkageError from linking, and a stored error is
	 * rethrown on every get.
	 */
	private static final class CallLinkage {
		static final AtomicReferenceArray<CallLinkage> cells =
				new AtomicReferenceArray<CallLinkage>(17);

		final Object value;
		final LinkageError error;

		CallLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static CallLinkage keep(int i, Object value, LinkageError error) {
			// compareAndSet lets only the first writer store, and reading back returns that winner
			// to every racing caller.
			cells.compareAndSet(i, null, new CallLinkage(value, error));
			return cells.get(i);
		}

		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Runs a bootstrap handle, requires a CallSite whose target type equals bootstrapArgs[2],
		 * and wraps any non-Error failure in BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... bootstrapArgs) {
			try {
				Object call = bootstrap.invokeWithArguments(bootstrapArgs);
				if (!(call instanceof CallSite))
					throw new ClassCastException();
				if (!((CallSite)call).getTarget().type().equals(bootstrapArgs[2]))
					throw new WrongMethodTypeException();
				return call;
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... bootstrapArgs) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class)bootstrapArgs[2])
						.invoke(bootstrap.invokeWithArguments(bootstrapArgs));
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Turns a reflective exception into the matching LinkageError, reusing a LinkageError
		 * cause when present and keeping the underlying cause attached.
		 */
		static LinkageError failure(ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError)
				return (LinkageError)e.getCause();
			LinkageError error = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException)
				error = new IllegalAccessError(e.getMessage());
			if (e instanceof NoSuchMethodException)
				error = new NoSuchMethodError(e.getMessage());
			if (e instanceof NoSuchFieldException)
				error = new NoSuchFieldError(e.getMessage());
			error.initCause(e.getCause() == null ? e : e.getCause());
			return error;
		}

		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			throw (T) t;
		}
	}

	/**
	 * Receives the (int, long) call arguments packed in rawArgs, decrypts the entry and retargets
	 * the call site to a constant that ignores both arguments. Later calls through the same site
	 * therefore skip decryption entirely.
	 */
	private static Object bootstrapConstant(MethodHandles.Lookup lookup, java.lang.invoke.MutableCallSite callSite, String name, Object[] rawArgs) {
		int a2 = (Integer)rawArgs[(int)0x7dfb82bdL ^ 0x7dfb82bd];
		long k = (Long)rawArgs[(int)0x677c3e7bL ^ 0x677c3e7a];
		String res = decodeString(a2, k);
		MethodHandle mh = MethodHandles.constant(String.class, res);
		callSite.setTarget(MethodHandles.dropArguments(mh, (int)0x248e88d3L ^ 0x248e88d3, new Class[] { int.class, long.class }));
		return res;
	}
	/**
	 * The handle for bootstrapConstant's signature is looked up once and cached in cell 10 along
	 * with any lookup failure.
	 */
	private static MethodHandle constantBootstrap() {
		CallLinkage linked = CallLinkage.cells.get(0xa);
		if (linked == null) {
			try {
				linked = CallLinkage
						.keep(0xa, MethodHandles.lookup().findStatic(AbstractEntity.class, "", constantType()), null);
			} catch (ReflectiveOperationException e) {
				linked = CallLinkage.keep(0xa, null,
						CallLinkage.failure(e));
			} catch (LinkageError e) {
				linked = CallLinkage.keep(0xa, null, e);
			}
		}
		return (MethodHandle)linked.get();
	}
	private static MethodType constantType() {
		return MethodType.methodType(Object.class, new Class<?>[] {
				MethodHandles.Lookup.class,
				java.lang.invoke.MutableCallSite.class,
				String.class,
				Object[].class
		});
	}
	/**
	 * Builds its call site on first use and caches it in cell 0. invokeExact needs exactly (int,
	 * long) arguments and a String result, matching decryptType. The other linkString methods
	 * repeat this, each with its own cell, and their indices must stay distinct from cells 1 and
	 * 10.
	 */
	private static String linkString0(int a2, long k) {
		CallLinkage linked = CallLinkage.cells.get(0x0);
		if (linked == null) {
			try {
				linked = CallLinkage
						.keep(0x0, CallLinkage.site(callSiteBootstrap(),
								MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError e) {
				linked = CallLinkage.keep(0x0, null, e);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(a2, k);
		} catch (Throwable t) {
			throw CallLinkage.pass(t);
		}
	}
	private static String linkString1(int a2, long k) {
		CallLinkage linked = CallLinkage.cells.get(0x2);
		if (linked == null) {
			try {
				linked = CallLinkage
						.keep(0x2, CallLinkage.site(callSiteBootstrap(),
								MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError e) {
				linked = CallLinkage.keep(0x2, null, e);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(a2, k);
		} catch (Throwable t) {
			throw CallLinkage.pass(t);
		}
	}
	private static String linkString2(int a2, long k) {
		CallLinkage linked = CallLinkage.cells.get(0x3);
		if (linked == null) {
			try {
				linked = CallLinkage
						.keep(0x3, CallLinkage.site(callSiteBootstrap(),
								MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError e) {
				linked = CallLinkage.keep(0x3, null, e);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(a2, k);
		} catch (Throwable t) {
			throw CallLinkage.pass(t);
		}
	}
	private static String linkString3(int a2, long k) {
		CallLinkage linked = CallLinkage.cells.get(0x4);
		if (linked == null) {
			try {
				linked = CallLinkage
						.keep(0x4, CallLinkage.site(callSiteBootstrap(),
								MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError e) {
				linked = CallLinkage.keep(0x4, null, e);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(a2, k);
		} catch (Throwable t) {
			throw CallLinkage.pass(t);
		}
	}
	private static String linkString4(int a2, long k) {
		CallLinkage linked = CallLinkage.cells.get(0x5);
		if (linked == null) {
			try {
				linked = CallLinkage
						.keep(0x5, CallLinkage.site(callSiteBootstrap(),
								MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError e) {
				linked = CallLinkage.keep(0x5, null, e);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(a2, k);
		} catch (Throwable t) {
			throw CallLinkage.pass(t);
		}
	}
	private static String linkString5(int a2, long k) {
		CallLinkage linked = CallLinkage.cells.get(0x6);
		if (linked == null) {
			try {
				linked = CallLinkage
						.keep(0x6, CallLinkage.site(callSiteBootstrap(),
								MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError e) {
				linked = CallLinkage.keep(0x6, null, e);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(a2, k);
		} catch (Throwable t) {
			throw CallLinkage.pass(t);
		}
	}
	private static String linkString6(int a2, long k) {
		CallLinkage linked = CallLinkage.cells.get(0x7);
		if (linked == null) {
			try {
				linked = CallLinkage
						.keep(0x7, CallLinkage.site(callSiteBootstrap(),
								MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError e) {
				linked = CallLinkage.keep(0x7, null, e);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(a2, k);
		} catch (Throwable t) {
			throw CallLinkage.pass(t);
		}
	}
	private static String linkString7(int a2, long k) {
		CallLinkage linked = CallLinkage.cells.get(0x8);
		if (linked == null) {
			try {
				linked = CallLinkage
						.keep(0x8, CallLinkage.site(callSiteBootstrap(),
								MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError e) {
				linked = CallLinkage.keep(0x8, null, e);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(a2, k);
		} catch (Throwable t) {
			throw CallLinkage.pass(t);
		}
	}
	private static String linkString10(int a2, long k) {
		CallLinkage linked = CallLinkage.cells.get(0xc);
		if (linked == null) {
			try {
				linked = CallLinkage
						.keep(0xc, CallLinkage.site(callSiteBootstrap(),
								MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError e) {
				linked = CallLinkage.keep(0xc, null, e);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(a2, k);
		} catch (Throwable t) {
			throw CallLinkage.pass(t);
		}
	}
	/**
	 * Cell 1 caches the handle with callSiteType's signature, which every linkString method passes
	 * to CallLinkage.site.
	 */
	private static MethodHandle callSiteBootstrap() {
		CallLinkage linked = CallLinkage.cells.get(0x1);
		if (linked == null) {
			try {
				linked = CallLinkage
						.keep(0x1, MethodHandles.lookup().findStatic(AbstractEntity.class, "", callSiteType()), null);
			} catch (ReflectiveOperationException e) {
				linked = CallLinkage.keep(0x1, null,
						CallLinkage.failure(e));
			} catch (LinkageError e) {
				linked = CallLinkage.keep(0x1, null, e);
			}
		}
		return (MethodHandle)linked.get();
	}
	private static MethodType callSiteType() {
		return MethodType.methodType(CallSite.class, new Class<?>[] {
				MethodHandles.Lookup.class,
				String.class,
				MethodType.class
		});
	}
	private static MethodType decryptType() {
		return MethodType.methodType(String.class, new Class<?>[] { int.class, long.class });
	}
	private static String linkString8(int a2, long k) {
		CallLinkage linked = CallLinkage.cells.get(0x9);
		if (linked == null) {
			try {
				linked = CallLinkage
						.keep(0x9, CallLinkage.site(callSiteBootstrap(),
								MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError e) {
				linked = CallLinkage.keep(0x9, null, e);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(a2, k);
		} catch (Throwable t) {
			throw CallLinkage.pass(t);
		}

	}
	private static String linkString9(int a2, long k) {
		CallLinkage linked = CallLinkage.cells.get(0xb);
		if (linked == null) {
			try {
				linked = CallLinkage
						.keep(0xb, CallLinkage.site(callSiteBootstrap(),
								MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError e) {
				linked = CallLinkage.keep(0xb, null, e);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(a2, k);
		} catch (Throwable t) {
			throw CallLinkage.pass(t);
		}
	}
	private static String linkString11(int a2, long k) {
		CallLinkage linked = CallLinkage.cells.get(0xd);
		if (linked == null) {
			try {
				linked = CallLinkage
						.keep(0xd, CallLinkage.site(callSiteBootstrap(),
								MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError e) {
				linked = CallLinkage.keep(0xd, null, e);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(a2, k);
		} catch (Throwable t) {
			throw CallLinkage.pass(t);
		}

	}
	private static String linkString12(int a2, long k) {
		CallLinkage linked = CallLinkage.cells.get(0xe);
		if (linked == null) {
			try {
				linked = CallLinkage
						.keep(0xe, CallLinkage.site(callSiteBootstrap(),
								MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError e) {
				linked = CallLinkage.keep(0xe, null, e);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(a2, k);
		} catch (Throwable t) {
			throw CallLinkage.pass(t);
		}

	}
	private static String linkString13(int a2, long k) {
		CallLinkage linked = CallLinkage.cells.get(0xf);
		if (linked == null) {
			try {
				linked = CallLinkage
						.keep(0xf, CallLinkage.site(callSiteBootstrap(),
								MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError e) {
				linked = CallLinkage.keep(0xf, null, e);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(a2, k);
		} catch (Throwable t) {
			throw CallLinkage.pass(t);
		}
	}

	private static String linkString14(int a2, long k) {
		CallLinkage linked = CallLinkage.cells.get(0x10);
		if (linked == null) {
			try {
				linked = CallLinkage
						.keep(0x10, CallLinkage.site(callSiteBootstrap(),
								MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError e) {
				linked = CallLinkage.keep(0x10, null, e);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(a2, k);
		} catch (Throwable t) {
			throw CallLinkage.pass(t);
		}
	}

	/**
	 * The slot is i XOR (k & 0x7fff) XOR 9692. On first use the entry is decrypted again with a
	 * DES key built big-endian from k (the shift constant is 56), using this thread's cipher
	 * objects, and the plaintext is cached in decodedStrings.
	 */
	private static String decodeString(int i, long k) {
		try {
			int idx = i ^ (int)(k & (0xf38bea88b51f32f7L ^ 0xf38bea88b51f4d08L)) ^ 9692;
			if (decodedStrings[idx] == null) {
				Object[] args;
				try {
					Long threadId = Long.valueOf(Thread.currentThread().getId());
					args = (Object[])threadArgsCache.get(threadId);
					if (args == null) {
						args = new Object[(int)0x8d2d389cL ^ 0x8d2d389f];
						args[(int)0xf5ca34f7L ^ 0xf5ca34f7] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						args[(int)0xb88c0482L ^ 0xb88c0483] = SecretKeyFactory.getInstance("DES");
						args[(int)0x6dd3dea9L ^ 0x6dd3deab] = new IvParameterSpec(new byte[(int)0xdcd6f1a2L ^ 0xdcd6f1aa]);
						threadArgsCache.put(threadId, args);
					}
				} catch (Exception e) {
					throw new RuntimeException("flashy/rT", e);
				}
				byte[] keyData = new byte[(int)0xf72913f6L ^ 0xf72913fe];
				keyData[(int)0xc6fad3e8L ^ 0xc6fad3e8] = (byte)(k >>> ((int)0x20215866L ^ 0x2021585e));
				for (int ix = (int)0x4b16a505L ^ 0x4b16a504; ix < ((int)0x4fb50f94L ^ 0x4fb50f9c); ix++) {
					keyData[ix] = (byte)(k << (ix * ((int)0xd16009c7L ^ 0xd16009cf)) >>> 56);
				}
				DESKeySpec keySpec = new DESKeySpec(keyData);
				SecretKey secretKey = ((SecretKeyFactory)args[(int)0x2df5d8ddL ^ 0x2df5d8dc]).generateSecret(keySpec);
				((Cipher)args[(int)0x856631a8L ^ 0x856631a8]).init((int)0x473fdf48L ^ 0x473fdf4a, secretKey, (IvParameterSpec) args[(int)0xa1197a6L ^ 0xa1197a4]);
				byte[] current = encodedStrings[idx].getBytes("ISO-8859-1");
				decodedStrings[idx] = bytesToString(((Cipher)args[0]).doFinal(current));
			}
			return decodedStrings[idx];
		} catch (Throwable th) {
			throw rethrow(th);
		}
	}

	/**
	 * Creates a call site of the requested type whose first target is the constant bootstrap with
	 * lookup, the site itself and name bound in front. The trailing type.parameterCount()
	 * arguments are collected into an Object[], and explicitCastArguments adapts the Object result
	 * to the site's String return. The first call thus runs bootstrapConstant, which swaps in the
	 * constant target.
	 */
	private static CallSite bootstrapCallSite(java.lang.invoke.MethodHandles.Lookup lookup, java.lang.String name, java.lang.invoke.MethodType type) {
		java.lang.invoke.MutableCallSite callSite = new java.lang.invoke.MutableCallSite(type);
		try {
			java.lang.invoke.MethodHandle bsm = (java.lang.invoke.MethodHandle)constantBootstrap().asCollector(Object[].class, type.parameterCount());
			Object[] rawArgs = new Object[3];
			rawArgs[(int)0x860902e3L ^ 0x860902e3] = lookup; rawArgs[(int)0x67c33434L ^ 0x67c33435] = callSite; rawArgs[(int)0x201ad9edL ^ 0x201ad9ef] = name;
			callSite.setTarget(java.lang.invoke.MethodHandles.explicitCastArguments((java.lang.invoke.MethodHandle)java.lang.invoke.MethodHandles.insertArguments(bsm, (int)0x27088be4L ^ 0x27088be4, rawArgs), type));
		} catch (Exception e) {
			throw new RuntimeException(((("flashy/rT") + " : ") + name + " : ") + type.toString(), e);
		}
		return callSite;
	}
}
