// Stand-in for the host game's NBT compound tag: named tags in insertion order.
package flashy;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag extends Value {
	private final Map<String, Value> tags = new LinkedHashMap<>();

	static Map<String, Value> tagsOf(CompoundTag tag) {
		return tag.tags;
	}

	@Override
	public byte getTypeId() {
		return 10;
	}

	@Override
	public Value copy() {
		CompoundTag copy = new CompoundTag();
		for (Map.Entry<String, Value> e : tags.entrySet()) {
			copy.tags.put(e.getKey(), e.getValue().copy());
		}
		return copy;
	}

	@Override
	void read(DataInput in, int depth, StringDecryptor9 decryptor) throws IOException {
	}

	@Override
	void write(DataOutput out) throws IOException {
	}

	@Override
	public String toString() {
		return tags.toString();
	}
}
