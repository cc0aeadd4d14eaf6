/*
 * One state of a block: an immutable map from each property to its value, plus a table from
 * (property, other value) to the state that differs only there. BlockStateContainer creates every
 * state first and then calls populateTable on each one with its map of all states. After that,
 * withValue moves to a neighbour with one table lookup instead of building a map. getValue and
 * withValue check their arguments and build error messages from pieces stored DES-encrypted,
 * decrypted on first use through call sites cached in LinkageCell slots. hashCode follows the
 * value map while equals is by identity, which stays consistent because an object always shares
 * its own map.
 */
package flashy;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Maps;
import com.google.common.collect.Table;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class StateImplementation
  extends AbstractCache
{
  /**
   * The block this state belongs to; getType returns it and error messages describe it.
   */
  private final Block block;
  /**
   * Property to current value; an equal map is the key under which the container's map finds this
   * state.
   */
  private final ImmutableMap values;
  private static final String[] encryptedStrings;
  private static final String[] decryptedStrings;
  /**
   * Cipher objects keyed by thread id, reused by decryptString for later calls from that thread.
   */
  private static final Map<Long, Object[]> threadCiphers = new HashMap<>(13);
  public static boolean assertionsDisabled;
  /**
   * Null until populateTable runs; withValue reads it for every move to a different value.
   */
  private ImmutableTable table;
  /**
   * Derived once at class load from CachedNode; the static initializer's key and the long
   * arguments passed to the decryptSite methods are XORed with it.
   */
  private static final long seed12 = CachedNode.combine(0x186FCB53B86D3AB7L ^ 0x7A4BED6F15F2A26DL, 0x339BAC27583B8D03L ^ 0x378E6FD85A4A1B03L, MethodHandles.lookup().lookupClass()).findNext(0x57833EA4D42285AEL ^ 0x5783FFD3C46BC0DEL);
  
  /**
   * Runs once at class load. It derives an eight-byte DES key from seed12 and decrypts each packed
   * segment of two data parts, in order, into strings. Those are stored as encryptedStrings, which
   * decryptString decrypts again with a key from each call. Any failure is rethrown unchanged and
   * fails class loading.
   */
  static
  {
    try
    {
      long l = seed12 ^ (0x999F6D7155E2A98BL ^ 0x999F3AD1D500BEF3L);
      Cipher localCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory localSecretKeyFactory = SecretKeyFactory.getInstance("DES");
      byte[] arrayOfByte = new byte[8];
      arrayOfByte[0] = ((byte)(int)(l >>> 56));
      int i = 1;
      while (i < 8)
      {
        // Byte i of the key is (l << 8i) >>> 56, so the bytes run from most to least significant:
        // for 0x0102030405060708, i = 1 gives 02.
        arrayOfByte[i] = ((byte)(int)(l << i * 8 >>> 56));
        i++;
        if (assertionsDisabled) {
          throw null;
        }
      }
      DESKeySpec localDESKeySpec = new DESKeySpec(arrayOfByte);
      // Mode 2 is Cipher.DECRYPT_MODE, with an IV of eight zero bytes.
      localCipher.init(2, localSecretKeyFactory.generateSecret(localDESKeySpec), new IvParameterSpec(new byte[8]));
      String[] strings = new String[8];
      int j = 0;
      String str = "";
      int k = "".length();
      // The first segment of part one is 40 chars long and starts at index 0.
      int m = 40;
      int n = -1;
      // the encrypted data comes in two parts, each a run of length-prefixed segments
      outer:
      while (true)
      {
        n++;
        String s = str.substring(n, n + m);
        // A part value of -1 sends part one through the default branch; 0 marks part two and takes
        // case 0.
        int part = -1;
        if (assertionsDisabled) {
          throw null;
        }
        do
        {
          // ISO-8859-1 turns each char into one byte of the same value, so the segment's chars are
          // the cipher input.
          String primary = bytesToString(localCipher.doFinal(s.getBytes("ISO-8859-1"))).intern();
          switch (part)
          {
          case 0:
            strings[(j++)] = primary;
            // In part two, a further segment makes the switch break, and the code after it skips
            // the length char and reads that segment.
            if ((n += m) < k)
            {
              m = str.charAt(n);
              if (assertionsDisabled) {
                throw null;
              }
              break;
            }
            // The end of part two ends all reading, with the slots of strings filled in order.
            break outer;
          default:
            strings[(j++)] = primary;
            if ((n += m) < k)
            {
              m = str.charAt(n);
              if (assertionsDisabled) {
                throw null;
              }
              // In part one, a further segment restarts the outer loop, which skips the length
              // char and reads it with part still -1.
              continue outer;
            }
            // At the end of part one the reader resets to part two, whose first segment is 56
            // chars and starts at index 0 after the increment below.
            str = "";
            k = "".length();
            m = 56;
            n = -1;
            break;
          }
          // Steps over a length char, or from -1 to 0 right after the reset.
          n++;
          s = str.substring(n, n + m);
          part = 0;
        } while (!assertionsDisabled);
        throw null;
      }
      // Both arrays must be set before any decryptString call, since it reads both.
      encryptedStrings = strings;
      decryptedStrings = new String[8];
      if (assertionsDisabled) {
        throw null;
      }
    }
    catch (Throwable localThrowable)
    {
      throw rethrow(localThrowable);
    }
  }
  
  /**
   * Creates a string call site whose first target is bootstrapConstant, with lookup, site and name
   * bound in front and the call's int and long gathered into an Object array.
   * explicitCastArguments adapts those boxed arguments and the Object result to the (int,
   * long)String type.
   */
  private static CallSite bootstrap(MethodHandles.Lookup paramLookup, String paramString, MethodType paramMethodType)
  {
    MutableCallSite localMutableCallSite = new MutableCallSite(paramMethodType);
    try
    {
      MethodHandle localMethodHandle1 = constantHandle().asCollector(Object[].class, paramMethodType.parameterCount());
      Object[] arrayOfObject = new Object[3];
      arrayOfObject[0] = paramLookup;
      arrayOfObject[1] = localMutableCallSite;
      arrayOfObject[2] = paramString;
      localMutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(localMethodHandle1, 0, arrayOfObject), paramMethodType));
    }
    catch (Exception localException)
    {
      throw new RuntimeException(new StringBuilder().append("flashy/cZ$a").append(" : ").append(paramString).append(" : ").append(paramMethodType.toString()).toString(), localException);
    }
    if (assertionsDisabled) {
      throw null;
    }
    return localMutableCallSite;
  }
  
  /**
   * Decodes bytes as in the other classes: below 0xC0 one byte per char, 0xC0 to 0xDF two bytes
   * (C3 A9 gives 0xE9), and higher leads three bytes (E2 82 AC gives 0x20AC) when two bytes
   * follow, otherwise the lead is dropped.
   */
  private static String bytesToString(byte[] paramArrayOfByte)
  {
    int i = 0;
    int length;
    char[] arrayOfChar = new char[length = paramArrayOfByte.length];
    for (int k = 0; k < length; k++)
    {
      int m;
      if ((m = 0xFF & paramArrayOfByte[k]) < 0xC0)
      {
        arrayOfChar[(i++)] = ((char)m);
        if (assertionsDisabled) {
          throw null;
        }
      }
      else if (m < 0xE0)
      {
        int j = (char)((char)(m & 0x1F) << 6);
        arrayOfChar[(i++)] = ((char)(j | (char)(paramArrayOfByte[(++k)] & 0x3F)));
        if (assertionsDisabled) {
          throw null;
        }
      }
      else if (k < length - 2)
      {
        int j = (char)((char)(m & 0x0F) << 12);
        j |= (char)(paramArrayOfByte[(++k)] & 0x3F) << 6;
        arrayOfChar[(i++)] = ((char)(j | (char)(paramArrayOfByte[(++k)] & 0x3F)));
      }
      if (assertionsDisabled) {
        throw null;
      }
    }
    // Only i chars were written, so the string is cut to that count.
    return new String(arrayOfChar, 0, i);
  }
  
  /**
   * Follows the value map, so two states with equal values get equal hashes.
   */
  @Override
  public int hashCode()
  {
    return values.hashCode();
  }
  
  /**
   * Throws IllegalArgumentException naming the property and the block when the property is not
   * part of this state; otherwise it casts the stored value through the object that getType()
   * returns.
   */
  @Override
  public Comparable getValue(Property2 paramIProperty)
  {
    long l = seed12 ^ (0x5D875D918C8F8FA8L ^ 0x5D875233BEB44E9AL);
    if (!values.containsKey(paramIProperty)) {
      throw new IllegalArgumentException(new StringBuilder(decryptSite1(560548174 ^ 560556285, 0x313109960C5B8F1FL ^ 0x3EEDBFA3F659FF9FL ^ l)).append(paramIProperty).append(decryptSite0(273574571 ^ 273549486, 0xD94EA83B561A833FL ^ 0xE23C22F8B867B00DL ^ l)).append(block.describe()).toString());
    }
    return (Comparable)paramIProperty.getType().cast(values.get(paramIProperty));
  }
  
  /**
   * First-call target of each string call site: decrypts the string for the given int and long,
   * then retargets the site to a constant handle that drops those two arguments, so later calls
   * return the same string without decrypting.
   */
  private static Object bootstrapConstant(MethodHandles.Lookup paramLookup, MutableCallSite paramMutableCallSite, String paramString, Object[] paramArrayOfObject)
  {
    String str = decryptString(((Integer)paramArrayOfObject[0]).intValue(), ((Long)paramArrayOfObject[1]).longValue());
    MethodHandle localMethodHandle = MethodHandles.constant(String.class, str);
    paramMutableCallSite.setTarget(MethodHandles.dropArguments(localMethodHandle, 0, new Class[] { Integer.TYPE, Long.TYPE }));
    return str;
  }
  
  private static IllegalArgumentException unwrap(IllegalArgumentException paramIllegalArgumentException)
  {
    return paramIllegalArgumentException;
  }
  
  /**
   * Returns the immutable map itself, so callers cannot change this state's values through it.
   */
  @Override
  public ImmutableMap getValues()
  {
    return values;
  }
  
  /**
   * Copies the values into a new HashMap and replaces one entry, leaving this state unchanged. Map
   * equality compares entries, so the copy finds the matching state in the container's map even
   * though the map types differ.
   */
  private Map copyWith(Property2 paramIProperty, Comparable paramComparable)
  {
    Map localMap = Maps.newHashMap(values);
    localMap.put(paramIProperty, paramComparable);
    return localMap;
  }
  
  /**
   * Returns entry i decrypted and caches it, so each slot is decrypted at most once. The index i
   * comes from XORing paramInt with low bits of paramLong and a constant, and the DES key is the
   * eight bytes of paramLong, most significant first.
   */
  private static String decryptString(int paramInt, long paramLong)
  {
    try
    {
      int i = paramInt ^ (int)(paramLong & (0xF7613ACF90F154DL ^ 0xF7613ACF90F6AB2L)) ^ (-839728313 ^ -839726956);
      if (decryptedStrings[i] == null)
      {
        Object[] arrayOfObject;
        cached:
        {
          try
          {
            // Cipher objects hold state, so each thread id gets its own set, built on that
            // thread's first call.
            Long localLong = Long.valueOf(Thread.currentThread().getId());
            if ((arrayOfObject = (Object[])threadCiphers.get(localLong)) != null) {
              break cached;
            }
            arrayOfObject = new Object[3];
            arrayOfObject[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            arrayOfObject[1] = SecretKeyFactory.getInstance("DES");
            arrayOfObject[2] = new IvParameterSpec(new byte[8]);
            threadCiphers.put(localLong, arrayOfObject);
          }
          catch (Exception localException)
          {
            throw new RuntimeException("flashy/cZ$a", localException);
          }
          if (assertionsDisabled) {
            throw null;
          }
        }
        byte[] arrayOfByte = new byte[8];
        arrayOfByte[0] = ((byte)(int)(paramLong >>> 56));
        for (int j = 1; j < 8; j++)
        {
          arrayOfByte[j] = ((byte)(int)(paramLong << j * 8 >>> 56));
          if (assertionsDisabled) {
            throw null;
          }
        }
        DESKeySpec localDESKeySpec = new DESKeySpec(arrayOfByte);
        SecretKey localSecretKey = ((SecretKeyFactory)arrayOfObject[1]).generateSecret(localDESKeySpec);
        ((Cipher)arrayOfObject[0]).init(2, localSecretKey, (IvParameterSpec)arrayOfObject[2]);
        // Chars go back to bytes, one per char, through ISO-8859-1 before decryption.
        arrayOfByte = encryptedStrings[i].getBytes("ISO-8859-1");
        decryptedStrings[i] = bytesToString(((Cipher)arrayOfObject[0]).doFinal(arrayOfByte));
      }
      return decryptedStrings[i];
    }
    catch (Throwable localThrowable)
    {
      throw rethrow(localThrowable);
    }
  }
  
  /**
   * Returns the state that differs from this one only in the given property's value. Each failed
   * check raises IllegalArgumentException with a message built from decrypted pieces, the property
   * and either the block description or the value and the block's registry key.
   */
  @Override
  public BindingState withValue(Property2 paramIProperty, Comparable paramComparable)
  {
    long l = seed12 ^ (0xF043604773B4B6CCL ^ 0xF0437CC7A535CCF0L);
    boolean bool = !Flags.isStrict();
    // In strict mode this containsKey result alone decides the check below; otherwise an unknown
    // property fails at once and the result is replaced by the allowed-values test.
    boolean contains = values.containsKey(paramIProperty);
    if (bool)
    {
      if (!contains)
      {
        if (assertionsDisabled) {
          throw null;
        }
        throw new IllegalArgumentException(new StringBuilder(decryptSite3(142133576 ^ 142116276, 0x29A3180C34216BECL ^ 0x1578B462F20B4D2BL ^ l)).append(paramIProperty).append(decryptSite2(-627819539 ^ -627803839, 0x86B345DE3A2E1237L ^ 0xB1FE3FAB9C1F3AA1L ^ l)).append(block.describe()).toString());
      }
      // The value must be in the property's own value collection: for a property with values a, b
      // and c, passing d fails the check below.
      contains = paramIProperty.getValues().contains(paramComparable);
      if (assertionsDisabled) {
        throw null;
      }
    }
    if (!contains) {
      throw new IllegalArgumentException(new StringBuilder(decryptSite7(480027807 ^ 480033930, 0x8740FC9E0D67EE74L ^ 0xC0FB04429BC19C5EL ^ l)).append(paramIProperty).append(decryptSite6(-1663157826 ^ -1663149337, 0x6DA1FF00561BED9FL ^ 0xAA53A06D056E4FAL ^ l)).append(paramComparable).append(decryptSite5(-317003522 ^ -317001178, 0x9AC3FD17BC2C5D3CL ^ 0xD75B7458627F2DDAL ^ l)).append(Block.registry.getKey(block)).append(decryptSite4(2110812067 ^ 2110808298, 0x2655B7B592E60863L ^ 0x103EEB666BBE6D12L ^ l)).toString());
    }
    Object localObject = values.get(paramIProperty);
    if (!bool) {
      return (BindingState)localObject;
    }
    if (assertionsDisabled) {
      throw null;
    }
    // Compared by reference, matching populateTable, which leaves the current value out of the
    // table; passing that same object returns this state.
    if (localObject == paramComparable)
    {
      if (assertionsDisabled) {
        throw null;
      }
      return this;
    }
    // Any other allowed value finds its neighbour in the table: with values a, b, c and current b,
    // passing c returns the state stored under (property, c).
    return (BindingState)table.get(paramIProperty, paramComparable);
  }
  
  /**
   * A read-only view of this state's properties, backed by the immutable key set.
   */
  @Override
  public Collection getKeys()
  {
    return Collections.unmodifiableCollection(values.keySet());
  }
  
  /**
   * States compare equal only when they are the same object.
   */
  @Override
  public boolean equals(Object paramObject)
  {
    long l = seed12 ^ (0x6E1ED57B2AD72A43L ^ 0x6E1EFA259D3C0BEFL);
    if (this == paramObject) {
      return true;
    }
    return false;
  }
  
  /**
   * Fills the neighbour table from the container's map of value maps to states. For each property
   * and each allowed value other than the current one, it stores the state whose values differ
   * only there. With two properties of 2 and 3 values this adds 1 + 2 = 3 cells. The map must
   * already hold every state, since each neighbour is looked up here.
   */
  public void populateTable(Map paramMap)
  {
    long l = seed12 ^ (0xAFEB6EEAE96B7D9CL ^ 0xAFEB1697BF5BECD6L);
    // A second call throws IllegalStateException, so the table is set once.
    if (table != null) {
      throw new IllegalStateException();
    }
    Table localHashBasedTable = HashBasedTable.create();
    Iterator localIterator1 = values.keySet().iterator();
    if (assertionsDisabled) {
      throw null;
    }
    while (localIterator1.hasNext())
    {
      Property2 localIProperty = (Property2)localIterator1.next();
      Iterator localIterator2 = localIProperty.getValues().iterator();
      if (assertionsDisabled) {
        throw null;
      }
      while (localIterator2.hasNext())
      {
        Comparable localComparable = (Comparable)localIterator2.next();
        // A reference test, the same rule withValue uses, so the current value gets no cell.
        if (localComparable == values.get(localIProperty)) {
          continue;
        }
        localHashBasedTable.put(localIProperty, localComparable, (BindingState)paramMap.get(copyWith(localIProperty, localComparable)));
        if (assertionsDisabled) {
          throw null;
        }
      }
    }
    if (assertionsDisabled) {
      throw null;
    }
    // The finished table is copied into an immutable one before withValue can read it.
    table = ImmutableTable.copyOf(localHashBasedTable);
  }
  
  @Override
  public Block getType()
  {
    return block;
  }
  
  /**
   * Takes the value map as given; the table stays null until populateTable runs.
   */
  StateImplementation(Block paramBlock, ImmutableMap paramImmutableMap)
  {
    block = paramBlock;
    values = paramImmutableMap;
  }
  
  /**
   * Throws any throwable unchanged by way of the erased type; the return type only lets callers
   * write throw rethrow(x).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable paramThrowable)
    throws T
  {
    throw (T)paramThrowable;
  }
  
  /**
   * Finds the handle matching constantType and caches it in cell 0; a reflective failure is turned
   * into a LinkageError by failure and cached instead.
   */
  private static MethodHandle constantHandle()
  {
    LinkageCell localLinkageCell = LinkageCell.cells.get(0);
    if (localLinkageCell == null) {
      try
      {
        localLinkageCell = LinkageCell.keep(0, MethodHandles.lookup().findStatic(StateImplementation.class, "", constantType()), null);
      }
      catch (ReflectiveOperationException localReflectiveOperationException)
      {
        localLinkageCell = LinkageCell.keep(0, null, LinkageCell.failure(localReflectiveOperationException));
      }
      catch (LinkageError localLinkageError)
      {
        localLinkageCell = LinkageCell.keep(0, null, localLinkageError);
      }
    }
    return (MethodHandle)localLinkageCell.get();
  }
  
  private static MethodType constantType()
  {
    Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
    return MethodType.methodType(Object.class, parameters);
  }
  
  /**
   * Call site 0, cached in cell 1; getValue uses it for the text between the property and the
   * block.
   */
  private static String decryptSite0(int paramInt, long paramLong)
  {
    LinkageCell localLinkageCell = LinkageCell.cells.get(1);
    if (localLinkageCell == null) {
      try
      {
        localLinkageCell = LinkageCell.keep(1, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localLinkageCell = LinkageCell.keep(1, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localLinkageCell.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw LinkageCell.pass(localThrowable);
    }
  }
  
  /**
   * Bootstrap handle, cached in cell 2 and shared by all eight call sites.
   */
  private static MethodHandle bootstrapHandle()
  {
    LinkageCell localLinkageCell = LinkageCell.cells.get(2);
    if (localLinkageCell == null) {
      try
      {
        localLinkageCell = LinkageCell.keep(2, MethodHandles.lookup().findStatic(StateImplementation.class, "", bootstrapType()), null);
      }
      catch (ReflectiveOperationException localReflectiveOperationException)
      {
        localLinkageCell = LinkageCell.keep(2, null, LinkageCell.failure(localReflectiveOperationException));
      }
      catch (LinkageError localLinkageError)
      {
        localLinkageCell = LinkageCell.keep(2, null, localLinkageError);
      }
    }
    return (MethodHandle)localLinkageCell.get();
  }
  
  private static MethodType bootstrapType()
  {
    Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
    return MethodType.methodType(CallSite.class, parameters);
  }
  
  /**
   * The (int, long)String type that every string call site has.
   */
  private static MethodType stringType()
  {
    Class<?>[] parameters = { Integer.TYPE, Long.TYPE };
    return MethodType.methodType(String.class, parameters);
  }
  
  /**
   * Call site 1, cell 3; getValue uses it for the start of its message.
   */
  private static String decryptSite1(int paramInt, long paramLong)
  {
    LinkageCell localLinkageCell = LinkageCell.cells.get(3);
    if (localLinkageCell == null) {
      try
      {
        localLinkageCell = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localLinkageCell = LinkageCell.keep(3, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localLinkageCell.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw LinkageCell.pass(localThrowable);
    }
  }
  
  /**
   * Call site 2, cell 4; withValue uses it after the property in the unknown-property message.
   */
  private static String decryptSite2(int paramInt, long paramLong)
  {
    LinkageCell localLinkageCell = LinkageCell.cells.get(4);
    if (localLinkageCell == null) {
      try
      {
        localLinkageCell = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localLinkageCell = LinkageCell.keep(4, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localLinkageCell.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw LinkageCell.pass(localThrowable);
    }
  }
  
  /**
   * Call site 3, cell 5; withValue uses it for the start of the unknown-property message.
   */
  private static String decryptSite3(int paramInt, long paramLong)
  {
    LinkageCell localLinkageCell = LinkageCell.cells.get(5);
    if (localLinkageCell == null) {
      try
      {
        localLinkageCell = LinkageCell.keep(5, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localLinkageCell = LinkageCell.keep(5, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localLinkageCell.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw LinkageCell.pass(localThrowable);
    }
  }
  
  /**
   * Call site 4, cell 6; withValue uses it for the end of the value message, after the registry
   * key.
   */
  private static String decryptSite4(int paramInt, long paramLong)
  {
    LinkageCell localLinkageCell = LinkageCell.cells.get(6);
    if (localLinkageCell == null) {
      try
      {
        localLinkageCell = LinkageCell.keep(6, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localLinkageCell = LinkageCell.keep(6, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localLinkageCell.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw LinkageCell.pass(localThrowable);
    }
  }
  
  /**
   * Call site 5, cell 7; the text between the value and the registry key in withValue's value
   * message.
   */
  private static String decryptSite5(int paramInt, long paramLong)
  {
    LinkageCell localLinkageCell = LinkageCell.cells.get(7);
    if (localLinkageCell == null) {
      try
      {
        localLinkageCell = LinkageCell.keep(7, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localLinkageCell = LinkageCell.keep(7, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localLinkageCell.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw LinkageCell.pass(localThrowable);
    }
  }
  
  /**
   * Call site 6, cell 8; the text between the property and the value in that message.
   */
  private static String decryptSite6(int paramInt, long paramLong)
  {
    LinkageCell localLinkageCell = LinkageCell.cells.get(8);
    if (localLinkageCell == null) {
      try
      {
        localLinkageCell = LinkageCell.keep(8, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localLinkageCell = LinkageCell.keep(8, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localLinkageCell.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw LinkageCell.pass(localThrowable);
    }
  }
  
  /**
   * Call site 7, cell 9; the start of that message.
   */
  private static String decryptSite7(int paramInt, long paramLong)
  {
    LinkageCell localLinkageCell = LinkageCell.cells.get(9);
    if (localLinkageCell == null) {
      try
      {
        localLinkageCell = LinkageCell.keep(9, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localLinkageCell = LinkageCell.keep(9, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localLinkageCell.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw LinkageCell.pass(localThrowable);
    }
  }
  
  /**
   * Holds the outcome of one lazy link, either the linked object or the LinkageError met while
   * making it; get throws a stored error on every access.
   */
  private static final class LinkageCell
  {
    /**
     * Ten slots: 0 is the constant handle, 1 call site 0, 2 the bootstrap handle, and 3 to 9 call
     * sites 1 to 7.
     */
    static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(10);
    final Object value;
    final LinkageError error;
    
    LinkageCell(Object paramObject, LinkageError paramLinkageError)
    {
      value = paramObject;
      error = paramLinkageError;
    }
    
    static LinkageCell keep(int paramInt, Object paramObject, LinkageError paramLinkageError)
    {
      // Only the first writer fills a slot; a thread that loses the race gets the cell already
      // stored, so every caller sees one outcome.
      cells.compareAndSet(paramInt, null, new LinkageCell(paramObject, paramLinkageError));
      return cells.get(paramInt);
    }
    
    Object get()
    {
      if (error != null) {
        throw error;
      }
      return value;
    }
    
    /**
     * Runs a bootstrap handle with lookup, name and type, and keeps the result only if it is a
     * CallSite whose target type equals that type. Errors pass through, and other throwables are
     * wrapped in BootstrapMethodError.
     */
    static Object site(MethodHandle paramMethodHandle, Object... paramVarArgs)
    {
      try
      {
        Object localObject;
        if (!((localObject = paramMethodHandle.invokeWithArguments(paramVarArgs)) instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite)localObject).getTarget().type().equals(paramVarArgs[2])) {
          throw new WrongMethodTypeException();
        }
        return localObject;
      }
      catch (Error localError)
      {
        throw localError;
      }
      catch (Throwable localThrowable)
      {
        throw new BootstrapMethodError(localThrowable);
      }
    }
    
    static Object constant(MethodHandle paramMethodHandle, Object... paramVarArgs)
    {
      try
      {
        if ((paramMethodHandle.type().parameterCount() < 2) || (paramMethodHandle.type().parameterType(0) != MethodHandles.Lookup.class)) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>)paramVarArgs[2]).invoke(paramMethodHandle.invokeWithArguments(paramVarArgs));
      }
      catch (Error localError)
      {
        throw localError;
      }
      catch (Throwable localThrowable)
      {
        throw new BootstrapMethodError(localThrowable);
      }
    }
    
    /**
     * Turns a reflective exception into the closest LinkageError. Its cause is used if already
     * one; otherwise the kind picks IllegalAccessError, NoSuchMethodError or NoSuchFieldError,
     * with IncompatibleClassChangeError for the rest, and the cause is kept.
     */
    static LinkageError failure(ReflectiveOperationException paramReflectiveOperationException)
    {
      if ((paramReflectiveOperationException.getCause() instanceof LinkageError)) {
        return (LinkageError)paramReflectiveOperationException.getCause();
      }
      LinkageError localLinkageError = new IncompatibleClassChangeError(paramReflectiveOperationException.getMessage());
      if ((paramReflectiveOperationException instanceof IllegalAccessException)) {
        localLinkageError = new IllegalAccessError(paramReflectiveOperationException.getMessage());
      }
      if ((paramReflectiveOperationException instanceof NoSuchMethodException)) {
        localLinkageError = new NoSuchMethodError(paramReflectiveOperationException.getMessage());
      }
      if ((paramReflectiveOperationException instanceof NoSuchFieldException)) {
        localLinkageError = new NoSuchFieldError(paramReflectiveOperationException.getMessage());
      }
      localLinkageError.initCause(paramReflectiveOperationException.getCause() == null ? paramReflectiveOperationException : paramReflectiveOperationException.getCause());
      return localLinkageError;
    }
    
    /**
     * Throws any throwable unchanged by way of the erased type; the return type only lets callers
     * write throw pass(x).
     */
    static <T extends Throwable> RuntimeException pass(Throwable paramThrowable)
      throws T
    {
      throw (T)paramThrowable;
    }
  }
}
