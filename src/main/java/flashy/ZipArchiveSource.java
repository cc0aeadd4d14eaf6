/*
 * Serves resources from a zip archive. The archive is opened lazily on first use, and one ZipFile
 * is kept for existsAt, openRaw and getResourceDomains to share until close or finalize releases
 * it. Domains are the lowercase second path segments of entries whose names start with prefix.
 * prefix is DES-decrypted in the static block, which also builds splitter. A call after close
 * simply reopens the archive.
 */
package flashy;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ZipArchiveSource extends FileResourcePack implements Closeable {
    /**
     * Null until openZip first runs, and null again after close.
     */
    private ZipFile zipFile;

    private static final long seed;

    public ZipArchiveSource(File baseFile) {
        super(baseFile);
    }

    @Override
    public boolean existsAt(String fullNameWithPrefix) {
        try {
			// An archive that cannot be opened reports every name as absent instead of throwing.
			return openZip().getEntry(fullNameWithPrefix) != null;
		} catch (IOException e) {
			return false;
		}
    }

    @Override
    protected InputStream openRaw(String fullNameWithPrefix) throws IOException {
        ZipFile chamber = openZip();
        ZipEntry lobby = chamber.getEntry(fullNameWithPrefix);
        if (lobby == null) {
            // A missing entry is an error here, unlike in existsAt, which returns false.
            throw new MissingFileException(baseFile, fullNameWithPrefix);
        }
        // The stream reads from the shared ZipFile, so it stops working once close runs.
        return chamber.getInputStream(lobby);
    }

    @Override
    public void close() throws IOException {
        // Repeated calls are harmless: a second close finds the field null.
        if (zipFile == null) {
            return;
        }
        zipFile.close();
        // Clearing the field lets openZip reopen the archive on the next call.
        zipFile = null;
    }

    private ZipFile openZip() throws IOException {
        if (zipFile == null) {
            zipFile = new ZipFile(baseFile);
        }
        return zipFile;
    }

    @Override
    protected void finalize() throws Throwable {
        // 关闭资源的最后一步。
        close();
        super.finalize();
    }

    @Override
    public Set getResourceDomains() {
    	Enumeration zipEntries;
    	try {
    		zipEntries = openZip().entries();
    	} catch (IOException e) {
    		// Collections.emptySet() is immutable, unlike the HashSet returned below, so callers
    		// must not add to the result.
    		return Collections.emptySet();
    	}
    
        Set domains = Sets.newHashSet();

        while (zipEntries.hasMoreElements()) {
            ZipEntry zipEntry = (ZipEntry) zipEntries.nextElement();
            String entryName = zipEntry.getName();

            if (entryName.startsWith(prefix)) { 
                // An entry such as top/mymod/textures/a.png splits into top, mymod and
                // textures/a.png; empty segments from doubled slashes are dropped.
                List pathParts = Lists.newArrayList(splitter.split(entryName));

                // An entry with a single segment has no domain part and is skipped.
                if (pathParts.size() > 1) {
                    String potentialDomainString = (String) pathParts.get(1);
                    if (potentialDomainString.equals(potentialDomainString.toLowerCase())) { 
                        // The set collapses the many entries that share one domain.
                        domains.add(potentialDomainString);
                    } else {
                        warnFile(potentialDomainString); 
                    }
                }
            }
        }

        return domains;
    }

    // Decodes one-, two- and three-byte character sequences into a string.
    private static String decodePacked(byte[] bytes) {
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            int lead = 0xFF & bytes[index];
            if (lead < 0xC0) {
                chars[count++] = (char) lead;
            } else if (lead < 0xE0) {
                char high = (char) ((char) (lead & 0x1F) << 6);
                index++;
                chars[count++] = (char) (high | (char) (bytes[index] & 0x3F));
            } else if (index < length - 2) {
                char high = (char) ((char) (lead & 0x0F) << 12);
                index++;
                char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
                index++;
                chars[count++] = (char) (middle | (char) (bytes[index] & 0x3F));
            }
            // After a decoded sequence this moves past its last byte; after a skipped lead it
            // moves only one byte.
            index++;
        }
        return new String(chars, 0, count);
    }

    /**
     * It throws thrown unchanged and never returns; the return type exists only so callers can
     * place it in a throw statement.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final String prefix;
    public static final Splitter splitter;

    static {
    		seed = CachedNode.combine(0x5a61bd7812cad886L^0xfe122d663a784548L, 0xd60abae4dced2755L^0xf4d579512a1ee2c7L, MethodHandles.lookup().lookupClass()).findNext(0x9c177f0b15527453L^0x9c17afdf93f6a0b9L);

        try {
            // The string is stored DES-encrypted under a key derived from the seed.
            long key = seed ^ (0x385ebc5395319d72L ^ 0x385ec84153e6a818L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            prefix = decodePacked(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();

            // limit(3) keeps everything after the second slash as one part, so only the first two
            // segments are split out.
            splitter = Splitter.on('/')
                    .omitEmptyStrings()
                    .limit(3);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }
}
