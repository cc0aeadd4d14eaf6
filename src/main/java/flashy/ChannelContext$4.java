/*
 * Deferred write task: when run it may first point the owner at a new channel, then writes and
 * flushes the message on the owner's channel and attaches listeners to the returned future.
 */
package flashy;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.util.concurrent.GenericFutureListener;

import java.lang.invoke.MethodHandles;

class ChannelContext$4 implements Runnable {
   private final Channel2 channel;
   final ChannelContext owner;
   private final GenericFutureListener[] listeners;
   private final Channel2 expectedChannel;
   private final Message message;
   private static final long key = CachedNode.combine(0x3e770b35dfa0e416L ^ 0xe3732ae5606363cbL, 0xb190bc3dfe8de005L ^ 0x6a95f62aac2339cL, MethodHandles.lookup().lookupClass()).findNext(0x73b19f6d71646627L ^ 0x73b1af8ee39549f0L);
   private static boolean assertionsOff;

   @Override
   public void run() {
      long derivedKey = key ^ (0x8db0f033c8efe714L ^ 0x8db0d8995c54e3ffL);
      // Read once; when set, the channel switch and all listener attachment are skipped, leaving
      // only the write.
      boolean flagged = Flags.isSet();

      try {
         // Switch the owner to the new channel only when it differs from the expected one.
         if (!flagged && this.channel != this.expectedChannel) {
            if (assertionsOff) {
               throw null;
            }

            this.owner.updateChannel(this.channel);
         }

         // channelOf is read after the possible updateChannel call, so any switch that call makes
         // happens before the write.
         ChannelFuture future = ChannelContext.channelOf(this.owner).writeAndFlush(this.message);
         if (flagged) {
            return;
         }

         if (this.listeners != null) {
            if (assertionsOff) {
               throw null;
            }

            future.addListeners(this.listeners);
         }

         if (assertionsOff) {
            throw null;
         }

         // FIRE_EXCEPTION_ON_FAILURE sends a failed write's cause down the channel pipeline so it
         // is not silently lost.
         future.addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE);
      } catch (FlashyException exception) {
         // passThrough returns its argument unchanged, so the FlashyException propagates as is.
         throw passThrough(exception);
      }
   }

   private static FlashyException passThrough(FlashyException exception) {
      return exception;
   }

   ChannelContext$4(final ChannelContext owner, final Channel2 channel, final Channel2 expectedChannel, final Message message, final GenericFutureListener[] listeners) {
      this.owner = owner;
      this.channel = channel;
      this.expectedChannel = expectedChannel;
      this.message = message;
      this.listeners = listeners;
   }
}
