/*
 * Holds optional text style values (bold, italic, underline, strike, small caps, alignment, font,
 * color, font name). Any value left unset is looked up through a chain of parents and, at the end,
 * in a shared defaults instance. Setters return the instance for chaining, and a null argument
 * clears the own value so inheritance resumes. equals, hashCode, describe and snapshot work on
 * resolved values, while copy, isEmpty and the static read/write helpers see only the own fields.
 * toString labels its output with texts held encrypted here: the static initializer decrypts a
 * first layer into nine slots, and each decryptSite call links a call site whose first use
 * decrypts one slot with its own key and then returns that text as a constant.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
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

public class EntryInfo {

	/**
	 * Own values; null means not set on this instance, so the matching getter falls through to the
	 * parent or the defaults.
	 */
	private Boolean bold;
	private Boolean italic;
	private Boolean underline;
	private Boolean strike;
	private Boolean smallCaps;
	private Alignment align;
	private ClickEntry font;
	private Attribute color;
	private String fontName;
	/**
	 * Next instance asked for unset values; parents must not form a cycle, or a getter would
	 * recurse until the stack overflows.
	 */
	private EntryInfo parent;
	
	/**
	 * Last step of every lookup chain; it is assigned at the end of the static initializer, after
	 * the texts are prepared.
	 */
	private static final EntryInfo defaults;
	
	public EntryInfo() {}

	// Unset values are taken from the parent, or from the shared defaults when there is none.
	private EntryInfo resolve() {
		return parent==null?defaults:parent;
	}

	public boolean isUnderline() {
		// An own value wins; otherwise the same getter runs one level up, so in a chain A -> B ->
		// defaults where only B has underline TRUE, A.isUnderline() is true.
		return underline!=null?underline:resolve().isUnderline();
	}

	/**
	 * Passing null clears the own value and restores inheritance; returning this allows calls such
	 * as new EntryInfo().setBold(true).setItalic(false).
	 */
	public EntryInfo setUnderline(Boolean underline) {
		this.underline = underline;
		return this;
	}

	public boolean isItalic() {
		return italic!=null?italic:resolve().isItalic();
	}

	public EntryInfo setItalic(Boolean italic) {
		this.italic = italic;
		return this;
	}

	public boolean isBold() {
		return bold!=null?bold:resolve().isBold();
	}

	public EntryInfo setBold(Boolean bold) {
		this.bold = bold;
		return this;
	}

	public Alignment getAlign() {
		// May return null, which hashCode and describe check for before using the result.
		return align!=null?align:resolve().getAlign();
	}

	public EntryInfo setAlign(Alignment align) {
		this.align = align;
		return this;
	}

	public ClickEntry getFont() {
		return font!=null?font:resolve().getFont();
	}

	public EntryInfo setFont(ClickEntry font) {
		this.font = font;
		return this;
	}

	public Attribute getColor() {
		return color!=null?color:resolve().getColor();
	}

	public EntryInfo setColor(Attribute color) {
		this.color = color;
		return this;
	}

	public boolean isStrike() {
		return strike!=null?strike:resolve().isStrike();
	}

	public EntryInfo setStrike(Boolean strike) {
		this.strike = strike;
		return this;
	}

	public boolean isSmallCaps() {
		return smallCaps!=null?smallCaps:resolve().isSmallCaps();
	}

	public EntryInfo setSmallCaps(Boolean smallCaps) {
		this.smallCaps = smallCaps;
		return this;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Hashes resolved values rather than own fields, matching equals, which also compares
		// resolved values and ignores the parent; two entries with different parents but the same
		// effective style hash alike.
		int result = (getAlign() == null) ? 0 : getAlign().hashCode();
		result = prime * result + Boolean.hashCode(isBold());
		result = prime * result + Boolean.hashCode(isItalic());
		result = prime * result + Boolean.hashCode(isStrike());
		result = prime * result + Boolean.hashCode(isUnderline());
		result = prime * result + Boolean.hashCode(isSmallCaps());
		result = prime * result + ((getFont() == null) ? 0 : getFont().hashCode());
		result = prime * result + ((getColor() == null) ? 0 : getColor().hashCode());
		result = prime * result + ((getFontName() == null) ? 0 : getFontName().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof EntryInfo))
			return false;
		EntryInfo that = (EntryInfo) obj;
		// Alignment is compared by reference and the flags as primitives; font, color and font
		// name use equals, and when this side is null the other side must be null too.
		return 
				this.isBold()==that.isBold() && 
				this.getAlign()==that.getAlign() &&
				this.isItalic()==that.isItalic() &&
				this.isUnderline()==that.isUnderline() &&
				this.isSmallCaps()==that.isSmallCaps() &&
				this.isStrike()==that.isStrike() &&
				(this.getFont()!=null? this.getFont().equals(that.getFont()) : that.getFont()==null) &&
				(this.getColor()!=null? this.getColor().equals(that.getColor()) : that.getColor()==null) &&
				(this.getFontName()!=null? this.getFontName().equals(that.getFontName()) : that.getFontName()==null);
	}
	
	public EntryInfo copy() {
		// Shallow copy of the own fields: the copy shares the parent, so it keeps following later
		// changes up the chain, and it refers to the same font and color objects.
		EntryInfo result = new EntryInfo();
		result.bold = this.bold;
		result.italic = this.italic;
		result.underline = this.underline;
		result.strike = this.strike;
		result.smallCaps = this.smallCaps;
		result.align = this.align;
		result.font = this.font;
		result.color = this.color;
		result.parent = this.parent;
		result.fontName = this.fontName;
		return result;
	}

	public EntryInfo setParent(EntryInfo parent) {
		this.parent = parent;
		return this;
	}

	// True when none of the own values (the font name aside) is set.
	public boolean isEmpty() {
		// Since fontName is left out, an entry that only sets a font name still counts as empty
		// and describe delegates to its parent.
		return 
				(bold==null) &&
				(italic==null) &&
				(underline==null) &&
				(strike==null) &&
				(smallCaps==null) &&
				(align==null) &&
				(font==null) &&
				(color==null);
	}

	public String getFontName() {
		// Unlike in isEmpty, the font name does take part in inheritance, equals and hashCode.
		return fontName != null ? fontName : resolve().getFontName();
	}

	public EntryInfo setFontName(String fontName) {
		this.fontName = fontName;
		return this;
	}

	public EntryInfo snapshot() {
		// Flattens the chain: each getter result becomes an own value and no parent is set, so
		// later changes to the former parents do not reach the snapshot. The five Boolean fields
		// become non-null, so isEmpty() on a snapshot is false and its describe never delegates.
		EntryInfo result = new EntryInfo();
		result.setBold(this.isBold());
		result.setItalic(this.isItalic());
		result.setUnderline(this.isUnderline());
		result.setStrike(this.isStrike());
		result.setSmallCaps(this.isSmallCaps());
		result.setAlign(this.getAlign());
		result.setFont(this.getFont());
		result.setColor(this.getColor());
		result.setFontName(this.getFontName());
		return result;
	}
	
	public String describe() {
		// An entry with no own values describes itself as its parent does, or as an empty string
		// at the top of a chain.
		if (isEmpty())
			return parent == null ? "" : parent.describe();
		
		StringBuilder result = new StringBuilder();
		// Otherwise resolved values are used, so inherited flags show too, in the order alignment,
		// bold, italic, strike, small caps, underline; with no alignment and only bold and
		// underline true, the result is the text of Alignment.BOLD followed by that of
		// Alignment.UNDERLINE.
		if (getAlign() != null)
			result.append(getAlign());
		if (isBold())
			result.append(Alignment.BOLD);
		if (isItalic())
			result.append(Alignment.ITALIC);
		if (isStrike())
			result.append(Alignment.STRIKE);
		if (isSmallCaps())
			result.append(Alignment.SMALL_CAPS);
		if (isUnderline())
			result.append(Alignment.UNDERLINE);
		return result.toString();
		
	}

	@Override
	public String toString() {
		// Derives the key for this method's texts from the class key; each decryptSite call gets
		// an int and a long built from constants and this key, which decrypt turns into a slot
		// index and a DES key.
		long sessionKey = key ^ (0x5fc1c35b11035122L ^ 0x5fc1c28e7920c02fL);
		// Align and the five flags are printed from the raw own fields, so an unset value shows as
		// null, while font, color and font name are printed resolved through the chain.
		return new StringBuilder()
			.append(decryptSite0(2138708056 ^ 2138730772, 0xe26fda9f35c5b095L ^ 0xc0421b599aa032e0L ^ sessionKey))
			.append(parent!=null)
			.append(decryptSite8(1830890846 ^ 1830897821, 0xb9f055c2267c8e00L ^ 0xf6d9f896a4b400fdL ^ sessionKey))
			.append(align)
			.append(decryptSite7(-216845966 ^ -216835958, 0xe567fc2640836c42L ^ 0xf45ae41845fe6e85L ^ sessionKey))
			.append(bold)
			.append(decryptSite6(1749581372 ^ 1749568942, 0x8ad105ca39cde3e8L ^ 0x8bbfb0cc4d1d3b42L ^ sessionKey))
			.append(italic)
			.append(decryptSite5(-295272421 ^ -295263049, 0x7106b315eebe4cb7L ^ 0xed4ed25ecc0321L ^ sessionKey))
			.append(strike)
			.append(decryptSite4(-1840514811 ^ -1840540396, 0x1dba1950390685faL ^ 0x5704041742bf82d6L ^ sessionKey))
			.append(smallCaps)
			.append(decryptSite3(1292596828 ^ 1292597610, 0x3388185a64258e29L ^ 0x68db443ebd5c6a23L ^ sessionKey))
			.append(getFont())
			.append(decryptSite2(1894112916 ^ 1894119868, 0xb7a5da91606fcf59L ^ 0x90888eeb4f600347L ^ sessionKey))
			.append(getColor())
			.append(decryptSite1(2059134298 ^ 2059136061, 0x39583781cdfd07fdL ^ 0x48d6c4262d0d65a1L ^ sessionKey))
			.append(getFontName())
			.append('}')
			.toString();
	}

	/**
	 * Declared before the static block so that, by Java's textual order of static initialization,
	 * it is already set when the block and toString read it; it receives this class as the lookup
	 * class.
	 */
	private static final long key = ClassKeys.forClass(0x21bc8585233c61f8L ^ 0xf3a57dc72fb7838L,
			0x671806234de7f146L ^ 0x57c9451530b36733L, MethodHandles.lookup().lookupClass())
			.derive(0xa408fdabbb0241a6L ^ 0xa40876f5d160a0e2L);

	/**
	 * Per-thread DES objects used by decrypt, keyed by thread id; decrypt adds entries and nothing
	 * here removes them.
	 */
	private static final Map threadCache = new HashMap(13);

	// Bootstrap of the string call sites; found by reflection.
	@SuppressWarnings("unused")
	private static final CallSite bootstrapStaticString(Lookup caller, String name, MethodType type) {
	  // Mutable so that the first call can replace the target with a constant.
	  final MutableCallSite callSite = new MutableCallSite(type);
	  try {
	    // The dispatcher has constantType's shape (Lookup, MutableCallSite, String, Object[]) ->
	    // Object; asCollector gathers the site's arguments, here the int and the long, into that
	    // Object[].
	    final MethodHandle dispatcher = EntryInfo.bootstrapHandle()
	      .asCollector(Object[].class, type.parameterCount());
	    final Object[] args = new Object[] { caller, callSite, name };
	    // Binds caller, call site and name to the first three parameters, leaving a handle that
	    // takes only the site's own arguments.
	    final MethodHandle target = MethodHandles.insertArguments(dispatcher, 0, args);
	    // Casts parameters and the Object result to the site's exact type, since setTarget throws
	    // WrongMethodTypeException when the types differ.
	    final MethodHandle adapter = MethodHandles.explicitCastArguments(target, type);
	    callSite.setTarget(adapter);
	  } catch (Exception e) {
	    // The message carries the site name and type so that a failed link can be traced.
	    throw new RuntimeException("flashy/" + "zH" + " : " + name + " : " + type.toString(), e);
	  }
	  return callSite;
	}

	static {
		// DES takes an 8-byte key, one byte for each byte of the 64-bit long.
		final int keyBytes=8;
	try {
		long sessionKey = key ^ (0xc016dc9eb759189dL ^ 0xc01690cacec1d747L);
			
		byte[] des_key = new byte[keyBytes];
		// Splits the long big-endian: byte i is the long shifted left by i bytes, then cut to its
		// top 8 bits, so 0x0102030405060708L gives the key 01 02 03 04 05 06 07 08.
		des_key[0] = (byte) (sessionKey>>> Long.BYTES*8-8 & 0xFF);
		for (int i = 1; i < keyBytes; i++) {
			des_key[i] = (byte) (sessionKey << i * (long) Byte.SIZE >>> Long.BYTES*8-8 & 0xFF);
		}	
		
		// CBC with an 8-byte zero IV, matching the DES block size; with PKCS5 padding each chunk's
		// byte length must be a multiple of 8, and doFinal strips the padding.
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, 
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(des_key)),
				new IvParameterSpec(new byte[8]));	

		// Nine slots, as many as decodedStrings holds and as there are decryptSite methods; both
		// loops below fill it through the shared strIndex.
		String[] parts = new String[9];
		int strIndex = 0;
		
		// Each chunk is preceded by its length; the first chunk is 32 characters long.
		String encryptedString = "";
		
		int strEnd = encryptedString.length();
		int partLength = 32;
		
		// Starting at -1 makes the pre-increment yield 0: chars 0..31 are read and the index
		// becomes 32, the char at 32 gives the next length n, and the next chunk is chars
		// 33..32+n, the length char being skipped by the next pre-increment.
		for (int encryptedStringIndex = -1;;) {
			String encodedPart = 
					encryptedString.substring(
							++encryptedStringIndex, 
							encryptedStringIndex+partLength);
			encryptedStringIndex+=partLength;
			
			// ISO-8859-1 maps chars 0 to 255 one-to-one to bytes, so the chunk's chars come back
			// as the exact cipher bytes.
			byte[] isoEncoded = encodedPart.getBytes("ISO-8859-1");
			
			// Each result is interned and stored; decrypt later decrypts these slot values a
			// second time, each with its own key.
			parts[strIndex++] = decodeChars(cipher.doFinal(isoEncoded)).intern();
			
			if (encryptedStringIndex < strEnd) {
				partLength = encryptedString.charAt(encryptedStringIndex);
			} else {
				break;
			}
		}
		
		encryptedString = "";

		strEnd = encryptedString.length();
		partLength = 32;
		
		// Second block, parsed the same way; strIndex is not reset, so its chunks fill the slots
		// after those of the first block.
		for (int k = -1;;) {
			String encodedPart =
					encryptedString.substring(
							++k, 
							k+partLength);
			k+=partLength;
			byte[] isoEncoded = encodedPart.getBytes("ISO-8859-1");
			
			parts[strIndex++] = decodeChars(cipher.doFinal(isoEncoded)).intern();

			if (k < strEnd) {
				partLength = encryptedString.charAt(k);
			} else {
				break;
			}
		}
		// decodedStrings starts with every slot null; decrypt fills a slot on its first use.
		encodedStrings = parts;
		decodedStrings = new String[9];
		defaults = new NullExpression();
	} catch (Throwable t) {
	  // rethrow passes the throwable on unchecked; leaving a static initializer, a non-Error
	  // becomes ExceptionInInitializerError and later uses of the class fail with
	  // NoClassDefFoundError.
	  throw rethrow(t);
	}	
	}
	
	// Decodes the modified UTF-8 form that the encrypted strings use.
	private static String decodeChars(byte[] symbols) {
	int iSymbols = 0;
	// A byte sequence never yields more chars than bytes, so the array is sized by the byte count
	// and trimmed to iSymbols at the end.
	char[] string = new char[symbols.length];
	// Bytes below 0xC0 become one char each; 0xC0 to 0xDF start a two-byte form, so C3 A9 gives
	// (0x03 << 6) | 0x29 = 0xE9; 0xE0 and above start a three-byte form, so E2 82 AC gives (2 <<
	// 12) | (2 << 6) | 0x2C = 0x20AC.
	for (int i = 0, currentSymbol = 0; i < symbols.length; i++) {
		currentSymbol = symbols[i] & 0xFF;
		if (currentSymbol < 0xC0) {
			string[iSymbols++] = (char) currentSymbol;
			continue;
		}
		if (currentSymbol < 0xE0) {
			string[iSymbols++] = (char) (((currentSymbol & 0x1F) << 6) | (symbols[++i] & 0x3F));
			continue;
		}
		// A three-byte lead with fewer than two bytes after it produces no char.
		if (i < symbols.length - 2) {
			string[iSymbols++] = (char) (((currentSymbol & 0xF) << 12) | ((symbols[++i] & 0x3F) << 6) | (symbols[++i] & 0x3F));
			continue;			
		}
	}		
	return new String(string, 0, iSymbols);
	}

	/**
	 * The cast to an erased type variable is unchecked, so any throwable, checked ones included,
	 * leaves unwrapped and undeclared; the RuntimeException return type only lets callers write
	 * throw rethrow(t).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable exception)
	    throws T {
	  throw (T) exception;
	}

	/**
	 * Cell 0 caches either the linked site or the LinkageError raised while linking, so a failed
	 * link rethrows the same error on each later call. The site's target starts as the dispatcher,
	 * and after its first run it returns the decrypted text as a constant.
	 */
	private static String decryptSite0(int lineno,long secret) {
	    CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
	    if (linked == null) {
	      try {
	        // site runs the bootstrap with this class's lookup, the name and stringType(), and
	        // checks that the returned site has type (int, long) -> String.
	        linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(staticStringHandle(), MethodHandles.lookup(), "", stringType()), null);
	      } catch (LinkageError e) {
	        linked = CallSiteLinkage.keep(0, null, e);
	      }
	    }
	    try {
	      // invokeExact needs the exact type (int, long) -> String, which the int and long
	      // parameters and the (String) cast supply.
	      return (String) ((CallSite) linked.get()).getTarget().invokeExact(lineno, secret);
	    } catch (Throwable e) {
	      // pass rethrows unwrapped, so a decryption error reaches toString's caller as it is.
	      throw CallSiteLinkage.pass(e);
	    }
	}
	/**
	 * Same scheme as decryptSite0; cell 1 belongs to staticStringHandle, so site n uses cell n + 1
	 * for n from 1 to 8, and cell 10 goes to bootstrapHandle.
	 */
	private static String decryptSite1(int lineno,long secret) {
	    CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
	    if (linked == null) {
	      try {
	        linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(staticStringHandle(), MethodHandles.lookup(), "", stringType()), null);
	      } catch (LinkageError e) {
	        linked = CallSiteLinkage.keep(2, null, e);
	      }
	    }
	    try {
	      return (String) ((CallSite) linked.get()).getTarget().invokeExact(lineno, secret);
	    } catch (Throwable e) {
	      throw CallSiteLinkage.pass(e);
	    }
	}
	private static String decryptSite2(int lineno,long secret) {
	    CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
	    if (linked == null) {
	      try {
	        linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(staticStringHandle(), MethodHandles.lookup(), "", stringType()), null);
	      } catch (LinkageError e) {
	        linked = CallSiteLinkage.keep(3, null, e);
	      }
	    }
	    try {
	      return (String) ((CallSite) linked.get()).getTarget().invokeExact(lineno, secret);
	    } catch (Throwable e) {
	      throw CallSiteLinkage.pass(e);
	    }
	}
	private static String decryptSite3(int lineno,long secret) {
	    CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
	    if (linked == null) {
	      try {
	        linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(staticStringHandle(), MethodHandles.lookup(), "", stringType()), null);
	      } catch (LinkageError e) {
	        linked = CallSiteLinkage.keep(4, null, e);
	      }
	    }
	    try {
	      return (String) ((CallSite) linked.get()).getTarget().invokeExact(lineno, secret);
	    } catch (Throwable e) {
	      throw CallSiteLinkage.pass(e);
	    }
	}
	private static String decryptSite4(int lineno,long secret) {
	    CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
	    if (linked == null) {
	      try {
	        linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(staticStringHandle(), MethodHandles.lookup(), "", stringType()), null);
	      } catch (LinkageError e) {
	        linked = CallSiteLinkage.keep(5, null, e);
	      }
	    }
	    try {
	      return (String) ((CallSite) linked.get()).getTarget().invokeExact(lineno, secret);
	    } catch (Throwable e) {
	      throw CallSiteLinkage.pass(e);
	    }
	}
	private static String decryptSite5(int lineno,long secret) {
	    CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
	    if (linked == null) {
	      try {
	        linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(staticStringHandle(), MethodHandles.lookup(), "", stringType()), null);
	      } catch (LinkageError e) {
	        linked = CallSiteLinkage.keep(6, null, e);
	      }
	    }
	    try {
	      return (String) ((CallSite) linked.get()).getTarget().invokeExact(lineno, secret);
	    } catch (Throwable e) {
	      throw CallSiteLinkage.pass(e);
	    }
	}
	private static String decryptSite6(int lineno,long secret) {
	    CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
	    if (linked == null) {
	      try {
	        linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(staticStringHandle(), MethodHandles.lookup(), "", stringType()), null);
	      } catch (LinkageError e) {
	        linked = CallSiteLinkage.keep(7, null, e);
	      }
	    }
	    try {
	      return (String) ((CallSite) linked.get()).getTarget().invokeExact(lineno, secret);
	    } catch (Throwable e) {
	      throw CallSiteLinkage.pass(e);
	    }
	}
	private static String decryptSite7(int lineno,long secret) {
	    CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
	    if (linked == null) {
	      try {
	        linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(staticStringHandle(), MethodHandles.lookup(), "", stringType()), null);
	      } catch (LinkageError e) {
	        linked = CallSiteLinkage.keep(8, null, e);
	      }
	    }
	    try {
	      return (String) ((CallSite) linked.get()).getTarget().invokeExact(lineno, secret);
	    } catch (Throwable e) {
	      throw CallSiteLinkage.pass(e);
	    }
	}
	private static String decryptSite8(int lineno,long secret) {
	    CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
	    if (linked == null) {
	      try {
	        linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(staticStringHandle(), MethodHandles.lookup(), "", stringType()), null);
	      } catch (LinkageError e) {
	        linked = CallSiteLinkage.keep(9, null, e);
	      }
	    }
	    try {
	      return (String) ((CallSite) linked.get()).getTarget().invokeExact(lineno, secret);
	    } catch (Throwable e) {
	      throw CallSiteLinkage.pass(e);
	    }
	}

	private static String decrypt(int decryptionKey,long sessionKey) {
	  try {
		// Only the low 15 bits of the long affect the index, while all 64 bits form the DES key;
		// the index must fall in 0..8, or the array access throws and rethrow passes that on.
		int index = decryptionKey ^ (int) (sessionKey & 0x7fff) ^ 0x68ca;
	  
		// Once a slot is filled, later calls return the stored string without touching the cipher.
		if (decodedStrings[index] == null) {
			Object[] threadLocals;
			try {
				// Cipher objects are not thread-safe, so each thread gets its own Cipher, key
				// factory and IV, cached under its thread id.
				Long threadId = Thread.currentThread().getId();
				
				threadLocals = (Object[]) threadCache.get(threadId);
				
				// Per-thread cipher, key factory and IV
				if (threadLocals==null) {
					threadLocals = new Object[3];
					
					threadLocals[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
					threadLocals[1] = SecretKeyFactory.getInstance("DES");
					threadLocals[2] = new IvParameterSpec(new byte[8]);
					
					threadCache.put(threadId, threadLocals);
				}
			} catch (Exception e) {
				throw new RuntimeException("flashy" + "/" + "zH", e);
			}
				
				// Same big-endian split as in the static initializer, but taken from this call's
				// long, so each text has its own key.
				byte[] keyBytes = new byte[8];
				keyBytes[0] = (byte) (sessionKey>>> (Long.BYTES*8-8) & 0xFF);
				for (int i = 1; i < 8; i++) {
					keyBytes[i] = (byte) (sessionKey << i * 8 >>> (Long.BYTES * 8 - 8) & 0xFF);
				}	
				
				DESKeySpec keySpec = new DESKeySpec(keyBytes);

				// init replaces the previously set key, which lets one cached cipher per thread
				// serve every slot.
				SecretKey secretKey = 
						((SecretKeyFactory)threadLocals[1]).generateSecret(keySpec);
				((Cipher)threadLocals[0]).init(
						Cipher.DECRYPT_MODE, 
						secretKey,
						(IvParameterSpec)threadLocals[2]);
				
				// The stored chars go back to bytes through ISO-8859-1, are decrypted, and
				// decodeChars turns the plaintext into the returned text.
				byte[] isoEncoded = encodedStrings[index].getBytes("ISO-8859-1");
				
				decodedStrings[index] = decodeChars(((Cipher) threadLocals[0]).doFinal(isoEncoded));
		}
		return decodedStrings[index];
	  } catch (Throwable t) {
		throw rethrow(t);
	  }
	}
	
  
private static final String[] encodedStrings;
private static final String[] decodedStrings;

	/**
	 * Resolves, once, a handle with bootstrapType's shape in cell 1; reflective failures become
	 * LinkageErrors through failure, so get() rethrows them on every later call.
	 */
	private static final MethodHandle staticStringHandle() {
	  CallSiteLinkage ref = CallSiteLinkage.cells.get(1);
	  if (ref == null) {
	    try {
	      ref = CallSiteLinkage.keep(1,
	                           MethodHandles.lookup().findStatic(EntryInfo.class,
	                             "", bootstrapType()),
	                           null);
	    } catch (ReflectiveOperationException e) {
	      ref = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
	    } catch (LinkageError e) {
	      ref = CallSiteLinkage.keep(1, null, e);
	    }
	  }
	  return (MethodHandle) ref.get();
	  }

	/**
	 * Same for cell 10, with constantType's shape; bootstrapStaticString uses this handle as its
	 * dispatcher.
	 */
	private static final MethodHandle bootstrapHandle() {
	  CallSiteLinkage ref = CallSiteLinkage.cells.get(10);
	  if (ref == null) {
	    try {
	      ref = CallSiteLinkage.keep(10,
	                           MethodHandles.lookup().findStatic(EntryInfo.class,
	                             "", constantType()),
	                           null);
	    } catch (ReflectiveOperationException e) {
	      ref = CallSiteLinkage.keep(10, null, CallSiteLinkage.failure(e));
	    } catch (LinkageError e) {
	      ref = CallSiteLinkage.keep(10, null, e);
	    }
	  }
	  return (MethodHandle) ref.get();
	  }

	/**
	 * Bootstrap shape: caller lookup, name and call-site type in, CallSite out, as
	 * bootstrapStaticString declares.
	 */
	private static final MethodType bootstrapType() {
	  Class<?>[] v2v = new Class<?>[] { Lookup.class, String.class, MethodType.class };

	  return MethodType.methodType(CallSite.class, v2v);
	}

	/**
	 * Type of each string call site: the int and long that decrypt receives, String out.
	 */
	private static final MethodType stringType() {
	    Class<?>[] i2v = new Class<?>[] { int.class, long.class };
	    return MethodType.methodType(String.class, i2v);
	}
	
	/**
	 * Dispatcher shape: the three values bound by bootstrapStaticString plus the collected site
	 * arguments, as bootstrapStringIntoF declares.
	 */
	private static final MethodType constantType() {
	  Class<?>[] v2v = new Class<?>[] { Lookup.class, MutableCallSite.class, String.class,
	      Object[].class };

	  return MethodType.methodType(Object.class, v2v);
	}
	
	// Lazily linked call sites and method handles, one cell each.
	private static final class CallSiteLinkage {
	    /**
	     * Holds either the linked object or the error raised while linking it.
	     */
	    final Object value;
	    final LinkageError error;

	    /**
	     * Eleven cells, indexes 0 to 10; keep writes each one at most once.
	     */
	    static final AtomicReferenceArray<CallSiteLinkage> cells
	            = new AtomicReferenceArray<>(0xb);

	    CallSiteLinkage(Object value, LinkageError error) {
	      this.value = value;
	      this.error = error;
	    }

	    static CallSiteLinkage keep(int ref, Object value, LinkageError error) {
	      // compareAndSet from null lets the first writer win, and reading the cell afterwards
	      // returns that winner, so racing threads all end up with the same site or error.
	      cells.compareAndSet(ref, null, new CallSiteLinkage(value, error));
	      return cells.get(ref);
	    }

	    Object get() {
	      // A stored error is thrown on every access, so a failed link is never retried.
	      if (this.error != null) {
	        throw this.error;
	      }
	      return this.value;
	    }

	    /**
	     * args are (lookup, name, type); the result must be a CallSite whose target type equals
	     * args[2]. Errors pass through unchanged and other throwables become BootstrapMethodError.
	     */
	    private static Object site(MethodHandle h, Object... args) {
	      try {
	        final Object result = h.invokeWithArguments(args);
	        if (!(result instanceof CallSite)) {
	          throw new ClassCastException();
	        }
	        CallSite callSite = (CallSite) result;
	        if (!callSite.getTarget().type().equals(args[2])) {
	          throw new WrongMethodTypeException();
	        }
	        return result;
	      } catch (Error e) {
	        throw e;
	      } catch (Throwable e) {
	        throw new BootstrapMethodError(e);
	      }
	    }

	    @SuppressWarnings("unused")
	    private static Object constant(MethodHandle h, Object... args) {
	      try {
	        // Requires at least two parameters with Lookup first; the handle's result then goes
	        // through an identity handle for the Class at args[2], which casts it to that class.
	        if (h.type().parameterCount() < 2
	                || h.type().parameterType(0) != Lookup.class) {
	          throw new BootstrapMethodError();
	        }
	        return MethodHandles
	                .identity((Class<?>) args[2])
	                .invoke(h.invokeWithArguments(args));
	      } catch (Error e) {
	        throw e;
	      } catch (Throwable e) {
	        throw new BootstrapMethodError(e);
	      }
	    }   

	    static LinkageError failure(ReflectiveOperationException ex) {
	      // A LinkageError cause is returned as it is; otherwise the exception maps to the
	      // matching error, for example NoSuchMethodException to NoSuchMethodError, with
	      // IncompatibleClassChangeError as the default, and the cause chain is kept.
	      if (ex.getCause() instanceof LinkageError) {
	        return (LinkageError) ex.getCause();
	      } else {
	        LinkageError le =
	                new IncompatibleClassChangeError(ex.getMessage());
	        if (ex instanceof IllegalAccessException) {
	          le = new IllegalAccessError(ex.getMessage());
	        }
	        if (ex instanceof NoSuchMethodException) {
	          le = new NoSuchMethodError(ex.getMessage());
	        }
	        if (ex instanceof NoSuchFieldException) {
	          le = new NoSuchFieldError(ex.getMessage());
	        }
	        le.initCause(ex.getCause() == null ? ex : ex.getCause());
	        return le;
	      }
	    }

	    /**
	     * Same unchecked rethrow as the outer rethrow, used by the decryptSite methods.
	     */
	    static <T extends Throwable> RuntimeException pass(Throwable exception)
	            throws T {
	      @SuppressWarnings("unchecked")
	      T t = (T) exception;
	      throw t;
	    }
	}

	// Decrypts once, then relinks the call site to the constant result; found by reflection.
	@SuppressWarnings("unused")
	private static Object bootstrapStringIntoF(Lookup caller, MutableCallSite callSite, String name, final Object[] arguments) {
	    // arguments holds the int and long collected by the dispatcher; the casts unbox them.
	    final String encryptedString = EntryInfo.decrypt((int) arguments[0], (long) arguments[1]);
	    // The constant handle takes no arguments, so dropArguments adds an unused int and long to
	    // match the site's type.
	    MethodHandle h = MethodHandles.constant(String.class, encryptedString);
	    h = MethodHandles.dropArguments(h, 0, int.class, long.class);
	    // From now on the site returns the string directly and never reaches decrypt again; this
	    // first call returns the same string itself.
	    callSite.setTarget(h);
	    return encryptedString;
	}

	/**
	 * Raw access to an own field, bypassing the parent chain; writing null makes the value
	 * inherited again.
	 */
	static Boolean readBoldValue(EntryInfo info) {
		return info.bold;
	}

	static void writeBold(EntryInfo info,Boolean value) {
		info.bold = value;
	}

	static Boolean readItalic(EntryInfo info) {
		return info.italic;
	}

	static void writeItalic(EntryInfo info,Boolean value) {
		info.italic = value;
	}

	static Boolean readUnderline(EntryInfo info) {
		return info.underline;
	}

	static void writeUnderline(EntryInfo info,Boolean value) {
		info.underline = value;
	}

	static Boolean readStrike(EntryInfo info) {
		return info.strike;
	}

	static void writeStrike(EntryInfo info,Boolean value) {
		info.strike = value;
	}

	static Boolean readSmallCaps(EntryInfo info) {
		return info.smallCaps;
	}

	static void writeSmallCaps(EntryInfo info,Boolean value) {
		info.smallCaps = value;
	}

	/**
	 * Same raw access for alignment, font, color and font name.
	 */
	static Alignment readAlign(EntryInfo info) {
		return info.align;
	}

	static void writeAlign(EntryInfo info,Alignment value) {
		info.align = value;
	}

	static ClickEntry readFont(EntryInfo info) {
		return info.font;
	}

	static void writeFont(EntryInfo info,ClickEntry value) {
		info.font = value;
	}

	static Attribute readColor(EntryInfo info) {
		return info.color;
	}

	static void writeColor(EntryInfo info,Attribute value) {
		info.color = value;
	}

	static String readFontName(EntryInfo info) {
		return info.fontName;
	}

	static void writeFontName(EntryInfo info,String value) {
		info.fontName = value;
	}

	// Texts the entities attach to their name components (the callers name them setText, setName, setOwner); kept as given.
	private String text;
	private String name;
	private String owner;

	/**
	 * These setters return this, so they chain like the style setters.
	 */
	public EntryInfo setText(String text) {
		this.text = text;
		return this;
	}

	public EntryInfo setName(String name) {
		this.name = name;
		return this;
	}

	public EntryInfo setOwner(String owner) {
		this.owner = owner;
		return this;
	}

}
