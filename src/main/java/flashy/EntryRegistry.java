/*
 * Keeps serializer entries in memory by string key, loading each from a per-key file in a
 * workspace store on first request and writing the dirty ones back on save. Each entry sits in
 * both a name map and a list: register and load keep the two in step, and saveAll walks the list.
 * A second map holds a short counter per key; it is read from an index file at construction and
 * rewritten whenever assignIndex hands out a value. Exception text, tag names and file keys come
 * from a string table decrypted in the static initializer and resolved on demand by decrypt.
 */
package flashy;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EntryRegistry {

	// per-thread cipher, key factory and IV used to decrypt the stored strings
	private static final Map cipherCache;
	/**
	 * Lazily filled plain-text cache, indexed by the same slot as encryptedStrings.
	 */
	private static final String[] decryptedStrings;
	private static final String[] encryptedStrings;
	/**
	 * Computed once at class load; each method XORs it with its own constant to form the key it
	 * passes to decrypt.
	 */
	private static final long SEED = KeyDeriver.forClass(0x8f24a93516736c65L ^ 0x8f8ed8069fcca3e3L, 0xbce77530e116f4beL ^ 0xf9e6349ad6019685L, MethodHandles.lookup().lookupClass()).derive(0xcdf19ff5cc869178L ^ 0xcdf122c5c34b69d2L);

	/**
	 * Must stay in step with entries, so that each entry appears once in the list that saveAll
	 * walks.
	 */
	protected Map byName = Maps.newHashMap();
	private WorkspaceStore storage;
	/**
	 * Values are boxed Short objects, because assignIndex casts what it reads back to Short.
	 */
	private Map indices;
	private List entries;

	static {
		try {
			cipherCache = new HashMap<>(13);
			long key = SEED ^ (0x6bfba0d293f96cd1L ^ 0x6bfbe3a94f61058cL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			// Builds the 8 key bytes most significant first: byte i is (key << 8i) >>> 56, so for
			// 0x0102030405060708 byte 1 is 0x02.
			keyBytes[0] = (byte) (key >>> 56);
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte) (key << i * 8 >>> 56);
			}
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			// the strings are stored as length-prefixed encrypted chunks in two blocks
			String[] decoded = new String[5];
			int count = 0;
			String data = "";
			int dataLength = "".length();
			int chunkLength = 16;
			// Chunks after the first are each preceded by a one-char length; pos starts at -1
			// because it is advanced before every read.
			int pos = -1;
			boolean lastBlock = false;
			while (true) {
				pos++;
				String chunk = data.substring(pos, pos + chunkLength);
				decoded[count++] = decode(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				if ((pos += chunkLength) < dataLength) {
					// The length char is read here, and the pos++ at the top of the next pass
					// steps over it before the substring.
					chunkLength = data.charAt(pos);
					continue;
				}
				if (lastBlock) {
					break;
				}
				// The first block has been used up, so the loop switches once to the second block,
				// whose first chunk is 40 chars; when that block ends too, the loop breaks.
				lastBlock = true;
				data = "";
				dataLength = "".length();
				chunkLength = 40;
				pos = -1;
			}
			encryptedStrings = decoded;
			decryptedStrings = new String[5];
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public void register(String key, BaseSerializer e) {
		// Drops every earlier entry under this key from both the map and the list before the new
		// one is added.
		for (; byName.containsKey(key);) {
			entries.remove(byName.remove(key));
		}

		byName.put(key, e);
		entries.add(e);
	}

	/**
	 * A map hit returns at once; a miss returns null and caches nothing when there is no store or
	 * file, so the next call tries the disk again.
	 */
	public BaseSerializer load(Class type, String key) {
		final long seedKey = SEED ^ (0x805b649c6b1febaaL ^ 0x805b37fb143396caL);
		BaseSerializer entry = (BaseSerializer) byName.get(key);
		if (entry != null) {
			return entry;
		} else {
			if (storage != null) {
				try {
					File file = storage.getFileFor(key);
					if (file != null && file.exists()) {
						try {
							entry = (BaseSerializer) type.getConstructor(new Class[] { String.class }).newInstance(key);
						} catch (Exception e) {
							// This wrapper is itself caught by the outer catch below and only
							// printed, so a failed constructor makes load return null.
							throw new RuntimeException(decrypt(2117213008 ^ 2117215149, 0x7065c40eac3a0503L ^ 0x3d1cf0c3795dca04L ^ seedKey) + type.toString(), e);
						}

						FileInputStream fileStream = new FileInputStream(file);
						CompoundTag nbtTag = NbtIo.read(fileStream);
						fileStream.close();
						// If reading fails after construction, the error is printed, entry stays
						// non-null and it is still registered below.
						entry.readFrom(nbtTag.getCompound(decrypt(346605528 ^ 346590496, 0x8a5a0d3b6f344969L ^ 0xb4d0d418a00cf468L ^ seedKey)));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			if (entry != null) {
				byName.put(key, entry);
				entries.add(entry);
			}

			return entry;
		}
	}

	public void saveAll() {
		for (int entryIndex = 0; entryIndex < this.entries.size(); ++entryIndex) {
			BaseSerializer entry = (BaseSerializer) this.entries.get(entryIndex);
			if (entry.isDirty()) {
				this.saveEntry(entry);
				// Cleared after the write, so later saveAll calls skip this entry until it is
				// marked dirty again.
				entry.setDirty(false);
			}
		}
	}

	public int assignIndex(String key) {
		final long seedKey = SEED ^ (0x14c0012c78c232e8L ^ 0x14c034b09e14a08fL);
		boolean enabled = SystemProperties.isEnabled();
		Short index = (Short) this.indices.get(key);
		if (enabled) {
			// A missing key starts at 0; otherwise the stored value is incremented, so 4 becomes
			// 5, and the short cast wraps 32767 to -32768.
			if (index == null) {
				index = 0;
			} else {
				index = (short) (index.shortValue() + 1);
			}
		}
		this.indices.put(key, index);
		WorkspaceStore saveDir = this.storage;
		// With no store, the new value lives only in memory.
		if (enabled && saveDir == null) {
			return index.shortValue();
		}
		try {
			File idxFile = saveDir.getFileFor(decrypt(1350553867 ^ 1350539643, 0xab21d6a8453692e8L ^ 0xb76f02cca24c4267L ^ seedKey));
			if (idxFile != null) {
				CompoundTag tag = new CompoundTag();
				// Every counter is rewritten into one compound of short tags on each call, not
				// just the changed key.
				Iterator iterator = this.indices.keySet().iterator();
				while (iterator.hasNext()) {
					String idxKey = (String) iterator.next();
					tag.putShort(idxKey, ((Short) this.indices.get(idxKey)).shortValue());
				}
				DataOutputStream output = new DataOutputStream(new FileOutputStream(idxFile));
				NbtIo.write(tag, (DataOutput) output);
				if (!enabled) {
					// without the flag the stream is left open and the save is reported as failed
					throw new ClassCastException();
				}
				output.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return index.shortValue();
	}

	private void loadIndices() {
		final long seedKey = SEED ^ (0xc4e3349c0691ab9L ^ 0xc4e46792f41008fL);
		try {
			// Cleared first, so a missing store or file leaves an empty map; a read error part way
			// through can leave it partly filled.
			indices.clear();
			if (storage == null) {
				return;
			}
			File saveFile = storage.getFileFor(decrypt(-196723794 ^ -196734246, 0x845ab2c753bf9aa2L ^ 0xfc6df625501f237bL ^ seedKey));
			if (saveFile == null || !saveFile.exists()) {
				return;
			}
			DataInputStream input = new DataInputStream(new FileInputStream(saveFile));
			CompoundTag tag = NbtIo.read(input);
			input.close();
			Iterator keyIterator = tag.keys().iterator();
			while (keyIterator.hasNext()) {
				String key = (String) keyIterator.next();
				Value iValue = tag.get(key);
				// Only short tags become counters; tags of any other type are skipped.
				if (iValue instanceof ShortTag) {
					short idx = ((ShortTag) iValue).asShort();
					indices.put(key, idx);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveEntry(BaseSerializer dirty) {
		final long seedKey = SEED ^ (0xccb410a360481369L ^ 0xccb4281d46c5a2ceL);
		if (storage != null) {
			try {
				// The entry's storageKey picks the file; a null file skips the write.
				File file = storage.getFileFor(dirty.storageKey);
				if (file == null)
					return;

				CompoundTag tag = new CompoundTag();
				dirty.writeTo(tag);

				CompoundTag parent = new CompoundTag();
				// The payload is nested under one named child compound, matching load, which reads
				// a named child with getCompound.
				parent.put(decrypt(646800910 ^ 646782967, 0x6c00fcd6f289d1bfL ^ 0x691cd1698c1a137cL ^ seedKey), tag);

				FileOutputStream stream = new FileOutputStream(file);
				NbtIo.write(parent, stream);
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// decodes the modified UTF-8 form used by the string table
	private static String decode(byte[] bytes) {
		int count = 0;
		int length;
		// No input byte yields more than one char, so a buffer the length of the byte array is
		// enough.
		char[] chars = new char[length = bytes.length];
		int pos = 0;
		while (pos < length) {
			int value;
			if ((value = 255 & bytes[pos]) < 192) {
				chars[count++] = (char) value;
			} else if (value < 224) {
				char high = (char) ((char) (value & 31) << 6);
				pos++;
				char c = (char) (high | (char) (bytes[pos] & 63));
				chars[count++] = c;
			} else if (pos < length - 2) {
				char high = (char) ((char) (value & 15) << 12);
				pos++;
				char mid = (char) (high | (char) (bytes[pos] & 63) << 6);
				pos++;
				char c = (char) (mid | (char) (bytes[pos] & 63));
				chars[count++] = c;
			}
			pos++;
		}
		return new String(chars, 0, count);
	}

	// decrypts and caches one entry of the string table
	private static String decrypt(int index, long key) {
		try {
			// The slot mixes index with the low 15 bits of key, so a call must pass the exact pair
			// its string was stored under.
			int slot = index ^ (int) (key & 0x7FFFL) ^ (1593722707 ^ 1593708332);
			if (decryptedStrings[slot] == null) {
				Object[] ciphers;
				try {
					// Cipher and key factory objects carry state, so each thread gets its own set,
					// keyed by thread id.
					Long threadId = Thread.currentThread().getId();
					ciphers = (Object[]) cipherCache.get(threadId);
					if (ciphers == null) {
						ciphers = new Object[3];
						ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						ciphers[1] = SecretKeyFactory.getInstance("DES");
						ciphers[2] = new IvParameterSpec(new byte[8]);
						cipherCache.put(threadId, ciphers);
					}
				} catch (Exception e) {
					throw new RuntimeException("flashy/EH", e);
				}
				byte[] keyBytes = new byte[8];
				keyBytes[0] = (byte) (key >>> 56);
				for (int i = 1; i < 8; i++) {
					keyBytes[i] = (byte) (key << i * 8 >>> 56);
				}
				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);
				((Cipher) ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) ciphers[2]);
				byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
				decryptedStrings[slot] = decode(((Cipher) ciphers[0]).doFinal(bytes));
			}
			return decryptedStrings[slot];
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so a checked exception passes through undeclared; the
		// RuntimeException return type lets callers write throw rethrow(...).
		throw (T) thrown;
	}

	public EntryRegistry(WorkspaceStore folder) {
		// Both collections are created before loadIndices runs, since it clears indices; folder
		// may be null, and then nothing is read from or written to disk.
		entries = Lists.newArrayList();
		indices = Maps.newHashMap();
		storage = folder;
		loadIndices();
	}
}
