/*
 * Message carrying a byte index and a slot name, written and read in that order so the two methods
 * stay aligned.
 */
package flashy;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class Marker5
    implements Message
{

    public String getName()
    {
        return name;
    }

    public Marker5(int index, Slot slot)
    {
        this.index = index;
        // A null slot gives an empty name, so write always has a string to send.
        if(slot == null)
            name = "";
        else
            name = slot.getName();
    }

    public void accept(PlayPacketHandler msg)
    {
        msg.visit(this);
    }

    public Marker5()
    {
    }

    @Override
    public void read(DataStream buffer)
        throws IOException
    {
        index = buffer.readByte();
        // The name is read with a limit of 16, matching a slot name.
        name = buffer.readString(16);
    }

    @Override
    public void accept(Visitable visitor)
    {
        // Throws ClassCastException if the visitor is not a PlayPacketHandler.
        accept((PlayPacketHandler)visitor);
    }

    @Override
    public void write(DataStream buffer)
        throws IOException
    {
        buffer.writeByte(index);
        buffer.writeString(name);
    }

    public int getIndex()
    {
        return index;
    }

    private String name;
    private int index;
    private static final long key = KeyDeriver.derive(0xa0c9371c567b8bb3L ^ 0xbe0ef3c3738bcf67L, 0x24580419ac8ad1cbL ^ 0xe6b9a274d2a4ced2L, MethodHandles.lookup().lookupClass()).key(0xb8f37f0b8874cff3L ^ 0xb8f3d7f9bdad988cL);
    public static boolean $assertionsDisabled$;

}
