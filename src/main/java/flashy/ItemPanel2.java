/*
 * A scrollable panel that lists the client's timer entries for one category and sends input only
 * to the eight rows currently in view. The constructor builds one KeyBindWidget for each entry
 * whose kind matches the category. onMove draws a frame and a header, then positions the visible
 * rows. The header text is the category name passed through five replaceAll calls whose arguments
 * come from the stringSite helpers. Each helper links a call site once, caches the outcome in a
 * CallLinkage slot, and on its first call gets a string by a two-stage DES decryption set up in
 * the static initializer.
 */
package flashy;

import java.awt.Color;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Children are stored in registry order, and scrollIndex selects the window [scrollIndex,
 * scrollIndex + 8) that every event handler below respects.
 */
public class ItemPanel2 extends ContainerElement {

	/**
	 * Computed once at class load; the static block's DES key and the per-call key in onMove are
	 * both XORed from it, and Java's textual order initializes it before that block runs.
	 */
	private static final long token = CachedNode.combine(0xe70be84436d48b1aL ^ 0x8347832af0c9078fL, 0xf83ef68b4d0e939L ^ 0xfcea2a370322789aL, MethodHandles.lookup().lookupClass()).findNext(0x5bb4e89484cd8dddL ^ 0x5bb41ec49e321d88L);
	public Category category;
	private ItemPanel pageSource;
	/**
	 * Index of the first visible child; onScroll keeps it between 0 and children.size() - 8.
	 */
	private int scrollIndex;

	public ItemPanel2(Panel2 handler, ItemPanel pageSource, Category category, double posX, double posY,
			double width, double height) {
		super(handler, posX, posY, width, height);
		this.pageSource = pageSource;
		this.category = category;
		this.scrollIndex = 0;
		// Each widget's stored y starts at posY and grows by 20 per matching entry, but onMove
		// places rows at 25-pixel steps from the handler, so this value only seeds the widget.
		double xOffset = posY;

		Iterator iterator = Client.instance.timer.getEntries().values().iterator();
		while (iterator.hasNext()) {

			LabeledElement data = (LabeledElement) iterator.next();

			// This runs before the category test, so an empty selection is filled from the first
			// registry entry visited, even one of another category.
			if(pageSource.getSelected() == null) pageSource.setSelected(data);

			if(data.getKind().equals(category)) {

				this.children.add(new KeyBindWidget(handler, pageSource, this, data, posX, xOffset, 148.0, 25.0, null));
				xOffset += 20.0;

			}

		}
	}

	@Override
	public void onMove(double x, double y) {
// Per-call key mixed into the long argument of every stringSite call below; decryptString uses
// that long both to recover the slot index and as the DES key.
long stringKey = token ^ (0x482353dab02749ffL ^ 0x48237bcfdc8f5a38L);
// When the flag is off, only the frame and header are drawn and no child is moved.
boolean enabled = Flags.isEnabled();
if (enabled) {
if (this.children.size() > 8) {
	double miscScrollY = (((this.height) / this.children.size()));

	if (this.children.size() > 8) {

		double scrollBarHeight = ((this.height) - ((this.children.size() - 8) * miscScrollY));

	}

	double scrollBarOffset = ((miscScrollY) * this.scrollIndex);

}
}

// Each replaceAll takes its regex and replacement from a pair of string helpers; after the first
// call, each helper's call site returns its string without decrypting again.
String string = this.category.name()

	.replaceAll(stringSite8((int) ((long) 1524322714 ^ 1524327144), 0x552f69aa9490af42L ^ 0x141eda944aa49100L ^ stringKey), stringSite9((int) ((long) 333108806 ^ 333090663), 0x95db18068aa22712L ^ 0xa4c274a47c76f307L ^ stringKey))

	.replaceAll(stringSite6((int) ((long) -1951823168 ^ -1951810292), 0x9a228a489a1d36e8L ^ 0x9522c51593988c1dL ^ stringKey), stringSite7((int) ((long) -486734593 ^ -486707590), 0x3cdf98f1953c33e1L ^ 0x29a08cff4f5ad453L ^ stringKey))

	.replaceAll(stringSite4((int) ((long) -1703099256 ^ -1703111126), 0x3ae49448ff08f867L ^ 0x6c627000518a27f7L ^ stringKey), stringSite5((int) ((long) 658688748 ^ 658682538), 0x9ea24d67a95a2c91L ^ 0xe8efe27e766f59efL ^ stringKey))

	.replaceAll(stringSite2((int) ((long) 326137109 ^ 326138378), 0x351d9739d8e7c991L ^ 0x415452c6ae4dcbb8L ^ stringKey), stringSite3((int) ((long) -1329519211 ^ -1329508094), 0x382b0506e4470d82L ^ 0x5b7c3ed28d977424L ^ stringKey))

	.replaceAll(stringSite0((int) ((long) -234187009 ^ -234177600), 0xda68021dab73cfbL ^ 0x6e4dee81d7081cf1L ^ stringKey), stringSite1((int) ((long) 1035815452 ^ 1035825353), 0x154212c99d766aa4L ^ 0x74ce15f9554cdd42L ^ stringKey));

ShapeRenderer.drawRect(this.handler.getX() + 25, this.handler.getY() + 19, this.handler.getX() + 177, this.handler.getY() + 276.7, new Color(32, 31, 32).getRGB());
// The circle's x follows the rendered header width, so longer category names push it right by the
// same number of pixels.
ShapeRenderer.drawFilledCircle(FontRegistry.font27pt32.getStringWidth(string) + 50 + this.handler.getX(), this.handler.getY() + 46, 13.0F, (int) ((long) 736567830 ^ 723023849));

FontRegistry.font25pt42.drawString(string, this.handler.getX() + 30, this.handler.getY() + 30, new Color(255, 255, 255).getRGB());
FontRegistry.font12pt9.drawText("", this.handler.getX() + 30, this.handler.getY() + 267, new Color(255, 255, 255).getRGB());
if (enabled) {
// The x offset is 4 for a one-digit count and 9 otherwise, on top of subtracting the count's
// rendered width.
if (Client.instance.timer.findByCategory(category).size() < 10) {
	FontRegistry.font25pt42.drawString("", FontRegistry.font27pt32.getStringWidth(string) + 40 + this.handler.getX() - FontRegistry.font27pt32.getStringWidth(Client.instance.timer.findByCategory(category).size() + "") + 4, this.handler.getY() + 30, new Color(255, 255, 255).getRGB());
} else {
	FontRegistry.font25pt42.drawString("", FontRegistry.font27pt32.getStringWidth(string) + 40 + this.handler.getX() - FontRegistry.font27pt32.getStringWidth(Client.instance.timer.findByCategory(category).size() + "") + 9, this.handler.getY() + 30, new Color(255, 255, 255).getRGB());
}
}
// index counts only the rows drawn, so visible rows stack from y + 50 in 25-pixel steps whatever
// their list position; with scrollIndex 2 and 12 children, children 2 to 9 land at y + 50, y + 75,
// up to y + 225.
int index = 0;
for (Element element : this.children) {
if(enabled) {
	if (((this.children.indexOf(element) >= this.scrollIndex) && (this.children.indexOf(element) < this.scrollIndex + 8))) {
		element.onMove(this.handler.getX() + element.posX, 50 + this.handler.getY() + ((25) * index));
		index++;
	}
}
}
	}

	@Override
	public void onScroll(int scrollDelta) {
		// Scrolling reacts only when the mouse x lies between handler x + posX and handler x +
		// width; the right edge uses width alone, not posX + width.
		if ((!((this.handler.getMouseX() < (this.handler.getX() + this.posX)) || (this.handler.getMouseX() > (this.handler.getX() + this.width))))) {

			// A delta of 1 scrolls down and any other value scrolls up. With 11 children the index
			// can reach 3 (11 - 8); with 8 or fewer, children.size() - 8 is at most 0, so it never
			// moves down.
			if (scrollDelta == 1) {
				if (this.scrollIndex < (this.children.size() - 8)) this.scrollIndex++;
			} else if (this.scrollIndex > 0) this.scrollIndex--;

			// Runs after scrollIndex changes, so the scroll reaches the children in the new
			// window, not the old one.
			for (Element element : this.children) {

				if ((this.children.indexOf(element) >= this.scrollIndex)
						&& (this.children.indexOf(element) < (this.scrollIndex + 8))) {

					element.onScroll(scrollDelta);

				}

			}

		}
	}

	@Override
public void initGui() {
// Only children in the current window are initialized here; rows that scroll into view later get
// no initGui call from this method.
for (Element element : this.children) {
	if ((this.children.indexOf(element) >= this.scrollIndex)
			&& (this.children.indexOf(element) < (this.scrollIndex + 8))) {
		element.initGui();
	}
}
}

	public static boolean assertionsDisabled;

	private static CallSite bootstrapCallSite(MethodHandles.Lookup caller, String name, MethodType type) {
		// The returned site starts without a target; setTarget below installs a handle that runs
		// the DES bootstrap when the site is first invoked.
		MutableCallSite linkage = new MutableCallSite(type);
		try {
			// Call the actual bootstrap method
			MethodHandle bootstrap = ItemPanel2.bootstrapHandle0().asCollector(Object[].class, type.parameterCount());

			Object[] args = new Object[3];
			args[0] = caller;
			args[1] = linkage;
			args[2] = name;
			// insertArguments binds the caller, the site and the name as the first three bootstrap
			// arguments, and explicitCastArguments adapts the Object result and boxed parameters
			// to the exact requested type so invokeExact works.
			linkage.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(bootstrap, 0, args), type));

		} catch (Exception e) {
			// A problem occurred during bootstrap
			throw new RuntimeException(new StringBuilder("flashy/Jo").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
		}

		return linkage;
	}

	/**
	 * Holds the output of the first DES stage, one char per byte as read back through ISO-8859-1;
	 * decryptString decrypts each entry a second time with a per-call key.
	 */
	private static final String[] encryptedStrings;

	/**
	 * Lazily filled cache parallel to encryptedStrings; a null slot means that string has not been
	 * decrypted yet.
	 */
	private static final String[] decryptedStrings;

	/**
	 * Maps a thread id to that thread's Cipher, key factory and IV, so a thread reuses its own
	 * Cipher rather than sharing one instance.
	 */
	private static final Map cipherCache = new HashMap(13);

	static {
		try {
			// Setup the DES key and vector
			long DES_KEY = token ^ (0xd2f369d30e57f438L ^ 0xd2f36f293066482bL);
			Cipher des_cbc_pkcs5 = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] desKeyData = new byte[8];
			desKeyData[0] = (byte)(DES_KEY >>> 56);
			for (int i = 1; i < 8; i++) {
				// Splits the long big-endian into eight bytes: shifting left by i*8 and then right
				// by 56 keeps the i-th most significant byte, so 0x0102030405060708 becomes 01,
				// 02, up to 08.
				desKeyData[i] = (byte)(DES_KEY << (i * 8) >>> 56);
			}
			DESKeySpec desKeySpec = new DESKeySpec(desKeyData);
			SecretKey desKey = keyFactory.generateSecret(desKeySpec);
			// A zero IV is used in both stages, so the same ciphertext and key always give the
			// same plaintext.
			des_cbc_pkcs5.init(Cipher.DECRYPT_MODE, desKey, new IvParameterSpec(new byte[8]));

			String[] strings = new String[10];
			int currentString = 0;
			// Decrypt all of the initial strings
			// Format of each encrypted blob is:
			// [data][length][data][length][data]..., the first data being 16 chars long
			for (String lastString : new String[] { "", "" }) {
				int stringLen = 16;
				int i = -1;
				do {
					// ++i runs before i + stringLen, so i is already the chunk's start: the first
					// chunk covers chars 0 to 15, the char at 16 gives the next length L, and the
					// next chunk covers 17 to 16 + L.
					String string = lastString.substring(++i, i + stringLen);
					// ISO-8859-1 maps each char from 0 to 255 to one byte, so the chunk becomes
					// the exact ciphertext bytes.
					byte[] byteData = string.getBytes("ISO-8859-1");
					byte[] outputData = des_cbc_pkcs5.doFinal(byteData);
					strings[currentString++] = decodeModifiedUtf8(outputData).intern();
					if ((i += stringLen) < lastString.length()) {
						stringLen = lastString.charAt(i);
					}
				} while (i < lastString.length());
			}
			encryptedStrings = strings;
			decryptedStrings = new String[10];
		} catch (Throwable throwable) {
// Any failure here aborts class initialization with the original throwable, unwrapped.
throw rethrow(throwable);
}
	}

	/**
	 * Decodes the byte forms of UTF-8 up to three bytes into chars; output is never longer than
	 * the input, so a char array of data.length is enough.
	 */
	private static String decodeModifiedUtf8(byte[] data) {
		int index = 0, stringIndex = 0;
		char[] charData = new char[data.length];

		while (index < data.length) {
			int currentByte = 0xff & data[index];
			// Bytes below 0xC0, including stray continuation bytes from 0x80 to 0xBF, are copied
			// through as a single char each.
			if (currentByte < 0xC0) {
				// single byte
				charData[stringIndex++] = (char)(currentByte);
			} else if (currentByte < 0xE0) {
				// 110xxxxx 10xxxxxx
				char formedCharacter = (char)((currentByte & 0x1F) << 6);
				// For example 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
				formedCharacter |= (char)(data[++index] & 0x3F);
				charData[stringIndex++] = formedCharacter;
			} else if (index < data.length - 2) {
				// 1110xxxx 10xxxxxx 10xxxxxx
				char formedCharacter = (char)((currentByte & 0xF) << 12);
				formedCharacter |= (char)((data[++index] & 0x3F) << 6);
				formedCharacter |= (char)((data[++index] & 0x3F));
				charData[stringIndex++] = formedCharacter;
			}
			index++;
		}
		
		return new String(charData, 0, stringIndex);
	}

	private static String decryptString(int index, long _class) {
		try {
			// Removes the key-derived mask from the incoming index so the same slot is reached
			// only when the matching long key is passed.
			index = (index ^ (int)(_class & (0xa27a74891743496eL ^ 0xa27a748917433691L)) ^ (int) ((long) -1986107831 ^ -1986127708));

			if (decryptedStrings[index] == null) {
				// Set up the decryption stuff
				Object[] cipherData;
				try {
					// Get the current thread id for keeping ciphers per thread
					Long threadId = Thread.currentThread().getId();
					// cipherData holds a Cipher, a DES SecretKeyFactory and a zero IV, in that
					// order, and the casts below rely on that order.
					cipherData = (Object[]) cipherCache.get(threadId);
					if (cipherData == null) {
						cipherData = new Object[3];
						cipherData[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cipherData[1] = SecretKeyFactory.getInstance("DES");
						cipherData[2] = new IvParameterSpec(new byte[8]);
						cipherCache.put(threadId, cipherData);
					}
				} catch (Exception e) {
					throw new RuntimeException("flashy/Jo", e);
				}
				byte[] desKeyData = new byte[8];
				desKeyData[0] = (byte)(_class >>> 56);
				int _iterator = 1;
				while (_iterator < 8) {
					// Same big-endian byte split as the static block, here applied to the caller's
					// long so each string has its own DES key.
					desKeyData[_iterator] = (byte)(_class << _iterator * 8 >>> 56);
					_iterator++;
				}
				// Set the cipher up
				DESKeySpec desKeySpec = new DESKeySpec(desKeyData);
				SecretKey desKey = ((SecretKeyFactory)cipherData[1]).generateSecret(desKeySpec);
				((Cipher)cipherData[0]).init(Cipher.DECRYPT_MODE, desKey, (IvParameterSpec)cipherData[2]);
				// Decrypt the wanted string
				byte[] byteData = encryptedStrings[index].getBytes("ISO-8859-1");

				// A wrong key makes doFinal fail on the PKCS5 padding check, and rethrow then
				// passes that exception on unwrapped.
				byte[] rawData = ((Cipher)cipherData[0]).doFinal(byteData);
				decryptedStrings[index] = decodeModifiedUtf8(rawData);
			}

			return decryptedStrings[index];
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * Runs on a call site's first invocation with the call's int and long boxed into args. Later
	 * calls on the same site never reach this method.
	 */
	private static Object bootstrapString(final MethodHandles.Lookup caller, final MutableCallSite callsite, final String name, final Object[] args) {
		final String decryptedString = decryptString(((Integer)args[0]).intValue(), ((Long)args[1]).longValue());
		final MethodHandle stringConst = MethodHandles.constant(String.class, decryptedString);
		// Swaps the site's target for a constant that ignores its int and long arguments, so each
		// later call returns the cached string directly.
		callsite.setTarget(MethodHandles.dropArguments(stringConst, 0, new Class[] { int.class, long.class }));
		return decryptedString;
	}

	@Override
	public boolean onKeyPressed(char charCode, int keyCode) {

		// Offers the key to visible rows in order; the first row that returns true consumes it and
		// the rest are not asked.
		for (Element element : this.children) {
			if ((this.children.indexOf(element) >= this.scrollIndex)
					&& (this.children.indexOf(element) < (this.scrollIndex + 8))) {
				if (element.onKeyPressed(charCode, keyCode)) return true;
			}
		}

		return false;

	}

	@Override
	public boolean onPress(int keyCode) {

		// Same first-consumer-wins order as onKeyPressed, limited to the visible window.
		for (Element element : this.children) {

			if ((this.children.indexOf(element) >= this.scrollIndex)
					&& (this.children.indexOf(element) < (this.scrollIndex + 8))) {
				if (element.onPress(keyCode)) return true;
			}

		}

		return false;

	}

	/**
	 * The unchecked cast to T lets a checked throwable escape without being wrapped or declared;
	 * the RuntimeException return type exists only so callers can write throw rethrow(t), since
	 * the method always throws.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T)(t);
	}

	private static MethodHandle bootstrapHandle0() {
		// Slot 0 of CallLinkage.cells caches this handle, or the error from looking it up, for all
		// later calls.
		int keySlot = 0;
		
			Object bootstrapHandle = CallLinkage.cells.get(keySlot);
			
			if (bootstrapHandle == null) {
				try {
					MethodType type = bootstrapType0();
					// The method is found by the name given and by bootstrapType0's type (Lookup,
					// MutableCallSite, String, Object[]) returning Object, which matches
					// bootstrapString.
					bootstrapHandle = CallLinkage.keep(keySlot, MethodHandles.lookup().findStatic(ItemPanel2.class, "", type), null);
				} catch (ReflectiveOperationException e) {
					// Reflective failures are turned into the matching LinkageError and stored, so
					// every later call rethrows that same error from get().
					bootstrapHandle = CallLinkage.keep(keySlot, null, CallLinkage.failure(e));
				} catch (LinkageError t) {
					bootstrapHandle = CallLinkage.keep(keySlot, null, t);
				}
			}
			
			Object handle = ((CallLinkage) bootstrapHandle).get();
			
			return (MethodHandle) handle;
		}

	private static MethodType bootstrapType0() {
		Class<?>[] types = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
		return MethodType.methodType(Object.class, types);
	}

	private static String stringSite0(int i, long _long) {
		// Slot layout: 0 and 2 hold bootstrap handles, and slots 1 and 3 to 11 hold the call sites
		// of stringSite0 to stringSite9, which fills all 12 cells.
		int keySlot = 1;
		
			Object stringCreator = CallLinkage.cells.get(keySlot);
			
			if (stringCreator == null) {
				try {
					MethodHandle bootstrapHandle = bootstrapHandle1();
					MethodHandles.Lookup lookup = MethodHandles.lookup();
					String name = "";
					MethodType type = bootstrapType2();
					// site() runs the bootstrap once with this lookup, name and (int, long)String
					// type and rejects any result whose target type differs.
					stringCreator = CallLinkage.keep(keySlot, CallLinkage.site(bootstrapHandle, lookup, name, type), null);
				} catch (LinkageError t) {
					stringCreator = CallLinkage.keep(keySlot, null, t);
				}
			}
			
			String string;
			try {
				// invokeExact needs the exact (int, long)String type that site() already checked.
				string = (String) ((CallSite) ((CallLinkage) stringCreator).get()).getTarget().invokeExact(i, _long);
			} catch (Throwable t) {
				throw CallLinkage.pass(t);
			}
			
			return string;
		}

	private static MethodHandle bootstrapHandle1() {
		// Slot 2 caches the handle shared by all ten string helpers, so it is looked up at most
		// once.
		int keySlot = 2;
		
			Object bootstrapHandle = CallLinkage.cells.get(keySlot);
			
			if (bootstrapHandle == null) {
				try {
					// The type (Lookup, String, MethodType) returning CallSite matches
					// bootstrapCallSite.
					MethodType type = bootstrapType1();
					bootstrapHandle = CallLinkage.keep(keySlot, MethodHandles.lookup().findStatic(ItemPanel2.class, "", type), null);
				} catch (ReflectiveOperationException e) {
					bootstrapHandle = CallLinkage.keep(keySlot, null, CallLinkage.failure(e));
				} catch (LinkageError t) {
					bootstrapHandle = CallLinkage.keep(keySlot, null, t);
				}
			}
			
			Object handle = ((CallLinkage) bootstrapHandle).get();
			
			return (MethodHandle) handle;
		}

	private static MethodType bootstrapType1() {
		Class<?>[] types = { MethodHandles.Lookup.class, String.class, MethodType.class };
		return MethodType.methodType(CallSite.class, types);
	}

	private static MethodType bootstrapType2() {
		// The type every string site is linked with: it takes the int index and long key and
		// returns the String.
		Class<?>[] types = { int.class, long.class };
		return MethodType.methodType(String.class, types);
	}

	private static String stringSite1(int i, long _long) {
		int keySlot = 3;
		
			Object stringCreator = CallLinkage.cells.get(keySlot);
			
			if (stringCreator == null) {
				try {
					MethodHandle bootstrapHandle = bootstrapHandle1();
					MethodHandles.Lookup lookup = MethodHandles.lookup();
					String name = "";
					MethodType type = bootstrapType2();
					stringCreator = CallLinkage.keep(keySlot, CallLinkage.site(bootstrapHandle, lookup, name, type), null);
				} catch (LinkageError t) {
					stringCreator = CallLinkage.keep(keySlot, null, t);
				}
			}
			
			String string;
			try {
				string = (String) ((CallSite) ((CallLinkage) stringCreator).get()).getTarget().invokeExact(i, _long);
			} catch (Throwable t) {
				throw CallLinkage.pass(t);
			}
			
			return string;
		}

	private static String stringSite2(int i, long _long) {
		int keySlot = 4;
		
			Object stringCreator = CallLinkage.cells.get(keySlot);
			
			if (stringCreator == null) {
				try {
					MethodHandle bootstrapHandle = bootstrapHandle1();
					MethodHandles.Lookup lookup = MethodHandles.lookup();
					String name = "";
					MethodType type = bootstrapType2();
					stringCreator = CallLinkage.keep(keySlot, CallLinkage.site(bootstrapHandle, lookup, name, type), null);
				} catch (LinkageError t) {
					stringCreator = CallLinkage.keep(keySlot, null, t);
				}
			}
			
			String string;
			try {
				string = (String) ((CallSite) ((CallLinkage) stringCreator).get()).getTarget().invokeExact(i, _long);
			} catch (Throwable t) {
				throw CallLinkage.pass(t);
			}
			
			return string;
		}

	private static String stringSite3(int i, long _long) {
		int keySlot = 5;
		
			Object stringCreator = CallLinkage.cells.get(keySlot);
			
			if (stringCreator == null) {
				try {
					MethodHandle bootstrapHandle = bootstrapHandle1();
					MethodHandles.Lookup lookup = MethodHandles.lookup();
					String name = "";
					MethodType type = bootstrapType2();
					stringCreator = CallLinkage.keep(keySlot, CallLinkage.site(bootstrapHandle, lookup, name, type), null);
				} catch (LinkageError t) {
					stringCreator = CallLinkage.keep(keySlot, null, t);
				}
			}
			
			String string;
			try {
				string = (String) ((CallSite) ((CallLinkage) stringCreator).get()).getTarget().invokeExact(i, _long);
			} catch (Throwable t) {
				throw CallLinkage.pass(t);
			}
			
			return string;
		}

	private static String stringSite4(int i, long _long) {
		int keySlot = 6;
		
			Object stringCreator = CallLinkage.cells.get(keySlot);
			
			if (stringCreator == null) {
				try {
					MethodHandle bootstrapHandle = bootstrapHandle1();
					MethodHandles.Lookup lookup = MethodHandles.lookup();
					String name = "";
					MethodType type = bootstrapType2();
					stringCreator = CallLinkage.keep(keySlot, CallLinkage.site(bootstrapHandle, lookup, name, type), null);
				} catch (LinkageError t) {
					stringCreator = CallLinkage.keep(keySlot, null, t);
				}
			}
			
			String string;
			try {
				string = (String) ((CallSite) ((CallLinkage) stringCreator).get()).getTarget().invokeExact(i, _long);
			} catch (Throwable t) {
				throw CallLinkage.pass(t);
			}
			
			return string;
		}

	private static String stringSite5(int i, long _long) {
		int keySlot = 7;
		
			Object stringCreator = CallLinkage.cells.get(keySlot);
			
			if (stringCreator == null) {
				try {
					MethodHandle bootstrapHandle = bootstrapHandle1();
					MethodHandles.Lookup lookup = MethodHandles.lookup();
					String name = "";
					MethodType type = bootstrapType2();
					stringCreator = CallLinkage.keep(keySlot, CallLinkage.site(bootstrapHandle, lookup, name, type), null);
				} catch (LinkageError t) {
					stringCreator = CallLinkage.keep(keySlot, null, t);
				}
			}
			
			String string;
			try {
				string = (String) ((CallSite) ((CallLinkage) stringCreator).get()).getTarget().invokeExact(i, _long);
			} catch (Throwable t) {
				throw CallLinkage.pass(t);
			}
			
			return string;
		}

	private static String stringSite6(int i, long _long) {
		int keySlot = 8;
		
			Object stringCreator = CallLinkage.cells.get(keySlot);
			
			if (stringCreator == null) {
				try {
					MethodHandle bootstrapHandle = bootstrapHandle1();
					MethodHandles.Lookup lookup = MethodHandles.lookup();
					String name = "";
					MethodType type = bootstrapType2();
					stringCreator = CallLinkage.keep(keySlot, CallLinkage.site(bootstrapHandle, lookup, name, type), null);
				} catch (LinkageError t) {
					stringCreator = CallLinkage.keep(keySlot, null, t);
				}
			}
			
			String string;
			try {
				string = (String) ((CallSite) ((CallLinkage) stringCreator).get()).getTarget().invokeExact(i, _long);
			} catch (Throwable t) {
				throw CallLinkage.pass(t);
			}
			
			return string;
		}

	private static String stringSite7(int i, long _long) {
		int keySlot = 9;
		
			Object stringCreator = CallLinkage.cells.get(keySlot);
			
			if (stringCreator == null) {
				try {
					MethodHandle bootstrapHandle = bootstrapHandle1();
					MethodHandles.Lookup lookup = MethodHandles.lookup();
					String name = "";
					MethodType type = bootstrapType2();
					stringCreator = CallLinkage.keep(keySlot, CallLinkage.site(bootstrapHandle, lookup, name, type), null);
				} catch (LinkageError t) {
					stringCreator = CallLinkage.keep(keySlot, null, t);
				}
			}
			
			String string;
			try {
				string = (String) ((CallSite) ((CallLinkage) stringCreator).get()).getTarget().invokeExact(i, _long);
			} catch (Throwable t) {
				throw CallLinkage.pass(t);
			}
			
			return string;
		}

	private static String stringSite8(int i, long _long) {
		int keySlot = 10;
		
			Object stringCreator = CallLinkage.cells.get(keySlot);
			
			if (stringCreator == null) {
				try {
					MethodHandle bootstrapHandle = bootstrapHandle1();
					MethodHandles.Lookup lookup = MethodHandles.lookup();
					String name = "";
					MethodType type = bootstrapType2();
					stringCreator = CallLinkage.keep(keySlot, CallLinkage.site(bootstrapHandle, lookup, name, type), null);
				} catch (LinkageError t) {
					stringCreator = CallLinkage.keep(keySlot, null, t);
				}
			}
			
			String string;
			try {
				string = (String) ((CallSite) ((CallLinkage) stringCreator).get()).getTarget().invokeExact(i, _long);
			} catch (Throwable t) {
				throw CallLinkage.pass(t);
			}
			
			return string;
		}

	private static String stringSite9(int i, long _long) {
		int keySlot = 11;
		
			Object stringCreator = CallLinkage.cells.get(keySlot);
			
			if (stringCreator == null) {
				try {
					MethodHandle bootstrapHandle = bootstrapHandle1();
					MethodHandles.Lookup lookup = MethodHandles.lookup();
					String name = "";
					MethodType type = bootstrapType2();
					stringCreator = CallLinkage.keep(keySlot, CallLinkage.site(bootstrapHandle, lookup, name, type), null);
				} catch (LinkageError t) {
					stringCreator = CallLinkage.keep(keySlot, null, t);
				}
			}
			
			String string;
			try {
				string = (String) ((CallSite) ((CallLinkage) stringCreator).get()).getTarget().invokeExact(i, _long);
			} catch (Throwable t) {
				throw CallLinkage.pass(t);
			}
			
			return string;
		}

		private static final class CallLinkage {
		
			/**
			 * One cell per cached linkage; a cell never changes once set, because keep only writes
			 * into an empty cell.
			 */
			final static AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<CallLinkage>(12);
		
			final Object value;
			final LinkageError error;
		
			CallLinkage(Object value, LinkageError error) {
				this.value = value;
				this.error = error;
			}
		
			static CallLinkage keep(int keySlot, Object value, LinkageError error) {
				// compareAndSet lets the first thread win a race; losers drop their own result and
				// return the winner's, so all threads see one outcome.
				cells.compareAndSet(keySlot, null, new CallLinkage(value, error));
				return cells.get(keySlot);
			}
		
			Object get() {
				if (error != null) {
					// A stored linkage failure is thrown again on each access instead of retrying
					// the lookup.
					throw error;
				}
				return value;
			}
		
			static Object site(MethodHandle bootstrapHandle, Object... shiftedArgs) {
				try {
					Object result = bootstrapHandle.invokeWithArguments(shiftedArgs);
					if (!(result instanceof CallSite)) {
						throw new ClassCastException();
					}
					// shiftedArgs[2] is the requested MethodType, so a site whose target type
					// differs is rejected the way the JVM rejects one from invokedynamic.
					if (!((CallSite) result).getTarget().type().equals(shiftedArgs[2])) {
						throw new WrongMethodTypeException();
					}
					return result;
				} catch (Error e) {
					throw e;
				} catch (Throwable t) {
					throw new BootstrapMethodError(t);
				}
			}
		
			static Object constant(MethodHandle bootstrapHandle, Object... shiftedArgs) {
				try {
					if ((bootstrapHandle.type().parameterCount() < 2)
							|| (bootstrapHandle.type().parameterType(0) != MethodHandles.Lookup.class) ) {
						throw new BootstrapMethodError();
					}
					return MethodHandles.identity((Class<?>) shiftedArgs[2]).invoke(bootstrapHandle.invokeWithArguments(shiftedArgs));
				} catch (Error e) {
					throw e;
				} catch (Throwable t) {
					throw new BootstrapMethodError(t);
				}
			}
		
			static LinkageError failure(ReflectiveOperationException e) {
				// A LinkageError cause is returned as it is; otherwise the exception type picks
				// the error, e.g. NoSuchMethodException gives NoSuchMethodError, and anything
				// unmatched gives IncompatibleClassChangeError.
				if (e.getCause() instanceof LinkageError)
					return (LinkageError) e.getCause();
				LinkageError error = new IncompatibleClassChangeError(e.getMessage());
				if (e instanceof IllegalAccessException)
					error = new IllegalAccessError(e.getMessage());
				if (e instanceof NoSuchMethodException)
					error = new NoSuchMethodError(e.getMessage());
				if (e instanceof NoSuchFieldException)
					error = new NoSuchFieldError(e.getMessage());
				// The cause chain keeps the original reflective exception, or its own cause when
				// it has one.
				error.initCause((e.getCause() == null) ? e : e.getCause());
				return error;
			}
		
			/**
			 * Same unchecked rethrow as the outer class's rethrow, used by the string helpers so
			 * invokeExact failures escape unwrapped.
			 */
			static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
				throw (T) throwable;
			}
		
		}
}
