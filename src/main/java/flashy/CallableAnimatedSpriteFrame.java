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

class CallableAnimatedSpriteFrame implements Callable {
   // per-thread cipher, key factory and IV, keyed by thread id
   private static final Map threadCiphers;
   private static final String[] decoded;
   final AnimatedSprite owner;
   private static final String[] encoded;
   private final int[][] rows;
   private static final long key = CachedNode.combine(0x8677eb06c54dc6baL ^ 0x331e4367e8b81531L, 0x9978bb44495f6649L ^ 0x1c25cfa44e512cbfL, MethodHandles.lookup().lookupClass()).findNext(0x5c57ff30fda9a22aL ^ 0x5c57a4af1e711514L);
   private static boolean assertionsOff;
   private static final String label;

   // decrypts the packed string table into length-prefixed chunks
   static {
      try {
         threadCiphers = new HashMap<>((int)((long)577389907 ^ 577389918));
         long mask = key ^ (0x266504b314d4ce01L ^ 0x26650c6aa460319aL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int)((long)-976598714 ^ -976598716);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int)((long)-1085096720 ^ -1085096712)];
         keyBytes[(int)((long)1674487209 ^ 1674487209)] = (byte)((int)(mask >>> (int)((long)-2016153989 ^ -2016154045)));
         int keyIndex = (int)((long)-700052061 ^ -700052062);
         while (keyIndex < (int)((long)-943862389 ^ -943862397)) {
            keyBytes[keyIndex] = (byte)((int)(mask << keyIndex * (int)((long)1046756974 ^ 1046756966) >>> (int)((long)1661840371 ^ 1661840331)));
            keyIndex++;
            if (assertionsOff) {
               throw null;
            }
         }
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)((long)2055410739 ^ 2055410747)]));
         String[] strings = new String[(int)((long)-503407059 ^ -503407058)];
         int count = (int)((long)-1066544341 ^ -1066544341);
         String data = "";
         int dataLength = "".length();
         int chunkLength = (int)((long)-437663645 ^ -437663629);
         int position = (int)((long)-1631358465 ^ 1631358464);
         while (true) {
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int spare = (int)((long)-1991668934 ^ 1991668933);
            if (assertionsOff) {
               throw null;
            }
            String plain = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if (assertionsOff) {
               throw null;
            }
            strings[count++] = plain;
            if ((position += chunkLength) >= dataLength) {
               break;
            }
            chunkLength = data.charAt(position);
            if (assertionsOff) {
               throw null;
            }
         }
         encoded = strings;
         decoded = new String[(int)((long)1181589975 ^ 1181589972)];
         label = decryptLabel((int)((long)-1573207127 ^ -1573214761), 0xb421816d8d1e744L ^ 0x2b0d76e1670bcea8L ^ mask);
         if (assertionsOff) {
            throw null;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   CallableAnimatedSpriteFrame(AnimatedSprite owner, int[][] rows) {
      this.owner = owner;
      this.rows = rows;
   }

   private static String decodeModifiedUtf8(byte[] bytes) {
      int count = (int)((long)-1267003625 ^ -1267003625);
      char[] chars = new char[bytes.length];

      for(int i = (int)((long)1863276285 ^ 1863276285); i < chars.length; ++i) {
         int value = bytes[i] & (int)((long)-1599039675 ^ -1599039558);
         if (value < (int)((long)2122758362 ^ 2122758170)) {
            chars[count++] = (char)value;
            if (assertionsOff) {
               throw null;
            }
         } else if (value < (int)((long)-2024566871 ^ -2024566967)) {
            char high = (char)((char)(value & (int)((long)2093281321 ^ 2093281334)) << (int)((long)1471210778 ^ 1471210780));
            ++i;
            char combined = (char)(high | (char)(bytes[i] & (int)((long)1468996940 ^ 1468996979)));
            chars[count++] = combined;
            if (assertionsOff) {
               throw null;
            }
         } else if (i < chars.length - (int)((long)-1225082845 ^ -1225082847)) {
            char high = (char)((char)(value & (int)((long)1886802422 ^ 1886802425)) << (int)((long)1288813839 ^ 1288813827));
            ++i;
            char middle = (char)(high | (char)(bytes[i] & (int)((long)-1640638581 ^ -1640638540)) << (int)((long)314725040 ^ 314725046));
            ++i;
            char combined = (char)(middle | (char)(bytes[i] & (int)((long)-856146850 ^ -856146847)));
            chars[count++] = combined;
         }
         if (assertionsOff) {
            throw null;
         }
      }

      return new String(chars, (int)((long)138318043 ^ 138318043), count);
   }

   private static Exception passThrough(Exception e) {
      return e;
   }

   private static String lookupString(int id, long mask) {
      try {
         int index = id ^ (int)(mask & (0x61d7158eac1bd587L ^ 0x61d7158eac1baa78L)) ^ (int)((long)-2049175784 ^ -2049164786);
         if (decoded[index] == null) {
            Object[] ciphers;
            cached: {
               try {
                  Long threadId = Thread.currentThread().getId();
                  ciphers = (Object[])threadCiphers.get(threadId);
                  if (ciphers != null) {
                     break cached;
                  }
                  ciphers = new Object[(int)((long)-1177161978 ^ -1177161979)];
                  ciphers[(int)((long)285685161 ^ 285685161)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[(int)((long)-343929021 ^ -343929022)] = SecretKeyFactory.getInstance("DES");
                  ciphers[(int)((long)-305386248 ^ -305386246)] = new IvParameterSpec(new byte[(int)((long)306143071 ^ 306143063)]);
                  threadCiphers.put(threadId, ciphers);
               } catch (Exception e) {
                  throw new RuntimeException("flashy/kN$1", e);
               }
               if (assertionsOff) {
                  throw null;
               }
            }

            byte[] keyBytes = new byte[(int)((long)-26019149 ^ -26019141)];
            keyBytes[(int)((long)-1387154330 ^ -1387154330)] = (byte)((int)(mask >>> (int)((long)-317597222 ^ -317597214)));

            int keyIndex = (int)((long)1019011363 ^ 1019011362);
            while (keyIndex < (int)((long)569678109 ^ 569678101)) {
               keyBytes[keyIndex] = (byte)((int)(mask << keyIndex * (int)((long)-660309887 ^ -660309879) >>> (int)((long)-97138070 ^ -97138094)));
               keyIndex++;
               if (assertionsOff) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)ciphers[(int)((long)1274453677 ^ 1274453676)]).generateSecret(spec);
            ((Cipher)ciphers[(int)((long)-1371521611 ^ -1371521611)]).init((int)((long)-191463792 ^ -191463790), secretKey, (IvParameterSpec)ciphers[(int)((long)-1994326223 ^ -1994326221)]);
            byte[] bytes = encoded[index].getBytes("ISO-8859-1");
            decoded[index] = decodeModifiedUtf8(((Cipher)ciphers[(int)((long)-103300413 ^ -103300413)]).doFinal(bytes));
         }

         return decoded[index];
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[(int)((long)-1094714151 ^ -1094714150)];
         leading[(int)((long)-290229354 ^ -290229354)] = lookup;
         leading[(int)((long)1824747425 ^ 1824747424)] = site;
         leading[(int)((long)-1069788198 ^ -1069788200)] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)((long)234601719 ^ 234601719), leading), type));
      } catch (Exception e) {
         throw new RuntimeException("flashy/kN$1" + " : " + name + " : " + type.toString(), e);
      }
      if (assertionsOff) {
         throw null;
      }
      return site;
   }

   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      String value = lookupString(((Integer)args[(int)((long)-1708862275 ^ -1708862275)]).intValue(), ((Long)args[(int)((long)-940626587 ^ -940626588)]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[(int)((long)1980201365 ^ 1980201367)];
      dropped[(int)((long)-631910647 ^ -631910647)] = Integer.TYPE;
      dropped[(int)((long)-1132330353 ^ -1132330354)] = Long.TYPE;
      site.setTarget(MethodHandles.dropArguments(handle, (int)((long)1483956148 ^ 1483956148), dropped));
      return value;
   }

   // lists the length of each row, or a null marker for missing rows
   @Override
   public String call() throws Exception {
      long mask = key ^ (0xf6f7f5bfff8d3429L ^ 0xf6f7d71ad9c007d6L);
      StringBuilder builder = new StringBuilder();
      boolean enabled = Flags.isEnabled();
      int[][] rows = this.rows;
      int length = rows.length;
      int index = (int)((long)841023519 ^ 841023519);
      boolean checkBounds;
      if (enabled) {
         checkBounds = false;
      } else {
         checkBounds = true;
      }

      while(true) {
         if (checkBounds) {
            if (index >= length) {
               return builder.toString();
            }
            checkBounds = false;
            continue;
         }

         int[] row = rows[index];
         if (!enabled && builder.length() > 0) {
            try {
               builder.append(decryptSeparator((int)((long)1481712351 ^ 1481716018), 0x6e7327c840f92e1bL ^ 0x5fd667a34c543e03L ^ mask));
            } catch (Exception e) {
               throw passThrough(e);
            }
            if (assertionsOff) {
               throw null;
            }
         }

         Object size;
         if (!enabled && row == null) {
            try {
               if (assertionsOff) {
                  throw null;
               }
               size = decryptNullText((int)((long)-957196466 ^ -957202266), 0xc81a17d74ff35dc1L ^ 0x9d9935a07d1d49ddL ^ mask);
               if (assertionsOff) {
                  throw null;
               }
            } catch (Exception e) {
               throw passThrough(e);
            }
         } else {
            size = row.length;
         }

         builder.append(size);
         index++;
         checkBounds = true;
      }
   }

   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   private static String decryptLabel(int id, long mask) {
      CallLinkage linked = (CallLinkage)CallLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(0, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(0, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, mask);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      CallLinkage linked = (CallLinkage)CallLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(CallableAnimatedSpriteFrame.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType stringLookupType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static MethodHandle constantBootstrapHandle() {
      CallLinkage linked = (CallLinkage)CallLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(2, MethodHandles.lookup().findStatic(CallableAnimatedSpriteFrame.class, "", constantBootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallLinkage.keep(2, null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(2, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType constantBootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static String decryptSeparator(int id, long mask) {
      CallLinkage linked = (CallLinkage)CallLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, mask);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String decryptNullText(int id, long mask) {
      CallLinkage linked = (CallLinkage)CallLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(4, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, mask);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static final class CallLinkage {
      static final AtomicReferenceArray cells = new AtomicReferenceArray((int)((long)716672936 ^ 716672941));
      final Object value;
      final LinkageError error;

      CallLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, (Object)null, new CallLinkage(value, error));
         return (CallLinkage)cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[(int)((long)-1304218745 ^ -1304218747)])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= (int)((long)1507786933 ^ 1507786935) && bootstrap.type().parameterType((int)((long)377157027 ^ 377157027)) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         }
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
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
