package flashy;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringCipher2 {

   private static final long keySeed = SeedTable.forClass(0x391b61a908eb2e62L, 0xef53d7812bd7ca4fL,
           MethodHandles.lookup().lookupClass()).seed(0xcff6bbda6dbcL);

   private static final String[] encryptedStrings;
   private static final Map threadKeyCache;
   static {
       try {   
         threadKeyCache = new HashMap(13);
         long s;
         Cipher c;
         SecretKeyFactory kf;
         DESKeySpec desks;
         SecretKey sk;
         IvParameterSpec iv;
         String t;
         byte[] b;
         s=keySeed ^ 0x1ec54c940992L;
         c = Cipher.getInstance("DES/CBC/PKCS5Padding");
         kf = SecretKeyFactory.getInstance("DES");
         b = new byte[8];
         b[0] = (byte)(s >>> 56);
         for(int i=1; i<8; i++) {
             b[i] = (byte)(s << (i*8) >>> 56);
         }
         desks = new DESKeySpec(b);
         sk = kf.generateSecret(desks);
         iv = new IvParameterSpec(new byte[8]);
         c.init(Cipher.DECRYPT_MODE, sk, iv);

         String[] sas = new String[2];
         int index = 0;
         t = "";
         int len = 144;
         int start = -1;
         // entries are stored back to back, each followed by the length of the next one
         while(true) {
           start++;
           String g = t.substring(start, start+len);
           byte[] encb = g.getBytes("ISO-8859-1");
           byte[] decb;
           decb = c.doFinal(encb);
           String d = decodeModifiedUtf8(decb).intern();
           sas[index++] = d;
           if ((start += len) >= t.length()) {
             break;
           }
           len = t.charAt(start);
         }

         encryptedStrings = sas;
         decryptedCache = new String[2];
       } catch(Exception e) {
         throw rethrow(e);
       }
   }

   private static final String[] decryptedCache;
   private static String decrypt(int ix, long xs) {  
       //decrypt method
       Cipher c;
       // the table index is mixed with the low bits of the key
       int index = ix ^ (int)(xs & 0x7fff) ^ 0xee7;
        
       if(decryptedCache[index]==null) {
           Object toa[];
           try { 
               Long tid = Thread.currentThread().getId();
               toa = (Object[])threadKeyCache.get(tid);
               if(toa == null) {
                   toa = new Object[3];
                   toa[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                   toa[1] = SecretKeyFactory.getInstance("DES");
                   toa[2] = new IvParameterSpec(new byte[8]);
                   threadKeyCache.put(tid, toa);
               }
           } catch(Exception e) {
             throw new RuntimeException("flashy/KK", e);
           }
           try {
               byte[] b;
               c = (Cipher)toa[0];
               SecretKeyFactory kf = (SecretKeyFactory)toa[1];
               b = new byte[8];
               b[0] = (byte)(xs >>> 56);
               for(int i=1; i<8; i++) {
                   b[i] = (byte)(xs << (i*8) >>> 56);
               }
               DESKeySpec desks = new DESKeySpec(b);
               SecretKey sk = kf.generateSecret(desks);
               c.init(Cipher.DECRYPT_MODE, sk, (IvParameterSpec)toa[2]);
             byte[] encb = encryptedStrings[index].getBytes("ISO-8859-1");
             byte[] decb;
             decb = c.doFinal(encb);
             decryptedCache[index] = decodeModifiedUtf8(decb);
           } catch(Exception e) {
             throw rethrow(e);
           }
         
   }
   return decryptedCache[index];
   }

   static private String decodeModifiedUtf8(byte[] b) {
     int len = b.length;
     char[] s = new char[len];
     int out = 0;
     int pos = 0;
     int value;
     while(pos < len) {
       if((value = 255 & b[pos]) < 192) {
         s[out++] = (char)value;
       } else if(value < 224) {
         char ch = (char)((value & 31) << 6);
         ++pos;
         ch |= (char)(b[pos] & 63);
         s[out++] = (char)ch;
       } else if(pos < len - 2) {
         char ch = (char)((value & 15) << 12);
         ++pos;
         ch |= (char)((b[pos] & 63) << 6);
         ++pos;
         ch |= (char)(b[pos] & 63);
         s[out++] = (char)ch;
       }
       ++pos;
     }
     return new String(s, 0, out);
   }




private static CallSite createCallSite(MethodHandles.Lookup lookup, String name, MethodType mt) { 
     MutableCallSite csite = new MutableCallSite(mt);
     try {
         
         MethodHandle mh;
         mh = decryptHandle1();
         mh = mh.asCollector(Object[].class,
   mt.parameterCount());
         Object[] toa = new Object[3];
         toa[0] = lookup;
         toa[1] = csite;
         toa[2] =
   name;
         mh = MethodHandles.insertArguments(mh, 0, toa);

         mh = MethodHandles.explicitCastArguments(mh, mt);
         csite.setTarget(mh);
     } catch (Exception e) {
         throw new RuntimeException(
   new StringBuilder("flashy/KK").append(" : ").append(name).append(" : ").append(mt.toString()).toString(), e);
     }
     return csite;
 }

private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite csite, String name, Object[] args) {
   Object o = decrypt((int)args[0],(long)args[1]);
   MethodHandle mh = MethodHandles.constant(String.class, (String)o);
   mh = MethodHandles.dropArguments(mh, 0 , new Class[] {int.class , long.class});
   csite.setTarget(mh);
   return o;
}

   public static boolean checkConnectivity() {
       long xs = keySeed ^ 0x722ddacac561L;
       int c =0;
       boolean k = Flags.quickCheck();
       try {
         String fsite = decryptSite0(0x7a7c,0x53573e6cb55116ccL ^  xs);
         URL u = new URL(new StringBuilder(fsite).append(StringDecryptor7.fingerprint()).toString());
         URLConnection urlc = u.openConnection();
         InputStream urlcos = urlc.getInputStream(); 
         BufferedReader sin = new BufferedReader(new InputStreamReader(urlcos));
         String sept = decryptSite1(0x7a5f,0x32698f43ece816eeL ^  xs);
         String s;
         boolean found = u.toString().contains(sept);
         // with the flag set only the address is checked and the reply is not read
         if(k) {
           return found;
         }
         if(found) {
         while ((s = sin.readLine()) != null){
           c++;
         }
         return true;
         }
         return false;
       }catch(Exception e){
           return false;
       }
   }

public static void start()
    {
        GameClient2.instance().start();
    }

private static <T extends Throwable> RuntimeException rethrow(Throwable cause) throws T {
	throw (T)cause;
}

private static final class CallLinkage {

	static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(2*2);

	final Object value;
	final LinkageError error;

	CallLinkage(Object value, LinkageError error) {

		this.value = value;
		this.error = error;
	}

	static CallLinkage keep(int cell, Object value, LinkageError error) {

		cells.compareAndSet(cell,null,new CallLinkage(value,error));
		return cells.get(cell);
	}

	Object get() {

		if (error != null) {
			throw error;
		}
		return value;
	}

	static Object site(MethodHandle handle, Object ... arguments) {

		try {
			Object result = handle.invokeWithArguments(arguments);
			if (!(result instanceof CallSite)) {
				throw new ClassCastException();
			}
			if (!((CallSite)result).getTarget().type().equals(arguments[2])) {
				throw new WrongMethodTypeException();
			}
			return result;
		} catch (Error error) {
			throw error;
		} catch (Throwable cause) {
			throw new BootstrapMethodError(cause);
		}
	}

	static Object constant(MethodHandle handle, Object ... arguments) {
		try {
			if (handle.type().parameterCount() >= 2 &&
				handle.type().parameterType(0) == MethodHandles.Lookup.class) {
				return MethodHandles.identity((Class<?>)arguments[2]).invoke(handle.invokeWithArguments(arguments));
			}
		} catch (Error error) {
			throw error;
		} catch (Throwable cause) {
			throw new BootstrapMethodError(cause);
		}
		throw new BootstrapMethodError();
	}

	static LinkageError failure(ReflectiveOperationException cause) {
		if (cause.getCause() instanceof LinkageError) {
			return (LinkageError)cause.getCause();
		}
		LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
		if (cause instanceof IllegalAccessException) {
		   error = new IllegalAccessError(cause.getMessage());
		}
		if (cause instanceof NoSuchMethodException) {
		   error = new NoSuchMethodError(cause.getMessage());
		}
		if (cause instanceof NoSuchFieldException) {
		   error = new NoSuchFieldError(cause.getMessage());
		}
		error.initCause((cause.getCause() == null) ? (Throwable)cause : cause.getCause());
		return error;
	}

	static <T extends Throwable> RuntimeException pass(Throwable cause) throws T {
		throw (T)cause;
	}
}


private static MethodHandle decryptHandle0() {
	CallLinkage linkage = CallLinkage.cells.get(1);
	if (linkage == null) {
		try {
			linkage = CallLinkage.keep( 1,MethodHandles.lookup().findStatic(StringCipher2.class,"",callSiteType()),null);
		} catch (ReflectiveOperationException cause) {
			linkage = CallLinkage.keep( 1,null,CallLinkage.failure(cause));
		} catch (LinkageError error) {
			linkage = CallLinkage.keep( 1,null,error);
		}
	}
	return (MethodHandle)linkage.get();
}

private static String decryptSite0(int p0,
	long p1) {
	CallLinkage linkage = CallLinkage.cells.get( 2*0);
	if (linkage == null) {
		try {
			linkage = CallLinkage.keep( 2*0,CallLinkage.site(decryptHandle0(),MethodHandles.lookup(),"",decryptType()),null);
		} catch (LinkageError error) {
			linkage = CallLinkage.keep( 2*0,null,error);
		}
	}
	try {
		return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0,
		p1);
	} catch (Throwable cause) {
		throw CallLinkage.pass(cause);
	}
}

private static MethodType decryptType() {
	Class<?>[] arguments = { int.class,
	long.class};
	return MethodType.methodType(String.class,arguments);
}

private static MethodType callSiteType() {
	Class<?>[] arguments = { MethodHandles.Lookup.class,
	String.class,
	MethodType.class};
	return MethodType.methodType(CallSite.class,arguments);
}

private static MethodType bootstrapType() {
	Class<?>[] arguments = { MethodHandles.Lookup.class,
	MutableCallSite.class,
	String.class,
	Object[].class};
	return MethodType.methodType(Object.class,arguments);
}

private static MethodHandle decryptHandle1() {
	CallLinkage linkage = CallLinkage.cells.get(1 + 2*1);
	if (linkage == null) {
		try {
			linkage = CallLinkage.keep(1 + 2*1,MethodHandles.lookup().findStatic(StringCipher2.class,"",bootstrapType()),null);
		} catch (ReflectiveOperationException cause) {
			linkage = CallLinkage.keep(1 + 2*1,null,CallLinkage.failure(cause));
		} catch (LinkageError error) {
			linkage = CallLinkage.keep(1 + 2*1,null,error);
		}
	}
	return (MethodHandle)linkage.get();
}

private static String decryptSite1(int p0,
	long p1) {
	CallLinkage linkage = CallLinkage.cells.get( 2*1);
	if (linkage == null) {
		try {
			linkage = CallLinkage.keep( 2*1,CallLinkage.site(decryptHandle0(),MethodHandles.lookup(),"",decryptType()),null);
		} catch (LinkageError error) {
			linkage = CallLinkage.keep( 2*1,null,error);
		}
	}
	try {
		return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0,
		p1);
	} catch (Throwable cause) {
		throw CallLinkage.pass(cause);
	}
}
}
