// Stand-in for the host game's packet buffer: reads and writes packet fields (var-ints, strings, positions, stacks, NBT, chat) over a netty ByteBuf.
package flashy;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

@SuppressWarnings("unchecked")
public class DataStream {
	private final ByteBuf buf;

	public DataStream(ByteBuf buf) {
		this.buf = buf;
	}

	/** The readable bytes, left in place. */
	public byte[] toByteArray() {
		byte[] bytes = new byte[buf.readableBytes()];
		buf.getBytes(buf.readerIndex(), bytes);
		return bytes;
	}

	public boolean release() {
		return buf.release();
	}

	public int readVarInt() {
		int value = 0;
		int shift = 0;
		byte b;
		do {
			b = buf.readByte();
			value |= (b & 0x7F) << shift;
			shift += 7;
			if (shift > 35) {
				throw new DecoderException("var-int longer than 5 bytes");
			}
		} while ((b & 0x80) != 0);
		return value;
	}

	public DataStream writeVarInt(int value) {
		while ((value & ~0x7F) != 0) {
			buf.writeByte(value & 0x7F | 0x80);
			value >>>= 7;
		}
		buf.writeByte(value);
		return this;
	}

	public String readString(int maxLength) {
		int length = readVarInt();
		if (length > maxLength * 4) {
			throw new DecoderException("string of " + length + " bytes, limit " + maxLength * 4);
		}
		if (length < 0) {
			throw new DecoderException("negative string length " + length);
		}
		byte[] bytes = new byte[length];
		buf.readBytes(bytes);
		String s = new String(bytes, StandardCharsets.UTF_8);
		if (s.length() > maxLength) {
			throw new DecoderException("string of " + s.length() + " chars, limit " + maxLength);
		}
		return s;
	}

	public DataStream writeString(String s) {
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		if (bytes.length > 32767) {
			throw new EncoderException("string of " + bytes.length + " bytes, limit 32767");
		}
		writeVarInt(bytes.length);
		buf.writeBytes(bytes);
		return this;
	}

	public byte[] readByteArray() {
		byte[] bytes = new byte[readVarInt()];
		buf.readBytes(bytes);
		return bytes;
	}

	public DataStream writeByteArray(byte[] bytes) {
		writeVarInt(bytes.length);
		buf.writeBytes(bytes);
		return this;
	}

	/*
	 * Positions and item stacks: the classes that make them (Vector32, ItemStack2, ItemStack) are reached by name, so that
	 * the buffer's compile closure (and so every packet's) holds none of the game's world and item classes.
	 */
	public <T extends BlockPos> T readVector() {
		return (T) invoke("flashy.Vector32", "unpack", new Class<?>[] { long.class }, null, buf.readLong());
	}

	public DataStream writeVector(BlockPos pos) {
		buf.writeLong((Long) invoke("flashy.Vector32", "pack", new Class<?>[0], pos));
		return this;
	}

	public <T extends BlockPos> T readPosition() {
		return readVector();
	}

	public DataStream writePosition(BlockPos pos) {
		return writeVector(pos);
	}

	public UUID readUuid() {
		return new UUID(buf.readLong(), buf.readLong());
	}

	public DataStream writeUuid(UUID uuid) {
		buf.writeLong(uuid.getMostSignificantBits());
		buf.writeLong(uuid.getLeastSignificantBits());
		return this;
	}

	public <T extends Enum<T>> T readEnum(Class<T> type) {
		return type.getEnumConstants()[readVarInt()];
	}

	public DataStream writeEnum(Enum<?> value) {
		return writeVarInt(value.ordinal());
	}

	public <T extends Enum<T>> T readEnumValue(Class<T> type) {
		return readEnum(type);
	}

	public DataStream writeEnumValue(Enum<?> value) {
		return writeEnum(value);
	}

	public Expression readExpression() {
		return ExpressionAdapter.fromJson(readString(32767));
	}

	public DataStream writeExpression(Expression component) {
		return writeString(ExpressionAdapter.toJson(component));
	}

	public Expression readComponent() {
		return readExpression();
	}

	public DataStream writeComponent(Expression component) {
		return writeExpression(component);
	}

	/** A compound written by NbtIo; a single zero byte stands for none. */
	public CompoundTag readCompound() throws IOException {
		int start = buf.readerIndex();
		if (buf.readByte() == 0) {
			return null;
		}
		buf.readerIndex(start);
		return NbtIo.read(new ByteBufInputStream(buf), new StringDecryptor9(2097152L));
	}

	public DataStream writeCompound(CompoundTag tag) throws IOException {
		if (tag == null) {
			buf.writeByte(0);
		} else {
			NbtIo.write(tag, (DataOutput) new ByteBufOutputStream(buf));
		}
		return this;
	}

	/** Item id as a short (-1 for none), then count, damage and the stack's tag. */
	public <T> T readItemStack() throws IOException {
		int id = buf.readShort();
		if (id < 0) {
			return null;
		}
		int count = buf.readByte();
		int damage = buf.readShort();
		Object item = invoke("flashy.ItemStack", "fromId", new Class<?>[] { int.class }, null, id);
		Object stack = construct("flashy.ItemStack2", new String[] { "flashy.ItemStack", "int", "int" }, item, count, damage);
		invoke("flashy.ItemStack2", "setTag", new Class<?>[] { CompoundTag.class }, stack, readCompound());
		return (T) stack;
	}

	public DataStream writeItemStack(Object stack) throws IOException {
		Object item = stack == null ? null : invoke("flashy.ItemStack2", "getItem", new Class<?>[0], stack);
		if (item == null) {
			buf.writeShort(-1);
		} else {
			buf.writeShort((Integer) invoke("flashy.ItemStack", "getId", new Class<?>[] { type("flashy.ItemStack") }, null, item));
			buf.writeByte((Integer) invoke("flashy.ItemStack2", "getCount", new Class<?>[0], stack));
			buf.writeShort((Integer) invoke("flashy.ItemStack2", "getDamage", new Class<?>[0], stack));
			writeCompound((CompoundTag) invoke("flashy.ItemStack2", "getTag", new Class<?>[0], stack));
		}
		return this;
	}

	private static Class<?> type(String name) {
		switch (name) {
		case "int":
			return int.class;
		default:
			try {
				return Class.forName(name);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static Object invoke(String owner, String method, Class<?>[] params, Object target, Object... args) {
		try {
			return type(owner).getMethod(method, params).invoke(target, args);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object construct(String owner, String[] params, Object... args) {
		try {
			Class<?>[] types = new Class<?>[params.length];
			for (int i = 0; i < params.length; i++) {
				types[i] = type(params[i]);
			}
			return type(owner).getConstructor(types).newInstance(args);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public byte readByte() {
		return buf.readByte();
	}

	public short readUnsignedByte() {
		return buf.readUnsignedByte();
	}

	public DataStream writeByte(int value) {
		buf.writeByte(value);
		return this;
	}

	public boolean readBoolean() {
		return buf.readBoolean();
	}

	public DataStream writeBoolean(boolean value) {
		buf.writeBoolean(value);
		return this;
	}

	public short readShort() {
		return buf.readShort();
	}

	public DataStream writeShort(int value) {
		buf.writeShort(value);
		return this;
	}

	public int readInt() {
		return buf.readInt();
	}

	public DataStream writeInt(int value) {
		buf.writeInt(value);
		return this;
	}

	public long readLong() {
		return buf.readLong();
	}

	public DataStream writeLong(long value) {
		buf.writeLong(value);
		return this;
	}

	public float readFloat() {
		return buf.readFloat();
	}

	public DataStream writeFloat(float value) {
		buf.writeFloat(value);
		return this;
	}

	public double readDouble() {
		return buf.readDouble();
	}

	public DataStream writeDouble(double value) {
		buf.writeDouble(value);
		return this;
	}

	public DataStream readBytes(byte[] dst) {
		buf.readBytes(dst);
		return this;
	}

	public DataStream writeBytes(byte[] src) {
		buf.writeBytes(src);
		return this;
	}
}
