/*
 * Serves as the screen context opened by `PaneBlock`: it holds a world and position, builds a
 * `FollowTask` container, and supplies the name key, description and display-name suffix. Those
 * strings are stored in `encrypted`, which the static initializer fills by DES-deciphering chunks
 * of a string. Each string getter calls `callSiteA`, `callSiteB` or `callSiteC` with an id and
 * seed. On first use, a caller links a `MutableCallSite` built by `bootstrapSite`, whose target
 * gathers the arguments for a handle of `constantType`, the signature of `bootstrapConstant`. That
 * method deciphers the entry through `decryptString` and then retargets the site to a constant.
 * Link outcomes, whether success or failure, are memoized in `CallSiteLinkage.cells`.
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

public class PaneBlockContext implements Tickable
{
	/**
	 * Class-wide value that feeds the static initializer's seed and each per-call seed passed to
	 * the call-site getters.
	 */
	private static final long key = CachedNode.combine(0x3dcd8b7da0b7fdffL ^ 0x4971eb90dc76cdfaL, 0xada255e0f2f70c02L ^ 0xdb90150c28fd7cc5L, MethodHandles.lookup().lookupClass()).findNext(0xdb0612caf0676833L ^ 0xdb0619bec74805adL);
	
   private final Vector32 pos;
   private final World world;
   /**
    * Maps a thread id to that thread's `Cipher`, `SecretKeyFactory` and zero IV, at positions 0, 1
    * and 2.
    */
   private static final Map threadCache;
   /**
    * Memo of deciphered plaintexts, indexed the same way as `encrypted`; a null entry means the
    * string has not been deciphered yet.
    */
   private static final String[] decoded;
   private static final String[] encrypted;
   
   /**
    * The id and the seed expression together choose the entry and its key inside `decryptString`.
    */
   @Override
   public String getDescription() {return callSiteC(13783, 0xda8154355b1252dcL ^ 0xde357b3842621607L ^ (PaneBlockContext.key ^ (0xfa0bcba946c300e4L ^ 0xfa0b99b737be5badL)));}
   
   /**
    * Holds the outcome of one lazy link, either a value or the `LinkageError` it raised. The five
    * slots are: 0 `callSiteA`, 1 `bootstrapHandleA`, 2 `collectorHandle`, 3 `callSiteB`, 4
    * `callSiteC`.
    */
   private static final class CallSiteLinkage
   {
      static final AtomicReferenceArray<CallSiteLinkage> cells;
       
	   static final <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {throw (T)thrown;}
       
       final Object value;
       final LinkageError error;
    
       CallSiteLinkage(Object value, LinkageError error) {
          this.value = value; this.error = error;
       }
          
       static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
          // Because the compare-and-set runs only from null, the first thread to finish wins.
          // Every racing thread then reads back the same stored outcome.
          cells.compareAndSet(cell, (CallSiteLinkage)null, new CallSiteLinkage(value, error));
          return cells.get(cell);
       }
          
       Object get() {
          // A stored error is rethrown on every call, so a failed link stays failed.
          if (error != null) {throw error;} return value;
       }
          
       /**
        * Runs a bootstrap with (lookup, name, type). A result that is not a `CallSite`, or whose
        * target type differs from `type`, is rejected. Errors pass through unchanged, and other
        * throwables are wrapped in `BootstrapMethodError`.
        */
       static Object site(MethodHandle bootstrap, java.lang.invoke.MethodHandles.Lookup lookup, String name, MethodType type) {
          try {
        	 Object made = bootstrap.invokeWithArguments(new Object[] {lookup, name, type});
             if (!(made instanceof CallSite)) {throw new ClassCastException();}
             CallSite site = (CallSite)made;
             if (!site.getTarget().type().equals(type)) {throw new WrongMethodTypeException();}
             return made;
          } catch (Error error) {throw error;} 
          catch (Throwable thrown) {throw new BootstrapMethodError(thrown);}
       }
          
       /**
        * Demands a bootstrap whose first parameter is a `Lookup` and which takes at least two
        * parameters. `identity(type).invoke` then checks that the result converts to `type`.
        */
       static Object constant(MethodHandle bootstrap, java.lang.invoke.MethodHandles.Lookup lookup, String name, Class type) {
          try {
             if (bootstrap.type().parameterCount() < 2) {throw new BootstrapMethodError();}
             if (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {throw new BootstrapMethodError();}
             Object made = bootstrap.invokeWithArguments(new Object[] {lookup, name, type});
             return MethodHandles.identity(type).invoke(made);
          } catch (Error error) {throw error;} 
          catch (Throwable thrown) {throw new BootstrapMethodError(thrown);}
       }
          
       /**
        * Turns a reflective failure into the matching linkage error. A cause that is already a
        * `LinkageError` is returned as is. Access, method and field misses map to their `Error`
        * forms, and anything else becomes `IncompatibleClassChangeError`. The underlying cause is
        * kept when there is one.
        */
       static LinkageError failure(ReflectiveOperationException thrown) {
          if (thrown.getCause() instanceof LinkageError) {return (LinkageError)thrown.getCause();}
          LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
          if (thrown instanceof IllegalAccessException) {error = new IllegalAccessError(thrown.getMessage());}
          if (thrown instanceof NoSuchMethodException) {error = new NoSuchMethodError(thrown.getMessage());}
          if (thrown instanceof NoSuchFieldException) {error = new NoSuchFieldError(thrown.getMessage());}
          Throwable cause = thrown; if (thrown.getCause() != null) {cause = thrown.getCause();}
          error.initCause(cause); return error;
       }
       
       static {cells = new AtomicReferenceArray<>(5);}
   }
   
   /**
    * Resolves, once, a static handle of `constantType` in this class and caches it in slot 2.
    */
   private static MethodHandle collectorHandle() {
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(2);
      if (linked == null) {
    	 try {linked = (CallSiteLinkage)CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(flashy.PaneBlockContext.class, "", constantType()), (LinkageError)null);}
         catch (ReflectiveOperationException error) {linked = CallSiteLinkage.keep(2, (Object)null, CallSiteLinkage.failure(error));} 
         catch (LinkageError error) {linked = CallSiteLinkage.keep(2, (Object)null, error);}
      }
      return (MethodHandle)linked.get();
   }
   
   private static MethodType constantType() {return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);}
   
   /**
    * Resolves, once, a static handle of type (Lookup, String, MethodType) returning `CallSite` and
    * caches it in slot 1. The three `callSite` getters pass it to `CallSiteLinkage.site`.
    */
   private static MethodHandle bootstrapHandleA() {
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {linked = (CallSiteLinkage)CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(flashy.PaneBlockContext.class, "", bootstrapTypeA()), (LinkageError)null);} 
         catch (ReflectiveOperationException error) {linked = CallSiteLinkage.keep(1, (Object)null, CallSiteLinkage.failure(error));} 
         catch (LinkageError error) {linked = CallSiteLinkage.keep(1, (Object)null, error);}
      }
      return (MethodHandle)linked.get();
   }
   
   static {
      try {
         // Same chunked DES deciphering as in `PaneBlock`, here with a first chunk of 16 chars and
         // three results.
         long seed = PaneBlockContext.key ^ (0x3d79b20bf4d6df0cL ^ 0x3d79acbfedaf49b2L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         byte mode = 2;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];

         for (int index = 0; index < 8; index++)
         {
            keyBytes[index] = (byte)(seed << index * 8 >>> 56);
         }

         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         SecretKey secretKey = keyFactory.generateSecret(keySpec);
         IvParameterSpec iv = new IvParameterSpec(new byte[8]);
         cipher.init(mode, secretKey, iv);
         String encoded = "";
         String[] strings = new String[3];
         int count = 0;
         int length = "".length();
         int chunkLength = 16;
         int offset = -1;
         
         // each chunk after the first is prefixed by its length
         while (true)
         {
            ++offset;
            strings[count++] = decodeString(cipher.doFinal(encoded.substring(offset, offset + chunkLength).getBytes("ISO-8859-1"))).intern();
            if ((offset += chunkLength) >= length)
            {
               break;
            }
            
            chunkLength = encoded.charAt(offset);
         }
         
         encrypted = strings;
         decoded = new String[3];
         // Initial capacity of 13 for the per-thread cipher map.
         threadCache = new HashMap(13);
      } catch (Throwable throwable) {throw rethrow(throwable);}
   }
   
   /**
    * `arguments` holds the boxed int id and long seed, gathered by the collector that
    * `bootstrapSite` installs. The deciphered string is returned for this first call.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decryptString(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      byte count = 2;
      Class[] dropped = new Class[count];
      byte index = 0;
      // Dropping the leading int and long gives the constant handle the same (int, long) → String
      // shape as the site.
      dropped[index] = int.class;
      dropped[++index] = long.class;
      // later calls return the decrypted string directly
      site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
      return value;
   }
   
   /**
    * Must match the static call type used by `invokeExact` in the getters exactly, or that call
    * throws `WrongMethodTypeException`.
    */
   private static MethodType stringSiteType() {return MethodType.methodType(String.class, Integer.TYPE, Long.TYPE);}
   
   private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {throw (T)throwable;}
   
   private static String decodeString(byte[] bytes) {
      int length = 0;
      char[] chars = new char[bytes.length];

      for (int index = 0; index < chars.length; ++index) {
         int value;
         if ((value = 0xFF & bytes[index]) < 0xC0) {
            chars[length++] = (char)value;
         } else if (value < 0xE0) {
            chars[length++] = (char)(((char)(value & 0x1F) << 6 | ((char)(bytes[++index] & 0x3F))));
         } else if (index < chars.length - 2) {
            chars[length++] = (char)(((char)(value & 0x0F) << 12 | ((char)(bytes[++index] & 0x3F)) << 6 | ((char)(bytes[++index] & 0x3F))));
         }
      }

      return new String(chars, 0, length);
   }

   public PaneBlockContext(World world, Vector32 pos) {
      this.world = world; this.pos = pos;
   }

   @Override
   public BlockAllocator createContainer(Context inventory, Player2 player) {
      return new FollowTask(inventory, world, pos, player);
   }

   private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         // Gathers the site's parameters, id and seed for `stringSiteType`, into an `Object[]`.
         MethodHandle handle = collectorHandle().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[3];
         byte index = 0;
         leading[index] = lookup;
         leading[++index] = site;
         leading[++index] = name;
         // `insertArguments` binds lookup, site and name in front. `explicitCastArguments` then
         // adapts the result to `type`, boxing the primitives and casting the return to `String`.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
      } catch (Exception exception) {throw new RuntimeException("flashy/P$a" + " : " + name + " : " + type.toString(), exception);}

      return site;
   }
   
   private static MethodType bootstrapTypeA() {return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);}
   
   /**
    * Links its call site in slot 4 once, then invokes the site's current target. After
    * `bootstrapConstant` has run, that target is the constant.
    */
   private static String callSiteC(int id, long seed) {
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = (CallSiteLinkage)CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandleA(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {linked = CallSiteLinkage.keep(4, (Object)null, error);}
      }
      // The String cast and the int and long arguments make the static call type equal
      // `stringSiteType`, as `invokeExact` requires.
      try {return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);}
      catch (Throwable thrown) {throw CallSiteLinkage.pass(thrown);} 	
   }
   
   /**
    * Same scheme as `callSiteC`, using slot 3.
    */
   private static String callSiteB(int id, long seed) {
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {linked = (CallSiteLinkage)CallSiteLinkage.keep(3, (Object)CallSiteLinkage.site(bootstrapHandleA(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);} 
         catch (LinkageError error) {linked = CallSiteLinkage.keep(3, (Object)null, error);}
      }
      try {return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);}
      catch (Throwable thrown) {throw CallSiteLinkage.pass(thrown);}
   }

   /**
    * Joins the anvil's translation key with a deciphered suffix and wraps the result with an empty
    * argument array.
    */
   @Override
   public Expression createDisplayName() {return new ArrayCursor(new StringBuilder().append(Blocks.ANVIL.getTranslationKey()).append(callSiteA(24147, 0xd6ffb4c163985441L ^ 0x9dc4045d2d3cf194L ^ (PaneBlockContext.key ^ (0xdee7cc99dc5131ceL ^ 0xdee7ddb50496600cL)))).toString(), new Object[0]);}
    
   /**
    * Same scheme as `callSiteC`, using slot 0.
    */
   private static String callSiteA(int id, long seed) {
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(0);
      if (linked == null) {
    	 try {linked = (CallSiteLinkage)CallSiteLinkage.keep(0, (Object)CallSiteLinkage.site(bootstrapHandleA(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);} 
         catch (LinkageError error) {linked = CallSiteLinkage.keep(0, (Object)null, error);}
      }
      try {return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);} 
      catch (Throwable thrown) {throw CallSiteLinkage.pass(thrown);}
   }
      
   @Override
   public String getNameKey() {return callSiteB(18706, 0xfbf708be27fbe39fL ^ 0xa8f5ebcb0bde5dffL ^ (PaneBlockContext.key ^ (0x31dfa3ba61f993acL ^ 0x31dfad94d0c34e98L)));}
   
   @Override
   public boolean isSolid() {return "".length() != 0;}
   
   private static String decryptString(int id, long seed) {
      try
      {
         // The mask keeps the low 15 bits of the seed. The resulting index must fall within 0–2,
         // or the array access throws.
         int index = id ^ (int)(seed & (0x2a3db4d8d1937f99L ^ 0x2a3db4d8d1930066L)) ^ 5098;
         if (decoded[index] == null)
         {
            Long threadId;
            Object[] cached;
            
            cacheLookup:
            {
               try
               {
                  // Cipher objects carry state between `init` and `doFinal`, so each thread gets
                  // its own set.
                  threadId = Long.valueOf(Thread.currentThread().getId());
                  cached = (Object[])threadCache.get(threadId);
                  if (cached != null)
                  {
                     break cacheLookup;
                  }
                  cached = new Object[3];
                  cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cached[1] = SecretKeyFactory.getInstance("DES");
                  cached[2] = new IvParameterSpec(new byte[8]);
                  threadCache.put(threadId, cached);
               } catch (Exception exception) {throw new RuntimeException("flashy/P$a", exception);}
            }
            byte[] keyBytes = new byte[8];
            // Key bytes are taken most-significant first, as in the static initializer.
            keyBytes[0] = (byte)(seed >>> 56);
            
            for (int position = 1; position < 8; ++position)
            {
               keyBytes[position] = (byte)(seed << position * 8 >>> 56);
            }
            
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cached[1]).generateSecret(keySpec);
            ((Cipher)cached[0]).init(2, secretKey, (IvParameterSpec)cached[2]);
            byte[] bytes = encrypted[index].getBytes("ISO-8859-1");
            // Each entry is deciphered at most once per index, apart from concurrent first calls;
            // later calls return the memo.
            decoded[index] = decodeString(((Cipher)cached[0]).doFinal(bytes));
         }
         return decoded[index];
      }
      catch (Throwable undeclared) {throw rethrow(undeclared);}
   }
}
