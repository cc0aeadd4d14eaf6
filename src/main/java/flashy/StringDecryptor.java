/*
 * Turns numeric ids into strings by DES/CBC decryption and serves them through method-handle call
 * sites. The static initializer derives a DES key from the bytes of key, cuts the packed text into
 * length-prefixed chunks, decrypts each one and fills strings. decrypt maps an id and seed to a
 * slot, builds a DES key from the seed, and decodes and caches that slot's text in decoded on
 * first use. The decryptSite methods link a MutableCallSite through bootstrap, whose first call
 * runs bootstrapConstant and then pins the decoded string as a constant. CallSiteLinkage keeps
 * each link result, or its error, in one of four atomic cells so that linking happens once.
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

class StringDecryptor extends AbstractSerializer {
  private static final String[] strings;
  private static final long key = CachedNode.combine(0x4f7547edeef4442bL ^ 0xaa882dbf593c8e03L, 0xc8733398eb609036L ^ 0x819e2d4e587a4c4L, MethodHandles.lookup().lookupClass()).findNext(0xdbb5152b15ac3702L ^ 0xdbb500c63a4316f0L);
  // per-thread cipher, key factory and IV, keyed by thread id
  private static final Map<Long, Object[]> cache = new HashMap<>(13);
  final ResolverRegistry outer;
  public static boolean assertionsDisabled;
  private static final String[] decoded;

  @Override
  protected Result createEntry(BindingState state) {
    // Builds a Result from two strings, each fetched through its own linked call site, with ids
    // and seeds derived from key.
    long seed = key ^ 0xDB3FDC71791AF614L ^ 0xDB3FE8BF648DE05DL;
    return new Result(decryptSiteA(606396919 ^ 606404451, seed ^ 0xBD28AA84B56FF8CFL ^ 0xC7938D42450CC851L), decryptSiteB(-1959306508 ^ -1959326897, seed ^ 0x445F10BA82A2C9FCL ^ 0x4AEB1714FE53B64CL));
  }

  // Resolves the string once and pins the call site to a constant handle.
  private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
    // arguments holds the call site's own parameters, the int id and the long seed, gathered by
    // the collector set up in bootstrap.
    String value = decrypt((Integer)arguments[0], (Long)arguments[1]);
    MethodHandle handle = MethodHandles.constant(String.class, value);
    // dropArguments keeps the (int, long)String type, so later invokeExact calls still match but
    // skip decryption.
    site.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{Integer.TYPE, Long.TYPE}));
    return value;
  }

  private static String decrypt(int id, long seed) {
    try {
      // The slot index comes from the id, the low bits of the seed and a fixed constant, so the
      // same id paired with a different seed reaches a different slot.
      int index = id ^ (int)(seed & (0xF923751FECB2B7D8L ^ 0xF923751FECB2C827L)) ^ (-236211341 ^ -236209298);
      if (decoded[index] == null) {
        Long threadId;
        Object[] crypto;
        if ((crypto = cache.get(threadId = Thread.currentThread().getId())) == null) {
          try {
            // Slot 0 holds the cipher, slot 1 the key factory and slot 2 an all-zero IV, all
            // reused for every later call on this thread.
            cache.put(threadId, crypto = new Object[]{Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8])});
          } catch (Exception e) {
            throw new RuntimeException("flashy/hO$2", e);
          }

          if (assertionsDisabled) {
            throw null;
          }
        }

        // DES key from the top byte and the shifted bytes of the seed
        byte[] keyBytes = new byte[8];
        // Key byte k is byte k of the seed counted from the most significant end. Position 1
        // shifts left by 8 and then right by 56, which yields bits 55 to 48.
        keyBytes[0] = (byte)((int)(seed >>> 56));

        int position = 1;
        while (position < 8) {
          keyBytes[position] = (byte)((int)(seed << position * 8 >>> 56));
          position++;
          if (assertionsDisabled) {
            throw null;
          }
        }

        DESKeySpec spec = new DESKeySpec(keyBytes);
        SecretKey secretKey = ((SecretKeyFactory)crypto[1]).generateSecret(spec);
        ((Cipher)crypto[0]).init(2, secretKey, (IvParameterSpec)crypto[2]);
        // ISO-8859-1 maps each char 0 to 255 to exactly one byte, which turns the stored text back
        // into raw ciphertext.
        byte[] encrypted = strings[index].getBytes("ISO-8859-1");
        decoded[index] = decodeModifiedUtf8(((Cipher)crypto[0]).doFinal(encrypted));
      }

      return decoded[index];
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
    MutableCallSite site = new MutableCallSite(type);

    MethodHandle handle;
    try {
      // The collector gathers however many arguments the call site has into the Object[] parameter
      // of bootstrapConstant.
      handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
      Object[] leading = new Object[]{lookup, site, name};
      // Binds lookup, site and name in front, then casts the Object result to the call site's
      // return type. The first invocation therefore runs bootstrapConstant, which retargets the
      // site.
      site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
    } catch (Exception e) {
      throw new RuntimeException("flashy/hO$2 : " + name + " : " + type.toString(), e);
    }

    if (assertionsDisabled) {
      throw null;
    }

    return site;
  }

  // Decodes one-, two- and three-byte UTF-8 style sequences into chars.
  private static String decodeModifiedUtf8(byte[] bytes) {
    int count = 0;
    int length = bytes.length;
    // One char per byte is an upper bound, and only the first count chars are used.
    char[] chars = new char[length];

    int lead;
    int i = 0;
    while (i < length) {
      lead = 255 & bytes[i];
      if (lead < 192) {
        chars[count++] = (char)lead;

        if (assertionsDisabled) {
          throw null;
        }
      } else if (lead < 224) {
        chars[count++] = (char)((char)(lead & 31) << 6 | (char)(bytes[++i] & 63));

        if (assertionsDisabled) {
          throw null;
        }
      } else if (i < length - 2) {
        chars[count++] = (char)((char)(lead & 15) << 12 | (char)(bytes[++i] & 63) << 6 | (char)(bytes[++i] & 63));
      }

      ++i;
      if (assertionsDisabled) {
        throw null;
      }
    }

    return new String(chars, 0, count);
  }

  StringDecryptor(ResolverRegistry registry) {
    this.outer = registry;
  }

  static {
    try {
      long seed = key ^ 0xA459BB21DF7D39B2L ^ 0xA459B30E643EF7F6L;
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      int mode = 2;
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte)((int)(seed >>> 56));

      int position = 1;
      while (position < 8) {
        keyBytes[position] = (byte)((int)(seed << position * 8 >>> 56));
        position++;
        if (assertionsDisabled) {
          throw null;
        }
      }

      cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      String[] table = new String[2];
      int count = 0;
      String packed = "";
      int length = "".length();
      // each chunk's length is stored in the char that follows the previous chunk
      int chunkLength = 16;
      int offset = -1;

      // offset starts at -1, and each pass first steps over the length char. The first chunk
      // covers chars 0 to 15, char 16 holds the next length n, and the next chunk covers chars 17
      // to 16 + n.
      while (true) {
        offset++;
        String chunk = packed.substring(offset, offset + chunkLength);
        if (assertionsDisabled) {
          throw null;
        }

        // intern makes each decoded string share the JVM-wide instance of equal text.
        String value = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
        if (assertionsDisabled) {
          throw null;
        }

        table[count++] = value;
        if ((offset += chunkLength) >= length) {
          break;
        }

        chunkLength = packed.charAt(offset);
        if (assertionsDisabled) {
          throw null;
        }
      }

      strings = table;
      // Same slot count as the ciphertext table; each slot stays null until decrypt fills it.
      decoded = new String[2];
      if (assertionsDisabled) {
        throw null;
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * The unchecked cast lets any throwable, including checked ones, propagate unwrapped. The
   * RuntimeException return type lets callers write throw rethrow(...).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Looks up a static method with the signature from constantBootstrapType and keeps the handle,
   * or the linkage error, in cell 0. A failure is rethrown on every later call.
   */
  private static MethodHandle constantBootstrapHandle() {
    StringDecryptor.CallSiteLinkage linked = (StringDecryptor.CallSiteLinkage)StringDecryptor.CallSiteLinkage.cells.get(0);
    if (linked == null) {
      try {
        linked = StringDecryptor.CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(StringDecryptor.class, "", constantBootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        linked = StringDecryptor.CallSiteLinkage.keep(0, null, StringDecryptor.CallSiteLinkage.failure(error));
      } catch (LinkageError error) {
        linked = StringDecryptor.CallSiteLinkage.keep(0, null, error);
      }
    }

    return (MethodHandle)linked.get();
  }

  private static MethodType constantBootstrapType() {
    Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
    return MethodType.methodType(Object.class, parameters);
  }

  /**
   * Links once through cell 1 via siteBootstrapHandle and then calls the site's current target.
   * The first call decrypts, and later calls return the pinned constant.
   */
  private static String decryptSiteA(int id, long seed) {
    StringDecryptor.CallSiteLinkage linked = (StringDecryptor.CallSiteLinkage)StringDecryptor.CallSiteLinkage.cells.get(1);
    if (linked == null) {
      try {
        linked = StringDecryptor.CallSiteLinkage.keep(1, StringDecryptor.CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError error) {
        linked = StringDecryptor.CallSiteLinkage.keep(1, null, error);
      }
    }

    try {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
    } catch (Throwable thrown) {
      throw StringDecryptor.CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 2 holds the handle for a static method with the (Lookup, String, MethodType)CallSite
   * signature, shared by both decryptSite methods.
   */
  private static MethodHandle siteBootstrapHandle() {
    StringDecryptor.CallSiteLinkage linked = (StringDecryptor.CallSiteLinkage)StringDecryptor.CallSiteLinkage.cells.get(2);
    if (linked == null) {
      try {
        linked = StringDecryptor.CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(StringDecryptor.class, "", siteBootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        linked = StringDecryptor.CallSiteLinkage.keep(2, null, StringDecryptor.CallSiteLinkage.failure(error));
      } catch (LinkageError error) {
        linked = StringDecryptor.CallSiteLinkage.keep(2, null, error);
      }
    }

    return (MethodHandle)linked.get();
  }

  private static MethodType siteBootstrapType() {
    Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType decryptType() {
    Class<?>[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
    return MethodType.methodType(String.class, parameters);
  }

  /**
   * Same as decryptSiteA but uses cell 3, so it has its own call site and its own pinned string.
   */
  private static String decryptSiteB(int id, long seed) {
    StringDecryptor.CallSiteLinkage linked = (StringDecryptor.CallSiteLinkage)StringDecryptor.CallSiteLinkage.cells.get(3);
    if (linked == null) {
      try {
        linked = StringDecryptor.CallSiteLinkage.keep(3, StringDecryptor.CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError error) {
        linked = StringDecryptor.CallSiteLinkage.keep(3, null, error);
      }
    }

    try {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
    } catch (Throwable thrown) {
      throw StringDecryptor.CallSiteLinkage.pass(thrown);
    }
  }

  private static final class CallSiteLinkage {
    /**
     * Cells 0 and 2 hold bootstrap method handles, and cells 1 and 3 hold call sites.
     */
    static final AtomicReferenceArray<StringDecryptor.CallSiteLinkage> cells;
    final Object value;
    final LinkageError error;

    CallSiteLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static StringDecryptor.CallSiteLinkage keep(int cell, Object value, LinkageError error) {
      // compareAndSet lets only the first result stored for a cell win. Racing threads then all
      // read back that same instance, even if they built different ones.
      cells.compareAndSet(cell, null, new StringDecryptor.CallSiteLinkage(value, error));
      return (StringDecryptor.CallSiteLinkage)cells.get(cell);
    }

    Object get() {
      if (this.error != null) {
        // A stored linkage failure is thrown again on each access instead of retrying the lookup.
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
        } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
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
        // Requires a bootstrap with at least two parameters whose first is a Lookup. The result is
        // then passed through identity on the class in arguments[2], which checks that it has that
        // type.
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        } else {
          return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
        }
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static LinkageError failure(ReflectiveOperationException thrown) {
      // Reflective failures become the matching LinkageError, and later checks override earlier
      // ones. Anything unmatched becomes IncompatibleClassChangeError, with the original cause
      // kept when it has one.
      if (thrown.getCause() instanceof LinkageError) {
        return (LinkageError)thrown.getCause();
      } else {
        Object error = new IncompatibleClassChangeError(thrown.getMessage());
        if (thrown instanceof IllegalAccessException) {
          error = new IllegalAccessError(thrown.getMessage());
        }

        if (thrown instanceof NoSuchMethodException) {
          error = new NoSuchMethodError(thrown.getMessage());
        }

        if (thrown instanceof NoSuchFieldException) {
          error = new NoSuchFieldError(thrown.getMessage());
        }

        ((LinkageError)error).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
        return (LinkageError)error;
      }
    }

    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }

    static {
      // Four cells, one per cached link result; all start out null.
      cells = new AtomicReferenceArray(4);
    }
  }
}
