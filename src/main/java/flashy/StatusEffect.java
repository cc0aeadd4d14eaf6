/*
 * Builds and serves a table of game status effects: the static initializer creates each effect
 * with an id, a ResourceLocation key, a display name, a duration, a scale and attribute modifiers,
 * and the constructor stores it in the all array and the registry map. Every string the
 * initializer needs comes through a decryptSiteN method, whose CallSite, linked once through
 * bootstrap, calls decryptString with that site's key pair on its first call and then relinks to
 * return the result as a constant. LinkageCell slots cache each linked site and handle, and keep
 * any linkage error so it is rethrown on every later call. At game time, shouldApply decides on
 * which ticks an effect fires, applyEffect and applyEffectTick heal, damage or feed the target
 * according to the effect's id, and applyModifiers and removeModifiers pass the stored attribute
 * modifiers to the NodeState objects a NodeRegistry returns.
 */
package flashy;

import com.google.common.collect.Maps;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Each instance is one kind of effect; behaviour that differs between effects is chosen by
 * comparing id with the ids of the static fields, apart from subclass instances such as
 * ScalingEffect, ParityRule, ClampRule and TimedEffect.
 */
public class StatusEffect {
	/**
	 * Maps each effect's ResourceLocation to its instance; filled by the constructor and read by
	 * forName and keys. A second effect with an equal location replaces the first in the map but
	 * stays in all.
	 */
	private static final Map<ResourceLocation, StatusEffect> registry;
	/**
	 * Index into all and the value that shouldApply, applyEffect and applyEffectTick compare; it
	 * must be below all's length or the constructor throws ArrayIndexOutOfBoundsException.
	 */
	public final int id;
	/**
	 * Display name, empty until withName runs; addModifier and applyModifiers copy it into
	 * modifier names, so it must be set before any modifier is added.
	 */
	private String name;
	/**
	 * Holds the constructor's fourth argument unchanged; getLevel returns it.
	 */
	private final int level;
	/**
	 * Fixed at construction; it also picks the default scale the constructor assigns.
	 */
	private final boolean beneficial;
	
	/**
	 * 0.5 for beneficial and 1.0 for other effects at construction; setScale replaces it, as the
	 * initializer does for haste, nausea, regeneration, blindness, poison and wither.
	 */
	private double scale;
	
	
	/**
	 * Starts at a fixed value set by the constructor and is replaced by setDuration; isTimed tests
	 * it and getLevel2Placeholder returns it.
	 */
	private int duration;
	
	
	/**
	 * One AttributeModifier per attribute Node; a later addModifier for the same node replaces the
	 * earlier one. getModifiers hands out this map itself.
	 */
	private final Map<Node, AttributeModifier> modifiers;
	
	/**
	 * Private and assigned nowhere in this class, so isVisible reports Java's default of false.
	 */
	private boolean visible;
	
	
	/**
	 * Derived once by KeyDeriver in the static initializer; keyA and the key that describe passes
	 * are both XORed from it, so a different seed changes every key.
	 */
	private static final long seed;

	/**
	 * Output of the class-wide cipher in the static initializer; decryptString decrypts an entry a
	 * second time with a key from its caller.
	 */
	private static final String[] encryptedStrings;
	/**
	 * Cache of decryptString results by index; a null slot means that entry has not been decrypted
	 * yet.
	 */
	private static final String[] decryptedStrings;
	/**
	 * Maps a thread id, boxed as Long, to an Object[3] holding a Cipher, a SecretKeyFactory and an
	 * IvParameterSpec, so each thread reuses its own Cipher, which keeps state between init and
	 * doFinal.
	 */
	private static final Map threadCiphers;

	/**
	 * Indexed by id and filled by the constructor; slots that no effect claims stay null.
	 */
	public static final StatusEffect[] all;
	/**
	 * Assigned null in the initializer and never given an effect.
	 */
	public static final StatusEffect reservedSlot;
	public static final StatusEffect speed;
	public static final StatusEffect slowness;
	public static final StatusEffect haste;
	public static final StatusEffect miningFatigue;
	public static final StatusEffect strength;
	public static final StatusEffect instantHealth;
	public static final StatusEffect instantDamage;
	public static final StatusEffect jumpBoost;
	public static final StatusEffect nausea;
	public static final StatusEffect regeneration;
	public static final StatusEffect resistance;
	public static final StatusEffect fireResistance;
	public static final StatusEffect waterBreathing;
	public static final StatusEffect invisibility;
	public static final StatusEffect blindness;
	public static final StatusEffect nightVision;
	public static final StatusEffect hunger;
	public static final StatusEffect weakness;
	public static final StatusEffect poison;
	public static final StatusEffect wither;
	public static final StatusEffect healthBoost;
	public static final StatusEffect absorption;
	public static final StatusEffect saturation;
	/**
	 * These eight fields, reservedZ to reservedG, are assigned null at the end of the initializer.
	 */
	public static final StatusEffect reservedZ;
	public static final StatusEffect reservedA;
	public static final StatusEffect reservedB;
	public static final StatusEffect reservedC;
	public static final StatusEffect reservedD;
	public static final StatusEffect reservedE;
	public static final StatusEffect reservedF;
	public static final StatusEffect reservedG;
	// An obfuscated effect name PassiveMobEntity uses (nothing tells which effect it is): declared unset.
	public static StatusEffect l;

	/**
	 * Returns the table entry at an index derived from i and keyA, decrypting it on first use with
	 * DES/CBC/PKCS5Padding, an all-zero IV and an 8-byte key unpacked from keyA, and caching the
	 * result in decryptedStrings. Its only caller is bootstrapConstant, once per call site. Any
	 * failure, checked or not, leaves through rethrow without being wrapped.
	 */
	private static String decryptString(final int i, final long keyA) {
		try {
			// The index mixes i with the masked low bits of keyA and a fixed value, so the same i
			// lands in different slots under different keys; an index outside the table throws
			// ArrayIndexOutOfBoundsException, which the outer catch rethrows.
			int idx= i ^ (int)(keyA& (0x6adfe883fa550446L^ 0x6adfe883fa557bb9L)) ^ (int)((long)-1653656506^ -1653659855);
			// A cached entry is returned without touching the cipher.
			if(decryptedStrings[idx]== null) {
				Object[] parts= null;
				// Cipher objects are looked up per thread, keyed by the current thread's id.
				Long l= Thread.currentThread().getId();
				parts= (Object[])(threadCiphers.get(l));
				// First use on this thread: create the three objects and store them; a missing
				// algorithm or provider is wrapped in RuntimeException.
				if(parts== null) {
					parts= new Object[3];
					try {
						parts[0]= Cipher.getInstance("DES/CBC/PKCS5Padding");
						parts[1]= SecretKeyFactory.getInstance("DES");
						// Eight zero bytes match the DES block size; the same IV serves every
						// entry, so only the key tells entries apart.
						parts[2]= new IvParameterSpec(new byte[8]);
					} catch(Exception eE) {
						throw new RuntimeException("flashy/xx", eE);
					}
				
					threadCiphers.put(l, parts);
				}
				// Unpacks keyA big-endian: shifting left by i0*8 and then unsigned right by 56
				// isolates byte i0 counted from the top, so for keyA 0x0102030405060708 byte 0 is
				// 0x01 and byte 7 is 0x08.
				byte[] bytes= new byte[8];
				for(int i0=0; i0< 8; i0++) {
					bytes[i0]= (byte)((keyA << (i0* 8)) >>> 56);
				}
				// DESKeySpec takes the first 8 bytes; DES ignores the low parity bit of each byte,
				// so keys that differ only in those bits decrypt alike.
				DESKeySpec ks= new DESKeySpec(bytes);
				SecretKey key= ((SecretKeyFactory)(parts[1])).generateSecret(ks);
				((Cipher)(parts[0])).init(2, key, ((IvParameterSpec)(parts[2])));
				// ISO-8859-1 maps every char from 0 to 255 to a single byte, so the stored string
				// turns back into its exact ciphertext bytes.
				bytes= encryptedStrings[idx].getBytes("ISO-8859-1");
				// The plaintext bytes are turned into text by bytesToString rather than a Charset,
				// and the result is cached before it is returned.
				decryptedStrings[idx]= bytesToString(((Cipher)(parts[0])).doFinal(bytes));
			}
			
			return decryptedStrings[idx];
		} catch(Throwable eE) {
			// rethrow lets checked exceptions pass without a throws clause; the throw keyword here
			// only ends the path for the compiler.
			throw StatusEffect.<RuntimeException>rethrow(eE);
		}
	}

	/**
	 * Decodes UTF-8-style bytes into 16-bit chars: a lead byte below 192 is copied, 192 to 223
	 * starts a two-byte char, 224 and above starts a three-byte char. For example 0xC3 0xA9 gives
	 * ((0xC3&31)<<6)|(0xA9&63) = 192|41 = 233, and 0xE2 0x82 0xAC gives (2<<12)|(2<<6)|44 = 8364.
	 * The output can be shorter than the input, so len counts the chars actually written.
	 */
	private static String bytesToString(byte[] bytes) {
		char[] chars= new char[bytes.length];
		int len= 0;
		int i;
		int j;
		int c;
		for(i= 0, j= bytes.length; i< j; i++) {
			// bytes[i]&255 turns the signed byte into 0 to 255; values from 128 to 191 found at a
			// lead position are copied unchanged rather than rejected.
			if((c= (bytes[i]& 255))< 192) {
				chars[len++]= (char)(c);
			} else {
				if(c< 224) {
					chars[len++]= (char)(((c& 31)<< 6)| (bytes[(++i)]& 63));
				} else if(i< (j-((int)(34280051397141L^34280051397143L)))) {
					chars[len++]= (char)(((c& 15)<< 12)| ((bytes[(++i)]& 63)<< 6)| (bytes[(++i)]& 63));
				}
			}
		}

		// Only the first len chars are used, so unused array slots never reach the string.
		return new String(chars, 0, len);
	}

	/**
	 * Throws any Throwable without declaring it: the cast to T is erased, so no check runs and the
	 * exception keeps its own type. The RuntimeException return type exists only so callers can
	 * write throw rethrow(e) and end a path.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw ((T)(thrown));
	}

	static {
		// KeyDeriver.combine gets two fixed longs and this class through lookupClass, and findNext
		// yields the seed; it must be set before keyA below and before describe can run.
		seed= KeyDeriver.combine(0x45a041381671e805L^ 0xf64ff05454d67b91L, 0x7bde68cfef7b75e9L^ 0xcb3e38f875eb599fL, java.lang.invoke.MethodHandles.lookup().lookupClass()).findNext(0x2a8d85b8eca7e222L^ 0x2a8d4e5e661769b6L);
		try {
			// Every key the effect constructions below pass is keyA XORed with two more fixed
			// longs.
			long keyA= seed^ 0xe79e779e148a3ebbL^ 0xe79e27830aaa3fdfL;
			// The map starts with a fixed initial capacity; entries are added later by
			// decryptString, one per thread.
			threadCiphers= new HashMap((int)((long)-1342446236^ -1342446231));
			// A cipher separate from decryptString's; it turns the chunks below into the
			// intermediate table, in the mode given by type.
			Cipher cipher= Cipher.getInstance("DES/CBC/PKCS5Padding");
			int type= (int)((long)436475515^ 436475513);
			SecretKeyFactory skf= SecretKeyFactory.getInstance("DES");
			// The key array is filled from keyA: one byte from a single unsigned shift, the rest
			// by the same shift-left then unsigned-shift-right pattern that decryptString uses.
			byte[] key= new byte[((int)((long)1393666615^ 1393666623))];
			key[(int)((long)-832224463^ -832224463)]= (byte)(keyA >>> ((int)((long)-1334180839^ -1334180831)));
			for(int bitPos= (int)((long)-547755901^ -547755902); bitPos< ((int)((long)209926560^ 209926568)); bitPos++) {
				key[bitPos]= (byte)(keyA << bitPos* ((int)((long)-230341306^ -230341298)) >>> ((int)((long)1044794486^ 1044794446)));
			}
			// The IV is again all zero bytes of a fixed length.
			cipher.init(type, skf.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[((int)((long)2004288346^ 2004288338))]));

			// two encrypted blocks of chunks; every chunk after the first is preceded by its length
			String[] parts= new String[((int)((long)416954899^ 416954919))];
			// cryptoLen counts the parts entries filled so far, across both blocks.
			int cryptoLen= (int)((long)1363050654^ 1363050654);
			String blob= "";
			int blobLen= ""
				.length();
			// The first chunk's length is set here; every later length is read from the text
			// itself.
			int chunkLen= (int)((long)557573462^ 557573454);
			// pos starts so that the pre-increment at the top of the loop lands on the first
			// chunk.
			int pos= (int)((long)2120945031^ -2120945032);
			while(true) {
				// On entry this reaches the first chunk; on later passes it steps over the length
				// char.
				pos++;
				String chunk= blob.substring(pos, pos+ chunkLen);
				// Each chunk's ISO-8859-1 bytes are decrypted, decoded by bytesToString and
				// interned, so equal results share one String instance.
				parts[(cryptoLen++)]= bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				// Moves past the chunk; the loop stops once pos reaches or passes blobLen.
				if((pos+= chunkLen)>= blobLen) {
					break;
				}
				// The char value at pos becomes the length of the next chunk, and the next
				// pre-increment moves pos past that char.
				chunkLen= blob.charAt(pos);
			}

			// Second block, read the same way with its own first length; cryptoLen keeps counting,
			// so its entries follow those of the first block in parts.
			blob= "";
			blobLen= ""
				.length();
			chunkLen= (int)((long)1387160060^ 1387160028);
			pos= (int)((long)1658403915^ -1658403916);
			while(true) {
				pos++;
				String chunk= blob.substring(pos, pos+ chunkLen);
				parts[(cryptoLen++)]= bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				if((pos+= chunkLen)>= blobLen) {
					break;
				}
				chunkLen= blob.charAt(pos);
			}

			// parts must have room for every chunk of both blocks, or
			// ArrayIndexOutOfBoundsException ends initialization.
			encryptedStrings= parts;
			// A separate cache array that decryptString fills lazily; its length bounds the
			// indexes decryptString may compute.
			decryptedStrings= new String[((int)((long)-1463140510^ -1463140522))];

			// The constructor writes into all and registry, so both must exist before the first
			// effect below is created.
			all= new StatusEffect[((int)((long)-792094881^ -792094849))];
			registry= Maps.newHashMap();
			reservedSlot= null;
			// Each effect is built by one chain: the constructor with id, location, a beneficial
			// flag (an int compared with zero) and level, then withName, then setDuration and
			// either addModifier or setScale. withName must come before addModifier, which copies
			// the current name. The modifier's UUID text must parse in UUID.fromString; a
			// malformed one throws and makes class initialization fail.
			speed= new StatusEffect((int)((long)65217422^ 65217423), new ResourceLocation(decryptSite2((int)((long)1776120679^ 1776112918), 0x2b9c5ad34f472ba9L^ 0x1038fffd1cbc9e7eL^ keyA)), (int)((long)683152547^ 683152547)!= 0, (int)((long)650076743^ 650366337))
				.withName(decryptSite1((int)((long)2099838163^ 2099833884), 0xed6387b53ccc40e4L^ 0xbe990bc78456c3a0L^ keyA))
				.setDuration((int)((long)932961175^ 932961175), (int)((long)-1889419881^ -1889419881))
				.addModifier(AttributeSerializer.movementSpeed, decryptSite0((int)((long)-1794209490^ -1794186004), 0xd46f513162218c84L^ 0xee979de3d91072f7L^ keyA), 0.20000000298023224, (int)((long)-1944561583^ -1944561581));
			// Same chain as speed on the movement-speed attribute, with a negative amount.
			slowness= new StatusEffect((int)((long)-1122713174^ -1122713176), new ResourceLocation(decryptSite5((int)((long)-1491529108^ -1491505805), 0xbcb3103ca6e43b66L^ 0xc46d098cd108d7efL^ keyA)), (int)((long)1696245462^ 1696245463)!= 0, (int)((long)-1544723280^ -1548285903))
				.withName(decryptSite4((int)((long)-203526247^ -203551134), 0x316c87f6e307efeL^ 0x73599af8b73b8cabL^ keyA))
				.setDuration((int)((long)-922151625^ -922151626), (int)((long)-1687799161^ -1687799161))
				.addModifier(AttributeSerializer.movementSpeed, decryptSite3((int)((long)1676968029^ 1676993995), 0xc6702fa21ce789deL^ 0xd44731737e6e7fe7L^ keyA), -0.15000000596046448, (int)((long)-2124105998^ -2124106000));
			// setScale replaces the constructor's default scale with 1.5.
			haste= new StatusEffect((int)((long)1480261602^ 1480261601), new ResourceLocation(decryptSite7((int)((long)-1837597945^ -1837617919), 0x867b61185ec5d821L^ 0xa5f615d0888c9db5L^ keyA)), (int)((long)-1994859016^ -1994859016)!= 0, (int)((long)-1961641097^ -1949664460))
				.withName(decryptSite6((int)((long)-1423055422^ -1423049923), 0x8d9a3df27d31a369L^ 0xabd921c77420ae3eL^ keyA))
				.setDuration((int)((long)-39517339^ -39517337), (int)((long)-687485082^ -687485082))
				.setScale(1.5D);
			// No modifier and no setScale, so the constructor's default scale stays.
			miningFatigue= new StatusEffect((int)((long)-521406451^ -521406455), new ResourceLocation(decryptSite9((int)((long)597186184^ 597167255), 0x8676540df70218f0L^ 0xc325682c7ca75174L^ keyA)), (int)((long)310658781^ 310658780)!= 0, (int)((long)1192422521^ 1196994158))
				.withName(decryptSite8((int)((long)-480302644^ -480300295), 0x463b698535e8f586L^ 0x65d914804c2c7d2aL^ keyA))
				.setDuration((int)((long)198567639^ 198567636), (int)((long)-1524951206^ -1524951206));
			// The object is a ScalingEffect; each chained call returns this, so the field holds
			// the subclass instance even though its declared type is StatusEffect.
			strength= new ScalingEffect((int)((long)2050512267^ 2050512270), new ResourceLocation(decryptSite12((int)((long)1801971376^ 1801960321), 0xf13772efcbb08635L^ 0xdec3796babb648b6L^ keyA)), (int)((long)1940853480^ 1940853480)!= 0, (int)((long)-9451830^ -204055))
				.withName(decryptSite11((int)((long)-117945035^ -117935101), 0x14316524ff6dfa62L^ 0x5576a3e5cde550e0L^ keyA))
				.setDuration((int)((long)24629263^ 24629259), (int)((long)1535503011^ 1535503011))
				.addModifier(AttributeSerializer.attackDamage, decryptSite10((int)((long)-2061592604^ -2061597645), 0xc6e56912b00a23b0L^ 0xaa2059dcdc97a3f0L^ keyA), 2.5D, (int)((long)1821291641^ 1821291643));
			// A ParityRule with no setDuration call, so the constructor's duration stays;
			// applyEffect and applyEffectTick swap its heal with instantDamage's damage on undead
			// targets.
			instantHealth= new ParityRule((int)((long)-1522419398^ -1522419396), new ResourceLocation(decryptSite14((int)((long)-117767226^ -117759023), 0xdebc19279174fa35L^ 0xc2d0e90d2282c98fL^ keyA)), (int)((long)-1398096731^ -1398096731)!= 0, (int)((long)-313616081^ -306791156))
				.withName(decryptSite13((int)((long)1694785968^ 1694761225), 0xe585b6a0af01bf40L^ 0x893735bfe35a4c71L^ keyA));
			// Counterpart of instantHealth, also a ParityRule with the constructor's duration.
			instantDamage= new ParityRule((int)((long)356921704^ 356921711), new ResourceLocation(decryptSite16((int)((long)1059947138^ 1059965110), 0xb8b776a76a248012L^ 0xc698373fea76d993L^ keyA)), (int)((long)-801681161^ -801681162)!= 0, (int)((long)1171559750^ 1167564623))
				.withName(decryptSite15((int)((long)-575949176^ -575956190), 0xf96c0b3efd58c90cL^ 0xb36f62686d6ff733L^ keyA));
			// Duration only; no modifier or scale change.
			jumpBoost= new StatusEffect((int)((long)675062140^ 675062132), new ResourceLocation(decryptSite18((int)((long)-49624052^ -49636228), 0xa1933c30d8b1fdd6L^ 0xb057c55bfb483e06L^ keyA)), (int)((long)36709537^ 36709537)!= 0, (int)((long)87877497^ 85858357))
				.withName(decryptSite17((int)((long)404117288^ 404102678), 0x8ee0254a00e61151L^ 0xc3218816b64fcbc4L^ keyA))
				.setDuration((int)((long)-2107733098^ -2107733100), (int)((long)-900848340^ -900848339));
			// Scale lowered to 0.25 after the default is set.
			nausea= new StatusEffect((int)((long)402654459^ 402654450), new ResourceLocation(decryptSite20((int)((long)287312566^ 287331780), 0xeefb5e4109a3bdfbL^ 0xd75e31611cb4f134L^ keyA)), (int)((long)-1575063304^ -1575063303)!= 0, (int)((long)-28389808^ -31730918))
				.withName(decryptSite19((int)((long)1932465068^ 1932490519), 0xcbffe008f15a8226L^ 0xc427ee9270ef750eL^ keyA))
				.setDuration((int)((long)-1374613499^ -1374613498), (int)((long)-340351616^ -340351615))
				.setScale(0.25D);
			// shouldApply's 50-tick base period and the regeneration branches of applyEffectTick
			// compare against this effect's id.
			regeneration= new StatusEffect((int)((long)1865336216^ 1865336210), new ResourceLocation(decryptSite22((int)((long)1904111917^ 1904113103), 0x7fcf3b25faa94f7fL^ 0x68de79f751615809L^ keyA)), (int)((long)886695023^ 886695023)!= 0, (int)((long)307997407^ 311883380))
				.withName(decryptSite21((int)((long)-858516127^ -858521138), 0x180f4505cc32afdbL^ 0x75736df45cfda8d8L^ keyA))
				.setDuration((int)((long)1013415911^ 1013415904), (int)((long)1616618575^ 1616618575))
				.setScale(0.25D);
			// Duration only, with the default scale.
			resistance= new StatusEffect((int)((long)1125719899^ 1125719888), new ResourceLocation(decryptSite24((int)((long)-877788739^ -877783119), 0xccf1f6f2f3edad2eL^ 0xd309cc0da4dba892L^ keyA)), (int)((long)-190908881^ -190908881)!= 0, (int)((long)-199656909^ -192921847))
				.withName(decryptSite23((int)((long)-1919430358^ -1919422315), 0x6bcfc716625a77ddL^ 0x2011faf6a708c5ebL^ keyA))
				.setDuration((int)((long)1472458073^ 1472458079), (int)((long)-776655428^ -776655427));
			// Duration only, with the default scale.
			fireResistance= new StatusEffect((int)((long)-1266467003^ -1266466999), new ResourceLocation(decryptSite26((int)((long)272395569^ 272374602), 0xf2771f558198850dL^ 0xb30aaa7b1f0060e6L^ keyA)), (int)((long)-1649123566^ -1649123566)!= 0, (int)((long)-1143948071^ -1154210077))
				.withName(decryptSite25((int)((long)398058302^ 398062719), 0x5da476bf5265d37bL^ 0x31c6eb4801a757a7L^ keyA))
				.setDuration((int)((long)-614673236^ -614673237), (int)((long)2008154361^ 2008154360));
			// Duration only, with the default scale.
			waterBreathing= new StatusEffect((int)((long)-1975232454^ -1975232457), new ResourceLocation(decryptSite28((int)((long)-1239642176^ -1239643313), 0xe96737f01fce959fL^ 0xee7d3090faa8828fL^ keyA)), (int)((long)1399518002^ 1399518002)!= 0, (int)((long)35927790^ 34235511))
				.withName(decryptSite27((int)((long)-1511960940^ -1511969406), 0x4ee337064f344879L^ 0x6d3320cfcdf938f5L^ keyA))
				.setDuration((int)((long)-1814572919^ -1814572919), (int)((long)1095108641^ 1095108643));
			// Duration only, with the default scale.
			invisibility= new StatusEffect((int)((long)-2143905978^ -2143905976), new ResourceLocation(decryptSite30((int)((long)1066839450^ 1066854836), 0x114d33e70cc540daL^ 0x3b1e1a25bdcb977eL^ keyA)), (int)((long)-2075511974^ -2075511974)!= 0, (int)((long)-1877190024^ -1872504342))
				.withName(decryptSite29((int)((long)-1779051810^ -1779070428), 0xeeb17f200c09b3f2L^ 0xf05095355d14f8adL^ keyA))
				.setDuration((int)((long)-479172941^ -479172941), (int)((long)-1501901141^ -1501901142));
			// Scale lowered to 0.25.
			blindness= new StatusEffect((int)((long)-238360884^ -238360893), new ResourceLocation(decryptSite32((int)((long)582445652^ 582434704), 0xce1c2886c0641bc1L^ 0x9fe7ccdd343c5da7L^ keyA)), (int)((long)1293837154^ 1293837155)!= 0, (int)((long)1259831163^ 1258840152))
				.withName(decryptSite31((int)((long)1292633547^ 1292658598), 0x2c9d98f0f75d8156L^ 0x490d6b1b2602f080L^ keyA))
				.setDuration((int)((long)-844399193^ -844399198), (int)((long)237431496^ 237431497))
				.setScale(0.25D);
			// Duration only, with the default scale.
			nightVision= new StatusEffect((int)((long)1398255161^ 1398255145), new ResourceLocation(decryptSite34((int)((long)1612865696^ 1612871465), 0xa8168865f2adb2d1L^ 0x83517c88147d36e2L^ keyA)), (int)((long)-912260089^ -912260089)!= 0, (int)((long)-616530648^ -614505847))
				.withName(decryptSite33((int)((long)-2103410240^ -2103394181), 0x2d03e86019e22e77L^ 0x46847185afd7fc7bL^ keyA))
				.setDuration((int)((long)-2104643878^ -2104643874), (int)((long)1635502097^ 1635502096));
			// shouldApply gives a fixed answer for this id, and applyEffectTick adds exhaustion to
			// Player2 targets.
			hunger= new StatusEffect((int)((long)-830666592^ -830666575), new ResourceLocation(decryptSite36((int)((long)2010837179^ 2010809500), 0x560baee8147e1044L^ 0x11b2328a6cf1f7c4L^ keyA)), (int)((long)1076270134^ 1076270135)!= 0, (int)((long)-1664617183^ -1667267726))
				.withName(decryptSite35((int)((long)-115231744^ -115212403), 0x8bc4679cb288a673L^ 0xfabd38051c05fe62L^ keyA))
				.setDuration((int)((long)1069588111^ 1069588110), (int)((long)-626859827^ -626859828));
			// A second ScalingEffect, here on attackDamage with amount 2.0.
			weakness= new ScalingEffect((int)((long)-829015908^ -829015922), new ResourceLocation(decryptSite39((int)((long)-1299486348^ -1299511091), 0x2765adeae04cb6e7L^ 0x7fc3380310bc44f4L^ keyA)), (int)((long)827383780^ 827383781)!= 0, (int)((long)-177245206^ -181977438))
				.withName(decryptSite38((int)((long)-2055270002^ -2055265899), 0xfb4de9c7ab4d12f8L^ 0xc49bcd24631e315bL^ keyA))
				.setDuration((int)((long)342484673^ 342484676), (int)((long)1749226080^ 1749226080))
				.addModifier(AttributeSerializer.attackDamage, decryptSite37((int)((long)-1603638143^ -1603650645), 0xa3b01630a1f52055L^ 0x93d0f10e0389e4c0L^ keyA), 2.0D, (int)((long)-1572713630^ -1572713630));
			// shouldApply's 25-tick base period belongs to this id; scale 0.25.
			poison= new StatusEffect((int)((long)804760961^ 804760978), new ResourceLocation(decryptSite41((int)((long)1668185340^ 1668171054), 0x896db7bb65363079L^ 0xc171594969161a17L^ keyA)), (int)((long)519393264^ 519393265)!= 0, (int)((long)-792354025^ -796184538))
				.withName(decryptSite40((int)((long)-1812987981^ -1813014374), 0x66df491c31f820c6L^ 0x7884e8073dacd451L^ keyA))
				.setDuration((int)((long)1955857901^ 1955857899), (int)((long)1117632801^ 1117632801))
				.setScale(0.25D);
			// shouldApply's 40-tick base period belongs to this id; scale 0.25.
			wither= new StatusEffect((int)((long)605422009^ 605421997), new ResourceLocation(decryptSite43((int)((long)544176514^ 544156204), 0x854b7b0b848f48fcL^ 0xd478c1a0becb08e4L^ keyA)), (int)((long)921990790^ 921990791)!= 0, (int)((long)-1934498562^ -1937453351))
				.withName(decryptSite42((int)((long)516525893^ 516527256), 0xa7f7e1bfd1d131b7L^ 0xad00e172c60db9d3L^ keyA))
				.setDuration((int)((long)-1814640724^ -1814640723), (int)((long)1379431183^ 1379431181))
				.setScale(0.25D);
			// A ClampRule carrying a maxHealth modifier of 4.0.
			healthBoost= new ClampRule((int)((long)-159805208^ -159805187), new ResourceLocation(decryptSite46((int)((long)-206510252^ -206518348), 0xbfdfaf8cf43a3cbaL^ 0x8e3e3ce998390fc2L^ keyA)), (int)((long)-2083689142^ -2083689142)!= 0, (int)((long)1498549853^ 1504342910))
				.withName(decryptSite45((int)((long)1153932210^ 1153945788), 0x6b59b95713a8c761L^ 0x7d7502a6547c1fccL^ keyA))
				.setDuration((int)((long)-1237144834^ -1237144836), (int)((long)-1883700755^ -1883700753))
				.addModifier(AttributeSerializer.maxHealth, decryptSite44((int)((long)-2115756290^ -2115761925), 0xb8a0eafa92acca3bL^ 0xd10da91471764fa0L^ keyA), 4.0D, (int)((long)-1699488790^ -1699488790));
			// A TimedEffect; only name and duration are set here.
			absorption= new TimedEffect((int)((long)985604163^ 985604181), new ResourceLocation(decryptSite48((int)((long)1082894949^ 1082911964), 0x29ba78dd41275014L^ 0x522ffc68c8f3850cL^ keyA)), (int)((long)-812425045^ -812425045)!= 0, (int)((long)-1519944372^ -1522389015))
				.withName(decryptSite47((int)((long)109506616^ 109499735), 0x6dfa2537297db466L^ 0x2c8daa4b5f8182a0L^ keyA))
				.setDuration((int)((long)254349243^ 254349241), (int)((long)1449529581^ 1449529583));
			// A ParityRule; applyEffectTick changes food stats for Player2 targets in worlds that
			// are not remote.
			saturation= new ParityRule((int)((long)906193374^ 906193353), new ResourceLocation(decryptSite50((int)((long)779316422^ 779296849), 0x760381b81eae3982L^ 0x3a423a0012196684L^ keyA)), (int)((long)663744686^ 663744686)!= 0, (int)((long)1429463870^ 1439418141))
				.withName(decryptSite49((int)((long)793278795^ 793273470), 0x9109e49491b9f1d2L^ 0xec33fdd1acd97f54L^ keyA));
			// The reserved fields must still be assigned because they are final; null is what they
			// hold.
			reservedZ= null;
			reservedA= null;
			reservedB= null;
			reservedC= null;
			reservedD= null;
			reservedE= null;
			reservedF= null;
			reservedG= null;
		} catch(Throwable eE) {
			// Any failure in the block leaves through rethrow, so class initialization fails and
			// later uses of the class raise NoClassDefFoundError.
			throw StatusEffect.<RuntimeException>rethrow(eE);
		}
	}

	/**
	 * Supplies the UUID text of speed's movement-speed modifier. Its CallSite lives in cell 0 and
	 * is linked on first use through bootstrapHandle with the (int,long)String type; after that
	 * the site's target is called.
	 */
	private static String decryptSite0(int key1, long key2) {
		// cells.get is a volatile read; a null slot means this site has not been linked yet.
		LinkageCell cell= LinkageCell.cells.get(0);
		if((cell== null)) {
			try {
				// site runs the bootstrap handle with this class's lookup, a name and the expected
				// type and checks the CallSite it gets back; keep stores the result only if the
				// slot is still empty, so threads racing here end up with the same cell.
				cell= LinkageCell.keep(0, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				// A LinkageError is stored in the cell instead, so every later call rethrows it
				// without trying to link again.
				cell= LinkageCell.keep(0, null, eE);
			}
		}
	
		try {
			// invokeExact needs the call's types to match the target exactly: the String cast and
			// the int and long arguments form (int,long)String, the type given to site. The first
			// call decrypts; later calls return the same fixed string whatever keys are passed.
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			// pass rethrows unchecked, so this method needs no throws clause.
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Resolves, once, a static method of this class with the bootstrapType signature and caches
	 * its MethodHandle in cell 1; every decryptSite method uses it to link its site. Reflective
	 * failures become their LinkageError forms through failure, and holder.get rethrows a stored
	 * error on each call.
	 */
	private static MethodHandle bootstrapHandle() {
		LinkageCell holder= LinkageCell.cells.get(1);
		if((holder== null)) {
			try {
				holder= LinkageCell.keep(1, (java.lang.invoke.MethodHandles.lookup().findStatic(StatusEffect.class, "", bootstrapType())), null);
			} catch(ReflectiveOperationException eE) {
				holder= LinkageCell.keep(1, null, LinkageCell.failure(eE));
			} catch(LinkageError eE) {
				holder= LinkageCell.keep(1, null, eE);
			}
		}
	
		return ((MethodHandle)(holder.get()));
	}

	/**
	 * The (Lookup, String, MethodType)CallSite type, which is also the signature of bootstrap.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] argTypes= new Class<?>[3];
		argTypes[0]= java.lang.invoke.MethodHandles.Lookup.class;
		argTypes[1]= String.class;
		argTypes[2]= java.lang.invoke.MethodType.class;
		return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, argTypes);
	}

	/**
	 * The (int,long)String type that each decryptSite CallSite must have and that LinkageCell.site
	 * checks.
	 */
	private static MethodType stringType() {
		Class<?>[] argTypes= new Class<?>[2];
		argTypes[0]= int.class;
		argTypes[1]= long.class;
		return java.lang.invoke.MethodType.methodType(String.class, argTypes);
	}

	/**
	 * Supplies speed's display name; cell 2. From decryptSite1 to decryptSite50 each method uses
	 * cell N+1, because cell 1 holds the bootstrap handle.
	 */
	private static String decryptSite1(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(2);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(2, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(2, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies speed's registry location; cell 3.
	 */
	private static String decryptSite2(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(3);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(3, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(3, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies the UUID text of slowness's modifier; cell 4.
	 */
	private static String decryptSite3(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(4);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(4, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(4, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies slowness's display name; cell 5.
	 */
	private static String decryptSite4(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(5);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(5, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(5, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies slowness's registry location; cell 6.
	 */
	private static String decryptSite5(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(6);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(6, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(6, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies haste's display name; cell 7.
	 */
	private static String decryptSite6(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(7);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(7, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(7, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies haste's registry location; cell 8.
	 */
	private static String decryptSite7(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(8);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(8, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(8, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies miningFatigue's display name; cell 9.
	 */
	private static String decryptSite8(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(9);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(9, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(9, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies miningFatigue's registry location; cell 10.
	 */
	private static String decryptSite9(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(10);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(10, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(10, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies the UUID text of strength's attackDamage modifier; cell 11.
	 */
	private static String decryptSite10(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(11);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(11, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(11, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies strength's display name; cell 12.
	 */
	private static String decryptSite11(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(12);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(12, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(12, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies strength's registry location; cell 13.
	 */
	private static String decryptSite12(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(13);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(13, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(13, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies instantHealth's display name; cell 14.
	 */
	private static String decryptSite13(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(14);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(14, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(14, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies instantHealth's registry location; cell 15.
	 */
	private static String decryptSite14(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(15);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(15, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(15, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies instantDamage's display name; cell 16.
	 */
	private static String decryptSite15(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(16);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(16, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(16, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies instantDamage's registry location; cell 17.
	 */
	private static String decryptSite16(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(17);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(17, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(17, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies jumpBoost's display name; cell 18.
	 */
	private static String decryptSite17(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(18);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(18, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(18, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies jumpBoost's registry location; cell 19.
	 */
	private static String decryptSite18(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(19);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(19, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(19, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies nausea's display name; cell 20.
	 */
	private static String decryptSite19(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(20);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(20, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(20, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies nausea's registry location; cell 21.
	 */
	private static String decryptSite20(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(21);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(21, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(21, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies regeneration's display name; cell 22.
	 */
	private static String decryptSite21(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(22);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(22, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(22, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies regeneration's registry location; cell 23.
	 */
	private static String decryptSite22(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(23);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(23, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(23, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies resistance's display name; cell 24.
	 */
	private static String decryptSite23(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(24);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(24, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(24, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies resistance's registry location; cell 25.
	 */
	private static String decryptSite24(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(25);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(25, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(25, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies fireResistance's display name; cell 26.
	 */
	private static String decryptSite25(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(26);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(26, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(26, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies fireResistance's registry location; cell 27.
	 */
	private static String decryptSite26(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(27);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(27, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(27, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies waterBreathing's display name; cell 28.
	 */
	private static String decryptSite27(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(28);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(28, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(28, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies waterBreathing's registry location; cell 29.
	 */
	private static String decryptSite28(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(29);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(29, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(29, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies invisibility's display name; cell 30.
	 */
	private static String decryptSite29(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(30);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(30, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(30, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies invisibility's registry location; cell 31.
	 */
	private static String decryptSite30(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(31);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(31, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(31, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies blindness's display name; cell 32.
	 */
	private static String decryptSite31(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(32);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(32, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(32, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies blindness's registry location; cell 33.
	 */
	private static String decryptSite32(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(33);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(33, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(33, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies nightVision's display name; cell 34.
	 */
	private static String decryptSite33(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(34);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(34, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(34, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies nightVision's registry location; cell 35.
	 */
	private static String decryptSite34(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(35);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(35, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(35, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies hunger's display name; cell 36.
	 */
	private static String decryptSite35(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(36);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(36, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(36, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies hunger's registry location; cell 37.
	 */
	private static String decryptSite36(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(37);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(37, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(37, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies the UUID text of weakness's attackDamage modifier; cell 38.
	 */
	private static String decryptSite37(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(38);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(38, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(38, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies weakness's display name; cell 39.
	 */
	private static String decryptSite38(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(39);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(39, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(39, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies weakness's registry location; cell 40.
	 */
	private static String decryptSite39(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(40);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(40, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(40, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies poison's display name; cell 41.
	 */
	private static String decryptSite40(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(41);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(41, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(41, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies poison's registry location; cell 42.
	 */
	private static String decryptSite41(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(42);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(42, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(42, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies wither's display name; cell 43.
	 */
	private static String decryptSite42(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(43);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(43, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(43, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies wither's registry location; cell 44.
	 */
	private static String decryptSite43(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(44);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(44, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(44, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies the UUID text of healthBoost's maxHealth modifier; cell 45.
	 */
	private static String decryptSite44(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(45);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(45, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(45, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies healthBoost's display name; cell 46.
	 */
	private static String decryptSite45(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(46);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(46, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(46, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies healthBoost's registry location; cell 47.
	 */
	private static String decryptSite46(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(47);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(47, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(47, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies absorption's display name; cell 48.
	 */
	private static String decryptSite47(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(48);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(48, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(48, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies absorption's registry location; cell 49.
	 */
	private static String decryptSite48(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(49);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(49, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(49, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies saturation's display name; cell 50.
	 */
	private static String decryptSite49(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(50);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(50, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(50, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies saturation's registry location; cell 51.
	 */
	private static String decryptSite50(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(51);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(51, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(51, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Supplies describe's text for permanent effects. It uses cell 53 because cell 52 holds
	 * constantHandle's handle, so the 54 cells run from 0 to 53 with no slot shared.
	 */
	private static String decryptSite51(int key1, long key2) {
		LinkageCell cell= LinkageCell.cells.get(53);
		if((cell== null)) {
			try {
				cell= LinkageCell.keep(53, (LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType())), null);
			} catch(LinkageError eE) {
				cell= LinkageCell.keep(53, null, eE);
			}
		}
	
		try {
			return ((String)((CallSite)(cell.get())).getTarget().invokeExact(key1, key2));
		} catch(Throwable eE) {
			throw LinkageCell.<RuntimeException>pass(eE);
		}
	}

	/**
	 * Caches in cell 52 a handle to a static method of this class typed (Lookup, MutableCallSite,
	 * String, Object[])Object, the signature of bootstrapConstant; bootstrap adapts it into each
	 * site's first target.
	 */
	private static MethodHandle constantHandle() {
		LinkageCell holder= LinkageCell.cells.get(52);
		if((holder== null)) {
			try {
				holder= LinkageCell.keep(52, (java.lang.invoke.MethodHandles.lookup().findStatic(StatusEffect.class, "", constantType())), null);
			} catch(ReflectiveOperationException eE) {
				holder= LinkageCell.keep(52, null, LinkageCell.failure(eE));
			} catch(LinkageError eE) {
				holder= LinkageCell.keep(52, null, eE);
			}
		}
	
		return ((MethodHandle)(holder.get()));
	}

	/**
	 * Its four parameter types are the ones bootstrap binds or collects: three fixed values and
	 * the collected call arguments.
	 */
	private static MethodType constantType() {
		Class<?>[] argTypes= new Class<?>[4];
		argTypes[0]= java.lang.invoke.MethodHandles.Lookup.class;
		argTypes[1]= java.lang.invoke.MutableCallSite.class;
		argTypes[2]= String.class;
		argTypes[3]= Object[].class;
		return java.lang.invoke.MethodType.methodType(Object.class, argTypes);
	}

	/**
	 * An immutable pair of a cached object and a LinkageError; get hands out the object or throws
	 * the error.
	 */
	private static final class LinkageCell {
		/**
		 * Slot indexes are fixed per caller: 0, 2 to 51 and 53 hold call sites, 1 and 52 hold
		 * method handles. If two callers shared an index, one would receive the other's cached
		 * object and fail its cast.
		 */
		static final AtomicReferenceArray<LinkageCell> cells= new AtomicReferenceArray<LinkageCell>(54);
		final LinkageError error;
		final Object value;

		LinkageCell(Object value, LinkageError error) {
			this.value= value;
			this.error= error;
		}

		/**
		 * compareAndSet writes only into an empty slot, so the first cell stored wins and every
		 * caller, including one that lost a race, gets that cell back.
		 */
		static LinkageCell keep(int index, Object value, LinkageError error) {
			cells.compareAndSet(index, null, new LinkageCell(value, error));
			return cells.get(index);
		}

		/**
		 * A stored error is rethrown on every call, so a failed link is never retried.
		 */
		Object get() {
			if((error!= null)) {
				throw error;
			}
		
			return value;
		}

		/**
		 * Invokes the bootstrap handle with (lookup, name, type) and accepts only a CallSite whose
		 * target type equals the requested type in args[2]; anything else is rejected.
		 */
		static Object site(MethodHandle handle, Object... args) {
			try {
				Object site= handle.invokeWithArguments(args);
				if(!(site instanceof CallSite)) {
					throw new ClassCastException();
				}
			
				// args[2] is the MethodType passed by the decryptSite methods, so a site linked
				// with any other type is refused here rather than failing later in invokeExact.
				if(!((CallSite)site).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
			
				return site;
			} catch(Error eE) {
				throw eE;
			} catch(Throwable eE) {
				throw new BootstrapMethodError(eE);
			}
		}

		/**
		 * Requires a handle with at least two parameters and Lookup first, invokes it, and passes
		 * the result through an identity handle for the class in args[2], so a value of the wrong
		 * type fails with ClassCastException wrapped in BootstrapMethodError.
		 */
		static Object constant(MethodHandle handle, Object... args) {
			try {
				if(((handle.type().parameterCount()< 2)|| (handle.type().parameterType(0)!= java.lang.invoke.MethodHandles.Lookup.class))) {
					throw new BootstrapMethodError();
				}
			
				Object value= handle.invokeWithArguments(args);
				return java.lang.invoke.MethodHandles.identity(((Class<?>)(args[2]))).invoke(value);
			} catch(Error eE) {
				throw eE;
			} catch(Throwable eE) {
				throw new BootstrapMethodError(eE);
			}
		}

		/**
		 * Converts a reflective lookup failure into the matching LinkageError: a LinkageError
		 * cause is returned as is, otherwise IllegalAccessError, NoSuchMethodError or
		 * NoSuchFieldError by exception type, and IncompatibleClassChangeError for anything else.
		 */
		static LinkageError failure(ReflectiveOperationException eE) {
			if((eE.getCause() instanceof LinkageError)) {
				return ((LinkageError)(eE.getCause()));
			}
		
			LinkageError err= new IncompatibleClassChangeError(eE.getMessage());
			if((eE instanceof IllegalAccessException)) {
				err= new IllegalAccessError(eE.getMessage());
			}
		
			if((eE instanceof NoSuchMethodException)) {
				err= new NoSuchMethodError(eE.getMessage());
			}
		
			if((eE instanceof NoSuchFieldException)) {
				err= new NoSuchFieldError(eE.getMessage());
			}
		
			// The new error's cause is the original's cause when there is one, else the original
			// exception itself.
			err.initCause(((eE.getCause()== null)? ((Throwable)(eE)): eE.getCause()));
			return err;
		}

		/**
		 * Same unchecked rethrow as StatusEffect.rethrow, used by the decryptSite methods.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable eE) throws T {
			throw ((T)(eE));
		}
	}


	/**
	 * Registers the instance in all and registry before beneficial, scale and level are set, so
	 * this escapes before construction finishes, and a subclass constructor body runs only after
	 * registration.
	 */
	protected StatusEffect(int id, ResourceLocation name, boolean isBeneficial, int level) {
		this.modifiers= Maps.newHashMap();
		// Empty until withName runs.
		this.name= "";
	
		// Placeholder duration that the initializer's setDuration calls replace; effects built
		// without setDuration keep it.
		this.duration= (int)((long)-1149802106^ 1149802105);
		this.id= id;
		// A repeated id overwrites the earlier slot in all.
		all[id]= this;
		registry.put(name, this);
	
		this.beneficial= isBeneficial;
		// This default is what haste, nausea and the others replace through setScale.
		if(isBeneficial) {
			this.scale= 0.5D;
		} else {
			this.scale= 1.0D;
		}

		this.level= level;
	}

	/**
	 * Decides whether an effect acts on a given tick: regeneration, poison and wither fire when
	 * tick is a multiple of a period that halves with each level, hunger gets one fixed answer and
	 * every other id another.
	 */
	public boolean shouldApply(int tick, int level) {
		if(this.id== regeneration.id) {
			// Period 50>>level: level 0 fires every 50 ticks, level 1 every 25, level 2 every 12;
			// from level 6 the period is 0 and the fixed result is used. Java masks int shift
			// counts to five bits, so level 32 gives 50 again.
			int k= (50>> level);
			if(k<= 0) {
				return (int)((long)1666985451^ 1666985450)!= 0;
			} else {
				// tick%k is zero only on multiples of k, and also for negative multiples, since
				// -50%50 is 0.
				return tick% k== 0;
			}
		}
	
		if(this.id== poison.id) {
			// Period 25>>level: 25, 12, 6 for levels 0 to 2, and 0 from level 5, which takes the
			// fixed result.
			int k= (25>> level);
			if(k<= 0) {
				return (int)((long)678565640^ 678565641)!= 0;
			} else {
				return tick% k== 0;
			}
		}
	
		if(this.id== wither.id) {
			// Period 40>>level: 40, 20, 10 for levels 0 to 2, and 0 from level 6.
			int k= (40>> level);
			if(k<= 0) {
				return (int)((long)-480087899^ -480087900)!= 0;
			} else {
				return tick% k== 0;
			}
		}
	
		// Hunger does not depend on tick or level; any other id falls to the last fixed result.
		if(this.id== hunger.id) {
			return (int)((long)-1967031519^ -1967031520)!= 0;
		} else {
			return (int)((long)295071962^ 295071962)!= 0;
		}
	}

	/**
	 * Sets duration to multiplier times a fixed factor plus duration, replacing the constructor's
	 * value, and returns this for chaining; the initializer passes constants for both.
	 */
	protected StatusEffect setDuration(int duration, int multiplier) {
		this.duration= (((int)((long)2034965640^ 2034965632))* multiplier)+ duration;
		return this;
	}

	/**
	 * Immediate heal or damage for instantHealth and instantDamage, swapped on undead targets; any
	 * other id does nothing. effectiveness scales a base amount that doubles with each level, and
	 * adding 0.5 before the int cast rounds positive results half up.
	 */
	public void applyEffect(Entity source, Entity indirectSource, Entity2 target, int level, double effectiveness) {
		if(((this.id== instantHealth.id) && !target.isUndead()) || ((this.id== instantDamage.id) && target.isUndead())) {
			// Heal base 4<<level: level 0 at effectiveness 1.0 gives (int)4.5 = 4; level 1 at 0.75
			// gives 8*0.75+0.5 = 6.5, so 6.
			target.heal((int)(effectiveness* (4<< level)+ 0.5D));
			return;
		}
	
		if(((this.id== instantDamage.id) && !target.isUndead()) || ((this.id== instantHealth.id) && target.isUndead())) {
			// Damage base 6<<level: level 1 at effectiveness 1.0 gives (int)12.5 = 12.
			int k= (int)(effectiveness* (6<< level)+ 0.5D);
			// With no source the fixed secondarySelector is passed to damage; otherwise
			// Attribute2.chain builds the argument from both sources.
			if(source== null) {
				target.damage(Attribute2.secondarySelector, k);
				return;
			}
	
			target.damage(Attribute2.chain(source, indirectSource), k);
		}
	}

	/**
	 * Per-tick action picked by id; ClientState.isActive() decides first which group of branches
	 * runs.
	 */
	public void applyEffectTick(Entity2 target, int level) {
		boolean active= ClientState.isActive();
		if(!active) {
			// while inactive only regeneration has an effect
			if(this.id== regeneration.id) {
				target.isUndead();
				// Math.max keeps the amount from going negative when the shift overflows: 4<<29 is
				// Integer.MIN_VALUE and becomes 0.
				target.heal(Math.max((4<< level), 0));
			}
			return;
		}
	
		if(this.id== regeneration.id) {
			// Heals one point only while below max health, so it stops at full.
			if(target.getHealth()< target.getMaxHealth()) {
				target.heal(1.0F);
			}
	
			return;
		}
	
		if(this.id== poison.id) {
			// Acts only while health is above 1.
			if(target.getHealth()> 1.0F) {
				target.damage(Attribute2.secondarySelector, 1.0F);
			}
	
			return;
		}
	
		if(this.id== wither.id) {
			// Applies on every tick it is called, with the unscaledSelector and no health check.
			target.damage(Attribute2.unscaledSelector, 1.0F);
			return;
		}
	
		// Exhaustion grows with level: 0.025 at level 0, 0.1 at level 3. A non-player target falls
		// through, matches none of the later ids and gets nothing.
		if((this.id== hunger.id) && (target instanceof Player2)) {
			((Player2)(target)).addExhaustion(0.025F* (level+ 1));
			return;
		}
	
		if((this.id== saturation.id) && (target instanceof Player2)) {
			// Food stats change only when the world is not remote; addStats receives level+1 and
			// 1.0F.
			if(!target.world.isRemote) {
				((Player2)(target)).getFoodStats().addStats(level+ 1, 1.0F);
			}
	
			return;
		}
	
		// Tick form of the instant effects: heal 4<<level clamped at 0, or damage 6<<level,
		// without the effectiveness factor or rounding used in applyEffect.
		if(((this.id== instantHealth.id) && !target.isUndead()) || ((this.id== instantDamage.id) && target.isUndead())) {
			target.heal(Math.max((4<< level), 0));
		} else if(((this.id== instantDamage.id) && !target.isUndead()) || ((this.id== instantHealth.id) && target.isUndead())) {
			target.damage(Attribute2.secondarySelector, 6<< level);
		}
	}

	/**
	 * Text for an effect's remaining time: a fixed decrypted string for permanent effects,
	 * otherwise the duration formatted by StringUtil.formatTicks. The key here is built from seed,
	 * not keyA, with four fixed longs XORed in.
	 */
	public static String describe(PotionEffect slot) {
		if(slot.isPermanent()) {
			return decryptSite51((int)((long)-702967892^ -702948173), 0xaad2c672f0a56cd3L^ 0xd94562155a20471fL^ seed^ 0x5f4755755d8cfd1L^ 0x5f47ff671faa5c2L);
		} else {
			return StringUtil.formatTicks(slot.getDuration());
		}
	}

	/**
	 * Wraps the name in a ResourceLocation and relies on its equality for the lookup; an unknown
	 * name yields null.
	 */
	public static StatusEffect forName(String name) {
		return registry.get(new ResourceLocation(name));
	}

	/**
	 * Returns the registry's live key view, not a copy: removing from it removes effects from
	 * registry, and it shows later registrations.
	 */
	public static Set keys() {
		Set keys= registry.keySet();
		return keys;
	}

	/**
	 * For every stored modifier, finds the matching NodeState through manager.getByNode and passes
	 * the modifier to its addValue; nodes the manager does not know are skipped.
	 */
	public void removeModifiers(Entity2 entity2, NodeRegistry manager, int level) {
		for(Iterator it= modifiers.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry entry= (Map.Entry)(it.next());
			NodeState instance= manager.getByNode(((Node)(entry.getKey())));
			if(instance!= null) {
				instance.addValue(((AttributeModifier)(entry.getValue())));
			}
		
		}
	}

	/**
	 * For each node, passes the stored modifier to addValue, then builds a level-specific modifier
	 * with the same UUID and operation and passes it to removeValue; nodes the manager does not
	 * know are skipped.
	 */
	public void applyModifiers(Entity2 entity2, NodeRegistry manager, int level) {
		Iterator it= modifiers.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry entry= (Map.Entry)(it.next());
			NodeState instance= manager.getByNode(((Node)(entry.getKey())));
			if(instance!= null) {
				AttributeModifier base= ((AttributeModifier)(entry.getValue()));
				instance.addValue(base);
				// For a name N at level 2 the new modifier is named "N 2", and its amount comes
				// from getAttributeAmount, so a subclass override changes it.
				instance.removeValue(new AttributeModifier(base.getId(), (getName()+ " "+ level), getAttributeAmount(level, base), base.getOperation()));
			}
		
		}
	}

	/**
	 * Multiplies the base amount by level plus a fixed offset; public and non-final, so
	 * applyModifiers reaches any subclass override.
	 */
	public double getAttributeAmount(int level, AttributeModifier base) {
		return base.getAmount()* (level+ ((int)((long)1760476706^ 1760476707)));
	}

	/**
	 * Replaces the display name and returns this; modifiers added earlier keep the old name.
	 */
	public StatusEffect withName(String name) {
		this.name= name;
		return this;
	}

	/**
	 * Same value as the public id field.
	 */
	public int getId2() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Protected and used by the initializer chains to replace the constructor's default scale.
	 */
	protected StatusEffect setScale(double i) {
		this.scale= i;
		return this;
	}

	/**
	 * Returns duration, not level.
	 */
	public int getLevel2Placeholder() {
		return this.duration;
	}

	public double getScale() {
		return this.scale;
	}

	/**
	 * Returns the same fixed boolean for every instance of this class; non-final, so a subclass
	 * can answer differently.
	 */
	public boolean isInstant() {
		return (int)((long)844429888^ 844429888)!= 0;
	}

	/**
	 * Compares duration against a fixed threshold, so an effect built without setDuration is
	 * judged by the constructor's value.
	 */
	public boolean isTimed() {
		if(this.duration>= ((int)((long)1142346252^ 1142346252))) {
			return (int)((long)-2000799113^ -2000799114)!= 0;
		} else {
			return (int)((long)-978741174^ -978741174)!= 0;
		}
	}

	public boolean isVisible() {
		return this.visible;
	}

	public boolean isBeneficial() {
		return this.beneficial;
	}

	/**
	 * Returns the constructor's fourth argument.
	 */
	public int getLevel() {
		return this.level;
	}

	/**
	 * UUID.fromString throws IllegalArgumentException on malformed text; the new modifier takes
	 * the current name and replaces any earlier modifier for the same node.
	 */
	public StatusEffect addModifier(Node node, String id, double amount, int op) {
		AttributeModifier ac= new AttributeModifier(UUID.fromString(id), getName(), amount, op);
		modifiers.put(node, ac);
		return this;
	}

	/**
	 * The live internal map under a raw type; changes made by callers change this effect.
	 */
	public Map getModifiers() {
		return modifiers;
	}

	/**
	 * Links each decryptSite method's CallSite: a MutableCallSite of the requested type whose
	 * first target collects the call's arguments into an Object[] and forwards them, with lookup,
	 * the site and name in front, to the handle from constantHandle. explicitCastArguments fits
	 * that generic handle to type, boxing int and long to Object and casting the Object result to
	 * String.
	 */
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite constantSite= new MutableCallSite(type);
		try {
			// asCollector turns the trailing Object[] parameter into type.parameterCount()
			// separate parameters, two for (int,long)String.
			MethodHandle constantStub= ((MethodHandle)(constantHandle())).asCollector(Object[].class, type.parameterCount());
			// The three bound values fill the first three parameters of the constantType
			// signature, Lookup, MutableCallSite and String, leaving only the collected arguments
			// open.
			MethodHandle stub= MethodHandles.explicitCastArguments(MethodHandles.insertArguments(((MethodHandle)(constantStub)), (int)((long)1650752983^ 1650752983), new Object[] { lookup, constantSite, name }), type);
			constantSite.setTarget(((MethodHandle)(stub)));
		} catch(Exception exception) {
			// The failure message carries the site name and type.
			throw new RuntimeException((("flashy/xx : "+ name)+ " : "+ type.toString()), exception);
		}

		return constantSite;
	}

	/**
	 * Runs on a site's first call: annotationArgs holds the boxed int and long the decryptSite
	 * method passed, and decryptString turns them into the string. It then gives the site a
	 * constant target that takes and ignores (int,long), so later calls return the same string
	 * without decrypting, whatever keys they pass.
	 */
	private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String constantName, Object[] annotationArgs) {
		Object value= decryptString(((Integer)(annotationArgs[0])).intValue(), ((Long)(annotationArgs[1])).longValue());
		MethodHandle method= MethodHandles.constant(String.class, value);
		// dropArguments adds the int and long parameters that the site's type needs;
		// MutableCallSite.setTarget rejects a target whose type differs with
		// WrongMethodTypeException.
		method= MethodHandles.dropArguments(method, (int)((long)516140495^ 516140495), (Class<?>[])(new Class<?>[] { int.class, long.class }));
		callSite.setTarget(method);
		// The first caller gets the value straight from this return; only later calls go through
		// the new target.
		return value;
	}
}
