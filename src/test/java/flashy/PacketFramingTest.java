package flashy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.CorruptedFrameException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import org.junit.Test;

/** Packets on the wire: fields written in order with var-int numbers, and frames cut by their var-int length. */
public class PacketFramingTest {

   private static String text(ByteBuf frame) {
      return frame.toString(StandardCharsets.UTF_8);
   }

   @Test
   public void aPacketComesBackFromItsBytes() throws Exception {
      ByteBuf bytes = Unpooled.buffer();
      new FloatPacket(1.5F, 300, -2.25F).write(new DataStream(bytes));
      assertEquals(4 + 2 + 4, bytes.readableBytes());
      assertEquals((byte) 0xAC, bytes.getByte(4));
      assertEquals((byte) 0x02, bytes.getByte(5));

      FloatPacket read = new FloatPacket();
      read.read(new DataStream(bytes));
      assertEquals(1.5F, read.getWeight(), 0.0F);
      assertEquals(300, read.getRank());
      assertEquals(-2.25F, read.getScale(), 0.0F);
   }

   @Test
   public void framesAreCutByTheirLengthAndAShortFrameWaits() {
      EmbeddedChannel channel = new EmbeddedChannel(new VarIntFrameDecoder());
      channel.writeInbound(Unpooled.wrappedBuffer(new byte[] { 3, 'a', 'b', 'c', 2, 'x' }));
      assertEquals("abc", text((ByteBuf) channel.readInbound()));
      assertNull(channel.readInbound());
      channel.writeInbound(Unpooled.wrappedBuffer(new byte[] { 'y' }));
      assertEquals("xy", text((ByteBuf) channel.readInbound()));
   }

   @Test
   public void aLengthLongerThanThreeBytesIsRefused() {
      EmbeddedChannel channel = new EmbeddedChannel(new VarIntFrameDecoder());
      try {
         channel.writeInbound(Unpooled.wrappedBuffer(new byte[] { (byte) 0x80, (byte) 0x80, (byte) 0x80, 1 }));
         fail("a fourth length byte is a corrupt frame");
      } catch (CorruptedFrameException expected) {
      }
   }

   @Test
   public void anEmptyEntryListIsWrittenAsKindAndZeroCount() throws Exception {
      ByteBuf bytes = Unpooled.buffer();
      new EntryList(7, Collections.<ItemStack2>emptyList()).write(new DataStream(bytes));
      assertEquals(3, bytes.readableBytes());
      assertEquals(7, bytes.getByte(0));
      assertEquals(0, bytes.getShort(1));
   }
}
