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

public class FlashyCrypt extends BaseScreen {
  private BaseScreen owner;
  private ActionController palette;
  private static ActionType[] kinds;

  public FlashyCrypt(final BaseScreen owner, final ActionController palette) {
    long key = seed ^ (0xb32adca557cc4594L ^ 0xb32a9560d54af97fL);
    title = stringSite0(-1429855567 ^ -1429852857, 0x81323db4ab279a81L ^ 0xfe3acd8c0876b971L ^ key);
    this.owner = owner;
    this.palette = palette;
  }

  protected String                    title;

  private static final long           seed           =
      KeyDerivation.forClass(0x8c033a273a6a4e51L ^ 0x6543e13c8c00e288L,
          0x422570bc501b8284L ^ 0x2c26364a529cb57aL, MethodHandles.lookup().lookupClass())
          .derive(0x1a6ba1763e1e195cL ^ 0x1a6bd05c00cbb6a1L);

  private static final Map            threadCache    = new HashMap(13);

  private static final String[]       strings;
  private static final String[]       decodedCache;
  static {

    try {
      long key = seed ^ (0x22e57bbb238deec3L ^ 0x22e50b7dd4a405b0L);
      Cipher c;
      c = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (key >>> 56);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) (key << i * 8 >>> 56);
      }
      c.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

      // Two encrypted blobs; every chunk after a blob's first one is preceded by its length.
      String[] finalArray = new String[4];
      int count = 0;
      String stringInput = "";
      int k = stringInput.length();
      int stride = 40;
      int l = -1;
      boolean lastBlob = false;
      while (true) {
        l++;
        String part = stringInput.substring(l, l + stride);
        finalArray[count++] = bytesToString(c.doFinal(part.getBytes("ISO-8859-1"))).intern();
        if ((l += stride) < k) {
          stride = stringInput.charAt(l);
          continue;
        }
        if (lastBlob) {
          break;
        }
        stringInput = "";
        k = stringInput.length();
        stride = 16;
        l = -1;
        lastBlob = true;
      }
      strings = finalArray;
      decodedCache = new String[4];
      kinds = new ActionType[] {ActionType.A, ActionType.B, ActionType.C, ActionType.D, ActionType.J,
          ActionType.K, ActionType.L, ActionType.M, ActionType.X, ActionType.Y, ActionType.Z,
          ActionType.AA, ActionType.AB, ActionType.AE, ActionType.AH, ActionType.AR, ActionType.AC,
          ActionType.O};
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private static String decryptString(final int paramInt, final long paramLong) {
    try {
      int i = paramInt ^ (int) (paramLong & 0x7FFFL) ^ 0x6B4D;
      if (decodedCache[i] == null) {
        Object[] arrayOfObject;
        try {
          if ((arrayOfObject =
              (Object[]) threadCache.get(Long.valueOf(Thread.currentThread().getId()))) == null) {
            arrayOfObject = new Object[3];
            arrayOfObject[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            arrayOfObject[1] = SecretKeyFactory.getInstance("DES");
            arrayOfObject[2] = new IvParameterSpec(new byte[8]);
            threadCache.put(Long.valueOf(Thread.currentThread().getId()), arrayOfObject);
          }
        } catch (Exception localException) {
          throw new RuntimeException(
              "fla" + "shy/Fq", localException);
        }
        byte[] arrayOfByte1 = new byte[8];
        arrayOfByte1[0] = (byte) (int) (paramLong >>> 56);
        for (int j = 1; j < 8; j++) {
          arrayOfByte1[j] = (byte) (int) (paramLong << j * 8 >>> 56);
        }
        DESKeySpec localDESKeySpec = new DESKeySpec(arrayOfByte1);
        SecretKey localSecretKey = ((SecretKeyFactory) arrayOfObject[1]).generateSecret(localDESKeySpec);
        ((Cipher) arrayOfObject[0]).init(2, localSecretKey, (IvParameterSpec) arrayOfObject[2]);
        byte[] arrayOfByte2 = strings[i].getBytes("ISO" + "-8" + "85" + "9" + "-1");
        decodedCache[i] = bytesToString((byte[]) ((Cipher) arrayOfObject[0]).doFinal(arrayOfByte2));
      }
      return decodedCache[i];
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // Decodes modified UTF-8 bytes into a string.
  private static String bytesToString(byte[] bytes) {
    int count = 0;
    int length;
    char[] chars = new char[length = bytes.length];
    int i = 0;
    while (i < length) {
      int b;
      if ((b = 0xFF & bytes[i]) < 0xC0) {
        chars[count++] = (char) b;
      } else if (b < 0xE0) {
        char c = (char) ((char) (b & 0x1F) << 6);
        i++;
        char c1 = (char) (c | (char) (bytes[i] & 0x3F));
        chars[count++] = c1;
      } else if (i < length - 2) {
        char c = (char) ((char) (b & 0x0F) << 12);
        i++;
        char c1 = (char) (c | (char) (bytes[i] & 0x3F) << 6);
        i++;
        char c2 = (char) (c1 | (char) (bytes[i] & 0x3F));
        chars[count++] = c2;
      }
      i++;
    }
    return new String(chars, 0, count);
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  private static String stringSite0(final int n, final long caller) {
    CallLinkage linked = CallLinkage.cells.get(1);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(1,
            CallLinkage.makeSite(siteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallLinkage.keep(1, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, caller);
    } catch (Throwable thrown) {
      throw CallLinkage.pass(thrown);
    }
  }

  private static final MethodHandle siteBootstrap() {
    CallLinkage linked = CallLinkage.cells.get(2);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(2,
            MethodHandles.lookup().findStatic(FlashyCrypt.class, "", siteBootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        linked = CallLinkage.keep(2, null, CallLinkage.failure(error));
      } catch (LinkageError error) {
        linked = CallLinkage.keep(2, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static final MethodType siteBootstrapType() {
    return MethodType.methodType(
        CallSite.class,
        new Class[] {MethodHandles.Lookup.class, String.class, MethodType.class});
  }

  private static final CallSite bootstrapCallSite(final MethodHandles.Lookup caller, final String name,
      final MethodType stringType) {
    MutableCallSite cs = new MutableCallSite(stringType);
    try {
      MethodHandle mh = bootstrapHandle().asCollector(Object[].class, stringType.parameterCount());
      MethodHandle boundTarget = MethodHandles.insertArguments(mh, 0,
          new Object[] {caller, cs, name});
      MethodHandle fixedTarget =
          MethodHandles.explicitCastArguments(boundTarget, stringType);
      cs.setTarget(fixedTarget);
    } catch (Exception e) {
      throw new RuntimeException(
          "flashy/Fq"
              + " : "
              + name
              + " : "
              + stringType.toString(),
          e);
    }
    return cs;
  }

  private static final MethodHandle bootstrapHandle() {
    CallLinkage linked = CallLinkage.cells.get(0);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(0,
            MethodHandles.lookup().findStatic(FlashyCrypt.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        linked = CallLinkage.keep(0, null, CallLinkage.failure(error));
      } catch (LinkageError error) {
        linked = CallLinkage.keep(0, null, error);
      }
    }
    Object value = linked.get();
    return (MethodHandle) value;
  }

  private static final MethodType bootstrapType() {
    MethodType bootstrapType = MethodType.methodType(
        Object.class,
        new Class[] {MethodHandles.Lookup.class, MutableCallSite.class, String.class,
            Object[].class});
    return bootstrapType;
  }

  // Decrypts the string on first use and then binds the call site to the constant result.
  private static final Object bootstrapString(final MethodHandles.Lookup caller,
      final MutableCallSite cs, final String name, final Object[] msb) {
    int seed = ((Integer) msb[0]).intValue();
    long lsb = ((Long) msb[1]).longValue();
    final String value = decryptString(seed, lsb);
    MethodHandle target = MethodHandles.constant(String.class, value);
    Class[] newType = {int.class, long.class};
    cs.setTarget(
        MethodHandles.dropArguments(target, 0, newType));
    return value;
  }

  // Lazily linked handles and call sites, one cell per link.
  private static final class CallLinkage {
    private final Object       value;
    private final LinkageError error;
    static final AtomicReferenceArray<CallLinkage> cells =
        new AtomicReferenceArray<CallLinkage>(6);

    CallLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static final CallLinkage keep(int n, Object value, LinkageError error) {
      cells.compareAndSet(n, (CallLinkage) null, new CallLinkage(value, error));
      return cells.get(n);
    }

    final Object get() {
      if (error != null)
        throw error;
      return value;
    }

    static final Object makeSite(MethodHandle bootstrap, Object... arguments) {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        }
        return made;
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static final Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) arguments[2])
            .invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static final LinkageError failure(ReflectiveOperationException illegal) {
      Throwable cause = illegal.getCause();
      if (cause instanceof LinkageError)
        return (LinkageError) cause;
      Throwable thrown = illegal;
      LinkageError failure =
          new IncompatibleClassChangeError(thrown.getMessage());
      if (illegal instanceof IllegalAccessException) {
        failure = new IllegalAccessError(thrown.getMessage());
      }

      if (illegal instanceof java.lang.NoSuchMethodException) {
        failure = new NoSuchMethodError(thrown.getMessage());
      }

      if (illegal instanceof java.lang.NoSuchFieldException) {
        failure = new NoSuchFieldError(thrown.getMessage());
      }

      Throwable source = cause != null ? cause : thrown;
      failure.initCause(source);
      return failure;
    }

    static final <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      throw (T) t;
    }
  }

  private static String stringSite1(final int n, final long caller) {
    CallLinkage linked = CallLinkage.cells.get(3);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(3,
            CallLinkage.makeSite(siteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallLinkage.keep(3, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, caller);
    } catch (Throwable thrown) {
      throw CallLinkage.pass(thrown);
    }
  }

  private static String stringSite2(final int n, final long caller) {
    CallLinkage linked = CallLinkage.cells.get(4);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(4,
            CallLinkage.makeSite(siteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallLinkage.keep(4, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, caller);
    } catch (Throwable thrown) {
      throw CallLinkage.pass(thrown);
    }
  }

  private static String stringSite3(final int n, final long caller) {
    CallLinkage linked = CallLinkage.cells.get(5);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(5,
            CallLinkage.makeSite(siteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallLinkage.keep(5, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, caller);
    } catch (Throwable thrown) {
      throw CallLinkage.pass(thrown);
    }
  }

  private static final MethodType stringSiteType() {
    return MethodType.methodType(
        String.class,
        new Class[] {int.class, long.class});
  }

  @Override
  public void buildEntries() {
    long key = seed ^ (0x554ab13789b2f166L ^ 0x554aef9eeda6677eL);
    int indexX = 0;
    boolean deobfuscate = Flags.isRemote();
    ActionType[] actionArray = kinds;
    int end = actionArray.length;
    int j = 0;
    int slug;
    if (!deobfuscate) {
      slug = 0;
    } else {
      slug = 1;
    }

    while (true) {
      if (slug != 0) {
        if (j >= end) {
          break;
        }
        slug = 0;
        continue;
      }

      ActionType kind = actionArray[j];
      int offsetX = width / 2 - 155 + indexX % 2 * 160;
      int offsetY = height / 6 + 21 * (indexX / 2) - 10;
      boolean hidden = kind.isHidden();
      if (deobfuscate) {
        if (!hidden) {
          buttons.add(new StaticSlot(kind.getId(), offsetX, offsetY, kind, palette.lookup(kind)));
        } else {
          buttons.add(new AnimatedSlot(kind.getId(), offsetX, offsetY, kind));
        }
      }

      indexX++;
      j++;
      slug = 1;
    }
    buttons.add(new Button(210, width / 2 - 155, height / 6 + 168 + 11,
        70, 20, stringSite1(
            1065700700 ^ 1065684928, 0x9eb8b0014b02ed68L ^ 0xb70b603464c62903L ^ key)));
    buttons.add(new Button(211, width / 2 - 155 + 80, height / 6 + 168 + 11, 70, 20,
        stringSite2(1624368114 ^ 1624364117, 0xcc0d5500c7e67f27L ^ 0x99e329c16a884e76L ^ key)));
    buttons.add(
        new StaticSlot(200, width / 2 + 5, height / 6 + 168 + 11, StringFormatter
            .format(stringSite3(-2088947127 ^ -2088956890, 0x411aa84a43126ec1L ^ 0x625a7671b4ba565aL ^ key),
                new Object[0])));
  }

  @Override
  protected void handleEntry(final Button button) {
    if (!button.enabled)
      return;
    if (button.index < 200) {
      if (button instanceof StaticSlot) {
        palette.bind(((StaticSlot) button).getBinding(), 1);
        button.text = palette.lookup(ActionType.byIndex(button.index));
      }
    }

    if (button.index == 200) {
      client.overlay.hide();
      client.openScreen(owner);
    }

    if (button.index == 210) {
      client.overlay.setEnabled(true);
    }

    if (button.index == 211) {
      client.overlay.setEnabled(false);
    }

    if (button.index != ActionType.KEEP_LAYOUT.ordinal()) {
      new ScaleFactors(client);
      int baseX = ScaleFactors.getBaseX();
      int baseY = ScaleFactors.getBaseY();
      onResize(client, baseX, baseY);
    }
  }

  @Override
  public void update(final int x, final int y, final float delta) {
    prepareLayout();
    drawCenteredString(fontRenderer, title, (float) (width / 2), 20, 0xFFFFFF);
    super.update(x, y, delta);
  }
}
