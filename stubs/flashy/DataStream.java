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
				throw new DecoderException("var-int longer than an int");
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

	public <T extends BlockPos> T readVector() {
		return (T) Vector32.unpack(buf.readLong());
	}

	public DataStream writeVector(BlockPos pos) {
		buf.writeLong(new Vector32(pos).pack());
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

	public Expression readExpression() throws IOException {
		return ExpressionAdapter.fromJson(readString(32767));
	}

	public DataStream writeExpression(Expression component) throws IOException {
		return writeString(ExpressionAdapter.toJson(component));
	}

	public Expression readComponent() throws IOException {
		return readExpression();
	}

	public DataStream writeComponent(Expression component) throws IOException {
		return writeExpression(component);
	}

	/** A compound written by NbtIo; a single zero byte stands for none. */
	public CompoundTag readCompound() throws IOException {
		int start = buf.readerIndex();
		if (buf.readByte() == 0) {
			return null;
		}
		buf.readerIndex(start);
		return NbtIo.read(new ByteBufInputStream(buf), new StringDecryptor9(Long.MAX_VALUE));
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
		ItemStack2 stack = new ItemStack2(ItemStack.fromId(id), count, damage);
		stack.setTag(readCompound());
		return (T) stack;
	}

	public DataStream writeItemStack(Object object) throws IOException {
		ItemStack2 stack = (ItemStack2) object;
		if (stack == null || stack.getItem() == null) {
			buf.writeShort(-1);
		} else {
			buf.writeShort(ItemStack.getId(stack.getItem()));
			buf.writeByte(stack.getCount());
			buf.writeShort(stack.getDamage());
			writeCompound(stack.getTag());
		}
		return this;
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
