// Stand-in for the host game's NBT compound tag: named tags in insertion order, read and written in the NBT format.
package flashy;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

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
	void write(DataOutput out) throws IOException {
		for (Map.Entry<String, Value> e : tags.entrySet()) {
			Value tag = e.getValue();
			out.writeByte(tag.getTypeId());
			if (tag.getTypeId() != 0) {
				out.writeUTF(e.getKey());
				tag.write(out);
			}
		}
		out.writeByte(0);
	}

	@Override
	void read(DataInput in, int depth, StringDecryptor9 tracker) throws IOException {
		if (depth > 512) {
			throw new RuntimeException("compound nested deeper than 512");
		}
		tags.clear();
		byte type;
		while ((type = in.readByte()) != 0) {
			String key = in.readUTF();
			Value tag = Value.fromTypeId(type);
			if (tag == null) {
				throw new IOException("unknown tag type " + type);
			}
			tag.read(in, depth + 1, tracker);
			tags.put(key, tag);
		}
	}

	public Set<String> getKeys() {
		return tags.keySet();
	}

	public Set<String> keys() {
		return getKeys();
	}

	public Set<String> getKeySet() {
		return getKeys();
	}

	@Override
	public boolean isEmpty() {
		return tags.isEmpty();
	}

	public void setTag(String key, Value value) {
		tags.put(key, value);
	}

	public void set(String key, Value value) {
		this.setTag(key, value);
	}

	public void putTag(String key, Value value) {
		setTag(key, value);
	}

	public void put(String key, Value value) {
		setTag(key, value);
	}

	public void setList(String key, ListTag value) {
		setTag(key, value);
	}

	public void putList(String key, ListTag value) {
		setTag(key, value);
	}

	public void setCompound(String key, CompoundTag value) {
		setTag(key, value);
	}

	public void setByte(String key, byte value) {
		tags.put(key, new ByteTag(value));
	}

	public void putByte(String key, byte value) {
		setByte(key, value);
	}

	public void setShort(String key, short value) {
		tags.put(key, new ShortTag(value));
	}

	public void putShort(String key, short value) {
		setShort(key, value);
	}

	public void put(String key, short value) {
		setShort(key, value);
	}

	public void setInteger(String key, int value) {
		tags.put(key, new IntTag(value));
	}

	public void setInt(String key, int value) {
		setInteger(key, value);
	}

	public void put(String key, int value) {
		this.setInteger(key, value);
	}

	public void put(String key, boolean value) {
		this.setBoolean(key, value);
	}

	public void putInt(String key, int value) {
		setInteger(key, value);
	}

	public void setLong(String key, long value) {
		tags.put(key, new LongTag(value));
	}

	public void setFloat(String key, float value) {
		tags.put(key, new FloatTag(value));
	}

	public void setDouble(String key, double value) {
		tags.put(key, new DoubleTag(value));
	}

	public void setString(String key, String value) {
		tags.put(key, new StringTag(value));
	}

	public void putString(String key, String value) {
		setString(key, value);
	}

	public void put(String key, String value) {
		setString(key, value);
	}

	/** The one-argument form stores an empty string under the key. */
	public void putString(String key) {
		setString(key, "");
	}

	public void putByteArray(String key, byte[] value) {
		tags.put(key, new ByteArrayTag(value));
	}

	public void setIntArray(String key, int[] value) {
		tags.put(key, new IntArrayTag(value));
	}

	public void setBoolean(String key, boolean value) {
		setByte(key, (byte) (value ? 1 : 0));
	}

	public void putBoolean(String key, boolean value) {
		setBoolean(key, value);
	}

	public void writeBoolean(String key, boolean value) {
		setBoolean(key, value);
	}

	public Value getTag(String key) {
		return tags.get(key);
	}

	public Value get(String key) {
		return getTag(key);
	}

	private byte getTagId(String key) {
		Value tag = tags.get(key);
		return tag == null ? 0 : tag.getTypeId();
	}

	public boolean hasKey(String key) {
		return tags.containsKey(key);
	}

	public boolean contains(String key) {
		return hasKey(key);
	}

	/** Type 99 stands for any numeric tag. */
	public boolean hasKey(String key, int type) {
		int id = getTagId(key);
		if (id == type) {
			return true;
		}
		if (type != 99) {
			return false;
		}
		return id >= 1 && id <= 6;
	}

	public boolean hasKeyOfType(String key, int type) {
		return hasKey(key, type);
	}

	public boolean contains(String key, int type) {
		return hasKey(key, type);
	}

	private NumericValue numeric(String key) {
		Value tag = tags.get(key);
		return tag instanceof NumericValue ? (NumericValue) tag : null;
	}

	public byte getByte(String key) {
		NumericValue tag = numeric(key);
		return tag == null ? 0 : tag.asByte();
	}

	public short getShort(String key) {
		NumericValue tag = numeric(key);
		return tag == null ? 0 : tag.asShort();
	}

	public int getInteger(String key) {
		NumericValue tag = numeric(key);
		return tag == null ? 0 : tag.asInt();
	}

	public int getInt(String key) {
		return getInteger(key);
	}

	public long getLong(String key) {
		NumericValue tag = numeric(key);
		return tag == null ? 0L : tag.asLong();
	}

	public float getFloat(String key) {
		NumericValue tag = numeric(key);
		return tag == null ? 0.0F : tag.asFloat();
	}

	public double getDouble(String key) {
		NumericValue tag = numeric(key);
		return tag == null ? 0.0D : tag.asDouble();
	}

	public boolean getBoolean(String key) {
		return getByte(key) != 0;
	}

	public boolean readBoolean(String key) {
		return getBoolean(key);
	}

	public String getString(String key) {
		Value tag = tags.get(key);
		return tag instanceof StringTag ? ((StringTag) tag).getString() : "";
	}

	public byte[] getByteArray(String key) {
		Value tag = tags.get(key);
		return tag instanceof ByteArrayTag ? ((ByteArrayTag) tag).getData() : new byte[0];
	}

	public int[] getIntArray(String key) {
		Value tag = tags.get(key);
		return tag instanceof IntArrayTag ? ((IntArrayTag) tag).getData() : new int[0];
	}

	public CompoundTag getCompound(String key) {
		Value tag = tags.get(key);
		return tag instanceof CompoundTag ? (CompoundTag) tag : new CompoundTag();
	}

	public CompoundTag getCompoundTag(String key) {
		return getCompound(key);
	}

	/** The list under the key when its elements are of the given type (an empty list counts), else a new empty list. */
	public ListTag getList(String key, int type) {
		Value tag = tags.get(key);
		if (tag instanceof ListTag) {
			ListTag list = (ListTag) tag;
			if (list.isEmpty() || list.getElementType() == type) {
				return list;
			}
		}
		return new ListTag();
	}

	public ListTag getTagList(String key, int type) {
		return getList(key, type);
	}

	public ListTag getTypedList(String key, int type) {
		return getList(key, type);
	}

	public void removeTag(String key) {
		tags.remove(key);
	}

	public void remove(String key) {
		removeTag(key);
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
	public boolean equals(Object other) {
		return other instanceof CompoundTag && tags.equals(((CompoundTag) other).tags);
	}

	@Override
	public int hashCode() {
		return 10 ^ tags.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, Value> e : tags.entrySet()) {
			if (sb.length() != 1) {
				sb.append(',');
			}
			sb.append(e.getKey()).append(':').append(e.getValue());
		}
		return sb.append('}').toString();
	}
}
