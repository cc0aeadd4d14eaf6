/*
 * Draws a VertexBuilder's contents through OpenGL client-side vertex arrays, then clears the
 * builder. Each layout entry is pointed at its slice of the shared interleaved buffer and its
 * array is enabled, then the vertices are drawn, then every array is disabled in a second pass
 * over the same entries. When a grow or crop hook is available, that pass hands each entry to the
 * hook instead of making the GL calls itself.
 */
package flashy;

import java.nio.ByteBuffer;
import java.util.List;

import org.lwjgl.opengl.GL11;

public class VertexArrayRenderer {
   public void draw(VertexBuilder builder) {
      // Pausing or an empty builder skips all GL work, but the builder is still reset.
      if (!Flags.isPaused() && builder.getVertexCount() > 0) {
         Layout layout = builder.getLayout();
         int stride = layout.getLength();
         ByteBuffer byteBuffer = builder.getBuffer();
         List entries = layout.getEntries();
         boolean growHookAvailable = HookRegistry.growHook.isAvailable();
         boolean cropHookAvailable = HookRegistry.cropHook.isAvailable();

         // set up and enable a client-side array for every layout entry
         for (int index = 0; index < entries.size(); ++index) {
            ScoreEntry entry = (ScoreEntry)entries.get(index);
            ScoreEntry.State state = entry.getState();
            // A single availability check, made before the loop, routes every entry to the hook
            // for the whole pass.
            if (growHookAvailable) {
               HookRegistry.invoke(
                     state, HookRegistry.growHook, new Object[]{entry, stride, byteBuffer}
                  );
               continue;
            }

            int glType = entry.getTier().getGlType();
            int rank = entry.getRank();
            // The pointer calls read the buffer from its current position, so this moves it to the
            // entry's start; with a stride of 28 and an entry offset of 12, that attribute is read
            // at bytes 12, 40, 68 and so on.
            byteBuffer.position(layout.getEntryOffset(index));
            switch (state) {
               case ACTIVE:
                  GL11.glVertexPointer(entry.getAmount(), glType, stride, byteBuffer);
                  GL11.glEnableClientState(32884);
                  break;
               case ADDRESS:
                  // The texture-coordinate pointer call is bracketed by two setOffset calls, the
                  // first passing the current offset plus the entry's rank.
                  Options.setOffset(Options.offset + rank);
                  GL11.glTexCoordPointer(entry.getAmount(), glType, stride, byteBuffer);
                  GL11.glEnableClientState(32888);
                  Options.setOffset(Options.offset);
                  break;
               case SURVIVOR:
                  GL11.glColorPointer(entry.getAmount(), glType, stride, byteBuffer);
                  GL11.glEnableClientState(32886);
                  break;
               case SUBMIT:
                  GL11.glNormalPointer(glType, stride, byteBuffer);
                  GL11.glEnableClientState(32885);
                  break;
               default:
                  break;
            }
         }

         // With sprites, this method issues no draw call; it only marks the visible sprites.
         if (builder.hasSprites()) {
            builder.markVisibleSprites();
         } else {
            GL11.glDrawArrays(builder.getDrawMode(), 0, builder.getVertexCount());
         }

         // disable the client-side arrays again
         int size = entries.size();
         for (int index = 0; index < size; ++index) {
            ScoreEntry entry = (ScoreEntry)entries.get(index);
            ScoreEntry.State state = entry.getState();
            if (cropHookAvailable) {
               HookRegistry.invoke(
                     state, HookRegistry.cropHook, new Object[]{entry, stride, byteBuffer}
                  );
               continue;
            }

            int rank = entry.getRank();
            switch (state) {
               case ACTIVE:
                  GL11.glDisableClientState(32884);
                  break;
               case ADDRESS:
                  Options.setOffset(Options.offset + rank);
                  GL11.glDisableClientState(32888);
                  Options.setOffset(Options.offset);
                  break;
               case SURVIVOR:
                  GL11.glDisableClientState(32886);
                  // After the color array is disabled, the current color is reset through
                  // GlStateManager.
                  GlStateManager.resetColor();
                  break;
               case SUBMIT:
                  GL11.glDisableClientState(32885);
                  break;
               default:
                  break;
            }
         }
      }

      builder.reset();
   }
}
