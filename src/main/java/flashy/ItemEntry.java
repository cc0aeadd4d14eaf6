/*
 * Encodes a slot entry as its label and a level byte, with the slot's name and render kind
 * following only when the level is 0 or 2. Read mirrors write, so for any other level those two
 * fields are neither sent nor read.
 */
package flashy;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class ItemEntry implements Message {

	@Override
	public void write(DataStream buffer) throws IOException {
		buffer.writeString(label);
        buffer.writeByte(level);
        // only levels 0 and 2 carry the name and kind
        if(level == 0 || level == 2) {
            buffer.writeString(name);
            // For levels 0 and 2, kind must be non-null here.
            buffer.writeString(kind.getName());
        }
	}

	public ObjectiveRenderType getKind() {
		return kind;
	}

	public ItemEntry() {
	}

	/**
	 * Copies the slot's name into label, its label into name and its category into kind.
	 */
	public ItemEntry(Slot slot, int level) {
		label = slot.getName();
        name = slot.getLabel();
        kind = slot.getCategory();
        this.level = level;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public int getLevel() {
		return level;
	}

	@Override
	public void read(DataStream buffer) throws IOException {
		label = buffer.readString(16);
        // For levels other than 0 and 2, name and kind keep their previous values, which are null
        // on a fresh instance.
        level = buffer.readByte();
        // only levels 0 and 2 carry the name and kind
        if(level == 0 || level == 2) {
            name = buffer.readString(32);
            // The render kind travels as a string of up to 16 and is turned back into a type by
            // ObjectiveRenderType.of.
            kind = ObjectiveRenderType.of(buffer.readString(16));
        }
	}

	@Override
	public void accept(Visitable visitor) {
		accept((PlayPacketHandler)visitor);
	}

	public void accept(PlayPacketHandler handler) {
		handler.visit(this);
	}

	private String name;
	private String label;
	private int level;
	private ObjectiveRenderType kind;
	private static final long key = KeyDeriver.derive(0x25a23c9269e2f479L ^ 0x39139ef9cf76d586L, 0xe9428e791dcf8771L ^ 0x98198988a5b5f345L, MethodHandles.lookup().lookupClass()).key(0x671c73baff191313L ^ 0x671cd133244b3d00L);
	public static boolean $assertionsDisabled$;

}
