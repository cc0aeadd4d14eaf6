/*
 * Collects per-frame timing samples into 512-slot ring buffers and draws them as a bar graph along
 * the bottom of the screen, with a heap allocation-rate label beside it. sampleFrame runs once per
 * frame: it binds the game client, settings and profiler on first use, stores the time since the
 * previous sample minus the overlay's own last render time, copies and clears each SectionTimer's
 * accumulated nanos, and advances the shared cursor. render reads the same arrays and cursor and
 * uses the client fields, so sampleFrame must have run at least once before it. updateMemoryRate
 * follows used heap between samples and reports when it falls.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.opengl.GL11;

public class FrameTimeOverlay {
   /**
    * Count of samples taken. Only its low bits, masked with length minus one, pick the slot. That
    * works because 512 is a power of two, and it stays in 0..511 even after the int wraps
    * negative.
    */
   private static int sampleCursor;
   private static long[] frameTimes;
   /**
    * A value of -1 means there is no baseline yet. The first enabled call then only sets the
    * baseline and stores no sample.
    */
   private static long lastSampleNanos;
   /**
    * Duration of the last labelled render call. It is subtracted from the next frame sample so the
    * overlay's own drawing cost is left out.
    */
   private static long frameNanos;
   /**
    * Set by sampleFrame only while both lagometer and debug info are shown. SectionTimer reads it
    * to decide whether to time at all.
    */
   public static boolean enabled;
   private static long[] tickTimes;
   private static long[] gcCounts;
   private static long[] entityTimes;
   private static long[] particleTimes;
   private static long[] extraTimes;
   private static long[] guiTimes;
   private static long[] debugTimes;
   /**
    * Per slot, whether updateMemoryRate reported a drop in used memory at that sample.
    */
   private static boolean[] sampleActive;
   private static long lastSampleMillis;
   public static SectionTimer tickTimer;
   public static SectionTimer chunkTimer;
   public static SectionTimer entityTimer;
   public static SectionTimer particleTimer;
   public static SectionTimer extraTimer;
   public static SectionTimer guiTimer;
   public static SectionTimer debugTimer;
   private static long lastMemoryUsed;
   /**
    * Length and growth of the current allocation window, measured from windowStartMillis and
    * memoryAtWindowStart. A window ends when used memory falls.
    */
   private static long windowMillis;
   private static long windowMemoryDelta;
   /**
    * Last positive rate in MB per second. A window that yields zero or less leaves it unchanged.
    */
   private static int memoryRate;
   private static long windowStartMillis;
   private static long memoryAtWindowStart;
   private static final String unit;
   private static GameClient2 gameClient;
   private static ActionController debugSettings;
   private static Profiler profiler;
   private static final long key = KeyDeriver.create(
      0x6ea7489e9f8f4e25L ^ 0xdb9fbf526be1ac46L,
      0x92e76402e9692b70L ^ 0x9282b26c90a3ff16L,
      MethodHandles.lookup().lookupClass()
   )
      .derive(0xdaf536bf8829a410L ^ 0xdaf5306b3d979c06L);

   /**
    * Heap in use is allocated heap minus its free part, so it rises with allocation and falls
    * after a collection.
    */
   private static long usedMemory() {
      Runtime runtime = Runtime.getRuntime();
      return runtime.totalMemory() - runtime.freeMemory();
   }

   public static boolean isEnabled() {
      return enabled;
   }

   // One pixel per 0.2 ms; bars shorter than three pixels are skipped.
   private static long drawFrameBar(int x, long nanos, int red, int green, int blue, float baseY, VertexBuilder buffer) {
      long height = nanos / (0xe0d7fe0435c6c2e7L ^ 0xe0d7fe0435c5cfa7L);

      if (height < 3L) {
         return 0L;
      }

      buffer.pos((double)((float)x + 0.5F), (double)(baseY - (float)height + 0.5F), 0.0)
         .color(red, green, blue, 255)
         .endVertex();
      buffer.pos((double)((float)x + 0.5F), (double)(baseY + 0.5F), 0.0).color(red, green, blue, 255).endVertex();
      return height;
   }

   // Returns true when used memory dropped since the last call; the allocation rate of the
   // finished window is then stored in MB per second.
   public static boolean updateMemoryRate() {
      long now = System.currentTimeMillis();
      long used = usedMemory();
      boolean memoryDropped = false;
      if (used < lastMemoryUsed) {
         // Example: 50,000,000 bytes over 2000 ms gives 50 / 2 = 25. Right after a reset both
         // values are 0, so the NaN result casts to 0 and the old rate is kept.
         int rate = (int)((double)windowMemoryDelta / 1000000.0 / ((double)windowMillis / 1000.0));
         if (rate > 0) {
            memoryRate = rate;
         }

         // Start a new window at the lower usage, so growth after the drop is measured from here.
         windowStartMillis = now;
         memoryAtWindowStart = used;
         windowMillis = 0L;
         windowMemoryDelta = 0L;
         memoryDropped = true;
      } else {
         // Elapsed time and growth are both measured from the window start, not from the previous
         // call.
         windowMillis = now - windowStartMillis;
         windowMemoryDelta = used - memoryAtWindowStart;
      }

      lastSampleMillis = now;
      lastMemoryUsed = used;
      return memoryDropped;
   }

   /**
    * Draws one vertical GL line per ring slot in an orthographic projection the size of the
    * display, then pops the matrices. When flag is set, it also draws the rate label and stores
    * its own duration in frameNanos.
    */
   public static void render(ScaleFactors resolution) {
      boolean flag = Flags.checkState();
      if (flag && debugSettings == null) {
         return;
      } else {
         if (debugSettings.showDebugInfo) {
            long startNanos = System.nanoTime();
            GlStateManager.clear(256);
            GlStateManager.matrixMode(5889);
            GlStateManager.pushMatrix();
            GlStateManager.enableColorMaterial();
            GlStateManager.loadIdentity();
            GlStateManager.ortho(0.0, (double)gameClient.displayWidth, (double)gameClient.displayHeight, 0.0, 1000.0, 3000.0);
            GlStateManager.matrixMode(5888);
            GlStateManager.pushMatrix();
            GlStateManager.loadIdentity();
            // Puts the graph at z -2000, between the near plane at 1000 and the far plane at 3000,
            // so it is not clipped.
            GlStateManager.translate(0.0F, 0.0F, -2000.0F);
            GL11.glLineWidth(1.0F);
            GlStateManager.disableTexture2D();
            RenderManager tessellator = RenderManager.getInstance();
            VertexBuilder buffer = tessellator.getState();
            // Mode 1 is GL_LINES. Each drawFrameBar call adds a start and an end vertex, which
            // together form one vertical segment.
            buffer.begin(1, VertexFormats.POSITION_COLOR);
            int index = 0;

            while (true) {
               int shade;
               // Example with cursor 10: slot 9 was written last, so (9 - 10) & 511 = 511 gives
               // shade 99, the brightest. Slot 10 gives 0, the darkest and oldest.
               if (index < frameTimes.length) {
                  // older samples are drawn darker
                  shade = (index - sampleCursor & frameTimes.length - 1) * 100 / frameTimes.length;
               } else {
                  // Past the last slot, the buffered lines are flushed and the projection matrix
                  // pushed earlier is popped.
                  tessellator.renderFrame();
                  GlStateManager.matrixMode(5889);
                  GlStateManager.popMatrix();
                  shade = 5888;
                  if (flag) {
                     GlStateManager.matrixMode(5888);
                     GlStateManager.popMatrix();
                     GlStateManager.enableTexture2D();
                     // fade is 1 when a memory window starts and falls to 0 one second later. At
                     // 500 ms, for example, fade is 0.5 and the colour is red 212, green 127, blue
                     // 15.
                     float fade = FastMath.clampFloat(1.0F - (float)((double)(System.currentTimeMillis() - windowStartMillis) / 1000.0), 0.0F, 1.0F);
                     int textColor = (int)(170.0F + fade * 85.0F) << 16
                        | (int)(100.0F + fade * 55.0F) << 8
                        | (int)(10.0F + fade * 10.0F);
                     // The label sits just right of the graph, which is 512 pixels wide, converted
                     // to scaled GUI units, and 8 units above the bottom.
                     int textX = 512 / resolution.getDivisor() + 2;
                     int textY = gameClient.displayHeight / resolution.getDivisor() - 8;
                     DrawHelper gui = gameClient.ingameGui;
                     DrawHelper.drawRect(textX - 1, textY - 1, textX + 50, textY + 10, 0xA0505050);
                     gameClient.fontRenderer.drawString(" " + memoryRate + unit, textX, textY, textColor);
                     frameNanos = System.nanoTime() - startNanos;
                     return;
                  }
               }

               // Shade 0..99 maps to brightness 155..254.
               int color = shade + 155;
               // Segments stack upward from the bottom edge. Each returned height raises top, so
               // the next segment starts where the last one ended.
               float top = (float)gameClient.displayHeight;
               boolean memoryDropped = sampleActive[index];
               if (flag && memoryDropped) {
                  // a sample in which used memory dropped gets a single orange bar
                  drawFrameBar(index, frameTimes[index], color, color / 2, 0, top, buffer);
               } else {
                  drawFrameBar(flag ? index : (memoryDropped ? 1 : 0), frameTimes[index], color, color, color, top, buffer);
                  top -= drawFrameBar(index, debugTimes[index], color / 2, color / 2, color / 2, top, buffer);
                  top -= drawFrameBar(index, guiTimes[index], 0, color, 0, top, buffer);
                  top -= drawFrameBar(index, extraTimes[index], color, color, 0, top, buffer);
                  top -= drawFrameBar(index, particleTimes[index], color, 0, 0, top, buffer);
                  top -= drawFrameBar(index, entityTimes[index], color, 0, color, top, buffer);
                  top -= drawFrameBar(index, gcCounts[index], 0, 0, color, top, buffer);
                  // The tick segment is drawn last, so its height is never subtracted.
                  drawFrameBar(index, tickTimes[index], 0, color, color, top, buffer);
               }

               index++;
            }
         }
      }
   }

   public static void sampleFrame() {
      if (gameClient == null) {
         gameClient = GameClient2.getInstance();
         debugSettings = gameClient.settings;
         profiler = gameClient.profiler;
      }

      if (debugSettings.showLagometer && debugSettings.showDebugInfo) {
         enabled = true;
         long now = System.nanoTime();
         if (lastSampleNanos == -1L) {
            lastSampleNanos = now;
         } else {
            // The slot is read before the increment, so the cursor ends one past the newest slot,
            // which is what render's shade relies on.
            int slot = sampleCursor & frameTimes.length - 1;
            sampleCursor++;
            boolean memoryDropped = updateMemoryRate();
            // lastSampleNanos is read again after the resets below, so this bookkeeping is also
            // kept out of the next sample.
            frameTimes[slot] = now - lastSampleNanos - frameNanos;
            tickTimes[slot] = tickTimer.accumulatedNanos;
            // This slot stores chunkTimer's nanos.
            gcCounts[slot] = chunkTimer.accumulatedNanos;
            entityTimes[slot] = entityTimer.accumulatedNanos;
            particleTimes[slot] = particleTimer.accumulatedNanos;
            extraTimes[slot] = extraTimer.accumulatedNanos;
            guiTimes[slot] = guiTimer.accumulatedNanos;
            debugTimes[slot] = debugTimer.accumulatedNanos;
            sampleActive[slot] = memoryDropped;
            // Timers are cleared only after copying, so each slot holds time from one frame.
            SectionTimer.resetTimer(tickTimer);
            SectionTimer.resetTimer(chunkTimer);
            SectionTimer.resetTimer(extraTimer);
            SectionTimer.resetTimer(particleTimer);
            SectionTimer.resetTimer(entityTimer);
            SectionTimer.resetTimer(guiTimer);
            SectionTimer.resetTimer(debugTimer);
            lastSampleNanos = System.nanoTime();
         }
      } else {
         enabled = false;
         // Clearing the baseline keeps the first frame after re-enabling from being measured
         // against an old time.
         lastSampleNanos = -1L;
      }
   }

   /**
    * Turns bytes into chars as one-, two- or three-byte sequences. Bytes below 192 map directly,
    * 192..223 combine with one following byte, and 224 or above need two more bytes; otherwise
    * that byte is dropped.
    */
   private static String bytesToString(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];

      for (int index = 0; index < length; index++) {
         int value;
         if ((value = 255 & bytes[index]) < 192) {
            chars[count++] = (char)value;
         } else if (value < 224) {
            chars[count++] = (char)((char)(value & 31) << 6 | (char)(bytes[++index] & 63));
         } else if (index < length - 2) {
            chars[count++] = (char)((char)(value & 15) << 12
               | (char)(bytes[++index] & 63) << 6
               | (char)(bytes[++index] & 63));
         }
      }

      return new String(chars, 0, count);
   }

   static {
      // Builds the unit suffix, then allocates the sample arrays and seeds the memory window from
      // the current heap use.
      try {
         long keyBits = key ^ (0x51f2667dc8ea3696L ^ 0x51f23e17c4149658L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(keyBits >>> 56);

         for (int index = 1; index < 8; index++) {
            keyBytes[index] = (byte)(keyBits << index * 8 >>> 56);
         }

         cipher.init(
            Cipher.DECRYPT_MODE,
            keyFactory.generateSecret(new DESKeySpec(keyBytes)),
            new IvParameterSpec(new byte[8])
         );
         unit = bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         enabled = false;
         tickTimer = new SectionTimer();
         chunkTimer = new SectionTimer();
         entityTimer = new SectionTimer();
         particleTimer = new SectionTimer();
         extraTimer = new SectionTimer();
         guiTimer = new SectionTimer();
         debugTimer = new SectionTimer();
         // Every array must keep this power-of-two length, because slots are chosen by masking
         // with length minus one.
         frameTimes = new long[512];
         tickTimes = new long[512];
         gcCounts = new long[512];
         entityTimes = new long[512];
         particleTimes = new long[512];
         extraTimes = new long[512];
         guiTimes = new long[512];
         debugTimes = new long[512];
         sampleActive = new boolean[512];
         sampleCursor = 0;
         lastSampleNanos = -1L;
         frameNanos = 0L;
         windowStartMillis = System.currentTimeMillis();
         memoryAtWindowStart = usedMemory();
         lastSampleMillis = windowStartMillis;
         lastMemoryUsed = memoryAtWindowStart;
         // windowMillis starts at 1, not 0, so a drop before the first window update does not
         // divide by zero time.
         windowMillis = 1L;
         windowMemoryDelta = 0L;
         memoryRate = 0;
      } catch (Throwable thrown) {
         // Any failure is rethrown unchanged, so class initialization fails.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * The cast to T is erased, so the original throwable, checked or not, is thrown without
    * wrapping. The return type lets callers write "throw sneakyThrow(...)".
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
