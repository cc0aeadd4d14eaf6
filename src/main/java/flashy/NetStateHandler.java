/*
 * Builds and runs a settings screen. populate lays out one slot button per entry in types and,
 * when Flags.isActive() holds, a grid of navigation buttons; processSegment then acts on a clicked
 * button according to its index. Most navigation branches save client.options and open a child
 * screen that gets this screen as its parent, and the index-200 button returns to the parent
 * captured in the constructor. Captions come from an encrypted string table that the static
 * initializer fills. Each decryptSiteN helper links once, through a CallLinkage cell and a
 * MutableCallSite, to decodeString, which caches the plaintext; the site is then rebound to return
 * that string directly.
 */
package flashy;

import java.io.IOException;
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


public class NetStateHandler extends BaseScreen implements ToggleListener
{
    
    /**
     * Screen shown again when the index-200 button is pressed; set once in the constructor and
     * never reassigned.
     */
    private final BaseScreen parent;
    /**
     * Holds the option values: processSegment changes them through this controller, and the child
     * screens it opens receive the same instance.
     */
    private final ActionController manager;
    /**
     * Heading drawn by update. The constructor gives it a first value, and populate replaces it
     * each time it runs.
     */
    protected String label;
    /**
     * Option types that populate turns into slot buttons, two per grid row; the static initializer
     * gives it a single entry.
     */
    private static final ActionType[] types;
    /**
     * Index-108 button showing the world difficulty. Only populate assigns it, and only when a
     * world exists, so processSegment and onToggle depend on populate having run with a world.
     */
    private Button currentSegment;
    /**
     * Index-109 button beside the difficulty button. populate creates it only for a singleplayer,
     * non-hardcore world, and onToggle dereferences it when the 109 dialog is confirmed.
     */
    private ScrollPanel2 lastPart;
    /**
     * Entries already decrypted once by the static initializer; decodeString decrypts an entry a
     * second time with a key built from its caller's long argument.
     */
    private static final String[] stringTable;
    /**
     * Final plaintext for each table slot, filled lazily by decodeString; a null slot has not been
     * decoded yet.
     */
    private static final String[] stringCache;
    /**
     * Per-thread cipher objects keyed by thread id, so decodeString builds a Cipher,
     * SecretKeyFactory and IvParameterSpec only once per thread.
     */
    private static final Map threadCache;
    /**
     * Base value for every local key in this class: each method XORs it with its own constant,
     * then XORs the result with a per-call constant to form the long handed to the decoders.
     */
    private static final long seed = KeySource.create(0x2291649168890350L, 0x74db368741cda03dL,
            MethodHandles.lookup().lookupClass()).derive(0x00006b3311728a42L);

    // Decrypts the string table once when the class is loaded
    static
    {
        // Any failure here, including a missing cipher algorithm, is rethrown unchecked through
        // sneakyThrow, so class initialization itself fails.
        try
        {
            threadCache = new HashMap(13);
            long key = seed ^ 0x000060ee2ce89495L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Spreads the 64-bit key into 8 bytes, most significant first. Byte k keeps bits left
            // after shifting k*8 places, then takes the top 8; for a key 0x0102030405060708, byte
            // 0 is 0x01 and byte 3 is 0x04.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for(int k = 1; k < 8; k++)
                keyBytes[k] = (byte)(key << k * 8 >>> 56);
            // Mode 2 is Cipher.DECRYPT_MODE; the same cipher is reused for every entry in both
            // data blocks.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] table = new String[17];
            int count = 0;
            String data = "";
            int length = data.length();
            // Entries are packed as runs of ciphertext characters. The first run's length is given
            // up front, and after each run one character holds the length of the next run.
            int chunk = 24;
            int pos = -1;
            boolean secondPart = false;
            while(true)
            {
                // ++pos runs before pos + chunk is evaluated. Starting from pos -1 with chunk 24,
                // this reads characters 0..23; pos then becomes 24, character 24 supplies the next
                // length n, and the next read is 25..25+n.
                String part = data.substring(++pos, pos + chunk);
                // ISO-8859-1 maps each char to exactly one byte, so the ciphertext bytes come back
                // unchanged. The plaintext is decoded by bytesToString and interned.
                table[count++] = bytesToString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if((pos += chunk) < length)
                {
                    chunk = data.charAt(pos);
                    continue;
                }
                // The loop runs over two data blocks: when the first block ends, it restarts on
                // the second with a first length of 40, and it exits when the second block ends.
                // All entries land in one table, in order.
                if(secondPart)
                    break;
                secondPart = true;
                data = "";
                length = data.length();
                chunk = 40;
                pos = -1;
            }
            // stringCache is sized to match the table, so each slot index is valid for both
            // arrays.
            stringTable = table;
            stringCache = new String[17];
            // With one type, populate's slot loop runs once and leaves i at 1 for the difficulty
            // button's grid position.
            types = (new ActionType[] {
                ActionType.FIELD_OF_VIEW
            });
        }
        catch(Throwable throwable)
        {
            throw sneakyThrow(throwable);
        }
    }

    public NetStateHandler(BaseScreen abasescreen, ActionController actioncontroller)
    {
        // Each method derives its own local key, so the constants paired with it are valid only
        // inside that method.
        long key = seed ^ 0x00004135319e93a0L;
        // This first label is replaced by populate; it stays visible only until the screen is
        // populated.
        label = decryptSite0(7078, 0x0ddb235cff7d2595L ^ key);
        parent = abasescreen;
        manager = actioncontroller;
    }

    /**
     * Dispatches on button.index. Indices below 100 step an option, 108 cycles the difficulty, and
     * the remaining known indices open another screen or return to the parent. Clicks on disabled
     * buttons are ignored.
     */
    @Override
    protected void processSegment(Button button) throws IOException
    {
        long key = seed ^ 0x00005c4ba43d5021L;
        if(!button.enabled) {
            return;
        }
        // Only a StaticSlot is handled in this branch, so an AnimatedSlot click changes nothing
        // through processSegment.
        if(button.index < 100)
        {
            if(button instanceof StaticSlot)
            {
                ActionType actiontype = ((StaticSlot)button).getBinding();
                // Steps the bound option by one, then refreshes the caption. The caption lookup
                // uses ActionType.byId(button.index), which matches because populate gives each
                // slot its type's id as the index.
                manager.changeValue(actiontype, 1);
                button.text = manager.getDisplayString(ActionType.byId(button.index));
            }
        } else
        if(button.index == 108)
        {
            // Asks Difficulty.byId for the next id after the current one; how the last difficulty
            // wraps is up to byId. currentSegment is non-null here, because a button with index
            // 108 exists only once populate has set it.
            client.world.getInfo().setDifficulty(Difficulty.byId(client.world.getDifficulty().getId() + 1));
            currentSegment.text = formatValue(client.world.getDifficulty());
        } else
        if(button.index == 109)
            client.displayScreen(new ItemListView(this, (new ArrayCursor(decryptSite1(7232, 0x000adc67d663e1feL ^ key), (new Object[0]))).getText(), (new ArrayCursor(decryptSite2(10514, 0x17f07da1a58e54a4L ^ key), (new Object[] {
                new ArrayCursor(client.world.getInfo().getDifficulty().getKey(), (new Object[0]))
            }))).getText(), 109));
        else
        if(button.index == 110)
        {
            // Options are saved before each child screen opens, so changes made on this screen are
            // stored before control passes on.
            client.options.save();
            client.displayScreen(new SubScreen(this));
        } else
        if(button.index == 8675309)
            client.renderer.nextEffect();
        else
        if(button.index == 101)
        {
            client.options.save();
            client.displayScreen(new EntrySizes(this, manager));
        } else
        if(button.index == 100)
        {
            client.options.save();
            client.displayScreen(new Scene(this, manager));
        } else
        if(button.index == 102)
        {
            client.options.save();
            client.displayScreen(new ServerSelectScreen(this, manager, client.getServers()));
        } else
        if(button.index == 103)
        {
            client.options.save();
            client.displayScreen(new ControllerScreen(this, manager));
        } else
        if(button.index == 104)
        {
            client.options.save();
            client.displayScreen(new KeyValueListScreen(this, manager));
        } else
        if(button.index == 200)
        {
            client.options.save();
            // Index 200 is the back button. It saves, then shows the parent passed to the
            // constructor instead of creating a new screen.
            client.displayScreen(parent);
        } else
        if(button.index == 105)
        {
            client.options.save();
            client.displayScreen(new ResourcePackScreen(this));
        } else
        if(button.index == 106)
        {
            client.options.save();
            client.displayScreen(new OptionPanel(this, manager));
        } else
        if(button.index == 107)
        {
            client.options.save();
            // The child screen opens only when chat output is both available and connected. The
            // return skips the GlErrorScreen.selectState call, which otherwise receives this
            // screen.
            ChatOutput output = client.getChatOutput();
            if(output.isAvailable() && output.isConnected())
            {
                client.displayScreen(new ScreenPanel(this, manager));
                return;
            }
            GlErrorScreen.selectState(this);
        }
    }

    /**
     * Builds the difficulty caption on a KeyCursor root: a decoded part, a decoded tag, and a part
     * holding the difficulty's key are attached in that order, and getKind returns the combined
     * text.
     */
    public String formatValue(Difficulty difficulty)
    {
        long key = seed ^ 0x00002212e20d9df4L;
        Expression text = new KeyCursor("");
        text.setNext(new ArrayCursor(decryptSite3(32377, 0x3fc3b5dc6fe14e0cL ^ key), (new Object[0])));
        text.setTag(decryptSite4(5687, 0x29e539d7526fa651L ^ key));
        text.setNext(new ArrayCursor(difficulty.getKey(), (new Object[0])));
        return text.getKind();
    }
    
    @Override
    public void update(int i, int j, float f)
    {
        // The background is drawn first so the heading and whatever super.update draws are not
        // covered by it.
        drawDefaultBackground();
        // The heading is centred horizontally at y 15 in white (0xffffff); for a width of 400 its
        // centre is x 200.
        drawCenteredString(fontRenderer, label, (float)(width / 2), 15, 0xffffff);
        super.update(i, j, f);
    }

    @Override
    public void populate()
    {
        // Every decoded caption in this method uses this one local key, each paired with its own
        // per-call constant.
        long key = seed ^ 0x00006939639feb3bL;
        boolean flag = Flags.isActive();
        // Refreshes the heading each time the screen is populated, replacing the constructor's
        // value.
        label = StringFormatter.format(decryptSite5(28777, 0x243282602c15b6c8L ^ key), new Object[0]);
        int i;
        // Slots fill a two-column grid: x is width/2-155 plus 160 for odd i, and y starts at
        // height/6-12 and grows 24 per row (i >> 1). For width 400, i = 1 gives x 205 on row 0,
        // and i = 2 gives x 45 on row 1.
        for(i = 0; i < types.length; i++)
        {
            ActionType actiontype = types[i];
            boolean slider = actiontype.isSlider();
            // Slider types get an AnimatedSlot only while the flag holds; every other case gets a
            // StaticSlot labelled with the controller's current display string.
            if(flag && slider)
            {
                buttonList.add(new AnimatedSlot(actiontype.getId(), (width / 2 - 155) + i % 2 * 160, (height / 6 - 12) + 24 * (i >> 1), actiontype));
                continue;
            }
            buttonList.add(new StaticSlot(actiontype.getId(), (width / 2 - 155) + i % 2 * 160, (height / 6 - 12) + 24 * (i >> 1), actiontype, manager.getDisplayString(actiontype)));
        }

        // i still holds the loop's final count, so the difficulty button takes the next free grid
        // cell; with one type, i is 1, giving x width/2+5 and y height/6-12.
        if(flag)
        {
            if(client.world != null)
            {
                Difficulty difficulty = client.world.getDifficulty();
                // The assignment keeps a handle to the button, so processSegment can refresh its
                // caption and onToggle can disable it.
                buttonList.add(currentSegment = new Button(108, (width / 2 - 155) + i % 2 * 160, (height / 6 - 12) + 24 * (i >> 1), 150, 20, formatValue(difficulty)));
                if(client.isSingleplayer() && !client.world.getInfo().isHardcore())
                {
                    // Shrinks the difficulty button by 20 and places the index-109 button directly
                    // to its right, at its new right edge on the same row.
                    currentSegment.setWidth(currentSegment.getWidth() - 20);
                    buttonList.add(lastPart = new ScrollPanel2(109, currentSegment.x + currentSegment.getWidth(), currentSegment.y));
                    // setEnabled records whether the difficulty is locked, while the public
                    // enabled field controls clicks. Once locked, both the lock button and the
                    // difficulty button become unclickable; while unlocked, both stay clickable.
                    lastPart.setEnabled(client.world.getInfo().isDifficultyLocked());
                    lastPart.enabled = !lastPart.getEnabled();
                    currentSegment.enabled = !lastPart.getEnabled();
                } else
                {
                    // Outside singleplayer, or in hardcore, the difficulty is shown but cannot be
                    // changed, and no lock button is created, so lastPart is not set here.
                    currentSegment.enabled = false;
                }
            }
            // The fixed grid below has rows at height/6 plus 48, 72, 96, 120 and 144, each minus
            // 6. Left buttons sit at width/2-155 and right ones at width/2+5, each 150 by 20;
            // every id matches a branch in processSegment.
            buttonList.add(new Rect(110, width / 2 - 155, height / 6 + 48 - 6, 150, 20, StringFormatter.format(decryptSite6(21670, 0x07f17808634b1201L ^ key), new Object[0])));
            // Plays a sound picked from several categories at half pitch
            buttonList.add(new Rect(8675309, width / 2 + 5, height / 6 + 48 - 6, 150, 20, decryptSite7(19468, 0x0aef236dd8588aaaL ^ key))
            {
                // Overrides the button's render hook with the sound handler passed in.
                @Override
                public void render(AssetManifestLoader soundHandler)
                {
                    // pickRandom chooses among the five listed categories; ComponentFactory.create
                    // wraps the chosen entry's location with the 0.5F value.
                    CacheEntry2 entry = soundHandler.pickRandom(new OptionKind[] {
                        OptionKind.ANIMALS, OptionKind.BLOCKS, OptionKind.MOBS, OptionKind.PLAYERS, OptionKind.WEATHER
                    });
                    // When pickRandom finds no entry, nothing is played.
                    if(entry == null)
                        return;
                    soundHandler.removeLayer(ComponentFactory.create(entry.getLocation(), 0.5F));
                }
            });
            buttonList.add(new Rect(106, width / 2 - 155, height / 6 + 72 - 6, 150, 20, StringFormatter.format(decryptSite8(3844, 0x00f3e37b8728c9aaL ^ key), new Object[0])));
            buttonList.add(new Rect(107, width / 2 + 5, height / 6 + 72 - 6, 150, 20, StringFormatter.format(decryptSite9(3607, 0x4e70b9232b6848b7L ^ key), new Object[0])));
            buttonList.add(new Rect(101, width / 2 - 155, height / 6 + 96 - 6, 150, 20, StringFormatter.format(decryptSite10(15605, 0x12c2b1c1564ffa5aL ^ key), new Object[0])));
            buttonList.add(new Rect(100, width / 2 + 5, height / 6 + 96 - 6, 150, 20, StringFormatter.format(decryptSite11(15336, 0x20b5de49cf177d4dL ^ key), new Object[0])));
            buttonList.add(new Rect(102, width / 2 - 155, height / 6 + 120 - 6, 150, 20, StringFormatter.format(decryptSite12(21972, 0x113ce15fbbab1379L ^ key), new Object[0])));
            buttonList.add(new Rect(103, width / 2 + 5, height / 6 + 120 - 6, 150, 20, StringFormatter.format(decryptSite13(1736, 0x3d0c3c74cf104063L ^ key), new Object[0])));
            buttonList.add(new Rect(105, width / 2 - 155, height / 6 + 144 - 6, 150, 20, StringFormatter.format(decryptSite14(7964, 0x735e6d44a946d9beL ^ key), new Object[0])));
            buttonList.add(new Rect(104, width / 2 + 5, height / 6 + 144 - 6, 150, 20, StringFormatter.format(decryptSite15(5529, 0x4620d172175d533aL ^ key), new Object[0])));
        }
        // The back button is added whether or not the flag holds, using the Rect constructor that
        // takes no width or height.
        buttonList.add(new Rect(200, width / 2 - 100, height / 6 + 168, StringFormatter.format(decryptSite16(15925, 0x5a11a76b619b789fL ^ key), new Object[0])));
    }

    /**
     * Receives the answer from the dialog opened by the index-109 button, which passes 109 as its
     * id. This screen is shown again first; then, if the answer is yes and a world exists, the
     * difficulty is locked and both the lock button and the difficulty button are disabled.
     */
    @Override
    public void onToggle(boolean flag, int i)
    {
        client.displayScreen(this);
        if(i == 109 && flag && client.world != null)
        {
            // lastPart is non-null here, because a dialog with id 109 can only be opened from the
            // lock button, which exists only once populate created it.
            client.world.getInfo().setDifficultyLocked(true);
            lastPart.setEnabled(true);
            lastPart.enabled = false;
            currentSegment.enabled = false;
        }
    }

    // Decrypts a table entry with a DES key derived from j and caches the result
    private static String decodeString(int N, long j) {
        try {
            // The slot is N XOR the low 15 bits of j XOR a fixed value. It must fall in 0..16, the
            // size of both arrays; otherwise the array access throws and the exception is rethrown
            // through sneakyThrow.
            int N2 = N ^ (int) (j & 0x7fffL) ^ 11026;
            // Each slot is decrypted at most once per successful store; later calls for the same
            // slot return the cached string without touching the cipher.
            if (stringCache[N2] == null) {
                Object[] cipherInfo;
                try {
                    // Cipher objects carry state between init and doFinal, so each thread keeps
                    // its own set, reused across calls on that thread.
                    Long l = Thread.currentThread().getId();
                    cipherInfo = (Object[]) threadCache.get(l);
                    if (cipherInfo == null) {
                        cipherInfo = new Object[3];
                        cipherInfo[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherInfo[1] = SecretKeyFactory.getInstance("DES");
                        cipherInfo[2] = new IvParameterSpec(new byte[8]);
                        threadCache.put(l, cipherInfo);
                    }
                } catch(Exception e) {
                    // Failures to obtain the cipher or key factory are wrapped in a
                    // RuntimeException whose message is the class path.
                    throw new RuntimeException("flashy/es",e);
                }
                // Splits j into key bytes in the same way the static initializer splits its key,
                // most significant byte first.
                byte keyBytes[] = new byte[8];
                keyBytes[0] = (byte)(j >>> 56);
                for (int j2 = 1; j2 < 8; j2++) {
                    keyBytes[j2] = (byte)(j << j2*8 >>> 56);
                }
                // A new SecretKey is generated on every decode, because each call site's j yields
                // its own key.
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey key = ((SecretKeyFactory) cipherInfo[1]).generateSecret(keySpec);
                ((Cipher) cipherInfo[0]).init(2, key,
                        (IvParameterSpec) cipherInfo[2]);
                // ISO-8859-1 turns the stored characters back into the exact ciphertext bytes.
                byte[] encryptedString = stringTable[N2].getBytes("ISO-8859-1");
                stringCache[N2] = bytesToString(((Cipher) cipherInfo[0])
                        .doFinal(encryptedString));
            }
            return stringCache[N2];
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Decodes one-, two- and three-byte UTF-8-style sequences into chars without validating
     * continuation bytes. For example, 0xC3 0xA9 gives ((0x03)<<6)|0x29 = 0xE9, and 0xE2 0x82 0xAC
     * gives (0x2<<12)|(0x02<<6)|0x2C = 0x20AC.
     */
    private static String bytesToString(byte[] b) {
        char charBuff[] = new char[b.length];
        // len counts the chars produced, which can be fewer than the byte count, so only the first
        // len chars become the String.
        int len = 0;
        for (int i = 0; i < b.length; i++) {
            int b1 = b[i] & 0xff;
            if (b1 < 128) {
                charBuff[len++] = (char) b1;
            } else if (b1 < 224) {
                charBuff[len++] = (char) (((b1 & 0x1f) << 6) | (char) (b[++i] & 0x3f));
            } else if (i < b.length - 2) {
                charBuff[len++] = (char) (((b1 & 0xf) << 12) | (char) ((b[++i] & 0x3f) << 6) | (char) (b[++i] & 0x3f));
            }
        }
        return new String(charBuff, 0, len);
    }

    /**
     * The generic cast is erased, so any Throwable, checked ones included, leaves the method
     * unchanged without being declared. The return type lets callers write throw sneakyThrow(t),
     * so the compiler treats that branch as ending.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * On the first call, links a call site of type (int,long)String into cell 0 and stores it;
     * later calls reuse that entry. A LinkageError from linking is stored too, so every later call
     * rethrows it through get().
     */
    private static String decryptSite0(int N, long j) {
        CallLinkage callLinkage=CallLinkage.cells.get(0);
        if (callLinkage==null) {
            try {
                callLinkage=CallLinkage.keep(0, CallLinkage.site(findDecryptBootstrap(), MethodHandles.lookup(),"", decryptType()), null);
            } catch(LinkageError linkageError) {
                callLinkage=CallLinkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the exact (int,long)String shape, which decryptType supplies when
            // the site is linked. Any Throwable from the target is rethrown unchanged by pass.
            return (String) ((CallSite)callLinkage.get()).getTarget().invokeExact(N, j);
        } catch(Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Resolves, once, a static method handle in this class with the bootstrapType shape and stores
     * it in cell 1. A reflective failure is turned into a LinkageError by failure() and stored, so
     * each later call throws that same error.
     */
    private static MethodHandle findDecryptBootstrap() {
        CallLinkage callLinkage=CallLinkage.cells.get(1);
        if (callLinkage==null) {
            try {
                callLinkage=CallLinkage.keep(1, MethodHandles.lookup().findStatic(NetStateHandler.class, "", bootstrapType()), null);
            } catch(ReflectiveOperationException reflectiveOperationException) {
                callLinkage=CallLinkage.keep(1, null, CallLinkage.failure(reflectiveOperationException));
            } catch(LinkageError linkageError) {
                callLinkage=CallLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) callLinkage.get();
    }

    /**
     * Shape of a standard call-site bootstrap method: the lookup, a name and the requested
     * MethodType, returning a CallSite. CallLinkage.site checks the site's target against that
     * third argument.
     */
    private static MethodType bootstrapType() {
        Class<?>[] bsmProcessed={MethodHandles.Lookup.class,String.class,MethodType.class};
        return MethodType.methodType(CallSite.class,bsmProcessed);
    }

    /**
     * The signature every decryptSite helper exposes: an int and a long in, the decoded String
     * out.
     */
    private static MethodType decryptType() {
        Class<?>[] staticProcessed={int.class,long.class};
        return MethodType.methodType(String.class,staticProcessed);
    }

    /**
     * Same linking as decryptSite0, but the entry lives in cell 2, so this helper keeps its own
     * call site and its own cached constant.
     */
    private static String decryptSite1(int N, long j) {
        CallLinkage callLinkage=CallLinkage.cells.get(2);
        if (callLinkage==null) {
            try {
                callLinkage=CallLinkage.keep(2, CallLinkage.site(findDecryptBootstrap(), MethodHandles.lookup(),"", decryptType()), null);
            } catch(LinkageError linkageError) {
                callLinkage=CallLinkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)callLinkage.get()).getTarget().invokeExact(N, j);
        } catch(Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Uses cell 3; every helper from decryptSite1 on stores into cell N+1, because cell 1 holds
     * the bootstrap handle.
     */
    private static String decryptSite2(int N, long j) {
        CallLinkage callLinkage=CallLinkage.cells.get(3);
        if (callLinkage==null) {
            try {
                callLinkage=CallLinkage.keep(3, CallLinkage.site(findDecryptBootstrap(), MethodHandles.lookup(),"", decryptType()), null);
            } catch(LinkageError linkageError) {
                callLinkage=CallLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)callLinkage.get()).getTarget().invokeExact(N, j);
        } catch(Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Cell 4; formatValue uses this helper for the first decoded part of the difficulty caption.
     */
    private static String decryptSite3(int N, long j) {
        CallLinkage callLinkage=CallLinkage.cells.get(4);
        if (callLinkage==null) {
            try {
                callLinkage=CallLinkage.keep(4, CallLinkage.site(findDecryptBootstrap(), MethodHandles.lookup(),"", decryptType()), null);
            } catch(LinkageError linkageError) {
                callLinkage=CallLinkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)callLinkage.get()).getTarget().invokeExact(N, j);
        } catch(Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static String decryptSite4(int N, long j) {
        CallLinkage callLinkage=CallLinkage.cells.get(5);
        if (callLinkage==null) {
            try {
                callLinkage=CallLinkage.keep(5, CallLinkage.site(findDecryptBootstrap(), MethodHandles.lookup(),"", decryptType()), null);
            } catch(LinkageError linkageError) {
                callLinkage=CallLinkage.keep(5, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)callLinkage.get()).getTarget().invokeExact(N, j);
        } catch(Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Cell 6; populate uses this helper for the heading.
     */
    private static String decryptSite5(int N, long j) {
        CallLinkage callLinkage=CallLinkage.cells.get(6);
        if (callLinkage==null) {
            try {
                callLinkage=CallLinkage.keep(6, CallLinkage.site(findDecryptBootstrap(), MethodHandles.lookup(),"", decryptType()), null);
            } catch(LinkageError linkageError) {
                callLinkage=CallLinkage.keep(6, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)callLinkage.get()).getTarget().invokeExact(N, j);
        } catch(Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static String decryptSite6(int N, long j) {
        CallLinkage callLinkage=CallLinkage.cells.get(7);
        if (callLinkage==null) {
            try {
                callLinkage=CallLinkage.keep(7, CallLinkage.site(findDecryptBootstrap(), MethodHandles.lookup(),"", decryptType()), null);
            } catch(LinkageError linkageError) {
                callLinkage=CallLinkage.keep(7, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)callLinkage.get()).getTarget().invokeExact(N, j);
        } catch(Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Cell 8; populate uses this helper for the caption of the button that plays a sound.
     */
    private static String decryptSite7(int N, long j) {
        CallLinkage callLinkage=CallLinkage.cells.get(8);
        if (callLinkage==null) {
            try {
                callLinkage=CallLinkage.keep(8, CallLinkage.site(findDecryptBootstrap(), MethodHandles.lookup(),"", decryptType()), null);
            } catch(LinkageError linkageError) {
                callLinkage=CallLinkage.keep(8, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)callLinkage.get()).getTarget().invokeExact(N, j);
        } catch(Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static String decryptSite8(int N, long j) {
        CallLinkage callLinkage=CallLinkage.cells.get(9);
        if (callLinkage==null) {
            try {
                callLinkage=CallLinkage.keep(9, CallLinkage.site(findDecryptBootstrap(), MethodHandles.lookup(),"", decryptType()), null);
            } catch(LinkageError linkageError) {
                callLinkage=CallLinkage.keep(9, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)callLinkage.get()).getTarget().invokeExact(N, j);
        } catch(Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static String decryptSite9(int N, long j) {
        CallLinkage callLinkage=CallLinkage.cells.get(10);
        if (callLinkage==null) {
            try {
                callLinkage=CallLinkage.keep(10, CallLinkage.site(findDecryptBootstrap(), MethodHandles.lookup(),"", decryptType()), null);
            } catch(LinkageError linkageError) {
                callLinkage=CallLinkage.keep(10, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)callLinkage.get()).getTarget().invokeExact(N, j);
        } catch(Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static String decryptSite10(int N, long j) {
        CallLinkage callLinkage=CallLinkage.cells.get(11);
        if (callLinkage==null) {
            try {
                callLinkage=CallLinkage.keep(11, CallLinkage.site(findDecryptBootstrap(), MethodHandles.lookup(),"", decryptType()), null);
            } catch(LinkageError linkageError) {
                callLinkage=CallLinkage.keep(11, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)callLinkage.get()).getTarget().invokeExact(N, j);
        } catch(Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static String decryptSite11(int N, long j) {
        CallLinkage callLinkage=CallLinkage.cells.get(12);
        if (callLinkage==null) {
            try {
                callLinkage=CallLinkage.keep(12, CallLinkage.site(findDecryptBootstrap(), MethodHandles.lookup(),"", decryptType()), null);
            } catch(LinkageError linkageError) {
                callLinkage=CallLinkage.keep(12, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)callLinkage.get()).getTarget().invokeExact(N, j);
        } catch(Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static String decryptSite12(int N, long j) {
        CallLinkage callLinkage=CallLinkage.cells.get(13);
        if (callLinkage==null) {
            try {
                callLinkage=CallLinkage.keep(13, CallLinkage.site(findDecryptBootstrap(), MethodHandles.lookup(),"", decryptType()), null);
            } catch(LinkageError linkageError) {
                callLinkage=CallLinkage.keep(13, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)callLinkage.get()).getTarget().invokeExact(N, j);
        } catch(Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static String decryptSite13(int N, long j) {
        CallLinkage callLinkage=CallLinkage.cells.get(14);
        if (callLinkage==null) {
            try {
                callLinkage=CallLinkage.keep(14, CallLinkage.site(findDecryptBootstrap(), MethodHandles.lookup(),"", decryptType()), null);
            } catch(LinkageError linkageError) {
                callLinkage=CallLinkage.keep(14, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)callLinkage.get()).getTarget().invokeExact(N, j);
        } catch(Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static String decryptSite14(int N, long j) {
        CallLinkage callLinkage=CallLinkage.cells.get(15);
        if (callLinkage==null) {
            try {
                callLinkage=CallLinkage.keep(15, CallLinkage.site(findDecryptBootstrap(), MethodHandles.lookup(),"", decryptType()), null);
            } catch(LinkageError linkageError) {
                callLinkage=CallLinkage.keep(15, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)callLinkage.get()).getTarget().invokeExact(N, j);
        } catch(Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static String decryptSite15(int N, long j) {
        CallLinkage callLinkage=CallLinkage.cells.get(16);
        if (callLinkage==null) {
            try {
                callLinkage=CallLinkage.keep(16, CallLinkage.site(findDecryptBootstrap(), MethodHandles.lookup(),"", decryptType()), null);
            } catch(LinkageError linkageError) {
                callLinkage=CallLinkage.keep(16, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)callLinkage.get()).getTarget().invokeExact(N, j);
        } catch(Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Cell 17, the last call-site cell; populate uses this helper for the back button's caption.
     */
    private static String decryptSite16(int N, long j) {
        CallLinkage callLinkage=CallLinkage.cells.get(17);
        if (callLinkage==null) {
            try {
                callLinkage=CallLinkage.keep(17, CallLinkage.site(findDecryptBootstrap(), MethodHandles.lookup(),"", decryptType()), null);
            } catch(LinkageError linkageError) {
                callLinkage=CallLinkage.keep(17, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)callLinkage.get()).getTarget().invokeExact(N, j);
        } catch(Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Creates a MutableCallSite of the requested type. Its first target collects the call's
     * arguments into an Object[] and prepends the lookup, the site itself and the name, so a first
     * call with (7078, k) reaches the constant bootstrap with indy = {Integer 7078, Long k}.
     * explicitCastArguments adapts that Object-based handle back to the site's type, boxing the
     * int and long on the way in.
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup lookup,String processed,MethodType decoded) {
        MutableCallSite mutableCallSite=new MutableCallSite(decoded);
        try {
            MethodHandle mh=findConstantBootstrap().asCollector(Object[].class, decoded.parameterCount());
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(mh, 0, new Object[]{lookup,mutableCallSite,processed}), decoded));
        } catch(Exception e) {
            // The wrapping exception names the site's name and type, so a failed link can be
            // traced to its request.
            throw new RuntimeException("flashy/es"+" : "+processed+" : "+decoded.toString(),e);
        }
        return mutableCallSite;
    }

    /**
     * Resolves, once, a static method handle with the constantType shape and stores it in cell 18;
     * failures are stored and rethrown just as in findDecryptBootstrap.
     */
    private static MethodHandle findConstantBootstrap() {
        CallLinkage callLinkage=CallLinkage.cells.get(18);
        if (callLinkage==null) {
            try {
                callLinkage=CallLinkage.keep(18, MethodHandles.lookup().findStatic(NetStateHandler.class, "", constantType()), null);
            } catch(ReflectiveOperationException reflectiveOperationException) {
                callLinkage=CallLinkage.keep(18, null, CallLinkage.failure(reflectiveOperationException));
            } catch(LinkageError linkageError) {
                callLinkage=CallLinkage.keep(18, null, linkageError);
            }
        }
        return (MethodHandle) callLinkage.get();
    }

    /**
     * Shape of the handle that bootstrapSite binds: lookup, the site to rebind, the name, and the
     * collected call arguments, returning Object.
     */
    private static MethodType constantType() {
        Class<?>[] bsmProcessed={MethodHandles.Lookup.class,MutableCallSite.class,String.class,Object[].class};
        return MethodType.methodType(Object.class,bsmProcessed);
    }

    /**
     * Runs only on a site's first call. It decodes the string, then rebinds the site to a constant
     * handle that drops the int and long arguments, so later calls through the site return the
     * string without reaching decodeString; this first call gets the decoded value returned
     * directly.
     */
    private static Object bootstrapConstant(java.lang.invoke.MethodHandles.Lookup lookup,MutableCallSite callSite,String processed,Object[] indy) {
        String decoded = decodeString(((Integer)indy[0]).intValue(), ((Long)indy[1]).longValue());
        java.lang.invoke.MethodHandle methodHandle = java.lang.invoke.MethodHandles.constant(String.class,decoded);
        Class<?>[] constProcessed={java.lang.Integer.TYPE,java.lang.Long.TYPE};
        callSite.setTarget(java.lang.invoke.MethodHandles.dropArguments(methodHandle,0, constProcessed));
        return decoded;
    }

    /**
     * Write-once holder for a lazily resolved value, or for the LinkageError raised while
     * resolving it.
     */
    private static final class CallLinkage {
        /**
         * 19 cells: 0 and 2..17 hold call sites, 1 holds the call-site bootstrap handle, and 18
         * holds the constant bootstrap handle.
         */
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(19);
        final Object value;
        final LinkageError error;
        CallLinkage(Object value,LinkageError error) {
            this.value=value;
            this.error=error;
        }

        /**
         * compareAndSet lets the first writer win when threads race. Every caller returns what the
         * cell actually holds, so all threads share one entry even if their own attempt lost.
         */
        static CallLinkage keep(int i,Object value,LinkageError error) {
            cells.compareAndSet(i, null, new CallLinkage(value,error));
            return cells.get(i);
        }

        /**
         * A stored error is thrown again on every access, so a failed link fails the same way on
         * each later call.
         */
        Object get() {
            if (error!=null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and accepts the result only if it is a
         * CallSite whose target type equals the requested type in processed[2]. Errors pass
         * through unchanged; any other Throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap,Object... processed) {
            try {
                Object value=bootstrap.invokeWithArguments(processed);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)value).getTarget().type().equals(processed[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch(Error error) {
                throw error;
            } catch(Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters whose first is a Lookup. Its result is
         * passed through identity for the class in processed[2], so a result that cannot be
         * converted to that type fails; non-Error failures become BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap,Object... processed) {
            try {
                if (bootstrap.type().parameterCount()<2 || bootstrap.type().parameterType(0)!=MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)processed[2]).invoke(bootstrap.invokeWithArguments(processed));
            } catch(Error error) {
                throw error;
            } catch(Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a ReflectiveOperationException to the matching LinkageError. A cause that is
         * already a LinkageError is reused; otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException map to their Error counterparts and
         * anything else to IncompatibleClassChangeError, with the original or its cause attached.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            LinkageError failure;
            if (e.getCause() instanceof LinkageError) {
                failure=(LinkageError) e.getCause();
            } else {
                failure=new IncompatibleClassChangeError(e.getMessage());
                if (e instanceof IllegalAccessException) {
                    failure=new IllegalAccessError(e.getMessage());
                }
                if (e instanceof NoSuchMethodException) {
                    failure=new NoSuchMethodError(e.getMessage());
                }
                if (e instanceof NoSuchFieldException) {
                    failure=new NoSuchFieldError(e.getMessage());
                }
                failure.initCause((e.getCause()==null)?e:e.getCause());
            }
            return failure;
        }

        /**
         * Uses the same erased-cast rethrow as sneakyThrow, so a Throwable from invokeExact
         * reaches the caller unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

}
