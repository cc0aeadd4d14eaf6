/*
 * Sends an array of strings as a varint length followed by each string; read checks the length and
 * rebuilds the array from a list.
 */
package flashy;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

public class StringArray implements Message {

	@Override
	public void write(DataStream buffer) throws IOException {
		// values must be non-null here; the no-argument constructor leaves it null until read.
		buffer.writeVarInt(values.length);
        String array[];
        int count = (array = values).length;
        for(int j = 0; j < count; j++) {
            String value = array[j];
            buffer.writeString(value);
        }

	}

	public String[] getValues() {
		return values;
	}

	/**
	 * The array is stored by reference, not copied.
	 */
	public StringArray(String values[]) {
		this.values = values;
	}

	public StringArray() {
	}

	@Override
	public void read(DataStream buffer) throws IOException {
		int count = buffer.readVarInt();
        // A negative length from the stream becomes an IOException instead of silently giving an
        // empty array.
        if(count < 0)
            throw new IOException("Negative array length: " + count);
        List<String> list = new ArrayList<String>();
        for(int j = 0; j < count; j++)
            list.add(buffer.readString(32767));
        // A count of zero yields an empty array, not null.
        values = list.toArray(new String[list.size()]);

	}

	@Override
	public void accept(Visitable visitor) {
		accept((PlayPacketHandler)visitor);
	}

	public void accept(PlayPacketHandler handler) {
		handler.visit(this);
	}

	private String values[];
	private static final long key = KeyDeriver.derive(0x9f340f53fe427b76L ^ 0x50924acd6a6d7b1dL, 0xb9ff86ce42e31753L ^ 0xbe5e83e0292b82eaL, MethodHandles.lookup().lookupClass()).key(0x8414126e1d1c3c59L ^ 0x841448c2e0f0fc29L);
	public static boolean $assertionsDisabled$;

}
