/*
 * Models a short-lived textured particle entity. The constructors give it a random size, lifetime
 * and spray velocity. update() then moves it each tick under gravity and drag until its age passes
 * maxAge, and render() draws it as one camera-facing quad using the static camera fields. Setters
 * adjust color, alpha, sprite and atlas cell, and setAlpha also moves the particle between the
 * particle manager's opaque and translucent layers. The text used by toString and by the
 * render-pass errors is stored encrypted: the static initializer removes a first DES layer, and
 * each prefix method links a call site that decrypts its entry once through decrypt() and then
 * returns it as a constant.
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

public class Particle extends Entity
{
	/**
	 * Column of the 16×16 texture atlas cell; setTextureIndex derives it as index % 16 and
	 * nextTextureIndexX steps it.
	 */
	protected int textureIndexX;
	/**
	 * Per-thread {Cipher, SecretKeyFactory, IV} triples keyed by thread id, so that a thread
	 * reuses its own stateful Cipher rather than sharing one.
	 */
	private static final Map CIPHER_CACHE;
	/**
	 * Output of the first DES pass in the static initializer; decrypt() runs each slot through a
	 * second pass.
	 */
	private static final String[] ENCRYPTED_STRINGS;
	protected float green;
	protected float scale;
	public static boolean disabled;
	protected float blue;
	protected float gravity;
	protected boolean canCollide = true;
	protected int textureIndexY;
	protected float red;
	/**
	 * Ticks lived so far; update() compares its value before incrementing against maxAge, so a
	 * particle lives maxAge + 1 updates.
	 */
	protected int age;
	protected AnimatedSprite sprite;
	protected int maxAge;
	/**
	 * Base secret that each call site XORs with its own constant to form the long key passed to
	 * decrypt().
	 */
	private static final long KEY = KeyChain.of(0xfbd9c422afcf4001L, 0xb6c526149c0b4ccaL, MethodHandles.lookup().lookupClass()).derive(0xd46e7861ee16L);
	/**
	 * Camera position shared by all particles; render() subtracts it, so it has to be set before a
	 * frame's particles are drawn.
	 */
	public static double cameraX;
	protected float alpha;
	protected float randomOffsetX;
	protected float randomOffsetY;
	/**
	 * Lazily filled plaintext cache parallel to ENCRYPTED_STRINGS; a null slot means that entry
	 * has not been decrypted yet.
	 */
	private static final String[] DECRYPTED_STRINGS;
	public static double cameraY;
	public static double cameraZ;

	public float getBlue()
	{
		return this.blue;
	}

	public float getGreen()
	{
		return this.green;
	}

	@Override
	protected boolean canTriggerWalking()
	{
		return false;
	}

	@Override
	public void readEntityFromNBT(final CompoundTag tag)
	{

	}

	/**
	 * Starts with no motion, white, opaque and a 0.2 hitbox, with previous and last-tick positions
	 * equal to the spawn point so the first interpolated frame does not streak. Scale falls in [1,
	 * 2). maxAge = 4 / (r*0.9 + 0.1): r = 0 gives 40 and r near 1 gives 4.
	 */
	protected Particle(final World world, final double x, final double y, final double z)
	{
		super(world);
		this.alpha = 1.0f;
		this.setSize(0.2f, 0.2f);
		this.setPosition(x, y, z);
		this.prevPosX = x;
		this.lastTickPosX = x;
		this.prevPosY = y;
		this.lastTickPosY = y;
		this.prevPosZ = z;
		this.lastTickPosZ = z;
		this.blue = 1.0f;
		this.green = 1.0f;
		this.red = 1.0f;
		this.randomOffsetX = this.rand.nextFloat() * 3.0f;
		this.randomOffsetY = this.rand.nextFloat() * 3.0f;
		this.scale = (this.rand.nextFloat() * 0.5f + 0.5f) * 2.0f;
		this.maxAge = (int)(4.0f / (this.rand.nextFloat() * 0.9f + 0.1f));
		this.age = 0;
	}

	/**
	 * Scales the hitbox and the drawn size together; factor 2 on a fresh particle gives a 0.4 box
	 * and doubles scale.
	 */
	public Particle multiplyScale(final float factor)
	{
		this.setSize(0.2f * factor, 0.2f * factor);
		this.scale *= factor;
		return this;
	}

	/**
	 * One tick. When Flags.enabled() is true, an expired particle is marked dead but still moves
	 * this tick. Gravity subtracts 0.04*gravity from motionY, the entity moves, and all three axes
	 * keep 98% of their speed. Ground contact then removes another 30% from X and Z. When the flag
	 * is false the particle does not move, and the horizontal 30% cut applies on every tick after
	 * the first.
	 */
	public void update()
	{
		final boolean flag = Flags.enabled();
		this.prevPosX = this.posX;
		this.prevPosY = this.posY;
		this.prevPosZ = this.posZ;
		final int previousAge = this.age++;
		boolean slowDown = previousAge != 0;
		if (flag)
		{
			if (previousAge >= this.maxAge)
			{
				if (disabled)
				{
					throw null;
				}
				this.setDead();
				if (disabled)
				{
					throw null;
				}
			}
			this.motionY -= 0.04 * this.gravity;
			this.moveEntity(this.motionX, this.motionY, this.motionZ);
			this.motionX *= 0.9800000190734863;
			this.motionY *= 0.9800000190734863;
			this.motionZ *= 0.9800000190734863;
			slowDown = this.onGround;
			if (disabled)
			{
				throw null;
			}
		}
		if (!slowDown)
		{
			return;
		}
		this.motionX *= 0.699999988079071;
		if (disabled)
		{
			throw null;
		}
		this.motionZ *= 0.699999988079071;
	}

	/**
	 * Only crossing the 1.0 boundary moves the particle between layers: 1.0 to 0.5 moves it to
	 * translucent, 0.5 to 1.0 moves it back, and 0.5 to 0.7 moves nothing. The old alpha is
	 * compared before it is overwritten, so the assignment has to stay last.
	 */
	public void setAlpha(final float alpha)
	{
		if (this.alpha == 1.0f && alpha < 1.0f)
		{
			if (disabled)
			{
				throw null;
			}
			GameClient2.getInstance().particleManager.moveToTranslucentLayer(this);
			if (disabled)
			{
				throw null;
			}
		}
		else if (this.alpha < 1.0f && alpha == 1.0f)
		{
			if (disabled)
			{
				throw null;
			}
			GameClient2.getInstance().particleManager.moveToOpaqueLayer(this);
			if (disabled)
			{
				throw null;
			}
		}
		this.alpha = alpha;
	}

	/**
	 * Bootstrap for the string call sites. The initial target gathers the call's (int, long)
	 * arguments into an Object[] and calls the resolver with the lookup, this site and the name
	 * prepended, so the first invocation reaches resolve().
	 */
	private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType)
	{
		final MutableCallSite callSite = new MutableCallSite(methodType);
		try
		{
			final Object[] array = {null, callSite, s};
			array[0] = lookup;
			callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(resolverHandle().asCollector((Class)Object[].class, methodType.parameterCount()), 0, array), methodType));
		}
		catch (final Exception ex)
		{
			throw new RuntimeException("flashy/hn" + " : " + s + " : " + methodType.toString(), ex);
		}
		if (disabled)
		{
			throw null;
		}
		return callSite;
	}

	@Override
	protected void entityInit()
	{

	}

	// Decrypts the string at the given slot once and caches it.
	private static String decrypt(final int index, final long key)
	{
		try
		{
			final int slot = index ^ (int)(key & 0x7FFFL) ^ 0x5A3D;
			if (DECRYPTED_STRINGS[slot] == null)
			{
				Object[] cached;
				lookup:
				{
					try
					{
						// Cipher objects hold state between init and doFinal, so each thread
						// builds and caches its own triple on first use.
						final Long threadId = Thread.currentThread().getId();
						cached = (Object[])CIPHER_CACHE.get(threadId);
						if (cached != null)
						{
							break lookup;
						}
						cached = new Object[3];
						cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cached[1] = SecretKeyFactory.getInstance("DES");
						cached[2] = new IvParameterSpec(new byte[8]);
						CIPHER_CACHE.put(threadId, cached);
					}
					catch (final Exception ex)
					{
						throw new RuntimeException("flashy/hn", ex);
					}
					if (disabled)
					{
						throw null;
					}
				}
				// Spreads the long into eight big-endian key bytes: byte 0 holds bits 63–56 and
				// byte 7 holds bits 7–0.
				final byte[] keyBytes = new byte[8];
				keyBytes[0] = (byte)(key >>> 56);
				for (int i = 1; i < 8; ++i)
				{
					keyBytes[i] = (byte)(key << i * 8 >>> 56);
					if (disabled)
					{
						throw null;
					}
				}
				final SecretKey secretKey = ((SecretKeyFactory)cached[1]).generateSecret(new DESKeySpec(keyBytes));
				((Cipher)cached[0]).init(2, secretKey, (IvParameterSpec)cached[2]);
				// ISO-8859-1 maps each char 0–255 to exactly one byte, so the stored string turns
				// back into the raw ciphertext bytes.
				final byte[] bytes = ENCRYPTED_STRINGS[slot].getBytes("ISO-8859-1");
				DECRYPTED_STRINGS[slot] = decode(((Cipher)cached[0]).doFinal(bytes));
			}
			return DECRYPTED_STRINGS[slot];
		}
		catch (final Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * The given velocity gets up to ±0.4 jitter per axis and is then rescaled to length speed*0.4,
	 * where speed lies in [0.15, 0.45). A fixed 0.1 upward push is added to Y afterward, so
	 * particles tend to rise at first.
	 */
	public Particle(final World world, final double x, final double y, final double z, final double velocityX, final double velocityY, final double velocityZ)
	{
		this(world, x, y, z);
		this.motionX = velocityX + (Math.random() * 2.0 - 1.0) * 0.4000000059604645;
		this.motionY = velocityY + (Math.random() * 2.0 - 1.0) * 0.4000000059604645;
		this.motionZ = velocityZ + (Math.random() * 2.0 - 1.0) * 0.4000000059604645;
		float speed = (float)(Math.random() + Math.random() + 1.0) * 0.15f;
		final float length = FastMath.sqrt(this.motionX * this.motionX + this.motionY * this.motionY + this.motionZ * this.motionZ);
		this.motionX = this.motionX / length * speed * 0.4000000059604645;
		this.motionY = this.motionY / length * speed * 0.4000000059604645 + 0.10000000149011612;
		this.motionZ = this.motionZ / length * speed * 0.4000000059604645;
	}

	public void setColor(final float red, final float green, final float blue)
	{
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public float getAlpha()
	{
		return this.alpha;
	}

	private static RuntimeException propagate(final RuntimeException ex)
	{
		return ex;
	}

	// Decodes UTF-8 style byte sequences into a string.
	private static String decode(final byte[] array)
	{
		int count = 0;
		final int length = array.length;
		final char[] chars = new char[length];
		int i = 0;
		while (i < length)
		{
			final int value = 0xFF & array[i];
			if (value < 192)
			{
				chars[count++] = (char)value;
				if (disabled)
				{
					throw null;
				}
			}
			else if (value < 224)
			{
				final char high = (char)((char)(value & 0x1F) << 6);
				i++;
				chars[count++] = (char)(high | (char)(array[i] & 0x3F));
				if (disabled)
				{
					throw null;
				}
			}
			else if (i < length - 2)
			{
				final char high = (char)((char)(value & 0xF) << 12);
				i++;
				final char middle = (char)(high | (char)(array[i] & 0x3F) << 6);
				i++;
				chars[count++] = (char)(middle | (char)(array[i] & 0x3F));
			}
			i++;
			if (disabled)
			{
				throw null;
			}
		}
		return new String(chars, 0, count);
	}

	@Override
	public boolean canBeAttacked()
	{
		return false;
	}

	/**
	 * Joins the class name, position, RGBA color and age, separated by prefixes that are decrypted
	 * on the first call and constant after that.
	 */
	@Override
	public String toString()
	{
		final long key = KEY ^ 0x4ed890fb5a5cL;
		return this.getClass().getSimpleName()
				+ positionPrefix(32521, 0x7117d1752ff4d383L ^ key)
				+ this.posX + "," + this.posY + "," + this.posZ
				+ colorPrefix(25840, 0x42238a6c2394c87bL ^ key)
				+ this.red + "," + this.green + "," + this.blue + "," + this.alpha
				+ agePrefix(2322, 0x11212a2752ffa59aL ^ key)
				+ this.age;
	}

	/**
	 * Only a particle whose getRenderPass() returns 1 accepts a sprite. This class returns 0, so
	 * here the call throws unless getRenderPass is overridden.
	 */
	public void setSprite(final AnimatedSprite sprite)
	{
		final long key = KEY ^ 0x1d827c93b237L;
		final int layer = this.getRenderPass();
		if (layer == 1)
		{
			this.sprite = sprite;
			if (disabled)
			{
				throw null;
			}
			return;
		}
		throw new RuntimeException(spriteLayerError(13351, 0x39d574279e17f0c2L ^ key));
	}

	/**
	 * Only render pass 0 uses atlas indices. For example, index 35 gives column 3 and row 2.
	 */
	public void setTextureIndex(final int index)
	{
		final long key = KEY ^ 0x545a4eb8d900L;
		if (this.getRenderPass() != 0)
		{
			throw new RuntimeException(textureLayerError(20147, 0x1b254a7f4bcb6166L ^ key));
		}
		this.textureIndexX = index % 16;
		this.textureIndexY = index / 16;
	}

	public float getRed()
	{
		return this.red;
	}

	/**
	 * Decrypts the entry named by the first call's (index, key) arguments, then retargets the site
	 * to a constant that ignores both arguments, so later calls return the cached string directly.
	 */
	private static Object resolve(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array)
	{
		final Object value = decrypt(((Integer)array[0]).intValue(), ((Long)array[1]).longValue());
		final MethodHandle constant = MethodHandles.constant(String.class, value);
		final Class<Integer> clazz = Integer.TYPE;
		final Class<Long> clazz2 = Long.TYPE;
		mutableCallSite.setTarget(MethodHandles.dropArguments(constant, 0, new Class[] { clazz, clazz2 }));
		return value;
	}

	/**
	 * Scales X and Z but scales Y around the 0.1 upward bias the constructor added. For example,
	 * motionY 0.3 with factor 2 becomes (0.2 * 2) + 0.1 = 0.5.
	 */
	public Particle multiplyVelocity(final float factor)
	{
		this.motionX *= (double)factor;
		this.motionY = (this.motionY - 0.10000000149011612) * factor + 0.10000000149011612;
		this.motionZ *= (double)factor;
		return this;
	}

	@Override
	public void writeEntityToNBT(final CompoundTag tag)
	{

	}

	/**
	 * Builds one billboard quad of half-size 0.1*scale around the position, interpolated between
	 * the last two ticks by partialTicks. The rotation vectors give the camera-facing axes. UVs
	 * span 0.0624375, just under 1/16, so sampling stays inside the atlas cell unless a sprite
	 * supplies its own bounds.
	 */
	public void render(final VertexBuilder vertexBuilder, final Entity viewer, final float partialTicks, final float rotationX, final float rotationY, final float rotationZ, final float rotationXY, final float rotationXZ)
	{
		float minU = this.textureIndexX / 16.0f;
		float maxU = minU + 0.0624375f;
		float minV = this.textureIndexY / 16.0f;
		final boolean flag = Flags.enabled();
		float maxV = minV + 0.0624375f;
		final float size = 0.1f * this.scale;
		if (flag && this.sprite != null)
		{
			if (disabled)
			{
				throw null;
			}
			minU = this.sprite.getLeft();
			maxU = this.sprite.getRight();
			minV = this.sprite.getTop();
			maxV = this.sprite.getBottom();
		}
		final float x = (float)(this.prevPosX + (this.posX - this.prevPosX) * partialTicks - cameraX);
		final float y = (float)(this.prevPosY + (this.posY - this.prevPosY) * partialTicks - cameraY);
		final float z = (float)(this.prevPosZ + (this.posZ - this.prevPosZ) * partialTicks - cameraZ);
		final int brightness = this.getBrightnessForRender(partialTicks);
		// Splits packed brightness into its two lightmap coordinates; 0x00F000F0 gives 240 and
		// 240.
		final int lightU = brightness >> 16 & 0xFFFF;
		final int lightV = brightness & 0xFFFF;
		vertexBuilder.pos(x - rotationX * size - rotationXY * size, y - rotationY * size, z - rotationZ * size - rotationXZ * size).tex(maxU, maxV).color(this.red, this.green, this.blue, this.alpha).lightmap(lightU, lightV).endVertex();
		vertexBuilder.pos(x - rotationX * size + rotationXY * size, y + rotationY * size, z - rotationZ * size + rotationXZ * size).tex(maxU, minV).color(this.red, this.green, this.blue, this.alpha).lightmap(lightU, lightV).endVertex();
		vertexBuilder.pos(x + rotationX * size + rotationXY * size, y + rotationY * size, z + rotationZ * size + rotationXZ * size).tex(minU, minV).color(this.red, this.green, this.blue, this.alpha).lightmap(lightU, lightV).endVertex();
		vertexBuilder.pos(x + rotationX * size - rotationXY * size, y - rotationY * size, z + rotationZ * size - rotationXZ * size).tex(minU, maxV).color(this.red, this.green, this.blue, this.alpha).lightmap(lightU, lightV).endVertex();
	}

	public int getRenderPass()
	{
		return 0;
	}

	public void nextTextureIndexX()
	{
		this.textureIndexX += 1;
	}

	/**
	 * Rethrows any Throwable, checked ones included, without declaring it; the return type lets
	 * callers write "throw sneakyThrow(t)".
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
	{
		throw (T)thrown;
	}

	/**
	 * Cell 0 caches the resolver handle. A lookup failure is also cached, so every later call
	 * rethrows the same LinkageError instead of retrying.
	 */
	private static MethodHandle resolverHandle()
	{
		CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(0);
		if (callSiteLinkage == null)
		{
			try
			{
				callSiteLinkage = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(Particle.class, "", resolverType()), null);
			}
			catch (final ReflectiveOperationException ex)
			{
				callSiteLinkage = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(ex));
			}
			catch (final LinkageError linkageError)
			{
				callSiteLinkage = CallSiteLinkage.keep(0, null, linkageError);
			}
		}
		return (MethodHandle)callSiteLinkage.get();
	}

	private static MethodType resolverType()
	{
		return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
	}

	/**
	 * Cells 1 and 3–6 each hold one linked CallSite. Its target takes (int, long) and returns the
	 * decrypted text, using bootstrap() reached through the handle in cell 2.
	 */
	private static String agePrefix(final int n, final long l)
	{
		CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(1);
		if (callSiteLinkage == null)
		{
			try
			{
				callSiteLinkage = CallSiteLinkage.keep(1, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			}
			catch (final LinkageError linkageError)
			{
				callSiteLinkage = CallSiteLinkage.keep(1, null, linkageError);
			}
		}
		try
		{
			return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, l);
		}
		catch (final Throwable t)
		{
			throw CallSiteLinkage.pass(t);
		}
	}

	private static MethodHandle bootstrapHandle()
	{
		CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(2);
		if (callSiteLinkage == null)
		{
			try
			{
				callSiteLinkage = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(Particle.class, "", bootstrapType()), null);
			}
			catch (final ReflectiveOperationException ex)
			{
				callSiteLinkage = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(ex));
			}
			catch (final LinkageError linkageError)
			{
				callSiteLinkage = CallSiteLinkage.keep(2, null, linkageError);
			}
		}
		return (MethodHandle)callSiteLinkage.get();
	}

	private static MethodType bootstrapType()
	{
		return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
	}

	private static MethodType siteType()
	{
		return MethodType.methodType(String.class, Integer.TYPE, Long.TYPE);
	}

	private static String colorPrefix(final int n, final long l)
	{
		CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(3);
		if (callSiteLinkage == null)
		{
			try
			{
				callSiteLinkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			}
			catch (final LinkageError linkageError)
			{
				callSiteLinkage = CallSiteLinkage.keep(3, null, linkageError);
			}
		}
		try
		{
			return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, l);
		}
		catch (final Throwable t)
		{
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String positionPrefix(final int n, final long l)
	{
		CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(4);
		if (callSiteLinkage == null)
		{
			try
			{
				callSiteLinkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			}
			catch (final LinkageError linkageError)
			{
				callSiteLinkage = CallSiteLinkage.keep(4, null, linkageError);
			}
		}
		try
		{
			return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, l);
		}
		catch (final Throwable t)
		{
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String spriteLayerError(final int n, final long l)
	{
		CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(5);
		if (callSiteLinkage == null)
		{
			try
			{
				callSiteLinkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			}
			catch (final LinkageError linkageError)
			{
				callSiteLinkage = CallSiteLinkage.keep(5, null, linkageError);
			}
		}
		try
		{
			return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, l);
		}
		catch (final Throwable t)
		{
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String textureLayerError(final int n, final long l)
	{
		CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(6);
		if (callSiteLinkage == null)
		{
			try
			{
				callSiteLinkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			}
			catch (final LinkageError linkageError)
			{
				callSiteLinkage = CallSiteLinkage.keep(6, null, linkageError);
			}
		}
		try
		{
			return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, l);
		}
		catch (final Throwable t)
		{
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Write-once slots for lazily linked handles and call sites, each holding either a value or
	 * the LinkageError raised while building it.
	 */
	private static final class CallSiteLinkage
	{
		static final AtomicReferenceArray<CallSiteLinkage> cells;
		final Object value;
		final LinkageError error;

		CallSiteLinkage(final Object value, final LinkageError error)
		{
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet keeps the first stored result when threads race, and both callers then
		 * read back that same winner.
		 */
		static CallSiteLinkage keep(final int cell, final Object value, final LinkageError error)
		{
			CallSiteLinkage.cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
			return CallSiteLinkage.cells.get(cell);
		}

		Object get()
		{
			if (this.error != null)
			{
				throw this.error;
			}
			return this.value;
		}

		/**
		 * Runs a bootstrap the way invokedynamic linking does. It checks that the result is a
		 * CallSite whose target type matches the requested MethodType in array[2], and wraps any
		 * non-Error failure in BootstrapMethodError.
		 */
		static Object site(final MethodHandle methodHandle, final Object... array)
		{
			try
			{
				final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
				if (!(invokeWithArguments instanceof CallSite))
				{
					throw new ClassCastException();
				}
				if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2]))
				{
					throw new WrongMethodTypeException();
				}
				return invokeWithArguments;
			}
			catch (final Error error)
			{
				throw error;
			}
			catch (final Throwable cause)
			{
				throw new BootstrapMethodError(cause);
			}
		}

		/**
		 * Calls a bootstrap that takes a Lookup first and at least two parameters, and casts its
		 * result to the class in array[2] through an identity handle.
		 */
		static Object constant(final MethodHandle methodHandle, final Object... array)
		{
			try
			{
				if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class)
				{
					throw new BootstrapMethodError();
				}
				final Class<?> clazz = (Class<?>)array[2];
				return MethodHandles.identity(clazz).invoke(methodHandle.invokeWithArguments(array));
			}
			catch (final Error error)
			{
				throw error;
			}
			catch (final Throwable cause)
			{
				throw new BootstrapMethodError(cause);
			}
		}

		/**
		 * Maps a reflective exception to its LinkageError counterpart, such as
		 * NoSuchMethodException to NoSuchMethodError. It reuses the cause when that is already a
		 * LinkageError.
		 */
		static LinkageError failure(final ReflectiveOperationException ex)
		{
			if (ex.getCause() instanceof LinkageError)
			{
				return (LinkageError)ex.getCause();
			}
			LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
			if (ex instanceof IllegalAccessException)
			{
				linkageError = new IllegalAccessError(ex.getMessage());
			}
			if (ex instanceof NoSuchMethodException)
			{
				linkageError = new NoSuchMethodError(ex.getMessage());
			}
			if (ex instanceof NoSuchFieldException)
			{
				linkageError = new NoSuchFieldError(ex.getMessage());
			}
			linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
			return linkageError;
		}

		static <T extends Throwable> RuntimeException pass(final Throwable t) throws T
		{
			throw (T)t;
		}

		static
		{
			cells = new AtomicReferenceArray<CallSiteLinkage>(7);
		}
	}

	/**
	 * Builds the cipher from the derived key, then reads each blob as length-prefixed segments.
	 * The first segment has a fixed length (16 or 72), and each later segment's length is the char
	 * just before it.
	 */
	static
	{
		try
		{
			CIPHER_CACHE = new HashMap<>(13);
			final long key = KEY ^ 0x764971350e20L;
			final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final int mode = 2;
			final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			final byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte)(key >>> 56);
			for (int i = 1; i < 8; ++i)
			{
				keyBytes[i] = (byte)(key << i * 8 >>> 56);
				if (disabled)
				{
					throw null;
				}
			}
			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			final String[] strings = new String[5];
			int count = 0;
			String data = "";
			int length = data.length();
			int chunk = 16;
			int index = -1;
			while (true)
			{
				final String part = data.substring(++index, index + chunk);
				if (disabled)
				{
					throw null;
				}
				strings[count++] = decode(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
				if ((index += chunk) >= length)
				{
					break;
				}
				chunk = data.charAt(index);
				if (disabled)
				{
					throw null;
				}
			}
			data = "";
			length = data.length();
			chunk = 72;
			index = -1;
			while (true)
			{
				final String part = data.substring(++index, index + chunk);
				if (disabled)
				{
					throw null;
				}
				strings[count++] = decode(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
				if ((index += chunk) >= length)
				{
					break;
				}
				chunk = data.charAt(index);
				if (disabled)
				{
					throw null;
				}
			}
			// Only the ciphertext array is filled here; the plaintext array starts empty and
			// decrypt() fills it one slot at a time.
			ENCRYPTED_STRINGS = strings;
			DECRYPTED_STRINGS = new String[5];
			if (disabled)
			{
				throw null;
			}
		}
		catch (final Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}
}
