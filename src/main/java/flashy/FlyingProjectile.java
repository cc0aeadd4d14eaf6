/*
 * Implements a TNT-like vehicle entity with a fuse: `timer` stays at -1 until `detonate` arms it,
 * `updateVehicle` counts it down, and `spawnParticles` then creates a speed-scaled explosion and
 * removes the entity. Hard falls, hits from burning projectiles, fast sideways collisions and
 * certain `onUpdateEntity` conditions also call `spawnParticles` directly. The game rule name, the
 * sound name and the saved-data key are held as DES ciphertext that the static initializer loads
 * before any lookup. Each lookup goes through a `decryptStringN` helper that builds a cached call
 * site once. The site's first call decrypts the entry with `decodeString`, and the site then
 * returns that string as a constant.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Overrides `Vehicle` hooks for damage, explosions, redstone power and saved data; the fuse state
 * is the single instance field `timer`.
 */
public class FlyingProjectile extends Vehicle
{
	/**
	 * Fuse state: -1 means unarmed, a positive value counts the remaining updates, and 0 triggers
	 * the explosion on the next unpaused `updateVehicle`.
	 */
	private int timer = -1;
	/**
	 * Every key handed to the decryption helpers is this seed XORed with constants, so changing
	 * the seed changes every key.
	 */
	private static final long keySeed = ClassKeys.forClass(0xf07dcd3e452ca355L, 0x85ac812f198ef516L,
			MethodHandles.lookup().lookupClass()).derive(0x50b0c9808d8aL);
	/**
	 * Ciphertext table filled by the static initializer; it is indexed the same way as
	 * `plainTexts`.
	 */
	private static final String[] cipherTexts;
	/**
	 * Cache of decrypted entries; a slot stays null until `decodeString` first decrypts it.
	 */
	private static final String[] plainTexts;
	/**
	 * Each thread keeps its own `Cipher`, key factory and IV array here, because a `Cipher`
	 * carries state between `init` and `doFinal`.
	 */
	private static final Map<Long, Object[]> threadCipherState = new HashMap<>(13);

	// Decrypts the class's encrypted string table, which is stored in two sections.
	static
	{
		try {
			long secretKeyInput = keySeed ^ 0x5c52fb33220cL;
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
			byte[] desKey = new byte[8];
			// Key bytes are taken big-endian: byte i is the value shifted left by 8·i, then
			// unsigned-shifted right by 56, so byte 1 is the second-highest byte.
			desKey[0] = (byte)(secretKeyInput >>> 56);
			for (int i = 1; i < 8; i++) {
				desKey[i] = (byte)(secretKeyInput << i * 8 >>> 56);
			}
			DESKeySpec desKeySpec = new DESKeySpec(desKey);
			// Mode 2 is `Cipher.DECRYPT_MODE`; the IV is eight zero bytes.
			cipher.init(2, secretKeyFactory.generateSecret(desKeySpec), new IvParameterSpec(new byte[8]));
			String[] cipherData = new java.lang.String[4];
			int cipherDataPos = 0;
			String data = "";
			int dataLen = data.length();
			int blockSize = 16;
			// Starts at -1 because the loop increments before reading. After each block, the char
			// that follows it gives the length of the next block, and the increment skips past
			// that char.
			int dataPos = 0 - 1;
			for (;;)
			{
				dataPos++;
				String cipherDataBlock = data.substring(dataPos, dataPos + blockSize);
				// ISO-8859-1 maps each char to exactly one byte, so the stored chars turn back
				// into the raw ciphertext bytes.
				cipherData[cipherDataPos++] = bytesToString(cipher.doFinal(cipherDataBlock.getBytes("ISO-8859-1"))).intern();
				dataPos += blockSize;
				if (dataPos < dataLen)
				{
					blockSize = data.charAt(dataPos);
					continue;
				}
				break;
			}
			// The second section uses the same layout, but its first block is 24 chars long.
			data = "";
			dataLen = data.length();
			blockSize = 24;
			dataPos = 0 - 1;
			for (;;)
			{
				dataPos++;
				String cipherDataBlock = data.substring(dataPos, dataPos + blockSize);
				cipherData[cipherDataPos++] = bytesToString(cipher.doFinal(cipherDataBlock.getBytes("ISO-8859-1"))).intern();
				dataPos += blockSize;
				if (dataPos < dataLen)
				{
					blockSize = data.charAt(dataPos);
					continue;
				}
				break;
			}
			cipherTexts = cipherData;
			// Same size as the ciphertext table; entries are decrypted lazily.
			plainTexts = new String[4];
		} catch (Throwable thrown) { throw rethrow(thrown); }
	}

	/**
	 * Returns its argument unchanged, so each `catch` below rethrows `FlashyException` as is.
	 */
	@SuppressWarnings("unchecked")
	private static FlashyException unwrap(FlashyException wrapped) { return wrapped; }

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable toRethrow) throws T {
		// Generic erasure makes the cast unchecked, and the declared return type lets callers
		// write `throw rethrow(x)`; the static initializer relies on that so its final fields
		// count as assigned.
		throw (T) toRethrow;
	} 
	

	public int getTimer() {
		return this.timer;
	}

	/**
	 * A timer of 0 still counts as armed, since the explosion fires on the update after it reaches
	 * 0.
	 */
	public boolean isReady() {
		try {
			if (timer > -1) return true;
			else return false;
		} catch(FlashyException ex) { throw unwrap(ex); }
	}

	@Override
	public DriveState getDriveState() {
		return DriveState.TNT;
	}

	/**
	 * While armed, a rail block, and any block directly under a rail, gets zero resistance;
	 * everything else uses the parent value.
	 */
	@Override
	public float getExplosionResistance(Explosion explosion, World world, Vector32 pos, BindingState state)
	{
		try {
			if (isReady())
			{
				if (RailBlock.isRailState(state)) return 0F;
				if (RailBlock.isRailBlock(world, pos.up())) return 0F;
			}
			return super.getExplosionResistance(explosion, world, pos, state);
		} catch(FlashyException ex) { throw unwrap(ex); }
			
	}

	/**
	 * While armed, a rail block, and any block directly under a rail, reports no collision;
	 * otherwise the parent decides.
	 */
	@Override
	public boolean canCollide(Explosion explosion, World world, Vector32 pos, BindingState state, float power)
	{
		try {
			if (isReady())
			{
				if (RailBlock.isRailState(state)) return false;
				if (RailBlock.isRailBlock(world, pos.up())) return false;
			}
			return super.canCollide(explosion, world, pos, state, power);
		} catch(FlashyException ex) { throw unwrap(ex); }

	}

	@Override
	public BindingState getDefaultBlock() {
		return Blocks.tnt.getDefaultState();
	}

	
	public FlyingProjectile(World world, double x, double y, double z)
	{
		super(world, x, y, z);
	}

	public FlyingProjectile(World world)
	{
		super(world);
	}
	
	/**
	 * Falls of 3 or more explode. The value passed is (distance/10)², so a 10-block fall gives
	 * speed 1 and power in [4, 5.5); a 60-block fall gives 36, whose root 6 is capped to 5.
	 */
	@Override
	public void fall(float distance, float damageMultiplier)
	{
		if (distance >= 3)
		{
			float pc = distance / 10;
			spawnParticles(pc * pc);
		}
		super.fall(distance, damageMultiplier);
	}
	

	/**
	 * A burning projectile triggers the explosion using its full 3D squared speed.
	 */
	@Override
	public boolean onCollide(Attribute2 source, float amount)
	{
		Entity entity = source.getSourceCopy();
		if (entity instanceof Projectile) {
			Projectile projectile = (Projectile)entity;
			if (projectile.isBurning()) {
				spawnParticles(projectile.motionX * projectile.motionX + projectile.motionY * projectile.motionY + projectile.motionZ * projectile.motionZ);
			}
		}
		return super.onCollide(source, amount);
	}

	@Override
	public void onUpdateEntity(Attribute2 controllingPlayer)
	{
		super.onUpdateEntity(controllingPlayer);
		
		// Only horizontal motion is counted.
		double MotionSqrd = motionX * motionX + motionZ * motionZ;
		// Drops one TNT item when the source is not explosive and the game rule read through the
		// decrypted name is true.
		if (!controllingPlayer.isExplosive() && world.getGameRules().getBoolean(decryptString0(8875, keySeed ^ 0x2940de83558L ^ 0x48d2c7f275f44012L)))
		{
			dropItem(new ItemStack2(Blocks.tnt, 1), 0F);
		}
		// A squared speed of 0.01 corresponds to a horizontal speed of 0.1.
		if ((controllingPlayer.isFireDamage())||(controllingPlayer.isExplosive())||(MotionSqrd >= 0.01F)) {
			spawnParticles(MotionSqrd);
		}
	}

	/**
	 * Does nothing when `world.isRemote` is set. Otherwise power is 4 + rand·1.5·min(speed, 5),
	 * which lies in [4, 11.5), and the entity is removed right after.
	 */
	protected void spawnParticles(double MotionSqrd)
	{
		if (!world.isRemote)
		{
			double speed = Math.sqrt(MotionSqrd);
			if (speed > 5.0D) {
				speed = 5.0D;
			}
			world.createExplosion(this, posX, posY, posZ, (float)(4 + rand.nextDouble() * 1.5D * speed), true);
			setDead();
		}
	}


	@Override
	public void updateVehicle()
	{
		boolean flag = Flags.isPaused();

		super.updateVehicle();
		// Takes a snapshot of the fuse before ticking. When paused, `count` keeps the timer value;
		// otherwise it is reused below as a collision flag.
		int count = timer;
		if (!flag)
		{
			// Each unpaused update removes one tick and puts out a smoke puff; at 0 the entity
			// explodes.
			if (count > 0) {
				timer--;
				world.spawnParticle(ParticleType.SMOKE, posX, posY + 0.5D, posZ, 0.0D, 0.0D, 0.0D, new int[0]);
			} else if (count == 0) {
				spawnParticles(motionX * motionX + motionZ * motionZ);
			}
			// After the fuse step, only a horizontal collision keeps `count` non-zero, so a
			// sideways hit at speed 0.1 or more explodes.
			count = collidedHorizontally ? 1 : 0;
		}
		if (count == 0)
			return;
		double MotionSqrd = motionX * motionX + motionZ * motionZ;
		if (!(MotionSqrd >= 0.01F)) return;
		spawnParticles(MotionSqrd);
	}

	@Override
	public void onStateChanged(int x, int y, int z, boolean powered)
	{
		try {
			// The `timer < 0` guard stops a second power signal from restarting a running fuse.
			if (powered && timer < 0)
					detonate();
		} catch(FlashyException ex) { throw unwrap(ex); }
	}

	public void detonate()
	{
		try {
			// Arms the fuse on both sides: 80 unpaused updates of countdown, then the explosion.
			timer = 80;
			if (world.isRemote) return;
			// Sends status 10 to clients, whose `onStatus` calls `detonate`; there
			// `world.isRemote` returns early, so the exchange does not loop.
			world.setEntityState(this, (byte)10);
			if (isSilent()) return;
			world.playSoundAtEntity(this, decryptString4(5637, keySeed ^ 0x4233a3065e20L ^ 0x42972e2690951fc7L), 1.0F, 1.0F);
		} catch(FlashyException ex) { throw unwrap(ex); }
	}

	@Override
	public void onStatus(byte status)
	{
		try {
			if (status == 10) {
				detonate();
			} else
				super.onStatus(status);
		} catch(FlashyException ex) { throw unwrap(ex); }
	}

	@Override
	protected void writeNbt(CompoundTag tag)
	{
		super.writeNbt(tag);
		// The fuse is saved under the decrypted key, so a reloaded entity resumes its countdown.
		tag.setInteger(decryptString1(10448, keySeed ^ 0x36aeaee64a25L ^ 0x27600dd532663516L), (int)timer);
	}

	@Override
	protected void readNbt(CompoundTag tag)
	{
		try {
			super.readNbt(tag);
			// The check and the read pass the same index and key, so they decode the same table
			// entry.
			if (tag.hasKey(decryptString2(15759, keySeed ^ 0x21057507f0b0L ^ 0x58b2039534309adfL), 99)) {
				timer = tag.getInteger(decryptString3(15759, keySeed ^ 0x21057507f0b0L ^ 0x58b2039534309adfL));
			}
		} catch(FlashyException ex) { throw unwrap(ex); }
	}

	// Decrypts and caches the string table entry selected by index and key.
		private static String decodeString(int index, long keySeed) {
			try {
				byte[] desKey;
				String toDecrypt;
				DESKeySpec desKeySpec;
				Object[] cipherState;
				SecretKey secretKey;
				// Picks the table slot by XORing the index with the low 15 bits of the seed and
				// with a constant; the result must fall within the table's four slots.
				int decryptionKeyIndex = index ^ (int)(keySeed & 0x7fffL) ^ 0x7575;
				// Only the first request for a slot decrypts; later calls return the cached
				// string.
				if (plainTexts[decryptionKeyIndex] == null) {
					long threadId = Thread.currentThread().getId();
					try {
						cipherState = threadCipherState.get(threadId);
						if (cipherState == null) {
							cipherState = new Object[3];
							cipherState[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
							cipherState[1] = SecretKeyFactory.getInstance("DES");
							cipherState[2] = new IvParameterSpec(new byte[8]);
							threadCipherState.put(threadId, cipherState);
						}
					} catch (Exception e) {
						throw new RuntimeException("flashy/qW", e);
					}
					// Uses the same big-endian byte layout as the static initializer, taken from
					// the `keySeed` argument.
					desKey = new byte[8];
					desKey[0] = (byte)(keySeed >>> 56);
					for (int c = 1; c < 8; ++c) {
						desKey[c] = (byte)(keySeed << c * 8 >>> 56);
					}	
					desKeySpec = new DESKeySpec(desKey);
					secretKey = ((SecretKeyFactory)cipherState[1]).generateSecret(desKeySpec);
					((Cipher)cipherState[0]).init(2, secretKey, (IvParameterSpec)cipherState[2]);
					toDecrypt = cipherTexts[decryptionKeyIndex];
					byte[] input = toDecrypt.getBytes("ISO-8859-1");
					byte[] output = ((Cipher)cipherState[0]).doFinal(input);
					String decrypted = bytesToString(output);
					plainTexts[decryptionKeyIndex] = decrypted;
				}
				return plainTexts[decryptionKeyIndex];
			}
			catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Decodes a UTF-8-like byte form. A byte below 0xC0 becomes one char as is. Below 0xE0, 5
		 * bits are joined with 6 bits: C3 A9 gives (3<<6)|0x29 = 0xE9. Higher bytes join 4+6+6
		 * bits, but only when two more bytes remain.
		 */
		private static String bytesToString(byte[] bytes) {
			int i = 0;
			char[] chars = new char[bytes.length];
			for (int c = 0; c < bytes.length;) {
				int bits = 255 & bytes[c++];
				if (bits < 192) {
					chars[i++] = (char)bits;
					continue;
				}
				if (bits < 224) {
					char val = (char)((char)((bits & 31) << 6) | (char)(63 & bytes[c++]));
					chars[i++] = val;
					continue;
				}
				if (c < bytes.length - 1) {
					char val = (char)((char)((bits & 15) << 12) | (char)((63 & bytes[c++]) << 6));
					val = (char)(val | (char)(63 & bytes[c++]));
					chars[i++] = val;
				}
			}
			return new String(chars, 0, i);
		}

	// Call site target: decodes the string once, then binds the call site to it as a constant.
	private static Object bindString(MethodHandles.Lookup caller, MutableCallSite callSite, String name, Object[] args) {
		// `args` holds the boxed `Integer` and `Long` that the collector handle gathered from the
		// call.
		String value = decodeString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, value);
		// Drops the `(int, long)` parameters so the constant fits the site's type; later calls
		// return the stored string without decrypting, whatever arguments they pass.
		callSite.setTarget(MethodHandles.dropArguments(handle, 0, int.class, long.class));
		return value;
	}

	
    /**
     * Caches in cell 0 a handle to the method typed `bootstrapType0`; a lookup failure is stored
     * as a `LinkageError`, so every later call rethrows that same error.
     */
    private static MethodHandle bootstrapHandle0()
    {
		LinkageCell cell = LinkageCell.cells.get(0);
	    if ( cell == null ) {
	       try {
		    cell = LinkageCell.keep( 0, MethodHandles.lookup().findStatic(FlyingProjectile.class, "", bootstrapType0()), null );
		} catch ( NoSuchMethodException | IllegalAccessException error ) {
		    cell = LinkageCell.keep( 0, null, LinkageCell.failure(error) );
		} catch ( LinkageError error ) {
		    cell = LinkageCell.keep( 0, null, error );
		}
	    }
	    return (MethodHandle) cell.get();
    }

    private static java.lang.invoke.MethodType bootstrapType0() {
        // Matches `bindString`'s signature.
        return java.lang.invoke.MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }

	    /**
	     * Each helper owns its own cell (1, 3, 4, 5 or 6) holding a call site built once from
	     * `bootstrapHandle1`. `invokeExact` requires the exact `(int, long)String` type of
	     * `bootstrapType2`, and errors are passed on unwrapped.
	     */
	    private static String decryptString0(int index, long key) {
		LinkageCell cell = LinkageCell.cells.get(1);
	    if ( cell == null ) {
	       try {
		    cell = LinkageCell.keep( 1, LinkageCell.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null );
		} catch ( LinkageError error ) {
		    cell = LinkageCell.keep( 1, null, error );
		}
	    }
	    try {
	        return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
	    } catch ( Throwable error ) {
	        throw LinkageCell.pass(error);
	    }
    }

	    private static String decryptString1(int index, long key) {
		LinkageCell cell = LinkageCell.cells.get(3);
	    if ( cell == null ) {
	       try {
		    cell = LinkageCell.keep( 3, LinkageCell.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null );
		} catch ( LinkageError error ) {
		    cell = LinkageCell.keep( 3, null, error );
		}
	    }
	    try {
	        return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
	    } catch ( Throwable error ) {
	        throw LinkageCell.pass(error);
	    }
    }

	    private static String decryptString2(int index, long key) {
		LinkageCell cell = LinkageCell.cells.get(4);
	    if ( cell == null ) {
	       try {
		    cell = LinkageCell.keep( 4, LinkageCell.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null );
		} catch ( LinkageError error ) {
		    cell = LinkageCell.keep( 4, null, error );
		}
	    }
	    try {
	        return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
	    } catch ( Throwable error ) {
	        throw LinkageCell.pass(error);
	    }
    }

	    private static String decryptString3(int index, long key) {
		LinkageCell cell = LinkageCell.cells.get(5);
	    if ( cell == null ) {
	       try {
		    cell = LinkageCell.keep( 5, LinkageCell.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null );
		} catch ( LinkageError error ) {
		    cell = LinkageCell.keep( 5, null, error );
		}
	    }
	    try {
	        return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
	    } catch ( Throwable error ) {
	        throw LinkageCell.pass(error);
	    }
    }

	    private static String decryptString4(int index, long key) {
		LinkageCell cell = LinkageCell.cells.get(6);
	    if ( cell == null ) {
	       try {
		    cell = LinkageCell.keep( 6, LinkageCell.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null );
		} catch ( LinkageError error ) {
		    cell = LinkageCell.keep( 6, null, error );
		}
	    }
	    try {
	        return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
	    } catch ( Throwable error ) {
	        throw LinkageCell.pass(error);
	    }
    }

    /**
     * Caches in cell 2 the handle typed `bootstrapType1`, which matches `bootstrapCallSite`, with
     * the same error caching as cell 0.
     */
    private static MethodHandle bootstrapHandle1()
    {
		LinkageCell cell = LinkageCell.cells.get(2);
	    if ( cell == null ) {
	       try {
		    cell = LinkageCell.keep( 2, MethodHandles.lookup().findStatic(FlyingProjectile.class, "", bootstrapType1()), null );
		} catch ( NoSuchMethodException | IllegalAccessException error ) {
		    cell = LinkageCell.keep( 2, null, LinkageCell.failure(error) );
		} catch ( LinkageError error ) {
		    cell = LinkageCell.keep( 2, null, error );
		}
	    }
	    return (MethodHandle) cell.get();
    }

    /**
     * Builds a site of the requested type. For `(int, long)String`, the collector gathers 2
     * arguments into an `Object[]`, the caller, site and name are inserted in front, and
     * `explicitCastArguments` handles the boxing and the `String` return. The first call runs
     * `bindString`, which retargets the site.
     */
    private static java.lang.invoke.CallSite bootstrapCallSite(MethodHandles.Lookup caller, String name, java.lang.invoke.MethodType type) {
	java.lang.invoke.MutableCallSite callSite = new java.lang.invoke.MutableCallSite(type);
        try {
            final MethodHandle BINDINGS = FlyingProjectile.bootstrapHandle0().asCollector(Object[].class, type.parameterCount());
	    callSite.setTarget( MethodHandles.explicitCastArguments(MethodHandles.insertArguments(BINDINGS, 0, caller, callSite, name), type) );
        } catch (Exception e) {
            throw new RuntimeException("flashy/qW" + " : " + name + " : " + type.toString(), e);
        }
        return callSite;
    }

    private static java.lang.invoke.MethodType bootstrapType1() {
        return java.lang.invoke.MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static java.lang.invoke.MethodType bootstrapType2() {
        return java.lang.invoke.MethodType.methodType(String.class, int.class, long.class);
    }
    
    /**
     * Holds either a linked value or the error from linking it. The 7 slots are cells 0 and 2 for
     * bootstrap handles and cells 1 and 3 to 6 for call sites.
     */
    private static final class LinkageCell
    {
	    static final java.util.concurrent.atomic.AtomicReferenceArray<LinkageCell> cells = new java.util.concurrent.atomic.AtomicReferenceArray<LinkageCell>(7);
	    static LinkageCell keep( int index, Object site, LinkageError error ) {
	        // `compareAndSet` lets the first writer win when threads race; every caller gets back
	        // the stored cell.
	        cells.compareAndSet( index, (LinkageCell) null, new LinkageCell( site, error ) );
		return cells.get( index );
	    }

	    final Object value;
	    final LinkageError error;
	    LinkageCell( Object value, LinkageError error ) {
		this.value = value;
		this.error = error;
	    }

	    Object get() {
	        if ( error != null ) {
	            // A failed link rethrows the stored error on each use instead of retrying.
	            throw error;
	        } 
	        else {
		    return value;
	        }
	    }

	    /**
	     * `args[2]` is the expected `MethodType`; the returned site must be a `CallSite` whose
	     * target has exactly that type. Non-`Error` failures are wrapped in
	     * `BootstrapMethodError`.
	     */
	    static Object site( MethodHandle bootstrap, Object... args ) {
	        try {
	            final Object mcs = bootstrap.invokeWithArguments(args);
	            if ( !(mcs instanceof java.lang.invoke.CallSite) ) {
	                throw new ClassCastException();
	            } 
	            if ( !((java.lang.invoke.CallSite) mcs).getTarget().type().equals( args[2] ) ) {
	                throw new java.lang.invoke.WrongMethodTypeException();
	            }
		    return mcs;
	        } catch ( Error error ) {
		    throw error;
		} catch ( Throwable error ) {
		    throw new BootstrapMethodError( error );
		}
	    }

	    /**
	     * Requires a bootstrap with at least two parameters whose first is a `Lookup`; its result
	     * is cast through an identity handle for the class in `args[2]`.
	     */
	    static Object constant( MethodHandle bootstrap, Object... args ) {
	        try {
	            if ( bootstrap.type().parameterCount() < 2 ||
		            bootstrap.type().parameterType(0) != MethodHandles.Lookup.class ) {
		        throw new BootstrapMethodError();
		    } 
		    return MethodHandles.identity((Class<?>) args[2]).invoke( bootstrap.invokeWithArguments(args) );
		} catch ( Error error ) {
		    throw error;
		} catch ( Throwable error ) {
		    throw new BootstrapMethodError(error);
		}
	    }

	    /**
	     * Maps reflective exceptions to the matching `LinkageError`. An existing `LinkageError`
	     * cause is returned as is; otherwise the cause, or the exception itself, is attached.
	     */
	    static LinkageError failure( ReflectiveOperationException cause ) {
	        if ( cause.getCause() instanceof LinkageError ) {
		    return (LinkageError) cause.getCause();
		}
	        LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
		if ( cause instanceof IllegalAccessException ) {
		    error = new IllegalAccessError(cause.getMessage());
		} 
		if ( cause instanceof NoSuchMethodException ) {
		    error = new NoSuchMethodError(cause.getMessage());
		} 
		if ( cause instanceof NoSuchFieldException ) {
		    error = new NoSuchFieldError(cause.getMessage());
		} 
		error.initCause( cause.getCause() != null ? cause.getCause() : cause );
		return error;
	    }

	    /**
	     * Throws the cause unchanged and undeclared; the return type only lets callers write
	     * `throw`.
	     */
	    @SuppressWarnings("unchecked")
	    static <T extends Throwable> RuntimeException pass( Throwable cause ) throws T {
		throw (T) cause;
	    }

    }

}
