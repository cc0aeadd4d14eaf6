/*
 * Provides a player entity that takes its name and skin from the client's player list, falling
 * back to per-UUID defaults when there is no entry. Construction runs loadSkin, which builds a
 * resource location from the sanitized username. loadSkin either reuses an already loaded image
 * handler or attaches a new ImageLoader whose SkinnedPlayer$1 callback pads the image and sets
 * skinLocation. getFovMultiplier derives a view scale from flying state, movement speed, walk
 * speed and bow draw, then may pass it through a hook. Literal strings are stored DES-encrypted
 * and decrypted lazily, one per index, through cached call sites.
 */
package flashy;

import com.mojang.authlib.GameProfile;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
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

import org.apache.commons.io.FilenameUtils;

public abstract class SkinnedPlayer extends Player2 {

	/**
	 * Set by loadSkin when an existing handler reports loaded, or by setSkinLocation through the
	 * image callback; when non-null it takes priority over the player-list skin in
	 * getSkinLocation.
	 */
	private ResourceLocation skinLocation = null;
	/**
	 * Cipher objects keyed by the calling thread's id, so each thread initialises its own set; no
	 * code here removes entries.
	 */
	private static final Map cipherCache = new HashMap<>(13);
	/**
	 * Plaintexts filled lazily, indexed like encryptedStrings; a null slot means not yet
	 * decrypted.
	 */
	private static final String[] decryptedCache;
	/**
	 * Base key for this class; each method XORs it with its own constant to get the key it passes
	 * on.
	 */
	private static final long decryptKey = KeyChain.forClass(0xa66d9737f5f5f2e1L ^ 0x40b2c6adc0266d35L,
			0xcdd6021e4223eb0cL ^ 0x5f1b177212d6d5b3L, MethodHandles.lookup().lookupClass())
			.derive(0x8dec90ff7f41c39cL ^ 0x8dec7db38c89af93L);
	/**
	 * Ciphertexts kept as ISO-8859-1 strings, so each char maps back to exactly one byte.
	 */
	private static final String[] encryptedStrings;
	private static final String resourceName;
	/**
	 * Cached player-list entry, filled by getPlayerInfo on the first non-null lookup and not
	 * cleared here.
	 */
	public Player playerInfo;
	public static boolean assertionsDisabled;

	// Decodes the modified UTF-8 bytes produced by the string cipher.
	private static String decodeUtf(byte[] bytes)
	{
		int count = 0;
		int length;
		final char[] chars = new char[length = bytes.length];
		int index = 0;
		while (index < length)
		{
			int value;
			// A lead byte below 0xC0 maps directly to one char, e.g. 0x41 gives 'A'.
			if ((value = 255 & bytes[index]) < 192)
			{
				chars[count++] = (char) value;
				if (assertionsDisabled) {
					throw null;
				}
			}
			else if (value < 224)
			{
				// Two-byte form: the low five bits of the lead byte become bits 6 to 10, e.g. 0xC3
				// 0xA9 gives (3<<6)|0x29 = 0xE9.
				final char high = (char) ((char) (value & 31) << 6);
				++index;
				final char combined = (char) (high | (char) (bytes[index] & 63));
				chars[count++] = combined;
				if (assertionsDisabled) {
					throw null;
				}
			}
			else if (index < length - 2)
			{
				// Three-byte form, taken only when two more bytes remain: four lead bits, then six
				// and six.
				final char high = (char) ((char) (value & 15) << 12);
				++index;
				final char middle = (char) (high | (char) (bytes[index] & 63) << 6);
				++index;
				final char combined = (char) (middle | (char) (bytes[index] & 63));
				chars[count++] = combined;
			}

			// This shared increment steps past the last byte each branch consumed; a three-byte
			// lead too close to the end produces no char.
			++index;
			if (assertionsDisabled) {
				throw null;
			}
		}

		// Multi-byte forms yield one char each, so count can be below bytes.length and only the
		// filled prefix is used.
		return new String(chars, 0, count);
	}

	/**
	 * Static bridge that lets SkinnedPlayer$1 reach the private padding method.
	 */
	static BufferedImage scaleImage(SkinnedPlayer ox, BufferedImage nimage) {
		return ox.toPowerOfTwo(nimage);
	}

	private BufferedImage toPowerOfTwo(BufferedImage nimage) {
		// Starts from a 64x32 canvas and doubles both sides together, keeping the 2:1 ratio, until
		// it covers the image; e.g. a 100x100 image grows from 64x32 to 128x64 to 256x128.
		int w = 64;
		int h = 32;
		final int ores = nimage.getWidth();
		final int vres = nimage.getHeight();
		if (assertionsDisabled) {
			throw null;
		}
		while (w < ores || h < vres) {
			w *= 2;
			h *= 2;
		}
		if (assertionsDisabled) {
			throw null;
		}
		// Type 2 is TYPE_INT_ARGB, so the area outside the drawn image stays transparent.
		final BufferedImage newimage = new BufferedImage(w, h, 2);
		final Graphics g = newimage.getGraphics();
		// Drawn unscaled at the origin, so the source keeps its pixel size in the top-left corner.
		g.drawImage(nimage, 0, 0, null);
		g.dispose();
		return newimage;
	}

	/**
	 * Lets SkinnedPlayer$1.applyLocation set the private field.
	 */
	static void setSkinLocation(SkinnedPlayer ox, ResourceLocation newloc) {
		ox.skinLocation = newloc;
	}

	@Override
	public boolean isSpectator() {
		// Looks up by profile id on every call instead of using the cached playerInfo; a missing
		// entry counts as not spectating.
		final Player pn = GameClient2.getInstance().getPlayers().getPlayer(this.getGameProfile().getId());
		if (pn == null || pn.getKind() != GameMode.SPECTATOR) {
			return false;
		}
		if (assertionsDisabled) {
			throw null;
		}
		return true;
	}

	// Decrypts one entry of the string table on first use and caches it.
	private static String decryptString(int i_0, final long key) {
		try {
			// The low bits of key, XORed with fixed constants, turn the caller's index argument
			// into a table slot, so index and key must come as a matched pair.
			final int index = i_0 ^ (int) (key & (0x54d0ed03d4f180f2L ^ 0x54d0ed03d4f1ff0dL)) ^ (187092986 ^ 187081008);
			if (SkinnedPlayer.decryptedCache[index] == null) {
				Object[] decryptData;
				cache: {
					try {
						// The boxed thread id is the map key, so after its first call each thread
						// reuses its own Cipher, key factory and IV.
						final Long threadId = Thread.currentThread().getId();
						decryptData = (Object[]) SkinnedPlayer.cipherCache.get(threadId);
						if (decryptData != null) {
							break cache;
						}
						decryptData = new Object[] { Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8]) };
						SkinnedPlayer.cipherCache.put(threadId, decryptData);
					}
					catch (Exception e) {
						throw new RuntimeException("flashy/dE", e);
					}
					if (assertionsDisabled) {
						throw null;
					}
				}
				final byte[] keyBytes = new byte[8];
				// Spreads the 64-bit key big-endian into eight bytes: byte i holds bits 63-8i down
				// to 56-8i.
				keyBytes[0] = (byte) (key >>> 56);
				for (int i = 1; i < 8; ++i) {
					keyBytes[i] = (byte) (key << i * 8 >>> 56);
					if (assertionsDisabled) {
						throw null;
					}
				}
				final DESKeySpec keySpec = new DESKeySpec(keyBytes);
				// Mode 2 is Cipher.DECRYPT_MODE; re-initialising on each cache miss lets one
				// cached Cipher serve different keys.
				final SecretKey newKey = ((SecretKeyFactory) decryptData[1]).generateSecret(keySpec);
				((Cipher) decryptData[0]).init(2, newKey, (IvParameterSpec) decryptData[2]);
				final byte[] bytes = SkinnedPlayer.encryptedStrings[index].getBytes("ISO-8859-1");
				SkinnedPlayer.decryptedCache[index] = decodeUtf(((Cipher) decryptData[0]).doFinal(bytes));
			}
			return SkinnedPlayer.decryptedCache[index];
		}
		catch (Throwable t) {
			// Any failure, checked or not, is rethrown unchanged through the generic cast in
			// rethrow.
			throw rethrow(t);
		}
	}

	// Bootstrap for the string call sites.
	private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
		// The site starts unbound and is pointed at the resolver: the handle from constantHandle
		// collects the call's own arguments into an Object[] and is prefixed with lookup, site and
		// name.
		final MutableCallSite site = new MutableCallSite(type);
		try {
			final MethodHandle handle = constantHandle().asCollector(Object[].class, type.parameterCount());
			final Object[] args = new Object[3];
			args[0] = lookup;
			args[1] = site;
			args[2] = name;
			// explicitCastArguments makes the bound handle match the call type (int,long)String,
			// so invokeExact on the site target succeeds.
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, args), type));
		}
		catch (Exception e) {
			throw new RuntimeException("flashy/dE" + " : " + name + " : " + type.toString(), e);
		}
		if (assertionsDisabled) {
			throw null;
		}
		return site;
	}

	// Resolves a call site once, then binds it to the decrypted string.
	private static Object resolveConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
		// args holds the call's (int index, long key) pair, boxed by the collector.
		final String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
		final MethodHandle handle = MethodHandles.constant(String.class, value);
		final Class[] classes = new Class[2];
		classes[0] = int.class;
		classes[1] = long.class;
		// Rebinds the site to a constant that ignores both arguments, so later calls skip
		// decryption; this first call returns the value directly.
		site.setTarget(MethodHandles.dropArguments(handle, 0, classes));
		return value;
	}

	public SkinnedPlayer(final World world, final GameProfile profile) {
		super(world, profile);
		// Skin lookup happens during construction from the profile name; a null or empty name
		// leaves skinLocation null.
		this.loadSkin(profile.getName());
		PlayerHooks.register(this);
	}

	public static ResourceLocation getLocationFor(String username) {
		// Each method derives its own key from decryptKey, and it must match the constant index
		// passed to the string resolver.
		final long key = decryptKey ^ (0x3216a7269b90776fL ^ 0x3216ca1d656bfbc2L);
		// The username goes through StringUtil.removeMatches before being appended to the
		// decrypted prefix.
		return new ResourceLocation(resolveString4(1908229436 ^ 1908219780, 0x824495579cdbe06dL ^ 0xb7424ba051a3587cL ^ key) + StringUtil.removeMatches(username));
	}

	public String getPlayerName() {
		// Without a player-list entry the name comes from DefaultSkins for this UUID.
		final Player info = this.getPlayerInfo();
		if (info == null) {
			final String name = DefaultSkins.getDefaultName(this.getUniqueId());
			if (assertionsDisabled) {
				throw null;
			}
			return name;
		}
		return info.getPlayerName();
	}

	protected Player getPlayerInfo() {
		// Only a non-null result is cached, so a missing entry is looked up again on each call
		// until the player appears.
		if (this.playerInfo == null) {
			this.playerInfo = GameClient2.getInstance().getPlayers().getPlayer(this.getUniqueId());
			if (assertionsDisabled) {
				throw null;
			}
		}
		return this.playerInfo;
	}

	public boolean hasPlayerInfo() {
		return this.getPlayerInfo() != null;
	}

	public boolean hasSkin() {
		final Player info = this.getPlayerInfo();
		if (info == null || !info.hasSkin()) {
			return false;
		}
		if (assertionsDisabled) {
			throw null;
		}
		return true;
	}

	public ResourceLocation getSkinLocation() {
		// With Flags disabled no skin location is returned at all, not even one set by loadSkin.
		if (!Flags.isEnabled()) {
			return null;
		}
		if (this.skinLocation != null) {
			return this.skinLocation;
		}
		final Player info = this.getPlayerInfo();
		if (info == null) {
			if (assertionsDisabled) {
				throw null;
			}
			return null;
		}
		return info.getSkinLocation();
	}

	public ResourceLocation getDefaultSkinLocation() {
		// Without a player-list entry the fallback skin is picked by UUID through DefaultSkins.
		final Player info = this.getPlayerInfo();
		if (info == null) {
			final ResourceLocation fallback = DefaultSkins.getDefaultSkin(this.getUniqueId());
			if (assertionsDisabled) {
				throw null;
			}
			return fallback;
		}
		return info.getDefaultSkinLocation();
	}

	private void loadSkin(final String username) {
		final long key = decryptKey ^ (0xa96fba89774b06f0L ^ 0xa96fec38e74e5f20L);
		if (username == null || username.isEmpty()) {
			return;
		}
		if (assertionsDisabled) {
			throw null;
		}
		final String safeName = StringUtil.removeMatches(username);
		// Wraps the sanitized name in two decrypted pieces, then keeps only the base name, without
		// directory or extension, for the resource path.
		final String fileName = resolveString2(-494963913 ^ -494991766, 0x21c747976fdb95e0L ^ 0x58bde3127cf6d76cL ^ key) + safeName
				+ resolveString1(546108121 ^ 546082186, 0xadc19b6bccc1a450L ^ 0xce0f1cc21021ecd6L ^ key);
		final String copyPath = FilenameUtils.getBaseName(fileName);
		final ResourceLocation imageData = new ResourceLocation(resolveString3(2035708711 ^ 2035698972, 0x701c60ce445e6326L ^ 0xda8649e639eeacaL ^ key) + copyPath);
		final TextureManager manager = GameClient2.getInstance().getFlashyManager();
		final ImageProcessor texture = manager.getHandler(imageData);
		// An existing ImageLoader is reused: loaded true adopts the location at once, loaded false
		// returns and leaves skinLocation unset; a null state or another handler type falls
		// through to attach a fresh loader.
		if (texture != null && texture instanceof ImageLoader) {
			if (assertionsDisabled) {
				throw null;
			}
			final ImageLoader loader = (ImageLoader) texture;
			if (loader.loaded != null) {
				if (!loader.loaded) {
					return;
				}
				if (assertionsDisabled) {
					throw null;
				}
				this.skinLocation = imageData;
				if (assertionsDisabled) {
					throw null;
				}
				return;
			}
		}
		// The new loader passes its image through transformImage and sets skinLocation through
		// applyLocation on this callback.
		final SkinnedPlayer$1 skinCache = new SkinnedPlayer$1(this, imageData);
		manager.attach(imageData, new ImageLoader(null, fileName, null, skinCache));
	}

	public static ImageLoader getOrCreateTexture(final ResourceLocation textureLoc, final String username) {
		final long key = decryptKey ^ (0x96c9c3317d1747a0L ^ 0x96c9a08c25ab1da1L);
		final TextureManager manager = GameClient2.getInstance().getFlashyManager();
		// A loader is created only when none is registered at textureLoc; the result is cast to
		// ImageLoader, so another handler type registered there throws ClassCastException.
		ImageProcessor texture = manager.getHandler(textureLoc);
		if (texture == null) {
			final String format = resolveString5(-1474643222 ^ -1474640324, 0xf48310f47dc2f657L ^ 0xad29e87e22f33e80L ^ key);
			// The decrypted format string receives the sanitized username; the fallback skin is
			// chosen from the offline id for that name.
			texture = new ImageLoader(null, String.format(format, new Object[] { StringUtil.removeMatches(username) }), DefaultSkins.getDefaultSkin(getOfflineId(username)), new SkinImageFilter());
			manager.attach(textureLoc, texture);
		}
		return (ImageLoader) texture;
	}

	public float getFovMultiplier() {

		final boolean flag = Flags.isActive();
		float baseFov = 1.0f;

		// Flying adds 10 percent, and only when the flag is off.
		if (!flag && this.abilities.flying) {
			if (assertionsDisabled) {
				throw null;
			}
			baseFov *= 1.1f;
		}
		// Averages 1 with the speed ratio, e.g. a movement mean of 0.13 over a walk speed of 0.1
		// gives (1.3+1)/2 = 1.15.
		float fov = (float) (baseFov * ((this.getAttribute(AttributeSerializer.movementSpeed).getMean() / abilities.getWalkSpeed() + 1.0) / 2.0));
		final float walkSpeed = abilities.getWalkSpeed();
		if (flag) {
			// With the flag on, the result is the raw walk speed; it is returned directly unless
			// sneaking or blocking, in which case it goes to the hook.
			fov = walkSpeed;
			if (!this.isSneakingOrBlocking()) {
				return fov;
			}
		}
		else {
			if (walkSpeed != 0.0f) {
				if (assertionsDisabled) {
					throw null;
				}
			}
			// A zero walk speed divides by zero above, so a zero, NaN or infinite result resets to
			// 1.
			if (walkSpeed == 0.0f || Float.isNaN(fov) || Float.isInfinite(fov)) {
				fov = 1.0F;
			}
			if (this.isSneakingOrBlocking()) {
				if (assertionsDisabled) {
					throw null;
				}
				if (this.getActiveItem().getItem() == Items.bow) {
					if (assertionsDisabled) {
						throw null;
					}
					// Draw intensity is ticks over 20, squared below 1 and capped at 1; e.g. 10
					// ticks gives 0.25, scaling fov by 1 - 0.0375 = 0.9625.
					float intensity = this.getItemUseTicks() / 20.0f;
					if (intensity > 1.0f) {
						if (assertionsDisabled) {
							throw null;
						}
						intensity = 1.0f;
					}
					else {
						if (assertionsDisabled) {
							throw null;
						}
						intensity = intensity * intensity;
					}
					fov *= 1.0f - intensity * 0.15f;
				}
			}
			// With the flag off, the hook runs only when one is registered; otherwise the local
			// value is returned.
			final boolean hooked = HookRegistry.fovHook.exists();
			if (assertionsDisabled) {
				throw null;
			}
			if (!hooked) {
				return fov;
			}
		}
		// The hook receives this player and the boxed fov, and its float result is returned as is.
		final float result = HookRegistry.callFloat(HookRegistry.fovHook, new Object[] { this, fov });
		if (assertionsDisabled) {
			throw null;
		}
		return result;
	}

	/**
	 * The unchecked cast to T lets a checked throwable escape undeclared; the return type only
	 * lets callers write throw rethrow(t).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Holds one resolved value or linkage failure per slot, set once by compare-and-set so that
	 * concurrent resolvers share the first result stored.
	 */
	private static final class CallSiteCell
	{
		/**
		 * Slots 0, 2, 3, 4, 6 and 7 hold string call sites, slot 1 the bootstrap handle and slot 5
		 * the resolver handle.
		 */
		static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(8);
		final Object value;
		final LinkageError error;

		CallSiteCell(Object value, LinkageError error)
		{
			this.value = value;
			this.error = error;
		}

		static CallSiteCell keep(int cell, Object value, LinkageError error)
		{
			// A thread that loses the race discards its own result and returns the winner's cell.
			cells.compareAndSet(cell, null, new CallSiteCell(value, error));
			return cells.get(cell);
		}

		Object get()
		{
			// A stored error is rethrown on every access, so a failed resolution stays failed.
			if(error != null)
				throw error;
			else
				return value;
		}

		static Object site(MethodHandle bootstrap, Object ... arguments)
		{
			try
			{
				Object made = bootstrap.invokeWithArguments(arguments);
				// Accepts only a CallSite whose target type equals the requested type in
				// arguments[2]; errors pass through unchanged, and anything else is wrapped in
				// BootstrapMethodError.
				if(!(made instanceof CallSite))
					throw new ClassCastException();
				else if(!((CallSite)made).getTarget().type().equals(arguments[2]))
					throw new WrongMethodTypeException();
				else
					return made;
			}
			catch (Error error)
			{
				throw error;
			}
			catch (Throwable thrown)
			{
				throw new BootstrapMethodError(thrown);
			}
		}

		static Object constant(MethodHandle bootstrap, Object ... arguments)
		{
			try
			{
				// Requires a bootstrap that takes a Lookup first and at least two parameters;
				// identity on the class in arguments[2] casts the bootstrap's result to that
				// class.
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			}
			catch (Error error)
			{
				throw error;
			}
			catch (Throwable thrown)
			{
				throw new BootstrapMethodError(thrown);
			}
		}

		static LinkageError failure(ReflectiveOperationException thrown)
		{
			// Maps a reflective lookup failure to the matching LinkageError, e.g.
			// NoSuchMethodException to NoSuchMethodError, with IncompatibleClassChangeError as the
			// default, and keeps the cause.
			if(thrown.getCause() instanceof LinkageError)
				return (LinkageError)thrown.getCause();
			else
			{
				LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
				if(thrown instanceof IllegalAccessException)
					error = new IllegalAccessError(thrown.getMessage());

				if(thrown instanceof NoSuchMethodException)
					error = new NoSuchMethodError(thrown.getMessage());

				if(thrown instanceof NoSuchFieldException)
					error = new NoSuchFieldError(thrown.getMessage());

				error.initCause(thrown.getCause() == null?thrown:thrown.getCause());
				return error;
			}
		}

		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}

	private static String resolveString0(final int name, final long decryptKey) {
		// Resolves its call site once through the bootstrap and keeps it, or the linkage error, in
		// slot 0; each call then invokes the site target with the index and key.
		CallSiteCell cell = CallSiteCell.cells.get(0);
		if (cell == null) {
			try {
				cell = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			}
			catch (LinkageError error) {
				cell = CallSiteCell.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs the exact (int,long)String shape, which bootstrapSite guarantees.
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(name, decryptKey);
		}
		catch (Throwable thrown) {
			throw CallSiteCell.pass(thrown);
		}
	}

	private static MethodHandle bootstrapHandle() {
		// Kept in slot 1; a reflective failure is stored as a LinkageError and thrown on this call
		// and every later one.
		CallSiteCell cell = CallSiteCell.cells.get(1);
		if (cell == null) {
			try {
				cell = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(SkinnedPlayer.class, "", bootstrapType()), null);
			}
			catch (ReflectiveOperationException exception) {
				cell = CallSiteCell.keep(1, null, CallSiteCell.failure(exception));
			}
			catch (LinkageError error) {
				cell = CallSiteCell.keep(1, null, error);
			}
		}
		return (MethodHandle) cell.get();
	}

	private static MethodType bootstrapType() {
		// The (Lookup, String, MethodType)CallSite shape that bootstrapSite has.
		final Class<?>[] classes = { MethodHandles.Lookup.class, String.class, MethodType.class };
		return MethodType.methodType(CallSite.class, classes);
	}

	private static MethodType stringType() {
		// The (int, long)String shape of every string call site and of decryptString.
		final Class<?>[] classes = { int.class, long.class };
		return MethodType.methodType(String.class, classes);
	}

	private static String resolveString1(final int key, final long decryptKey) {
		// Same as resolveString0, using slot 2.
		CallSiteCell cell = CallSiteCell.cells.get(2);
		if (cell == null) {
			try {
				cell = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			}
			catch (LinkageError error) {
				cell = CallSiteCell.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(key, decryptKey);
		}
		catch (Throwable thrown) {
			throw CallSiteCell.pass(thrown);
		}
	}

	private static String resolveString2(final int key, final long decryptKey) {
		// Same as resolveString0, using slot 3.
		CallSiteCell cell = CallSiteCell.cells.get(3);
		if (cell == null) {
			try {
				cell = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			}
			catch (LinkageError error) {
				cell = CallSiteCell.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(key, decryptKey);
		}
		catch (Throwable thrown) {
			throw CallSiteCell.pass(thrown);
		}
	}

	private static String resolveString3(final int key, final long decryptKey) {
		// Same as resolveString0, using slot 4.
		CallSiteCell cell = CallSiteCell.cells.get(4);
		if (cell == null) {
			try {
				cell = CallSiteCell.keep(4, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			}
			catch (LinkageError error) {
				cell = CallSiteCell.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(key, decryptKey);
		}
		catch (Throwable thrown) {
			throw CallSiteCell.pass(thrown);
		}
	}

	private static MethodHandle constantHandle() {
		// Kept in slot 5: the resolver handle with the shape from constantType, failing the same
		// way as bootstrapHandle.
		CallSiteCell cell = CallSiteCell.cells.get(5);
		if (cell == null) {
			try {
				cell = CallSiteCell.keep(5, MethodHandles.lookup().findStatic(SkinnedPlayer.class, "", constantType()), null);
			}
			catch (ReflectiveOperationException exception) {
				cell = CallSiteCell.keep(5, null, CallSiteCell.failure(exception));
			}
			catch (LinkageError error) {
				cell = CallSiteCell.keep(5, null, error);
			}
		}
		return (MethodHandle) cell.get();
	}

	private static MethodType constantType() {
		// (Lookup, MutableCallSite, String, Object[])Object, the shape of resolveConstant.
		final Class<?>[] classes = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
		return MethodType.methodType(Object.class, classes);
	}

	private static String resolveString4(final int key, final long decryptKey) {
		// Same as resolveString0, using slot 6.
		CallSiteCell cell = CallSiteCell.cells.get(6);
		if (cell == null) {
			try {
				cell = CallSiteCell.keep(6, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			}
			catch (LinkageError error) {
				cell = CallSiteCell.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(key, decryptKey);
		}
		catch (Throwable thrown) {
			throw CallSiteCell.pass(thrown);
		}
	}

	private static String resolveString5(final int key, final long decryptKey) {
		// Same as resolveString0, using slot 7.
		CallSiteCell cell = CallSiteCell.cells.get(7);
		if (cell == null) {
			try {
				cell = CallSiteCell.keep(7, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			}
			catch (LinkageError error) {
				cell = CallSiteCell.keep(7, null, error);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(key, decryptKey);
		}
		catch (Throwable thrown) {
			throw CallSiteCell.pass(thrown);
		}
	}

	// Decrypts the packed, length-prefixed string table.
	static {
		try {
			// Decrypts the table once at class load with DES/CBC and PKCS5 padding, using the same
			// IV as decryptString and a key derived from decryptKey.
			final long key = SkinnedPlayer.decryptKey ^ (0xc635030a7274b704L ^ 0xc6356983213be4d0L);
			final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int opmode = 2;
			final SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			final byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (key >>> 56);
			for (int i = 1; i < 8; ++i) {
				keyBytes[i] = (byte) (key << i * 8 >>> 56);
				if (assertionsDisabled) {
					throw null;
				}
			}
			cipher.init(opmode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			// Six entries, matching the size of decryptedCache.
			final String[] array = new String[6];
			int n2 = 0;

			String data = "";
			int dataLength = "".length();
			// Each later entry's length is read from the char just before it; only the first
			// chunk's length is fixed.
			int chunkLength = 16;
			int pos = -1;
			table:
			while (true) {
				++pos;
				String chunk = data.substring(pos, pos + chunkLength);
				int pass = -1;
				if (assertionsDisabled) {
					throw null;
				}
				do {
					// Each chunk is decrypted, decoded and interned, then stored in order.
					final String decoded = decodeUtf(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
					switch (pass) {
						case 0: {
							array[n2++] = decoded;
							if ((pos += chunkLength) < dataLength) {
								chunkLength = data.charAt(pos);
								if (assertionsDisabled) {
									throw null;
								}
								break;
							}
							break table;
						}
						default: {
							array[n2++] = decoded;
							if ((pos += chunkLength) < dataLength) {
								chunkLength = data.charAt(pos);
								if (assertionsDisabled) {
									throw null;
								}
								continue table;
							}
							// When the first data run ends, the loop switches to a second run with
							// its own starting length, and pass 0 ends the loop at that run's end.
							data = "";
							dataLength = "".length();
							chunkLength = 56;
							pos = -1;
							break;
						}
					}
					++pos;
					chunk = data.substring(pos, pos + chunkLength);
					pass = 0;
				} while (!assertionsDisabled);
				throw null;
			}
			// Both tables must exist before resolveString0 runs, because decryptString reads them.
			encryptedStrings = array;
			decryptedCache = new String[6];
			// resourceName is resolved through the same call-site path as every other string.
			resourceName = resolveString0(1708384630 ^ 1708380799, 0x886d0b9502faffe4L ^ 0x9551cd465815f13fL ^ key);
			if (assertionsDisabled) {
				throw null;
			}
		}
		catch (Throwable t) {
			// Any failure during class setup is rethrown unchanged, so the class fails to
			// initialise.
			throw rethrow(t);
		}
	}
}
