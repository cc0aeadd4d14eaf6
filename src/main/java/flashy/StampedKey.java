/*
 * Orders and identifies a Vector32 key that belongs to a Block. Ordering goes by stamp, then rank,
 * then creation serial when RuntimeFlags.enabled() is true, and by stamp alone otherwise; equality
 * uses the key and owner, hashing only the key. The label text in toString is held as
 * DES-encrypted data: the static initializer decrypts one layer into cipherTexts, and
 * decryptString decrypts an entry again on demand and caches it in plainCache. The decryptSite
 * methods reach decryptString through MutableCallSites, and CallSiteLinkage keeps each lazily
 * built handle or its linkage error.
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

public class StampedKey
implements Comparable
{
private final Block owner;
/**
 * Set once from serialCounter in the constructor, so it reflects creation order and breaks ties in
 * compareWith when ranks match.
 */
private long serial;
/**
 * Maps a thread id to that thread's Cipher, SecretKeyFactory and zero IV, so each thread reuses
 * its own cipher objects instead of sharing one.
 */
private static final Map threadCache;
/**
 * One slot per entry in cipherTexts; a slot stays null until decryptString first decrypts that
 * entry.
 */
private static final String[] plainCache;
public int rank;
public long stamp;
private static long serialCounter;
public final Vector32 key;

/**
 * Computed once at class load from CachedNode for this class; every DES key in this class is this
 * value XORed with a constant.
 */
private static final long seedKey = CachedNode.forClass(0x32c3e9a299ec1fdaL ^ 0xbe870bdc57cf0533L, 0x28e69b5455357817L ^ 0x5c69fd7de388765cL, MethodHandles.lookup().lookupClass()).derive(0xe8580631808038bdL ^ 0xe858dda68b8475bbL);

private static final String[] cipherTexts;

static {
try {
threadCache = new HashMap<>(13);
// Cipher mode 2 is Cipher.DECRYPT_MODE; the 8-byte key is the 64-bit value split big-endian, and
// the IV is all zeros.
long cachedSeedKey = seedKey ^ (0x87f3d96d48e66dd1L ^ 0x87f3f8acba106242L);
Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
byte[] keyBuffer = new byte[8];
keyBuffer[0] = (byte)(cachedSeedKey >>> 56);
for (int i = 1; i < 8; i++) {
// Shifting left by 8*i and then right by 56 keeps the i-th byte from the top, so
// 0x0102030405060708 yields bytes 01 through 08.
keyBuffer[i] = (byte)(cachedSeedKey << i * 8 >>> 56);
}
cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBuffer)), new IvParameterSpec(new byte[8]));
String[] texts = new String[3];
int count = 0;
String str = "";
int length = "".length();
int chunk = 16;
// Starting at -1 lets the increment at the top of the loop step past each length character, so the
// first chunk begins at 0 and each later one begins after its length char.
int offset = -1;
// each chunk is preceded by its length, the first one is 16
while (true) {
offset++;
String sub = str.substring(offset, offset + chunk);
// Each decrypted chunk is decoded to a String and interned, then kept as the input for the second
// decryption in decryptString.
texts[count++] = decodeBytes(cipher.doFinal(sub.getBytes("ISO-8859-1"))).intern();
if ((offset += chunk) >= length) {
break;
}
chunk = str.charAt(offset);
}
cipherTexts = texts;
plainCache = new String[3];
}
catch (Throwable thrown) {
throw rethrow(thrown);
}
}

public StampedKey setStamp(final long stamp) {
this.stamp = stamp;
return this;
}

public Block getOwner() {
return this.owner;
}

/**
 * Returns -1, 0 or 1 for stamp and serial differences, but the raw rank difference when ranks
 * differ, so with stamps 7 and 7 and ranks 2 and 5 the result is -3.
 */
public int compareWith(final StampedKey other) {
boolean stampOnly = !RuntimeFlags.enabled();
final long l1 = this.stamp;
final long l2 = other.stamp;
int cmp = (l1 < l2) ? -1 : ((l1 == l2) ? 0 : 1);
// with the flag set only the stamps are compared
if (stampOnly) {
return cmp;
}
if (cmp < 0) {
return -1;
}
final long l3 = this.stamp;
final long l4 = other.stamp;
cmp = ((l3 < l4) ? -1 : ((l3 == l4) ? 0 : 1));
if (cmp > 0) {
return 1;
}
// Only reached when stamps are equal, since the two checks above return for either strict order.
cmp = this.rank;
if (cmp == other.rank) {
final long l5 = this.serial;
final long l6 = other.serial;
cmp = ((l5 < l6) ? -1 : ((l5 == l6) ? 0 : 1));
if (cmp < 0) {
return -1;
}
final long l7 = this.serial;
final long l8 = other.serial;
cmp = ((l7 < l8) ? -1 : ((l7 == l8) ? 0 : 1));
if (cmp > 0) {
return 1;
}
return 0;
}
return this.rank - other.rank;
}

/**
 * Builds a call site of the given type whose first target collects the call's arguments into an
 * Object[] and passes caller, site and name ahead of them to the bootstrap handle;
 * explicitCastArguments adapts that handle's Object return to the site's type.
 */
private static CallSite bootstrapSite(MethodHandles.Lookup caller, String name, MethodType type) {
MutableCallSite site = new MutableCallSite(type);
try {
MethodHandle boot = StampedKey.bootstrapHandle().asCollector(Object[].class, type.parameterCount());
Object[] leading = new Object[3];
leading[0] = caller;
leading[1] = site;
leading[2] = name;
site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(boot, 0, leading), type));
}
catch (Exception ex) {
throw new RuntimeException(new StringBuilder().append("flashy/Bw").append(" : ").append(name).append(" : ").append(type.toString()).toString(), ex);
}
return site;
}

@Override
public int compareTo(Object obj) {
return this.compareWith((StampedKey)obj);
}

@Override
public boolean equals(final Object other) {
// Also rejects null, since instanceof is false for null.
if (!(other instanceof StampedKey)) {
return false;
}
final StampedKey that = (StampedKey)other;
if (!this.key.equals(that.key)) {
return false;
}
// The owner comparison goes through Block.equal rather than a direct equals call on a possibly
// null owner.
if (!Block.equal(this.owner, that.owner)) {
return false;
}
return true;
}

// decodes the modified UTF-8 form left by the decryption
private static String decodeBytes(byte[] bytes)
{
// chars is sized to the byte count because every decoded char consumes at least one byte; cOffset
// marks how many were filled.
int cOffset = 0;
int end;
char[] chars = new char[end = bytes.length];
for (int byteOffset = 0; byteOffset < end; ++byteOffset) {
int b = 255 & bytes[byteOffset];
// Bytes below 0xC0 are copied as one char each, which also covers continuation-range bytes that
// appear on their own.
if (b < 192) {
chars[cOffset++] = (char)b;
}
else if (b < 224) {
// Two-byte form: 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
char high = (char)((char)(b & 31) << 6);
++byteOffset;
chars[cOffset++] = (char)(high | (char)(bytes[byteOffset] & 63));
}
else if (byteOffset < end - 2) {
char high = (char)((char)(b & 15) << 12);
++byteOffset;
char middle = (char)(high | (char)(bytes[byteOffset] & 63) << 6);
++byteOffset;
chars[cOffset++] = (char)(middle | (char)(bytes[byteOffset] & 63));
}
}
return new String(chars, 0, cOffset);
}

@Override
public String toString() {
// The owner description comes first, then four decrypted labels interleaved with key, stamp, rank
// and serial; each label's index and key are mixed with this seedKey-derived value.
long cachedSeedKey = seedKey ^ (0x1951b8e0be8f17daL ^ 0x19518f7f4a8448b9L);
return new StringBuilder(String.valueOf(Block.describe(this.owner)))
.append(decryptSite3(1893865988 ^ 1893876627, 0x2619ddeefb904309L ^ 0xeae2964802b3dd4L ^ cachedSeedKey))
.append(this.key)
.append(decryptSite2(-369902068 ^ -369897240, 0xcbead1dcbc3c1217L ^ 0x8974350e3989dbbbL ^ cachedSeedKey))
.append(this.stamp)
.append(decryptSite1(2144707185 ^ 2144726747, 0x3982e68c64f343bbL ^ 0x2d768142e847285aL ^ cachedSeedKey))
.append(this.rank)
.append(decryptSite0(481614551 ^ 481597053, 0x6bee446b874c02a2L ^ 0x7f1a23a50bf86943L ^ cachedSeedKey))
.append(this.serial).toString();
}

public void setRank(final int rank) {
this.rank = rank;
}

@Override
public int hashCode() {
// Consistent with equals, since equal instances always share an equal key.
return this.key.hashCode();
}

private static Object bootstrap(MethodHandles.Lookup caller, MutableCallSite site, String name, Object[] params) {
// Runs on a site's first call with the call's own (int, long) arguments, then rebinds the site to
// a constant that ignores both, so later calls return the same String without decrypting again.
String str = StampedKey.decryptString(((Integer)params[0]).intValue(), ((Long)params[1]).longValue());
MethodHandle mh = MethodHandles.constant(String.class, str);
Class[] arg = new Class[2];
arg[0] = int.class;
arg[1] = long.class;
site.setTarget(MethodHandles.dropArguments(mh, 0, arg));
return str;
}

private static String decryptString(int strIndex, long seedKey) {
try {
// The index into cipherTexts and plainCache is the given index XORed with the low 15 bits of
// seedKey and a constant, and must land in 0..2.
int p = strIndex ^ (int)(seedKey & 0x7FFFL) ^ (-37571552 ^ -37557042);
if (plainCache[p] == null) {
Object[] cached;
try {
// Thread ids are boxed as the map key so each thread finds only its own cached cipher objects.
Long threadId = Thread.currentThread().getId();
cached = (Object[])threadCache.get(threadId);
if (cached == null) {
cached = new Object[3];
cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
cached[1] = SecretKeyFactory.getInstance("DES");
cached[2] = new IvParameterSpec(new byte[8]);
threadCache.put(threadId, cached);
}
}
catch (Exception ex) {
throw new RuntimeException("flashy/Bw", ex);
}
byte[] keyBuffer = new byte[8];
keyBuffer[0] = (byte)(seedKey >>> 56);
for (int i = 1; i < 8; i++) {
keyBuffer[i] = (byte)(seedKey << i * 8 >>> 56);
}
DESKeySpec keySpec = new DESKeySpec(keyBuffer);
SecretKey secretKey = ((SecretKeyFactory)cached[1]).generateSecret(keySpec);
((Cipher)cached[0]).init(2, secretKey, (IvParameterSpec)cached[2]);
byte[] rawData = cipherTexts[p].getBytes("ISO-8859-1");
plainCache[p] = StampedKey.decodeBytes(((Cipher)cached[0]).doFinal(rawData));
}
return plainCache[p];
}
catch (Throwable thrown) {
throw rethrow(thrown);
}
}

public StampedKey(final Vector32 key, final Block owner) {
// Each instance takes the next value of the static counter, so later instances get larger serials.
this.serial = StampedKey.serialCounter;
++StampedKey.serialCounter;
this.key = key;
this.owner = owner;
}

/**
 * Rethrows any Throwable, checked ones included, without wrapping; the RuntimeException return
 * type lets callers write throw rethrow(t) so the compiler sees the path end.
 */
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
throw (T)thrown;
}

private static MethodHandle bootstrapHandle() {
// Cell 0 caches the bootstrap handle, or the LinkageError from a failed lookup, which get then
// throws on every later call.
CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
if (linked == null) {
try {
linked = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(StampedKey.class, "", bootstrapMethodType()), null);
}
catch (ReflectiveOperationException error) {
linked = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(error));
}
catch (LinkageError error) {
linked = CallSiteLinkage.keep(0, null, error);
}
}
return (MethodHandle)linked.get();
}

private static MethodType bootstrapMethodType() {
Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
return MethodType.methodType(Object.class, parameters);
}

private static String decryptSite0(int strIndex, long key) {
CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
if (linked == null) {
try {
linked = CallSiteLinkage.keep(1, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
}
catch (LinkageError error) {
linked = CallSiteLinkage.keep(1, null, error);
}
}
try {
// invokeExact needs the target's type to be exactly (int, long) returning String, which
// CallSiteLinkage.site checked when the site was built.
return (String)((CallSite)linked.get()).getTarget().invokeExact(strIndex, key);
}
catch (Throwable ex) {
// Any failure, including the error stored in the cell, is rethrown unchanged and unchecked.
throw CallSiteLinkage.pass(ex);
}
}

private static MethodHandle bootstrapSiteHandle() {
// Cell 2 caches the handle that decryptSite0 to decryptSite3 pass to CallSiteLinkage.site; cells
// 1, 3, 4 and 5 hold their call sites.
CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
if (linked == null) {
try {
linked = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(StampedKey.class, "", bootstrapSiteMethodType()), null);
}
catch (ReflectiveOperationException error) {
linked = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(error));
}
catch (LinkageError error) {
linked = CallSiteLinkage.keep(2, null, error);
}
}
return (MethodHandle)linked.get();
}

private static MethodType bootstrapSiteMethodType() {
Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
return MethodType.methodType(CallSite.class, parameters);
}

private static MethodType stringSiteType() {
Class<?>[] parameters = {int.class, long.class};
return MethodType.methodType(String.class, parameters);
}

private static String decryptSite1(int strIndex, long key) {
CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
if (linked == null) {
try {
linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
}
catch (LinkageError error) {
linked = CallSiteLinkage.keep(3, null, error);
}
}
try {
return (String)((CallSite)linked.get()).getTarget().invokeExact(strIndex, key);
}
catch (Throwable ex) {
throw CallSiteLinkage.pass(ex);
}
}

private static String decryptSite2(int strIndex, long key) {
CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
if (linked == null) {
try {
linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
}
catch (LinkageError error) {
linked = CallSiteLinkage.keep(4, null, error);
}
}
try {
return (String)((CallSite)linked.get()).getTarget().invokeExact(strIndex, key);
}
catch (Throwable ex) {
throw CallSiteLinkage.pass(ex);
}
}

private static String decryptSite3(int strIndex, long key) {
CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
if (linked == null) {
try {
linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
}
catch (LinkageError error) {
linked = CallSiteLinkage.keep(5, null, error);
}
}
try {
return (String)((CallSite)linked.get()).getTarget().invokeExact(strIndex, key);
}
catch (Throwable ex) {
throw CallSiteLinkage.pass(ex);
}
}

private static final class CallSiteLinkage {
/**
 * Six slots, one per lazily linked handle or call site; a slot stays null until first use.
 */
static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(6);
final Object value;
final LinkageError error;

CallSiteLinkage(Object value, LinkageError error) {
this.value = value;
this.error = error;
}

static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
// compareAndSet keeps the first result stored, so when threads race every caller gets the same
// cached value or error.
cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
return cells.get(cell);
}

Object get() {
if (error != null) {
throw error;
}
return value;
}

static Object site(MethodHandle bootstrap, Object... arguments) {
try {
Object made = bootstrap.invokeWithArguments(arguments);
if (!(made instanceof CallSite)) {
throw new ClassCastException();
}
// arguments[2] is the requested MethodType, so a site whose target has any other type is rejected.
if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
throw new WrongMethodTypeException();
}
return made;
}
catch (Error error) {
throw error;
}
catch (Throwable thrown) {
throw new BootstrapMethodError(thrown);
}
}

static Object constant(MethodHandle bootstrap, Object... arguments) {
try {
// The bootstrap must take at least two parameters with a Lookup first; its result is then cast to
// the Class given in arguments[2].
if (bootstrap.type().parameterCount() < 2
|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
throw new BootstrapMethodError();
}
return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
}
catch (Error error) {
throw error;
}
catch (Throwable thrown) {
throw new BootstrapMethodError(thrown);
}
}

static LinkageError failure(ReflectiveOperationException thrown) {
if (thrown.getCause() instanceof LinkageError) {
return (LinkageError)thrown.getCause();
}
// IncompatibleClassChangeError is the default; the checks below replace it with the matching
// error, so a NoSuchMethodException becomes NoSuchMethodError.
LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
if (thrown instanceof IllegalAccessException) {
error = new IllegalAccessError(thrown.getMessage());
}
if (thrown instanceof NoSuchMethodException) {
error = new NoSuchMethodError(thrown.getMessage());
}
if (thrown instanceof NoSuchFieldException) {
error = new NoSuchFieldError(thrown.getMessage());
}
// The new error's cause is the exception's own cause if it has one, otherwise the exception
// itself.
error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
return error;
}

static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
throw (T)thrown;
}
}
}
