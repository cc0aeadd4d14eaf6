/*
 * Shows a settings screen with eight action slots in a two-column grid, two buttons below them,
 * and a tooltip for the slot held under the mouse. Clicking a slot asks the ActionController to
 * cycle that slot's binding and refreshes its text. The two lower buttons save the settings, then
 * either return to the parent screen or open an item list. Each shown string comes from
 * decodeString, which DES-decrypts one of 57 entries prepared by the static block and caches it by
 * index. Each method XORs the class-wide cipherSeed with its own constant to get its key, so
 * cipherSeed must be initialized before the static block, which its earlier position guarantees.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;


public class OptionsScreen extends BaseScreen implements ToggleListener {

    /**
     * Class-wide seed that every key in this class is derived from; it is computed from ClassKeys
     * for this exact class, so the XOR constants used below only give working keys together with
     * it.
     */
    private static final long cipherSeed = ClassKeys.forClass(0x25fadda9710c9949L ^ 0x7dff5f2d947c8a1aL,
            0xaea3facb7fde8b35L ^ 0x4b7b0c7ea6864f7fL, MethodHandles.lookup().lookupClass())
            .derive(0xc26c3f40e6bd46cbL ^ 0xc26c76820e6bfd1dL);
    /**
     * Heading drawn centered at y = 20 on every hover pass; the constructor fills it from
     * decodeString.
     */
    protected String label;
    /**
     * Time in milliseconds when the mouse last moved more than 5 pixels; the tooltip waits 700 ms
     * from this point.
     */
    private long lastMoveTime;
    /**
     * Screen shown again when the button with index 200 is clicked.
     */
    private BaseScreen parent;
    /**
     * Supplies each static slot's text and changes a slot's binding when it is clicked.
     */
    private ActionController controller;

    /**
     * Ciphertexts indexed by the values decodeString derives; filled once in the static block and
     * never written again.
     */
    private static final String[] lookupNames;
    /**
     * Maps a thread id to that thread's Object[3] of cipher, key factory and all-zero IV, so
     * decodeString creates them only once per thread.
     */
    private static final Map threadCiphers;
    /**
     * Plaintexts filled lazily by decodeString; a null slot means that index has not been
     * decrypted yet.
     */
    private static final String[] decodedCache;

    static {
        threadCiphers = new HashMap(13);
        try {
            // The DES key is the eight bytes of this seed, most significant first, e.g. seed
            // 0x0102030405060708 gives bytes 01 through 08.
            long seed = cipherSeed ^ (0x390ff638e0b2f61dL ^ 0x390fd7b7a645f0c5L);
            Cipher bc = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            for (int j = 1; j < 8; ++j) {
                keyBytes[j] = (byte) (seed << j * 8 >>> 56);
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey key = skf.generateSecret(spec);
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes, the same setup
            // decodeString uses per thread.
            bc.init(2, key, new IvParameterSpec(new byte[8]));
            String[] tmp = new String[57];
            int ti = 0;

            // Two packed blobs; every chunk after the first is preceded by a char holding its length
            String blob = "";
            int length = blob.length();
            int chunk = 64;
            // pos starts at -1 because the loop increments it first, which also steps over the
            // length char in front of each later chunk.
            int pos = -1;
            boolean lastBlob = false;
            while (true) {
                pos++;
                byte[] raw = blob.substring(pos, pos + chunk).getBytes("ISO-8859-1");
                // Each chunk's chars are taken as single ISO-8859-1 bytes, decrypted, turned back
                // into chars by decodeBytes and interned before being stored in order.
                String str = decodeBytes(bc.doFinal(raw)).intern();
                tmp[ti++] = str;
                // After a chunk, the char at pos gives the length of the next chunk; when the blob
                // is used up, the loop switches once to the second blob with a first chunk of 72,
                // and stops after that.
                if ((pos += chunk) < length) {
                    chunk = blob.charAt(pos);
                    continue;
                }
                if (lastBlob) {
                    break;
                }
                lastBlob = true;
                blob = "";
                length = blob.length();
                chunk = 72;
                pos = -1;
            }
            lookupNames = tmp;
            // Sized to match lookupNames so every index decodeString computes has a cache slot.
            decodedCache = new String[57];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Order sets grid position: even entries go to the left column, odd entries to the right, two
     * per row.
     */
    private static final ActionType[] actionTypes = {
        ActionType.TOP_LEFT, ActionType.TOP_RIGHT, ActionType.SECOND_ROW_LEFT, ActionType.SECOND_ROW_RIGHT,
        ActionType.THIRD_ROW_LEFT, ActionType.THIRD_ROW_RIGHT, ActionType.BOTTOM_LEFT, ActionType.BOTTOM_RIGHT
    };

    /**
     * Draws the background, heading and buttons, then shows a tooltip once the mouse has stayed
     * within 5 pixels for at least 700 ms. Moving further resets the anchor point and the timer.
     * The 300 by 94 box sits below the grid when the mouse is in its upper part, e.g. with height
     * 240, ty starts at 35 and becomes 140 for mouseY up to 133. It is skipped when no button is
     * hit or namesFor returns null.
     */
    @Override
    public void onHover(int mouseX, int mouseY, float partialTicks) {
        drawBackground();

        this.drawCenteredString(this.FontRenderer2, this.label, 
            (float) (this.width / 2), 
            20, 
            0xFFFFFF);
        super.onHover(mouseX, mouseY, partialTicks);

        if (Math.abs(mouseX - lastX) <= 5 && 
            Math.abs(mouseY - lastY) <= 5) {
            
            if (System.currentTimeMillis() >= lastMoveTime + 700) {
                int tx = this.width / 2 - 150;
                int ty = this.height / 6 - 5;

                if (mouseY <= ty + 98) {
                    ty += 105;
                }

                int tooltipX = tx + 150 + 150;
                int tooltipY = ty + 84 + 10;
                Button hovered = findEntityAt(mouseX, mouseY);
                if (hovered != null) {
                    // Only the text before the first colon picks the tooltip, so a slot's current
                    // value shown after the colon doesn't change the lookup.
                    String[] array = namesFor(beforeSeparator(hovered.text));
                    if (array == null) {
                        return;
                    }
                    drawGradientRect(tx, ty, tooltipX, tooltipY, 0xE0000000, 0xE0000000);
                    // Each tooltip line is drawn 11 pixels below the previous one, starting 5
                    // pixels inside the box.
                    for (int j = 0; j < array.length; ++j) {
                        String s = array[j];
                        this.FontRenderer2.drawString(s, 
                            (float) (tx + 5), 
                            (float) (ty + 5 + 
                                j * 11), 
                            0xDDDDDD);
                    }
                }
            }
        } else {
            lastX = mouseX;
            lastY = mouseY;
            lastMoveTime = System.currentTimeMillis();
        }
    }

    /**
     * When active is true the global settings are reset before this screen is displayed again.
     */
    @Override
    public void onToggle(boolean active, int keyCode) {
        if (active) {
            Client.settings.reset();
        }
        Client.displayScreen(this);
    }

    /**
     * Disabled buttons are ignored. A static slot below index 200 cycles its binding by one step
     * and reloads its text. Index 200 saves and returns to parent. Index 210 saves and opens an
     * ItemListView. Any enabled button whose index differs from NO_RELAYOUT's ordinal then
     * recomputes the scaled size and resizes this screen.
     */
    @Override
    protected void handleEntity(Button button) {
        long key = cipherSeed ^ (0x60f614b055b33365L ^ 0x60f634df397203a2L);
        if (!button.enabled) return;
        if (button.index < 200 && (button instanceof StaticSlot)) {
            StaticSlot slot = (StaticSlot) button;
            controller.cycle(slot.getBinding(), 1);
            button.text = controller.getText(ActionType.byId(button.index));
        }

        if (button.index == 200) {
            Client.settings.save();
            Client.displayScreen(parent);
        }
        
        if (button.index == 210) {
            Client.settings.save();
            ItemListView menu = new ItemListView(
                this, 
                decodeString(924915671 ^ 924919710, 0x4b041a4723d06ad5L ^ 0x4058d00251710009L ^ key), 
                "", 
                9999
            );
            Client.displayScreen(menu);
        }

        if (button.index != ActionType.NO_RELAYOUT.ordinal()) {
            // The ScaleFactors instance is not kept; creating it is what lets the static getters
            // below return the current base size.
            new ScaleFactors(Client);
            int baseX = ScaleFactors.getBaseX();
            int baseY = ScaleFactors.getBaseY();
            this.resize(Client, baseX, baseY);
        }
    }

    /**
     * When Flags.isActive() returns true, the name is checked against each decoded key in turn and
     * the matching list of lines is returned, or null if none matches. The last key sets equals to
     * 6, which falls through to the shared six-line list. When Flags.isActive() returns false, the
     * chain is skipped and the array is sized by the first comparison's result of 1 or 0.
     */
    private String[] namesFor(String name) {
        long key = cipherSeed ^ (0xcf3295adfc728832L ^ 0xcf32b12a7edf1b96L);
        boolean active = !Flags.isActive();

        int equals = name.equals(decodeString(-568320519 ^ -568302230,
                0xff452c49d423dd70L ^ 0x9b2df1b3c74c5c33L ^ key)) ? 1 : 0;
        // With the flag set, the lookup skips to the last list, sized by the first match
        if (!active) {
            if (equals != 0) {
                return new String[]{
                    decodeString(1922880176 ^ 1922862988, 0x769abe44449d5768L ^ 0x32e7e64385cf3a8L ^ key),
                    decodeString(1579700636 ^ 1579700740, 0xe52b8721cd6cfe52L ^ 0xfb92a5b564b0042aL ^ key),
                    decodeString(-755459448 ^ -755450196, 0x9894fbf575675697L ^ 0xe417dfa446208b6cL ^ key)
                };
            }
            equals = name.equals(decodeString(-1949902203 ^ -1949903280,
                    0xbda4118e913f6bdaL ^ 0xfae3a354d1fd9ee0L ^ key)) ? 1 : 0;
            if (equals != 0) {
                return new String[]{
                    decodeString(-1441266358 ^ -1441267148, 0xf40391585f899cb9L ^ 0xfd3e40f3bcf1e22eL ^ key),
                    decodeString(1348780299 ^ 1348766398, 0x5263ba33c3b33a62L ^ 0x2da30a6211470814L ^ key),
                    decodeString(828948731 ^ 828937354, 0x6b5f28cb492427a5L ^ 0x37fafbc8aaed8a2cL ^ key),
                    decodeString(-1828483338 ^ -1828470307, 0x5acbae9eeda42b7dL ^ 0x3550e5ede4439db0L ^ key),
                    decodeString(-988893719 ^ -988881683, 0xb12b5b0c047ea933L ^ 0xb792fc60a6a9a1feL ^ key),
                    decodeString(1469750190 ^ 1469763139, 0x837da49131e4f9ecL ^ 0xe7cc85d64a7fd5c1L ^ key),
                    decodeString(533778491 ^ 533787624, 0xb426b7029803862aL ^ 0xca6f7ba82ee65c24L ^ key),
                    decodeString(89768785 ^ 89782519, 0x10d15f073d0300c2L ^ 0x210b6e6ae8a2c29fL ^ key)
                };
            }
            equals = name.equals(decodeString(1545628793 ^ 1545631578,
                    0x70f2aa6dda986cceL ^ 0x1a3b4e9f58398e0aL ^ key)) ? 1 : 0;
            if (equals != 0) {
                return new String[]{
                    decodeString(-213632980 ^ -213631946, 0x9d0ad5a5ed1ad8c4L ^ 0xf20811dcb1f3a53cL ^ key),
                    decodeString(-1937120760 ^ -1937135103, 0x1776eb17a3f2343dL ^ 0x6b35da7f6bdc05c6L ^ key),
                    decodeString(-921639317 ^ -921665415, 0x76d5049e7110dd04L ^ 0x5077ebc9f10842d2L ^ key),
                    decodeString(-887237683 ^ -887256292, 0xab5b2e3f02cd09e4L ^ 0xf473c15d13eaa8f2L ^ key),
                    decodeString(-924465152 ^ -924483474, 0xca21ff214ef67539L ^ 0xa71219a3a11144a3L ^ key)
                };
            }
            equals = name.equals(decodeString(-789129955 ^ -789146927,
                    0xba26ed50d36feb20L ^ 0xe93545d7dde75502L ^ key)) ? 1 : 0;
            if (equals != 0) {
                return new String[]{
                    decodeString(1197842307 ^ 1197860183, 0x525fda84f8fa9e53L ^ 0x508cedfe0ef41d7dL ^ key),
                    decodeString(-1297616298 ^ -1297618123, 0xaa7bb0dbb070685L ^ 0x1c91a9c20c8f6619L ^ key),
                    decodeString(-1936508720 ^ -1936520460, 0x52633080f90d1ef1L ^ 0x268b0c902deb5510L ^ key),
                    decodeString(1275134730 ^ 1275152566, 0x120fe55166871790L ^ 0x5d789528a1ac25d1L ^ key),
                    decodeString(140419599 ^ 140432236, 0xa8ead127cadc682L ^ 0x42cf696e29144e12L ^ key),
                    decodeString(758232157 ^ 758243905, 0xd937dc2bb8868875L ^ 0x97f0e2c2570b279cL ^ key)
                };
            }
            equals = name.equals(decodeString(-1384780194 ^ -1384796800,
                    0xc46c4f9f228e1e38L ^ 0xe546905722a12427L ^ key)) ? 1 : 0;
            if (equals != 0) {
                return new String[]{
                    decodeString(-1888730078 ^ -1888725652, 0xf17682a63d207bbbL ^ 0xef6202187fdd133dL ^ key),
                    decodeString(-954505315 ^ -954520575, 0xb1cba1018e2eccebL ^ 0xf79b0b428559feacL ^ key),
                    decodeString(1691199379 ^ 1691211240, 0xe81886636e65021fL ^ 0xb0ff640f614f098cL ^ key),
                    decodeString(-339375958 ^ -339373534, 0x78e56f0f543b397aL ^ 0x4d722ecb3542da3dL ^ key),
                    decodeString(-1849878776 ^ -1849866549, 0xccf5405a89d5476L ^ 0x2cbc8e9586e2fc50L ^ key)
                };
            }
            equals = name.equals(decodeString(-1961020485 ^ -1961003135,
                    0x114e1b809b8e1203L ^ 0x5f9c11a620282fc7L ^ key)) ? 1 : 0;
            if (equals != 0) {
                return new String[]{
                    decodeString(1375466127 ^ 1375447823, 0xccc49e5daa846a7fL ^ 0xea2cd7c9abf9ca26L ^ key),
                    decodeString(-1713943620 ^ -1713946312, 0x666a316f05f39865L ^ 0x25052ee9eb23eb2bL ^ key),
                    decodeString(-398572307 ^ -398560693, 0x8921eb26a6612f8dL ^ 0xa7b27bf6990960f3L ^ key),
                    decodeString(50089108 ^ 50071438, 0x864e9bc740fbc54bL ^ 0xa243f5c28109f7b5L ^ key),
                    decodeString(1491426960 ^ 1491431993, 0x2409aef1b1cc34abL ^ 0x3e927907a87061e8L ^ key)
                };
            }
            equals = name.equals(decodeString(-1748390867 ^ -1748394065,
                    0xfd050c2af720b39bL ^ 0xc18d3160862bf9dbL ^ key)) ? 1 : 0;
            if (equals != 0) {
                return new String[]{
                    decodeString(789611627 ^ 789625592, 0x224827ab16778900L ^ 0xd4f14d28c9dce70L ^ key),
                    decodeString(1164080121 ^ 1164067484, 0x47f5070b0ee1e5c0L ^ 0x6ec7593170042d52L ^ key),
                    decodeString(-153152959 ^ -153155381, 0x31d076c30dca4aa9L ^ 0xe02e22e024129ffL ^ key),
                    decodeString(540799040 ^ 540773889, 0x939ff3c9c1f4cedcL ^ 0x953fe37dc91dc956L ^ key),
                    decodeString(-481670280 ^ -481686770, 0xfe7d5a1eed4b0d9dL ^ 0x98367e55bc0a341bL ^ key)
                };
            }
            equals = name.equals(decodeString(-257139971 ^ -257142278,
                    0xb87cec5616ccf8aaL ^ 0x8aa65fad3a3d8a77L ^ key)) ? 1 : 0;
            if (equals != 0) {
                return new String[]{
                    decodeString(-655917461 ^ -655935142, 0xade5fac07f248f8L ^ 0xd559f69c9307605L ^ key)
                };
            }
            equals = name.equals(decodeString(1631744356 ^ 1631739272,
                    0x9015dfb1e9182b89L ^ 0xfc03a5f4065bfeabL ^ key)) ? 1 : 0;
            if (equals == 0) {
                return null;
            }
            equals = 6;
        }
        String[] arr = new String[equals];
        arr[0] = decodeString(-2076164447 ^ -2076168830, 0xf128b7ed0c205eb1L ^ 0xf28a84a2d82a346bL ^ key);
        arr[1] = decodeString(-1549983788 ^ -1549991802, 0x3ecdbe3e5edcc088L ^ 0x396fa4366acfa636L ^ key);
        arr[2] = decodeString(164146319 ^ 164155195, 0x2233707cc8c9ee7aL ^ 0x16e787017098f423L ^ key);
        arr[3] = decodeString(-1131310323 ^ -1131302676, 0x5559cdf99b1d4c25L ^ 0x46dae2da0082962fL ^ key);
        arr[4] = decodeString(2026670626 ^ 2026678315, 0x1d898d16b3636315L ^ 0x5d8b711cede3b8fdL ^ key);
        arr[5] = decodeString(242163415 ^ 242165051, 0x9a4d7934f09d748L ^ 0x668b1c45bc831555L ^ key);
        return arr;
    }

    /**
     * Returns the first button in list order whose box contains the point, using half-open bounds,
     * so a point on the right or bottom edge misses; getWidth() is used for width but the height
     * field directly.
     */
    private Button findEntityAt(int x, int y) {
        for (int i = 0; i < buttonList.size(); ++i) {
            Button k = (Button) buttonList.get(i);
            int sx = k.getWidth();
            int sy = k.height;
            boolean hit = x >= k.x && y >= k.y && x < k.x + sx && y < k.y + sy;
            if (hit) return k;
        }
        return null;
    }

    /**
     * Lays out eight slots 160 pixels apart across and 21 down. For example, width 400 and height
     * 240 put slot 0 at (45, 30) and slot 5 at (205, 72). Animated action types get an
     * AnimatedSlot with no text from the controller. Button 210 sits 44 pixels above button 200,
     * which is at height / 6 + 179.
     */
    @Override
    public void spawnEntities() {
        long key = cipherSeed ^ (0x5a3ff3e809fcf4fbL ^ 0x5a3fe6f5a29f7f26L);
        int i = 0;
        for (ActionType k : actionTypes) {
            int px = width / 2 - 155 + i % 2 * 160;
            int py = height / 6 + 21 * (i / 2) - 10;
            if (!k.isAnimated()) {
                buttonList.add(new StaticSlot(k.getId(), px, py, k, controller.getText(k)));
            } else {
                buttonList.add(new AnimatedSlot(k.getId(), px, py, k));
            }
            i++;
        }
        buttonList.add(new Button(
            210,
            width / 2 - 100,
            height / 6 + 168 + 11 - 44,
            decodeString(941706759 ^ 941702821, 0x659ac21cf36aa59fL ^ 0x142affb5d245b482L ^ key)
        ));
        buttonList.add(new Button(
            200,
            width / 2 - 100,
            height / 6 + 168 + 11,
            StringFormatter.format(decodeString(1214371201 ^ 1214374997, 0x7381c3772b4902f4L ^ 0x5e557fd76355d294L ^ key), new Object[0])
        ));
    }

    /**
     * Stores the screen to return to and the controller that supplies slot text, and fills the
     * heading; the tooltip anchor and timer start at zero.
     */
    public OptionsScreen(BaseScreen parent, ActionController worldCtrl) {
        long key = cipherSeed ^ (0xc721f9e25ee176e6L ^ 0xc721c3e182a88c32L);
        this.label = decodeString(-195324581 ^ -195307950, 0xdc97d6716698b7b9L ^ 0xe61a61ae4c51641eL ^ key);
        this.lastX = 0;
        this.lastY = 0;
        this.lastMoveTime = 0L;
        this.parent = parent;
        this.controller = worldCtrl;
    }
    private int lastX;
    private int lastY;

    // String decoding and static init helpers

    private String beforeSeparator(String s) {
        // Returns the text before the first colon, or the whole string when there is none, e.g.
        // "Speed: 2" gives "Speed".
        int idx = s.indexOf(':');
        return (idx < 0) ? s : s.substring(0, idx);
    }

    /**
     * Decodes a UTF-8-style byte sequence into chars. Bytes below 192 pass through as they are.
     * Bytes from 192 to 223 join the next byte, e.g. 0xC3 0xA9 gives ((3 << 6) | 0x29) = 0xE9.
     * Higher bytes join the next two only when two more bytes remain. The returned string is
     * trimmed to the chars produced.
     */
    private static String decodeBytes(final byte[] b) {
        int ci = 0;
        final int len = b.length;
        final char[] out = new char[len];

        for (int i = 0; i < len; i++) {
            int b0 = 255 & b[i];

            if (b0 < 192) {
                out[ci++] = (char) b0;
                continue;
            }
            if (b0 < 224) {
                b0 = (b0 & 31) << 6;
                b0 |= (b[++i] & 63);
                out[ci++] = (char) b0;
                continue;
            }
            if (i < len - 2) {
                b0 = (b0 & 15) << 12;
                b0 |= (b[++i] & 63) << 6;
                b0 |= (b[++i] & 63);
                out[ci++] = (char) b0;
            }
        }
        return new String(out, 0, ci);
    }

    // Decrypts one lookup string on first use; cipher objects are kept per thread
    private static String decodeString(final int hashKey, final long seed) {
        try {
            // The cache index mixes the call-site int with the low 15 bits of the seed and a fixed
            // constant, so each call site's pair of values selects one of the 57 entries.
            final int idx = hashKey ^ (int) (seed & 0x7FFF) ^ 3113;
            if (decodedCache[idx] == null) {
                Object[] cache;
                try {
                    Long threadId = Thread.currentThread().getId();
                    cache = (Object[]) threadCiphers.get(threadId);
                    if (cache == null) {
                        cache = new Object[3];
                        cache[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cache[1] = SecretKeyFactory.getInstance("DES");
                        cache[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(threadId, cache);
                    }
                } catch (Exception e) {
                    // Only failures while creating the cipher objects are wrapped here; later
                    // failures reach the outer catch and are rethrown unchanged.
                    throw new RuntimeException("flashy/Fs", e);
                }

                byte[] keyBytes = new byte[8];
                // Same big-endian key layout as the static block, but taken from the per-call
                // seed, so each entry has its own DES key.
                keyBytes[0] = (byte) (seed >>> 56);
                for (int j = 1; j < 8; j++) {
                    keyBytes[j] = (byte) (seed << j * 8 >>> 56);
                }

                final DESKeySpec spec = new DESKeySpec(keyBytes);
                final SecretKey key = ((SecretKeyFactory) cache[1]).generateSecret(spec);

                ((Cipher) cache[0]).init(2, key, (IvParameterSpec) cache[2]);
                byte[] bytes = lookupNames[idx].getBytes("ISO-8859-1");
                // The shared cache is filled after decryption, so later calls for the same index
                // from any thread return the stored string without touching a cipher.
                decodedCache[idx] = decodeBytes(((Cipher) cache[0]).doFinal(bytes));
            }
            return decodedCache[idx];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so checked exceptions pass through undeclared; the
        // RuntimeException return type only lets callers write throw sneakyThrow(t) so the
        // compiler sees the path end.
        throw (T) thrown;
    }
}
