/*
 * Builds and runs a two-column options screen: populate lays out one button per ActionType in two
 * groups plus two bottom buttons, draw paints the title, subtitle and an optional reload notice
 * above them, and handleEvent steps a binding through the ActionController and acts on the bottom
 * buttons. Each text shown comes from a five-entry string table that the static initializer fills
 * by DES-decrypting chunks. Each stringSiteN method resolves its text once through a
 * MutableCallSite whose target is then swapped for a constant. draw reads title, subtitle and
 * offset, which only populate sets.
 */
package flashy;

import java.io.IOException;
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


public class ScreenPanel
extends BaseScreen
{

	/**
	 * Screen shown again when button 200 or 201 is pressed, after the settings are saved.
	 */
	private final BaseScreen owner;
	/**
	 * Supplies each StaticSlot's label and applies the step when a slot is clicked.
	 */
	private final ActionController strategy;

	private String title;
	private String subtitle;
	/**
	 * Set true by handleEvent when a change needs a graphics reload; draw shows the notice line
	 * only while it is true.
	 */
	private boolean enabled;
	/**
	 * Y position of the subtitle, computed in populate from the number of rows the first group
	 * takes.
	 */
	private int offset;

	public ScreenPanel(final BaseScreen parent, final ActionController strategy)
	{
		this.owner = parent;
		this.strategy = strategy;
	}

	@Override
	public void populate()
	{
		// Each text lookup gets a key made of cipherKey mixed with method-specific constants, so
		// the same cipherKey yields different keys per method.
		final long key = cipherKey ^ (0x651d71f671d97374L ^ 0x651d1da97d100a81L);
		int slot = 0;
		this.title = StringFormatter.format(stringSite0(-1585059690 ^ -1585060894, 0xf68d9d6cc1a1610aL ^ 0xf75bf024058bbddaL ^ key), new Object[0]);
		this.subtitle = StringFormatter.format(stringSite1(779121091 ^ 779092644, 0xe253dbfd77d03ff7L ^ 0xf5160b20f4349b32L ^ key), new Object[0]);
		for (final ActionType type : primaryGroup)
		{
			if (type.isAnimated())
			{
				// Slot number maps to a grid: even slots go in the left column at width/2-155, odd
				// ones in the right at width/2+5, and every two slots move down one 24-pixel row.
				// For example, slot 3 lands at x=width/2+5, y=height/6+24.
				this.buttons.add(new AnimatedSlot(type.getId(), this.width / 2 - 155 + slot % 2 * 160, this.height / 6 + 24 * (slot >> 1), type));
			}
			else
			{
				this.buttons.add(new StaticSlot(type.getId(), this.width / 2 - 155 + slot % 2 * 160, this.height / 6 + 24 * (slot >> 1), type, this.strategy.getLabel(type)));
			}
			// Counts every entry, animated or not, so both kinds share one grid.
			slot++;
		}
		// the second group starts on a fresh row, one row below the subtitle
		if (slot % 2 == 1)
		{
			slot++;
		}
		// With the eight primary entries, slot is 8 here, so the subtitle sits at height/6+24*4+6
		// = height/6+102.
		this.offset = this.height / 6 + 24 * (slot >> 1) + 6;
		// Skips one full row for the subtitle, so with slot 8 the secondary entries start at slot
		// 10, row 5, y=height/6+120.
		slot += 2;
		for (final ActionType type : secondaryGroup)
		{
			if (type.isAnimated())
			{
				this.buttons.add(new AnimatedSlot(type.getId(), this.width / 2 - 155 + slot % 2 * 160, this.height / 6 + 24 * (slot >> 1), type));
			}
			else
			{
				this.buttons.add(new StaticSlot(type.getId(), this.width / 2 - 155 + slot % 2 * 160, this.height / 6 + 24 * (slot >> 1), type, this.strategy.getLabel(type)));
			}
			slot++;
		}
		// Bottom-left button, id 200, at height/6+168, below all grid rows.
		this.buttons.add(new Button(200, this.width / 2 - 155, this.height / 6 + 168, 150, 20,
				StringFormatter.format(stringSite2(463807680 ^ 463831018, 0x8046970cd85fd6c2L ^ 0xa619a38ef05bda49L ^ key), new Object[0])));
		final Button button = new Button(201, this.width / 2 + 5, this.height / 6 + 168, 150, 20,
				StringFormatter.format(stringSite3(751240021 ^ 751266492, 0x4fbdb3f6311aac3fL ^ 0x179cd7c464579275L ^ key), new Object[0]));
		// Because && binds tighter than ||, the button is enabled when graphics are supported and
		// have at least one option, or when isAvailable alone is true.
		button.enabled = client.getGraphics().isSupported() && client.getGraphics().getOptions().length > 0
				|| client.getGraphics().isAvailable();
		this.buttons.add(button);
	}

	@Override
	public void draw(final int x, final int y, final float partialTicks)
	{
		final long key = cipherKey ^ (0xd638b23ec27a6d39L ^ 0xd638e4e5857f6a81L);
		this.drawBackground();
		// Title centred at y=20, then the subtitle at the offset computed in populate.
		this.drawCenteredText(this.font,this.title,(float)(this.width / 2),20,16777215);
		this.drawCenteredText(this.font,this.subtitle,(float)(this.width / 2),this.offset,16777215);
		if (this.enabled)
		{
			// The notice goes one font line below the title, so it does not overlap the title
			// text.
			this.drawCenteredText(this.font,Alignment.NOTICE+StringFormatter.format(stringSite4(-183554667 ^ -183548922, 0x293fc0b963080361L ^ 0x144a5f70909f431fL ^ key),new Object[0]),(float)(this.width / 2),20+this.font.lineHeight,16777215);
		}
		// Called after the text so the buttons and their hover state are handled by the base
		// screen.
		super.draw(x,y,partialTicks);
	}

	@Override
	protected void handleEvent(final Button control)
	throws IOException
	{
		// Disabled buttons are ignored entirely, including ids 200 and 201.
		if (control.enabled)
		{
			// Ids below 100 are the grid slots. Their ids come from ActionType.getId in populate,
			// while 200 and 201 are the bottom buttons.
			if (control.index < 100 && control instanceof StaticSlot)
			{
				final ActionType binding = ((StaticSlot)control).getBinding();
				// Advances the binding by one step and then reads its new label, so the button
				// text always shows the stored value.
				this.strategy.adjust(binding,1);
				// The label is looked up by the button's id through ActionType.byId, which matches
				// the binding because populate gave each slot its type's id.
				control.text = this.strategy.getLabel(ActionType.byId(control.index));
				// EXTRA_LEFT and EXTRA_RIGHT are excluded, so changing them never raises the
				// reload notice.
				if (client.getGraphics().needsReload() && binding != ActionType.EXTRA_LEFT && binding != ActionType.EXTRA_RIGHT)
				{
					this.enabled = true;
				}
			}
			else if (control instanceof AnimatedSlot)
			{
				// Both reload entries trigger a graphics reload directly instead of setting the
				// notice.
				if (control.index == ActionType.RELOAD_LEFT.getId())
				{
					client.getGraphics().reload();
				}
				else if (control.index == ActionType.RELOAD_RIGHT.getId())
				{
					client.getGraphics().reload();
				}
				else if (client.getGraphics().needsReload())
				{
					this.enabled = true;
				}
			}
			// Checked after the slot branches, so ids 200 and 201 are handled here whatever their
			// button class is.
			if (control.index == 200)
			{
				client.settings.save();
				client.displayScreen(this.owner);
			}
			else if (control.index == 201)
			{
				client.settings.save();
				// Opens the follow-up screen with this panel as its parent, after saving the
				// settings like button 200 does.
				client.displayScreen(new ToggleListener2(this));
			}
		}
	}

	/**
	 * Entries laid out in the upper grid, in reading order: left, right, next row.
	 */
	private static final ActionType[] primaryGroup;
	private static final ActionType[] secondaryGroup;

	/**
	 * Ciphertexts filled once by the static initializer; decryptString reads them by index.
	 */
	private static final String[] encrypted;
	/**
	 * Lazily filled plaintexts, one per encrypted entry. A null entry means that string has not
	 * been decrypted yet.
	 */
	private static final String[] decoded;
	/**
	 * Long value obtained from CachedNode for this class. Every key used in this class is derived
	 * from it by XOR with constants.
	 */
	private static final long cipherKey = CachedNode.of(0x7175550b5b129007L ^ 0x87eff163f9e79641L, 0x513cd6197639e323L ^ 0xfccf1753ec0ee368L, MethodHandles.lookup().lookupClass()).derive(0xbe7446e78ea8bd89L ^ 0xbe7442d1b94cbc70L);
	/**
	 * Holds one Cipher, SecretKeyFactory and IV per thread id, so each thread initialises its own
	 * Cipher instead of sharing one.
	 */
	private static final Map cipherCache = new HashMap(13);

	static
	{
		try
		{
			final long ck = cipherKey ^ (0x8b06d7febdae8ec4L ^ 0x8b06945dd62639f6L);
			Cipher cf = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
	        byte[] keyBytes = new byte[0x8];
	        // The key bytes are ck in big-endian order. For example, ck=0x0102030405060708 gives
	        // bytes 01 02 03 04 05 06 07 08. Each later byte is made by shifting the wanted byte
	        // to the top and then down to the bottom.
	        keyBytes[0]  = (byte)(ck >>> 0x38);
	        for (int i = 1; i < 0x8; i++)
	        	keyBytes[i] = (byte)(ck << i*0x8 >>> 0x38);
	        DESKeySpec ks = new DESKeySpec(keyBytes);
			SecretKey s = skf.generateSecret(ks);
			cf.init(Cipher.DECRYPT_MODE,s,new IvParameterSpec(new byte[0x8]));
			final String[] table = new String[5];
			int kk = 0;
			// the string table is kept in two blobs of chunks; each further chunk is prefixed by its length
			final String[] blobs = { "", "" };
			final int[] firstChunks = { 40, 48 };
			for (int b = 0; b < blobs.length; b++)
			{
				final String ds = blobs[b];
				int skip = firstChunks[b];
				int c = -1;
				while (true)
				{
					// Steps over the length character. For the first chunk it moves c from -1 to
					// 0, so with a first length of 40 the chunk is chars 0 to 39, the next length
					// is read at char 40 and the next chunk starts at 41.
					c++;
					final byte[] bytes = ds.substring(c, c + skip).getBytes("ISO-8859-1");
					// Interned so equal plaintexts share one String instance.
					table[kk++] = bytesToString(cf.doFinal(bytes)).intern();
					if ((c += skip) >= ds.length())
						break;
					skip = ds.charAt(c);
				}
			}
			encrypted = table;
			decoded = new String[5];
			primaryGroup = new ActionType[] {
					ActionType.TOP_LEFT, ActionType.TOP_RIGHT, ActionType.UPPER_LEFT, ActionType.UPPER_RIGHT,
					ActionType.RELOAD_LEFT, ActionType.RELOAD_RIGHT, ActionType.LOWER_LEFT, ActionType.LOWER_RIGHT
			};
			secondaryGroup = new ActionType[] {
					ActionType.EXTRA_LEFT, ActionType.EXTRA_RIGHT
			};
		}
		catch (final Throwable t)
		{
			// Rethrows the failure unchanged, even a checked one, so class initialisation fails
			// with the real cause.
			throw rethrow(t);
		}
	}

	/**
	 * Throws the given Throwable through an unchecked cast to T, so checked exceptions pass
	 * without being wrapped. It never returns, and the return type only lets callers write throw
	 * rethrow(t).
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T
	{
		throw (T)thrown;
	}

	/**
	 * Turns decrypted bytes into chars using one-, two- or three-byte sequences chosen by the lead
	 * byte.
	 */
	private static String bytesToString(final byte[] data)
	{
		final char[] chars = new char[data.length];
		int index = 0;
		for (int lim = data.length, i = 0; i < lim;)
		{
			int x = data[i++] & 255;
			if (x < 192)
			{
				// Every byte below 0xC0, including 0x80 to 0xBF, is copied as a single char.
				chars[index++] = (char)x;
			}
			else if (x < 224)
			{
				// Two-byte form: five bits from the lead byte and six from the next. For example,
				// 0xC3 0xA9 gives (3<<6)|0x29 = 0xE9.
				chars[index++] = (char)((x & 31) << 6 | data[i++] & 63);
			}
			else if (i < lim - 1)
			{
				chars[index++] = (char)((x & 15) << 12 | (data[i++] & 63) << 6 | data[i++] & 63);
			}
		}
		return new String(chars,0,index);
	}

	private static String decryptString(final int k, final long ck)
	{
		try
		{
			// The table index is recovered from the caller's int, the low 15 bits of the key and a
			// fixed constant.
			int i = k ^ (int)(ck & 0x7FFF) ^ (-1253447297 ^ -1253452953);
			if (decoded[i] == null)
			{
				Object[] cache;
				byte[] bytes;
				try
				{
					final Long tidKey = Thread.currentThread().getId();
					cache = (Object[])cipherCache.get(tidKey);
					if (cache == null)
					{
						cipherCache.put(tidKey,cache = new Object[] {
							Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[0x8])
						});
					}
				}
				catch(final Exception e)
				{
					throw new RuntimeException("flashy/fJ",e);
				}
		        byte[] keyBytes = new byte[0x8];
		        keyBytes[0]  = (byte)(ck >>> 0x38);
		        for (int j = 1; j < 0x8; j++)
		        	keyBytes[j] = (byte)(ck << j*0x8 >>> 0x38);
		        DESKeySpec dks = new DESKeySpec(keyBytes);
		        // The Cipher is reinitialised with this call's key each time, because each call
		        // site passes its own key.
		        SecretKey s = ((SecretKeyFactory)cache[1]).generateSecret(dks);
		        ((Cipher)cache[0]).init(Cipher.DECRYPT_MODE,s,(IvParameterSpec)cache[2]);
				bytes = encrypted[i].getBytes("ISO-8859-1");
				// Storing the result means later calls with the same index skip decryption and
				// return the cached String.
				decoded[i] = bytesToString(((Cipher)cache[0]).doFinal(bytes));
			}
			return decoded[i];
		}
		catch (final Throwable t)
		{
			throw rethrow(t);
		}
	}

	/**
	 * Links a call site of the given type whose first call goes to the constant bootstrap with
	 * lookup, site and name prepended and the call's own arguments collected into an Object[].
	 */
	private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type)
	{
		final MutableCallSite site = new MutableCallSite(type);
		try
		{
			final MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
			// explicitCastArguments adapts the collector handle back to the exact site type so
			// invokeExact in the stringSite methods matches.
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, new Object[] { lookup, site, name }), type));
		}
		catch (final Exception e)
		{
			throw new RuntimeException("flashy/fJ" + " : " + name + " : " + type.toString(), e);
		}
		return site;
	}

	/**
	 * Records the outcome of one linkage step, either a value or the LinkageError it raised, in
	 * one of seven shared cells.
	 */
	private static final class CallSiteLinkage
	{
		final Object value;
		final LinkageError error;
		static final AtomicReferenceArray<CallSiteLinkage> cells =
				new AtomicReferenceArray<CallSiteLinkage>(7);

		CallSiteLinkage(final Object value, final LinkageError error)
		{
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet keeps only the first stored result, so threads that race here all get back
		 * the same cell contents.
		 */
		static CallSiteLinkage keep(final int i, final Object value,
				final LinkageError error)
		{
			cells.compareAndSet(i,null,new CallSiteLinkage(value,error));
			return cells.get(i);
		}

		/**
		 * Rethrows a stored failure, so a slot that failed to link fails the same way on every
		 * later call.
		 */
		Object get()
		{
			if (error != null)
				throw error;
			return value;
		}

		/**
		 * Runs a bootstrap with (lookup, name, type) and accepts the result only if it is a
		 * CallSite whose target type equals the requested type.
		 */
		static Object site(final MethodHandle bm, final Object... ctx)
		{
			try
			{
				final Object cs = bm.invokeWithArguments(ctx);
				if (!(cs instanceof CallSite))
					throw new ClassCastException();
				final MethodType odesc = (MethodType)ctx[2];
				final MethodType mdesc = ((CallSite)cs).getTarget().type();
				if (!mdesc.equals(odesc))
					throw new WrongMethodTypeException();
				return cs;
			}
			catch (final Error e)
			{
				throw e;
			}
			catch (final Throwable e)
			{
				throw new BootstrapMethodError(e);
			}
		}

		/**
		 * Runs a bootstrap that takes a Lookup first and at least two parameters, then checks the
		 * result against the Class in ctx[2] by passing it through an identity handle of that
		 * type.
		 */
		static Object constant(final MethodHandle bm, final Object... ctx)
		{
			try
			{
				if (bm.type().parameterCount() < 2 ||
						bm.type().parameterType(0) != MethodHandles.Lookup.class)
				{
					throw new BootstrapMethodError();
				}
				final Class<?> type = (Class<?>)ctx[2];
				final Object v = bm.invokeWithArguments(ctx);
				return MethodHandles.identity(type).invoke(v);
			}
			catch (final Error e)
			{
				throw e;
			}
			catch (final Throwable e)
			{
				throw new BootstrapMethodError(e);
			}
		}

		/**
		 * Maps a reflective exception to the matching LinkageError. A LinkageError cause is
		 * returned as it is, and otherwise the last matching check wins, with
		 * IncompatibleClassChangeError as the default.
		 */
		static LinkageError failure(final ReflectiveOperationException e)
		{
			if (e.getCause() instanceof LinkageError)
				return (LinkageError)e.getCause();
			LinkageError t = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException)
				t = new IllegalAccessError(e.getMessage());
			if (e instanceof NoSuchMethodException)
				t = new NoSuchMethodError(e.getMessage());
			if (e instanceof NoSuchFieldException)
				t = new NoSuchFieldError(e.getMessage());
			t.initCause(e.getCause() != null ? e.getCause() : e);
			return t;
		}

		static <T extends Throwable> RuntimeException
		pass(final Throwable e) throws T
		{
			throw (T)e;
		}
	}

	private static java.lang.invoke.MethodType bootstrapType()
	{
	  return MethodType.methodType(java.lang.invoke.CallSite.class, new Class[] { java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class });
	}

	private static java.lang.invoke.MethodType constantBootstrapType()
	{
	  return MethodType.methodType(java.lang.Object.class, new Class[] { java.lang.invoke.MethodHandles.Lookup.class, java.lang.invoke.MutableCallSite.class, java.lang.String.class, java.lang.Object[].class });
	}

	private static java.lang.invoke.MethodType stringSiteType()
	{
	  return MethodType.methodType(java.lang.String.class, new Class[] { Integer.TYPE, Long.TYPE });
	}

	/**
	 * Cell 5 caches the handle, or the failure, of a static method of this class with the
	 * signature of bootstrapConstant.
	 */
	private static MethodHandle constantBootstrapHandle()
	{
	  CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
	  if (linked == null)
	  {
	    try
	    {
	      linked = CallSiteLinkage.keep(5, MethodHandles.lookup().findStatic(ScreenPanel.class, "", constantBootstrapType()), null);
	    }
	    catch (final ReflectiveOperationException error)
	    {
	      linked = CallSiteLinkage.keep(5, null, CallSiteLinkage.failure(error));
	    }
	    catch (final LinkageError error)
	    {
	      linked = CallSiteLinkage.keep(5, null, error);
	    }
	  }
	  return (MethodHandle)linked.get();
	}

	/**
	 * Cell 1 caches the handle of a static method with the standard bootstrap signature (Lookup,
	 * String, MethodType) returning CallSite.
	 */
	private static MethodHandle stringBootstrapHandle()
	{
	  CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
	  if (linked == null)
	  {
	    try
	    {
	      linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ScreenPanel.class, "", bootstrapType()), null);
	    }
	    catch (final ReflectiveOperationException error)
	    {
	      linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
	    }
	    catch (final LinkageError error)
	    {
	      linked = CallSiteLinkage.keep(1, null, error);
	    }
	  }
	  return (MethodHandle)linked.get();
	}

	/**
	 * Runs on a site's first call: it decrypts the requested string, then rebinds the site to a
	 * constant that ignores its int and long arguments, so later calls return the same String
	 * without decrypting.
	 */
	private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] arguments)
	{
	  int index = ((Integer)arguments[0]).intValue();
	  long key = ((Long)arguments[1]).longValue();

	  String str = decryptString(index, key);
	  MethodHandle methodHandle = MethodHandles.constant(String.class, str);

	  Class<?>[] droppedTypes = new Class[2];
	  droppedTypes[0] = Integer.TYPE;
	  droppedTypes[1] = Long.TYPE;
	  methodHandle = MethodHandles.dropArguments(methodHandle, 0, droppedTypes);

	  site.setTarget(methodHandle);
	  // Returned so the first call gets the same value as later calls through the new target.
	  return str;
	}

	/**
	 * Uses cell 0. stringSite1 to stringSite4 follow the same steps with cells 2, 3, 4 and 6, so
	 * each has its own call site and cached string.
	 */
	private static String stringSite0(final int index, final long key)
	{
	  CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
	  if (linked == null)
	  {
	    try
	    {
	      linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
	    }
	    catch (final LinkageError error)
	    {
	      linked = CallSiteLinkage.keep(0, null, error);
	    }
	  }
	  try
	  {
	    // invokeExact needs the target's type to be exactly (int, long)String, which
	    // CallSiteLinkage.site has already checked.
	    return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
	  }
	  catch (final Throwable thrown)
	  {
	    throw CallSiteLinkage.pass(thrown);
	  }
	}

	private static String stringSite1(final int index, final long key)
	{
	  CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
	  if (linked == null)
	  {
	    try
	    {
	      linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
	    }
	    catch (final LinkageError error)
	    {
	      linked = CallSiteLinkage.keep(2, null, error);
	    }
	  }
	  try
	  {
	    return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
	  }
	  catch (final Throwable thrown)
	  {
	    throw CallSiteLinkage.pass(thrown);
	  }
	}

	private static String stringSite2(final int index, final long key)
	{
	  CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
	  if (linked == null)
	  {
	    try
	    {
	      linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
	    }
	    catch (final LinkageError error)
	    {
	      linked = CallSiteLinkage.keep(3, null, error);
	    }
	  }
	  try
	  {
	    return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
	  }
	  catch (final Throwable thrown)
	  {
	    throw CallSiteLinkage.pass(thrown);
	  }
	}

	private static String stringSite3(final int index, final long key)
	{
	  CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
	  if (linked == null)
	  {
	    try
	    {
	      linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
	    }
	    catch (final LinkageError error)
	    {
	      linked = CallSiteLinkage.keep(4, null, error);
	    }
	  }
	  try
	  {
	    return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
	  }
	  catch (final Throwable thrown)
	  {
	    throw CallSiteLinkage.pass(thrown);
	  }
	}

	private static String stringSite4(final int index, final long key)
	{
	  CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
	  if (linked == null)
	  {
	    try
	    {
	      linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
	    }
	    catch (final LinkageError error)
	    {
	      linked = CallSiteLinkage.keep(6, null, error);
	    }
	  }
	  try
	  {
	    return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
	  }
	  catch (final Throwable thrown)
	  {
	    throw CallSiteLinkage.pass(thrown);
	  }
	}
}
