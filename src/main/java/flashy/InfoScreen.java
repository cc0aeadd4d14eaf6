/*
 * An in-game information screen that draws a textured panel, lists the player's movement, jump and
 * sneak key bindings, and offers two buttons: one that closes the screen and one that, through a
 * class loaded by reflection, passes a URI to a method of an instance returned by that class's
 * static no-argument method. Every piece of text it shows or uses is stored DES-encrypted and
 * decrypted only when first needed. The static block fills encryptedStrings from encrypted chunks
 * and only then sets log and ui, because ui already goes through the decryption path. Each
 * decryptSite method links its own call site once through LinkageCell; that site calls
 * bootstrapStrings, which decrypts through decryptString and then swaps the site's target for a
 * constant, so later calls skip decryption. Cipher objects for that lazy path are cached per
 * thread in threadCiphers.
 */
package flashy;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Screen whose widgets, background and labels are built by overriding the BaseScreen hooks
 * initWidgets, render, drawLabels and handleAction.
 */
public class InfoScreen extends BaseScreen
{
    /**
     * Parallel arrays sharing one index: encryptedStrings is filled once in the static block, and
     * decryptedStrings starts empty and is filled slot by slot by decryptString.
     */
    private static final String[] encryptedStrings, decryptedStrings;
    /**
     * Set in the static block only after the string arrays exist, and used by handleAction to
     * report a failure to open the link.
     */
    private static final Logger log;

    /**
     * Per-thread DES cipher, key factory and IV, keyed by thread id.
     */
    private static final Map threadCiphers;

    /**
     * Texture bound before the background is drawn.
     */
    private static final ResourceLocation ui;

    /**
     * Guard flag; when set, the guarded paths throw.
     */
    public static boolean flowTrap;

    /**
     * Base value that each method XORs with its own constant to form a local key, which is then
     * mixed into every decrypt seed it passes. It is declared before the static block, so it is
     * set before that block runs.
     */
    private static final long keySeed = LinkageDiagnostic.combine(0x6fcdf03dabf7ac4bL ^ 0xf104563916616372L, 0xe2c4be63e6bf341aL ^ 0x4e7ba0aef26411aL, MethodHandles.lookup().lookupClass()).findNext(0xd41b69abf25ce2c8L ^ 0xd41b527db69976cfL);

    static
    {
        try
        {
            // The block's key feeds both the DES key for the chunk cipher and the seed passed to
            // decryptSite0 for ui.
            long key = keySeed ^ (0xbd650c4a4bea645fL ^ 0xbd6553e5a581205dL);

            // Created before any decryption, because decryptString, reached through decryptSite0
            // below, reads and fills this map.
            threadCiphers = new HashMap(1121557134 ^ 1121557123);

            Cipher decryptCipher;
            // One cipher instance is set up once and reused for every chunk in the block.
            Cipher cipher = decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

            // Operation mode passed to Cipher.init below.
            int mode = -1182673178 ^ -1182673180;

            byte[] keyBytes = new byte[-1928362353 ^ -1928362361];
            // The first key byte comes from a single unsigned right shift of the 64-bit key; the
            // loop fills the rest.
            keyBytes[-348858438 ^ -348858438] = (byte) (int) (key >>> (-719161843 ^ -719161803));

            int keyIndex = -1755564705 ^ -1755564706;

            while (keyIndex < (1476731979 ^ 1476731971))
            {
                // Each later byte is a different slice of the 64-bit key: the left shift drops the
                // bits above it and the unsigned right shift brings the slice down to the low byte
                // before the cast.
                keyBytes[keyIndex] = (byte) (int) ((key << keyIndex * (1725078968 ^ 1725078960)) >>> (-187383876 ^ -187383932));
                keyIndex++;

                if (flowTrap)
                {
                    throw null;
                }
            }

            // The IV comes from a newly allocated byte array, so every chunk is decrypted with the
            // same IV. DESKeySpec reads the first eight bytes of keyBytes as the key.
            cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[919139823 ^ 919139815]));
            // Holds the decrypted chunks in the order read; count is the next free slot and
            // doubles as the string index decryptString later uses.
            String[] strings = new String[-2067820790 ^ -2067820796];
            int count = 1650800723 ^ 1650800723;
            String input = "";
            int inputLength = "".length();
            int chunkLength = -1723736035 ^ -1723736011;
            // The first chunk's length is taken from the preset chunkLength. Each later length is
            // read from the char right after the previous chunk.
            int position = 277705072 ^ -277705073;

            // Each input holds length-prefixed encrypted chunks; the first input is read in the default stage, the second in stage 0.
            outer:
            while (true)
            {
                // This increment, and the one at the end of the do loop, skip the length char in
                // front of the next chunk.
                position++;
                String chunk = input.substring(position, position + chunkLength);
                // Starts in the default stage, so chunks of the first input are handled by the
                // default branch.
                int stage = 259861053 ^ -259861054;

                if (flowTrap)
                {
                    throw null;
                }

                do
                {
                    // ISO-8859-1 maps each char 0 to 255 back to exactly one byte, so encrypted
                    // bytes stored in a String come back unchanged. The result is interned, so
                    // equal texts share one instance.
                    String decrypted = decodeUtf8(decryptCipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();

                    switch (stage)
                    {
                        case 0:
                            // In stage 0 the chunk is stored, and breaking out of the switch goes
                            // to the do loop's tail, which reads the next chunk and stays in stage
                            // 0.
                            strings[count++] = decrypted;

                            // Worked case: a chunk of length 5 starting at 0 ends at 5, charAt(5)
                            // holds the next length, and the increment makes the next chunk start
                            // at 6. If position reaches the end, the current input is finished.
                            if ((position += chunkLength) < inputLength)
                            {
                                chunkLength = input.charAt(position);

                                if (flowTrap)
                                {
                                    throw null;
                                }

                                break;
                            }

                            // The arrays are published only after every chunk is stored, since
                            // decryptString indexes encryptedStrings and decryptedStrings
                            // directly.
                            encryptedStrings = strings;
                            decryptedStrings = new String[2028933652 ^ 2028933658];

                            if (flowTrap)
                            {
                                throw null;
                            }

                            log = LogManager.getLogger();

                            // ui must be created after both arrays are assigned, because
                            // decryptSite0 ends in decryptString, which reads them.
                            ui = new ResourceLocation(decryptSite0(-718593705 ^ -718575324, 0x32678695fe2e4725L ^ 0x1b848ebc51c663efL ^ key));
                            // Leaves both loops, ending the static block normally.
                            break outer;
                        default:
                            // In the default stage, `continue outer` reads the next chunk at the
                            // loop top while keeping the default stage.
                            strings[count++] = decrypted;

                            if ((position += chunkLength) < inputLength)
                            {
                                chunkLength = input.charAt(position);

                                if (flowTrap)
                                {
                                    throw null;
                                }

                                continue outer;
                            }

                            // The first input is used up, so the reading state is reset for the
                            // second input. Breaking out of the switch lets the do loop's tail
                            // read its first chunk in stage 0.
                            input = "";
                            inputLength = "".length();
                            chunkLength = -509874922 ^ -509874890;
                            position = -1418832915 ^ 1418832914;
                            break;
                    }

                    position++;
                    chunk = input.substring(position, position + chunkLength);
                    // From here on, every chunk is handled by case 0.
                    stage = -1094148987 ^ -1094148987;
                }
                while (!flowTrap);

                throw null;
            }
        }
        catch (Throwable thrown)
        {
            // Any failure in class initialization, checked or not, is passed on unchanged.
            throw rethrow(thrown);
        }
    }

    /**
     * Because the type parameter is erased, the cast does nothing at run time, so a checked
     * Throwable escapes without being declared. Declaring a RuntimeException return type lets
     * callers write `throw rethrow(x)` so the compiler treats the path as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    /**
     * Returns the plain text for the slot picked by the two keys. It decrypts it on the first
     * request and serves the cached text afterwards.
     */
    private static String decryptString(int decryptStringKey1, long decryptStringKey2)
    {
        try
        {
            // The slot index mixes decryptStringKey1, the low bits of decryptStringKey2 and a
            // constant, so a caller must pass the matching pair to reach its string.
            int index = decryptStringKey1 ^ (int) (decryptStringKey2 & (0x6c901e6579d58801L ^ 0x6c901e6579d5f7feL)) ^ (910949112 ^ 910931450);

            // A filled slot is returned without touching any cipher, so each slot is normally
            // decrypted only once.
            if (decryptedStrings[index] == null)
            {
                Object[] ciphers;
                cached:
                {
                    try
                    {
                        // Cipher, key factory and IV are kept per thread id, so a thread reuses
                        // its own objects instead of looking them up on every decrypt.
                        long threadId = Thread.currentThread().getId();
                        ciphers = (Object[]) threadCiphers.get(threadId);

                        if (ciphers != null)
                        {
                            break cached;
                        }

                        // Slot layout: the cipher, then the key factory, then the IV, read back by
                        // position below.
                        ciphers = new Object[1994091116 ^ 1994091119];
                        ciphers[739763261 ^ 739763261] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[-1414933272 ^ -1414933271] = SecretKeyFactory.getInstance("DES");
                        ciphers[-1815363486 ^ -1815363488] = new IvParameterSpec(new byte[-873035794 ^ -873035802]);
                        threadCiphers.put(Long.valueOf(threadId), ciphers);
                    }
                    catch (Exception ex)
                    {
                        // A missing algorithm or other setup error is wrapped in a
                        // RuntimeException carrying a fixed message.
                        throw new RuntimeException("flashy/eG", ex);
                    }

                    if (flowTrap)
                    {
                        throw null;
                    }
                }

                // Builds the DES key from decryptStringKey2 with the same shift scheme as the
                // static block, so the seed a call site passes must equal the one used to encrypt
                // that slot.
                byte[] keyBytes = new byte[1136667483 ^ 1136667475];
                keyBytes[-187861021 ^ -187861021] = (byte) (int) (decryptStringKey2 >>> (-587691948 ^ -587691924));

                for (int decryptStringI = 851049208 ^ 851049209; decryptStringI < (-1652605179 ^ -1652605171); ++decryptStringI)
                {
                    keyBytes[decryptStringI] = (byte) (int) ((decryptStringKey2 << decryptStringI * (-2101617594 ^ -2101617586)) >>> (885722958 ^ 885722998));

                    if (flowTrap)
                    {
                        throw null;
                    }
                }

                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) ciphers[1316218789 ^ 1316218788]).generateSecret(spec);
                ((Cipher) ciphers[1121705496 ^ 1121705496]).init(470882618 ^ 470882616, secretKey, (IvParameterSpec) ciphers[1835013814 ^ 1835013812]);
                // Reads the encrypted text of the slot as raw bytes (ISO-8859-1 maps each char to
                // one byte), then stores its decoded plain text for later calls.
                byte[] encrypted = encryptedStrings[index].getBytes("ISO-8859-1");
                decryptedStrings[index] = decodeUtf8(((Cipher) ciphers[351374692 ^ 351374692]).doFinal(encrypted));
            }

            return decryptedStrings[index];
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    @Override
    public void initWidgets()
    {
        long key = keySeed ^ (0xf361a2ba996e473eL ^ 0xf361bc6ae663cd34L);

        // Clearing first means a repeated call replaces the buttons instead of adding duplicates.
        this.buttons.clear();
        // Shared vertical shift applied to both buttons, so they move together.
        int offset = 1122556636 ^ -1122556628;
        // Both buttons are placed relative to the current width and height, and their labels are
        // decrypted texts passed through StringFormatter with no arguments.
        this.buttons.add(new Button(-708033710 ^ -708033709, this.width / (-158561222 ^ -158561224) - (703480139 ^ 703480127), this.height / (-1992925742 ^ -1992925744) + (43158940 ^ 43158946) + offset, -1362519629 ^ -1362519615, -1094369540 ^ -1094369560, StringFormatter.format(decryptSite1(-1384331147 ^ -1384338076, 0xb67bd6397c77593bL ^ 0xad117011a6d79e9cL ^ key), new Object[-33723709 ^ -33723709])));

        this.buttons.add(new Button(2123183143 ^ 2123183141, this.width / (-1512053736 ^ -1512053734) + (1526689978 ^ 1526689976), this.height / (-773402124 ^ -773402122) + (-1029550841 ^ -1029550791) + offset, -2122899053 ^ -2122898975, 774725420 ^ 774725432, StringFormatter.format(decryptSite2(1866954543 ^ 1866939119, 0x7fc4a173b88464d0L ^ 0x46d9ee1575098ba0L ^ key), new Object[1787340913 ^ 1787340913])));
    }

    @Override
    public void render()
    {
        // The base screen draws first, so the panel is drawn on top of it.
        super.render();
        // Resets the colour to opaque white, so a tint left by earlier drawing does not colour the
        // texture.
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        // The texture must be registered before drawTexturedRegion, which draws from it.
        this.client.getTextureManager().register(ui);
        // The panel position is derived from the screen size minus the panel size, so it follows
        // the window when it is resized.
        drawTexturedRegion((this.width - (238386472 ^ 238386640)) / (-804659819 ^ -804659817), (this.height - (-1552760596 ^ -1552760758)) / (570209127 ^ 570209125), -183033655 ^ -183033655, -342272888 ^ -342272888, 592279803 ^ 592279555, 1250586858 ^ 1250586700);
    }

    @Override
    protected void handleAction(Button button) throws IOException
    {
        try
        {
            long key = keySeed ^ (0x9e371cd7535f6aa0L ^ 0x9e373775ebf05bb0L);

            // Read once, so both the dispatch and the failure handling below use the same value.
            boolean active = Flags.active();

            // With the flag set, any button is handled like button 1.
            if (!active)
            {
                switch (button.index)
                {
                    // Button 1 leaves the switch and goes on to open the link.
                    case 1:
                        if (flowTrap)
                        {
                            throw null;
                        }

                        break;
                    // Button 2 closes this screen and gives focus back to the game. Other buttons
                    // are ignored while the flag is off.
                    case 2:
                        this.client.openScreen((BaseScreen) null);
                        this.client.focusGame();

                        if (flowTrap)
                        {
                            throw null;
                        }

                        return;
                    default:
                        return;
                }
            }

            // The button is disabled before the link is opened and stays disabled afterwards,
            // which blocks repeated presses while this screen is open.
            button.enabled = (-140474371 ^ -140474371) != 0;

            try
            {
                // The class and method names and the URI are all decrypted texts, so nothing here
                // is bound at compile time.
                Class targetClass = Class.forName(decryptSite3(1934283045 ^ 1934265829, 0x7553c02d02cf1515L ^ 0x52dcc57934215071L ^ key));
                // The method is found with an empty parameter list and invoked with a null
                // receiver, so it must be static and take no arguments. Its result is the instance
                // used on the next line.
                Object instance = targetClass.getMethod(decryptSite4(1050043012 ^ 1050041195, 0x315ed79ab52f349fL ^ 0x5a887a6e593194d5L ^ key), new Class[679164580 ^ 679164580]).invoke((Object) null, new Object[-315459864 ^ -315459864]);
                // Calls the single-URI method on that instance. A malformed URI raises
                // URISyntaxException, which the catch below handles like any other failure.
                targetClass.getMethod(decryptSite5(2143586303 ^ 2143587522, 0x2b126432075c11c6L ^ 0xc8c7871ab588353L ^ key), new Class[] {URI.class}).invoke(instance, new Object[] {new URI(decryptSite6(1988316345 ^ 1988310908, 0xc7a717eb4fa71d5eL ^ 0xfe00c9a255c77f36L ^ key))});
            }
            catch (Throwable thrown)
            {
                // Any failure in the reflective calls is logged together with the throwable, not
                // passed on.
                log.error(decryptSite7(1082294257 ^ 1082290955, 0xf121299f2aed97fcL ^ 0x95da02d6172802afL ^ key), thrown);

                // With the flag off, the screen stays open after a failure, and the pressed button
                // stays disabled.
                if (!active)
                {
                    return;
                }

                // With the flag on, a failure closes the screen and returns focus, as button 2
                // does.
                this.client.openScreen((BaseScreen) null);
                this.client.focusGame();

                if (flowTrap)
                {
                    throw null;
                }

                return;
            }

            if (flowTrap)
            {
                throw null;
            }
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    @Override
    public void drawLabels(int mouseX, int mouseY, float partialTicks)
    {
        long key = keySeed ^ (0x3a36b84dc11d24eeL ^ 0x3a369c19f5dcd0a9L);
        // The background and panel are drawn before the text, so the labels appear on top.
        this.render();
        int x = (this.width - (1758760367 ^ 1758760279)) / (-1126989873 ^ -1126989875) + (-1610133454 ^ -1610133448);
        int y = (this.height - (-462889495 ^ -462889649)) / (-1436758816 ^ -1436758814) + (2140679202 ^ 2140679210);
        // The title is drawn at the base position; the last argument is the packed text colour.
        this.font.draw(StringFormatter.format(decryptSite8(1730669098 ^ 1730643207, 0x6c84500d87a770c2L ^ 0x4e20f55d33a1431aL ^ key), new Object[434417924 ^ 434417924]), x, y, 756534735 ^ 755552976);
        // Moves down one line, so every later label is placed relative to the line under the
        // title.
        y += 12;
        // The key names are read from the live options each frame, so rebinding a key shows up the
        // next time the screen draws.
        ActionController options = this.client.options;
        // The four movement keys are passed as format arguments to one decrypted template, so
        // their order must match the template's placeholders.
        this.font.draw(StringFormatter.format(decryptSite9(1682594125 ^ 1682585838, 0x7a0be220d29fa12bL ^ 0x522226dfc8549c7eL ^ key), new Object[]{ActionController.keyName(options.forwardKey.getKeyCode()), ActionController.keyName(options.leftKey.getKeyCode()), ActionController.keyName(options.backKey.getKeyCode()), ActionController.keyName(options.rightKey.getKeyCode())}), x, y, 134138760 ^ 129074375);
        this.font.draw(StringFormatter.format(decryptSite10(-509949877 ^ -509950955, 0x276da0cb4e192cf7L ^ 0x521ecdce537ffc5eL ^ key), new Object[-463215759 ^ -463215759]), x, y + (-652276222 ^ -652276210), -1337155078 ^ -1341919563);
        this.font.draw(StringFormatter.format(decryptSite11(1920119645 ^ 1920133576, 0x6a46f59074b823fL ^ 0x4cb91716a573845bL ^ key), new Object[] {ActionController.keyName(options.jumpKey.getKeyCode())}), x, y + (1035473735 ^ 1035473759), 1635125525 ^ 1631143514);
        this.font.draw(StringFormatter.format(decryptSite12(-1432516259 ^ -1432501895, 0xdbfbbdebf2d45f7bL ^ 0x98ee336587334bafL ^ key), new Object[] {ActionController.keyName(options.sneakKey.getKeyCode())}), x, y + (-656934484 ^ -656934520), 843128525 ^ 839799170);
        // The last text is line-wrapped: one extra argument gives the wrap width before the
        // colour.
        this.font.drawWrapped(StringFormatter.format(decryptSite13(14422440 ^ 14437569, 0xb02558b579b41e27L ^ 0xfa1bcbbe654d9fbaL ^ key), new Object[-1632233294 ^ -1632233294]), x, y + (-1485017194 ^ -1485017134), -746841669 ^ -746841759, -758633572 ^ -757648253);
        // The base labels come last, after this screen's own text.
        super.drawLabels(mouseX, mouseY, partialTicks);
    }

    private static Throwable wrapThrowable(Throwable t) {return t;}

    /**
     * Turns bytes into chars as one-, two- or three-byte sequences, in the UTF-8 layout: the lead
     * byte's value picks the branch, and continuation bytes supply six bits each.
     */
    private static String decodeUtf8(byte[] bytes)
    {
        int count = 237530373 ^ 237530373;
        int length;
        // One char per byte is enough room, because each decoded char uses at least one byte;
        // count then trims the unused tail.
        char[] chars = new char[length = bytes.length];

        for (int i = -1061379582 ^ -1061379582; i < length; ++i)
        {
            int value;

            // The mask turns the signed byte into a value from 0 to 255 before it is compared
            // against the branch limits.
            if ((value = (-1195724570 ^ -1195724775) & bytes[i]) < (80907789 ^ 80907981))
            {
                chars[count++] = (char) value;

                if (flowTrap)
                {
                    throw null;
                }
            }
            else if (value < (50508698 ^ 50508666))
            {
                // Two-byte form: the lead byte keeps its low bits, is shifted up, and the low bits
                // of the next byte are ORed in. This branch reads the next byte without checking
                // that one remains.
                char c = (char) value;
                c = (char) (c & (-246982322 ^ -246982319));
                c = (char) (c << (1589151327 ^ 1589151321));
                ++i;
                c = (char) (c | (char) (bytes[i] & (1507530544 ^ 1507530511)));
                chars[count++] = c;

                if (flowTrap)
                {
                    throw null;
                }
            }
            else if (i < length - (-2022613425 ^ -2022613427))
            {
                // Three-byte form: taken only if two more bytes remain. Otherwise the lead byte is
                // skipped and no char is added.
                char c = (char) value;
                c = (char) (c & (-1631530942 ^ -1631530931));
                c = (char) (c << (-743609955 ^ -743609967));
                ++i;
                // The middle byte fills the bits between the lead byte and the last byte.
                c = (char) (c | (char) (bytes[i] & (260789065 ^ 260789110)) << (758013243 ^ 758013245));
                ++i;
                c = (char) (c | (char) (bytes[i] & (906353048 ^ 906353063)));
                chars[count++] = c;
            }

            if (flowTrap)
            {
                throw null;
            }
        }

        // Only the first count chars are used, so the slack left by multi-byte sequences is
        // dropped.
        return new String(chars, 1505694511 ^ 1505694511, count);
    }

    /**
     * Builds a mutable call site whose first target prepends the lookup, the site itself and the
     * name to the caller's arguments, collected into an array, and passes them to
     * bootstrapStrings.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type)
    {
        MutableCallSite site = new MutableCallSite(type);

        try
        {
            // asCollector packs the caller's parameters into one Object[], which is what
            // bootstrapStrings takes after its three leading arguments.
            MethodHandle handle = bootstrapStringsHandle().asCollector(Object[].class, type.parameterCount());
            // The three leading values are bound in order: lookup, site, name.
            Object[] leading = new Object[1863023851 ^ 1863023848];
            leading[887287759 ^ 887287759] = lookup;
            leading[555246867 ^ 555246866] = site;
            leading[887543800 ^ 887543802] = name;
            // explicitCastArguments adapts the collected handle back to the site's exact type, so
            // invokeExact calls of the form (int, long) to String match.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, -1669429965 ^ -1669429965, leading), type));
        }
        catch (Exception ex)
        {
            // A failure to build the site is reported with the name and type attached.
            throw new RuntimeException("flashy/eG" + " : " + name + " : " + type.toString(), ex);
        }

        if (flowTrap)
        {
            throw null;
        }

        return site;
    }

    /**
     * Decrypts text for the static block's ui. The first call links a call site in LinkageCell
     * slot 0, and every later call reuses that site, whose target becomes a constant after the
     * first decryption.
     */
    private static String decryptSite0(int id, long seed) {
        LinkageCell linked = LinkageCell.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap receives the lookup, a name and the (int, long) to String type
                // that invokeExact below relies on.
                linked = LinkageCell.keep(0, LinkageCell.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                // A linkage failure is cached too, so later calls throw the same error instead of
                // retrying.
                linked = LinkageCell.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the static types to match the site type exactly: an int and a long
            // in, with a String cast on the result.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Looks up bootstrapCallSite's handle once and caches it in LinkageCell slot 1, shared by all
     * the string sites.
     */
    private static MethodHandle bootstrapCallSiteHandle() {
        LinkageCell linked = LinkageCell.cells.get(1);
        if (linked == null) {
            try {
                // A reflective failure is turned into the matching LinkageError, so the cell holds
                // a value or an error but never an unhandled checked exception.
                linked = LinkageCell.keep(1, MethodHandles.lookup().findStatic(InfoScreen.class, "", bootstrapCallSiteType()), null);
            } catch (ReflectiveOperationException failure) {
                linked = LinkageCell.keep(1, null, LinkageCell.failure(failure));
            } catch (LinkageError error) {
                linked = LinkageCell.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * Matches the parameter list of bootstrapCallSite: lookup, name and type, returning a
     * CallSite.
     */
    private static MethodType bootstrapCallSiteType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The type every string site is called with: an int id and a long seed, returning a String.
     */
    private static MethodType stringSiteType() {
        Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same scheme as decryptSite0, using LinkageCell slot 2. Sites 2 through 14 each have a slot
     * of their own, so every call site caches its own string.
     */
    private static String decryptSite1(int id, long seed) {
        LinkageCell linked = LinkageCell.cells.get(2);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(2, LinkageCell.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(2, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static String decryptSite2(int id, long seed) {
        LinkageCell linked = LinkageCell.cells.get(3);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(3, LinkageCell.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(3, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static String decryptSite3(int id, long seed) {
        LinkageCell linked = LinkageCell.cells.get(4);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(4, LinkageCell.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(4, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static String decryptSite4(int id, long seed) {
        LinkageCell linked = LinkageCell.cells.get(5);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(5, LinkageCell.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(5, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static String decryptSite5(int id, long seed) {
        LinkageCell linked = LinkageCell.cells.get(6);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(6, LinkageCell.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(6, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static String decryptSite6(int id, long seed) {
        LinkageCell linked = LinkageCell.cells.get(7);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(7, LinkageCell.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(7, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static String decryptSite7(int id, long seed) {
        LinkageCell linked = LinkageCell.cells.get(8);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(8, LinkageCell.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(8, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static String decryptSite8(int id, long seed) {
        LinkageCell linked = LinkageCell.cells.get(9);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(9, LinkageCell.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(9, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static String decryptSite9(int id, long seed) {
        LinkageCell linked = LinkageCell.cells.get(10);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(10, LinkageCell.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(10, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static String decryptSite10(int id, long seed) {
        LinkageCell linked = LinkageCell.cells.get(11);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(11, LinkageCell.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(11, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static String decryptSite11(int id, long seed) {
        LinkageCell linked = LinkageCell.cells.get(12);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(12, LinkageCell.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(12, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static String decryptSite12(int id, long seed) {
        LinkageCell linked = LinkageCell.cells.get(13);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(13, LinkageCell.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(13, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static String decryptSite13(int id, long seed) {
        LinkageCell linked = LinkageCell.cells.get(14);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(14, LinkageCell.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(14, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Matches bootstrapStrings: lookup, site, name and the collected argument array.
     */
    private static MethodType bootstrapStringsType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Caches the handle for bootstrapStrings in LinkageCell slot 15, the last of the array's 16
     * slots.
     */
    private static MethodHandle bootstrapStringsHandle() {
        LinkageCell linked = LinkageCell.cells.get(15);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(15, MethodHandles.lookup().findStatic(InfoScreen.class, "", bootstrapStringsType()), null);
            } catch (ReflectiveOperationException failure) {
                linked = LinkageCell.keep(15, null, LinkageCell.failure(failure));
            } catch (LinkageError error) {
                linked = LinkageCell.keep(15, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * Runs only on a site's first call. It decrypts the string, then points the site at a constant
     * handle that ignores the (int, long) arguments, so later calls return the same String without
     * decrypting again.
     */
    private static Object bootstrapStrings(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        // The collected array holds the caller's id first and the seed second, in the site's
        // parameter order.
        int id = (Integer) arguments[-1374721281 ^ -1374721281];
        long seed = (Long) arguments[1429533287 ^ 1429533286];
        String value = decryptString(id, seed);
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[]{Integer.TYPE, Long.TYPE};
        // Dropping the two leading parameters gives the constant handle the site's (int, long) to
        // String type, which setTarget requires.
        handle = MethodHandles.dropArguments(handle, 327590081 ^ 327590081, dropped);
        site.setTarget(handle);
        // The first call gets the value directly, since it is already running inside the old
        // target.
        return value;
    }

    /**
     * Caches, for each numbered slot, either a linked value or the LinkageError raised while
     * linking it.
     */
    private static final class LinkageCell {
        /**
         * Sixteen slots: 0 and 2 to 14 for the string sites, 1 for the call-site bootstrap handle,
         * and 15 for the strings bootstrap handle.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray(16);
        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCell keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps only the first cell stored in a slot. Reading the slot back
            // makes threads that race to link the same slot all use the winner.
            cells.compareAndSet(cell, null, new LinkageCell(value, error));
            return (LinkageCell) cells.get(cell);
        }

        /**
         * A cell that holds an error throws it on every use, so a failed link fails the same way
         * each time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // arguments holds the lookup, name and type in that order, which is why index 2 is
                // compared as the expected type.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                // Errors, including linkage errors, pass through unchanged. Any other throwable
                // becomes a BootstrapMethodError.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Runs a bootstrap that takes a Lookup first and passes its result through an identity
         * handle of the class in arguments[2].
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    MethodHandle identity = MethodHandles.identity((Class<?>) arguments[2]);
                    // Because invoke is not exact, the identity handle casts the result to that
                    // class; a mismatch raises ClassCastException, which the catch below wraps.
                    return identity.invoke(bootstrap.invokeWithArguments(arguments));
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
         * Maps a reflective exception to the LinkageError the JVM would raise for the same
         * problem.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            LinkageError error;
            // A cause that is already a LinkageError is returned as is.
            if (thrown.getCause() instanceof LinkageError) {
                error = (LinkageError) thrown.getCause();
            } else {
                // IncompatibleClassChangeError is the default; the checks below replace it with a
                // more specific error for access, method and field failures.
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

                // Keeps the underlying cause when there is one, and otherwise the reflective
                // exception itself.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            }

            return error;
        }

        /**
         * Rethrows any throwable unchecked, using the same erased-cast idiom as the outer class's
         * rethrow.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
