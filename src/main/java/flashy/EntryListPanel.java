/*
 * Builds a settings screen with seven layout-position entries in two columns plus a done button,
 * and draws a multi-line tooltip when the pointer rests over an entry. rebuildEntries fills
 * buttonList. handleEntry cycles an entry's option through the ActionController and then resizes
 * the screen. render tracks pointer stillness in lastX, lastY and lastTime, then asks entryAt and
 * entriesFor for the hovered entry's lines. The title, the tooltip lines and the done-button key
 * come from linkedString methods, which link a call site once, decrypt through decryptString and
 * cache the result. That decryption needs decryptKey and the tables filled by the static
 * initializer.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;


/**
 * A screen whose entry buttons each stand for one ActionType position; it reads and changes their
 * settings through the registry and returns to parent when closed.
 */
public class EntryListPanel extends BaseScreen {

    /**
     * Keeps parent so the done button can return to it, and registry so entries can read and cycle
     * their option values.
     */
    public EntryListPanel(BaseScreen parent, ActionController registry) {
        // Each method XORs the class-wide decryptKey with its own constant; the linkedString
        // arguments below are only valid for the key derived here.
        long key = decryptKey ^ (0x8d42c2a491b58a6L ^ 0x8d40d66033eef1fL);
        // The first linkedString0 call links cell 0 and decrypts; the title is then a fixed string
        // for the life of the object.
        title = linkedString0(665776683 ^ 665752318, 0xa5d296850030ccbfL ^ 0x8288bbed2fa1a2e7L ^ key);
        // Starting the hover anchor at zero means the first render with the pointer away from the
        // origin counts as movement and starts a fresh rest period.
        lastX = 0;
        lastY = 0;
        lastTime = 0L;
        this.parent = parent;
        this.registry = registry;
    }

    /**
     * Draws the background, then the centred title at y 20, then the buttons through the
     * superclass, and the tooltip last so it sits over the buttons.
     */
    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        drawBackground();
        drawCenteredString(FontRenderer2, title, (float)(screenWidth / 2), 20, 0xffffff);
        super.render(mouseX, mouseY, partialTicks);
        // The pointer counts as resting only while it stays within 5 pixels of the anchor on both
        // axes. Any larger move takes the else branch, which re-anchors and restarts the timer.
        if(Math.abs(mouseX - lastX) <= 5 && Math.abs(mouseY - lastY) <= 5) {
            if(assertionsDisabled) {
                throw null;
            }
            // The tooltip appears only after 700 ms of rest. For example, anchored at time 10000,
            // nothing is drawn until currentTimeMillis reaches 10700.
            if(System.currentTimeMillis() < lastTime + 700) {
                return;
            }
            // The box is 300 wide, starting 150 left of centre. For a width of 400 and a height of
            // 300, left is 50 and top is 300/6 - 5 = 45.
            int left = (screenWidth / 2 - 175) + 25;
            int top = screenHeight / 6 - 5;
            // the tooltip moves below the pointer when the pointer is in the upper part
            if(mouseY <= top + 98) {
                top += 105;
            }
            int right = left + 150 + 150;
            int bottom = top + 84 + 10;
            // If no button is under the pointer, no tooltip is drawn, even after the delay.
            Button testEntry = entryAt(mouseX, mouseY);
            if(testEntry == null) {
                return;
            }
            // Only the text before the first colon is matched, so a label such as "Name: value"
            // looks up "Name". A null result means the label has no help text, and nothing is
            // drawn.
            String lines[] = entriesFor(beforeSeparator(testEntry.text));
            if(lines == null) {
                return;
            }
            // Both gradient colours are equal, so the box is one flat translucent dark fill.
            drawGradientRect(left, top, right, bottom, 0xe0000000, 0xe0000000);
            // Line n is drawn at top + 5 + 11n, so the third line of a box at top 150 sits at y
            // 177.
            for(int n = 0; n < lines.length; n++) {
                String line = lines[n];
                FontRenderer2.drawString(line, (float)(left + 5), (float)(top + 5 + n * 11), 0xdddddd);
            }

        } else {
            // Movement re-anchors at the new position and resets the rest timer, so the delay
            // always counts from the last move of more than 5 pixels.
            lastX = mouseX;
            lastY = mouseY;
            lastTime = System.currentTimeMillis();
            return;
        }
    }

	/**
	 * Supplies labels for entries and receives cycleOption calls when a StaticSlot is clicked.
	 */
	private ActionController registry;

	/**
	 * Screen shown again when the button with index 200 is pressed.
	 */
	private BaseScreen parent;

	/**
	 * Ignores disabled buttons. Indexes below 200 are entries; a StaticSlot among them advances
	 * its option by one step and refreshes its text. Index 200 saves the settings and shows
	 * parent. Afterwards, any index other than the FIXED_LAYOUT ordinal triggers a resize to the
	 * current scaled size.
	 */
	@Override
	protected void handleEntry(Button button) {

        if (!button.enabled) {
            return;
        }
        // The cycling step applies only to StaticSlot buttons; an AnimatedSlot below 200 skips it
        // but still reaches the resize step below.
        if (button.index < 200) {
            if(assertionsDisabled) {
                throw null;
            }
            // The label is reread from the registry after cycling, so the button text reflects the
            // new value straight away.
            if (button instanceof StaticSlot) {
                registry.cycleOption(((StaticSlot)button).getBinding(), 1);
                button.text = registry.getLabel(ActionType.byId(button.index));
            }
        }
        // The settings are saved before switching screens, so the change persists even though this
        // screen is left.
        if(button.index == 200) {
            mc.settings.save();
            mc.displayScreen(parent);
            if(assertionsDisabled) {
                throw null;
            }
        }
        // Resizing with the base dimensions from ScaleFactors re-runs the superclass sizing for
        // the current window; buttons with the FIXED_LAYOUT ordinal as index skip it.
        if(button.index != ActionType.FIXED_LAYOUT.ordinal()) {
			ScaleFactors scaledResolution = new ScaleFactors(mc);
			int width = scaledResolution.getBaseX();
			int height = scaledResolution.getBaseY();
			resize(mc, width, height);
        }
    }

    /**
     * Returns the label up to the first ':', or the whole label when it has none. For example,
     * "Alpha: On" gives "Alpha" and "Beta" stays "Beta"; a label that starts with ':' gives an
     * empty string.
     */
    private String beforeSeparator(String label) {
        int i = label.indexOf(':');
        if(i < 0) {
            return label;
        } else {
            return label.substring(0, i);
        }
    }

    /**
     * Maps an entry name to its tooltip lines by comparing it, in order, with eight decrypted
     * names, and returns a new array each time. It returns null for a name that matches none,
     * which render treats as "no tooltip".
     */
    private String[] entriesFor(String label) {
        // This method's own key; each pair of arguments passed to the linkedString calls below is
        // tied to this value.
        long key = decryptKey ^ (0xaddf383155dd5472L ^ 0xaddf7dcfc52e026dL);
        if(!Flags.isAlternate()) {
            String entries[] = new String[label.equals(linkedString1(-1417875359 ^ -1417876798,
                    0x86e383c937a6e808L ^ 0xab57c0d800d89d8fL ^ key)) ? 1 : 0];
            entries[0] = linkedString55(1989226247 ^ 1989226022, 0x9212e43a345d60c2L ^ 0x8d96e2bb4bc28ee9L ^ key);
            entries[1] = linkedString56(-43399898 ^ -43404318, 0x6bb549b97a1c63f9L ^ 0x2e1f9720506a7a0eL ^ key);
            entries[2] = linkedString57(-1419232883 ^ -1419246436, 0xc490ca3a472b3966L ^ 0xf45dae551b5aeb6cL ^ key);
            entries[3] = linkedString58(977931778 ^ 977941343, 0xffb29bb368f36966L ^ 0xe4436fa81f45bb07L ^ key);
            entries[4] = linkedString59(-699456483 ^ -699444232, 0xf4db777acf976481L ^ 0x8d2e682171ef7c4eL ^ key);
            return entries;
        }
        // First name, five lines. The name comparison uses the same slot and key as the
        // alternate-branch check above, so both resolve through cell 3 to the same string.
        if(label.equals(linkedString1(-1417875359 ^ -1417876798, 0x86e383c937a6e808L ^ 0xab57c0d800d89d8fL ^ key))) {
            if(assertionsDisabled) {
                throw null;
            }
            return (new String[] {
                linkedString2(1827850335 ^ 1827862006, 0xfaa11ef3a5e2ec89L ^ 0xd245b472a6e2be2cL ^ key),
                linkedString3(1546303000 ^ 1546318702, 0xc6bf0f316314dfefL ^ 0xea45ce7673c6759fL ^ key),
                linkedString4(959408006 ^ 959393781, 0xe31845eeb9985468L ^ 0xdd7b1e29f95d7324L ^ key),
                linkedString5(1339390665 ^ 1339371766, 0x24240c0a149ed36eL ^ 0x546224e2c4057644L ^ key),
                linkedString6(-896448808 ^ -896463580, 0x2a4b5778c62d8e2bL ^ 0x2ffe76ba6f762af8L ^ key)
            });
        }
        // Second name, five lines, from cells 9 and 10 to 14.
        if(label.equals(linkedString7(803308043 ^ 803308323, 0xfda4aeb17ac3cbdcL ^ 0xfa41e1de4973a5eaL ^ key))) {
            if(assertionsDisabled) {
                throw null;
            }
            return (new String[] {
                linkedString8(-711646635 ^ -711648403, 0x955245c85d13c95dL ^ 0x9984d4ce07ef9f57L ^ key),
                linkedString9(-704977234 ^ -704975461, 0x2298add918de0948L ^ 0x3f873971aa456d49L ^ key),
                linkedString10(275035069 ^ 275047960, 0x8693de15876a1824L ^ 0xca29555ac513229dL ^ key),
                linkedString11(-599858107 ^ -599852374, 0xc1393372847f326eL ^ 0xf0f027862130c388L ^ key),
                linkedString12(-976366522 ^ -976372111, 0x2412e5997622f70L ^ 0x3488c2791006aa40L ^ key)
            });
        }
        // Third name, six lines, from cells 15 and 16 to 21.
        if(label.equals(linkedString13(1911301941 ^ 1911316797, 0x4e14804a9de4147cL ^ 0x15e850cc40abbd64L ^ key))) {
            if(assertionsDisabled) {
                throw null;
            }
            return (new String[] {
                linkedString14(-1347701962 ^ -1347714507, 0x65040c96baf34da9L ^ 0x3bb4b3fda2629397L ^ key),
                linkedString15(1021811318 ^ 1021820778, 0x87f1d915ceaa4591L ^ 0xd3bff0f15e9d8fa8L ^ key),
                linkedString16(591339378 ^ 591338532, 0x4e7b1bb566a7f2a7L ^ 0x73da131fea3d1ef2L ^ key),
                linkedString17(-1366000271 ^ -1366003144, 0x1c7f66c01f261b3eL ^ 0x619a83e51ef8fb73L ^ key),
                linkedString18(1380616162 ^ 1380625233, 0x7ca65d85206b0d65L ^ 0x2252f2a83289cee6L ^ key),
                linkedString19(383628498 ^ 383630925, 0x7644ebebfb7b0a46L ^ 0x6af37ca88a1a6fd2L ^ key)
            });
        }
        // Fourth name, six lines, from cells 22 and 23 to 28.
        if(label.equals(linkedString20(1437341973 ^ 1437336380, 0xbb70f4650fb65275L ^ 0xba16c77e9404a744L ^ key))) {
            if(assertionsDisabled) {
                throw null;
            }
            return (new String[] {
                linkedString21(-756504931 ^ -756484586, 0xead306b4192403dfL ^ 0xb90acb47b98dbc62L ^ key),
                linkedString22(-311004951 ^ -311012540, 0x43aaa9dacd33e056L ^ 0x3e0f219534f82cf5L ^ key),
                linkedString23(1346037753 ^ 1346030989, 0x13257ea7a739ddb8L ^ 0x4e84fda6dd5018f9L ^ key),
                linkedString24(831320461 ^ 831295027, 0x6b2dd2b4b448fcaaL ^ 0x76a0f01b04caec25L ^ key),
                linkedString25(1492448925 ^ 1492437462, 0x8501cb6b27d4bf0fL ^ 0xbbc8b846604e6f7aL ^ key),
                linkedString26(1675222626 ^ 1675211876, 0xf04b5a3be3ac80d1L ^ 0xb25121c80ca385faL ^ key)
            });
        }
        // Fifth name, six lines, from cells 29 and 30 to 35.
        if(label.equals(linkedString27(1208546693 ^ 1208533220, 0xe3351cbc059243d5L ^ 0x91a251b0dbec9998L ^ key))) {
            if(assertionsDisabled) {
                throw null;
            }
            return (new String[] {
                linkedString28(-535880995 ^ -535882691, 0xe6ef9be930eca9b4L ^ 0x91cbf573027cc84bL ^ key),
                linkedString29(84409274 ^ 84382067, 0x27481495d0f848b7L ^ 0x67a1e19363374d6aL ^ key),
                linkedString30(171920949 ^ 171907784, 0x43fa742000cfa8e3L ^ 0x1054a69006dd1304L ^ key),
                linkedString31(-306297304 ^ -306302597, 0x55fe720b1587733dL ^ 0x3e5cc189459e6b47L ^ key),
                linkedString32(1503671286 ^ 1503663519, 0xc5f806f2b9acba4eL ^ 0xcad62f77b331f300L ^ key),
                linkedString33(160759025 ^ 160758006, 0x5511a9171c05c959L ^ 0x254814e0a1b6a25cL ^ key)
            });
        }
        // Sixth name, five lines, from cells 36 and 37 to 41.
        if(label.equals(linkedString34(-1408848957 ^ -1408851701, 0x4f097d3bed741accL ^ 0x20e59d2057b27f22L ^ key))) {
            if(assertionsDisabled) {
                throw null;
            }
            return (new String[] {
                linkedString35(-487802292 ^ -487788448, 0x95bf0c0efd532f1cL ^ 0x91a92d364e868a09L ^ key),
                linkedString36(-632292771 ^ -632296586, 0x5a2a71c9f30e4abdL ^ 0x71b876ef4f3f349bL ^ key),
                linkedString37(-1192806627 ^ -1192796140, 0xa32930c61b5cfbcL ^ 0x30767cb809edf797L ^ key),
                linkedString38(-2057410588 ^ -2057433241, 0xad204e6994534797L ^ 0x8464e145360dc011L ^ key),
                linkedString39(-661649734 ^ -661646512, 0x1334f2006e320b8cL ^ 0x453ce5ed9850f15dL ^ key)
            });
        }
        // Seventh name, seven lines, the longest box content; at 11 pixels per line it reaches 5 +
        // 6 * 11 = 71 pixels below the box top.
        if(label.equals(linkedString40(-1302026543 ^ -1302006814, 0xee80b47f9837ace5L ^ 0xc0a9c4b3429b96deL ^ key))) {
            if(assertionsDisabled) {
                throw null;
            }
            return (new String[] {
                linkedString41(514291313 ^ 514273075, 0xf8e0af651c114441L ^ 0xe9fa50b21c5bf239L ^ key),
                linkedString42(-1910733426 ^ -1910715732, 0xc0392ca250c5ad91L ^ 0xe5fb5bf4d4248daeL ^ key),
                linkedString43(368007376 ^ 367992099, 0xe11c603bbae8a74eL ^ 0x9b3b8602787c8dafL ^ key),
                linkedString44(-428574042 ^ -428602399, 0x85dd9a4fabec4eb9L ^ 0x9883638f2d2950efL ^ key),
                linkedString45(308502370 ^ 308495394, 0x347de5068a1af1e6L ^ 0x5a5b1d52b3ad05b5L ^ key),
                linkedString46(415707308 ^ 415714665, 0xaec0058d36ca1fb1L ^ 0x868bb13f55240d4cL ^ key),
                linkedString47(-662301715 ^ -662293836, 0xf9dfa2175aa6fe6bL ^ 0xf32d9a11b146b033L ^ key)
            });
        }
        // Eighth name, five lines, from cells 50 and 51 to 55.
        if(label.equals(linkedString48(1571523153 ^ 1571536407, 0xacfc049b966f4dc0L ^ 0xdc43e2daf2d6969fL ^ key))) {
            if(assertionsDisabled) {
                throw null;
            }
            return (new String[] {
                linkedString49(508293322 ^ 508277156, 0x227d09c6111263dfL ^ 0x2064f4a3102cd99L ^ key),
                linkedString50(2092573530 ^ 2092587559, 0x74402f2177eb5018L ^ 0x2fd38b3ab484c66aL ^ key),
                linkedString51(1664676161 ^ 1664650644, 0x3a57c3a384be9d7fL ^ 0x21ffaf022b3d8ebdL ^ key),
                linkedString52(82941346 ^ 82936967, 0xd528e6bd070c87d7L ^ 0xd1ec34b9282479c5L ^ key),
                linkedString53(-2091077147 ^ -2091083918, 0xf0c453ec37cd62a4L ^ 0xe370e84f9f202b1dL ^ key)
            });
        }
        // Last name, five lines. It uses the same linkedString55 to 59 calls as the other branch,
        // so both paths share cells 57 to 61.
        if(label.equals(linkedString54(2047176934 ^ 2047164266, 0x169f4aabf023f28aL ^ 0x602d860c6c50d210L ^ key))) {
            if(assertionsDisabled) {
                throw null;
            }
            return (new String[] {
                linkedString55(1989226247 ^ 1989226022, 0x9212e43a345d60c2L ^ 0x8d96e2bb4bc28ee9L ^ key),
                linkedString56(-43399898 ^ -43404318, 0x6bb549b97a1c63f9L ^ 0x2e1f9720506a7a0eL ^ key),
                linkedString57(-1419232883 ^ -1419246436, 0xc490ca3a472b3966L ^ 0xf45dae551b5aeb6cL ^ key),
                linkedString58(977931778 ^ 977941343, 0xffb29bb368f36966L ^ 0xe4436fa81f45bb07L ^ key),
                linkedString59(-699456483 ^ -699444232, 0xf4db777acf976481L ^ 0x8d2e682171ef7c4eL ^ key)
            });
        }
        // No name matched, so render draws nothing.
        return null;
    }

    /**
     * Returns the first button in buttonList order whose rectangle holds the point, or null. The
     * left and top edges count as inside and the right and bottom edges do not, so for x 45 and
     * width 150, x 194 hits and x 195 misses.
     */
    private Button entryAt(int mouseX, int mouseY) {
        if(assertionsDisabled) {
            throw null;
        }
        for(int i = 0; i < buttonList.size(); i++) {
            Button button = (Button)buttonList.get(i);
            int width = button.getWidth();
            int height = button.height;
            // Width comes from getWidth() while height is read from the field, so a button whose
            // reported width differs from its stored size is hit-tested with the reported one.
            boolean hit = mouseX >= button.x && mouseY >= button.y && mouseX < button.x + width && mouseY < button.y + height;
            if(hit) {
                return button;
            }
        }

        return null;
    }

    /**
     * Anchor of the current rest period; render compares each new pointer position against it.
     */
    private int lastX;
	private int lastY;
    /**
     * Time in milliseconds when the anchor was last set; the tooltip waits until 700 ms after it.
     */
    private long lastTime;

    /**
     * Adds one button per entryKinds element in a two-column grid. Animated kinds become
     * AnimatedSlot and the rest become StaticSlot with the registry label; a done button with
     * index 200 goes last. Each button's index is the kind's getId(), which handleEntry compares
     * against 200 and the FIXED_LAYOUT ordinal.
     */
    @Override
    public void rebuildEntries() {
        long key = decryptKey ^ (0x9fb32cf824562ee9L ^ 0x9fb3226c99ff1e9cL);
        int i = 0;
        ActionType kinds[];
        // The static array is copied into a local reference and its length is read once before the
        // loop.
        int count = (kinds = entryKinds).length;
        if(assertionsDisabled) {
            throw null;
        }
        for(int index = 0; index < count; index++) {
            ActionType actionType = kinds[index];
            // Even positions go in the left column and odd positions 160 pixels to the right. With
            // a width of 400, entries land at x 45 and x 205.
            int x = screenWidth / 2 - 155 + i % 2 * 160;
            // Every two entries start a new row 21 pixels lower. With a height of 300, positions 0
            // and 1 are at y 40, and position 6 is at 40 + 3 * 21 = 103.
            int y = screenHeight / 6 + 21 * (i / 2) - 10;
            // Animated kinds get an AnimatedSlot without a label argument; others get a StaticSlot
            // with the registry's current label, and only those are cycled by handleEntry.
            if(actionType.isAnimated()) {
                buttonList.add(new AnimatedSlot(actionType.getId(), x, y, actionType));
                
            } else {
                buttonList.add(new StaticSlot(actionType.getId(), x, y, actionType, registry.getLabel(actionType)));
            }
            i++;
        }
        // The done button is centred 100 left of the middle at h/6 + 179, below the rows. Its text
        // is a translation of a decrypted key with no format arguments.
        buttonList.add(new Button(200, screenWidth / 2 - 100, screenHeight / 6 + 168 + 11, Translations.translateFormat(linkedString60(-1997468541 ^ -1997440759, 0xfa1170001a74b49bL ^ 0xf62ad11d2e5d487bL ^ key), new Object[0])));
    }

	/**
	 * Heading drawn centred near the top; set once in the constructor from decrypted text.
	 */
	protected String title;

    public static boolean assertionsDisabled;
    /**
     * Order of kinds as laid out by rebuildEntries, filled in the static initializer; changing the
     * order moves entries between grid cells.
     */
    private static ActionType entryKinds[];
    /**
     * Class-wide base key, derived at class initialization from this class. Every key in the class
     * is this value XORed with a constant. It is declared before the static block, and Java runs
     * static initializers in textual order, so it is ready when that block uses it.
     */
    private static final long decryptKey = KeyDerivation.forClass(0xdd259aa500509443L ^ 0xea19f476cc99bde8L,
            0xae7fd4172d292205L ^ 0xdc98142146562c35L, MethodHandles.lookup().lookupClass())
            .derive(0x1b14b39985502fdfL ^ 0x1b14bb7471918643L);
    /**
     * Per-thread cipher objects keyed by thread id. Each value is an array of the cipher, the key
     * factory and the IV spec, so a thread's objects are reused across decryptString calls.
     */
    private static final Map threadCiphers;
    /**
     * Holds decrypted strings indexed like encryptedStrings; a non-null cell is returned without
     * decrypting again.
     */
    private static final String decryptedCache[];
    /**
     * Encrypted text per index, kept as ISO-8859-1 strings so each char maps back to exactly one
     * byte.
     */
    private static final String encryptedStrings[];

    /**
     * Turns a slot and key into a cache index, returns the cached string if present, otherwise
     * decrypts that index's entry with DES in CBC mode using a key built from the long, decodes it
     * and stores it. Any failure, checked or not, is rethrown unchanged through rethrow.
     */
    private static String decryptString(int slot, long key) {
        try {
            // The index mixes the slot with the key's low 15 bits and a constant. The caller's
            // slot and key must pair up so that the index falls inside the 61-entry tables, or the
            // array access throws.
            int cacheIndex = slot ^ (int)(key & 0x7fff) ^ 0x64cc;
            if(decryptedCache[cacheIndex] != null) {
                return decryptedCache[cacheIndex];
            }
            // Looks up this thread's cipher set. The first call on a thread creates one and stores
            // it, so later calls on that thread reuse it.
            Object cipherParts[] = (Object[])threadCiphers.get(Long.valueOf(Thread.currentThread().getId()));
            if(cipherParts == null) {
                try {
                    cipherParts = new Object[] {
                        Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8])
                    };
                    threadCiphers.put(Long.valueOf(Thread.currentThread().getId()), cipherParts);
                }
                catch(Exception exception) {
                    throw new RuntimeException("flashy/Ft", exception);
                }
                if(assertionsDisabled) {
                    throw null;
                }
            }
            // Splits the 64-bit key into eight bytes with the most significant first. For example,
            // 0x0102030405060708 gives bytes 01 through 08: the shift left by 8i brings byte i to
            // the top and >>> 56 extracts it.
            byte keyBytes[] = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for(int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
                if(assertionsDisabled) {
                    throw null;
                }
            }

            // A DES key spec takes the first eight bytes as the key, so every bit of the long
            // feeds the key material.
            DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cipherParts[1]).generateSecret(desKeySpec);
            ((Cipher)cipherParts[0]).init(2, secretKey, (IvParameterSpec)cipherParts[2]);
            // Mode 2 is Cipher.DECRYPT_MODE. ISO-8859-1 turns each char back into its original
            // byte, which the ciphertext needs byte-for-byte.
            byte encrypted[] = encryptedStrings[cacheIndex].getBytes("ISO-8859-1");
            // The decrypted bytes go through decodeBytes, not a charset decoder, and the result is
            // stored before being returned.
            decryptedCache[cacheIndex] = decodeBytes(((Cipher)cipherParts[0]).doFinal(encrypted));

            return decryptedCache[cacheIndex];
        }
        catch(Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // decodes the packed one-, two- and three-byte character form
    private static String decodeBytes(byte bytes[]) {
        // Each char takes at least one byte, so the char array sized to the byte count always
        // fits; count tracks how many chars were produced.
        int count = 0;
        int length;
        // length and the array size are set together so the loop bound matches the buffer.
        char chars[] = new char[length = bytes.length];
        int pos = 0;
        while(pos < length) {
            int value = 0xff & bytes[pos];
            // Bytes below 192 map straight to a char, so 0x41 becomes 'A' and bytes 128 to 191
            // also pass through as their own values.
            if(value < 192) {
                chars[count++] = (char)value;
            } else if(value < 224) {
                char c = (char)((value & 0x1f) << 6);
                pos++;
                chars[count++] = (char)(c | (bytes[pos] & 0x3f));
            } else if(pos < length - 2) {
                char c = (char)((value & 0x0f) << 12);
                pos++;
                c = (char)(c | (bytes[pos] & 0x3f) << 6);
                pos++;
                chars[count++] = (char)(c | (bytes[pos] & 0x3f));
            }
            pos++;
            if(assertionsDisabled) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }

    /**
     * Bootstrap for one string call site. It creates a MutableCallSite of the requested type whose
     * target gathers the call's arguments into an Object[] and forwards them, after the lookup,
     * the site itself and the name, to the handle from constantHandle. That handle can then relink
     * the site on its first call.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String s, MethodType methodType) {
        CallSite callSite = new MutableCallSite(methodType);
        try {
            // asCollector packs the site's trailing parameters, here the int slot and long key,
            // into one Object[] so the four-argument handle can accept them.
            MethodHandle methodHandle = constantHandle().asCollector(Object[].class, methodType.parameterCount());
            // Binding the lookup, the call site and the name up front leaves only the collected
            // arguments for callers to supply.
            methodHandle = MethodHandles.insertArguments(methodHandle, 0, new Object[] {
                lookup, callSite, s
            });
            // explicitCastArguments adapts the Object-based handle to exactly the site's type,
            // (int, long)String, so invokeExact with those types matches it.
            methodHandle = MethodHandles.explicitCastArguments(methodHandle, methodType);
            callSite.setTarget(methodHandle);
        }
        catch(Exception exception) {
            throw new RuntimeException(new StringBuilder("flashy/Ft").append(" : ").append(s).append(" : ").append(methodType.toString()).toString(), exception);
        }
        if(assertionsDisabled) {
            throw null;
        }
        return callSite;
    }

    /**
     * Type (Lookup, String, MethodType) returning CallSite, the same shape as bootstrapCallSite;
     * bootstrapHandle resolves its handle with it.
     */
    private static MethodType bootstrapMethodType() {
        Class parameters[] = {
            java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class
        };
        return MethodType.methodType(java.lang.invoke.CallSite.class, parameters);
    }

    /**
     * Resolves the bootstrap handle once and memoises it in cell 1. A failed resolution is stored
     * as a LinkageError and rethrown by every later get().
     */
    private static MethodHandle bootstrapHandle() {
        CacheEntry cacheEntry = CacheEntry.array.get(1);
        if(cacheEntry == null) {
            try {
                // Reflective failures are converted with CacheEntry.failure so cell 1 always holds
                // either a handle or a LinkageError.
                cacheEntry = CacheEntry.create(1, MethodHandles.lookup().findStatic(EntryListPanel.class, "", bootstrapMethodType()), null);
            }
            catch(ReflectiveOperationException reflectiveOperationException) {
                cacheEntry = CacheEntry.create(1, null, CacheEntry.failure(reflectiveOperationException));
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(1, null, error);
            }
        }
        return (MethodHandle)cacheEntry.get();
    }

    /**
     * First-call target of each string site. It decrypts using arguments[0] as the slot and
     * arguments[1] as the key, then relinks the site to a constant of that string, and returns the
     * string for this call.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String name, Object arguments[]) {
        String value = decryptString(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
        MethodHandle methodHandle = MethodHandles.constant(java.lang.String.class, value);
        Class parameters[] = {
            Integer.TYPE, Long.TYPE
        };
        // dropArguments makes the constant accept and ignore (int, long), so after relinking,
        // later calls on this site return the same string whatever arguments they pass.
        methodHandle = MethodHandles.dropArguments(methodHandle, 0, parameters);
        mutableCallSite.setTarget(methodHandle);
        return value;
    }

    /**
     * Title string through cell 0. The first call creates the site via CacheEntry.site and stores
     * it with compareAndSet; each call then invokes the site's current target, which decrypts once
     * and afterwards returns the cached constant. A LinkageError from linking is stored and
     * rethrown on every later call.
     */
    private static String linkedString0(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(0);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(0, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(0, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 3: the first tooltip name, compared against in two places in entriesFor with the same
     * slot and key.
     */
    private static String linkedString1(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(3);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(3, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(3, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 4: first line of the first name's tooltip, linked and decrypted on first use.
     */
    private static String linkedString2(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(4);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(4, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(4, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 5: second line of the first name's tooltip.
     */
    private static String linkedString3(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(5);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(5, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(5, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 6: third line of the first name's tooltip.
     */
    private static String linkedString4(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(6);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(6, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(6, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 7: fourth line of the first name's tooltip.
     */
    private static String linkedString5(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(7);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(7, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(7, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 8: fifth and last line of the first name's tooltip.
     */
    private static String linkedString6(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(8);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(8, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(8, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 9: second tooltip name, compared against the label in entriesFor.
     */
    private static String linkedString7(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(9);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(9, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(9, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 10: first line for the second name.
     */
    private static String linkedString8(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(10);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(10, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(10, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 11: second line for the second name.
     */
    private static String linkedString9(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(11);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(11, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(11, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 12: third line for the second name.
     */
    private static String linkedString10(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(12);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(12, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(12, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 13: fourth line for the second name.
     */
    private static String linkedString11(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(13);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(13, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(13, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 14: fifth and last line for the second name.
     */
    private static String linkedString12(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(14);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(14, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(14, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 15: third tooltip name.
     */
    private static String linkedString13(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(15);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(15, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(15, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 16: first of six lines for the third name.
     */
    private static String linkedString14(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(16);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(16, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(16, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 17: second line for the third name.
     */
    private static String linkedString15(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(17);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(17, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(17, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 18: third line for the third name.
     */
    private static String linkedString16(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(18);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(18, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(18, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 19: fourth line for the third name.
     */
    private static String linkedString17(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(19);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(19, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(19, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 20: fifth line for the third name.
     */
    private static String linkedString18(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(20);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(20, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(20, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 21: sixth and last line for the third name.
     */
    private static String linkedString19(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(21);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(21, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(21, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 22: fourth tooltip name.
     */
    private static String linkedString20(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(22);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(22, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(22, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 23: first of six lines for the fourth name.
     */
    private static String linkedString21(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(23);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(23, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(23, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 24: second line for the fourth name.
     */
    private static String linkedString22(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(24);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(24, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(24, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 25: third line for the fourth name.
     */
    private static String linkedString23(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(25);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(25, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(25, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 26: fourth line for the fourth name.
     */
    private static String linkedString24(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(26);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(26, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(26, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 27: fifth line for the fourth name.
     */
    private static String linkedString25(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(27);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(27, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(27, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 28: sixth and last line for the fourth name.
     */
    private static String linkedString26(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(28);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(28, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(28, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 29: fifth tooltip name.
     */
    private static String linkedString27(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(29);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(29, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(29, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 30: first of six lines for the fifth name.
     */
    private static String linkedString28(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(30);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(30, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(30, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 31: second line for the fifth name.
     */
    private static String linkedString29(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(31);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(31, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(31, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 32: third line for the fifth name.
     */
    private static String linkedString30(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(32);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(32, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(32, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 33: fourth line for the fifth name.
     */
    private static String linkedString31(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(33);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(33, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(33, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 34: fifth line for the fifth name.
     */
    private static String linkedString32(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(34);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(34, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(34, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 35: sixth and last line for the fifth name.
     */
    private static String linkedString33(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(35);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(35, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(35, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 36: sixth tooltip name.
     */
    private static String linkedString34(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(36);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(36, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(36, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 37: first of five lines for the sixth name.
     */
    private static String linkedString35(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(37);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(37, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(37, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 38: second line for the sixth name.
     */
    private static String linkedString36(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(38);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(38, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(38, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 39: third line for the sixth name.
     */
    private static String linkedString37(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(39);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(39, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(39, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 40: fourth line for the sixth name.
     */
    private static String linkedString38(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(40);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(40, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(40, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 41: fifth and last line for the sixth name.
     */
    private static String linkedString39(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(41);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(41, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(41, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 42: seventh tooltip name, the one with seven lines.
     */
    private static String linkedString40(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(42);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(42, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(42, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 43: first of seven lines for the seventh name.
     */
    private static String linkedString41(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(43);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(43, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(43, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 44: second line for the seventh name.
     */
    private static String linkedString42(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(44);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(44, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(44, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 45: third line for the seventh name.
     */
    private static String linkedString43(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(45);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(45, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(45, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 46: fourth line for the seventh name.
     */
    private static String linkedString44(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(46);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(46, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(46, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 47: fifth line for the seventh name.
     */
    private static String linkedString45(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(47);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(47, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(47, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 48: sixth line for the seventh name.
     */
    private static String linkedString46(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(48);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(48, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(48, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 49: seventh and last line for the seventh name.
     */
    private static String linkedString47(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(49);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(49, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(49, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 50: eighth tooltip name.
     */
    private static String linkedString48(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(50);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(50, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(50, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 51: first of five lines for the eighth name.
     */
    private static String linkedString49(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(51);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(51, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(51, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 52: second line for the eighth name.
     */
    private static String linkedString50(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(52);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(52, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(52, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 53: third line for the eighth name.
     */
    private static String linkedString51(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(53);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(53, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(53, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 54: fourth line for the eighth name.
     */
    private static String linkedString52(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(54);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(54, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(54, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 55: fifth and last line for the eighth name.
     */
    private static String linkedString53(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(55);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(55, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(55, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 56: last tooltip name checked before entriesFor returns null.
     */
    private static String linkedString54(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(56);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(56, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(56, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 57: first line for the last name, shared by both branches of entriesFor.
     */
    private static String linkedString55(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(57);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(57, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(57, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 58: second line for the last name, shared by both branches.
     */
    private static String linkedString56(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(58);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(58, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(58, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 59: third line for the last name, shared by both branches.
     */
    private static String linkedString57(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(59);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(59, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(59, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 60: fourth line for the last name, shared by both branches.
     */
    private static String linkedString58(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(60);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(60, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(60, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 61: fifth and last line for the last name, shared by both branches.
     */
    private static String linkedString59(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(61);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(61, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(61, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * Cell 62, the last of the 63 cells: the translation key for the done button's text in
     * rebuildEntries.
     */
    private static String linkedString60(int slot, long key) {
        CacheEntry cacheEntry = CacheEntry.array.get(62);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(62, CacheEntry.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupMethodType()), null);
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(62, null, error);
            }
        }
        try {
            return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact(slot, key);
        }
        catch(Throwable throwable) {
            throw CacheEntry.pass(throwable);
        }
    }

    /**
     * (int, long)String, the type of every string call site. CacheEntry.site checks the linked
     * target against it, and the linkedString methods invoke with exactly it.
     */
    private static MethodType stringLookupMethodType() {
        Class parameters[] = {
            Integer.TYPE, Long.TYPE
        };
        return MethodType.methodType(java.lang.String.class, parameters);
    }

    /**
     * Resolves the first-call handle once into cell 2, with the same failure handling as
     * bootstrapHandle. bootstrapCallSite calls it for each new site.
     */
    private static MethodHandle constantHandle() {
        CacheEntry cacheEntry = CacheEntry.array.get(2);
        if(cacheEntry == null) {
            try {
                cacheEntry = CacheEntry.create(2, MethodHandles.lookup().findStatic(EntryListPanel.class, "", constantMethodType()), null);
            }
            catch(ReflectiveOperationException reflectiveOperationException) {
                cacheEntry = CacheEntry.create(2, null, CacheEntry.failure(reflectiveOperationException));
            }
            catch(LinkageError error) {
                cacheEntry = CacheEntry.create(2, null, error);
            }
        }
        return (MethodHandle)cacheEntry.get();
    }

    /**
     * (Lookup, MutableCallSite, String, Object[]) returning Object, the same shape as
     * bootstrapConstant.
     */
    private static MethodType constantMethodType() {
        Class parameters[] = {
            java.lang.invoke.MethodHandles.Lookup.class, java.lang.invoke.MutableCallSite.class, java.lang.String.class, java.lang.Object[].class
        };
        return MethodType.methodType(java.lang.Object.class, parameters);
    }

    /**
     * The cast to the erased type parameter is unchecked, so any Throwable, checked or not, leaves
     * without being wrapped. The RuntimeException return type only lets callers write "throw
     * rethrow(t)" so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    static {
        // Initialises the blank final tables in order: the cipher map, the encrypted string table
        // from the two packed sections, an empty decrypted cache of the same size, and entryKinds.
        // Any failure is rethrown as-is, which fails class initialization.
        try {
            // Created first because decryptString reads it on every call.
            threadCiphers = new HashMap(13);
            // A separate key, from decryptKey and its own constant, decrypts the packed sections;
            // decryptString uses per-call keys instead.
            long key = decryptKey ^ (0x865df4ca98a139e1L ^ 0x865db1779c4928a6L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Same big-endian key-to-bytes split as decryptString, so key 0x0102030405060708 gives
            // bytes 01 to 08.
            byte keyBytes[] = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for(int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
                if(assertionsDisabled) {
                    throw null;
                }
            }
            // The packed sections are decrypted with one cipher object in decrypt mode with an
            // eight-byte IV; doFinal resets it for each chunk.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // 61 slots, matching decryptedCache; the chunks across both sections fill it in order.
            String table[] = new String[61];
            int count = 0;
            // two packed sections of encrypted chunks, each chunk preceded by its length
            String data = "";
            // The section is read in chunks. The first chunk's length is fixed (32 here, 104 in
            // the second section), and every later chunk is preceded by one char giving its
            // length.
            int length = data.length();
            int chunkLength = 32;
            // Starting at -1 lets the pos++ at the top of the loop land on 0 for the first chunk
            // and skip the length char for each later one.
            int pos = -1;
            boolean lastSection = false;
            while(true) {
                pos++;
                // For example, after a 32-char chunk at 0..32, pos becomes 32 and charAt(32) gives
                // the next length L; the next pass increments pos to 33 and reads 33..33+L.
                String chunk = data.substring(pos, pos + chunkLength);
                if(assertionsDisabled) {
                    throw null;
                }
                // Each chunk decrypts to one string, which is decoded and interned; count advances
                // once per chunk.
                table[count++] = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // A length char remains, so it becomes the next chunk length and the loop
                // continues in the same section.
                if((pos += chunkLength) < length) {
                    chunkLength = data.charAt(pos);
                    continue;
                }
                // The end of the second section ends the loop; the end of the first switches to
                // the second.
                if(lastSection) {
                    break;
                }
                data = "";
                length = data.length();
                // The second section's first chunk is 104 chars; pos is reset to -1 for the same
                // skip logic.
                chunkLength = 104;
                pos = -1;
                lastSection = true;
            }
            // encryptedStrings is published only after both sections are read, and decryptedCache
            // starts all null so every index decrypts on its first request.
            encryptedStrings = table;
            decryptedCache = new String[61];
            // Seven positions in the order rebuildEntries places them, two per row.
            entryKinds = new ActionType[] {
                ActionType.TOP_LEFT, ActionType.TOP_RIGHT, ActionType.UPPER_LEFT, ActionType.UPPER_RIGHT, ActionType.LOWER_LEFT, ActionType.LOWER_RIGHT, ActionType.BOTTOM
            };
        }
        catch(Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * A memo cell holding either a value or a LinkageError. array gives one cell per lazily
     * resolved handle or call site, 63 in all, and create fills a cell at most once.
     */
    private static final class CacheEntry {

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }
            }
            catch(Error error) {
                throw error;
            }
            catch(Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * compareAndSet keeps the first entry stored, so when two threads race, both get back the
         * same winning entry from array.get; the entry passed in by the loser is dropped.
         */
        static CacheEntry create(int cell, Object value, LinkageError error) {
            array.compareAndSet(cell, null, new CacheEntry(value, error));
            return array.get(cell);
        }

        /**
         * Calls the bootstrap with the given arguments and accepts the result only if it is a
         * CallSite whose target type equals arguments[2], the requested MethodType. Errors pass
         * through and other throwables become BootstrapMethodError, a LinkageError that the
         * linkedString callers store.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if(!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The type must match exactly because the linkedString methods call the target
                // with invokeExact, which rejects any other type.
                if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            }
            catch(Error error) {
                throw error;
            }
            catch(Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Converts a reflective lookup failure into the LinkageError a linked call would raise. A
         * LinkageError cause is returned as is; otherwise the exception type picks the error type.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if(thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            }
            // IncompatibleClassChangeError is the default; the later checks replace it for access,
            // missing-method and missing-field failures.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if(thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if(thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if(thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The original cause is kept when present, otherwise the reflective exception itself,
            // so the stack trace leads back to the lookup.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as rethrow in the outer class; it lets the linkedString methods
         * pass any Throwable from invokeExact through unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }

        /**
         * A failed entry throws its stored error on every call, so a link failure is never retried
         * and is reported the same way each time.
         */
        Object get() {
            if(error != null) {
                throw error;
            } else {
                return value;
            }
        }

        /**
         * Non-null only for failed entries; when it is set, value is ignored.
         */
        private final LinkageError error;

        /**
         * The resolved MethodHandle or CallSite; callers cast it to the type their cell holds.
         */
        private final Object value;

        /**
         * 63 cells: 0 and 3 to 62 for string call sites, 1 for the bootstrap handle and 2 for the
         * first-call handle.
         */
        static final AtomicReferenceArray<CacheEntry> array = new AtomicReferenceArray<>(63);

        private CacheEntry(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
    }
}
