/*
 * Defines a fixed set of twelve kinds, each of which registers itself by ordinal in values and
 * supplies an icon stack through its subclass. The static initializer first decrypts a table of
 * DES/CBC ciphertext chunks into encoded, then builds each kind, resolving its name and some
 * labels through per-site decrypt helpers. Each decryptSite method links a call site once through
 * bootstrap, and the site's first call runs constantBootstrap and decryptString, which decrypts
 * one table entry, caches it in strings and retargets the site to return that constant. Instances
 * gather their items from the item registry in collectItems, and can append enchanted books for
 * their requirement categories. Both values and encoded must be assigned before the first kind is
 * constructed, because constructors write into values and call a decrypt site.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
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

public abstract class Kind
{
  /**
   * Seed for every key in this class; each user XORs it with its own constant to get a local key,
   * so changing it changes the table key and all string keys together.
   */
  private static final long keySeed = KeyChain.of( 0xf593f75f6d5be4fcL ^ 0x81c57507b857ab62L,
      0x496bdee5910a11acL ^ 0x6cc03c4e1d96660cL, MethodHandles.lookup().lookupClass() )
      .derive( 0x6fc981edaf4f958bL ^ 0x6fc960aa297bed01L );
  /**
   * Indexed by ordinal and filled by the constructor, so every ordinal passed in must lie in 0 to
   * 11; a repeated ordinal replaces the earlier entry.
   */
  public static final Kind[] values;
  public static final Kind ALPHA;
  public static final Kind BETA;
  public static final Kind GAMMA;
  public static final Kind DELTA;
  public static final Kind EPSILON;
  public static final Kind ZETA;
  public static final Kind ETA;
  public static final Kind THETA;
  public static final Kind IOTA;
  public static final Kind KAPPA;
  public static final Kind LAMBDA;
  public static final Kind MU;
  /**
   * Maps a thread id to that thread's three cipher tools, so decryptString reuses one Cipher per
   * thread instead of building it on every miss.
   */
  private static final Map cache;
  /**
   * Decrypted chunks from the static initializer; decryptString decrypts the entry at a position
   * once more and stores the result in strings at the same position.
   */
  private static final String[] encoded;
  /**
   * Lazily filled cache of final strings, one slot per table position, same length as the table.
   */
  private static final String[] strings;
  private final String name;
  private final int ordinal;
  /**
   * Set by the constructor to a default from decryptSite15; ZETA and MU replace it afterwards with
   * setLabel.
   */
  private String label;
  /**
   * True for every kind from the constructor; among the shown kinds only MU clears it.
   */
  private boolean required;
  /**
   * True by default and, like required, cleared only for MU in the shown code.
   */
  private boolean ready;
  /**
   * Null unless setRequirements is called; collectItems adds enchanted books only when it is
   * non-null.
   */
  private EnchantmentCategory[] requirements;
  /**
   * Created on the first getCached call and then reused for the life of the kind.
   */
  private ItemStack2 cached;
  
  static
  {
    try
    {
      // Local key for the table cipher, derived from the shared seed.
      long key = keySeed ^ ( 0xe63dd153b449d4c3L ^ 0xe63ddf138d5c9483L );
      cache = new HashMap( 13 );
      Cipher cipher = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance( "DES" );
      // The key is split big-endian into eight DES key bytes; for example 0x0102030405060708 gives
      // bytes 01, 02, ... 08.
      byte[] keyBytes = new byte[ 8 ];
      keyBytes[ 0 ] = (byte)( int )( key >>> 56 );
      for ( int i = 1; i < 8; i++ )
      {
        // Shifting left by i*8 and then right by 56 isolates byte i, counted from the most
        // significant end.
        keyBytes[ i ] = (byte)( int )( key << i * 8 >>> 56 );
      }
      // Decrypts with an all-zero IV, the same IV that decryptString uses.
      cipher.init( Cipher.DECRYPT_MODE, keyFactory.generateSecret( new DESKeySpec( keyBytes ) ), new IvParameterSpec( new byte[ 8 ] ) );
      String[] table = new String[ 16 ];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      // The first chunk of each segment is 32 characters long; index starts at -1 because each
      // step pre-increments it past the length character.
      int chunkLength = 32;
      int index = -1;
      boolean lastSegment = false;
      // the table is read in two segments; each chunk's length is the character that follows the previous chunk
      while ( true )
      {
        // The pre-increment is evaluated before the end bound, so with index -1 and length 32 the
        // chunk is characters 0 to 31, and the next pass starts one past the length character at
        // 32.
        String chunk = data.substring( ++index, index + chunkLength );
        // Each character is turned into one byte through ISO-8859-1, decrypted, decoded as
        // modified UTF-8 and interned before it is stored.
        table[ count++ ] = bytesToString( cipher.doFinal( chunk.getBytes( "ISO-8859-1" ) ) ).intern();
        if ( ( index += chunkLength ) < dataLength )
        {
          // The character right after a chunk gives the length of the next chunk.
          chunkLength = data.charAt( index );
          continue;
        }
        if ( lastSegment )
        {
          break;
        }
        // After the first segment ends, the same walk restarts on the second segment, and its end
        // stops the loop.
        data = "";
        dataLength = "".length();
        chunkLength = 32;
        index = -1;
        lastSegment = true;
      }
      encoded = table;
      strings = new String[ 16 ];
      // Allocated before any constructor runs, since each constructor stores itself here.
      values = new Kind[ 12 ];
      // Each call passes a table index and a key mixed with the table key; decryptString turns
      // them back into a table position and a DES key.
      ALPHA = new DefaultKind( 0, decryptSite0( 1333052032 ^ 1333041012, 0x5d038e5d6650603L ^ 0x45404306f95d9714L ^ key ) );
      BETA = new BetaKind( 1, decryptSite1( -1062013361 ^ -1062035072, 0x5b099764076e4213L ^ 0x49c0999fbfe0d130L ^ key ) );
      GAMMA = new GammaKind( 2, decryptSite2( -2571478 ^ -2556745, 0x675f6d4a72db0d9fL ^ 0x138309d948d3f6eaL ^ key ) );
      DELTA = new DeltaKind( 3, decryptSite3( -2119203257 ^ -2119199875, 0x81c9b535aa476593L ^ 0xcf80c27c8da7344eL ^ key ) );
      // Gives EPSILON one requirement category, so collectItems also offers matching enchanted
      // books.
      EPSILON = new EpsilonKind( 4, decryptSite4( 548246420 ^ 548271146, 0x4e00d2c786f5487eL ^ 0x283d6569a6c16b24L ^ key ) )
          .setRequirements( new EnchantmentCategory[] { EnchantmentCategory.EPSILON_FIRST } );
      // The constructor argument runs first, so site 6 resolves the name before site 5 resolves
      // the label that replaces the default.
      ZETA = new ZetaKind( 5, decryptSite6( 1289704125 ^ 1289694069, 0x268a28e3a6d7a23eL ^ 0x209a2459d10d9f14L ^ key ) )
          .setLabel( decryptSite5( -1098862510 ^ -1098849334, 0xbe2dca16a0051dacL ^ 0xdde5b845a55b8adbL ^ key ) );
      ETA = new EtaKind( 6, decryptSite7( 883315447 ^ 883319922, 0x47c53c8a2947730cL ^ 0x1efebafe2112016cL ^ key ) );
      THETA = new ThetaKind( 7, decryptSite8( 679523816 ^ 679525933, 0x25a7fb6f61a9f017L ^ 0x7d2984d34b79bf38L ^ key ) )
          .setRequirements( new EnchantmentCategory[] { EnchantmentCategory.THETA_FIRST, EnchantmentCategory.THETA_SECOND, EnchantmentCategory.THETA_THIRD } );
      IOTA = new IotaKind( 8, decryptSite9( -1182572487 ^ -1182577913, 0x37a8b0e8e4e40535L ^ 0x4e3ddf5f74ce6ae6L ^ key ) )
          .setRequirements( new EnchantmentCategory[] { EnchantmentCategory.IOTA_FIRST, EnchantmentCategory.IOTA_SECOND, EnchantmentCategory.IOTA_THIRD, EnchantmentCategory.IOTA_FOURTH,
              EnchantmentCategory.IOTA_FIFTH, EnchantmentCategory.IOTA_SIXTH, EnchantmentCategory.IOTA_SEVENTH } );
      KAPPA = new KappaKind( 9, decryptSite10( -687711185 ^ -687711380, 0x587d09100c2b977eL ^ 0x5a7388a875b954d3L ^ key ) );
      LAMBDA = new LambdaKind( 10, decryptSite11( 141380270 ^ 141393146, 0x978eae88f12d5bf2L ^ 0x8a23a0e3f53ba940L ^ key ) );
      // MU gets its own label and has both the required and ready flags turned off.
      MU = new MuKind( 11, decryptSite13( 360829180 ^ 360815795, 0x619cb631485d8b2dL ^ 0x4937b44d0710389L ^ key ) )
          .setLabel( decryptSite12( 258304153 ^ 258308510, 0xa8a9da0595c97611L ^ 0xb63b3be371b423f7L ^ key ) )
          .clearRequired().clearReady();
    }
    catch ( Throwable thrown )
    {
      // Throws the original throwable unwrapped, checked ones included; the JVM reports anything
      // but an Error from here as ExceptionInInitializerError.
      throw rethrow( thrown );
    }
  }
  
  /**
   * Registers the new kind in values under its ordinal, so an ordinal outside 0 to 11 fails with
   * an array bounds error.
   */
  public Kind( int ordinal, String name )
  {
    long key = keySeed ^ ( 0x74e51f6544baf2c4L ^ 0x74e55084bbdc6885L );
    // Every kind starts with the same default label; the site resolves it on the first
    // construction and returns the cached string for the other eleven.
    label = decryptSite15( -549798518 ^ -549785651, 0x1050a6eabd32ed43L ^ 0x10b0cdbe1d78a1e5L ^ key );
    required = true;
    ready = true;
    this.ordinal = ordinal;
    this.name = name;
    values[ ordinal ] = this;
  }
  
  /**
   * Adds the variants of each registry item whose kind is this one, skipping null entries, and
   * then appends enchanted books when requirements are set.
   */
  public void collectItems( List list )
  {
    Iterator iterator = ItemStack.registry.iterator();
    while ( iterator.hasNext() )
    {
      ItemStack item = (ItemStack)iterator.next();
      if ( item == null || item.getKind() != this )
      {
        continue;
      }
      // The item receives itself, this kind and the output list, and adds its own variants.
      item.addVariants( item, this, list );
    }
    if ( getRequirements() == null )
    {
      return;
    }
    collectMatching( list, getRequirements() );
  }
  
  public Kind clearRequired()
  {
    required = false;
    return this;
  }
  
  public Kind setLabel( String label )
  {
    this.label = label;
    return this;
  }
  
  /**
   * True for ordinals 0 to 5, ALPHA to ZETA, and false for ETA to MU.
   */
  public boolean isLowOrdinal()
  {
    return ordinal < 6 ? true : false;
  }
  
  public int getOrdinal()
  {
    return ordinal;
  }
  
  /**
   * Folds the twelve ordinals into six buckets, e.g. ETA (6) gives 0 and MU (11) gives 5, so ALPHA
   * and ETA share a bucket.
   */
  public int getBucket()
  {
    return ordinal % 6;
  }
  
  /**
   * Zero unless overridden; getCached passes it as the icon stack's third argument.
   */
  public int getWeight()
  {
    return 0;
  }
  
  public String getLabel()
  {
    return label;
  }
  
  public String getName()
  {
    return name;
  }
  
  /**
   * Joins a decrypted prefix from site 14 with the name; the site is resolved on the first call
   * and reused afterwards.
   */
  public String getPrefixedName()
  {
    long key = keySeed ^ ( 0xdf2dfd5c022bd9c0L ^ 0xdf2da0dd5c4bb68dL );
    return new StringBuilder( decryptSite14( -122175888 ^ -122184485, 0xf650ef11996e99cbL ^ 0xa043447b7bf45084L ^ key ) )
        .append( getName() ).toString();
  }
  
  // bootstrap for the string call sites: the target collects its arguments and resolves them once
  private static CallSite bootstrap( MethodHandles.Lookup lookup, String name, MethodType type )
  {
    MutableCallSite site = new MutableCallSite( type );
    try
    {
      // asCollector packs the call's trailing arguments, an int and a long for the decrypt type,
      // into one Object array, matching the last parameter of constantType.
      MethodHandle handle = constantHandle().asCollector( Object[].class, type.parameterCount() );
      Object[] leading = { lookup, site, name };
      // Binds the lookup, site and name in front, and explicitCastArguments adapts the Object
      // result and boxed arguments to the requested type.
      site.setTarget( MethodHandles.explicitCastArguments( MethodHandles.insertArguments( handle, 0, leading ), type ) );
    }
    catch ( Exception e )
    {
      // Any setup failure is reported with the site's name and type in the message.
      throw new RuntimeException( "flashy/oh : " + name + " : " + type.toString(), e );
    }
    return site;
  }
  
  public EnchantmentCategory[] getRequirements()
  {
    return requirements;
  }
  
  /**
   * Compares by identity against each stored category; returns false when no requirements were
   * set.
   */
  public boolean hasRequirement( EnchantmentCategory slot )
  {
    if ( requirements == null )
    {
      return false;
    }
    EnchantmentCategory[] all = requirements;
    for ( int length = all.length, i = 0; i < length; i++ )
    {
      EnchantmentCategory candidate = all[ i ];
      if ( candidate == slot )
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Stores the array reference as given and returns this for chaining in the static initializer.
   */
  public Kind setRequirements( EnchantmentCategory[] requirements )
  {
    this.requirements = requirements;
    return this;
  }
  
  public boolean isRequired()
  {
    return required;
  }
  
  public boolean isReady()
  {
    return ready;
  }
  
  public Kind clearReady()
  {
    ready = false;
    return this;
  }
  
  // replaces the call site's target with the resolved string, so each site resolves only once
  private static Object constantBootstrap( MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args )
  {
    // The arguments arrive boxed from asCollector: an Integer index first, then a Long key.
    String value = decryptString( ( (Integer)args[ 0 ] ).intValue(), ( (Long)args[ 1 ] ).longValue() );
    MethodHandle handle = MethodHandles.constant( String.class, value );
    // The new target ignores the int and long arguments, so later calls on this site return the
    // first string without decrypting, whatever arguments they pass.
    site.setTarget( MethodHandles.dropArguments( handle, 0, new Class[] { int.class, long.class } ) );
    return value;
  }
  
  /**
   * Appends one enchanted book for each action whose category is among the given slots, provided
   * the flag is on.
   */
  public void collectMatching( List list, EnchantmentCategory[] slots )
  {
    boolean checked = Flags.isEnabled();
    Config3[] actions = Config3.values;
    int length = actions.length;
    // with the flag off, the first entry is read before the bounds check
    for ( int i = 0; i < length || ( !checked && i == 0 ); i++ )
    {
      Config3 action = actions[ i ];
      // Null entries in the action table are skipped only when the flag is on.
      if ( checked && action == null )
      {
        continue;
      }
      if ( action.kind == null )
      {
        continue;
      }
      if ( !checked )
      {
        // with the flag off only the first slot is read and nothing is added
        EnchantmentCategory first = slots[ 0 ];
        continue;
      }
      boolean found = false;
      // Linear scan by identity that stops at the first matching slot; an empty slots array never
      // matches.
      for ( int index = 0; index < slots.length && !found; index++ )
      {
        if ( action.kind == slots[ index ] )
        {
          found = true;
        }
      }
      if ( found )
      {
        // The book carries the action itself at the action's own level.
        list.add( Items.enchantedBook.createStack( new EnchantmentLevel( action, action.getLevel() ) ) );
      }
    }
  }
  
  /**
   * Builds the icon stack once from getDefinition, with a count of 1 and getWeight as its third
   * argument.
   */
  public ItemStack2 getCached()
  {
    if ( cached == null )
    {
      cached = new ItemStack2( getDefinition(), 1, getWeight() );
    }
    return cached;
  }
  
  /**
   * Each subclass supplies its icon; getCached calls this only while the cached stack is still
   * unset.
   */
  public abstract ItemStack getDefinition();
  
  /**
   * The unchecked cast to T lets any throwable, checked or not, leave without a throws clause; the
   * return type only lets callers write throw rethrow(...), since it never returns.
   */
  private static <T extends Throwable> RuntimeException rethrow( Throwable thrown )
    throws T
  {
    throw (T)thrown;
  }
  
  // decodes modified UTF-8; an incomplete three-byte sequence at the end is skipped
  private static String bytesToString( byte[] bytes )
  {
    int count = 0;
    int length;
    char[] chars = new char[ length = bytes.length ];
    int i = 0;
    while ( i < length )
    {
      int b;
      // Bytes below 0xC0, stray continuation bytes included, become one char each.
      if ( ( b = 0xFF & bytes[ i ] ) < 0xC0 )
      {
        chars[ count++ ] = (char)b;
      }
      else if ( b < 0xE0 )
      {
        // Two-byte form takes five bits from the lead byte and six from the next; for example 0xC3
        // 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
        char high = (char)( (char)( b & 0x1F ) << 6 );
        i++;
        chars[ count++ ] = (char)( high | (char)( bytes[ i ] & 0x3F ) );
      }
      else if ( i < length - 2 )
      {
        // Three-byte form packs 4, 6 and 6 bits into one char.
        char high = (char)( (char)( b & 0xF ) << 12 );
        i++;
        char middle = (char)( high | (char)( bytes[ i ] & 0x3F ) << 6 );
        i++;
        chars[ count++ ] = (char)( middle | (char)( bytes[ i ] & 0x3F ) );
      }
      i++;
    }
    // Only the count chars actually decoded are kept, which can be fewer than the byte count.
    return new String( chars, 0, count );
  }
  
  // decrypts and caches one entry of the string table; ciphers are kept per thread
  private static String decryptString( int index, long key )
  {
    try
    {
      // Turns the call's index and the low 15 bits of its key back into a table position, which
      // must fall in 0 to 15.
      int position = index ^ (int)( key & 0x7FFFL ) ^ 0x551F;
      // Decryption runs only the first time a position is asked for; later calls return the cached
      // string.
      if ( strings[ position ] == null )
      {
        Object[] tools;
        try
        {
          // The boxed thread id is the cache key, so each thread gets its own cipher and key
          // factory.
          Long thread = Thread.currentThread().getId();
          tools = (Object[])cache.get( thread );
          if ( tools == null )
          {
            tools = new Object[ 3 ];
            tools[ 0 ] = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
            tools[ 1 ] = SecretKeyFactory.getInstance( "DES" );
            tools[ 2 ] = new IvParameterSpec( new byte[ 8 ] );
            cache.put( thread, tools );
          }
        }
        catch ( Exception e )
        {
          throw new RuntimeException( "flashy/oh", e );
        }
        // Same big-endian split of the key into eight DES key bytes as in the static initializer.
        byte[] keyBytes = new byte[ 8 ];
        keyBytes[ 0 ] = (byte)( int )( key >>> 56 );
        for ( int i = 1; i < 8; i++ )
        {
          keyBytes[ i ] = (byte)( int )( key << i * 8 >>> 56 );
        }
        DESKeySpec spec = new DESKeySpec( keyBytes );
        SecretKey secret = ( (SecretKeyFactory)tools[ 1 ] ).generateSecret( spec );
        ( (Cipher)tools[ 0 ] ).init( Cipher.DECRYPT_MODE, secret, (IvParameterSpec)tools[ 2 ] );
        // ISO-8859-1 turns each character back into exactly one byte before decryption.
        byte[] bytes = encoded[ position ].getBytes( "ISO-8859-1" );
        strings[ position ] = bytesToString( ( (Cipher)tools[ 0 ] ).doFinal( bytes ) );
      }
      return strings[ position ];
    }
    catch ( Throwable thrown )
    {
      throw rethrow( thrown );
    }
  }
  
  /**
   * Uses cell 0 for ALPHA's name: the first call links a call site through bootstrap, and a
   * LinkageError is stored so later calls rethrow it.
   */
  private static String decryptSite0( int index, long key )
  {
    Linkage linked = Linkage.cells.get( 0 );
    if ( linked == null )
    {
      try
      {
        linked = Linkage.keep( 0, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", decryptType() ), null );
      }
      catch ( LinkageError error )
      {
        linked = Linkage.keep( 0, null, error );
      }
    }
    try
    {
      // invokeExact needs the target's type to be exactly (int, long) to String, which
      // Linkage.site checks when it links.
      return (String)( (CallSite)linked.get() ).getTarget().invokeExact( index, key );
    }
    catch ( Throwable thrown )
    {
      // Throws whatever the target threw, unwrapped.
      throw Linkage.pass( thrown );
    }
  }
  
  /**
   * Cell 1 holds the handle for a static method of Kind with bootstrapType's shape; reflective
   * failures are stored as the matching LinkageError.
   */
  private static MethodHandle bootstrapHandle()
  {
    Linkage linked = Linkage.cells.get( 1 );
    if ( linked == null )
    {
      try
      {
        linked = Linkage.keep( 1, MethodHandles.lookup().findStatic( Kind.class, "", bootstrapType() ), null );
      }
      catch ( ReflectiveOperationException error )
      {
        linked = Linkage.keep( 1, null, Linkage.failure( error ) );
      }
      catch ( LinkageError error )
      {
        linked = Linkage.keep( 1, null, error );
      }
    }
    return (MethodHandle)linked.get();
  }
  
  /**
   * Lookup, String and MethodType to CallSite, the same shape as bootstrap.
   */
  private static MethodType bootstrapType()
  {
    Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
    return MethodType.methodType( CallSite.class, parameters );
  }
  
  /**
   * The type every decrypt site is linked and invoked with.
   */
  private static MethodType decryptType()
  {
    Class<?>[] parameters = { int.class, long.class };
    return MethodType.methodType( String.class, parameters );
  }
  
  /**
   * Same linking as decryptSite0, on cell 2, for BETA's name.
   */
  private static String decryptSite1( int index, long key )
  {
    Linkage linked = Linkage.cells.get( 2 );
    if ( linked == null )
    {
      try
      {
        linked = Linkage.keep( 2, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", decryptType() ), null );
      }
      catch ( LinkageError error )
      {
        linked = Linkage.keep( 2, null, error );
      }
    }
    try
    {
      return (String)( (CallSite)linked.get() ).getTarget().invokeExact( index, key );
    }
    catch ( Throwable thrown )
    {
      throw Linkage.pass( thrown );
    }
  }
  
  /**
   * Same pattern on cell 3, for GAMMA's name.
   */
  private static String decryptSite2( int index, long key )
  {
    Linkage linked = Linkage.cells.get( 3 );
    if ( linked == null )
    {
      try
      {
        linked = Linkage.keep( 3, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", decryptType() ), null );
      }
      catch ( LinkageError error )
      {
        linked = Linkage.keep( 3, null, error );
      }
    }
    try
    {
      return (String)( (CallSite)linked.get() ).getTarget().invokeExact( index, key );
    }
    catch ( Throwable thrown )
    {
      throw Linkage.pass( thrown );
    }
  }
  
  /**
   * Same pattern on cell 4, for DELTA's name.
   */
  private static String decryptSite3( int index, long key )
  {
    Linkage linked = Linkage.cells.get( 4 );
    if ( linked == null )
    {
      try
      {
        linked = Linkage.keep( 4, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", decryptType() ), null );
      }
      catch ( LinkageError error )
      {
        linked = Linkage.keep( 4, null, error );
      }
    }
    try
    {
      return (String)( (CallSite)linked.get() ).getTarget().invokeExact( index, key );
    }
    catch ( Throwable thrown )
    {
      throw Linkage.pass( thrown );
    }
  }
  
  /**
   * Same pattern on cell 5, for EPSILON's name.
   */
  private static String decryptSite4( int index, long key )
  {
    Linkage linked = Linkage.cells.get( 5 );
    if ( linked == null )
    {
      try
      {
        linked = Linkage.keep( 5, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", decryptType() ), null );
      }
      catch ( LinkageError error )
      {
        linked = Linkage.keep( 5, null, error );
      }
    }
    try
    {
      return (String)( (CallSite)linked.get() ).getTarget().invokeExact( index, key );
    }
    catch ( Throwable thrown )
    {
      throw Linkage.pass( thrown );
    }
  }
  
  /**
   * Same pattern on cell 6, for ZETA's label.
   */
  private static String decryptSite5( int index, long key )
  {
    Linkage linked = Linkage.cells.get( 6 );
    if ( linked == null )
    {
      try
      {
        linked = Linkage.keep( 6, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", decryptType() ), null );
      }
      catch ( LinkageError error )
      {
        linked = Linkage.keep( 6, null, error );
      }
    }
    try
    {
      return (String)( (CallSite)linked.get() ).getTarget().invokeExact( index, key );
    }
    catch ( Throwable thrown )
    {
      throw Linkage.pass( thrown );
    }
  }
  
  /**
   * Same pattern on cell 7, for ZETA's name.
   */
  private static String decryptSite6( int index, long key )
  {
    Linkage linked = Linkage.cells.get( 7 );
    if ( linked == null )
    {
      try
      {
        linked = Linkage.keep( 7, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", decryptType() ), null );
      }
      catch ( LinkageError error )
      {
        linked = Linkage.keep( 7, null, error );
      }
    }
    try
    {
      return (String)( (CallSite)linked.get() ).getTarget().invokeExact( index, key );
    }
    catch ( Throwable thrown )
    {
      throw Linkage.pass( thrown );
    }
  }
  
  /**
   * Same pattern on cell 8, for ETA's name.
   */
  private static String decryptSite7( int index, long key )
  {
    Linkage linked = Linkage.cells.get( 8 );
    if ( linked == null )
    {
      try
      {
        linked = Linkage.keep( 8, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", decryptType() ), null );
      }
      catch ( LinkageError error )
      {
        linked = Linkage.keep( 8, null, error );
      }
    }
    try
    {
      return (String)( (CallSite)linked.get() ).getTarget().invokeExact( index, key );
    }
    catch ( Throwable thrown )
    {
      throw Linkage.pass( thrown );
    }
  }
  
  /**
   * Same pattern on cell 9, for THETA's name.
   */
  private static String decryptSite8( int index, long key )
  {
    Linkage linked = Linkage.cells.get( 9 );
    if ( linked == null )
    {
      try
      {
        linked = Linkage.keep( 9, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", decryptType() ), null );
      }
      catch ( LinkageError error )
      {
        linked = Linkage.keep( 9, null, error );
      }
    }
    try
    {
      return (String)( (CallSite)linked.get() ).getTarget().invokeExact( index, key );
    }
    catch ( Throwable thrown )
    {
      throw Linkage.pass( thrown );
    }
  }
  
  /**
   * Same pattern on cell 10, for IOTA's name.
   */
  private static String decryptSite9( int index, long key )
  {
    Linkage linked = Linkage.cells.get( 10 );
    if ( linked == null )
    {
      try
      {
        linked = Linkage.keep( 10, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", decryptType() ), null );
      }
      catch ( LinkageError error )
      {
        linked = Linkage.keep( 10, null, error );
      }
    }
    try
    {
      return (String)( (CallSite)linked.get() ).getTarget().invokeExact( index, key );
    }
    catch ( Throwable thrown )
    {
      throw Linkage.pass( thrown );
    }
  }
  
  /**
   * Same pattern on cell 11, for KAPPA's name.
   */
  private static String decryptSite10( int index, long key )
  {
    Linkage linked = Linkage.cells.get( 11 );
    if ( linked == null )
    {
      try
      {
        linked = Linkage.keep( 11, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", decryptType() ), null );
      }
      catch ( LinkageError error )
      {
        linked = Linkage.keep( 11, null, error );
      }
    }
    try
    {
      return (String)( (CallSite)linked.get() ).getTarget().invokeExact( index, key );
    }
    catch ( Throwable thrown )
    {
      throw Linkage.pass( thrown );
    }
  }
  
  /**
   * Same pattern on cell 12, for LAMBDA's name.
   */
  private static String decryptSite11( int index, long key )
  {
    Linkage linked = Linkage.cells.get( 12 );
    if ( linked == null )
    {
      try
      {
        linked = Linkage.keep( 12, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", decryptType() ), null );
      }
      catch ( LinkageError error )
      {
        linked = Linkage.keep( 12, null, error );
      }
    }
    try
    {
      return (String)( (CallSite)linked.get() ).getTarget().invokeExact( index, key );
    }
    catch ( Throwable thrown )
    {
      throw Linkage.pass( thrown );
    }
  }
  
  /**
   * Same pattern on cell 13, for MU's label.
   */
  private static String decryptSite12( int index, long key )
  {
    Linkage linked = Linkage.cells.get( 13 );
    if ( linked == null )
    {
      try
      {
        linked = Linkage.keep( 13, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", decryptType() ), null );
      }
      catch ( LinkageError error )
      {
        linked = Linkage.keep( 13, null, error );
      }
    }
    try
    {
      return (String)( (CallSite)linked.get() ).getTarget().invokeExact( index, key );
    }
    catch ( Throwable thrown )
    {
      throw Linkage.pass( thrown );
    }
  }
  
  /**
   * Same pattern on cell 14, for MU's name.
   */
  private static String decryptSite13( int index, long key )
  {
    Linkage linked = Linkage.cells.get( 14 );
    if ( linked == null )
    {
      try
      {
        linked = Linkage.keep( 14, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", decryptType() ), null );
      }
      catch ( LinkageError error )
      {
        linked = Linkage.keep( 14, null, error );
      }
    }
    try
    {
      return (String)( (CallSite)linked.get() ).getTarget().invokeExact( index, key );
    }
    catch ( Throwable thrown )
    {
      throw Linkage.pass( thrown );
    }
  }
  
  /**
   * Cell 15 holds the handle for a static method of Kind with constantType's shape, the one
   * bootstrap wraps into each new site.
   */
  private static MethodHandle constantHandle()
  {
    Linkage linked = Linkage.cells.get( 15 );
    if ( linked == null )
    {
      try
      {
        linked = Linkage.keep( 15, MethodHandles.lookup().findStatic( Kind.class, "", constantType() ), null );
      }
      catch ( ReflectiveOperationException error )
      {
        linked = Linkage.keep( 15, null, Linkage.failure( error ) );
      }
      catch ( LinkageError error )
      {
        linked = Linkage.keep( 15, null, error );
      }
    }
    return (MethodHandle)linked.get();
  }
  
  /**
   * Lookup, MutableCallSite, String and Object array to Object, the same shape as
   * constantBootstrap.
   */
  private static MethodType constantType()
  {
    Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
    return MethodType.methodType( Object.class, parameters );
  }
  
  /**
   * Same pattern on cell 16, for the prefix used by getPrefixedName.
   */
  private static String decryptSite14( int index, long key )
  {
    Linkage linked = Linkage.cells.get( 16 );
    if ( linked == null )
    {
      try
      {
        linked = Linkage.keep( 16, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", decryptType() ), null );
      }
      catch ( LinkageError error )
      {
        linked = Linkage.keep( 16, null, error );
      }
    }
    try
    {
      return (String)( (CallSite)linked.get() ).getTarget().invokeExact( index, key );
    }
    catch ( Throwable thrown )
    {
      throw Linkage.pass( thrown );
    }
  }
  
  /**
   * Same pattern on cell 17, for the default label set in the constructor.
   */
  private static String decryptSite15( int index, long key )
  {
    Linkage linked = Linkage.cells.get( 17 );
    if ( linked == null )
    {
      try
      {
        linked = Linkage.keep( 17, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", decryptType() ), null );
      }
      catch ( LinkageError error )
      {
        linked = Linkage.keep( 17, null, error );
      }
    }
    try
    {
      return (String)( (CallSite)linked.get() ).getTarget().invokeExact( index, key );
    }
    catch ( Throwable thrown )
    {
      throw Linkage.pass( thrown );
    }
  }
  
  // lazily linked call sites and handles, one cell each; a linkage failure is kept and rethrown on every use
  private static final class Linkage
  {
    /**
     * Eighteen cells: fourteen decrypt sites, two method handles and the two sites used by
     * getPrefixedName and the constructor.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>( 18 );
    final Object value;
    final LinkageError error;
    
    Linkage( Object value, LinkageError error )
    {
      this.value = value;
      this.error = error;
    }
    
    static Linkage keep( int cell, Object value, LinkageError error )
    {
      // compareAndSet keeps the first value stored, so when threads race every caller gets the
      // same winner back.
      cells.compareAndSet( cell, null, new Linkage( value, error ) );
      return cells.get( cell );
    }
    
    /**
     * Rethrows a stored linkage failure on every use instead of retrying the link.
     */
    Object get()
    {
      if ( error != null )
      {
        throw error;
      }
      return value;
    }
    
    static Object site( MethodHandle bootstrap, Object... arguments )
    {
      try
      {
        // The arguments are the lookup, the name and the requested method type, in that order.
        Object made = bootstrap.invokeWithArguments( arguments );
        if ( !( made instanceof CallSite ) )
        {
          throw new ClassCastException();
        }
        // The new site's target must have exactly the requested type, the third argument.
        if ( !( (CallSite)made ).getTarget().type().equals( arguments[ 2 ] ) )
        {
          throw new WrongMethodTypeException();
        }
        return made;
      }
      catch ( Error error )
      {
        // Errors pass through as they are, and anything else is wrapped in a BootstrapMethodError.
        throw error;
      }
      catch ( Throwable thrown )
      {
        throw new BootstrapMethodError( thrown );
      }
    }
    
    static Object constant( MethodHandle bootstrap, Object... arguments )
    {
      try
      {
        // Needs a bootstrap with at least two parameters and a Lookup first.
        if ( bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType( 0 ) != MethodHandles.Lookup.class )
        {
          throw new BootstrapMethodError();
        }
        // The identity handle on the class given as third argument casts the bootstrap's result to
        // that class.
        return MethodHandles.identity( (Class<?>)arguments[ 2 ] ).invoke( bootstrap.invokeWithArguments( arguments ) );
      }
      catch ( Error error )
      {
        throw error;
      }
      catch ( Throwable thrown )
      {
        throw new BootstrapMethodError( thrown );
      }
    }
    
    /**
     * Returns a LinkageError cause as is; otherwise maps the reflective exception to the matching
     * error, with IncompatibleClassChangeError when no other match applies.
     */
    static LinkageError failure( ReflectiveOperationException thrown )
    {
      if ( thrown.getCause() instanceof LinkageError )
      {
        return (LinkageError)thrown.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError( thrown.getMessage() );
      if ( thrown instanceof IllegalAccessException )
      {
        error = new IllegalAccessError( thrown.getMessage() );
      }
      if ( thrown instanceof NoSuchMethodException )
      {
        error = new NoSuchMethodError( thrown.getMessage() );
      }
      if ( thrown instanceof NoSuchFieldException )
      {
        error = new NoSuchFieldError( thrown.getMessage() );
      }
      // The cause is the original cause when there is one, and otherwise the reflective exception
      // itself.
      error.initCause( thrown.getCause() == null ? thrown : thrown.getCause() );
      return error;
    }
    
    /**
     * Same unchecked rethrow as Kind.rethrow, for the decrypt sites.
     */
    static <T extends Throwable> RuntimeException pass( Throwable thrown )
      throws T
    {
      throw (T)thrown;
    }
  }
}
