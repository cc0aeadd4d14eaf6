/*
 * Shows the client's stored entries as a sorted list with a row of action buttons, and turns each
 * button press into another screen, a confirmation round trip or a launch. start() loads and sorts
 * the entries from the profile store, then builds the EntryTableModel and the six buttons. The
 * list reads and writes this screen's state through the static accessors, and onPacket dispatches
 * each press by button index using the entry at selected. Button 2 sets pending and shows an
 * ItemListView, and its answer comes back through onToggle. The fixed texts come from the
 * stringSiteN methods: each links a MutableCallSite on first use, decrypts one slot of the table
 * built by the static initializer, and then rebinds the site to that constant.
 */
package flashy;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SaveListScreen extends BaseScreen implements ToggleListener {

    /**
     * Class-wide base value computed once at class initialization from KeyDeriver using this
     * class. Each method XORs it with its own fixed mask to get the long that its string sites
     * pass to decrypt, so changing this value changes every decrypted text.
     */
    private static final long key
        = KeyDeriver.combine(0xfe15d20944c6b151L ^ 0xa80c912e16e0d0eaL,
            0x5c125248dae61199L ^ 0xb68d315ef6692ecbL, SaveListScreen.class)
            .derive(0x7c2557b0b7d75dcbL ^ 0x7c2523aaa35939eeL);

    private String title;
    private String subtitle;
    /**
     * Default-pattern formatter, one per screen, handed to the list through getDateFormat.
     */
    private final DateFormat dateFormat = new SimpleDateFormat();
    /**
     * Raw list whose elements getEntryName and getEntryDescription cast to TimestampedRecord. It
     * is replaced on every loadEntries call, so the list must never keep an old reference.
     */
    private List entries;
    /**
     * Created in start() only after entries load. Mouse, draw and button events are forwarded to
     * it.
     */
    private EntryTableModel widgets;
    private Button firstButton;
    private Button thirdButton;
    private Button fifthButton;
    private Button fourthButton;
    /**
     * Four slots indexed by GameMode ids, filled in start(). An id outside 0 to 3 would throw
     * ArrayIndexOutOfBoundsException there.
     */
    private String[] buttonLabels = new String[4];
    /**
     * Set just before the confirmation view is shown and cleared by the first onToggle call, so
     * only one answer per confirmation is acted on.
     */
    private boolean pending;
    /**
     * Instance initializer text, drawn centered at the top by onResize and overwritten by start().
     */
    protected String message = stringSite15(-1014525108 ^ -1014526127,
        0xbe444dacb217ea0L ^ 0x635d271291bdfebdL ^ (key ^ (0x2c0504eed63eb39dL ^ 0x2c0504daad41d843L)));
    /**
     * Screen shown again when button 0 is pressed.
     */
    protected BaseScreen parent;
    /**
     * One-shot latch for connectTo. Once set, later calls on this instance only clear the screen
     * and return.
     */
    private boolean initialized;
    /**
     * Index into entries of the current choice. loadEntries resets it to -1, and the list updates
     * it through setSelected.
     */
    private int selected;
    private static final Logger logger;
    /**
     * Per-thread cipher objects for decrypt, keyed by Thread id: index 0 is the Cipher, 1 the
     * SecretKeyFactory, 2 the IV spec.
     */
    private static final Map threadCiphers;
    /**
     * Still-encrypted texts produced by the static initializer. decrypt reads them by slot.
     */
    private static final String[] encryptedStrings;
    /**
     * Same-sized cache that decrypt fills lazily. A null slot means it has not been decrypted yet.
     */
    private static final String[] decryptedStrings;

    // Decrypts the packed string table; the logger is created once it is complete.
    static {
        try {
            threadCiphers = new HashMap<>(13);
            // The table key is the class key XORed with a fixed mask. It is used only for this
            // initial pass and is separate from the per-site keys given to decrypt.
            long stringKey = key ^ (0x25d0304f08144efaL ^ 0x25d07e5db86fe6f8L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // DES wants eight key bytes, taken big-endian from the long: for 0x0102030405060708
            // the bytes are 01 02 03 04 05 06 07 08. byte i is (value << 8i) >>> 56.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (stringKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (stringKey << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            String[] strings = new String[25];
            int count = 0;
            String data = "";
            int length = data.length();
            // The data is a series of length-framed parts. The first part is 40 chars long, and
            // each later length is read from the single char that follows the previous part.
            int partLength = 40;
            int offset = -1;
            // Each pass decrypts one part and stores it in the next slot of strings. The 25 slots
            // must match the number of parts, or the store throws.
            outer:
            while (true) {
                offset++;
                String part = data.substring(offset, offset + partLength);
                int stage = -1;
                while (true) {
                    String decoded = decodeBytes(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                    // Stage -1 handles parts of the first data segment. After that segment is used
                    // up, the code loads a second segment and stage 0 handles its parts.
                    switch (stage) {
                        case 0:
                            strings[count++] = decoded;
                            // offset now points at the length char of the next part. If it is past
                            // the end, this segment is finished.
                            if ((offset += partLength) < length) {
                                partLength = data.charAt(offset);
                                break;
                            }
                            // Both tables and the logger are assigned only after the last part, so
                            // nothing that logs can run before the table is complete.
                            encryptedStrings = strings;
                            decryptedStrings = new String[25];
                            logger = LogManager.getLogger();
                            break outer;
                        default:
                            strings[count++] = decoded;
                            if ((offset += partLength) < length) {
                                partLength = data.charAt(offset);
                                continue outer;
                            }
                            // End of the first segment: reset the framing to the second segment
                            // and restart at the 40-char first part.
                            data = "";
                            length = data.length();
                            partLength = 40;
                            offset = -1;
                            break;
                    }
                    offset++;
                    part = data.substring(offset, offset + partLength);
                    stage = 0;
                }
            }
        } catch (Throwable e) {
            // Any failure, including a bad padding or an index error from the framing, leaves the
            // class unusable. rethrow passes it on unchanged without declaring it.
            throw rethrow(e);
        }
    }

    /**
     * Only stores the parent. Entries, texts and buttons are built later in start().
     */
    public SaveListScreen(BaseScreen parent) {
        this.parent = parent;
    }

    // Accessors used by the entry list.
    static Button getThirdButton(SaveListScreen screen) {
        return screen.thirdButton;
    }

    static String getSubtitle(SaveListScreen screen) {
        return screen.subtitle;
    }

    static Button getFirstButton(SaveListScreen screen) {
        return screen.firstButton;
    }

    static DateFormat getDateFormat(SaveListScreen screen) {
        return screen.dateFormat;
    }

    static String getTitle(SaveListScreen screen) {
        return screen.title;
    }

    static List getEntries(SaveListScreen screen) {
        return screen.entries;
    }

    static Button getFourthButton(SaveListScreen screen) {
        return screen.fourthButton;
    }

    static int getSelected(SaveListScreen screen) {
        return screen.selected;
    }

    static void setSelected(SaveListScreen screen, int selected) {
        // No range check. The value stored here is later used directly as an index into entries by
        // getEntryName and getEntryDescription, so it must be a valid index before any action
        // button fires.
        screen.selected = selected;
    }

    static Button getFifthButton(SaveListScreen screen) {
        return screen.fifthButton;
    }

    static String[] getButtonLabels(SaveListScreen screen) {
        // Returns the array itself, so the list sees the labels that start() writes and can change
        // them.
        return screen.buttonLabels;
    }

    /**
     * Builds the screen in a fixed order: message, entries, texts, list model, buttons. If loading
     * fails, it stops before creating the list and buttons.
     */
    @Override
    public void start() {
        // Mask for this method's sites. Every stringSite call below passes this value, XORed with
        // its own constant, to decrypt.
        long siteKey = key ^ (0xf0b150656d93de7L ^ 0xf0b21502c7342aaL);
        message = StringFormatter.format(stringSite0(-1920169045 ^ -1920162091,
                0x47cc0e663b91376dL ^ 0x6167d87efaed1288L ^ siteKey), new Object[0]);
        try {
            // The load must come before EntryTableModel is created, so the model sees a sorted
            // list with selected at -1.
            loadEntries();
        } catch (MessageException e) {
            logger.error(stringSite1(686785919 ^ 686793371, 0xef0f82c6584520adL ^ 0xfb1ed79a5a448fc6L ^ siteKey), e);
            client.displayScreen(new DetailPanel(stringSite2(-710119766 ^ -710141355,
                    0x97810aad24f2524aL ^ 0x89ae53b5f884ae2bL ^ siteKey), e.getMessage()));
            // The error screen replaces this one, and title, labels, widgets and buttons stay
            // unset.
            return;
        }
        title = StringFormatter.format(stringSite3(410231914 ^ 410226097,
                0x8eba611d805d45d1L ^ 0x82f95352b6f16487L ^ siteKey), new Object[0]);
        subtitle = StringFormatter.format(stringSite4(-692919467 ^ -692942626,
                0x55027c70fe9ee5feL ^ 0x6432af3a6cbf06e1L ^ siteKey), new Object[0]);
        // Each label goes into the slot of its mode id, so lookups by id stay correct whatever the
        // order of the modes.
        buttonLabels[GameMode.SURVIVAL.getId()] = StringFormatter.format(stringSite5(751127069 ^ 751137408,
                0xf2fccabeca7622c4L ^ 0xf281a91cadb412c8L ^ siteKey), new Object[0]);
        buttonLabels[GameMode.CREATIVE.getId()] = StringFormatter.format(stringSite6(709709605 ^ 709720918,
                0x1fefb181d02127e4L ^ 0x19570283ac0b9b0bL ^ siteKey), new Object[0]);
        buttonLabels[GameMode.ADVENTURE.getId()] = StringFormatter.format(stringSite7(-341366020 ^ -341374021,
                0xd6f46939aaced899L ^ 0xc23e3bdb268cf144L ^ siteKey), new Object[0]);
        buttonLabels[GameMode.SPECTATOR.getId()] = StringFormatter.format(stringSite8(1913393937 ^ 1913400185,
                0xdfe3640b0067b70eL ^ 0xe33a2d38aabf87f9L ^ siteKey), new Object[0]);
        // The model keeps a reference to this screen and reads its fields through the static
        // accessors above.
        widgets = new EntryTableModel(this, client);
        widgets.setScrollButtons(4, 5);
        // Last, because button positions depend on width and height and the buttons reference the
        // labels already built.
        initButtons();
    }

    /**
     * Callback from the ItemListView built by createEntry. checked is the user's answer and index
     * is the entry index given to createEntry.
     */
    @Override
    public void onToggle(boolean checked, int index) {
        long siteKey = key ^ (0x976d8234c1809791L ^ 0x976db9282861808fL);
        // Ignores calls that do not answer a confirmation opened by button 2.
        if (!pending) {
            return;
        }
        pending = false;
        if (checked) {
            ProfileStore profile = client.getProfileStore();
            // flush runs before the store is asked about the entry name, and the list is reloaded
            // afterwards so that entries and selected match the store.
            profile.flush();
            profile.isValid(getEntryName(index));
            try {
                loadEntries();
            } catch (MessageException e) {
                // A reload failure is only logged. The screen is still shown with whatever entries
                // it held.
                logger.error(stringSite9(873172247 ^ 873197852,
                        0xd4c98b00a904b6c7L ^ 0xc5b1168af515aa0fL ^ siteKey), e);
            }
        }
        // Returns from the confirmation view to this screen whether the answer was yes or no.
        client.displayScreen(this);
    }

    /**
     * i must be a valid index of entries. The -1 left by loadEntries throws
     * IndexOutOfBoundsException.
     */
    protected String getEntryName(int i) {
        return ((TimestampedRecord) entries.get(i)).getPath();
    }

    /**
     * Falls back to a formatted label plus the 1-based position when the record's name is null or
     * empty: index 0 becomes the label followed by " 1".
     */
    protected String getEntryDescription(int i) {
        long siteKey = key ^ (0xc4022275f28f63edL ^ 0xc4025a7ad5a39709L);
        String description
            = ((TimestampedRecord) entries.get(i)).getName();
        if (StringUtils.isEmpty(description)) {
            description = StringFormatter.format(stringSite24(-622820192 ^ -622792615,
                    0x402b0f9f87e2f603L ^ 0x2a15bc21f58401dfL ^ siteKey), new Object[0])
                + " " + (i + 1);
        }
        return description;
    }

    /**
     * Replaces entries with the store's list in natural order, so the elements must be mutually
     * Comparable. selected is cleared because an old index could point at a different entry after
     * the reload.
     */
    private void loadEntries() throws MessageException {
        entries = client.getProfileStore().listEntries();
        Collections.sort(entries);
        selected = -1;
    }

    /**
     * The superclass handles the event first, and then the list gets to process the same input.
     */
    @Override
    public void onMouseEvent() throws IOException {
        super.onMouseEvent();
        widgets.handleInput();
    }

    /**
     * Draw order: the list first, then message centered at y 20 in colour 16777215 (0xFFFFFF),
     * then the superclass.
     */
    @Override
    public void onResize(int i, int i1, float f) {
        widgets.draw(i, i1, f);
        drawCenteredString(font, message, width / 2, 20, 16777215);
        super.onResize(i, i1, f);
    }

    /**
     * Static, so the view keeps no reference to a screen beyond the listener. index is passed
     * through unchanged and comes back as onToggle's index.
     */
    public static ItemListView createEntry(
            ToggleListener listener, String description, int index) {
        long siteKey = key ^ (0x43a65d024087ae65L ^ 0x43a60b022c262375L);
        final String title = StringFormatter.format(stringSite10(-2062529729 ^ -2062528202,
                0x3bb2ce2359882ca0L ^ 0x4081537d483a4c6cL ^ siteKey), new Object[0]);
        // The description is put in a leading quote and followed by a decrypted separator and a
        // second formatted text.
        final String subtitle = "'" + description
            + stringSite12(1318892186 ^ 1318893251, 0x90484a7f4a9a6fadL ^ 0xedb7d858ebb11120L ^ siteKey)
            + StringFormatter.format(stringSite11(1743179836 ^ 1743184688,
                0x705612dbf779574eL ^ 0x637f15017e7c9e89L ^ siteKey), new Object[0]);
        final String text = StringFormatter.format(stringSite13(-566971529 ^ -566963108,
                0x13546c6f7c69134bL ^ 0x2204e14f0a3d0ea4L ^ siteKey), new Object[0]);
        final String hint
            = StringFormatter.format(stringSite14(-608781090 ^ -608767031,
                0x8613709dc6b0d358L ^ 0xd88140811a76e685L ^ siteKey), new Object[0]);
        return new ItemListView(listener, title, subtitle, text, hint, index);
    }

    /**
     * Lays out two rows centered on width / 2. The upper row, 52 above the bottom, has two
     * 150-wide buttons. The lower row, 28 above, has four 72-wide buttons spaced 78 apart: for
     * width 400 their x values are 46, 124, 204 and 282.
     */
    public void initButtons() {
        long siteKey = key ^ (0xaac00442bb8c4d7bL ^ 0xaac00bce30492607L);
        // Button id 1 goes into firstButton. The id is what onPacket matches on, not the field
        // name.
        buttons.add(firstButton = new Button(
            1,
            width / 2 - 154,
            height - 52,
            150,
            20,
            StringFormatter.format(stringSite16(907950378 ^ 907961099,
                0x7ab5001afdc3ca8aL ^ 0x46e61dd00d290c08L ^ siteKey), new Object[0])));
        // Button id 3 is not kept in a field, so it stays enabled.
        buttons.add(new Button(
            3,
            width / 2 + 4,
            height - 52,
            150,
            20,
            StringFormatter.format(stringSite17(-663208867 ^ -663200428,
                0x4cec78696687e89eL ^ 0x634001e4a10b9533L ^ siteKey), new Object[0])));
        // The lower row holds ids 6, 2, 7 and 0 from left to right. Ids 6, 2 and 7 are stored in
        // the thirdButton, fourthButton and fifthButton fields.
        buttons.add(thirdButton = new Button(
            6,
            width / 2 - 154,
            height - 28,
            72,
            20,
            StringFormatter.format(stringSite18(356860056 ^ 356858607,
                0x6b963ed8424eb355L ^ 0x282544decf70558eL ^ siteKey), new Object[0])));
        buttons.add(fourthButton = new Button(
            2,
            width / 2 - 76,
            height - 28,
            72,
            20,
            StringFormatter.format(stringSite19(-201730974 ^ -201736741,
                0x77ec034cde3643eaL ^ 0x5a56127d556236e0L ^ siteKey), new Object[0])));
        buttons.add(fifthButton = new Button(
            7,
            width / 2 + 4,
            height - 28,
            72,
            20,
            StringFormatter.format(stringSite20(1871470125 ^ 1871452416,
                0x75822eb0b5802072L ^ 0x5e839197563f7be6L ^ siteKey), new Object[0])));
        // Id 0 returns to the parent and, like id 3, is never disabled here.
        buttons.add(new Button(
            0,
            width / 2 + 82,
            height - 28,
            72,
            20,
            StringFormatter.format(stringSite21(-1458639741 ^ -1458635609,
                0xfda7fa90df89c28aL ^ 0x8e68e0cb6f05ce14L ^ siteKey), new Object[0])));
        // The four buttons that act on the chosen entry start disabled. They can only be turned on
        // through the accessors given to the list.
        firstButton.enabled = false;
        fourthButton.enabled = false;
        thirdButton.enabled = false;
        fifthButton.enabled = false;
    }

    @Override
    protected void onPacket(Button button) throws IOException {
        // With the flag off, only button 7 is handled here before the list gets the press.
        boolean active = ClientFlags.isActive();
        if (active) {
            // With the flag on, a disabled button is dropped completely and even the list does not
            // see it.
            if (!button.enabled) {
                return;
            }
            if (button.index == 2) {
                // Uses the current selected index, so a selection must exist before this button
                // can run.
                String description = getEntryDescription(selected);
                if (description == null) {
                    return;
                }
                // Set before the view opens, so that the view's answer is accepted by onToggle.
                pending = true;
                ItemListView listView = createEntry(this, description, selected);
                client.displayScreen(listView);
                return;
            } else if (button.index == 1) {
                // connectTo runs at most once per screen instance.
                connectTo(selected);
                return;
            } else if (button.index == 3) {
                client.displayScreen(new ListPanel(this));
                return;
            } else if (button.index == 6) {
                client.displayScreen(new Panel3(this, getEntryName(selected)));
                return;
            } else if (button.index == 0) {
                client.displayScreen(parent);
                return;
            }
        }
        // Button 7, and also any id not matched above, reaches this point.
        if (button.index == 7) {
            ListPanel listPanel = new ListPanel(this);
            // Opens the chosen entry with false as the second argument, then takes its root before
            // reset is called. The root is then loaded into a new ListPanel.
            WorkspaceStore workspace = client.getProfileStore()
                .openEntry(getEntryName(selected), false);
            CacheEntry entry = workspace.getRoot();
            workspace.reset();
            listPanel.loadFrom(entry);
            client.displayScreen(listPanel);
            // With the flag on, button 7 stops here. With it off, the list still receives the
            // press below.
            if (active) {
                return;
            }
        }
        // The list gets every press not handled above.
        widgets.handleButton(button);
    }

    /**
     * Clears the current screen first, then launches the entry at index once, and only if the
     * profile store reports its name as locked.
     */
    public void connectTo(int index) {
        try {
            long siteKey = key ^ (0xc4b7cdcaf3800a08L ^ 0xc4b7b3b1626d8d97L);
            client.displayScreen((BaseScreen) null);
            // The latch is set before the name check and the launch, so even a call that returns
            // without launching blocks every later call.
            if (initialized) {
                return;
            }
            initialized = true;
            String name = getEntryName(index);
            // Null name fallback: the decrypted prefix plus the index, so index 2 gives the prefix
            // followed by "2".
            if (name == null) {
                name = stringSite22(-1773120748 ^ -1773131782,
                        0xa09559d0b272d600L ^ 0xc79ae90f00c7d2b2L ^ siteKey) + index;
            }
            String description = getEntryDescription(index);
            if (description == null) {
                description = stringSite23(-561162405 ^ -561167069,
                        0xbfa76076ccffa4a0L ^ 0xdcd8c8f6c1c4c680L ^ siteKey) + index;
            }
            try {
                // When isLocked is false, nothing is launched and the screen stays cleared.
                if (!client.getProfileStore().isLocked(name)) {
                    return;
                }
                client.launch(name, description, null);
            } catch (GameException e) {
                // wrap returns the same exception, so the GameException itself goes to the outer
                // catch.
                throw wrap(e);
            }
        } catch (Throwable e) {
            // All Throwables, checked ones included, leave unchanged through rethrow.
            throw rethrow(e);
        }
    }

    /**
     * Holds the outcome of each lazy lookup or link: either a value or the LinkageError it
     * produced. Once a slot is set, it stays set.
     */
    private final static class CallSiteLinkage {

        /**
         * 27 slots: cells 1 and 11 hold the two bootstrap handles, and the other 25 hold one call
         * site per stringSite method.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells
            = new AtomicReferenceArray<>(27);

        /**
         * Either a MethodHandle or a CallSite. It is null when error is set.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Returns whatever the slot holds after the attempt. When another thread won the race, its
         * outcome is returned instead of the one just built.
         */
        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // Keep the first successful or LinkageError outcome; this does not synchronize the bootstrap itself.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        /**
         * Throws the stored error again on each read, so a failed link fails the same way at every
         * later use.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * args are the lookup, the name and the wanted MethodType. The result must be a CallSite
         * whose target type equals args[2], which is what lets invokeExact work in the site
         * methods.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        /**
         * Requires a bootstrap that takes at least two parameters with a Lookup first. Its result
         * is cast to the Class in args[2] through an identity handle, so a wrong type fails as a
         * ClassCastException wrapped in BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object result = bootstrap.invokeWithArguments(args);
                return MethodHandles.identity((Class<?>) args[2]).invoke(result);
            } catch (Error error) {
                throw error;
            } catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        /**
         * Turns a reflective lookup failure into the matching LinkageError: IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError, or IncompatibleClassChangeError for anything
         * else. A cause that is already a LinkageError is returned as it is.
         */
        static LinkageError failure(ReflectiveOperationException outcome) {
            LinkageError result;
            if (outcome.getCause() instanceof LinkageError) {
                result = (LinkageError) outcome.getCause();
            } else {
                result = new IncompatibleClassChangeError(outcome.getMessage());
                if (outcome instanceof IllegalAccessException) {
                    result = new IllegalAccessError(outcome.getMessage());
                }
                if (outcome instanceof NoSuchMethodException) {
                    result = new NoSuchMethodError(outcome.getMessage());
                }
                if (outcome instanceof NoSuchFieldException) {
                    result = new NoSuchFieldError(outcome.getMessage());
                }
                // The cause is the underlying cause when there is one, and otherwise the
                // reflective exception itself.
                result.initCause(outcome.getCause() == null ? outcome : outcome.getCause());
            }
            return result;
        }

        /**
         * The unchecked cast makes the compiler treat T as unchecked at the call site, so any
         * Throwable leaves undeclared. The return type only lets callers write throw pass(e).
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(
                Throwable error) throws T {
            throw (T) error;
        }
    }

    // Decrypts one entry of the string table, caching the result.
    private static String decrypt(int index, long key) {
        try {
            // The slot is the given int mixed with the low 15 bits of the key and a fixed
            // constant. Both arguments must be right, or the slot is out of range or wrong.
            index = index ^ (int) (key & 0x7fffL) ^ 25890;
            if (decryptedStrings[index] == null) {
                Object[] ciphers;
                try {
                    // Cipher objects are not shared between threads, so each thread builds its own
                    // set once and keeps it in threadCiphers.
                    Long threadId = Thread.currentThread().getId();
                    ciphers = (Object[]) threadCiphers.get(threadId);
                    if (ciphers == null) {
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(threadId, ciphers);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("flashy/eM", e);
                }
                // Same big-endian byte split as the static initializer, now using the per-call
                // key.
                byte[] raw = new byte[8];
                raw[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; i++) raw[i] = (byte) (key << i * 8 >>> 56);
                DESKeySpec dks = new DESKeySpec(raw);
                SecretKey key2 = ((SecretKeyFactory) ciphers[1]).generateSecret(dks);
                ((Cipher) ciphers[0]).init(Cipher.DECRYPT_MODE, key2, (IvParameterSpec) ciphers[2]);
                // ISO-8859-1 maps each char to one byte, so the stored chars come back as the
                // exact cipher bytes.
                String raw2 = encryptedStrings[index];
                byte[] encrypted = raw2.getBytes
                        ("ISO-8859-1");
                // The decrypted value is cached in the slot, so later calls with the same slot
                // skip the cipher. A call that lands on a filled slot returns it whatever key is
                // passed.
                decryptedStrings[index] = decodeBytes(((Cipher) ciphers[0]).doFinal(encrypted));
            }
            return decryptedStrings[index];
        } catch (Throwable unknown) {
            throw rethrow(unknown);
        }
    }

    /**
     * Shape of the second-stage bootstrap: lookup, the call site, the site name and the collected
     * call arguments. This matches resolveString's signature.
     */
    private static MethodType constantBootstrapType() {
        return MethodType.methodType
            (Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }

    // Bootstrap for the string sites: routes the first call to resolveString.
    private static CallSite bootstrapSite(MethodHandles.Lookup caller, String name, MethodType type) {
        MutableCallSite callSite = new MutableCallSite(type);
        try {
            MethodHandle bsm = constantBootstrapHandle();
            // Gathers the site's own arguments (int, long) into one Object[] so they reach the
            // handle as its last parameter.
            bsm = bsm.asCollector(Object[].class, type.parameterCount());
            // Fixes the leading lookup, site and name, leaving a handle that takes only the site's
            // arguments.
            bsm = MethodHandles.insertArguments(bsm, 0, caller, callSite, name);
            // Casts back to the site's exact type, so the first call boxes the int and long and
            // casts the Object result to String.
            bsm = MethodHandles.explicitCastArguments(bsm, type);
            callSite.setTarget(bsm);
            return callSite;
        } catch (Exception e) {
            throw new RuntimeException("flashy/eM" + " : " + name + " : " + type.toString(), e);
        }
    }

    // Decrypts the string once and binds the call site to the constant result.
    private static Object resolveString(MethodHandles.Lookup caller, MutableCallSite callSite, String name,
            Object[] args) {
        // args[0] and args[1] are the boxed int and long from the first call through the site.
        String value = decrypt(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] types = new Class[2];
        types[0] = int.class;
        types[1] = long.class;
        // Rebinds the site to a constant that ignores its int and long, so each later call returns
        // the same String without calling decrypt.
        callSite.setTarget(MethodHandles.dropArguments(handle, 0, types));
        return value;
    }

    /**
     * Looks up, once, a static method of this class with the bootstrapType() shape, which matches
     * bootstrapSite. A lookup failure is stored in cell 1 and thrown on every call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(1);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(SaveListScreen.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException outcome) {
                cell = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(outcome));
            } catch (LinkageError outcome) {
                cell = CallSiteLinkage.keep(1, null, outcome);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Lookup, name and MethodType, as taken by bootstrapSite.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(
            CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    /**
     * Pattern shared by every stringSite: link its own cell once through bootstrapHandle, then
     * call the site's current target with the two arguments. The first call decrypts, and later
     * calls return the constant.
     */
    private static String stringSite0(final int key, final long param) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(0);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(0, CallSiteLinkage.site
                    (bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError outcome) {
                cell = CallSiteLinkage.keep(0, null, outcome);
            }
        }
        try {
            // invokeExact needs exactly (int, long)String. site() has already checked that the
            // target has this type.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(key, param);
        } catch (Throwable outcome) {
            throw CallSiteLinkage.pass(outcome);
        }
    }

    /**
     * The call shape that every string site is linked with and invoked through.
     */
    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, int.class, long.class);
    }

    /**
     * Cell 2. Its text is used for the error logged when start() cannot load entries.
     */
    private static String stringSite1(final int key, final long param) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(2);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(2, CallSiteLinkage.site
                    (bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError outcome) {
                cell = CallSiteLinkage.keep(2, null, outcome);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(key, param);
        } catch (Throwable outcome) {
            throw CallSiteLinkage.pass(outcome);
        }
    }

    /**
     * Cell 3. Its text is the first argument of the DetailPanel shown on a load failure.
     */
    private static String stringSite2(final int key, final long param) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(3);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(3, CallSiteLinkage.site
                    (bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError outcome) {
                cell = CallSiteLinkage.keep(3, null, outcome);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(key, param);
        } catch (Throwable outcome) {
            throw CallSiteLinkage.pass(outcome);
        }
    }

    /**
     * Cell 4. Its text is the title pattern formatted in start().
     */
    private static String stringSite3(final int key, final long param) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(4);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(4, CallSiteLinkage.site
                    (bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError outcome) {
                cell = CallSiteLinkage.keep(4, null, outcome);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(key, param);
        } catch (Throwable outcome) {
            throw CallSiteLinkage.pass(outcome);
        }
    }

    /**
     * Cell 5. Its text is the subtitle pattern formatted in start().
     */
    private static String stringSite4(final int key, final long param) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(5);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(5, CallSiteLinkage.site
                    (bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError outcome) {
                cell = CallSiteLinkage.keep(5, null, outcome);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(key, param);
        } catch (Throwable outcome) {
            throw CallSiteLinkage.pass(outcome);
        }
    }

    /**
     * Cell 6. Its text is the label for the GameMode.SURVIVAL slot.
     */
    private static String stringSite5(final int key, final long param) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(6);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(6, CallSiteLinkage.site
                    (bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError outcome) {
                cell = CallSiteLinkage.keep(6, null, outcome);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(key, param);
        } catch (Throwable outcome) {
            throw CallSiteLinkage.pass(outcome);
        }
    }

    /**
     * Cell 7. Its text is the label for the GameMode.CREATIVE slot.
     */
    private static String stringSite6(final int key, final long param) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(7);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(7, CallSiteLinkage.site
                    (bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError outcome) {
                cell = CallSiteLinkage.keep(7, null, outcome);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(key, param);
        } catch (Throwable outcome) {
            throw CallSiteLinkage.pass(outcome);
        }
    }

    /**
     * Cell 8. Its text is the label for the GameMode.ADVENTURE slot.
     */
    private static String stringSite7(final int key, final long param) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(8);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(8, CallSiteLinkage.site
                    (bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError outcome) {
                cell = CallSiteLinkage.keep(8, null, outcome);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(key, param);
        } catch (Throwable outcome) {
            throw CallSiteLinkage.pass(outcome);
        }
    }

    /**
     * Cell 9. Its text is the label for the GameMode.SPECTATOR slot.
     */
    private static String stringSite8(final int key, final long param) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(9);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(9, CallSiteLinkage.site
                    (bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError outcome) {
                cell = CallSiteLinkage.keep(9, null, outcome);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(key, param);
        } catch (Throwable outcome) {
            throw CallSiteLinkage.pass(outcome);
        }
    }

    /**
     * Cell 10. Its text is used for the error logged when onToggle's reload fails.
     */
    private static String stringSite9(final int key, final long param) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(10);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(10, CallSiteLinkage.site
                    (bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError outcome) {
                cell = CallSiteLinkage.keep(10, null, outcome);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(key, param);
        } catch (Throwable outcome) {
            throw CallSiteLinkage.pass(outcome);
        }
    }

    /**
     * Looks up, once, a static method with the constantBootstrapType() shape, which matches
     * resolveString, caching it or its failure in cell 11.
     */
    private static MethodHandle constantBootstrapHandle() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(11);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(11, MethodHandles.lookup().findStatic(SaveListScreen.class, "", constantBootstrapType()), null);
            } catch (ReflectiveOperationException outcome) {
                cell = CallSiteLinkage.keep(11, null, CallSiteLinkage.failure(outcome));
            } catch (LinkageError outcome) {
                cell = CallSiteLinkage.keep(11, null, outcome);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Cell 12. Its text is the title of the confirmation view.
     */
    private static String stringSite10(final int key, final long param) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(12);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(12, CallSiteLinkage.site
                    (bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError outcome) {
                cell = CallSiteLinkage.keep(12, null, outcome);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(key, param);
        } catch (Throwable outcome) {
            throw CallSiteLinkage.pass(outcome);
        }
    }

    /**
     * Cell 13. Its text is the formatted tail of the confirmation subtitle.
     */
    private static String stringSite11(final int key, final long param) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(13);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(13, CallSiteLinkage.site
                    (bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError outcome) {
                cell = CallSiteLinkage.keep(13, null, outcome);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(key, param);
        } catch (Throwable outcome) {
            throw CallSiteLinkage.pass(outcome);
        }
    }

    /**
     * Cell 14. Its text is the separator placed after the quoted description.
     */
    private static String stringSite12(final int key, final long param) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(14);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(14, CallSiteLinkage.site
                    (bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError outcome) {
                cell = CallSiteLinkage.keep(14, null, outcome);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(key, param);
        } catch (Throwable outcome) {
            throw CallSiteLinkage.pass(outcome);
        }
    }

    /**
     * Cell 15. Its text is the confirmation view's text argument.
     */
    private static String stringSite13(final int key, final long param) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(15);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(15, CallSiteLinkage.site
                    (bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError outcome) {
                cell = CallSiteLinkage.keep(15, null, outcome);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(key, param);
        } catch (Throwable outcome) {
            throw CallSiteLinkage.pass(outcome);
        }
    }

    /**
     * Cell 16. Its text is the confirmation view's hint.
     */
    private static String stringSite14(final int key, final long param) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(16);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(16, CallSiteLinkage.site
                    (bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError outcome) {
                cell = CallSiteLinkage.keep(16, null, outcome);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(key, param);
        } catch (Throwable outcome) {
            throw CallSiteLinkage.pass(outcome);
        }
    }

    /**
     * Cell 17. Its text is the message field's initial value, set when the instance is built.
     */
    private static String stringSite15(final int key, final long param) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(17);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(17, CallSiteLinkage.site
                    (bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError outcome) {
                cell = CallSiteLinkage.keep(17, null, outcome);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(key, param);
        } catch (Throwable outcome) {
            throw CallSiteLinkage.pass(outcome);
        }
    }

    /**
     * Cell 18. Its text is the label of button id 1.
     */
    private static String stringSite16(final int key, final long param) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(18);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(18, CallSiteLinkage.site
                    (bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError outcome) {
                cell = CallSiteLinkage.keep(18, null, outcome);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(key, param);
        } catch (Throwable outcome) {
            throw CallSiteLinkage.pass(outcome);
        }
    }

    /**
     * Cell 19. Its text is the label of button id 3.
     */
    private static String stringSite17(final int key, final long param) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(19);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(19, CallSiteLinkage.site
                    (bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError outcome) {
                cell = CallSiteLinkage.keep(19, null, outcome);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(key, param);
        } catch (Throwable outcome) {
            throw CallSiteLinkage.pass(outcome);
        }
    }

    /**
     * Cell 20. Its text is the label of button id 6.
     */
    private static String stringSite18(final int key, final long param) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(20);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(20, CallSiteLinkage.site
                    (bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError outcome) {
                cell = CallSiteLinkage.keep(20, null, outcome);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(key, param);
        } catch (Throwable outcome) {
            throw CallSiteLinkage.pass(outcome);
        }
    }

    /**
     * Cell 21. Its text is the label of button id 2.
     */
    private static String stringSite19(final int key, final long param) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(21);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(21, CallSiteLinkage.site
                    (bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError outcome) {
                cell = CallSiteLinkage.keep(21, null, outcome);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(key, param);
        } catch (Throwable outcome) {
            throw CallSiteLinkage.pass(outcome);
        }
    }

    /**
     * Cell 22. Its text is the label of button id 7.
     */
    private static String stringSite20(final int key, final long param) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(22);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(22, CallSiteLinkage.site
                    (bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError outcome) {
                cell = CallSiteLinkage.keep(22, null, outcome);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(key, param);
        } catch (Throwable outcome) {
            throw CallSiteLinkage.pass(outcome);
        }
    }

    /**
     * Cell 23. Its text is the label of button id 0.
     */
    private static String stringSite21(final int key, final long param) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(23);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(23, CallSiteLinkage.site
                    (bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError outcome) {
                cell = CallSiteLinkage.keep(23, null, outcome);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(key, param);
        } catch (Throwable outcome) {
            throw CallSiteLinkage.pass(outcome);
        }
    }

    /**
     * Cell 24. Its text is the prefix for the null-name fallback in connectTo.
     */
    private static String stringSite22(final int key, final long param) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(24);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(24, CallSiteLinkage.site
                    (bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError outcome) {
                cell = CallSiteLinkage.keep(24, null, outcome);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(key, param);
        } catch (Throwable outcome) {
            throw CallSiteLinkage.pass(outcome);
        }
    }

    /**
     * Cell 25. Its text is the prefix for the null-description fallback in connectTo.
     */
    private static String stringSite23(final int key, final long param) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(25);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(25, CallSiteLinkage.site
                    (bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError outcome) {
                cell = CallSiteLinkage.keep(25, null, outcome);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(key, param);
        } catch (Throwable outcome) {
            throw CallSiteLinkage.pass(outcome);
        }
    }

    /**
     * Cell 26. Its text is the fallback label used by getEntryDescription.
     */
    private static String stringSite24(final int key, final long param) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(26);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(26, CallSiteLinkage.site
                    (bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError outcome) {
                cell = CallSiteLinkage.keep(26, null, outcome);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(key, param);
        } catch (Throwable outcome) {
            throw CallSiteLinkage.pass(outcome);
        }
    }

    // Decodes modified UTF-8 style bytes (one to three bytes per char).
    private static String decodeBytes(byte[] data) {
        // Sized to the byte count, because every char uses at least one byte.
        char[] chars = new char[data.length];
        int charOffset = 0;
        for (int i = 0; i < data.length; i++) {
            int b = 0xff & data[i];
            // Bytes below 0xC0, including stray 0x80 to 0xBF bytes, become one char each.
            if (b < 0xc0) {
                chars[charOffset++] = (char) b;
            } else if (b < 0xe0) {
                char c = (char) (b & 0x1f);
                c <<= 6;
                c |= (char) (data[++i] & 0x3f);
                chars[charOffset++] = c;
            } else if (i < data.length - 2) {
                char c = (char) (b & 0xf);
                c <<= 6;
                c |= (char) (data[++i] & 0x3f);
                c <<= 6;
                c |= (char) (data[++i] & 0x3f);
                chars[charOffset++] = c;
            }
        }
        return new String(chars, 0, charOffset);
    }

    /**
     * Throws t unchanged while the compiler treats it as unchecked. Callers write throw rethrow(t)
     * so the method still ends in a throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t)
        throws T {
        throw (T) t;
    }

    /**
     * Returns its argument as it is. The caller throws the original exception.
     */
    private static Exception wrap(Exception e) {
        return e;
    }
}
