/*
 * Keeps the chat overlay's messages, draws them with an age-based fade and a scroll bar, and maps
 * mouse positions back to the text under the cursor. Each message is stored once whole in
 * overflowLines and again as wrapped display lines in visibleLines, both newest first and capped
 * at 100; insertLines fills both, and reloadLines rebuilds the wrapped lines from the whole ones.
 * scrollOffset and shadowEnabled are shared by scrollBy, insertLines, resetScroll and renderChat,
 * and getMessageAt repeats renderChat's layout arithmetic. A class-load block builds the prefix
 * used when logging each printed message.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChatHud extends ShapeRenderer2 {
   private final GameClient2 client;
   /**
    * Messages the user sent, with consecutive duplicates dropped by addSentHistory.
    */
   private final List sentHistory = Lists.newArrayList();
   /**
    * Whole messages with their update counter and id, newest at index 0; reloadLines rewraps from
    * here.
    */
   private final List overflowLines = Lists.newArrayList();
   /**
    * Wrapped display lines, newest at index 0, which renderChat draws as the bottom row.
    */
   private final List visibleLines = Lists.newArrayList();
   /**
    * Count of newest wrapped lines skipped when drawing; 0 shows the latest, and scrollBy keeps it
    * between 0 and size minus visible rows.
    */
   private int scrollOffset;
   /**
    * Set when lines arrive while scrolled up and cleared on reaching the bottom; it only picks the
    * scroll bar colour.
    */
   private boolean shadowEnabled;
   private static final long xorKey = CachedNode.combine(
         0xa153f44a941de4a2L ^ 0xf95bf2c7bbc46237L,
         0x89d1f786b7eb4eb4L ^ 0x6f8027e7d0547bddL,
         MethodHandles.lookup()
            .lookupClass())
         .findNext(0xf8864e0de9a4502cL ^ 0xf88646faa80eba10L);
   private static final String logPrefix;
   private static final Logger logger;

   static {
      try {
         // The eight bytes of this seed become the DES key below.
         long keySeed = xorKey ^ (0xeb3035d35950fdeeL ^ 0xeb30279e42383f7dL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // The DES key is the big-endian byte form of the seed
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (int) (keySeed >>> 56);
         for (int index = 1; index < 8; index++) {
            keyBytes[index] = (byte) (int) (keySeed << index * 8 >>> 56);
         }
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[8]));
         // The decrypted bytes go through decodeUtf8 and are interned; printMessage puts the
         // result before every logged message.
         logPrefix = decodeUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         logger = LogManager.getLogger();
      } catch (Throwable thrown) {
         // Any failure is rethrown unchecked, so class loading fails instead of leaving logPrefix
         // or logger unset.
         throw sneakyThrow(thrown);
      }
   }

   public Expression getMessageAt(int mouseX, int mouseY) {
      if (!this.isInGame()) {
         return null;
      }

      // Mouse coordinates are divided into GUI units, shifted by the chat origin and divided by
      // chat scale; e.g. mouseX 206, divisor 2, scale 0.5 gives (103 - 3) / 0.5 = 200.
      int divisor = new ScaleFactors(this.client).getDivisor();
      float scale = this.getScale();
      int x = mouseX / divisor - 3;
      int y = mouseY / divisor - 27;
      int scaledX = FastMath.floor(x / scale);
      int scaledY = FastMath.floor(y / scale);
      if (scaledX < 0 || scaledY < 0) {
         return null;
      }

      // Only rows that both fit and exist can be hit; each row counts as lineHeight plus one
      // pixel.
      int lineCount = Math.min(this.getVisibleLineCount(), this.visibleLines.size());
      if (scaledX > FastMath.floor(this.getChatWidth() / this.getScale())
            || scaledY >= this.client.fontRenderer.lineHeight * lineCount + lineCount) {
         return null;
      }

      // Row under the cursor plus scrollOffset indexes visibleLines; e.g. lineHeight 9, scaledY
      // 20, scrollOffset 3 gives row 2, index 5.
      int index = scaledY / this.client.fontRenderer.lineHeight + this.scrollOffset;
      if (index < 0 || index >= this.visibleLines.size()) {
         return null;
      }

      SlotRecord line = (SlotRecord) this.visibleLines.get(index);
      int width = 0;
      // Widths of text pieces are summed left to right, and the first piece whose right edge
      // passes scaledX is returned; other component types add no width.
      Iterator iterator = line.getPayload().iterator();
      while (iterator.hasNext()) {
         Expression component = (Expression) iterator.next();
         if (component instanceof KeyCursor) {
            width += this.client.fontRenderer.getStringWidth(
                  TextWrapper.processText(((KeyCursor) component).getText(), false));
            if (width > scaledX) {
               return component;
            }
         }
      }

      return null;
   }

   public void printMessage(Expression component, int id) {
      // A nonzero id replaces earlier lines with that id; the update counter timestamps the lines
      // for fading.
      this.insertLines(component, id, this.client.inGameHud.getUpdateCounter(), false);
      logger.info(logPrefix + component.getName());
   }

   public int getChatHeight() {
      float height;
      if (this.isInGame()) {
         height = this.client.settings.chatHeightFocused;
      } else {
         height = this.client.settings.chatHeightUnfocused;
      }

      // Focused and unfocused settings are mapped to pixels separately.
      return scaleToHeight(height);
   }

   public void resetScroll() {
      this.scrollOffset = 0;
      this.shadowEnabled = false;
   }

   public void clearMessages() {
      this.visibleLines.clear();
      this.overflowLines.clear();
      // Sent history is cleared too, not just received lines.
      this.sentHistory.clear();
   }

   public void renderChat(int updateCounter) {
      if (this.client.settings.chatVisibility == Player2.ChatVisibility.HIDDEN) {
         return;
      }

      int maxLines = this.getVisibleLineCount();
      boolean chatOpen = false;
      int drawnLines = 0;
      int size = this.visibleLines.size();
      // Maps the 0..1 setting to 0.1..1.0, so chat is never fully transparent.
      float opacity = this.client.settings.chatOpacity * 0.9F + 0.1F;
      if (size <= 0) {
         return;
      }

      if (this.isInGame()) {
         chatOpen = true;
      }

      float scale = this.getScale();
      FastMath.ceil(this.getChatWidth() / scale);
      GlStateManager.pushMatrix();
      GlStateManager.translate(2.0F, 20.0F, 0.0F);
      GlStateManager.scale(scale, scale, 1.0F);

      // Row 0 is the newest line after the skipped ones; the loop stops at the list end or at the
      // rows that fit.
      for (int row = 0; row + this.scrollOffset < this.visibleLines.size() && row < maxLines; row++) {
         SlotRecord line = (SlotRecord) this.visibleLines.get(row + this.scrollOffset);
         if (line == null) {
            continue;
         }

         // getId holds the update counter given first to SlotRecord, while getCount holds the
         // message id, as reloadLines shows.
         int age = updateCounter - line.getId();
         // Lines older than 200 ticks are only shown while the chat is open
         if (age >= 200 && !chatOpen) {
            continue;
         }

         // Lines stay fully opaque until age 180, then fade; e.g. age 190 gives fade 0.5 and alpha
         // 255 * 0.25 = 63.
         double fade = FastMath.clampDouble((1.0 - age / 200.0) * 10.0, 0.0, 1.0);
         int alpha = (int) (255.0 * (fade * fade));
         if (chatOpen) {
            alpha = 255;
         }

         alpha = (int) (alpha * opacity);
         drawnLines++;
         // Lines faded to alpha 3 or less are skipped but still counted in drawnLines for the
         // scroll bar.
         if (alpha > 3) {
            int x = 0;
            // Rows go upward 9 pixels each from the translated origin.
            int y = -row * 9;
            String text = line.getPayload().getKind();
            GlStateManager.enableBlend();
            this.client.fontRenderer.drawStringWithShadow(text, (float) x, (float) (y - 8), 16777215 + (alpha << 24));
            GlStateManager.disableAlpha();
            GlStateManager.disableBlend();
         }
      }

      // Scroll bar
      if (chatOpen) {
         int lineHeight = this.client.fontRenderer.lineHeight;
         GlStateManager.translate(-3.0F, 0.0F, 0.0F);
         // Bar size and position are proportional; e.g. 50 lines, 10 drawn, lineHeight 9: total
         // 500, drawn 100, barHeight 20, and scrollOffset 5 gives barOffset 10.
         int totalHeight = size * lineHeight + size;
         int drawnHeight = drawnLines * lineHeight + drawnLines;
         int barOffset = this.scrollOffset * drawnHeight / size;
         int barHeight = drawnHeight * drawnHeight / totalHeight;
         // No bar when every line is on screen.
         if (totalHeight != drawnHeight) {
            // The bar is brighter while scrolled up from the bottom.
            int barAlpha = barOffset > 0 ? 170 : 96;
            int barColor = this.shadowEnabled ? 13382451 : 3355562;
            drawColoredRect(0, -barOffset, 2, -barOffset - barHeight, barColor + (barAlpha << 24));
            drawColoredRect(2, -barOffset, 1, -barOffset - barHeight, 13421772 + (barAlpha << 24));
         }
      }

      GlStateManager.popMatrix();
   }

   public void addSentHistory(String message) {
      // Only an exact repeat of the latest entry is dropped; "hi", "yo", "hi" keeps all three.
      if (this.sentHistory.isEmpty()
            || !((String) this.sentHistory.get(this.sentHistory.size() - 1)).equals(message)) {
         this.sentHistory.add(message);
      }
   }

   public List getSentHistory() {
      // The live list is returned, so callers see and make changes in place.
      return this.sentHistory;
   }

   public int getVisibleLineCount() {
      // Each row takes 9 pixels, so a 180-pixel chat shows 20 rows.
      return this.getChatHeight() / 9;
   }

   public void addMessage(Expression component) {
      // Id 0 means no earlier lines are replaced.
      this.printMessage(component, 0);
   }

   /**
    * Every wrapped line with the id is removed, but from the whole messages only the newest match.
    */
   public void removeLinesWithId(int id) {
      Iterator iterator = this.visibleLines.iterator();
      while (iterator.hasNext()) {
         SlotRecord line = (SlotRecord) iterator.next();
         if (line.getCount() == id) {
            iterator.remove();
         }
      }

      Iterator historyIterator = this.overflowLines.iterator();
      while (historyIterator.hasNext()) {
         if (((SlotRecord) historyIterator.next()).getCount() == id) {
            historyIterator.remove();
            break;
         }
      }
   }

   /**
    * Decodes UTF-8 by hand: bytes below 192 map straight to a char, 192 to 223 start two-byte
    * forms, and others need two following bytes or are dropped; e.g. 0xC3 0xA9 gives (3 << 6) | 41
    * = 233. The char array can be byte-sized since chars never outnumber bytes.
    */
   private static String decodeUtf8(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];
      int index = 0;
      while (index < length) {
         int value = 255 & bytes[index];
         if (value < 192) {
            chars[count++] = (char) value;
         } else if (value < 224) {
            char high = (char) ((char) (value & 31) << 6);
            index++;
            chars[count++] = (char) (high | (char) (bytes[index] & 63));
         } else if (index < length - 2) {
            char high = (char) ((char) (value & 15) << 12);
            index++;
            char middle = (char) (high | (char) (bytes[index] & 63) << 6);
            index++;
            chars[count++] = (char) (middle | (char) (bytes[index] & 63));
         }

         index++;
      }

      return new String(chars, 0, count);
   }

   public float getScale() {
      return this.client.settings.chatScale;
   }

   // True while the chat input screen is open
   public boolean isInGame() {
      return GameClient2.currentScreen instanceof CommandInputScreen;
   }

   public static int scaleToHeight(float value) {
      int max = 180;
      int min = 20;
      // Maps a 0..1 setting onto 20..180 pixels; 0.5 gives 100.
      return FastMath.floor(value * (max - min) + min);
   }

   public ChatHud(GameClient2 client) {
      this.client = client;
   }

   public void reloadLines() {
      this.visibleLines.clear();
      this.resetScroll();

      // Walking oldest to newest while insertLines prepends restores the newest-first order;
      // refreshOnly keeps originals from being stored twice.
      for (int index = this.overflowLines.size() - 1; index >= 0; index--) {
         SlotRecord line = (SlotRecord) this.overflowLines.get(index);
         this.insertLines(line.getPayload(), line.getCount(), line.getId(), true);
      }
   }

   public int getChatWidth() {
      return scaleToWidth(this.client.settings.chatWidth);
   }

   public static int scaleToWidth(float value) {
      int max = 320;
      int min = 40;
      // Maps a 0..1 setting onto 40..320 pixels; 1.0 gives 320.
      return FastMath.floor(value * (max - min) + min);
   }

   private void insertLines(Expression component, int id, int updateCounter, boolean refreshOnly) {
      if (id != 0) {
         this.removeLinesWithId(id);
      }

      // Wrapping uses the width in unscaled text units, e.g. 320 pixels at scale 0.5 wraps at 640.
      List lines = TextWrapper.wrapText(
         component, FastMath.floor(this.getChatWidth() / this.getScale()), this.client.fontRenderer, false, false
      );
      boolean chatOpen = this.isInGame();
      Iterator iterator = lines.iterator();
      while (iterator.hasNext()) {
         Expression line = (Expression) iterator.next();
         // While scrolled up with chat open, each new line bumps the offset so the view stays on
         // the same lines.
         if (chatOpen && this.scrollOffset > 0) {
            this.shadowEnabled = true;
            this.scrollBy(1);
         }

         // Prepending each wrapped piece in order leaves the message's last piece at index 0, the
         // bottom row.
         this.visibleLines.add(0, new SlotRecord(updateCounter, line, id));
      }

      // The oldest wrapped lines are dropped beyond 100.
      while (this.visibleLines.size() > 100) {
         this.visibleLines.remove(this.visibleLines.size() - 1);
      }

      if (!refreshOnly) {
         this.overflowLines.add(0, new SlotRecord(updateCounter, component, id));
         while (this.overflowLines.size() > 100) {
            this.overflowLines.remove(this.overflowLines.size() - 1);
         }
      }
   }

   public void scrollBy(int amount) {
      this.scrollOffset += amount;
      int size = this.visibleLines.size();
      // Clamped to size minus visible rows first; with fewer lines than rows this goes negative
      // and the next check resets it to 0. E.g. 30 lines, 20 rows, offset 8 plus 5 becomes 10.
      if (this.scrollOffset > size - this.getVisibleLineCount()) {
         this.scrollOffset = size - this.getVisibleLineCount();
      }

      if (this.scrollOffset <= 0) {
         this.scrollOffset = 0;
         this.shadowEnabled = false;
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
