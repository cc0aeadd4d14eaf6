package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class EncryptedStringLoader implements Callable {
   private static final long key = KeyDeriver.create(0x7fdde1991e39e782L, 0xa741541d9ae2391fL,
         MethodHandles.lookup().lookupClass()).derive(0x4994d8320516L);
   private static final String[] decryptCache;
   private static final String[] encryptedStrings;
   private static boolean assertionsOff;
   private static final Map threadCiphers = new HashMap(13);
   private static final String label;
   final ServerSession owner;


   private static String decrypt(int index, long val) {
      try {
         int cacheIdx = index ^ (int)(val & 32767L) ^ 28818;
         if(decryptCache[cacheIdx] == null) {
            Object[] data;
            try {
               Long threadId = Long.valueOf(Thread.currentThread().getId());
               Object[] cached = (Object[])threadCiphers.get(threadId);
               if(cached == null) {
                  data = new Object[3];
                  data[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  data[1] = SecretKeyFactory.getInstance("DES");
                  data[2] = new IvParameterSpec(new byte[8]);
                  threadCiphers.put(threadId, data);
               } else {
                  data = cached;
               }
            } catch (Exception e) {
               throw new RuntimeException("flashy/yr$1", e);
            }
            byte[] keyBytes = new byte[8];
            int i = 0;
            keyBytes[i] = (byte)((int)(val >>> 56));

            for(i = 1; i < 8; ++i) {
               keyBytes[i] = (byte)((int)(val << i * 8 >>> 56));
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)data[1]).generateSecret(keySpec);
            ((Cipher)data[0]).init(2, secretKey, (IvParameterSpec)data[2]);
            byte[] encryptedBytes = encryptedStrings[cacheIdx].getBytes("ISO-8859-1");

            decryptCache[cacheIdx] = bytesToString(((Cipher)data[0]).doFinal(encryptedBytes));
         }
         return decryptCache[cacheIdx];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   private static String bytesToString(byte[] data) {
      int index = 0;
      char[] charBuf = new char[data.length];
      for(int i = 0; i < charBuf.length; ++i) {
         int b = data[i] & 255;
         if(b < 192) {
            charBuf[index++] = (char)b;
         } else if(b < 224) {
            charBuf[index++] = (char)((b & 31) << 6 | data[++i] & 63);
         } else if(i < charBuf.length - 2) {
            charBuf[index++] = (char)((b & 15) << 12 | (data[++i] & 63) << 6 | data[++i] & 63);
         }
      }
      return new String(charBuf, 0, index);
   }

   EncryptedStringLoader(ServerSession owner) {
      this.owner = owner;
   }

   @Override
   public String call() throws Exception {
      return linkDecrypt(13116, 0x5106ce3fc82d2306L ^ (key ^ 0x492416087f84L));
   }


   private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
      MutableCallSite callSite = new MutableCallSite(type);
      try {
         MethodHandle handle = constantHandle().asCollector(Object[].class, type.parameterCount());
         handle = MethodHandles.insertArguments(handle, 0, new Object[] {caller, callSite, name});
         handle = MethodHandles.explicitCastArguments(handle, type);
         callSite.setTarget(handle);
         return callSite;
      } catch (Exception e) {
         throw new RuntimeException("flashy/yr$1" + " : " + name + " : " + type.toString(), e);
      }
   }

   private static Object resolveConstant(MethodHandles.Lookup caller, MutableCallSite callSite, String name, Object[] data) {
      int index = ((Integer)data[0]).intValue();
      long seed = ((Long)data[1]).longValue();
      String constant = decrypt(index, seed);
      MethodHandle handle = MethodHandles.constant(String.class, constant);
      handle = MethodHandles.dropArguments(handle, 0, new Class[] {Integer.TYPE, Long.TYPE});
      callSite.setTarget(handle);
      return constant;
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }


   private static String linkSite(int index, long seed) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
      if(linkage == null) {
         try {
            MethodHandles.Lookup caller = MethodHandles.lookup();
            Object callSite = CallSiteLinkage.site(bootstrapHandle(), caller, "", decryptType());
            linkage = CallSiteLinkage.keep(0, callSite, (LinkageError)null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(0, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
      if(linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            MethodHandle handle = lookup.findStatic(EncryptedStringLoader.class, "", bootstrapType());
            linkage = CallSiteLinkage.keep(1, handle, (LinkageError)null);
         } catch (ReflectiveOperationException failure) {
            linkage = CallSiteLinkage.keep(1, (Object)null, CallSiteLinkage.failure(failure));
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(1, (Object)null, error);
         }
      }

      return (MethodHandle)linkage.get();
   }

   private static MethodType bootstrapType() {
      Class[] args = new Class[] {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, args);
   }

   private static MethodType decryptType() {
      Class[] args = new Class[] {Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, args);
   }

   private static MethodHandle constantHandle() {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
      if(linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            MethodHandle handle = lookup.findStatic(EncryptedStringLoader.class, "", constantType());
            linkage = CallSiteLinkage.keep(2, handle, (LinkageError)null);
         } catch (ReflectiveOperationException failure) {
            linkage = CallSiteLinkage.keep(2, (Object)null, CallSiteLinkage.failure(failure));
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(2, (Object)null, error);
         }
      }

      return (MethodHandle)linkage.get();
   }

   private static MethodType constantType() {
      Class[] args = new Class[] {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, args);
   }

   private static String linkDecrypt(int index, long seed) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
      if(linkage == null) {
         try {
            MethodHandles.Lookup caller = MethodHandles.lookup();
            Object callSite = CallSiteLinkage.site(bootstrapHandle(), caller, "", decryptType());
            linkage = CallSiteLinkage.keep(3, callSite, (LinkageError)null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(3, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   static {
      try {
         long seed = key ^ 0x274d94a68723L;

         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(seed >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(seed << i * 8 >>> 56));
         }
         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         SecretKey secretKey = factory.generateSecret(keySpec);
         cipher.init(2, secretKey, new IvParameterSpec(new byte[8]));
         String[] decrypted = new String[2];
         int count = 0;
         String input = "";
         int len = "".length();
         int chunkLength = 64;
         int pos = -1;

         // the table holds length-prefixed encrypted chunks
         while(true) {
            ++pos;
            String chunk = input.substring(pos, pos + chunkLength);
            byte[] chunkBytes = chunk.getBytes("ISO-8859-1");
            String value = bytesToString(cipher.doFinal(chunkBytes));
            decrypted[count++] = value.intern();
            if((pos += chunkLength) >= len) {
               break;
            }

            chunkLength = input.charAt(pos);
         }
         encryptedStrings = decrypted;
         decryptCache = new String[2];
         label = linkSite(20065, 0x36a1908d88e526fdL ^ seed);
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   private static final class CallSiteLinkage {
      final Object value;
      final LinkageError error;
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(4);

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int id, Object value, LinkageError error) {
         cells.compareAndSet(id, null, new CallSiteLinkage(value, error));
         return (CallSiteLinkage)cells.get(id);
      }

      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object site(MethodHandle bootstrap, Object... args) {
         try {
            Object made = bootstrap.invokeWithArguments(args);
            if(made instanceof CallSite) {
               CallSite cs = (CallSite)made;
               if(!cs.getTarget().type().equals(args[2])) {
                  throw new WrongMethodTypeException();
               } else {
                  return made;
               }
            } else {
               throw new ClassCastException();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... args) {
         try {
            if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException fail) {
         if(fail.getCause() instanceof LinkageError) {
            return (LinkageError)fail.getCause();
         } else {
            LinkageError t = new IncompatibleClassChangeError(fail.getMessage());
            if(fail instanceof IllegalAccessException) {
               t = new IllegalAccessError(fail.getMessage());
            }

            if(fail instanceof NoSuchMethodException) {
               t = new NoSuchMethodError(fail.getMessage());
            }

            if(fail instanceof NoSuchFieldException) {
               t = new NoSuchFieldError(fail.getMessage());
            }

            ((Throwable)t).initCause(fail.getCause() == null?fail:fail.getCause());
            return t;
         }
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
