/*
 * Draws the multiplayer player list: renderList sorts the connection's entries with the static
 * ordering, measures name and score widths, and lays at most 80 entries into columns of at most 20
 * rows. It draws an optional header (focused) above the grid and an optional footer (hovered)
 * below it. Each cell gets a head, a name, an objective value through drawName and a latency icon
 * through drawEntry. Class initialisation decrypts a string table with DES, and decryptString
 * reads it lazily through a per-index cache and a per-thread cipher map. The hearts display keeps
 * health animation state on each Player, keyed by lastTime, which setActive refreshes when the
 * list is shown again.
 */
package flashy;

import com.google.common.collect.Ordering;
import com.mojang.authlib.GameProfile;

import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PlayerListHud extends ShapeRenderer2 {

    /**
     * The same text is used for measuring and for drawing, so column widths match what is drawn;
     * the component's getKind text wins over the team-formatted profile name.
     */
    public String getDisplayName(Player playerInfo) {
        if (playerInfo.getDisplayNameComponent() != null) {
            return playerInfo.getDisplayNameComponent().getKind();
        } else {
            return Group.formatPlayerName(playerInfo.getTeam(), playerInfo.getGameProfile().getName());
        }
    }

    /**
     * Maps a thread id to a three-slot array holding a Cipher, a SecretKeyFactory and a zero IV,
     * filled lazily by decryptString.
     */
    private static final Map       cipherCache;
    /**
     * Table entries whose ISO-8859-1 bytes are DES ciphertext; decryptString reads them by index.
     */
    private static final String[]  strings;
    /**
     * The sort order for list entries, built from EntryComparator and used by renderList through
     * sortedCopy.
     */
    public static final  Ordering  ordering;
    /**
     * Base key for the class; each method XORs it with its own constant to get the local key it
     * passes to decryptString.
     */
    private static final long      classKey = KeyProvider.forClass(0x47ce83a8b63296e1L ^ 0x163ffa4d2c67458eL,
            0x8fdd702c84f11243L ^ 0xc93685df082e5b61L, MethodHandles.lookup().lookupClass())
            .derive(0xe9ec0766a46b847aL ^ 0xe9ecf9fb77df5631L);
    /**
     * Holds decrypted text by table index; a slot stays null until its first lookup.
     */
    private static final String[]  decryptCache;

    // Decrypts the embedded string table with DES and builds the sort order.
    static {
        try {
            cipherCache = new HashMap<>(13);
            long key = classKey ^ (0x1cb26466abf15f38L ^ 0x1cb225518e01b082L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // The long is split big-endian into eight DES key bytes; 0x0102030405060708 gives
            // bytes 01 to 08.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                // Shifting left by i*8 and then unsigned right by 56 leaves byte i of the long.
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // CBC runs with an all-zero eight-byte IV, the same IV that decryptString uses.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            String[] decrypted = new String[4];
            int count = 0;
            String data = "";
            int dataLength = data.length();
            int chunkLength = 16;
            int index = -1;
            // The chunk length is read from the char just before each chunk, and the index++ at
            // the top skips that char; decrypted values are stored in table order.
            outer:
            while (true) {
                index++;
                String chunk = data.substring(index, index + chunkLength);
                int part = -1;
                while (true) {
                    String value = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    if (part == 0) {
                        decrypted[count++] = value;
                        if ((index += chunkLength) < dataLength) {
                            chunkLength = data.charAt(index);
                        } else {
                            // The static finals are assigned only here, once the last chunk is
                            // read, and the labelled break leaves both loops.
                            strings = decrypted;
                            decryptCache = new String[4];
                            ordering = Ordering.from(new EntryComparator());
                            break outer;
                        }
                    } else {
                        decrypted[count++] = value;
                        if ((index += chunkLength) < dataLength) {
                            chunkLength = data.charAt(index);
                            continue outer;
                        }
                        data = "";
                        dataLength = data.length();
                        chunkLength = 16;
                        index = -1;
                    }
                    index++;
                    chunk = data.substring(index, index + chunkLength);
                    part = 0;
                }
            }
        } catch (Throwable thrown) {
            // Any failure, checked or not, leaves the initialiser unchanged, and the JVM reports
            // it as an ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    /**
     * System time taken when the list becomes active; drawName compares it with each Player's
     * render visibility id to spot the first frame of a new showing.
     */
    private        long             lastTime;
    private        boolean          active;
    private        Expression       focused;
    private        Expression       hovered;
    private final  GameClient2      game;
    private final  DrawHelper     settings;

    /**
     * Clears both header and footer text.
     */
    public void reset() {
        this.focused = null;
        this.hovered = null;
    }

    public void setActive(boolean value) {
        // Only a false-to-true change updates lastTime, so repeated true calls while the list is
        // shown keep the hearts animation going.
        if (value && !this.active) {
            this.lastTime = GameClient2.getSystemTime();
        }

        this.active = value;
    }

    public void setHovered(Expression expression) {
        this.hovered = expression;
    }

    public void setFocused(Expression expression) {
        this.focused = expression;
    }

    public PlayerListHud(GameClient2 game, DrawHelper gameSettings) {
        this.game = game;
        this.settings = gameSettings;
    }

    /**
     * width is the screen width; a null slot means no objective column.
     */
    public void renderList(int width, Scoreboard scoreboard, Slot slot) {
        long key = classKey ^ (0x4d2cb9f4f9a6aaa4L ^ 0x4d2cf4aa34ecf730L);
        NetHandler handler = this.game.player.connection;
        // sortedCopy returns a new list and leaves the connection's collection untouched.
        List entries = ordering.sortedCopy(handler.getPlayerInfos());
        int nameWidth = 0;
        int scoreWidth = 0;

        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            Player info = (Player) iterator.next();
            // Widths are measured over every entry before the cap to 80, so entries that are cut
            // off can still widen the columns.
            nameWidth = Math.max(nameWidth, this.game.fontRenderer.getStringWidth(this.getDisplayName(info)));
            // Hearts use a fixed width and a null slot has no column, so only numeric scores are
            // measured.
            if (slot == null || slot.getCategory() == ObjectiveRenderType.HEARTS) {
                continue;
            }
            scoreWidth = Math.max(scoreWidth, this.game.fontRenderer.getStringWidth(
                    " " + scoreboard.bind(info.getGameProfile().getName(), slot).getPoints()));
        }

        entries = entries.subList(0, Math.min(entries.size(), 80));
        int count = entries.size();
        int rows = count;
        int columns = 1;
        // Adds columns until ceil(count/columns) is at most 20: 45 entries give 23 rows at two
        // columns and 15 at three, so three columns of 15; the cap of 80 allows at most four
        // columns.
        while (rows > 20) {
            columns++;
            rows = (count + columns - 1) / columns;
        }

        // Heads are drawn only for an integrated server or an encrypted connection.
        boolean showHeads = this.game.isIntegratedServerRunning()
                || this.game.getNetHandler().getNetworkManager().isEncrypted();

        int scoreColumnWidth;
        if (slot != null) {
            if (slot.getCategory() == ObjectiveRenderType.HEARTS) {
                scoreColumnWidth = 90;
            } else {
                scoreColumnWidth = scoreWidth;
            }
        } else {
            scoreColumnWidth = 0;
        }

        // A cell holds a 9-px head, the name, the score column and 13 px for the latency icon; the
        // total is capped at width-50 and split evenly, so width 400, three columns, heads and
        // nameWidth 60 give 3*82=246 and 82 px each.
        int columnWidth = Math.min(columns * ((showHeads ? 9 : 0) + nameWidth + scoreColumnWidth + 13),
                width - 50) / columns;
        // Centres the columns, which are separated by 5-px gaps.
        int left = width / 2 - (columnWidth * columns + (columns - 1) * 5) / 2;
        int top = 10;
        // boxWidth starts at the grid width and grows to the widest header or footer line.
        int boxWidth = columnWidth * columns + (columns - 1) * 5;

        List headerLines = null;
        List footerLines = null;
        if (this.focused != null) {
            headerLines = this.game.fontRenderer.wrapText(this.focused.getKind(), width - 50);
            Iterator lines = headerLines.iterator();
            while (lines.hasNext()) {
                String line = (String) lines.next();
                boxWidth = Math.max(boxWidth, this.game.fontRenderer.getStringWidth(line));
            }
        }

        if (this.hovered != null) {
            footerLines = this.game.fontRenderer.wrapText(this.hovered.getKind(), width - 50);
            Iterator lines = footerLines.iterator();
            while (lines.hasNext()) {
                String line = (String) lines.next();
                boxWidth = Math.max(boxWidth, this.game.fontRenderer.getStringWidth(line));
            }
        }

        if (headerLines != null) {
            drawColoredRect(width / 2 - boxWidth / 2 - 1, top - 1, width / 2 + boxWidth / 2 + 1,
                    top + headerLines.size() * this.game.fontRenderer.fontHeight, Integer.MIN_VALUE);
            Iterator lines = headerLines.iterator();
            while (lines.hasNext()) {
                String line = (String) lines.next();
                int lineWidth = this.game.fontRenderer.getStringWidth(line);
                this.game.fontRenderer.drawString(line, (float) (width / 2 - lineWidth / 2), (float) top, -1);
                top += this.game.fontRenderer.fontHeight;
            }
            // Leaves a one-pixel gap between header and grid.
            top++;
        }

        drawColoredRect(width / 2 - boxWidth / 2 - 1, top - 1, width / 2 + boxWidth / 2 + 1,
                top + rows * 9, Integer.MIN_VALUE);

        for (int index = 0; index < count; index++) {
            // Cells fill column by column: with 15 rows, index 17 lands in column 1, row 2.
            int column = index / rows;
            int row = index % rows;
            int x = left + column * columnWidth + column * 5;
            int y = top + row * 9;
            drawColoredRect(x, y, x + columnWidth, y + 8, 0x20FFFFFF);
            GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
            GlStateManager.enableAlpha();
            GlStateManager.enableBlend();
            // 770 and 771 are the OpenGL values of GL_SRC_ALPHA and GL_ONE_MINUS_SRC_ALPHA, used
            // for the colour channels.
            GlStateManager.tryBlendFuncSeparate(770, 771, 1, 0);

            if (index < entries.size()) {
                Player info = (Player) entries.get(index);
                String name = this.getDisplayName(info);
                GameProfile profile = info.getGameProfile();
                if (showHeads) {
                    Player2 entity = this.game.world.getPlayerByUuid(profile.getId());
                    // The head is flipped only when the world entity has UPSIDE_DOWN and the
                    // profile name equals one of two table strings.
                    boolean flipped = entity != null && entity.has(MaterialType.UPSIDE_DOWN)
                            && (profile.getName().equals(decryptString(2133,
                                    0xb4a599818ca561aL ^ 0x60757c82cef279c2L ^ key))
                            || profile.getName().equals(decryptString(30041,
                                    0xcb9c5810fd6950d7L ^ 0xa3edc9b8c5cd0200L ^ key)));
                    this.game.getTextureManager().register(info.getSkinLocation());
                    // The face is read at u 8, v 8 of a 64x64 skin; when flipped, v starts at 16
                    // with a height of -8, so the same rows are drawn in reverse.
                    int faceV = 8 + (flipped ? 8 : 0);
                    int faceHeight = 8 * (flipped ? -1 : 1);
                    ShapeRenderer2.drawScaledTexture(x, y, 8.0F, faceV, 8, faceHeight, 8, 8, 64.0F, 64.0F);
                    // The overlay layer, read at u 40, is drawn only when the entity has OVERLAY,
                    // and it uses the same flip.
                    if (entity != null && entity.has(MaterialType.OVERLAY)) {
                        int overlayV = 8 + (flipped ? 8 : 0);
                        int overlayHeight = 8 * (flipped ? -1 : 1);
                        ShapeRenderer2.drawScaledTexture(x, y, 40.0F, overlayV, 8, overlayHeight, 8, 8,
                                64.0F, 64.0F);
                    }
                    // The name starts after the 9-px head.
                    x += 9;
                }

                if (info.getGameType() == GameMode.SPECTATOR) {
                    // Spectators get an italic prefix and their own colour and, below, no
                    // objective value.
                    name = Alignment.ITALIC + name;
                    this.game.fontRenderer.drawString(name, (float) x, (float) y, 0x90FFFFFF);
                } else {
                    this.game.fontRenderer.drawString(name, (float) x, (float) y, -1);
                }

                if (slot != null && info.getGameType() != GameMode.SPECTATOR) {
                    // Scores start one pixel after the widest name, so they line up across rows.
                    int scoreLeft = x + nameWidth + 1;
                    int scoreRight = scoreLeft + scoreColumnWidth;
                    // A score column of 5 px or less is not drawn.
                    if (scoreRight - scoreLeft > 5) {
                        drawName(slot, y, profile.getName(), scoreLeft, scoreRight, info);
                    }
                }

                // Passes the cell's left edge, without the head offset, so the latency icon sits
                // at the cell's right edge.
                drawEntry(columnWidth, x - (showHeads ? 9 : 0), y, info);
            }
        }

        if (footerLines == null) {
            return;
        }
        // The footer starts one pixel below the last row.
        top = top + rows * 9 + 1;
        drawColoredRect(width / 2 - boxWidth / 2 - 1, top - 1, width / 2 + boxWidth / 2 + 1,
                top + footerLines.size() * this.game.fontRenderer.fontHeight, Integer.MIN_VALUE);
        Iterator lines = footerLines.iterator();
        while (lines.hasNext()) {
            String line = (String) lines.next();
            int lineWidth = this.game.fontRenderer.getStringWidth(line);
            this.game.fontRenderer.drawString(line, (float) (width / 2 - lineWidth / 2), (float) top, -1);
            top += this.game.fontRenderer.fontHeight;
        }
    }

    // Draws the objective value of one entry, as hearts or as a number.
    private void drawName(Slot slot, int y, String name, int left, int right, Player info) {
        long key = classKey ^ (0xbff75af220cc75a2L ^ 0xbff771174ef13780L);
        // The value comes from the slot's own registry, not from the scoreboard that renderList
        // used for widths.
        int points = slot.getRegistry().bind(name, slot).getPoints();
        if (slot.getCategory() == ObjectiveRenderType.HEARTS) {
            this.game.getTextureManager().register(thirdTexture);
            // During one showing, a fall in points starts a 20-tick blink and a rise a 10-tick
            // blink, counted from the settings update counter.
            if (this.lastTime == info.getRenderVisibilityId()) {
                if (points < info.getLastHealth()) {
                    info.setLastHealthTime(GameClient2.getSystemTime());
                    info.setHealthBlinkTime((long) (this.settings.getUpdateCounter() + 20));
                } else if (points > info.getLastHealth()) {
                    info.setLastHealthTime(GameClient2.getSystemTime());
                    info.setHealthBlinkTime((long) (this.settings.getUpdateCounter() + 10));
                }
            }

            // After more than 1000 ms without a change, or on a new showing, the displayed health
            // snaps to the current points.
            if (GameClient2.getSystemTime() - info.getLastHealthTime() > 1000L
                    || this.lastTime != info.getRenderVisibilityId()) {
                info.setLastHealth(points);
                info.setDisplayHealth(points);
                info.setLastHealthTime(GameClient2.getSystemTime());
            }

            // Stores the showing id and the points so the next frame can compare against them.
            info.setRenderVisibilityId(this.lastTime);
            info.setLastHealth(points);
            // Each heart covers two points; with points 7 and display health 12, filled is
            // ceil(12/2)=6, and total is 10 because points/2 and displayHealth/2 are integer
            // divisions whose results, 3 and 6, fall below the floor of 10.
            int filled = FastMath.ceil(Math.max(points, info.getDisplayHealth()) / 2.0F);
            int total = Math.max(FastMath.ceil(points / 2),
                    Math.max(FastMath.ceil(info.getDisplayHealth() / 2), 10));
            // Blinking is on while the blink time is ahead of the counter and (remaining/3) is
            // odd, so remaining values 3 to 5, 9 to 11 and so on are lit.
            boolean blink = info.getHealthBlinkTime() > this.settings.getUpdateCounter()
                    && (info.getHealthBlinkTime() - this.settings.getUpdateCounter()) / 3L % 2L == 1L;

            if (filled > 0) {
                // Hearts are spaced to fit total of them into right-left-4 px, at most 9 px apart;
                // a spacing of 3 px or less falls back to text.
                float step = Math.min((float) (right - left - 4) / total, 9.0F);
                if (step > 3.0F) {
                    // Hearts from filled to total get only the container.
                    for (int i = filled; i < total; i++) {
                        drawTexturedModal(left + i * step, (float) y, blink ? 25 : 16, 0, 9, 9);
                    }
                    for (int i = 0; i < filled; i++) {
                        drawTexturedModal(left + i * step, (float) y, blink ? 25 : 16, 0, 9, 9);
                        if (blink) {
                            if (i * 2 + 1 < info.getDisplayHealth()) {
                                drawTexturedModal(left + i * step, (float) y, 70, 0, 9, 9);
                            }
                            if (i * 2 + 1 == info.getDisplayHealth()) {
                                drawTexturedModal(left + i * step, (float) y, 79, 0, 9, 9);
                            }
                        }
                        // Heart i is whole when i*2+1 is below the value and half when it equals
                        // it: for points 7, hearts 0 to 2 are whole and heart 3 is half; hearts
                        // from index 10 on use other atlas columns.
                        if (i * 2 + 1 < points) {
                            drawTexturedModal(left + i * step, (float) y, i >= 10 ? 160 : 52, 0, 9, 9);
                        }
                        if (i * 2 + 1 == points) {
                            drawTexturedModal(left + i * step, (float) y, i >= 10 ? 169 : 61, 0, 9, 9);
                        }
                    }
                    return;
                }

                float ratio = FastMath.clampFloat(points / 20.0F, 0.0F, 1.0F);
                // Red in bits 16-23 falls and green in bits 8-15 rises with points/20, clamped to
                // 0..1; at 10 points both are 127.
                int color = (int) ((1.0F - ratio) * 255.0F) << 16 | (int) (ratio * 255.0F) << 8;
                // Shows half the points as a float, so 7 becomes "3.5"; a table suffix is added
                // only if the longer text still fits between left and right.
                String text = "" + points / 2.0F;
                if (right - this.game.fontRenderer.getStringWidth(text
                        + decryptString(27730, 0xb266ed98ff116a18L ^ 0xab080917ed47be73L ^ key)) >= left) {
                    text = text + decryptString(28722, 0xf9c045bd685eaecbL ^ 0xa1c8a8d8f446e6c3L ^ key);
                }
                this.game.fontRenderer.drawString(text,
                        (float) ((right + left) / 2 - this.game.fontRenderer.getStringWidth(text) / 2),
                        (float) y, color);
            }
            return;
        }

        // Other render types draw a yellow number flush with the right edge.
        String text = new StringBuilder().append(Alignment.YELLOW).append(points).toString();
        this.game.fontRenderer.drawString(text, (float) (right - this.game.fontRenderer.getStringWidth(text)),
                (float) y, 0xFFFFFF);
    }

    protected void drawEntry(int width, int x, int y, Player info) {
        GlStateManager.color(1.0f, 1.0f, 1.0f, 1.0f);
        this.game.getTextureManager().register(thirdTexture);
        int column = 0;
        int row = 0;
        // Latency picks an icon row: negative gives row 5, then the thresholds 150, 300, 600 and
        // 1000 ms give rows 0 to 3, and 1000 ms or more gives row 4; rows are 8 px apart from v
        // 176.
        if (info.getResponseTime() < 0) {
            row = 5;
        } else if (info.getResponseTime() < 150) {
            row = 0;
        } else if (info.getResponseTime() < 300) {
            row = 1;
        } else if (info.getResponseTime() < 600) {
            row = 2;
        } else if (info.getResponseTime() < 1000) {
            row = 3;
        } else {
            row = 4;
        }
        // Raises zLevel by 100 only for this draw and restores it after.
        this.zLevel += 100.0f;
        this.drawTexturedRegion(x + width - 11, y, 0 + column * 10, 176 + row * 8, 10, 8);
        this.zLevel -= 100.0f;
    }

    // Modified UTF-8 style decoding of decrypted bytes.
    private static String decodeBytes(byte[] bytes) {
        // Bytes below 0xC0 become one char, 0xC0 to 0xDF start a two-byte sequence, and higher
        // ones a three-byte sequence, which is dropped when fewer than two bytes follow; 0xC3 0xA9
        // gives (3<<6)|0x29 = 0xE9.
        int count = 0;
        int length;
        // The byte count bounds the char count, and count tracks how many chars are used.
        char[] chars = new char[length = bytes.length];
        int index = 0;
        while (index < length) {
            int value;
            if ((value = 0xFF & bytes[index]) < 0xC0) {
                chars[count++] = (char) value;
            } else if (value < 0xE0) {
                char high = (char) ((char) (value & 0x1F) << 6);
                index++;
                char combined = (char) (high | (char) (bytes[index] & 0x3F));
                chars[count++] = combined;
            } else if (index < length - 2) {
                char high = (char) ((char) (value & 0xF) << 12);
                index++;
                char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
                index++;
                char combined = (char) (middle | (char) (bytes[index] & 0x3F));
                chars[count++] = combined;
            }
            index++;
        }
        return new String(chars, 0, count);
    }

    // Looks up an entry of the string table, decrypting it on first use with a per-thread cipher.
    private static String decryptString(int id, long key) {
        try {
            // id and the low 15 bits of key are combined to select the table slot.
            int index = id ^ (int) (key & 0x7FFFL) ^ 0x5581;
            // Each slot is decrypted once; later calls return the cached text.
            if (decryptCache[index] == null) {
                Object[] cached;
                try {
                    // Cipher objects hold state between init and doFinal, so each thread id gets
                    // its own set.
                    Long threadId = Thread.currentThread().getId();
                    cached = (Object[]) cipherCache.get(threadId);
                    if (cached == null) {
                        cached = new Object[3];
                        cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[1] = SecretKeyFactory.getInstance("DES");
                        cached[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, cached);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("flashy/ew", e);
                }
                byte[] keyBytes = new byte[8];
                // Builds the key bytes big-endian, the same way as the static initialiser.
                keyBytes[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cached[1]).generateSecret(spec);
                ((Cipher) cached[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cached[2]);
                // The table entry's chars are turned back into ciphertext bytes one to one through
                // ISO-8859-1.
                byte[] bytes = strings[index].getBytes("ISO-8859-1");
                decryptCache[index] = decodeBytes(((Cipher) cached[0]).doFinal(bytes));
            }
            return decryptCache[index];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * T is inferred as an unchecked type at each call, so checked exceptions pass without being
     * declared; the RuntimeException return type only lets callers write throw rethrow(...), and
     * the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
