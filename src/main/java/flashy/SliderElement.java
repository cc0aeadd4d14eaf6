/*
 * A settings slider row for a GUI panel. It draws a named track whose filled part shows where a
 * BoundedValue sits between its minimum and maximum. The user can drag along the track to pick a
 * value snapped to step-sized ticks, or right-click the row to type a value, and the setting's
 * label shows as a tooltip. onPress sets the changed and editing flags from mouse hits, and onMove
 * both draws the row and applies any drag from those flags and the posX/posY it stores. String
 * constants come from a DES-encrypted table, decoded lazily through method-handle call sites whose
 * linkage results are kept in LinkageCell slots.
 */
package flashy;

import java.awt.Color;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SliderElement
extends ColorPickerBase {
    /**
     * Snap points as Double values, built during a drag and kept across frames until the drag
     * ends, when onMove clears them.
     */
    private ArrayList ticks = new ArrayList();
    /**
     * The same object as the Setting passed to the constructor, cast so that min, max, step and
     * value can be read.
     */
    private BoundedValue model2;
    /**
     * Pixel length of the track. It runs from 80 px after the row's left edge to 10 px before its
     * right edge, so it always equals width - 90.
     */
    private double trackWidth;
    /**
     * Pixel length of the filled part of the track, from 0 to trackWidth.
     */
    private double fillWidth;
    /**
     * True while a left-button drag that started on the track is in progress.
     */
    private boolean changed = false;
    /**
     * Maps a thread id to an Object[] of {Cipher, SecretKeyFactory, zero IV}, so decodeString
     * builds these only once per thread.
     */
    private static final Map threadCiphers = new HashMap(13);
    /**
     * True while the row takes typed text instead of drag input.
     */
    private boolean editing = false;
    /**
     * Computed once during class initialization. Each method XORs it with its own constant to get
     * the local long it passes to the string decoders.
     */
    private static final long cipherKey = Decoder.create(0xccedef94178aa04fL ^ 0xd822af6f160d8ea0L, 0x9fa20656b35a95d1L ^ 0xa5b6d33da9f09dc5L, MethodHandles.lookup().lookupClass()).deriveKey(0xfd986cdbe331d44bL ^ 0xfd988652d4c92151L);
    /**
     * Ciphertext per string index, filled by the static block. It stays parallel to
     * decodedStrings.
     */
    private static final String[] encodedStrings;
    /**
     * Lazily filled plaintext cache, indexed the same way as encodedStrings.
     */
    private static final String[] decodedStrings;
    /**
     * Characters typed so far while editing.
     */
    private String text = "";

    // Decrypts the encoded string table with a DES key derived from cipherKey.
    static {
        try {
            // The static block gets its own DES key from cipherKey in the same way every method
            // does.
            long l = cipherKey ^ (0x311b2e3f224a9722L ^ 0x311b185df4533144L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Key bytes go most-significant first: byte 0 is the top 8 bits, and byte n is (l <<
            // 8n) >>> 56, which isolates the nth byte.
            keyBytes[0] = (byte)(l >>> 56);
            int n = 1;
            while (n < 8) {
                keyBytes[n] = (byte)(l << n * 8 >>> 56);
                ++n;
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes. decodeString uses the
            // same scheme.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] strings = new String[2];
            int count = 0;
            String data = "";
            int length = "".length();
            // The packed data is split into chunks. The first is 24 chars long. After each chunk,
            // the char at the next position gives the next chunk's length, and the pre-increment
            // of offset steps past that length char.
            int chunk = 24;
            int offset = -1;
            while (true) {
                ++offset;
                String part = data.substring(offset, offset + chunk);
                // ISO-8859-1 turns each char into exactly one byte, so the ciphertext bytes
                // survive being stored in a String.
                strings[count++] = SliderElement.decodeBytes(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunk) >= length) {
                    break;
                }
                chunk = data.charAt(offset);
            }
            encodedStrings = strings;
            decodedStrings = new String[2];
        } catch (Throwable throwable) {
            throw SliderElement.rethrow(throwable);
        }
    }

    // Bootstrap target: decodes the string once and binds the call site to a constant.
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String string, Object[] objectArray) {
        // objectArray holds the call's own int and long arguments, which asCollector gathered in
        // bootstrapCallSite.
        String decoded = SliderElement.decodeString((Integer)objectArray[0], (Long)objectArray[1]);
        MethodHandle methodHandle = MethodHandles.constant(String.class, decoded);
        Class[] classArray = new Class[]{int.class, long.class};
        // The (int, long) parameters are dropped so the constant handle keeps the site's type.
        // Every later call through this site returns the cached string without decrypting again.
        callSite.setTarget(MethodHandles.dropArguments(methodHandle, 0, classArray));
        return decoded;
    }

    @Override
    public boolean onKeyPressed(char c, int n) {
        long l = cipherKey ^ (0x38a33c6a47abcfb4L ^ 0x38a3387a04732832L);
        // Returning false when not editing lets other handlers take the key.
        if (!this.editing) return false;
        // Key code 1 ends editing and keeps the typed text.
        if (n == 1) {
            this.editing = false;
            return true;
        }
        // The result is not used. The call only links the site and warms the cache.
        SliderElement.decodeStringSite(22968, 0xb794b3d2ccb1638cL ^ 0xb88677916cf7bb20L ^ l);
        // Code 14 removes the last char. For example, "12" becomes "1" and "1" becomes "". Empty
        // text stays unchanged.
        if (n == 14) {
            if (this.text.length() > 1) {
                this.text = this.text.substring(0, this.text.length() - 1);
            } else if (this.text.length() == 1) {
                this.text = "";
            }
        } else if (n == 28) {
            this.text = "";
            this.editing = false;
        } else if (SliderElement.decodeStringSecondSite(28549, 0x82b179c485467947L ^ 0xc9188739470f97d7L ^ l).contains(Character.toString(c)) && FontRegistry.font14pt10.getWidth(this.text) < (double)this.width - 1.0) {
            this.text = String.valueOf(this.text) + Character.toString(c);
        }
        // The model is re-parsed after every handled key, so the value tracks the text as it is
        // typed.
        this.model2.parseValue(this.text);
        return true;
    }

    @Override
    public void init2() {
        // Opening resets both modes, so a drag or edit never carries over from an earlier session.
        this.changed = false;
        this.editing = false;
    }

    /**
     * Decodes bytes in a modified-UTF-8 style. Bytes below 192 become one char each, including
     * 128–191. Bytes 192–223 start a two-byte char built from 5+6 bits, and bytes 224 and above
     * start a three-byte char from 4+6+6 bits. A lead byte of 224 or more in the last two
     * positions is skipped. Only the first n chars of the buffer form the result.
     */
    private static String decodeBytes(byte[] byArray) {
        int n = 0;
        char[] cArray = new char[byArray.length];
        int n2 = 0;
        while (n2 < cArray.length) {
            int n3;
            if ((n3 = 255 & byArray[n2]) < 192) {
                cArray[n++] = (char)n3;
            } else if (n3 < 224) {
                char c = (char)(n3 & 31);
                char c2 = (char)(c << 6);
                char c3 = (char)(byArray[++n2] & 63);
                char c4 = (char)(c2 | c3);
                cArray[n++] = c4;
            } else if (n2 < cArray.length - 2) {
                char c = (char)(n3 & 15);
                char c5 = (char)(c << 12);
                char c6 = (char)(byArray[++n2] & 63);
                char c7 = (char)(c6 << 6);
                char c8 = (char)(c5 | c7);
                char c9 = (char)(byArray[++n2] & 63);
                char c10 = (char)(c8 | c9);
                cArray[n++] = c10;
            }
            ++n2;
        }
        String string = new String(cArray, 0, n);
        return string;
    }

    /**
     * Builds a mutable call site whose first target runs bootstrapConstant. The site's own
     * arguments are collected into an Object[] after the fixed lookup, site and name, and
     * explicitCastArguments adapts the handle's types to methodType.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        MutableCallSite callSite = new MutableCallSite(methodType);
        try {
            MethodHandle methodHandle = SliderElement.bootstrapConstantHandle().asCollector(Object[].class, methodType.parameterCount());
            Object[] objectArray = new Object[]{lookup, callSite, string};
            callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodHandle, 0, objectArray), methodType));
        }
        catch (Exception exception) {
            // Any linkage failure is wrapped with the site's name and type for context.
            throw new RuntimeException("flashy/Jv" + " : " + string + " : " + methodType.toString(), exception);
        }
        return callSite;
    }

    /**
     * Returns the plaintext for an index hidden in n. The real index is n XOR (low 15 bits of l)
     * XOR 2687. The same l, cut into eight big-endian bytes, is the DES key. The first call per
     * index decrypts and caches, and later calls return the cache.
     */
    private static String decodeString(int n, long l) {
        try {
            n ^= (int)(l & 0x7FFFL) ^ 2687;
            if (SliderElement.decodedStrings[n] == null) {
                Object[] objectArray;
                try {
                    Long threadId = Thread.currentThread().getId();
                    objectArray = (Object[])threadCiphers.get(threadId);
                    // The cipher objects are created lazily, one set per calling thread.
                    if (objectArray == null) {
                        objectArray = new Object[]{Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8])};
                        threadCiphers.put(threadId, objectArray);
                    }
                } catch (Exception exception) {
                    throw new RuntimeException("flashy/Jv", exception);
                }
                byte[] byArray = new byte[8];
                byArray[0] = (byte)(l >>> 56);
                int n2 = 1;
                while (n2 < 8) {
                    byArray[n2] = (byte)(l << n2 * 8 >>> 56);
                    ++n2;
                }
                DESKeySpec dESKeySpec = new DESKeySpec(byArray);
                SecretKey secretKey = ((SecretKeyFactory)objectArray[1]).generateSecret(dESKeySpec);
                ((Cipher)objectArray[0]).init(2, secretKey, (IvParameterSpec)objectArray[2]);
                byte[] bytes = SliderElement.encodedStrings[n].getBytes("ISO-8859-1");
                SliderElement.decodedStrings[n] = SliderElement.decodeBytes(((Cipher)objectArray[0]).doFinal(bytes));
            }
            return SliderElement.decodedStrings[n];
        } catch (Throwable throwable) {
            throw SliderElement.rethrow(throwable);
        }
    }

    public SliderElement(Panel2 panel2, Setting setting, double d, double d2, double d3, double d4) {
        super(panel2, setting, d, d2, d3, d4);
        // The x offset d cancels out, leaving width - 90. For example, width 190 gives a 100 px
        // track.
        this.trackWidth = d + (double)this.width - 10.0 - (d + 80.0);
        this.model2 = (BoundedValue)setting;
        // The fill is proportional to the value's place in [min, max]. For example, with min 0,
        // max 10, value 2.5 and a 100 px track, the fill is 100 / 10 × 2.5 = 25 px.
        this.fillWidth = this.trackWidth / (this.model2.getMax() - this.model2.getMin()) * ((Double)this.model2.getValue() - this.model2.getMin());
    }

    @Override
    public void initGui() {
        this.changed = false;
    }

    /**
     * Returns its argument unchanged.
     */
    private static FlashyException wrapException(FlashyException flashyException) {
        return flashyException;
    }

    /**
     * Re-syncs the fill with the model's current value, using the same formula as the constructor.
     */
    public void recalculate() {
        this.fillWidth = this.trackWidth / (this.model2.getMax() - this.model2.getMin()) * ((Double)this.model2.getValue() - this.model2.getMin());
    }

    @Override
    public boolean onPress(int n) {
        long l = cipherKey ^ (0x6b943d8ef2ab7d0dL ^ 0x6b947a59f91922e5L);
        // A left click (button 0) inside the thin band around the track, from height/2 - 12 to
        // height/2 + 2 and spanning the track's x range, starts a drag. It returns early and
        // leaves editing as it was.
        if (n == 0 && this.handler.isMouseInside((double)this.handler.getX() + this.posX + 80.0, (double)this.handler.getX() + this.posX + (double)this.width - 10.0, (double)this.handler.getY() + (double)this.posY + (double)this.height / 2.0 - 12.0, (double)this.handler.getY() + (double)this.posY + (double)this.height / 2.0 + 2.0)) {
            this.changed = true;
            return true;
        }
        // A click outside the track's columns over the full row height cancels dragging and
        // editing and drops typed text. The press then goes to other elements.
        if (!this.handler.isMouseInside((double)this.handler.getX() + this.posX + 80.0, (double)this.handler.getX() + this.posX + (double)this.width - 10.0, (double)this.handler.getY() + (double)this.posY, (double)this.handler.getY() + (double)this.posY + (double)this.height)) {
            this.changed = false;
            this.editing = false;
            this.text = "";
            return false;
        }
        // Inside the row but off the drag band, button 1 enters edit mode and any other button
        // leaves it.
        this.editing = n == 1;
        return true;
    }

    @Override
    public void onMove(double d, double d2) {
        long l = cipherKey ^ (0xe6586806071b5063L ^ 0xe6585f18bd484f53L);
        boolean bl = Flags.isEnabled();
        // Positions are kept relative to the handler origin so that onPress can rebuild the same
        // hit rectangles next frame.
        this.posX = d - (double)this.handler.getX();
        this.posY = d2 - (double)this.handler.getY();
        if (bl) {
            FontRegistry.font14pt10.drawString(this.getModel().getName(), d + 6.0, d2 + (double)this.height / 2.0 - 5.5, this.handler.toColor(255, 255, 255));
            ShapeRenderer.drawRect(d + 80.0, d2 + (double)this.height / 2.0 - 6.0, d + (double)this.width - 10.0, d2 + (double)this.height / 2.0 - 4.0, new Color(54, 56, 56).getRGB());
            // The filled part shares the background track's y span and ends fillWidth px after the
            // track start.
            ShapeRenderer.drawRect(d + 80.0, d2 + (double)this.height / 2.0 - 6.0, d + 80.0 + this.fillWidth, d2 + (double)this.height / 2.0 - 4.0, this.handler.toColor(153, 51, 255));
            if (this.editing) {
                // While editing, the typed text with a cursor underscore and the unit label is
                // centred on the track. Otherwise the value rounded to 2 places is centred at the
                // fill's end.
                FontRegistry.font12pt9.drawCenteredString(String.valueOf(this.text) + "_" + this.model2.getLabel2(), (float)(d + 80.0 + this.trackWidth / 2.0), (float)(d2 + (double)this.height / 2.0 - 2.0), this.editing ? this.handler.toColor(255, 255, 255) : this.handler.toColor(255, 255, 255));
            } else {
                FontRegistry.font12pt9.drawCenteredString(String.valueOf(RandomUtil.roundTo(((Double)this.model2.getValue()).doubleValue(), 2)) + this.model2.getLabel2(), (float)(d + 80.0 + this.fillWidth), (float)(d2 + (double)this.height / 2.0), this.editing ? this.handler.toColor(255, 255, 255) : this.handler.toColor(255, 255, 255));
            }
        } else {
            FontRegistry.font14pt10.drawCenteredString(this.getModel().getName(), (float)(d + 6.0 + (d2 + (double)this.height / 2.0 - 5.5)), (float)(d2 + (double)this.height / 2.0), this.handler.toColor(255, 255, 255));
        }
        boolean bl2;
        if (bl) {
            // When the handler reports open, both flags reset and the frame ends before any drag
            // or tooltip work.
            if (this.handler.isOpen()) {
                this.changed = false;
                this.editing = false;
                return;
            }
            // Typing takes priority, so a drag is cancelled while editing.
            if (this.editing) {
                this.changed = false;
            }
            bl2 = this.changed;
        } else {
            bl2 = this.handler.isOpen();
        }
        if (bl2) {
            // d4 is the mouse offset from the track start. The fill is clamped to the track, and
            // the value is mapped linearly and clamped to [min, max]. For example, with min 0, max
            // 10, a 100 px track and the mouse 37 px in, d5 is 3.7.
            double d4 = this.handler.getMouseX() - d - 80.0;
            this.fillWidth = RandomUtil.clamp(d4, 0.0, this.trackWidth);
            double d5 = RandomUtil.clamp(this.model2.getMin() + (this.model2.getMax() - this.model2.getMin()) * (d4 / this.trackWidth), this.model2.getMin(), this.model2.getMax());
            double d6 = 0.0;
            // 0: add the next step, 1: check against the maximum, 2: snap to the nearest tick
            int state;
            // The tick list is built only on the first frame of a drag. Later frames go straight
            // to snapping.
            if (bl && !this.ticks.isEmpty()) {
                state = 2;
            } else {
                d6 = this.model2.getMin();
                this.ticks.add(d6);
                state = bl ? 1 : 0;
            }
            while (true) {
                if (state == 0) {
                    d6 += this.model2.getStep();
                    this.ticks.add(d6);
                    state = 1;
                } else if (state == 1) {
                    // States 0 and 1 alternate: ticks run min, min+step, … and stop after the
                    // first tick at or above max, which can overshoot max.
                    state = d6 < this.model2.getMax() ? 0 : 2;
                } else {
                    // -1.0 marks "no nearest tick yet". Each tick then replaces d6 only if it is
                    // strictly closer to d5, so ties keep the earlier tick. For example, with step
                    // 0.5 and d5 = 3.7, the result is 3.5, which is 0.2 away against 0.3 for 4.0.
                    d6 = -1.0;
                    Iterator iterator = this.ticks.iterator();
                    if (bl) {
                        while (iterator.hasNext()) {
                            Double d7 = (Double)iterator.next();
                            if (d6 == -1.0) {
                                d6 = d7;
                            } else if (RandomUtil.absDifference(d5, d7.doubleValue()) < RandomUtil.absDifference(d5, d6)) {
                                d6 = d7;
                            }
                        }
                        this.model2.setValue(d6);
                        break;
                    }
                    this.ticks.add(d6);
                    state = 1;
                }
            }
        } else {
            // When no drag is active, the fill follows the model and the ticks are discarded, so
            // the next drag rebuilds them from the current min, max and step.
            this.recalculate();
            this.ticks.clear();
        }
        if (bl) {
            // The tooltip appears only while the mouse is over the setting's name, with 4 px of
            // padding around it.
            if (!this.handler.isMouseInside(this.handler.getX() + this.posX + 4.0, this.handler.getX() + this.posX + 8.0 + FontRegistry.font12pt9.getWidth(this.getModel().getName()), this.handler.getY() + this.posY + (double)this.height / 2.0 - 7.5, this.handler.getY() + this.posY + (double)this.height / 2.0 - 3.5 + FontRegistry.font12pt9.getStringHeight(this.getModel().getName()))) return;
        }
        String object = this.getModel().getLabel();
        // The label is wrapped to lines of at most 102 px.
        ArrayList arrayList = new ArrayList(FontRegistry.font14pt10.wrapLines(object, 102.0));
        int n = arrayList.size();
        if (bl) {
            if (n > 1) {
                // The box width is that of the widest wrapped line, and its height is 8 px per
                // line. Each line is drawn at 8 px times its list index.
                double d9 = -1.0;
                Iterator iterator = arrayList.iterator();
                while (iterator.hasNext()) {
                    String line = (String)iterator.next();
                    if (FontRegistry.font12pt9.getWidth(line) > d9) {
                        d9 = FontRegistry.font12pt9.getWidth(line);
                    }
                }
                ShapeRenderer.drawRect(this.handler.getMouseX() + 4.0, this.handler.getMouseY(), this.handler.getMouseX() + 4.0 + d9, this.handler.getMouseY() + 8 * arrayList.size(), this.handler.toColor(191, 191, 191));
                iterator = arrayList.iterator();
                while (iterator.hasNext()) {
                    String line = (String)iterator.next();
                    FontRegistry.font12pt9.drawString(line, this.handler.getMouseX() + 5.0, this.handler.getMouseY() + 2.0 + arrayList.indexOf(line) * 8, this.handler.toColor(255, 255, 255));
                }
                return;
            }
            // A single line is measured directly to size the box.
            n = FontRegistry.font12pt9.getWidth(object);
        }
        ShapeRenderer.drawRect(this.handler.getMouseX() + 4.0, this.handler.getMouseY(), this.handler.getMouseX() + 4.0 + n, this.handler.getMouseY(), this.handler.toColor(191, 191, 191));
        FontRegistry.font12pt9.drawString(object, this.handler.getMouseX() + 5.0, this.handler.getMouseY() + 2.0, this.handler.toColor(255, 255, 255));
    }

    /**
     * Throws any Throwable without declaring it, because the inferred T erases to an unchecked
     * throw. The declared return type lets callers write "throw rethrow(t)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links the bootstrapConstant handle once and caches it in slot 0. A lookup failure is stored
     * as a LinkageError, which get() rethrows on every call.
     */
    private static MethodHandle bootstrapConstantHandle() {
        LinkageCell linkageCell = LinkageCell.cells.get(0);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(0, MethodHandles.lookup().findStatic(SliderElement.class, "", SliderElement.bootstrapConstantType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linkageCell = LinkageCell.keep(0, null, LinkageCell.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(0, null, linkageError);
            }
        }
        return (MethodHandle)linkageCell.get();
    }

    private static MethodType bootstrapConstantType() {
        Class[] classArray = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, classArray);
    }

    /**
     * Decodes a string through call site slot 1. The first call links the site via
     * bootstrapCallSite, and invokeExact requires the exact (int, long)String types.
     */
    private static String decodeStringSite(int n, long l) {
        LinkageCell linkageCell = LinkageCell.cells.get(1);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(1, LinkageCell.site(SliderElement.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", SliderElement.decodeStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(1, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Caches the bootstrapCallSite handle in slot 2, storing failures the same way as slot 0.
     */
    private static MethodHandle bootstrapCallSiteHandle() {
        LinkageCell linkageCell = LinkageCell.cells.get(2);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(2, MethodHandles.lookup().findStatic(SliderElement.class, "", SliderElement.bootstrapCallSiteType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linkageCell = LinkageCell.keep(2, null, LinkageCell.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(2, null, linkageError);
            }
        }
        return (MethodHandle)linkageCell.get();
    }

    private static MethodType bootstrapCallSiteType() {
        Class[] classArray = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, classArray);
    }

    private static MethodType decodeStringType() {
        Class[] classArray = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, classArray);
    }

    /**
     * Same as decodeStringSite, but through its own site in slot 3, so the two callers cache
     * different strings.
     */
    private static String decodeStringSecondSite(int n, long l) {
        LinkageCell linkageCell = LinkageCell.cells.get(3);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(3, LinkageCell.site(SliderElement.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", SliderElement.decodeStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Holds one-time linkage results: either a value or the LinkageError from trying to produce
     * it.
     */
    private static final class LinkageCell {
        /**
         * Slot 0 is the bootstrapConstant handle, 1 and 2 are the two string sites and the
         * bootstrapCallSite handle in that order, and 3 is the second string site.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        static LinkageCell keep(int n, Object object, LinkageError linkageError) {
            // compareAndSet lets only the first racing thread store a cell. Every caller then gets
            // whichever cell won.
            LinkageCell.cells.compareAndSet(n, null, new LinkageCell(object, linkageError));
            return LinkageCell.cells.get(n);
        }

        LinkageCell(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        Object get() {
            // A stored failure is thrown again on each access instead of retrying the link.
            if (this.error != null) throw this.error;
            return this.value;
        }

        /**
         * Runs a bootstrap handle and checks that the result is a CallSite whose target type
         * equals the MethodType given as the third argument. Non-Error failures become
         * BootstrapMethodError.
         */
        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)object).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                // The handle must take a Lookup first and at least two parameters. Its result is
                // passed through identity on the class given as the third argument, which casts it
                // to that type.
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
         * Turns a reflective exception into the matching LinkageError. An existing LinkageError
         * cause is returned as is. Otherwise IllegalAccess, NoSuchMethod and NoSuchField map to
         * their Error forms, with IncompatibleClassChangeError as the fallback.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                incompatibleClassChangeError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                incompatibleClassChangeError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                incompatibleClassChangeError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            incompatibleClassChangeError.initCause(reflectiveOperationException.getCause() != null ? reflectiveOperationException.getCause() : reflectiveOperationException);
            return incompatibleClassChangeError;
        }

        /**
         * Throws any Throwable without declaring it, like rethrow.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
