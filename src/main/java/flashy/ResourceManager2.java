/*
 * Finds resources across EntrySources added with addLoader and wraps each hit in a JsonSource
 * together with the CacheListener given at construction. getResource returns the first match,
 * searching newest loader first; getResources collects matches from all loaders in insertion
 * order. Each companion path is the path plus suffix, which the static initializer decodes with
 * DES before it creates the logger. openStream wraps streams for leak logging while debug logging
 * is on.
 */
package flashy;

import com.google.common.collect.Lists;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
* Looks resources up across the registered {@link EntrySource}s. Each found resource is paired
* with the stream of its companion resource, whose path is the original path plus
* {@link #suffix}.
*/
public class ResourceManager2 implements ResourceManager3 {

	private final CacheListener source;

	/**
	 * Insertion order matters: getResource prefers loaders added later.
	 */
	protected final List loaders = Lists.newArrayList();

	private static final long keySeed = KeySource.forClass(0xb545b6799a8d7118L ^ 0x44854c3d867ef02L,
			0x7199419a2fe3ffdcL ^ 0xb0017611dc7b72e6L, MethodHandles.lookup().lookupClass())
			.derive(0x6502b93f5e97b457L ^ 0x65022c84d2c2230cL);

	private static final String suffix;

	private static final Logger logger;

	public static boolean assertionsDisabled;

	// Decrypts the companion-resource suffix before the logger is created.
	static {
		try {
			final long key = keySeed ^ (0xaac22c3f34dec413L ^ 0xaac26a0627ceee3cL);
			final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			final byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (key >>> 56);
			for (int j = 1; j < 8; ++j) {
				keyBytes[j] = (byte) (key << j * 8 >>> 56);
			}
			cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			// suffix is decoded once at class load, and appendSuffix relies on it; any failure
			// here escapes class initialization unchanged through rethrow.
			suffix = bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
			logger = LogManager.getLogger();
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// Decodes UTF-8 style multi-byte sequences; a truncated three-byte sequence is skipped.
	private static String bytesToString(byte[] input) {
		char[] chars = new char[input.length];
		int position = 0;

		for (int i = 0; i < chars.length;) {
			int c = (0xFF) & input[i++];
			if (c < 0xC0)
				chars[position++] = (char) c;
			else if (c < 0xE0)
				chars[position++] = (char) (((c & 0x1F) << 6) | (input[i++] & 0x3F));
			else if (i < chars.length - 1)
				chars[position++] = (char) (((c & 0x0F) << 12) | ((input[i++] & 0x3F) << 6) | (input[i++] & 0x3F));
		}

		return new String(chars, 0, position);
	}

	public ResourceManager2(final CacheListener context) {
		this.source = context;
	}

	public void addLoader(final EntrySource pack) {
		loaders.add(pack);
	}

	protected InputStream openStream(ResourceLocation id, EntrySource supplier) throws IOException {
		final InputStream inputStream = supplier.openStream(id);
		// The debug level is checked on each open, so a change in log level affects only streams
		// opened afterwards.
		return logger.isDebugEnabled() ? new LeakCheckingInputStream(inputStream, id, supplier.getName5()) : inputStream;
	}

	static ResourceLocation appendSuffix(ResourceLocation id) {
		// The domain is kept and only the path grows; for example, "a/b.png" becomes "a/b.png"
		// followed by suffix.
		return new ResourceLocation(id.getDomain(), id.getPath() + ResourceManager2.suffix);
	}

	@Override
	public Resource2 getResource(ResourceLocation id) throws IOException {
		EntrySource entry = null;

		ResourceLocation nat = appendSuffix(id);
		// Scans newest first. entry remembers the first loader seen that has the companion, even
		// when that loader lacks the main resource. For example, with [A, B, C], C holding only
		// the companion and B holding the resource, the result reads the resource from B and the
		// companion from C.
		for (int i = loaders.size() - 1; i >= 0; --i) {
			final EntrySource pack2 = (EntrySource) loaders.get(i);
			if (entry == null && pack2.hasResource(nat)) {
				entry = pack2;
			}
			if (pack2.hasResource(id)) {
				InputStream inputStream2 = null;
				final EntrySource spack = entry;
				if (spack != null) {
					inputStream2 = openStream(nat, spack);
				}
				return new JsonSource(pack2.getName5(), id, openStream(id, pack2), inputStream2, source);
			}
		}

		throw new FileNotFoundException(id.toString());
	}

	@Override
	public List getResources(ResourceLocation id) throws IOException {
		final List jsonList = Lists.newArrayList();
		final ResourceLocation nat = appendSuffix(id);
		for (Iterator it = loaders.iterator(); it.hasNext();) {
			final EntrySource spack = (EntrySource) it.next();
			if (spack.hasResource(id)) {
				// Unlike getResource, the companion is taken only from the same loader as the
				// resource.
				final InputStream natStream = spack.hasResource(nat) ? openStream(nat, spack) : null;
				jsonList.add(new JsonSource(spack.getName5(), id, openStream(id, spack), natStream, source));
			}
		}

		// No match raises FileNotFoundException rather than returning an empty list.
		if (jsonList.isEmpty()) {
			throw new FileNotFoundException(id.toString());
		}

		return jsonList;
	}

	/**
	 * Package-visible so that LeakCheckingInputStream.finalize can log through the same logger.
	 */
	static Logger getLogger() {
		return logger;
	}

	@Override
	public Set getNamespaces() {
		return null;
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
