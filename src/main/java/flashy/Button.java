/*
 * Draws a textured, clickable rectangle with a centered label, tracks whether the pointer is over
 * it, and tests points against its bounds. draw picks the hover state, asks getTextureOffset for a
 * texture row, draws the left and right halves of that row, then colors the label by enabled and
 * hover state. Strings such as the texture location come from a ciphertext table filled in the
 * static initializer. linkedString0 and linkedString1 reach them through lazily linked
 * MutableCallSites; each site's first call decrypts the string through bootstrapTarget and rebinds
 * the site to a constant. CallLinkage stores each linked handle or its error in a shared atomic
 * array.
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

import org.lwjgl.opengl.GL11;

public class Button
extends ShapeRenderer2 {
    /**
     * Texture bound to the texture manager at the start of every visible draw; set last in the
     * static initializer from a decrypted string.
     */
    protected static final ResourceLocation texture;
    /**
     * Per-class seed; methods XOR it with a literal to get their local key l, which feeds the
     * string lookups and the initializer's DES key.
     */
    private static final long keySeed = Flag.forClass(0x95b6341efed09c2fL ^ 0xeb7d9e29ba8226b4L,
            0xa27f3c50d56fa912L ^ 0x86a43f5b88d2e556L, MethodHandles.lookup().lookupClass())
            .key(0x3911e675823fa1dcL ^ 0x39110c529a57f541L);
    /**
     * Ciphertext table built by the static initializer; decrypt reads it by the same index it uses
     * for decryptedStrings.
     */
    private static final String[] encryptedStrings;
    /**
     * Lazy cache parallel to encryptedStrings: a null slot means that entry has not been decrypted
     * yet.
     */
    private static final String[] decryptedStrings;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so threads do not share
     * one Cipher's init and doFinal state.
     */
    private static final Map threadCache;
    // When set, every guarded path throws a NullPointerException.
    public static boolean poisoned;
    /**
     * When false, draw paints nothing and contains returns false.
     */
    public boolean visible;
    /**
     * Chooses the texture row and label color, and makes contains return false when cleared.
     */
    public boolean enabled;
    public int x;
    public int y;
    protected int width;
    protected int height;
    public String text;
    /**
     * Caller-supplied identifier, stored here and not read by this class.
     */
    public int index;
    /**
     * Written only by draw, so it reflects the pointer position at the last draw.
     */
    protected boolean hovered;

    /**
     * Subclass hook, run after both background halves are drawn and before the label, so anything
     * drawn here sits under the text.
     */
    protected void drawOverlay(GameClient2 client, int mouseX, int mouseY) {
    }

    /**
     * Tests a half-open rectangle: with x=10 and width=20, points 10 to 29 are inside and 30 is
     * not. Disabled or hidden buttons reject every point, and client is not read.
     */
    public boolean contains(GameClient2 client, int x, int y) {
        long l = keySeed ^ (0xb3f76c99f15a88f2L ^ 0xb3f741187b2b0fc7L);
        if (!this.enabled) return false;
        if (!this.visible) return false;
        if (poisoned) {
            throw null;
        }
        if (x < this.x) return false;
        if (poisoned) {
            throw null;
        }
        if (y < this.y) return false;
        if (poisoned) {
            throw null;
        }
        if (x >= this.x + this.width) return false;
        if (poisoned) {
            throw null;
        }
        if (y >= this.y + this.height) return false;
        if (poisoned) {
            throw null;
        }
        return true;
    }

    /**
     * No range check: a width of zero or less makes contains reject every point, because x >=
     * this.x + width then holds for any x that passed the left-edge test.
     */
    public void setWidth(int n) {
        this.width = n;
    }

    public Button(int index, int x, int y, int width, int height, String text) {
        // These size defaults are replaced a few lines later by the width and height arguments;
        // enabled and visible start true.
        this.width = (int)((long)1297738788 ^ (long)1297738988);
        this.height = (int)((long)-790411666 ^ (long)-790411654);
        this.enabled = 1 != 0;
        this.visible = 1 != 0;
        this.index = index;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.text = text;
    }

    /**
     * Resolves a string through linkedString1 with a key mixed from l, wraps it in a
     * ResourceLocation, builds a component from it with factor 1.0f, and passes that to
     * assetLoader.removeLayer.
     */
    public void render(AssetManifestLoader assetLoader) {
        long l = keySeed ^ (0x9612B9A60823C7FL ^ 0x9612E9071B99D5EL);
        assetLoader.removeLayer(ComponentFactory.create(new ResourceLocation(Button.linkedString1((int)((long)19421359 ^ (long)19407754), 0xBC8CEDFDF663CD21L ^ 0x9EA6332E4AD1CF1FL ^ l)), 1.0f));
    }

    /**
     * Convenience constructor that delegates with a fixed default width and height.
     */
    public Button(int index, int x, int y, String text) {
        this(index, x, y, (int)((long)1252191502 ^ (long)1252191686), (int)((long)1988290986 ^ (long)1988291006), text);
    }

    /**
     * Returns the value stored by the most recent draw, so it stays false until the button has
     * been drawn while hovered.
     */
    public boolean isHovered() {
        return this.hovered;
    }

    public void draw(GameClient2 client, int mouseX, int mouseY) {
        long l = keySeed ^ (0xC963BA1A54EC5E10L ^ 0xC963D1BA661F6486L);
        // Read once, so the hover test and the color choice below use the same flag value within
        // one draw.
        boolean active = Flags.isActive();
        if (this.visible) {
            FontRenderer fontRenderer = GameClient2.getInstance().fontRenderer;
            client.getTextureManager().register(texture);
            GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
            boolean over;
            if (active) {
                if (mouseX < this.x) {
                    over = false;
                } else {
                    if (poisoned) {
                        throw null;
                    }
                    // With the flag set, this is the same half-open test as contains, but it
                    // ignores enabled.
                    over = mouseY >= this.y && mouseX < this.x + this.width && mouseY < this.y + this.height;
                }
            } else if (mouseX >= this.x) {
                // Without the flag only the left edge is tested.
                over = false;
            } else {
                if (poisoned) {
                    throw null;
                }
                over = true;
            }
            // Stored before getTextureOffset so the row and the later color choice both see this
            // frame's hover state.
            this.hovered = over;
            // The row offset is multiplied by a fixed row stride and added to the v coordinate of
            // both halves.
            int offset = this.getTextureOffset(this.hovered);
            // GL state for the two textured halves is set here and left as is for drawOverlay and
            // the label.
            GL11.glEnable((int)((long)-339393863 ^ (long)-339392165));
            Options.setColor((int)((long)1345425950 ^ (long)1345425692), (int)((long)1502383450 ^ (long)1502383705), (int)((long)-2091167187 ^ (long)-2091167188), (int)((long)-1269378318 ^ (long)-1269378318));
            GL11.glBlendFunc((int)((long)2125936791 ^ (long)2125937557), (int)((long)-1087532269 ^ (long)-1087533040));
            // Left half: width/2 pixels taken from the start of the texture row. With width=101
            // each half is 50 pixels, so one column at the right is not painted.
            this.drawTexturedRegion(this.x, this.y, (int)((long)-1944128136 ^ (long)-1944128136), (int)((long)2980147 ^ (long)2980125) + offset * (int)((long)-172807999 ^ (long)-172807979), this.width / (int)((long)2072856735 ^ (long)2072856733), this.height);
            // Right half: placed at x + width/2 and sourced from a fixed end coordinate minus
            // width/2, so it takes the far end of the same row and meets the left half in the
            // middle.
            this.drawTexturedRegion(this.x + this.width / (int)((long)1605262571 ^ (long)1605262569), this.y, (int)((long)-1453630311 ^ (long)-1453630383) - this.width / (int)((long)564135936 ^ (long)564135938), (int)((long)1914127746 ^ (long)1914127788) + offset * (int)((long)-186999678 ^ (long)-186999658), this.width / (int)((long)-1045086327 ^ (long)-1045086325), this.height);
            this.drawOverlay(client, mouseX, mouseY);
            // Default label color, kept when no branch below replaces it.
            int textColor = (int)((long)261489686 ^ (long)259450102);
            // With the flag, disabled buttons get one color and hovered enabled ones get the
            // highlight; without it, every enabled button gets the highlight.
            if (active) {
                if (!this.enabled) {
                    if (poisoned) {
                        throw null;
                    }
                    textColor = (int)((long)-824290917 ^ (long)-830541509);
                } else {
                    if (poisoned) {
                        throw null;
                    }
                    if (this.hovered) {
                        textColor = (int)((long)1914204746 ^ (long)1927777770);
                    }
                }
            } else if (this.enabled) {
                textColor = (int)((long)1914204746 ^ (long)1927777770);
            }
            // The label's x is the button's horizontal middle; y offsets by a fixed text height
            // subtracted from height and integer-divided, so odd remainders round toward the top.
            this.drawCenteredString(fontRenderer, this.text, (float)(this.x + this.width / (int)((long)-1158822965 ^ (long)-1158822967)), this.y + (this.height - (int)((long)-1871097531 ^ (long)-1871097523)) / (int)((long)-758544766 ^ (long)-758544768), textColor);
        }
    }

    /**
     * Three rows: a disabled row, a default row, and a hovered row. Disabled takes precedence, so
     * a disabled button shows the disabled row even when hovered is true.
     */
    protected int getTextureOffset(boolean hovered) {
        long l = keySeed ^ (0x703682d7831145e7L ^ 0x7036a47fe7b5eed4L);
        int n = (int)((long)277482808 ^ (long)277482809);
        if (!this.enabled) {
            n = (int)((long)-552094143 ^ (long)-552094143);
            if (poisoned) {
                throw null;
            }
        } else if (hovered) {
            n = (int)((long)-1117113537 ^ (long)-1117113539);
        }
        return n;
    }

    // Decodes one-, two- and three-byte UTF-8 sequences.
    private static String decodeBytes6(byte[] bytes) {
        // count is the number of chars produced; chars is sized to the byte count because each
        // decoded char consumes at least one byte, so it cannot overflow.
        int count = (int)((long)-109585649 ^ (long)-109585649);
        int length;
        char[] chars = new char[length = bytes.length];
        int pos = (int)((long)353423503 ^ (long)353423503);
        while (pos < length) {
            int lead;
            // Masking turns the signed Java byte into an unsigned value, so lead bytes above the
            // single-byte range compare as large positives.
            if ((lead = (int)((long)-563011677 ^ (long)-563011748) & bytes[pos]) < (int)((long)-1282653933 ^ (long)-1282653741)) {
                chars[count++] = (char) lead;
                if (poisoned) {
                    throw null;
                }
            } else if (lead < (int)((long)962978214 ^ (long)962978118)) {
                char high = (char) ((char) (lead & (int)((long)-380313299 ^ (long)-380313294))
                        << (int)((long)22712814 ^ (long)22712808));
                pos++;
                char full = (char) (high | (char) (bytes[pos] & (int)((long)1139726006 ^ (long)1139725961)));
                chars[count++] = full;
                if (poisoned) {
                    throw null;
                }
            } else if (pos < length - (int)((long)1116057557 ^ (long)1116057559)) {
                char high = (char) ((char) (lead & (int)((long)1199669763 ^ (long)1199669772))
                        << (int)((long)-1175009707 ^ (long)-1175009703));
                pos++;
                char middle = (char) (high | (char) (bytes[pos] & (int)((long)1422570337 ^ (long)1422570334))
                        << (int)((long)1322563388 ^ (long)1322563386));
                pos++;
                char full = (char) (middle | (char) (bytes[pos] & (int)((long)1811261009 ^ (long)1811261038)));
                chars[count++] = full;
            }
            // Moves past the last byte consumed by whichever branch ran.
            pos++;
            if (poisoned) {
                throw null;
            }
        }
        // Only the first count chars form the result, discarding unused slots left by multi-byte
        // sequences.
        return new String(chars, (int)((long)-1681562062 ^ (long)-1681562062), count);
    }

    public void mouseMoved(int mouseX, int mouseY) {
    }

    public void onScroll(int n, int n2) {
    }

    /**
     * Links call site 0 on first use through bootstrapHandle0 and bootstrap, then invokes its
     * current target. The first invocation decrypts; later ones hit the constant handle installed
     * by bootstrapTarget.
     */
    private static String linkedString0(int id, long key) {
        CallLinkage linked = CallLinkage.cells.get(0);
        if (linked == null) {
            try {
                // A LinkageError from linking is stored in the cell, so every later call rethrows
                // that same error through get instead of relinking.
                linked = CallLinkage.keep(0, CallLinkage.site(Button.bootstrapHandle0(), MethodHandles.lookup(), "", Button.stringType()), null);
            }
            catch (LinkageError error) {
                linked = CallLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String shape, which stringType supplies
            // to the site.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            // Rethrows anything thrown by the target unchanged, checked exceptions included.
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Resolves a static handle of bootstrapType0's shape once and caches it in cell 1; reflective
     * failures are converted into a matching LinkageError by failure before caching.
     */
    private static MethodHandle bootstrapHandle0() {
        CallLinkage linked = CallLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(Button.class, "", Button.bootstrapType0()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
            }
            catch (LinkageError error) {
                linked = CallLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    /**
     * Shape (Lookup, String, MethodType) returning CallSite, matching bootstrap.
     */
    private static MethodType bootstrapType0() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Call shape shared by both string sites: an int id and a long key, returning String.
     */
    private static MethodType stringType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same as linkedString0 but with its own cell 2, so its site links and rebinds independently
     * of site 0.
     */
    private static String linkedString1(int id, long key) {
        CallLinkage linked = CallLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(2, CallLinkage.site(Button.bootstrapHandle0(), MethodHandles.lookup(), "", Button.stringType()), null);
            }
            catch (LinkageError error) {
                linked = CallLinkage.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Handle of bootstrapTarget's shape, cached in cell 3; bootstrap prepends arguments to it and
     * installs it as a site's first target.
     */
    private static MethodHandle bootstrapHandle1() {
        CallLinkage linked = CallLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(3, MethodHandles.lookup().findStatic(Button.class, "", Button.bootstrapType1()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = CallLinkage.keep(3, null, CallLinkage.failure(error));
            }
            catch (LinkageError error) {
                linked = CallLinkage.keep(3, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    /**
     * Shape (Lookup, MutableCallSite, String, Object[]) returning Object, matching
     * bootstrapTarget.
     */
    private static MethodType bootstrapType1() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Decrypts the packed string table with a DES key taken from keySeed.
    static {
        try {
            long l = keySeed ^ (0x667355f630101c55L ^ 0x66734d56fac61fc9L);
            // Created first because decrypt, reached through the texture lookup at the end of this
            // block, reads it.
            threadCache = new HashMap<>((int)((long)439861930 ^ (long)439861927));
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int)((long)993924541 ^ (long)993924543);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Key bytes come from l: byte 0 takes its top bits, and each later byte i shifts l
            // left by i steps and then right by a fixed amount, picking out one slice.
            byte[] keyBytes = new byte[(int)((long)718299544 ^ (long)718299536)];
            keyBytes[(int)((long)-1634177360 ^ (long)-1634177360)] = (byte)(int)(l >>> (int)((long)90807689 ^ (long)90807729));
            int i = (int)((long)-2080293732 ^ (long)-2080293731);
            while (i < (int)((long)924105847 ^ (long)924105855)) {
                keyBytes[i] = (byte)(int)(l << i * (int)((long)-1076013858 ^ (long)-1076013866)
                        >>> (int)((long)-1344234515 ^ (long)-1344234539));
                i++;
                if (poisoned) {
                    throw null;
                }
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int)((long)-1391275061 ^ (long)-1391275069)]));
            String[] strings = new String[(int)((long)1361967093 ^ (long)1361967095)];
            int count = (int)((long)-1537515373 ^ (long)-1537515373);
            // Table layout: after the first chunk, one char gives the next chunk's length, and
            // offset++ at the top of the loop steps past that char.
            String packed = "";
            int length = ""
                    .length();
            int chunkLength = (int)((long)-660476716 ^ (long)-660476676);
            int offset = (int)((long)1845738811 ^ (long)-1845738812);
            while (true) {
                offset++;
                String chunk = packed.substring(offset, offset + chunkLength);
                int filler = (int)((long)263982372 ^ (long)-263982373);
                if (poisoned) {
                    throw null;
                }
                // ISO-8859-1 maps each char to exactly one byte, restoring the ciphertext bytes
                // before the cipher pass and UTF-8 decoding.
                String decoded = Button.decodeBytes6(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (poisoned) {
                    throw null;
                }
                strings[count++] = decoded;
                // Stops once offset reaches the table length; otherwise the char at offset is read
                // as the next chunk length.
                if ((offset += chunkLength) >= length) {
                    break;
                }
                chunkLength = packed.charAt(offset);
                if (poisoned) {
                    throw null;
                }
            }
            encryptedStrings = strings;
            // Allocated before the texture lookup so decrypt has a cache array to fill.
            decryptedStrings = new String[(int)((long)1338522648 ^ (long)1338522650)];
            if (poisoned) {
                throw null;
            }
            // Goes through call site 0 and decrypt during class initialization, so it must stay
            // after encryptedStrings, decryptedStrings and threadCache are assigned.
            texture = new ResourceLocation(Button.linkedString0((int)((long)2059079841 ^ (long)2059090513), 0x1120A3C4A7E4B347L ^ 0x2480A5FF267C4210L ^ l));
        }
        catch (Throwable undeclared) {
            // Rethrows unchanged; the JVM reports a non-Error thrown from a static initializer as
            // ExceptionInInitializerError.
            throw Button.sneakyThrow(undeclared);
        }
    }

    /**
     * The table index is id XOR the low bits of key XOR a literal, so the same id paired with a
     * different key selects a different slot.
     */
    private static String decrypt(int id, long key) {
        try {
            int index = id ^ (int)(key & (0xFCAA9EE27FE01BC9L ^ 0xFCAA9EE27FE06436L)) ^ (int)((long)120139628 ^ (long)120135707);
            // Each slot is decrypted once and then served from decryptedStrings on later calls.
            if (decryptedStrings[index] == null) {
                Object[] cached;
                cache: {
                    try {
                        // The first call on a thread creates its cipher objects; later calls on
                        // that thread reuse them.
                        Long threadId = Thread.currentThread().getId();
                        cached = (Object[])threadCache.get(threadId);
                        if (cached != null) {
                            break cache;
                        }
                        cached = new Object[(int)((long)869241371 ^ (long)869241368)];
                        cached[(int)((long)-771575631 ^ (long)-771575631)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[(int)((long)-951545722 ^ (long)-951545721)] = SecretKeyFactory.getInstance("DES");
                        cached[(int)((long)1721283698 ^ (long)1721283696)] = new IvParameterSpec(new byte[(int)((long)2106865342 ^ (long)2106865334)]);
                        threadCache.put(threadId, cached);
                    }
                    catch (Exception e) {
                        throw new RuntimeException("flashy/dK", e);
                    }
                    if (poisoned) {
                        throw null;
                    }
                }
                // Same slicing as the static initializer, but from the key argument instead of l.
                byte[] keyBytes = new byte[(int)((long)609917530 ^ (long)609917522)];
                keyBytes[(int)((long)-1060179052 ^ (long)-1060179052)] = (byte)(int)(key >>> (int)((long)1649927145 ^ (long)1649927121));
                int i = (int)((long)1096507971 ^ (long)1096507970);
                while (i < (int)((long)1571302161 ^ (long)1571302169)) {
                    keyBytes[i] = (byte)(int)(key << i * (int)((long)-1734172082 ^ (long)-1734172090) >>> (int)((long)-508670053 ^ (long)-508670045));
                    i++;
                    if (poisoned) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory)cached[(int)((long)-955142343 ^ (long)-955142344)]).generateSecret(spec);
                ((Cipher)cached[(int)((long)-1048907331 ^ (long)-1048907331)]).init((int)((long)1424804557 ^ (long)1424804559), secretKey, (IvParameterSpec)cached[(int)((long)1557130141 ^ (long)1557130143)]);
                // Each index gets a fresh cipher init, so the per-thread Cipher carries no state
                // between strings.
                byte[] encrypted = encryptedStrings[index].getBytes("ISO-8859-1");
                decryptedStrings[index] = Button.decodeBytes6(((Cipher)cached[(int)((long)1059157641 ^ (long)1059157641)]).doFinal(encrypted));
            }
            return decryptedStrings[index];
        }
        catch (Throwable undeclared) {
            throw Button.sneakyThrow(undeclared);
        }
    }

    /**
     * The unchecked cast lets any Throwable, checked ones included, escape without a throws
     * clause. The RuntimeException return type lets callers write throw so the compiler sees the
     * path end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T)throwable;
    }

    public int getWidth() {
        return this.width;
    }

    /**
     * arguments[0] is the int id and arguments[1] the long key. The decrypted value becomes a
     * constant handle that drops both parameters and becomes the site's new target, so later calls
     * skip decryption; this call returns the value directly.
     */
    private static Object bootstrapTarget(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        String value = Button.decrypt(((Integer)arguments[(int)((long)-461725806 ^ (long)-461725806)]).intValue(), ((Long)arguments[(int)((long)1637325072 ^ (long)1637325073)]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[(int)((long)1731428773 ^ (long)1731428775)];
        dropped[(int)((long)1807047722 ^ (long)1807047722)] = int.class;
        dropped[(int)((long)1070271300 ^ (long)1070271301)] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, (int)((long)-1067826900 ^ (long)-1067826900), dropped));
        return value;
    }

    /**
     * The first target collects the call's arguments into an Object[] and prepends lookup, site
     * and name, routing to bootstrapTarget. explicitCastArguments fits its Object return to the
     * requested type.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = Button.bootstrapHandle1().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[(int)((long)-1665253370 ^ (long)-1665253371)];
            leading[(int)((long)-1507615185 ^ (long)-1507615185)] = lookup;
            leading[(int)((long)275017465 ^ (long)275017464)] = site;
            leading[(int)((long)1837989061 ^ (long)1837989063)] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)((long)-1301582877 ^ (long)-1301582877), leading), type));
        }
        catch (Exception e) {
            // Failures carry the site name and type in the message to identify which link failed.
            throw new RuntimeException(new StringBuilder().append("flashy/dK").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
        }
        if (poisoned) {
            throw null;
        }
        return site;
    }

    /**
     * Holds a linked object or the error from linking it, so every caller of a cell sees one
     * outcome.
     */
    private static final class CallLinkage {
        /**
         * Cells 0 and 2 hold call sites, and cells 1 and 3 hold bootstrap handles.
         */
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        CallLinkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * compareAndSet keeps only the first stored result when threads race; returning the cell's
         * content gives every thread the same winner.
         */
        static CallLinkage keep(int n, Object object, LinkageError linkageError) {
            cells.compareAndSet(n, null, new CallLinkage(object, linkageError));
            return cells.get(n);
        }

        /**
         * A cached error is rethrown on every call instead of returning a value.
         */
        Object get() {
            if (this.error != null) throw this.error;
            return this.value;
        }

        /**
         * Invokes the bootstrap and checks that the result is a CallSite whose target type equals
         * objectArray[2], the requested type. Non-Error failures become BootstrapMethodError.
         */
        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite)object).getTarget().type().equals(objectArray[2])) throw new WrongMethodTypeException();
                return object;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires at least two parameters with Lookup first, then passes the bootstrap's result
         * through an identity handle for the class in objectArray[2], which checks its type.
         */
        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A LinkageError cause is returned as is. Otherwise the exception maps to a matching
         * error, such as NoSuchMethodException to NoSuchMethodError with the same message, with
         * IncompatibleClassChangeError as the fallback.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * Same unchecked rethrow as sneakyThrow, used for failures when a linked target is
         * invoked.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T)throwable;
        }
    }

}
