/*
 * Carries a named entry change as a message: write emits title, kind and tag, then a varint count
 * only when the kind is not REMOVE, and read consumes the same fields in the same order, so the
 * two methods must change together. Constructors build either an UPDATE from a Binding or a REMOVE
 * from a name, optionally tagged with a slot name. Dispatch goes through accept to a
 * PlayPacketHandler.
 */
package flashy;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class Descriptor2
    implements Message
{

    @Override
    public void write(DataStream buffer)
        throws IOException
    {
        buffer.writeString(title);
        buffer.writeEnum(kind);
        buffer.writeString(tag);
        // a removal carries no count
        if(kind != Descriptor2$Kind.REMOVE)
        {
            buffer.writeVarInt(count);
        }
    }

    public Descriptor2$Kind getKind()
    {
        return kind;
    }

    /**
     * Used before read fills the fields; kind stays null until then.
     */
    public Descriptor2()
    {
        title = "";
        tag = "";
    }

    /**
     * An update takes its title from binding.name(), its tag from the binding target's name and
     * its count from binding.count().
     */
    public Descriptor2(Binding binding)
    {
        title = "";
        tag = "";
        title = binding.name();
        tag = binding.target().getName();
        count = binding.count();
        kind = Descriptor2$Kind.UPDATE;
    }

    /**
     * Removal without a slot: the tag stays empty and count is zero, though a REMOVE never puts
     * its count on the wire.
     */
    public Descriptor2(String name)
    {
        title = "";
        tag = "";
        title = name;
        tag = "";
        count = 0;
        kind = Descriptor2$Kind.REMOVE;
    }

    /**
     * Removal scoped to a slot: the tag is the slot's name.
     */
    public Descriptor2(String item, Slot slot)
    {
        title = "";
        tag = "";
        title = item;
        tag = slot.getName();
        count = 0;
        kind = Descriptor2$Kind.REMOVE;
    }

    public String getTitle()
    {
        return title;
    }

    public String getTag()
    {
        return tag;
    }

    public int getCount()
    {
        return count;
    }

    @Override
    public void read(DataStream buffer)
        throws IOException
    {
        // The title is read with a limit of 40 and the tag with 16, while write sends them with no
        // limit.
        title = buffer.readString(40);
        kind = (Descriptor2$Kind)buffer.readEnum(Descriptor2$Kind.class);
        tag = buffer.readString(16);
        // a removal carries no count
        if(kind != Descriptor2$Kind.REMOVE)
        {
            count = buffer.readVarInt();
        }
    }

    @Override
    public void accept(Visitable visitor)
    {
        // Throws ClassCastException if the visitor is not a PlayPacketHandler.
        accept((PlayPacketHandler)visitor);
    }

    public void accept(PlayPacketHandler handler)
    {
        handler.visit(this);
    }

    private String title;
    private int count;
    private Descriptor2$Kind kind;
    private String tag;
    private static final long key = KeyDeriver.derive(0xbfa35fa90493c82L ^ 0xf1d19131de5f507bL, 0x2c4964f416a802a0L ^ 0x940ce6522efd531cL, MethodHandles.lookup().lookupClass()).key(0x61092acb2efca31fL ^ 0x6109470b529d7d03L);
    public static boolean $assertionsDisabled$;

}
