/*
 * Shows a scrolling list of Language entries taken from the owner screen's holder, in the holder's
 * sorted order, and applies a choice while a slot is drawn. The constructor copies the entries
 * into an ordered key list and a key-to-entry map, and every list callback reads them by row
 * index. drawSlot pushes the chosen entry into the holder and the options object, reloads
 * resources and relabels both of the owner's buttons, so the owner must have built them first. The
 * static initializer decrypts one label with a DES key derived from cipherSeed and rethrows any
 * failure.
 */
package flashy;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class ServerSelectList extends AbstractSlot {

    /**
     * Row order: index n of the list is row n, and its key finds the entry in entriesByName.
     */
    private final List entryNames = Lists.newArrayList();
    private final Map entriesByName;
    final ServerSelectScreen owner;
    /**
     * When set, the `throw null` checks below raise a NullPointerException.
     */
    public static boolean guardTripped;
    private static final String editButtonLabel;
    private static final long cipherSeed = CachedNode.combine(0x7c409e1392a19c63L ^ 0xea70541e2e03d953L, 0x367dd106670bd128L ^ 0x3147e5942dffcc01L, MethodHandles.lookup().lookupClass()).findNext(0x12463a591ccbe990L ^ 0x1246fa33e8048625L);

    static {
        try {
            // The 8 key bytes are the 64-bit key in big-endian order: byte 0 is bits 63..56, and
            // byte i is (key << 8i) >>> 56, so byte 1 is bits 55..48.
            long key = cipherSeed ^ (0x9be279f6c42f73bL ^ 0x9be2c6d1607329eL);
            Cipher decryptor = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is all zero bytes.
            decryptor.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            editButtonLabel = decodeChars(decryptor.doFinal("".getBytes("ISO-8859-1"))).intern();
        } catch (Throwable thrown) {
            // rethrow throws the original Throwable unchecked, so a failed decryption stops this
            // class from initializing.
            throw rethrow(thrown);
        }
    }

    public ServerSelectList(ServerSelectScreen owner, GameClient2 client) {
        // The last argument, 18, is the slot height; getContentHeight uses the same figure.
        super(client, owner.width, owner.height, 32, owner.height - 65 + 4, 18);
        boolean skipFirstCheck = Flags.secondary();
        this.owner = owner;
        Map paths = entriesByName = Maps.newHashMap();
        Iterator paths_itr = ServerSelectScreen.getHolder(owner).sortedEntries().iterator();
        // The loop alternates between a hasNext check and taking one entry, and it returns once
        // the iterator is exhausted; skipFirstCheck starts the loop on a take instead of a check.
        boolean checkNext = !skipFirstCheck;
        while (true) {
            if (checkNext) {
                if (!paths_itr.hasNext()) {
                    return;
                }
                checkNext = false;
                continue;
            }
            Language path = (Language) paths_itr.next();
            // A duplicate key is added to entryNames twice while the map keeps only the later
            // entry, so size() counts the duplicate.
            paths.put(path.getKey(), path);
            entryNames.add(path.getKey());
            checkNext = true;
        }
    }

    @Override
    protected boolean isSelected(int index) {
        // A row is selected when its key equals the key of the holder's current entry.
        return ((String) entryNames.get(index)).equals(ServerSelectScreen.getHolder(owner).current().getKey());
    }

    @Override
    protected void onSelect() {
        owner.refresh();
    }

    @Override
    protected void drawSlot(int index, boolean hovered, int mouseX, int mouseY) {
        boolean primary = Flags.primary();
        // Looks up the row's entry through its key, makes it the holder's key and the options'
        // selectedKey, then reloads resources so the change takes effect.
        Language path = (Language) entriesByName.get(entryNames.get(index));
        ServerSelectScreen.getHolder(owner).setKey(path);
        ServerSelectScreen.getOptions(owner).selectedKey = path.getKey();
        GameClient2.getInstance().reloadResources();
        // highlighted starts as the holder's readiness; only under Flags.primary() does a holder
        // that is not ready fall back to the options' selectionActive.
        boolean highlighted = ServerSelectScreen.getHolder(owner).isReady();
        if (primary) {
            if (!highlighted) {
                if (guardTripped) {
                    throw null;
                }
                highlighted = ServerSelectScreen.getOptions(owner).selectionActive;
            }
        } else if (guardTripped) {
            throw null;
        }
        owner.fontRenderer.setHighlighted(highlighted);
        owner.fontRenderer.setShadow(ServerSelectScreen.getHolder(owner).hasValidEntry());
        // Both owner buttons are relabeled here, so they must already exist when a slot is drawn.
        ServerSelectScreen.getEditButton(owner).text = StringFormatter.format(editButtonLabel);
        ServerSelectScreen.getAddButton(owner).text = ServerSelectScreen.getOptions(owner).lookup(ActionType.DISPLAY_OPTION);
        ServerSelectScreen.getOptions(owner).apply();
    }

    @Override
    protected void drawEntry(int index, int left, int top, int entryHeight, int mouseX, int mouseY) {
        owner.fontRenderer.setShadow(true);
        owner.drawCenteredString(owner.fontRenderer, ((Language) entriesByName.get(entryNames.get(index))).toString(), (float) (slotWidth / 2), top + 1, 16777215);
        owner.fontRenderer.setShadow(ServerSelectScreen.getHolder(owner).current().isEnabled());
    }

    @Override
    protected int getContentHeight() {
        // With 5 entries this gives 5 * 18 = 90.
        return size() * 18;
    }

    @Override
    protected int size() {
        return entryNames.size();
    }

    /**
     * Turns decrypted bytes into chars by classing each masked lead byte against two thresholds as
     * a one-, two- or three-byte sequence and joining its bits with the following continuation
     * bytes.
     */
    private static String decodeChars(byte arr[]) {
        int len = arr.length;
        int index = (int) ((long) 651234189 ^ 651234189);
        int c;
        // A char never takes more than one byte, so a buffer of len chars is large enough; the
        // String is cut to the index chars actually written.
        char buff[] = new char[len];
        for (int i = (int) ((long) -180026790 ^ -180026790); i < len;) {
            if ((c = (int) ((long) 1957993662 ^ 1957993537) & arr[i]) < (int) ((long) -429861056 ^ -429860992)) {
                buff[index++] = (char) c;
            } else if (c < (int) ((long) -251197362 ^ -251197266)) {
                buff[index++] = (char) ((char) ((char) (c & (int) ((long) -273817427 ^ -273817422)) << (int) ((long) -1964260855 ^ -1964260849)) | (char) (arr[++i] & (int) ((long) 722680693 ^ 722680650)));
            } else if (i < len - (int) ((long) 980659099 ^ 980659097)) {
                buff[index++] = (char) ((char) ((char) (c & (int) ((long) -1861950719 ^ -1861950706)) << (int) ((long) 1461217110 ^ 1461217114)) | (char) (arr[++i] & (int) ((long) 1584636419 ^ 1584636476)) << (int) ((long) -2029568450 ^ -2029568456) | (char) (arr[++i] & (int) ((long) -1999577922 ^ -1999577983)));
            }
            i++;
            if (guardTripped) {
                throw null;
            }
        }

        return new String(buff, (int) ((long) -1720780373 ^ -1720780373), index);
    }

    /**
     * Rethrows any Throwable without a checked-exception declaration; the return type only lets
     * callers write `throw rethrow(...)`.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
