/*
 * Builds and holds every state of one block. The given properties are sorted by name, their value
 * lists are combined by Zipper.zip, and each combination is paired back with the properties into a
 * value map wrapped in a StateImplementation. Each state goes into a list, which becomes states,
 * and into a map from value map to state. Once all states exist, each one receives that map
 * through populateTable so it can find its neighbours. The separator for COMMA_JOINER and the
 * labels in toString are stored DES-encrypted and decrypted on first use through call sites built
 * from method handles, each cached in a LinkageCell slot.
 */
package flashy;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class BlockStateContainer
{
  /**
   * Assigned only at the end of the constructor, after every state has filled its table; its first
   * element is what getDefaultState returns.
   */
  private ImmutableList<BindingState> states;
  private final Block block;
  /**
   * Shared Guava function that toString uses to map each property to its name.
   */
  private static final Function propertyNameFunction;
  /**
   * Lazy cache parallel to encryptedStrings: a null slot means that entry has not been decrypted
   * yet, and decryptString fills it once.
   */
  private static final String[] decryptedStrings;
  /**
   * One entry per slot, filled by the static initializer; its length of three matches
   * decryptedStrings.
   */
  private static final String[] encryptedStrings;
  private static final Joiner COMMA_JOINER;
  /**
   * The properties in name order; getPropertyValues and MapZipper.zipToMap both read this same
   * order, so each value lines up with its property.
   */
  private final ImmutableList properties;
  /**
   * Cipher objects keyed by thread id, so decryptString builds one Cipher, key factory and zero IV
   * per thread and reuses them.
   */
  private static final Map<Long, Object[]> threadCiphers;
  private static boolean assertionsOff;
  /**
   * Derived once at class load from CachedNode; the static initializer's key and the long
   * arguments passed to the decryptSite methods are XORed with it.
   */
  private static final long seed = CachedNode.combine(0x62E80CC0CDDBC98EL ^ 0xB235820200AC6ABL, 0xED6C1A0816AE4A0DL ^ 0xBC2B99EF98501E44L, MethodHandles.lookup().lookupClass()).findNext(0x5D7FBD7ABAD7C21BL ^ 0x5D7FFD93C310F707L);
  
  /**
   * Runs once at class load: derives a DES key from seed, decrypts each packed segment and stores
   * the results in encryptedStrings, which decryptString later decrypts again with a per-call key,
   * then builds the joiner and the name function; any failure is rethrown unchanged and fails
   * class initialization.
   */
  static
  {
    try
    {
      long l = seed ^ (0x974BC13FE7AECCD7L ^ 0x974BD74EF97BF0F9L);
      threadCiphers = new HashMap<>(13);
      Cipher localCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory localSecretKeyFactory = SecretKeyFactory.getInstance("DES");
      byte[] arrayOfByte = new byte[8];
      // Key bytes run from the most to the least significant byte of l: for l = 0x0102030405060708
      // the array becomes 01 02 03 04 05 06 07 08.
      arrayOfByte[0] = ((byte)(int)(l >>> 56));
      int i = 1;
      while (i < 8)
      {
        // Shifting left by 8·i drops the i higher bytes, and the unsigned shift right by 56 leaves
        // byte i alone; for i = 2 and the value above this yields 03.
        arrayOfByte[i] = ((byte)(int)(l << i * 8 >>> 56));
        i++;
        if (assertionsOff) {
          throw null;
        }
      }
      DESKeySpec constant = new DESKeySpec(arrayOfByte);
      // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes, the same as decryptString uses.
      localCipher.init(2, localSecretKeyFactory.generateSecret(constant), new IvParameterSpec(new byte[8]));
      String[] strings = new String[3];
      int j = 0;
      String str = "";
      int k = "".length();
      // The first segment has a fixed length of 16 chars and starts at index 0 with no length char
      // before it.
      int m = 16;
      int n = -1;
      while (true)
      {
        // Advancing by one steps over a length char, except on the first pass where it moves from
        // -1 to 0: the first segment spans indexes 0 to 15, the next length is read at 16, and
        // that segment starts at 17.
        n++;
        String s = str.substring(n, n + m);
        int i1 = -1;
        if (assertionsOff) {
          throw null;
        }
        // ISO-8859-1 maps each char from 0 to 255 to one byte of the same value, so the segment's
        // chars become the cipher input one to one.
        String primary = bytesToString(localCipher.doFinal(s.getBytes("ISO-8859-1"))).intern();
        if (assertionsOff) {
          throw null;
        }
        strings[(j++)] = primary;
        // The loop ends once the index reaches the data's length, leaving one entry per segment in
        // strings.
        if ((n += m) >= k) {
          break;
        }
        // the next segment's length is stored in the char before it
        m = str.charAt(n);
        if (assertionsOff) {
          throw null;
        }
      }
      // Both arrays must be assigned before the joiner is built, because decryptSite0 reaches
      // decryptString, which reads them.
      encryptedStrings = strings;
      decryptedStrings = new String[3];
      if (assertionsOff) {
        throw null;
      }
      COMMA_JOINER = Joiner.on(decryptSite0(-1289236691 ^ -1289244842, 0xA0965F7E58EBF0E5L ^ 0xC25139B8F7EF26FAL ^ l));
      propertyNameFunction = new PropertyNameFunction();
    }
    catch (Throwable localThrowable)
    {
      throw rethrow(localThrowable);
    }
  }
  
  private static FlashyException unwrap(FlashyException paramFlashyException)
  {
    return paramFlashyException;
  }
  
  /**
   * Turns decrypted bytes into text with a UTF-8-style scheme: a byte below 0xC0 becomes one char,
   * a lead from 0xC0 to 0xDF joins its low five bits with the low six bits of the next byte, and a
   * higher lead joins four bits with two following bytes. Example: C3 A9 gives 0xC0 | 0x29 = 0xE9,
   * and E2 82 AC gives 0x2000 | 0x80 | 0x2C = 0x20AC.
   */
  private static String bytesToString(byte[] paramArrayOfByte)
  {
    int i = 0;
    int length;
    char[] arrayOfChar = new char[length = paramArrayOfByte.length];
    for (int k = 0; k < length; k++)
    {
      int m;
      // Bytes 0x80 to 0xBF also land here and pass through as single chars rather than as
      // continuation bytes.
      if ((m = 0xFF & paramArrayOfByte[k]) < 0xC0)
      {
        arrayOfChar[(i++)] = ((char)m);
        if (assertionsOff) {
          throw null;
        }
      }
      else if (m < 0xE0)
      {
        int j = (char)((char)(m & 0x1F) << 6);
        arrayOfChar[(i++)] = ((char)(j | (char)(paramArrayOfByte[(++k)] & 0x3F)));
        if (assertionsOff) {
          throw null;
        }
      }
      else if (k < length - 2)
      {
        // A three-byte lead is decoded only when two more bytes follow; otherwise it is dropped
        // and the loop moves to the next byte.
        int j = (char)((char)(m & 0x0F) << 12);
        j |= (char)(paramArrayOfByte[(++k)] & 0x3F) << 6;
        arrayOfChar[(i++)] = ((char)(j | (char)(paramArrayOfByte[(++k)] & 0x3F)));
      }
      if (assertionsOff) {
        throw null;
      }
    }
    // Multi-byte sequences yield one char each, so only the first i chars were written and the
    // string is cut to that count.
    return new String(arrayOfChar, 0, i);
  }
  
  /**
   * Arrays.sort works in place, so an array passed explicitly as the varargs is reordered by name
   * for the caller as well.
   */
  public BlockStateContainer(Block paramBlock, Property2... paramVarArgs)
  {
    long l = seed ^ (0x6B1665C208DCA7F1L ^ 0x6B160E440B654FB2L);
    boolean bool = Flags.isLenient();
    block = paramBlock;
    // Arrays.sort on objects is stable, so two properties with the same name keep the order they
    // were given in.
    Arrays.sort(paramVarArgs, new PropertyComparator(this));
    properties = ImmutableList.copyOf(paramVarArgs);
    // Maps each value map to its state; populateTable looks neighbours up here by map equality.
    Map localMap1 = Maps.newLinkedHashMap();
    List localArrayList = Lists.newArrayList();
    // getPropertyValues reads the properties field, so it must run after that field is set.
    Iterator localIterator1 = Zipper.zip(getPropertyValues()).iterator();
    // with the flag set, the first combination is taken without a hasNext() check
    boolean checkNext = !bool;
    // In the default mode the loop alternates between a hasNext check, when checkNext is true, and
    // a take, when it is false, building one state per combination.
    while (true)
    {
      Object localObject;
      if (checkNext)
      {
        if (localIterator1.hasNext())
        {
          checkNext = false;
          continue;
        }
        // Reached once the combinations are exhausted; the state list is complete, which
        // populateTable needs because each state looks up all of its neighbours in localMap1.
        localObject = localArrayList.iterator();
        if (!bool)
        {
          Iterator localIterator2 = (Iterator)localObject;
          while (localIterator2.hasNext())
          {
            Object localState = localIterator2.next();
            if (assertionsOff) {
              throw null;
            }
            ((StateImplementation)localState).populateTable(localMap1);
          }
          states = ImmutableList.copyOf(localArrayList);
          return;
        }
      }
      else
      {
        localObject = localIterator1.next();
        if (assertionsOff) {
          throw null;
        }
      }
      List localList = (List)localObject;
      // Pairs the i-th sorted property with the i-th value of the combination.
      Map localMap2 = MapZipper.zipToMap(properties, localList);
      StateImplementation localStateImplementation = new StateImplementation(paramBlock, ImmutableMap.copyOf(localMap2));
      // A duplicate value map would overwrite the earlier map entry, while both states stay in the
      // list.
      localMap1.put(localMap2, localStateImplementation);
      localArrayList.add(localStateImplementation);
      // Sends the next pass back to the hasNext check.
      checkNext = true;
    }
  }
  
  public Block getBlock()
  {
    return block;
  }
  
  /**
   * Returns the sorted immutable list itself, typed as a plain Collection.
   */
  public Collection getProperties()
  {
    return properties;
  }
  
  /**
   * Returns entry i decrypted, computing it at most once per slot. The index i comes from XORing
   * paramInt with low bits of paramLong and a constant, and the DES key is the eight bytes of
   * paramLong, most significant first.
   */
  private static String decryptString(int paramInt1, long paramLong)
  {
    try
    {
      int i = paramInt1 ^ (int)(paramLong & (0x1CF8C6DAF49821E7L ^ 0x1CF8C6DAF4985E18L)) ^ (-357001574 ^ -356981317);
      if (decryptedStrings[i] == null)
      {
        Object[] arrayOfObject;
        cached:
        {
          try
          {
            // Cipher objects hold state, so each thread gets its own set keyed by its id and
            // reuses it on later calls.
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
            // A failure to obtain the cipher or the key factory surfaces as a RuntimeException
            // that names this class.
            throw new RuntimeException("flashy/cZ", localException);
          }
          if (assertionsOff) {
            throw null;
          }
        }
        byte[] arrayOfByte = new byte[8];
        arrayOfByte[0] = ((byte)(int)(paramLong >>> 56));
        for (int j = 1; j < 8; j++)
        {
          arrayOfByte[j] = ((byte)(int)(paramLong << j * 8 >>> 56));
          if (assertionsOff) {
            throw null;
          }
        }
        DESKeySpec localDESKeySpec = new DESKeySpec(arrayOfByte);
        SecretKey localSecretKey = ((SecretKeyFactory)arrayOfObject[1]).generateSecret(localDESKeySpec);
        ((Cipher)arrayOfObject[0]).init(2, localSecretKey, (IvParameterSpec)arrayOfObject[2]);
        // The stored text is turned back into bytes, one per char, through ISO-8859-1 before
        // decryption.
        arrayOfByte = encryptedStrings[i].getBytes("ISO-8859-1");
        decryptedStrings[i] = bytesToString(((Cipher)arrayOfObject[0]).doFinal(arrayOfByte));
      }
      return decryptedStrings[i];
    }
    catch (Throwable localThrowable)
    {
      // rethrow passes the original throwable on unchanged, whether or not it is checked.
      throw rethrow(localThrowable);
    }
  }
  
  /**
   * First-call target of each string call site: it receives the site's int and long packed in
   * paramArrayOfObject and decrypts the string. It then retargets the site to a constant handle
   * that ignores both arguments, so later calls return the same string without decrypting.
   */
  private static Object bootstrapConstant(MethodHandles.Lookup paramLookup, MutableCallSite paramMutableCallSite, String paramString, Object[] paramArrayOfObject)
  {
    String str = decryptString(((Integer)paramArrayOfObject[0]).intValue(), ((Long)paramArrayOfObject[1]).longValue());
    MethodHandle localMethodHandle = MethodHandles.constant(String.class, str);
    // dropArguments adds int and long in front so the new target keeps the site's (int,
    // long)String type, which setTarget requires.
    paramMutableCallSite.setTarget(MethodHandles.dropArguments(localMethodHandle, 0, new Class[] { Integer.TYPE, Long.TYPE }));
    return str;
  }
  
  /**
   * Creates a string call site whose first target is bootstrapConstant, with the lookup, the site
   * itself and the name bound in front.
   */
  private static CallSite bootstrap(MethodHandles.Lookup paramLookup, String paramString, MethodType paramMethodType)
  {
    MutableCallSite localMutableCallSite = new MutableCallSite(paramMethodType);
    try
    {
      // asCollector gathers as many trailing arguments as the requested type has parameters, two
      // for stringType, into the Object array that bootstrapConstant expects.
      MethodHandle localMethodHandle1 = constantHandle().asCollector(Object[].class, paramMethodType.parameterCount());
      Object[] arrayOfObject = new Object[3];
      arrayOfObject[0] = paramLookup;
      arrayOfObject[1] = localMutableCallSite;
      arrayOfObject[2] = paramString;
      // explicitCastArguments adapts the boxed int and long and the Object result to the site's
      // primitive parameters and String return.
      localMutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(localMethodHandle1, 0, arrayOfObject), paramMethodType));
    }
    catch (Exception localException)
    {
      throw new RuntimeException(new StringBuilder().append("flashy/cZ").append(" : ").append(paramString).append(" : ").append(paramMethodType.toString()).toString(), localException);
    }
    if (assertionsOff) {
      throw null;
    }
    return localMutableCallSite;
  }
  
  /**
   * Links call site 0 on first use and keeps it in cell 0. A LinkageError from linking is stored
   * instead, so every later call throws it again.
   */
  private static String decryptSite0(int paramInt, long paramLong)
  {
    LinkageCell localLinkageCell = LinkageCell.cells.get(0);
    if (localLinkageCell == null) {
      try
      {
        localLinkageCell = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localLinkageCell = LinkageCell.keep(0, null, localLinkageError);
      }
    }
    try
    {
      // invokeExact needs the exact (int, long)String type, which LinkageCell.site checks before
      // the site is stored.
      return (String)((CallSite)localLinkageCell.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw LinkageCell.pass(localThrowable);
    }
  }
  
  /**
   * Finds the static bootstrap method by bootstrapType and caches its handle in cell 1; a
   * reflective failure is turned into the matching LinkageError by failure and cached in its
   * place.
   */
  private static MethodHandle bootstrapHandle()
  {
    LinkageCell localLinkageCell = LinkageCell.cells.get(1);
    if (localLinkageCell == null) {
      try
      {
        localLinkageCell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(BlockStateContainer.class, "", bootstrapType()), null);
      }
      catch (ReflectiveOperationException localReflectiveOperationException)
      {
        localLinkageCell = LinkageCell.keep(1, null, LinkageCell.failure(localReflectiveOperationException));
      }
      catch (LinkageError localLinkageError)
      {
        localLinkageCell = LinkageCell.keep(1, null, localLinkageError);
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
   * The type every string call site has: an int and a long in, a String out.
   */
  private static MethodType stringType()
  {
    Class<?>[] parameters = { Integer.TYPE, Long.TYPE };
    return MethodType.methodType(String.class, parameters);
  }
  
  /**
   * Same caching as bootstrapHandle, but for the handle matching constantType, kept in cell 2.
   */
  private static MethodHandle constantHandle()
  {
    LinkageCell localLinkageCell = LinkageCell.cells.get(2);
    if (localLinkageCell == null) {
      try
      {
        localLinkageCell = LinkageCell.keep(2, MethodHandles.lookup().findStatic(BlockStateContainer.class, "", constantType()), null);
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
  
  private static MethodType constantType()
  {
    Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
    return MethodType.methodType(Object.class, parameters);
  }
  
  /**
   * Call site 1, cached in cell 3; toString uses it for the label of the property names.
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
   * Call site 2, cached in cell 4; toString uses it for the label of the block key.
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
   * Throws its argument unchecked by way of the erased type parameter; the RuntimeException return
   * type only lets callers write throw rethrow(x) so the compiler sees the branch end.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable paramThrowable)
    throws T
  {
    throw (T)paramThrowable;
  }
  
  public ImmutableList<BindingState> getStates()
  {
    return states;
  }
  
  /**
   * One value collection per property, in sorted property order, as input for Zipper.zip.
   */
  private List getPropertyValues()
  {
    List localList = Lists.newArrayList();
    int i = 0;
    if (assertionsOff) {
      throw null;
    }
    while (i < properties.size())
    {
      localList.add(((Property2)properties.get(i)).getValues());
      i++;
    }
    return localList;
  }
  
  /**
   * The first state in the list, which is the first combination produced; on an empty list
   * ImmutableList.get throws IndexOutOfBoundsException.
   */
  public BindingState getDefaultState()
  {
    return (BindingState)states.get(0);
  }
  
  /**
   * Iterables.transform gives a lazy view, so the names are read through propertyNameFunction only
   * when the helper builds its string.
   */
  @Override
  public String toString()
  {
    long l = seed ^ (0xD051E14D3A414F57L ^ 0xD051D2B520A2423EL);
    return Objects.toStringHelper(this).add(decryptSite2(-1457772761 ^ -1457754987, 0x6B3123170AF1400AL ^ 0x490ADEED41AC8C9AL ^ l), Block.registry.getKey(block)).add(decryptSite1(1478268838 ^ 1478267389, 0x4F250F18D4C976EEL ^ 0xAC4A342C20EF795L ^ l), Iterables.transform(properties, propertyNameFunction)).toString();
  }
  
  /**
   * Holds the outcome of one lazy link: either the linked object or the LinkageError met while
   * making it.
   */
  private static final class LinkageCell
  {
    /**
     * One slot per linked item: 0 is call site 0, 1 the bootstrap handle, 2 the constant handle,
     * and 3 and 4 are call sites 1 and 2.
     */
    static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(5);
    final Object value;
    final LinkageError error;
    
    LinkageCell(Object paramObject, LinkageError paramLinkageError)
    {
      value = paramObject;
      error = paramLinkageError;
    }
    
    static LinkageCell keep(int paramInt, Object paramObject, LinkageError paramLinkageError)
    {
      // compareAndSet lets only the first writer fill a slot; a thread that loses the race gets
      // the cell already stored, so all callers share one outcome.
      cells.compareAndSet(paramInt, null, new LinkageCell(paramObject, paramLinkageError));
      return cells.get(paramInt);
    }
    
    /**
     * A stored error is thrown on every access, not only the first.
     */
    Object get()
    {
      if (error != null) {
        throw error;
      }
      return value;
    }
    
    /**
     * Invokes a bootstrap handle with lookup, name and type. The result is accepted only if it is
     * a CallSite whose target type equals the type passed third. Errors pass through, and any
     * other throwable is wrapped in BootstrapMethodError.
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
     * Maps a reflective exception to the closest LinkageError. Its cause is used if that is
     * already one; otherwise the type picks IllegalAccessError, NoSuchMethodError or
     * NoSuchFieldError, with IncompatibleClassChangeError for any other kind.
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
      // The cause is kept so the original exception still shows in the stack trace.
      localLinkageError.initCause(paramReflectiveOperationException.getCause() == null ? paramReflectiveOperationException : paramReflectiveOperationException.getCause());
      return localLinkageError;
    }
    
    static <T extends Throwable> RuntimeException pass(Throwable paramThrowable)
      throws T
    {
      throw (T)paramThrowable;
    }
  }
}
