// Stand-in for the host game's NBT file reader/writer: a root compound, plain or gzip-compressed.
package flashy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NbtIo {

	/** Reads a gzip-compressed root compound. */
	public static CompoundTag read(InputStream in) throws IOException {
		DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)));
		try {
			return read(data, new StringDecryptor9(Long.MAX_VALUE));
		} finally {
			data.close();
		}
	}

	public static CompoundTag read(DataInputStream in) throws IOException {
		return read(in, new StringDecryptor9(Long.MAX_VALUE));
	}

	public static CompoundTag read(DataInput in, StringDecryptor9 tracker) throws IOException {
		byte type = in.readByte();
		if (type != 10) {
			throw new IOException("root tag is not a compound");
		}
		in.readUTF();
		CompoundTag tag = new CompoundTag();
		tag.read(in, 0, tracker);
		return tag;
	}

	/** Reads an uncompressed root compound; null when the file does not exist. */
	public static CompoundTag read(File file) throws IOException {
		if (!file.exists()) {
			return null;
		}
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			return read(in, new StringDecryptor9(Long.MAX_VALUE));
		} finally {
			in.close();
		}
	}

	public static void write(CompoundTag tag, DataOutput out) throws IOException {
		out.writeByte(tag.getTypeId());
		out.writeUTF("");
		tag.write(out);
	}

	/** Writes the root compound gzip-compressed. */
	public static void write(CompoundTag tag, OutputStream out) throws IOException {
		DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)));
		try {
			write(tag, (DataOutput) data);
		} finally {
			data.close();
		}
	}

	public static void write(CompoundTag tag, File file) throws IOException {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		try {
			write(tag, (DataOutput) out);
		} finally {
			out.close();
		}
	}
}
