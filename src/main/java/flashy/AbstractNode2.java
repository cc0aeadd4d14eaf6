/*
 * AbstractNode2 is a base for expression tree nodes that hold a list of child expressions and a
 * lazily created EntryInfo that each child's metadata is parented to. iterator yields the node
 * itself and then, depth first, the nodes produced by flatten over the children; getKind and
 * getName build strings by walking that iterator. The static part builds a DES/CBC string table
 * when the class loads. toString gets its literal pieces through lazily linked call sites whose
 * first call deciphers a table entry with decrypt and then pins it as a constant target. Cipher
 * objects are cached per thread, and plain strings are cached per slot.
 */
package flashy;

import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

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

public abstract class AbstractNode2 implements Expression {
  /**
   * Computed once from CachedNode with this class as the lookup class; every GUARD value and the
   * static initializer's seed are XORed from it, so a change in CachedNode changes every derived
   * seed.
   */
  private static final long key =
      CachedNode.combine(
              0x322bf6f33b55cafdL ^ 0xe169e5d4b86e5ddcL,
              0xd96dc77c3d172fa4L ^ 0x299684d3a30687a1L,
              MethodHandles.lookup().lookupClass())
          .findNext(0xb3aefe4581006ed9L ^ 0xb3ae5f775ebf2a04L);

  private static final String[] encryptedStrings;
  private static final String[] decryptedStrings;

  // Decrypts the packed string table once when the class is loaded.
  static {
    try {
      // Created first because decrypt reads this map; it is keyed by thread id.
      cipherByThread = new HashMap<>(-1873947447 ^ -1873947452);
      long seed = key ^ (0x640e7a50b1749374L ^ 0x640e5c81d49a8579L);
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      int opmode = -296568907 ^ -296568905;
      SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
      byte[] keyBytes = new byte[-1265398971 ^ -1265398963];
      // The first key byte comes from the top bits of the seed; each later byte takes the top bits
      // after shifting the seed left by a multiple of i, so the key bytes are successive slices of
      // the seed.
      keyBytes[-1991965747 ^ -1991965747] =
          (byte) (seed >>> (-511684521 ^ -511684497));
      for (int i = 1451088231 ^ 1451088230;
          i < (466699885 ^ 466699877);
          i++) {
        keyBytes[i] =
            (byte)
                ((seed << i * (-1312206590 ^ -1312206582))
                    >>> (-704742547 ^ -704742571));
      }
      DESKeySpec keySpec = new DESKeySpec(keyBytes);
      SecretKey secretKey = factory.generateSecret(keySpec);

      // decrypt builds the same fixed IV, so both passes must keep them matching.
      IvParameterSpec ivSpec = new IvParameterSpec(new byte[-297494750 ^ -297494742]);
      cipher.init(opmode, secretKey, ivSpec);
      String[] stringArray = new String[2020976704 ^ 2020976706];
      int stringIndex = 1977826280 ^ 1977826280;
      String source = "";
      int length = (source).length();
      int chunkLength = (-2072458670 ^ -2072458630);
      int offset = -758951377 ^ 758951376;
      // Each chunk starts one past offset because the character at offset holds that chunk's
      // length; after a chunk, offset moves past it, and the loop stops once it reaches the end of
      // source.
      do {
        String cipherText =
            source.substring(++offset, offset + chunkLength);
        byte[] deciphered =
            cipher.doFinal(cipherText.getBytes("ISO-8859-1"));
        String decrypted = AbstractNode2.bytesToString(deciphered);
        stringArray[stringIndex++] = decrypted.intern();
        if ((offset += chunkLength) >= length) {
          break;
        }
        chunkLength = source.charAt(offset);
      } while (true);

      // These entries are the output of this first pass; decrypt deciphers an entry again with a
      // key drawn from its caller's seed.
      encryptedStrings = stringArray;
      // All slots start null and are filled only when decrypt first asks for them.
      decryptedStrings = new String[-684443562 ^ -684443564];
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Public and mutable; whenever it is true, each guarded point raises NullPointerException
   * through throw null.
   */
  public static boolean assertionsDisabled;

  /**
   * Null until getMeta creates it or setMeta assigns it; toString prints this field directly, so
   * it can show null.
   */
  private EntryInfo context;

  @Override
  public Expression setTag(String tag) {
    // The tag is appended as a KeyCursor child, and this node is returned so calls can be chained.
    return setNext(new KeyCursor(tag));
  }

  private static FlashyException wrap(FlashyException e) {
    return e;
  }

  @Override
  public Iterator iterator() {
    // The node itself comes first, so getKind and getName always include this node's own text
    // before any descendant's text.
    return Iterators.concat(
        Iterators.forArray(this),
        flatten(children)
    );
  }

  // Decodes modified UTF-8 bytes into a string.
  private static String bytesToString(byte[] b) {
    int resultCount = 2130963755 ^ 2130963755;

    int length = b.length;
    char[] c = new char[length];

    for (int index = -2093931574 ^ -2093931574; index < length; index++) {
      // Masking turns the signed byte into an unsigned value before the range checks.
      int value = b[index] & (-1223721603 ^ -1223721598);
      while (true) {
        if (value < (1329243807 ^ 1329243743)) {
          c[resultCount++] = (char) value;
          break;
        }
        if (value < (1456576171 ^ 1456576075)) {
          char high =
              (char) (((char) (value & (-1581603824 ^ -1581603825)))
                  << (-753694010 ^ -753694016));
          char low = (char) ((char) (b[++index] & (547291319 ^ 547291272)));
          c[resultCount++] = (char) (high | low);
          break;
        }
        if (index < length - (444116778 ^ 444116776)) {
          char high =
              (char) (((char) (value & (1096668823 ^ 1096668824))) << (1327328138 ^ 1327328134));
          char middle =
              (char)
                  (((char) (b[++index] & (1993136030 ^ 1993136033)))
                      << (993502189 ^ 993502187));
          char low =
              (char) ((char) (b[++index] & (-1486088181 ^ -1486088140)));
          c[resultCount++] = (char) (high | middle | low);
          break;
        }
        break;
      }
      if (assertionsDisabled) {
        throw null;
      }
    }

    return new String(c, 1002163310 ^ 1002163310, resultCount);
  }

  /**
   * Insertion order is the order in which iterator, getKind and getName visit the children.
   */
  protected List children = Lists.newArrayList();

  /**
   * Holds either a linked value or the LinkageError from linking it, one per slot. Slot 0 holds
   * the constant bootstrap handle, slot 1 and slot 3 hold the two string call sites, and slot 2
   * holds the bootstrap handle.
   */
  private static final class CallSiteCell {
    static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(4);

    final Object value;
    final LinkageError error;

    CallSiteCell(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static CallSiteCell store(int index, Object value, LinkageError error) {
      // Only the first store for an index wins; a thread that loses the race gets the winner's
      // cell, so every thread sees one result, including one recorded failure.
      cells.compareAndSet(index, null, new CallSiteCell(value, error));
      return cells.get(index);
    }

    Object get() {
      // A stored failure is thrown again on every later access, so a slot that failed to link
      // fails the same way each time.
      if (error != null) throw error;
      return value;
    }

    /**
     * args must be lookup, name and type in that order; the returned site's target type must equal
     * args[2]. Errors propagate as they are, and any other Throwable is wrapped in
     * BootstrapMethodError.
     */
    static Object createSite(MethodHandle bootstrapper, Object... args) {
      try {
        Object site = bootstrapper.invokeWithArguments(args);
        if (!(site instanceof CallSite)) throw new ClassCastException();
        if (!((CallSite) site).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
        return site;
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static Object createConstant(MethodHandle bootstrapper, Object... args) {
      try {
        if (bootstrapper.type().parameterCount() < 2 || bootstrapper.type().parameterType(0) != MethodHandles.Lookup.class)
          throw new BootstrapMethodError();
        // The identity handle for the class in args[2] casts the bootstrap result to that type.
        return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrapper.invokeWithArguments(args));
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static LinkageError toLinkageError(ReflectiveOperationException e) {
      // A LinkageError cause is returned unchanged. Otherwise the exception type picks the error:
      // IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
      // NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything else gives
      // IncompatibleClassChangeError.
      if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
      LinkageError linkageError = new IncompatibleClassChangeError(e.getMessage());
      if (e instanceof IllegalAccessException) linkageError = new IllegalAccessError(e.getMessage());
      if (e instanceof NoSuchMethodException) linkageError = new NoSuchMethodError(e.getMessage());
      if (e instanceof NoSuchFieldException) linkageError = new NoSuchFieldError(e.getMessage());
      linkageError.initCause(e.getCause() == null ? e : e.getCause());
      return linkageError;
    }

    static <T extends Throwable> RuntimeException passThrough(Throwable t) throws T {
      // The unchecked cast lets a checked Throwable leave without a throws clause; the method
      // never returns normally.
      throw (T) t;
    }
  }

  @Override
  public final String getKind() {
    final long GUARD = key ^ (0x9e825b3ee6c85ce9L ^ 0x9e8226f22a5e5debL);

    boolean autoLoop = Flags.loopFlag();
    // For each element from iterator, the node first, this appends its metadata description, its
    // text and Alignment.SUFFIX; with autoLoop cleared, it returns the built string once hasNext
    // reports no more elements.
    StringBuilder builder = new StringBuilder();
    Iterator iter = iterator();
    // With autoLoop set, an element is taken before hasNext is consulted.
    boolean checkNext = !autoLoop;
    while (true) {
      Object current;
      if (checkNext) {
        if (iter.hasNext()) {
          checkNext = false;
          continue;
        }
        current = builder.toString();
        if (!autoLoop) return (String) current;
      } else {
        current = iter.next();
        if (assertionsDisabled) {
          throw null;
        }
      }
      final Expression node = (Expression) current;
      builder.append(node.getMeta().describe());
      builder.append(node.getText());
      builder.append(Alignment.SUFFIX);
      checkNext = true;
    }
  }

  @Override
  public EntryInfo getMeta() {
    final long GUARD = key ^ (0xe6d1277636a9f43dL ^ 0xe6d15f5e4be20e75L);

    // Creating the context also parents children that are already in the list, such as ones added
    // directly to the protected field, to the new context.
    if (context == null) {
      context = new EntryInfo();
      if (assertionsDisabled) {
        throw null;
      }
      for (Object node : children) ((Expression) node).getMeta().setParent(context);
    }

    return context;
  }

  @Override
  public Expression setNext(Expression z) {
    // getMeta runs first, so the context exists before the child's metadata is linked to it.
    z.getMeta().setParent(getMeta());
    children.add(z);
    return this;
  }

  @Override
  public Expression setMeta(EntryInfo meta) {
    // If meta is null, the getMeta call inside the loop creates a fresh context, so the children
    // still end up parented to a non-null context.
    context = meta;
    if (assertionsDisabled) {
      throw null;
    }
    for (Object node : children) ((Expression) node).getMeta().setParent(getMeta());
    return this;
  }

  @Override
  public final String getName() {
    // Concatenates only getText of each visited element, with no metadata or suffix, unlike
    // getKind.
    StringBuilder builder = new StringBuilder();
    Iterator iterator = iterator();
    if (assertionsDisabled) {
      throw null;
    }
    while (iterator.hasNext()) builder.append(((Expression) iterator.next()).getText());
    return builder.toString();
  }

  private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
    // The target first collects the call's arguments into an Object[], with caller, site and name
    // placed in front, so the first call runs bootstrapConstant; that method then replaces the
    // target with a constant.
    CallSite callSite = new MutableCallSite(type);
    try {
      MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
      callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, new Object[] { caller, callSite, name }), type));
    } catch (Exception e) {
      throw new RuntimeException("flashy/zD : " + name + " : " + type.toString(), e);
    }
    if (assertionsDisabled) {
      throw null;
    }
    return callSite;
  }
  public static Iterator flatten(Iterable iterable) {
    // Walks each child's own iterator in turn and maps every element through CopyFunction. The
    // work is lazy, so each walk calls setMeta again on the nodes it yields and replaces their
    // metadata with a fresh snapshot.
    return Iterators.transform(
        Iterators.concat(
            Iterators.transform(
                iterable.iterator(), new ChildIteratorFunction()
            )
        ),
        new CopyFunction()
    );
  }
  @Override
  public int hashCode() {
    // getMeta may create the context as a side effect; the hash draws on the metadata and the
    // children, the same two parts equals compares when autoBranch is set.
    return ((-519156719 ^ -519156722) * getMeta().hashCode()) + children.hashCode();
  }
  @Override
  public String toString() {
    final long GUARD = (key ^ (0xed852450d072b446L ^ 0xed854edf3fa36679L));

    // Two literal pieces come from separate call sites; the context is appended raw, then the
    // children list and a closing char.
    return ((new StringBuilder(decryptStringSite1((-657187250 ^ -657192830), (0xbfc77144e51944f7L ^ 0xc815c55e3f278d85L)
        ^ GUARD))).append(context)
            .append(decryptStringSite0((-1166699952 ^ -1166672230), (0xb14d41716c119782L ^ 0xb741cc857ba424f7L) ^ GUARD)))
                .append(children).append((char)(-423632286 ^ -423632353)).toString();
  }
  @Override
  public List getChildren() {
    // The live list is returned, so additions made through it skip the parent linking that setNext
    // performs.
    return children;
  }
  @Override
  public boolean equals(Object obj) {
    final long GUARD = (key ^ (0x7cac20d071263bcdL ^ 0x7cac20de300d1f17L));

    boolean autoBranch = Flags.branchFlag();
    // With autoBranch cleared, the node is compared with itself.
    Object candidate = this;
    if (autoBranch) {
      if (candidate == obj) {
        if (assertionsDisabled) {
          throw null;
        }
        return (-1204872320 ^ -1204872319) != 0;
      }
      candidate = obj;
    }
    if (autoBranch) {
      if (!(candidate instanceof AbstractNode2)) {
        if (assertionsDisabled) {
          throw null;
        }
        return (1303217737 ^ 1303217737) != 0;
      }
      candidate = obj;
    }
    AbstractNode2 other = (AbstractNode2) (candidate);
    boolean matches = children.equals(other.children);
    // Comparing a list with itself is true, so with autoBranch cleared the method returns true for
    // any obj, including null.
    if (!autoBranch) return matches;
    if (!matches) return (1713704336 ^ 1713704336) != 0;
    if (assertionsDisabled) {
      throw null;
    }
    // Calling getMeta on both sides can create either context during the comparison.
    matches = getMeta().equals(other.getMeta());
    if (assertionsDisabled) {
      throw null;
    }
    if (!matches) return (1713704336 ^ 1713704336) != 0;
    if (assertionsDisabled) {
      throw null;
    }
    return (1864678839 ^ 1864678838) != 0;
  }

  private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite site, String name, Object[] args) {
    // args holds the int index and the long seed that the call site received.
    final String plain = decrypt(((Integer) args[-1479714930 ^ -1479714930]).intValue(), ((Long) args[-176167897 ^ -176167898]).longValue());
    final MethodHandle constant = MethodHandles.constant(String.class, plain);
    // The int and long parameters are dropped so the constant fits the site's (int, long) String
    // type; later calls return this string without deciphering, whatever arguments they pass.
    site.setTarget(MethodHandles.dropArguments(constant, 1280478099 ^ 1280478099, int.class, long.class));
    return plain;
  }

  // Decrypts and caches the string table entry selected by index and seed.
  private static String decrypt(int index, long seed) {
    try {
      // The slot is the index XORed with low bits of the seed and a fixed value, so the same index
      // gives different slots under different seeds.
      int slot = index ^ (int) (seed & (0x1b471660471f16caL ^ 0x1b471660471f6935L)) ^ (-866404989 ^ -866389038);
      if (decryptedStrings[slot] == null) {
        Object[] cipherParts;
        try {
          long id = Thread.currentThread().getId();
          cipherParts = (Object[]) cipherByThread.get(id);
          if (cipherParts == null) {
            // Holds the Cipher, the SecretKeyFactory and the IvParameterSpec, and is reused on
            // later calls from the same thread.
            cipherParts = new Object[39641376 ^ 39641379];
            cipherParts[495767767 ^ 495767767] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipherParts[1471179092 ^ 1471179093] = SecretKeyFactory.getInstance("DES");
            cipherParts[-919154419 ^ -919154417] = new IvParameterSpec(new byte[171775030 ^ 171775038]);
            cipherByThread.put(id, cipherParts);
          }
        } catch (Exception ex) {
          throw new RuntimeException("flashy/zD", ex);
        }
        // Derived the same way as in the static initializer, but from this call's seed.
        byte[] keyBytes = new byte[665101438 ^ 665101430];
        keyBytes[2004508682 ^ 2004508682] = (byte) (seed >>> (-1835338985 ^ -1835338961));
        for (int i = 596390510 ^ 596390511;
            i < (921759104 ^ 921759112);
            i++) {
          keyBytes[i] = (byte)((seed << i * (666033541 ^ 666033549)) >>> (-1898472781 ^ -1898472821));
          if (assertionsDisabled) {
            throw null;
          }
        }
        DESKeySpec keySpec = new DESKeySpec(keyBytes);
        SecretKey secretKey = ((SecretKeyFactory) cipherParts[1624139619 ^ 1624139618]).generateSecret(keySpec);
        ((Cipher) cipherParts[-1107851681 ^ -1107851681]).init(-1692728505 ^ -1692728507, secretKey, (IvParameterSpec) cipherParts[-1850466798 ^ -1850466800]);
        // Entries are stored one char per byte, so ISO-8859-1 turns them back into the exact bytes
        // the cipher expects.
        byte[] cipherText = encryptedStrings[slot].getBytes("ISO-8859-1");
        String plain = bytesToString(((Cipher) cipherParts[-1443190745 ^ -1443190745]).doFinal(cipherText));
        decryptedStrings[slot] = plain;
      }
      return decryptedStrings[slot];
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Maps a thread id to its cipher parts; the shown code only adds entries, so each thread that
   * ever calls decrypt keeps one.
   */
  private static final Map cipherByThread;

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable t)
      throws T {
    // The unchecked cast rethrows any Throwable unchanged; from the static initializer, a
    // non-Error failure reaches the JVM as an ExceptionInInitializerError.
    throw (T) t;
  }

  private static MethodHandle constantBootstrapHandle() {
    // Resolves a static method of type (Lookup, MutableCallSite, String, Object[]) returning
    // Object, the signature of bootstrapConstant, and caches either the handle or the linkage
    // failure in slot 0.
    var cached = CallSiteCell.cells.get(0);
    if (cached == null) {
      try {
        cached = CallSiteCell.store(
            0,
            MethodHandles.lookup()
                .findStatic(AbstractNode2.class, "", constantBootstrapType()),
            null
        );
      } catch (ReflectiveOperationException ex) {
        cached = CallSiteCell.store(0, null, CallSiteCell.toLinkageError(ex));
      } catch (LinkageError ex) {
        cached = CallSiteCell.store(0, null, ex);
      }
    }
    return (MethodHandle) cached.get();
  }

  private static MethodType constantBootstrapType() {
    Class<?>[] paramTypes = new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
    return MethodType.methodType(Object.class, paramTypes);
  }

  private static String decryptStringSite0(final int in, final long seed) {
    // Links slot 1 once through bootstrapHandle with type (int, long) String. The target is read
    // on every call, so after the first call replaces it, each call returns the pinned string.
    var cached = CallSiteCell.cells.get(1);
    if (cached == null) {
      try {
        cached = CallSiteCell.store(
            1,
            CallSiteCell.createSite(
                bootstrapHandle(),
                MethodHandles.lookup(),
                "",
                decryptStringType()
            ),
            null
        );
      } catch (LinkageError ex) {
        cached = CallSiteCell.store(1, null, ex);
      }
    }
    try {
      return (String) ((CallSite) cached.get()).getTarget().invokeExact(in, seed);
    } catch (Throwable t) {
      throw CallSiteCell.passThrough(t);
    }
  }

  private static MethodHandle bootstrapHandle() {
    // Caches in slot 2 a static method of type (Lookup, String, MethodType) returning CallSite,
    // the signature of bootstrap.
    var cached = CallSiteCell.cells.get(2);
    if (cached == null) {
      try {
        cached = CallSiteCell.store(
            2,
            MethodHandles.lookup()
                .findStatic(AbstractNode2.class, "", bootstrapType()),
            null
        );
      } catch (ReflectiveOperationException ex) {
        cached = CallSiteCell.store(2, null, CallSiteCell.toLinkageError(ex));
      } catch (LinkageError ex) {
        cached = CallSiteCell.store(2, null, ex);
      }
    }
    return (MethodHandle) cached.get();
  }

  private static MethodType bootstrapType() {
    Class<?>[] paramTypes = new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class };
    return MethodType.methodType(CallSite.class, paramTypes);
  }

  private static MethodType decryptStringType() {
    Class<?>[] paramTypes = new Class[] { int.class, long.class };
    return MethodType.methodType(String.class, paramTypes);
  }

  private static String decryptStringSite1(final int in, final long seed) {
    // Uses slot 3, a site separate from slot 1, so the string pinned here does not depend on the
    // one pinned in decryptStringSite0.
    var cached = CallSiteCell.cells.get(3);
    if (cached == null) {
      try {
        cached = CallSiteCell.store(
            3,
            CallSiteCell.createSite(
                bootstrapHandle(),
                MethodHandles.lookup(),
                "",
                decryptStringType()
            ),
            null
        );
      } catch (LinkageError ex) {
        cached = CallSiteCell.store(3, null, ex);
      }
    }
    try {
      return (String) ((CallSite) cached.get()).getTarget().invokeExact(in, seed);
    } catch (Throwable t) {
      throw CallSiteCell.passThrough(t);
    }
  }

}
