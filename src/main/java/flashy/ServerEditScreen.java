/*
 * Runs an edit screen for one ItemData entry with a host field, a name field and three buttons:
 * save, cancel and a mode toggle. initGui must run before any input or drawing, because it creates
 * the fields and buttons that keyTyped, mouseClicked and drawScreen use. actionPerformed cycles
 * the mode, cancels, or copies the field texts into settings, and reports cancel and save to the
 * parent through updateParent. Every visible label comes from a linkedString helper, which links a
 * MutableCallSite once per slot through CallSiteLinker; its first call decrypts one entry of the
 * string table with DES in decodeString and relinks the site to return that string as a constant.
 * The static initializer fills that table from packed chunks, using a key derived from keySeed.
 */
package flashy;

import com.google.common.base.Predicate;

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

import org.lwjgl.input.Keyboard;

public class ServerEditScreen extends BaseScreen
{
    /**
     * Receives the outcome through updateParent: true with 0 after a save, false with 0 after a
     * cancel.
     */
    private final BaseScreen parent;
    /**
     * Passed to nameField.setValidator in initGui; the HostFilter keeps this screen as its owner.
     */
    private Predicate       hostFilter = new HostFilter(this);
    /**
     * Filled by the static initializer with nine entries; decryptedStrings has the same size and
     * index, and starts all null.
     */
    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;
    /**
     * Initialized before the static block further down runs, because static initializers execute
     * in textual order and that block reads it; methods XOR it with their own constant to form the
     * long key arguments passed to the string helpers.
     */
    private static final long keySeed =
            KeyDeriver.derive(0xF132B5953E19C073L ^ 0xE42E386AA9B0B795L,
                    0x2739D6A206487247L ^ 0x1B2D4408EC87D448L,
                    MethodHandles.lookup()
                            .lookupClass())
                    .deriveValue(0x860E195ED6D1E2B2L ^ 0x860EED8A566D9FEBL);
    /**
     * Created in initGui; statusLabel is button 2, whose text shows the current mode.
     */
    private TextInputField2 nameField;
    private TextInputField2 hostField;
    private Button statusLabel;
    /**
     * Edited in place: setMode writes immediately on button 2, while address and name are written
     * only when button 0 fires.
     */
    private final ItemData settings;
    
    /**
     * Only stores references, so the fields and buttons are still null until initGui runs.
     */
    public ServerEditScreen(BaseScreen parent, ItemData settings)
    {
        this.parent = parent;
        this.settings = settings;
    }
    
    @Override
    protected void keyTyped(char typedChar, int keyCode) throws IOException
    {
        this.hostField.keyTyped(typedChar, keyCode);
        this.nameField.keyTyped(typedChar, keyCode);
        // Tab swaps the focus between the two fields
        if (keyCode == 15)
        {
            // Toggling both rather than setting them keeps exactly one field focused, provided
            // exactly one was focused before; initGui starts with hostField focused.
            hostField.setFocused(!hostField.isFocused());
            nameField.setFocused(!nameField.isFocused());
        }
        // LWJGL key codes 28 and 156 are Return and keypad Enter; they fire button 0, which
        // actionPerformed ignores while disabled, and this happens before the enabled state is
        // recomputed below, so it uses the state left by the previous key.
        if (keyCode == 28 || keyCode == 156) this.actionPerformed(this.buttons.get(0));
        // Save is enabled when both fields are non-empty; the split check also rejects a name made
        // only of colons, since ":".split(":") yields an empty array.
        this.buttons.get(0).enabled =
                this.nameField.getText().length() > 0 && this.nameField.getText().split(":").length > 0 &&
                        this.hostField.getText().length() > 0;
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public void initGui()
    {
        long seed = keySeed ^ (0x18A468CBFBCD62E3L ^ 0x18A400E790848967L);
        // Key repeat stays on while the screen is open and is switched off again in onGuiClosed.
        Keyboard.enableRepeatEvents(true);
        boolean enabled = Flags.isEnabled();
        // Clearing first keeps a repeated initGui from adding duplicates; list order matters
        // because keyTyped and initGui reach the save button as buttons.get(0).
        this.buttons.clear();
        boolean remote = enabled;
        // Ids 0, 1 and 2 match the button.index checks in actionPerformed; the y positions are a
        // quarter of the height plus 114, 138 and 72, so a height of 240 puts them at 174, 198 and
        // 132.
        this.buttons.add(new Button(0, this.width / 2 - 100, this.height / 4 + 96 + 18, StringFormatter.format(linkedString0(
                77246003 ^ 77239281,
                0x7FF3D56E48D64FB1L ^ 0x45AD5450648A00CL ^ seed), new Object[0])));
        this.buttons.add(new Button(1, this.width / 2 - 100, this.height / 4 + 120 + 18, StringFormatter.format(linkedString1(
                1771271303 ^ 1771246752,
                0x9B9A610D7409BAFFL ^ 0xEFC9C293FE2908A6L ^ seed), new Object[0])));
        // The mode button's text is a formatted prefix, a separator and the current mode's label
        // name; actionPerformed rebuilds it the same way after each change.
        this.buttons.add(this.statusLabel = new Button(2, this.width / 2 - 100, this.height / 4 + 72, StringFormatter.format(
                                     linkedString3(1841021121 ^ 1841023454,
                                                 0x38727DD3E859961AL ^ 0x7447CB8F26494D79L ^
                                                 seed), new Object[0]) +
                                            linkedString2(
                                                    -1451171182 ^ -1451193384,
                                                    0xC30E3759B50EB059L ^ 0xFFAE1D7DAEF00B6AL ^ seed) +
                                            this.settings.getMode().getLabel().getName()));
        // Both fields are 200 wide and start at width/2 - 100, lining up with the buttons;
        // hostField starts focused so Tab toggling leaves one focused field.
        this.hostField = new TextInputField2(0, this.fontRenderer, this.width / 2 - 100, 66, 200, 20);
        this.hostField.setFocused(true);
        this.hostField.setText(settings.address);
        this.nameField = new TextInputField2(1, this.fontRenderer, this.width / 2 - 100, 106, 200, 20);
        // Only the name field gets a 128 character limit and the HostFilter validator.
        this.nameField.setMaxLength(128);
        this.nameField.setText(settings.name);
        this.nameField.setValidator(this.hostFilter);
        // With the flag off only the parity of the name length decides
        this.buttons.get(0).enabled = remote
                ? nameField.getText()
                              .length() > 0 && nameField.getText()
                              .split(":").length > 0 && hostField.getText()
                              .length() > 0
                : (nameField.getText().length() & 1) != 0;
    }
    
    @Override
    protected void mouseClicked(int mouseX, int mouseY, int mouseButton) throws IOException
    {
        // The base class handles button clicks first, then each field gets the click.
        super.mouseClicked(mouseX, mouseY, mouseButton);
        this.nameField.mouseClicked(mouseX, mouseY, mouseButton);
        this.hostField.mouseClicked(mouseX, mouseY, mouseButton);
    }
    
    private static String decodeString(int initialOffset, long keySuffix)
    {
        try
        {
            // The table index is the offset XOR a masked part of keySuffix XOR a fixed constant,
            // so callers must pass a matching pair; an index outside 0 to 8 throws, and the outer
            // catch passes that on.
            int index = initialOffset ^ (int) (keySuffix & (0x4264F12B28DE5429L ^ 0x4264F12B28DE2BD6L)) ^
                        (1251713680 ^ 1251712337);
            // A null slot means not yet decoded; once filled, later calls return the cached
            // plaintext without touching the cipher.
            if (decryptedStrings[index] == null)
            {
                Object[] frame;
                try
                {
                    long threadId = Thread.currentThread(
                    )
                            .
                                              getId(
                                              );
                    // Each thread id gets its own frame of cipher, key factory and IV, built on
                    // first use and reused, so Cipher objects are not shared between threads.
                    frame = (Object[]) decryptCache.get(threadId);
                    if (frame == null)
                    {
                        frame = new Object[3];
                        frame[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        frame[1] = SecretKeyFactory.getInstance("DES");
                        // Eight zero bytes, one DES block, the same IV the static initializer
                        // uses.
                        frame[2] = new IvParameterSpec(new byte[8]);
                        decryptCache.put(threadId, frame);
                    }
                }
                catch (Exception e)
                {
                    throw new RuntimeException("flashy/eD", e);
                }
                
                // Setup key
                byte[] seedBytes = new byte[8];
                // The key bytes are keySuffix in big-endian order: shifting left by i*8 and then
                // unsigned right by 56 isolates byte i, so 0x0102030405060708 gives the bytes 1 to
                // 8.
                seedBytes[0] = (byte) (keySuffix >>> 56);
                for (int i = 1; i < 8; i++)
                       seedBytes[i] = (byte) (keySuffix << (i * 8) >>> 56);
                
                
                DESKeySpec keySpec = new DESKeySpec(seedBytes);
                SecretKey secretKey = ((SecretKeyFactory) frame[1]).generateSecret(keySpec);
                ((Cipher) frame[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) frame[2]);
                
                // ISO-8859-1 maps each char from 0 to 255 to a single byte, turning the stored
                // string back into the raw ciphertext.
                byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
                
                // doFinal strips the PKCS5 padding; a wrong key usually fails the padding check
                // and throws, which reaches the outer catch.
                decryptedStrings[index] = decodeBytes(((Cipher) frame[0]).doFinal(bytes));
            }
            
            return decryptedStrings[index];
        }
        catch (Throwable throwable)
        {
            // rethrow passes the original throwable on unwrapped, even a checked one; the throw
            // keyword only lets the statement end the method for Java's flow analysis.
            throw rethrow(throwable);
        }
    }
    
    /**
     * Decodes a UTF-8-like layout: bytes below 0xC0 become one char, 0xC0 to 0xDF lead a two-byte
     * char, and higher bytes lead a three-byte char; for example 0xC3 0xA9 gives (0x03 << 6) |
     * 0x29 = 0xE9.
     */
    private static String decodeBytes(byte[] bytes)
    {
        int offset = 0;
        // Sized to the byte count, an upper bound because each char consumes at least one byte;
        // offset counts the chars actually written.
        char[] chars = new char[bytes.length];
        for (int i = 0, length = bytes.length; i < length; i++)
        {
            int current = bytes[i] & 0xFF;
            if (current < 0xC0)
            {
                chars[offset++] = (char) current;
            }
            else if (current < 0xE0)
            {
                chars[offset++] =
                        (char) ((current & 0x1F) << 0x6 | bytes[++i] & 0x3F);
            }
            else if (i < length - 2)
            {
                // A three-byte lead with fewer than two bytes after it produces no char and ends
                // the loop.
                chars[offset++] =
                        (char) ((current & 0xF) << 0xC | (bytes[++i] & 0x3F) << 0x6 |
                                bytes[++i] & 0x3F);
            }
        }
        
        return new String(chars, 0, offset);
    }
    
    @Override
    public void onGuiClosed()
    {
        // Undoes the enableRepeatEvents(true) from initGui.
        Keyboard.enableRepeatEvents(false);
    }
    
    @Override
    public void drawScreen(int x, int y, float z)
    {
        long drawSeed = keySeed ^ (0xC39280B908D90B30L ^ 0xC392D211285C9EF9L);
        this.refresh();
        // The title is centered at y 17 in white, 16777215 being 0xFFFFFF; the two captions below
        // sit at y 53 and 94, just above the fields at 66 and 106, in grey 0xA0A0A0.
        this.drawCenteredString(this.fontRenderer, StringFormatter.format(
                                           linkedString4(840304495 ^ 840325212,
                                                       0x7B6C8B2ACF3B5A6FL ^ 0x3D7403C16966296AL ^
                                                       drawSeed), new Object[0]),
                                   (float) (this.width / 2), 17, 16777215);
        this.drawString(this.fontRenderer,
                                   StringFormatter.format(linkedString5(138344946 ^ 138319761,
                                                                          0xC355915616CC0A7CL ^
                                                                          0xE85ED34494214828L ^ drawSeed), new Object[0]),
                                   this.width / 2 - 100, 53, 10526880);
        this.drawString(this.fontRenderer,
                                   StringFormatter.format(linkedString6(-1169631277 ^ -1169622062,
                                                                          0x760E1F37809CC504L ^
                                                                          0x698BB76BF4535L ^ drawSeed), new Object[0]),
                                   this.width / 2 - 100, 94, 10526880);
        // Fields are drawn before super.drawScreen, so the buttons are painted after them.
        this.hostField.drawTextBox();
        this.nameField.drawTextBox();
        super.drawScreen(x, y, z);
    }
    
    @Override
    protected void actionPerformed(Button button) throws IOException
    {
        long seed = keySeed ^ (0xF12101D2B59D7A33L ^ 0xF1215C8C19762AADL);
        // Disabled buttons do nothing, which also covers Enter in keyTyped while save is off.
        if (!button.enabled)
        {
            return;
        }
        if (button.index == 2)
        {
            // Steps to the next Mode constant and wraps around: with three constants, ordinal 2
            // becomes (2 + 1) % 3 = 0.
            this.settings.setMode(ItemData.Mode.values(
                    )
                                          [(this.settings.getMode()
                                                    .ordinal() + 1) % ItemData.Mode.values(
                                                    )
                                                                              .
                                                                                          length]);
            // Rebuilt exactly as in initGui, so the label matches the new mode.
            this.statusLabel.text = StringFormatter.format(linkedString8(750496104 ^ 750490896,
                                                                           0xE0C4422675B02FB0L ^ 0xA5A505CBEF817AAAL ^
                                                                           seed), new Object[0]) +
                                    linkedString7(-191577306 ^ -191575253,
                                                0x57CDA9DB7271A82EL ^ 0x523AAF4D90FCC948L ^ seed) +
                                    this.settings.getMode()
                                            .getLabel()
                                            .getName();
            return;
        }
        
        if (button.index == 1)
        {
            // Cancel leaves address and name untouched, but a mode changed with button 2 has
            // already been written to settings.
            this.parent.updateParent(false, 0);
            return;
        }
        
        // Any index other than 0, 1 or 2 is ignored.
        if (button.index != 0)
        {
            return;
        }
        
        // Save copies both field texts into settings before notifying the parent with true.
        this.settings.address = this.hostField.getText();
        this.settings.name = this.nameField.getText();
        this.parent.updateParent(true, 0);
    }
    
    @Override
    public void tickFields()
    {
        this.hostField.tick();
        this.nameField.tick();
    }
    
    /**
     * Maps a thread id to the Object[3] frame that decodeString builds for that thread.
     */
    private static final Map decryptCache = new HashMap<>(13);
    
    // Unpacks the two packed chunks into the encrypted string table
    static
    {
        try
        {
            // Uses the same big-endian byte extraction as decodeString, but with one key derived
            // from keySeed for the whole table.
            long seed = keySeed ^ (0x4ED04A376C8719BAL ^ 0x4ED012E59DFAA634L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // This is DES encryption, so we need an 8 byte key
            byte[] seedBytes = new byte[8];
            seedBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++)
                   seedBytes[i] = (byte) (seed << (i * 8) >>> 56);
            
            DESKeySpec keySpec = new DESKeySpec(seedBytes);
            SecretKey secretKey = keyFactory.generateSecret(keySpec);
            
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            String[] strings = new String[9];
            int decryptedIndex = 0;
            String chunk = "";
            // Each chunk is a run of records: the first record's length is preset, 16 in the first
            // chunk and 32 in the second, and after each record one char gives the next record's
            // length; the increment at the top of the loop steps past that char.
            int chunkIndex = -1, chunkSize = chunk.length(), lengthSize = 16;
            boolean lastChunk = false;
            
            while (true)
            {
                chunkIndex++;
                
                String substring = chunk.substring(chunkIndex, chunkIndex + lengthSize);
                
                byte[] bytes = substring.getBytes("ISO-8859-1");
                
                // The decrypted record is stored as is in encryptedStrings, and decodeString later
                // decrypts it again with its per-call key; intern() makes equal records share one
                // instance.
                String deString = decodeBytes(cipher.doFinal(bytes)).intern();
                strings[decryptedIndex++] = deString;
                
                chunkIndex += lengthSize;
                if (chunkIndex < chunkSize)
                {
                    lengthSize = chunk.charAt(chunkIndex);
                    continue;
                }
                
                // When the first chunk is used up the loop switches once to the second, resetting
                // chunkIndex to -1 and the preset length to 32; using up the second ends the loop.
                if (lastChunk)
                {
                    break;
                }
                
                // Move on to the second chunk
                chunk = "";
                chunkSize = chunk.length();
                lengthSize = 32;
                chunkIndex = -1;
                lastChunk = true;
            }
            
            // Both arrays are assigned only after every record has been read; all records must fit
            // the nine slots of strings.
            encryptedStrings = strings;
            decryptedStrings = new String[9];
        }
        catch (Throwable throwable)
        {
            // Any failure leaves the initializer unwrapped, so the class fails to initialize.
            throw rethrow(throwable);
        }
    }
    
    /**
     * T is inferred as RuntimeException at each call, so the unchecked cast lets any throwable,
     * checked or not, leave unwrapped; the return type lets callers write throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T
    {
        throw (T) throwable;
    }
    
    /**
     * Every linkedString helper follows this pattern with its own cell: the first call links a
     * call site through the handle from bootstrapHandle with stringType and stores it via keep,
     * and later calls reuse the stored site.
     */
    private static String linkedString0(int p0, long p1)
    {
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        if (linked == null)
        {
            try
            {
                linked = CallSiteLinker.keep(
                        0, CallSiteLinker.site(bootstrapHandle(), MethodHandles
                                .lookup(), new String(), stringType()),
                        (LinkageError) null);
            }
            catch (LinkageError error)
            {
                // The error is stored, so every later call rethrows it from get instead of
                // retrying the link.
                linked = CallSiteLinker.keep(0, (Object) null, (LinkageError) error);
            }
        }

        String string;
        try
        {
            // invokeExact needs the exact type (int, long)String; the String cast and the
            // primitive arguments give the call that symbolic type, and any other shape throws
            // WrongMethodTypeException.
            string = (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);

        }
        catch (Throwable throwable)
        {
            throw CallSiteLinker.pass(throwable);
        }

        return string;
    }
    
    /**
     * Caches in cell 1 a static handle of this class with the bootstrapType signature; reflective
     * failures become LinkageErrors through failure and are cached like any other.
     */
    private static MethodHandle bootstrapHandle()
    {
        CallSiteLinker linked = CallSiteLinker.cells.get(1);
        if (linked == null)
        {
            try
            {
                linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(ServerEditScreen.class,
                        new String(), bootstrapType()), (LinkageError) null);
            }
            catch (ReflectiveOperationException error)
            {
                linked = CallSiteLinker.keep(1, (Object) null, (LinkageError) CallSiteLinker.failure(error));
            }
            catch (LinkageError error)
            {
                linked = CallSiteLinker.keep(1, (Object) null, (LinkageError) error);
            }
        }

        return (MethodHandle) linked.get();
    }
    
    /**
     * (Lookup, String, MethodType)CallSite, the shape that CallSiteLinker.site invokes with the
     * lookup, name and type.
     */
    private static MethodType bootstrapType()
    {
        Class[] parameters = new Class[3];
        parameters [0] = MethodHandles.Lookup.class;
        parameters [1] = String.class;
        parameters [2] = MethodType.class;

        MethodType type = MethodType.methodType(CallSite.class, parameters);
        return type;
    }
    
    /**
     * (int, long)String; site rejects any built call site whose target has another type.
     */
    private static MethodType stringType()
    {
        Class[] classes = new Class[] {Integer
                                    .TYPE, Long.TYPE};
        MethodType type = MethodType.methodType(String.class, classes);
        return type;
    }
    
    /**
     * Same pattern in cell 2; supplies the label of button 1.
     */
    private static String linkedString1(int p0, long p1)
    {
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null)
        {
            try
            {
                linked = CallSiteLinker.keep(
                        2, CallSiteLinker.site(bootstrapHandle(), MethodHandles
                                .lookup(), new String(), stringType()),
                        (LinkageError) null);
            }
            catch (LinkageError error)
            {
                linked = CallSiteLinker.keep(2, (Object) null, (LinkageError) error);
            }
        }

        String string;
        try
        {
            string = (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);

        }
        catch (Throwable throwable)
        {
            throw CallSiteLinker.pass(throwable);
        }

        return string;
    }
    
    /**
     * Same pattern in cell 3; supplies the separator in the mode label built by initGui.
     */
    private static String linkedString2(int p0, long p1)
    {
        CallSiteLinker linked = CallSiteLinker.cells.get(3);
        if (linked == null)
        {
            try
            {
                linked = CallSiteLinker.keep(
                        3, CallSiteLinker.site(bootstrapHandle(), MethodHandles
                                .lookup(), new String(), stringType()),
                        (LinkageError) null);
            }
            catch (LinkageError error)
            {
                linked = CallSiteLinker.keep(3, (Object) null, (LinkageError) error);
            }
        }

        String string;
        try
        {
            string = (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);

        }
        catch (Throwable throwable)
        {
            throw CallSiteLinker.pass(throwable);
        }

        return string;
    }
    
    /**
     * Same pattern in cell 4; supplies the mode label prefix built by initGui.
     */
    private static String linkedString3(int p0, long p1)
    {
        CallSiteLinker linked = CallSiteLinker.cells.get(4);
        if (linked == null)
        {
            try
            {
                linked = CallSiteLinker.keep(
                        4, CallSiteLinker.site(bootstrapHandle(), MethodHandles
                                .lookup(), new String(), stringType()),
                        (LinkageError) null);
            }
            catch (LinkageError error)
            {
                linked = CallSiteLinker.keep(4, (Object) null, (LinkageError) error);
            }
        }

        String string;
        try
        {
            string = (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);

        }
        catch (Throwable throwable)
        {
            throw CallSiteLinker.pass(throwable);
        }

        return string;
    }
    
    /**
     * Builds a site of the requested type whose first target gathers the call's arguments into an
     * Object[] and passes them, after the fixed lookup, site and name, to the handle from
     * constantBootstrapHandle; explicitCastArguments adapts the boxed values and the Object result
     * back to type, and passing the site itself lets the called method relink it.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
    {
        MutableCallSite site = new MutableCallSite(type);

        try
        {
            // The collector takes as many trailing arguments as the site type has, two for
            // stringType.
            MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class,
                    type.parameterCount())
                    ;
            Object[] leading = new Object[3];
            leading [0] = lookup;
            leading [1] = site;
            leading [2] = name;

            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles
                                   .insertArguments(handle, 0, leading),
                                           type));
        }
        catch (Exception e)
        {
            // The name and type are added to the message to identify which link failed.
            throw new RuntimeException("flashy/eD" + " : " + name + " : " +
                                       type.toString(), e);
        }

        return site;
    }
    
    /**
     * Caches in cell 5 a static handle of this class with the constantType signature, handling
     * failures as bootstrapHandle does.
     */
    private static MethodHandle constantBootstrapHandle()
    {
        CallSiteLinker linked = CallSiteLinker.cells.get(5);
        if (linked == null)
        {
            try
            {
                linked = CallSiteLinker.keep(5, MethodHandles.lookup().findStatic(ServerEditScreen.class,
                        new String(), constantType()), (LinkageError) null);
            }
            catch (ReflectiveOperationException error)
            {
                linked = CallSiteLinker.keep(5, (Object) null, (LinkageError) CallSiteLinker.failure(error));
            }
            catch (LinkageError error)
            {
                linked = CallSiteLinker.keep(5, (Object) null, (LinkageError) error);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, MutableCallSite, String, Object[])Object, the same parameter list as
     * bootstrapConstant.
     */
    private static MethodType constantType()
    {
        Class[] classes = new Class[] {MethodHandles.Lookup.class
                                    , MutableCallSite.class, String.class, Object[].class};
        MethodType type = MethodType.methodType(Object.class, classes);
        return type;
    }
    
    /**
     * Same pattern in cell 6; supplies the title drawn by drawScreen.
     */
    private static String linkedString4(int p0, long p1)
    {
        CallSiteLinker linked = CallSiteLinker.cells.get(6);
        if (linked == null)
        {
            try
            {
                linked = CallSiteLinker.keep(
                        6, CallSiteLinker.site(bootstrapHandle(), MethodHandles
                                .lookup(), new String(), stringType()),
                        (LinkageError) null);
            }
            catch (LinkageError error)
            {
                linked = CallSiteLinker.keep(6, (Object) null, (LinkageError) error);
            }
        }

        String string;
        try
        {
            string = (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);

        }
        catch (Throwable throwable)
        {
            throw CallSiteLinker.pass(throwable);
        }

        return string;
    }
    
    /**
     * Same pattern in cell 7; supplies the caption drawn at y 53.
     */
    private static String linkedString5(int p0, long p1)
    {
        CallSiteLinker linked = CallSiteLinker.cells.get(7);
        if (linked == null)
        {
            try
            {
                linked = CallSiteLinker.keep(
                        7, CallSiteLinker.site(bootstrapHandle(), MethodHandles
                                .lookup(), new String(), stringType()),
                        (LinkageError) null);
            }
            catch (LinkageError error)
            {
                linked = CallSiteLinker.keep(7, (Object) null, (LinkageError) error);
            }
        }

        String string;
        try
        {
            string = (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);

        }
        catch (Throwable throwable)
        {
            throw CallSiteLinker.pass(throwable);
        }

        return string;
    }
    
    /**
     * Same pattern in cell 8; supplies the caption drawn at y 94.
     */
    private static String linkedString6(int p0, long p1)
    {
        CallSiteLinker linked = CallSiteLinker.cells.get(8);
        if (linked == null)
        {
            try
            {
                linked = CallSiteLinker.keep(
                        8, CallSiteLinker.site(bootstrapHandle(), MethodHandles
                                .lookup(), new String(), stringType()),
                        (LinkageError) null);
            }
            catch (LinkageError error)
            {
                linked = CallSiteLinker.keep(8, (Object) null, (LinkageError) error);
            }
        }

        String string;
        try
        {
            string = (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);

        }
        catch (Throwable throwable)
        {
            throw CallSiteLinker.pass(throwable);
        }

        return string;
    }
    
    /**
     * Same pattern in cell 9; supplies the separator in the mode label rebuilt by actionPerformed.
     */
    private static String linkedString7(int p0, long p1)
    {
        CallSiteLinker linked = CallSiteLinker.cells.get(9);
        if (linked == null)
        {
            try
            {
                linked = CallSiteLinker.keep(
                        9, CallSiteLinker.site(bootstrapHandle(), MethodHandles
                                .lookup(), new String(), stringType()),
                        (LinkageError) null);
            }
            catch (LinkageError error)
            {
                linked = CallSiteLinker.keep(9, (Object) null, (LinkageError) error);
            }
        }

        String string;
        try
        {
            string = (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);

        }
        catch (Throwable throwable)
        {
            throw CallSiteLinker.pass(throwable);
        }

        return string;
    }
    
    /**
     * Same pattern in cell 10; supplies the mode label prefix rebuilt by actionPerformed.
     */
    private static String linkedString8(int p0, long p1)
    {
        CallSiteLinker linked = CallSiteLinker.cells.get(10);
        if (linked == null)
        {
            try
            {
                linked = CallSiteLinker.keep(
                        10, CallSiteLinker.site(bootstrapHandle(), MethodHandles
                                .lookup(), new String(), stringType()),
                        (LinkageError) null);
            }
            catch (LinkageError error)
            {
                linked = CallSiteLinker.keep(10, (Object) null, (LinkageError) error);
            }
        }

        String string;
        try
        {
            string = (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);

        }
        catch (Throwable throwable)
        {
            throw CallSiteLinker.pass(throwable);
        }

        return string;
    }
    
    /**
     * args holds the boxed int and long of the first call; the decoded string is returned to that
     * call, and the site is retargeted to a constant that drops both arguments, so later calls
     * return the same String without decoding.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args)
    {
        int offset = ((Integer) args[0]).intValue();
        long key = ((Long) args[1]).longValue();
        String value = decodeString(offset, key);
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[] {Integer.TYPE
                                    , Long.TYPE};
        site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        return value;
    }
    
    /**
     * Holds either a linked value or the LinkageError that linking produced, one per slot of an
     * 11-cell atomic array; cells 1 and 5 hold method handles and the other nine hold call sites.
     */
    static private final class CallSiteLinker {

        static final AtomicReferenceArray<CallSiteLinker> cells;
        final Object value;
        final LinkageError error;

        static {
            cells = new AtomicReferenceArray(11);
        }

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null means the first result stored for a cell wins a race, and the
         * returned holder may be another thread's rather than the one built here.
         */
        static CallSiteLinker keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
            return (CallSiteLinker) cells.get(cell);
        }

        /**
         * A holder built from a failure rethrows the same LinkageError on every call.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Invokes the bootstrap with lookup, name and type, then checks that it returned a
         * CallSite whose target type equals arguments[2]; Errors pass through, and other
         * throwables are wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps IllegalAccessException, NoSuchMethodException and NoSuchFieldException to the
         * matching LinkageError subclass and anything else to IncompatibleClassChangeError; a
         * cause that already is a LinkageError is returned as it is.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            LinkageError error;
            if (thrown.getCause() instanceof LinkageError) {
                error = (LinkageError) thrown.getCause();
            } else {
                error = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                // The cause is the original cause when there is one, otherwise the reflective
                // exception itself.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            }

            return (LinkageError) error;
        }

        /**
         * Same unchecked rethrow as rethrow, used by the linkedString helpers to pass failures
         * from invokeExact on unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
