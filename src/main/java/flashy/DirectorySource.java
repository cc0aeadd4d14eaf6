/*
 * Serves resources from a folder on disk. existsAt and openRaw resolve names against baseFile, and
 * getResourceDomains reports the lowercase names of folders directly inside one subfolder of it.
 * That subfolder's name is fixed once, in the static block, by DES-decrypting bytes with a key
 * built from the long that CachedNode yields for this class, so a failure there leaves the whole
 * class unusable.
 */
package flashy;

import com.google.common.collect.Sets;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.io.filefilter.DirectoryFileFilter;

public class DirectorySource extends FileResourcePack {
    /**
     * Subfolder of baseFile whose child folders are the domains; it is set only by the static
     * block.
     */
    private static final String subdirName;
    private static final long seed;
    public DirectorySource(File baseFile) {
        super(baseFile);
    }

    @Override
    protected boolean existsAt(String resourceNameForTarget) {
        // isFile treats folders and missing paths alike as absent.
        return new File(baseFile, resourceNameForTarget).isFile();
    }

    @Override
    protected InputStream openRaw(String resourceName) throws IOException {
        File file = new File(baseFile, resourceName);
        // The caller owns the stream and must close it; a missing file fails here with
        // FileNotFoundException.
        return new BufferedInputStream(new FileInputStream(file));
    }

    @Override
    public Set getResourceDomains() {
    	boolean flag = Flags.al();
        Set returnMe = Sets.newHashSet();
        File FAssets = new File(baseFile, subdirName);

            // When Flags.al() returns true, no domains are reported, whatever is on disk.
            if(flag) return returnMe;

            if(!FAssets.isDirectory()) { // 不是资源目录
                return returnMe;
            }


        // Only direct subfolders are visited; plain files beside them are ignored.
        for (File sub : FAssets.listFiles((java.io.FileFilter) DirectoryFileFilter.DIRECTORY)) {
            String relNaming = relativePath(FAssets, sub);
            if (relNaming.equals(relNaming.toLowerCase())) { //不应该有大写字母之类的
                // For example mymod/ is added as mymod, while MyMod/ goes to warnFile and is left
                // out.
                returnMe.add(relNaming.substring(0, relNaming.length() - 1));  //剥离斜杠
            } else {
                warnFile(relNaming);
            }
        }

        return returnMe;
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
            index++;
        }
        return new String(chars, 0, count);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    static {
    	// This call sits outside the try, yet any exception from it still stops the class from
    	// initialising.
    	seed = CachedNode.combine(0xa109ae0f389388b4L^0x6f219cb52b964eadL, 0x1412765e5d1e7b02L^0xe6c6c4a9d0406807L, MethodHandles.lookup().lookupClass()).findNext(0x98b6d6e5d309a964L^0x98b69800326f3dc7L);
        try {
            // The string is stored DES-encrypted under a key derived from the seed.
            long key = seed ^ (0xa4a4826602e60004L ^ 0xa4a4d807bf751096L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                // Big-endian split: byte i is taken counting from the top, so 0x0102030405060708
                // yields 01 through 08.
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            subdirName = decodePacked(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        } catch (Throwable e) {
            // rethrow lets checked exceptions leave the static initialiser, which makes the class
            // fail to load.
            throw rethrow(e);
        }
    }
}
