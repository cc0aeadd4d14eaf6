/*
 * A settings panel that builds one 20-pixel row widget per entry of a stage's settings and shows a
 * window of ten rows starting at scrollOffset. Scroll, key, press and move events go only to the
 * rows inside that window. Each handler works on the list from getVisibleItems, which drops
 * color-picker rows whose model is unavailable. The scroll, key and press handlers do nothing
 * unless the context's selected element is this panel's stage. Strings drawn in onMove come from
 * lazily linked call sites that run decryptString once per site, reading a DES-encrypted table
 * decoded in the static initializer.
 */
package flashy;

import java.awt.Color;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ScrollPanel extends ContainerElement
{
    /**
     * Source of the settings turned into rows. Each handler compares it with context.getSelected()
     * to decide whether this panel is the active one.
     */
    public LabeledElement stage;
    /**
     * Maps a thread id to a Cipher, a SecretKeyFactory and a zero IV, created by decryptString the
     * first time that thread needs them and reused afterwards.
     */
    private static final Map<Long, Object[]> cipherCache;
    /**
     * Base key for this class, taken from KeyRegistry and derived once. It is mixed with constants
     * to form the static initializer's DES key and the seeds passed to the call sites in onMove.
     */
    private static final long classKey = KeyRegistry.of( 0x106d22db0acb91eL ^ 0xff684e4475ad2832L,
            0x8aa788207d82c766L ^ 0xa2f3aad3ed22012L, MethodHandles.lookup().lookupClass() )
            .derive( 0xb6316dc65147054L ^ 0xb63ad2ca23e786cL );
    /**
     * Filtered row list refreshed in onMove when the flag is set. The drawing and row loops in
     * onMove read it rather than rebuilding it.
     */
    ArrayList visibleItems;
    /**
     * Holds the output of the static initializer's first decryption pass. decryptString decrypts
     * each entry a second time with a key built from the caller's seed.
     */
    private static final String[] encryptedStrings;
    /**
     * Lazy cache parallel to encryptedStrings. An entry stays null until decryptString first
     * resolves that index.
     */
    private static final String[] decryptedStrings;
    private ItemPanel context;
    /**
     * Index of the first shown row in the visible list. onScroll and the clamp in onMove keep it
     * between 0 and max(0, size - 10).
     */
    public int scrollOffset;

    // Decrypts the packed string table with a DES key derived from the class key.
    static
    {
        // Any failure here, checked or not, is rethrown unchanged through sneakyThrow, so class
        // initialization fails with the original exception.
        try
        {
            cipherCache = new HashMap<>( 13 );
            long key = classKey ^ ( 0x21f1a9b368e215b9L ^ 0x21f1eb5695777b93L );
            Cipher cipher = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance( "DES" );
            // Splits the 64-bit key into eight big-endian bytes. Byte b is isolated by shifting
            // left 8*b bits, then unsigned right 56, so a key of 0x0102030405060708 gives the
            // bytes 01 to 08 in order.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)( key >>> 56 );
            for ( int b = 1; b < 8; b++ )
                keyBytes[b] = (byte)( key << b * 8 >>> 56 );
            // CBC is run with an all-zero IV. decryptString creates the same zero IV for its
            // per-thread ciphers.
            cipher.init( Cipher.DECRYPT_MODE, keyFactory.generateSecret( new DESKeySpec( keyBytes ) ),
                         new IvParameterSpec( new byte[8] ) );
            // Twelve slots, one per string, matching the size of decryptedStrings. count runs
            // across both blobs.
            String[] strings = new String[12];
            int count = 0;
            // each blob is a run of encrypted chunks, every chunk after the first prefixed by its length
            String[] blobs = { "", "" };
            // Length of the first chunk in each blob. Each later chunk's length is read from the
            // single char just before it.
            int[] firstChunkLengths = { 16, 24 };
            for ( int part = 0; part < blobs.length; part++ )
            {
                String blob = blobs[part];
                int length = blob.length();
                int chunkLength = firstChunkLengths[part];
                int index = 0;
                while ( true )
                {
                    // Takes the next chunk and decrypts it with a fresh doFinal, so each chunk is
                    // an independent ciphertext under the same key and IV.
                    String chunk = blob.substring( index, index + chunkLength );
                    // ISO-8859-1 maps each char 0 to 255 to exactly one byte, which turns the
                    // stored chars back into ciphertext bytes.
                    strings[count++] = decodeUtf8( cipher.doFinal( chunk.getBytes( "ISO-8859-1" ) ) ).intern();
                    index += chunkLength;
                    if ( index >= length )
                        break;
                    // The char's numeric value is the next chunk's length; index then steps past
                    // that prefix char.
                    chunkLength = blob.charAt( index );
                    index++;
                }
            }
            encryptedStrings = strings;
            decryptedStrings = new String[12];
        }
        catch ( Throwable thrown )
        {
            throw sneakyThrow( thrown );
        }
    }

    /**
     * Stacks one row per setting, starting at y + 2 and moving down 20 per row. For example, a
     * boolean, a bounded value and a color setting land at y + 2, y + 22 and y + 42. The tests run
     * in order, so a setting matching more than one type gets the first matching widget. A setting
     * matching none adds no row and leaves yVar unchanged.
     */
    public ScrollPanel( Panel2 panel, ItemPanel contextVar, LabeledElement stageVar, double x, double y, double width, double height )
    {
        super(panel, x, y, width, height);
        this.context = contextVar;
        this.stage = stageVar;
        this.scrollOffset = 0;
        double yVar = 2 + y;
        for ( Setting s : this.stage.getEntries().values() )
        {
            if ( s instanceof BooleanSetting )
            {
                children.add(new TooltipWidget(panel, s, x, yVar, width, 20.0D));
                yVar += 20.0D;
                continue;
            }
            if ( s instanceof BoundedValue )
            {
                children.add(new SliderElement(panel, s, x, yVar, width, 20.0D));
                yVar += 20.0D;
                continue;
            }
            if ( s instanceof ToggleGroup )
            {
                children.add(new DropdownWidget(panel, s, x, yVar, width, 20.0D));
                yVar += 20.0D;
                continue;
            }
            if ( s instanceof ItemList3 )
            {
                children.add(new InventoryWidget(panel, s, x, yVar, width, 20.0D));
                yVar += 20.0D;
                continue;
            }
            if ( s instanceof HsbColor )
            {
                children.add(new ColorPickerWidget(panel, s, x, yVar, width, 20.0D));
                yVar += 20.0D;
                continue;
            }
            if ( s instanceof ValueSetting )
            {
                children.add(new ValueSettingWidget(panel, s, x, yVar, width, 20.0D));
                yVar += 20.0D;
            }
        }
    }

    @Override
    public void initGui()
    {
        // Only visible rows are initialized, so color-picker rows with an unavailable model are
        // skipped. Unlike the other handlers, this does not check the selected stage.
        for ( Element object : getVisibleItems() )
            object.initGui();
    }

    @Override
    public void onScroll( final int delta )
    {
        if ( this.context.getSelected() != this.stage )
            return;
        // The list is rebuilt on each call, and the same snapshot is used for both the dispatch
        // and the bound check below.
        ArrayList<Element> visibleItems = this.getVisibleItems();
        for ( Element object : visibleItems )
        {
            // Only rows whose position is inside the window [scrollOffset, scrollOffset + 10)
            // receive the wheel event.
            if ( visibleItems.indexOf(object) < this.scrollOffset || visibleItems.indexOf(object) >= this.scrollOffset + 10 )
                continue;
            object.onScroll(delta);
            if ( ! ( object instanceof InventoryWidget ) )
                continue;
            // An open InventoryWidget in the window consumes the wheel, so the list does not
            // scroll underneath it.
            if ( ( (InventoryWidget)object ).isOpen() )
                return;
        }
        // The list itself scrolls only when the mouse is in the right half of the handler's
        // content area.
        if ( this.handler.getMouseX() < this.handler.getX() + this.handler.getContentWidth() / 2.0D )
            return;
        // A delta of exactly 1 moves the window down one row; any other value moves it up. With 14
        // visible rows the offset stops at 4. With fewer than 10 rows, size - 10 is negative, so
        // it never increases.
        if ( delta == 1 )
        {
            if ( this.scrollOffset >= visibleItems.size() - 10 )
                return;
            this.scrollOffset += 1;
        }
        else
        {
            if ( this.scrollOffset <= 0 )
                return;
            this.scrollOffset -= 1;
        }
    }

    @Override
    public void onMove( double x, final double y )
    {
        // Per-method key. It is XORed into every call-site seed below, so each seed depends on
        // classKey.
        long key = classKey ^ ( 0xa82ee5f9123c20cbL ^ 0xa82edb8b4f9c3244L );
        // The flag selects between the normal path and the alternate branches below. The visible
        // list is only refreshed when the flag is set.
        boolean flag = Flags.isSet();
        if ( flag )
        {
            if ( this.context.getSelected() != this.stage )
                return;
            this.visibleItems = this.getVisibleItems();
        }
        boolean drawThumb;
        if ( flag )
        {
            // Pulls the window back when rows have disappeared. With 12 rows and offset 5, 15 > 12
            // gives offset 2. With 6 rows, 6 - 10 < 0 gives offset 0.
            if ( this.scrollOffset + 10 > this.getVisibleItems().size() )
            {
                if ( this.getVisibleItems().size() - 10 >= 0 )
                    this.scrollOffset = this.getVisibleItems().size() - 10;
                else
                    this.scrollOffset = 0;
            }
            // Draws a dark 1.5-pixel track along the panel's right edge, from y down to the
            // handler's top plus the panel height.
            ShapeRenderer.drawRect( x + this.width - 1.5D, y, x + this.width, this.handler.getY()
                                    + this.height, new Color( 29, 29, 29, 255 ).getRGB() );
            // The thumb is drawn only when the stage has more than ten entries. This counts every
            // entry, including ones whose rows are filtered out.
            drawThumb = this.stage.getEntries().size() > 10;
        }
        else
        {
            drawThumb = this.scrollOffset + 10 > this.getVisibleItems().size();
        }

        if ( drawThumb )
        {
            // Thumb size and position come from a per-row step of height / children.size(). Each
            // visible row beyond ten takes one step off the height, and the top sits scrollOffset
            // steps down. For example, height 200 with 20 children and 20 visible rows gives step
            // 10, thumb height 100, and top 40 at offset 4.
            double barHeight = this.height;
            double step = barHeight / this.children.size();
            if ( this.visibleItems.size() > 10 )
                barHeight -= ( this.visibleItems.size() - 10 ) * step;
            double barTop = step * this.scrollOffset;
            ShapeRenderer.drawRect(
                x + this.width - 2.0D,
                this.handler.getY() + barTop - 1.0D,
                x + this.width,
                this.handler.getY() + barTop + barHeight + 0.5D,
                new Color( 70, 70, 70, 255 ).getRGB() );
        }

        // Each siteString call receives an id and a seed, both formed by XOR of constants, with
        // the seed also mixed with key. The call site links to its resolved string on first use.
        this.stage.getCategory().name()
            .replaceAll( siteString8( 172521078 ^ 172494233, 0x397968517d6f7e26L ^ 0x546a187a5ee6380dL ^ key ),
                         siteString9( -592630068 ^ -592621021, 0x3e7338b1312319c5L ^ 0x1b1aa7a2e46ad8e6L ^ key ) )
            .replaceAll( siteString6( -1977437521 ^ -1977448271, 0xf2eee6b395ca5101L ^ 0x918f6560852656d7L ^ key ),
                         siteString7( 4894880 ^ 4900861, 0x9793c4e883092097L ^ 0xc7fb1d70bffeea00L ^ key ) )
            .replaceAll( siteString4( 405032516 ^ 405015032, 0x54cf8ac94271ce4aL ^ 0x3a7a38179b79b43dL ^ key ),
                         siteString5( -638682730 ^ -638695351, 0x6d8fd6bdfe26f050L ^ 0x1f4875d8da1bfc49L ^ key ) )
            .replaceAll( siteString2( 1073984780 ^ 1073992273, 0x30aff175f1edf52L ^ 0x6c4a60d586805c8L ^ key ),
                         siteString3( -878752931 ^ -878756021, 0xc6723663d29c1b53L ^ 0xa23c40d707fdd280L ^ key ) )
            .replaceAll( siteString0( 1303994884 ^ 1303995599, 0x9c8833b34c15c54L ^ 0x4926b16d4b83e756L ^ key ),
                         siteString1( 1463410067 ^ 1463405540, 0x7f54c700a62ac769L ^ 0x7e3a2b7542266cd3L ^ key ) );

        // Draws a resolved prefix followed by the stage title in gray, at (180, 30) relative to
        // the handler's origin.
        FontRegistry.defaultFont.drawString(
            new StringBuilder( siteString10( -1761663873 ^ -1761669272, 0x488a0af1e5190632L ^ 0x77f5b495a4a310ebL ^ key ) )
                .append( this.stage.getTitle() ).toString(),
            this.handler.getX() + 180.0D,
            this.handler.getY() + 30.0D,
            new Color( 118, 118, 118 ).getRGB() );

        // Second title draw at the same spot, with the prefix from siteString11.
        FontRegistry.defaultFont.drawString(
            new StringBuilder( siteString11( -749341240 ^ -749350573, 0xc8b910a25928843aL ^ 0xd0d015a6a91a9d6eL ^ key ) )
                .append( this.stage.getTitle() ).toString(),
            this.handler.getX() + 180.0D,
            this.handler.getY() + 30.0D,
            new Color( 118, 118, 118 ).getRGB() );

        // Rows are walked from last to first, and offsetY starts at the last row's slot, dropping
        // 20 per moved row. If every row qualifies, row j gets offsetY 20*j and is placed at
        // handler.y + 50 + 20*(j - scrollOffset). At offset 2, row 2 is drawn at handler.y + 50.
        double offsetY = 20 * ( this.visibleItems.size() - 1 );
        int i = this.visibleItems.size() - 1;
        // without the flag the first element is handled before the index is checked
        boolean checkIndex = flag;
        while ( true )
        {
            if ( checkIndex )
            {
                if ( i <= -1 )
                    return;
                checkIndex = false;
                continue;
            }
            Element element = (Element)this.visibleItems.get(i);
            // With the flag set, only ColorPickerBase rows with an available model are moved, and
            // only they advance offsetY.
            if ( !flag || element instanceof ColorPickerBase )
            {
                boolean shown = ( (ColorPickerBase)element ).getModel().isAvailable();
                if ( !flag || shown )
                {
                    boolean inView;
                    // Same ten-row window test that onScroll, onKeyPressed and onPress use.
                    if ( flag )
                        inView = this.visibleItems.indexOf(element) >= this.scrollOffset
                                 && this.visibleItems.indexOf(element) < this.scrollOffset + 10;
                    else
                        inView = ( shown ? 1 : 0 ) < this.scrollOffset;
                    if ( inView )
                        element.onMove(this.handler.getX() + element.posX, 50.0D + this.handler.getY() + offsetY - this.scrollOffset * 20);
                    offsetY -= 20.0D;
                }
            }
            // Moves to the previous row and re-arms the index check, which ends the loop once i
            // passes 0.
            --i;
            checkIndex = true;
        }
    }

    @Override
    public boolean onKeyPressed( final char typedChar, final int keyCode )
    {
        if ( this.context.getSelected() != this.stage )
            return false;
        ArrayList<Element> visibleItems = this.getVisibleItems();
        // Rows in the window are offered the key in list order. The first row that returns true
        // stops the dispatch and makes this method return true.
        for ( Element object : visibleItems )
        {
            if ( visibleItems.indexOf(object) < this.scrollOffset )
                continue;
            if ( visibleItems.indexOf(object) >= this.scrollOffset + 10 )
                continue;
            if ( object.onKeyPressed(typedChar, keyCode) )
                return true;
        }
        return false;
    }

    @Override
    public boolean onPress( final int mouseButton )
    {
        if ( this.context.getSelected() != this.stage )
            return false;
        ArrayList<Element> visibleItems = this.getVisibleItems();
        // Same dispatch as onKeyPressed: the first row in the window that handles the press ends
        // the search.
        for ( Element object : visibleItems )
        {
            if ( visibleItems.indexOf(object) < this.scrollOffset )
                continue;
            if ( visibleItems.indexOf(object) >= this.scrollOffset + 10 )
                continue;
            if ( object.onPress(mouseButton) )
                return true;
        }
        return false;
    }

    /**
     * Walks the children from last to first, then reverses the result, so the returned list keeps
     * the children's order. A ColorPickerBase row is kept only while its model is available; every
     * other element is always kept. A new list is built on each call.
     */
    public ArrayList<Element> getVisibleItems()
    {
        ArrayList<Element> items = new ArrayList<Element>();
        for ( int i = this.children.size() - 1; i > -1; --i )
        {
            Element in = (Element)this.children.get(i);
            if ( in instanceof ColorPickerBase )
            {
                final ColorPickerBase child = (ColorPickerBase)in;
                if ( child.getModel().isAvailable() )
                    items.add(in);
            }
            else
            {
                items.add(in);
            }
        }
        Collections.reverse(items);
        return items;
    }

    /**
     * Creates a mutable call site whose first target collects the call's arguments into an
     * Object[]. It then calls the handle from bootstrapHandle0 with the lookup, the site and the
     * name prepended. explicitCastArguments adapts that Object-returning handle to the requested
     * type.
     */
    private static CallSite bootstrap( MethodHandles.Lookup lookup, String name, MethodType type )
    {
        MutableCallSite site = new MutableCallSite( type );
        try
        {
            MethodHandle handle = bootstrapHandle0().asCollector( Object[].class, type.parameterCount() );
            Object[] arguments = new Object[3];
            arguments[0] = lookup;
            arguments[1] = site;
            arguments[2] = name;
            site.setTarget( MethodHandles.explicitCastArguments( MethodHandles.insertArguments( handle, 0, arguments ), type ) );
        }
        catch ( Exception e )
        {
            // The wrapping message names the call site's name and type, which identifies the site
            // that failed to link.
            throw new RuntimeException( new StringBuilder().append( "flashy/Jp" ).append( " : " ).append( name ).append( " : " )
                    .append( type.toString() ).toString(), e );
        }
        return site;
    }

    // Resolves a string once and binds the call site to it as a constant.
    private static Object resolveString( MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments )
    {
        String value = decryptString( ( (Integer)arguments[0] ).intValue(), ( (Long)arguments[1] ).longValue() );
        MethodHandle handle = MethodHandles.constant( String.class, value );
        Class[] types = new Class[2];
        types[0] = int.class;
        types[1] = long.class;
        site.setTarget( MethodHandles.dropArguments( handle, 0, types ) );
        return value;
    }

    /**
     * Decodes one-, two- and three-byte UTF-8 sequences into chars. Bytes below 0xC0 are copied as
     * single chars. For example, 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9, and 0xE2 0x82 0xAC
     * gives 0x2000 | 0x80 | 0x2C = 0x20AC. A char array as long as the input is always enough,
     * since each char consumes at least one byte.
     */
    private static String decodeUtf8( byte[] bytes )
    {
        int count = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        int index = 0;
        while ( index < length )
        {
            int first;
            if ( ( first = 0xFF & bytes[index] ) < 0xC0 )
            {
                chars[count++] = (char)first;
            }
            else if ( first < 0xE0 )
            {
                char high = (char)( (char)( first & 0x1F ) << 6 );
                index++;
                char value = (char)( high | (char)( bytes[index] & 0x3F ) );
                chars[count++] = value;
            }
            else if ( index < length - 2 )
            {
                char high = (char)( (char)( first & 0x0F ) << 12 );
                index++;
                char middle = (char)( high | (char)( bytes[index] & 0x3F ) << 6 );
                index++;
                char value = (char)( middle | (char)( bytes[index] & 0x3F ) );
                chars[count++] = value;
            }
            index++;
        }
        return new String( chars, 0, count );
    }

    private static String decryptString( int id, long seed )
    {
        try
        {
            // The table index combines the id with the low 15 bits of the seed and a constant. The
            // result must fall in 0 to 11, or the array access throws.
            int index = id ^ (int)( seed & 0x7FFF ) ^ 0x4E12;
            if ( decryptedStrings[index] == null )
            {
                Object[] ciphers;
                try
                {
                    // Cipher objects are kept per thread id, so each thread inits only its own
                    // Cipher before decrypting.
                    Long threadId = Thread.currentThread().getId();
                    ciphers = cipherCache.get( threadId );
                    if ( ciphers == null )
                    {
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
                        ciphers[1] = SecretKeyFactory.getInstance( "DES" );
                        ciphers[2] = new IvParameterSpec( new byte[8] );
                        cipherCache.put( threadId, ciphers );
                    }
                }
                catch ( Exception e )
                {
                    throw new RuntimeException( "flashy/Jp", e );
                }
                // The DES key is the full 64-bit seed in big-endian byte order, built the same way
                // as in the static initializer.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)( seed >>> 56 );
                for ( int b = 1; b < 8; b++ )
                    keyBytes[b] = (byte)( seed << b * 8 >>> 56 );
                DESKeySpec spec = new DESKeySpec( keyBytes );
                SecretKey secretKey = ( (SecretKeyFactory)ciphers[1] ).generateSecret( spec );
                ( (Cipher)ciphers[0] ).init( Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)ciphers[2] );
                byte[] bytes = encryptedStrings[index].getBytes( "ISO-8859-1" );
                decryptedStrings[index] = decodeUtf8( ( (Cipher)ciphers[0] ).doFinal( bytes ) );
            }
            return decryptedStrings[index];
        }
        catch ( Throwable thrown )
        {
            throw sneakyThrow( thrown );
        }
    }

    /**
     * The cast to T is erased, so any Throwable, including a checked one, propagates unchanged.
     * The declared RuntimeException return lets callers write throw sneakyThrow(...) so the
     * compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
    {
        throw (T)thrown;
    }

    /**
     * Links on first use through cell 4 of CallSiteLinker.cells, bootstrapping with the handle
     * from bootstrapHandle1 and the (int, long) to String type. A link failure is stored in the
     * cell and rethrown on every later call. invokeExact needs the argument and return types to
     * match siteType exactly.
     */
    private static String siteString2( int site, long rootSeed )
    {
        CallSiteLinker linker =
            (CallSiteLinker)CallSiteLinker.cells.get(4);
        if ( linker == null )
        {
            try {
                linker = CallSiteLinker.keep(
                    4,
                    CallSiteLinker.site(
                        bootstrapHandle1(),
                        MethodHandles.lookup(),
                        "", siteType()),
                    null );
            }
            catch ( LinkageError failure )
            {
                linker =
                    CallSiteLinker
                        .keep(4, null, failure);
            }
        }
        try
        {
            CallSite siteString2 =
                (CallSite)linker.get();
            return (String)siteString2
                .getTarget()
                .invokeExact( site, rootSeed );
        }
        catch ( Throwable activeThrowable )
        {
            throw CallSiteLinker.pass(activeThrowable);
        }
    }

    /**
     * Same linking pattern as siteString2, using cell 1. It supplies the last replaceAll pattern
     * in onMove.
     */
    private static String siteString0( int site, long rootSeed )
    {
        CallSiteLinker linker =
            (CallSiteLinker)CallSiteLinker.cells.get(1);
        if ( linker == null )
        {
            try {
                linker =
                    CallSiteLinker
                        .keep(
                            1,
                            CallSiteLinker.site(
                                bootstrapHandle1(),
                                MethodHandles.lookup(),
                                "", siteType()),
                            null );
            }
            catch ( LinkageError failure )
            {
                linker =
                    CallSiteLinker
                        .keep(1, null, failure);
            }
        }
        try
        {
            CallSite siteString0 = (CallSite)linker.get();
            return (String)siteString0
                .getTarget()
                .invokeExact( site, rootSeed );
        }
        catch ( Throwable activeThrowable )
        {
            throw CallSiteLinker.pass(activeThrowable);
        }
    }

    /**
     * Finds a static method of this class with the bootstrapType0 signature and caches the handle
     * in cell 0. Reflective failures are turned into matching LinkageErrors by
     * CallSiteLinker.failure and cached, so each later call rethrows the same error.
     */
    private static MethodHandle bootstrapHandle0()
    {
        CallSiteLinker linker =
            (CallSiteLinker)CallSiteLinker.cells.get(0);
        if ( linker == null )
        {
            try {
                linker = CallSiteLinker.keep(
                    0,
                    MethodHandles.lookup()
                        .findStatic(
                            ScrollPanel.class, "",
                            bootstrapType0()),
                    null );
            }
            catch ( ReflectiveOperationException failure )
            {
                linker =
                    CallSiteLinker.keep(
                        0, null,
                        CallSiteLinker.failure(failure));
            }
            catch ( LinkageError failure )
            {
                linker =
                    CallSiteLinker
                        .keep(0, null, failure);
            }
        }
        return (MethodHandle)linker.get();
    }

    /**
     * The type (Lookup, MutableCallSite, String, Object[]) to Object, which matches the parameter
     * list of resolveString.
     */
    private static MethodType bootstrapType0()
    {
        Class<?>[] types =
            (Class<?>[])new Class[] {
                MethodHandles.Lookup.class,
                MutableCallSite.class,
                String.class,
                Object[].class };
        return MethodType.methodType(
            Object.class, types );
    }

    /**
     * Same linking pattern as siteString2, using cell 11. It supplies the replacement for the
     * first replaceAll in onMove.
     */
    private static String siteString9( int site, long rootSeed )
    {
        CallSiteLinker linker =
            (CallSiteLinker)CallSiteLinker.cells.get(11);
        if ( linker == null )
        {
            try {
                linker = CallSiteLinker.keep(
                    11,
                    CallSiteLinker.site(
                        bootstrapHandle1(),
                        MethodHandles.lookup(),
                        "", siteType()),
                    null );
            }
            catch ( LinkageError failure )
            {
                linker =
                    CallSiteLinker
                        .keep(11, null, failure);
            }
        }
        try
        {
            CallSite siteString9 =
                (CallSite)linker.get();
            return (String)siteString9
                .getTarget()
                .invokeExact( site, rootSeed );
        }
        catch ( Throwable activeThrowable )
        {
            throw CallSiteLinker.pass(activeThrowable);
        }
    }

    /**
     * Caches, in cell 2, a handle to a static method of this class with the bootstrapType1
     * signature. Every siteString method links its call site through this handle, so a failure
     * here is seen by all of them.
     */
    private static MethodHandle bootstrapHandle1()
    {
        CallSiteLinker linker =
            (CallSiteLinker)CallSiteLinker.cells.get(2);
        if ( linker == null )
        {
            try {
                linker = CallSiteLinker.keep(
                    2,
                    MethodHandles.lookup()
                        .findStatic(
                            ScrollPanel.class, "",
                            bootstrapType1()),
                    null );
            }
            catch ( ReflectiveOperationException failure )
            {
                linker =
                    CallSiteLinker.keep(
                        2, null,
                        CallSiteLinker.failure(failure));
            }
            catch ( LinkageError failure )
            {
                linker =
                    CallSiteLinker
                        .keep(2, null, failure);
            }
        }
        return (MethodHandle)linker.get();
    }

    /**
     * The standard bootstrap shape (Lookup, String, MethodType) to CallSite, matching the
     * parameters of bootstrap.
     */
    private static MethodType bootstrapType1()
    {
        Class<?>[] types =
            (Class<?>[])new Class[] {
                MethodHandles.Lookup.class,
                String.class, MethodType.class };
        return MethodType.methodType(
            CallSite.class, types );
    }

    /**
     * Same linking pattern as siteString2, using cell 10. It supplies the first replaceAll pattern
     * in onMove.
     */
    private static String siteString8( int site, long rootSeed )
    {
        CallSiteLinker linker =
            (CallSiteLinker)CallSiteLinker.cells.get(10);
        if ( linker == null )
        {
            try {
                linker = CallSiteLinker.keep(
                    10,
                    CallSiteLinker.site(
                        bootstrapHandle1(),
                        MethodHandles.lookup(),
                        "", siteType()),
                    null );
            }
            catch ( LinkageError failure )
            {
                linker =
                    CallSiteLinker
                        .keep(10, null, failure);
            }
        }
        try
        {
            CallSite siteString8 =
                (CallSite)linker.get();
            return (String)siteString8
                .getTarget()
                .invokeExact( site, rootSeed );
        }
        catch ( Throwable activeThrowable )
        {
            throw CallSiteLinker.pass(activeThrowable);
        }
    }

    /**
     * Same linking pattern as siteString2, using cell 9. It supplies the second replaceAll's
     * replacement.
     */
    private static String siteString7( int site, long rootSeed )
    {
        CallSiteLinker linker =
            (CallSiteLinker)CallSiteLinker.cells.get(9);
        if ( linker == null )
        {
            try {
                linker = CallSiteLinker.keep(
                    9,
                    CallSiteLinker.site(
                        bootstrapHandle1(),
                        MethodHandles.lookup(),
                        "", siteType()),
                    null );
            }
            catch ( LinkageError failure )
            {
                linker =
                    CallSiteLinker
                        .keep(9, null, failure);
            }
        }
        try
        {
            CallSite siteString7 =
                (CallSite)linker.get();
            return (String)siteString7
                .getTarget()
                .invokeExact( site, rootSeed );
        }
        catch ( Throwable activeThrowable )
        {
            throw CallSiteLinker.pass(activeThrowable);
        }
    }

    /**
     * Same linking pattern as siteString2, using cell 8. It supplies the second replaceAll's
     * pattern.
     */
    private static String siteString6( int site, long rootSeed )
    {
        CallSiteLinker linker =
            (CallSiteLinker)CallSiteLinker.cells.get(8);
        if ( linker == null )
        {
            try {
                linker = CallSiteLinker.keep(
                    8,
                    CallSiteLinker.site(
                        bootstrapHandle1(),
                        MethodHandles.lookup(),
                        "", siteType()),
                    null );
            }
            catch ( LinkageError failure )
            {
                linker =
                    CallSiteLinker
                        .keep(8, null, failure);
            }
        }
        try
        {
            CallSite siteString6 =
                (CallSite)linker.get();
            return (String)siteString6
                .getTarget()
                .invokeExact( site, rootSeed );
        }
        catch ( Throwable activeThrowable )
        {
            throw CallSiteLinker.pass(activeThrowable);
        }
    }

    /**
     * Same linking pattern as siteString2, using cell 7. It supplies the third replaceAll's
     * replacement.
     */
    private static String siteString5( int site, long rootSeed )
    {
        CallSiteLinker linker =
            (CallSiteLinker)CallSiteLinker.cells.get(7);
        if ( linker == null )
        {
            try {
                linker = CallSiteLinker.keep(
                    7,
                    CallSiteLinker.site(
                        bootstrapHandle1(),
                        MethodHandles.lookup(),
                        "", siteType()),
                    null );
            }
            catch ( LinkageError failure )
            {
                linker =
                    CallSiteLinker
                        .keep(7, null, failure);
            }
        }
        try
        {
            CallSite siteString5 =
                (CallSite)linker.get();
            return (String)siteString5
                .getTarget()
                .invokeExact( site, rootSeed );
        }
        catch ( Throwable activeThrowable )
        {
            throw CallSiteLinker.pass(activeThrowable);
        }
    }

    /**
     * Same linking pattern as siteString2, using cell 6. It supplies the third replaceAll's
     * pattern.
     */
    private static String siteString4( int site, long rootSeed )
    {
        CallSiteLinker linker =
            (CallSiteLinker)CallSiteLinker.cells.get(6);
        if ( linker == null )
        {
            try {
                linker = CallSiteLinker.keep(
                    6,
                    CallSiteLinker.site(
                        bootstrapHandle1(),
                        MethodHandles.lookup(),
                        "", siteType()),
                    null );
            }
            catch ( LinkageError failure )
            {
                linker =
                    CallSiteLinker
                        .keep(6, null, failure);
            }
        }
        try
        {
            CallSite siteString4 =
                (CallSite)linker.get();
            return (String)siteString4
                .getTarget()
                .invokeExact( site, rootSeed );
        }
        catch ( Throwable activeThrowable )
        {
            throw CallSiteLinker.pass(activeThrowable);
        }
    }

    /**
     * Same linking pattern as siteString2, using cell 5. It supplies the fourth replaceAll's
     * replacement.
     */
    private static String siteString3( int site, long rootSeed )
    {
        CallSiteLinker linker =
            (CallSiteLinker)CallSiteLinker.cells.get(5);
        if ( linker == null )
        {
            try {
                linker = CallSiteLinker.keep(
                    5,
                    CallSiteLinker.site(
                        bootstrapHandle1(),
                        MethodHandles.lookup(),
                        "", siteType()),
                    null );
            }
            catch ( LinkageError failure )
            {
                linker =
                    CallSiteLinker
                        .keep(5, null, failure);
            }
        }
        try
        {
            CallSite siteString3 =
                (CallSite)linker.get();
            return (String)siteString3
                .getTarget()
                .invokeExact( site, rootSeed );
        }
        catch ( Throwable activeThrowable )
        {
            throw CallSiteLinker.pass(activeThrowable);
        }
    }

    /**
     * Same linking pattern as siteString2, using cell 3. It supplies the last replaceAll's
     * replacement.
     */
    private static String siteString1( int site, long rootSeed )
    {
        CallSiteLinker linker =
            (CallSiteLinker)CallSiteLinker.cells.get(3);
        if ( linker == null )
        {
            try {
                linker =
                    CallSiteLinker
                        .keep(
                            3,
                            CallSiteLinker.site(
                                bootstrapHandle1(),
                                MethodHandles.lookup(),
                                "", siteType()),
                            null );
            }
            catch ( LinkageError failure )
            {
                linker =
                    CallSiteLinker
                        .keep(3, null, failure);
            }
        }
        try
        {
            CallSite siteString1 = (CallSite)linker.get();
            return (String)siteString1
                .getTarget()
                .invokeExact( site, rootSeed );
        }
        catch ( Throwable activeThrowable )
        {
            throw CallSiteLinker.pass(activeThrowable);
        }
    }

    /**
     * Same linking pattern as siteString2, using cell 12. It supplies the prefix for the first
     * title draw.
     */
    private static String siteString10( int site, long rootSeed )
    {
        CallSiteLinker linker =
            (CallSiteLinker)CallSiteLinker.cells.get(12);
        if ( linker == null )
        {
            try {
                linker = CallSiteLinker.keep(
                    12,
                    CallSiteLinker.site(
                        bootstrapHandle1(),
                        MethodHandles.lookup(),
                        "", siteType()),
                    null );
            }
            catch ( LinkageError failure )
            {
                linker =
                    CallSiteLinker
                        .keep(12, null, failure);
            }
        }
        try
        {
            CallSite siteString10 =
                (CallSite)linker.get();
            return (String)siteString10
                .getTarget()
                .invokeExact( site, rootSeed );
        }
        catch ( Throwable activeThrowable )
        {
            throw CallSiteLinker.pass(activeThrowable);
        }
    }

    /**
     * The (int, long) to String type shared by every siteString call site. CallSiteLinker.site
     * checks that the linked target has exactly this type.
     */
    private static MethodType siteType()
    {
        Class<?>[] types =
            (Class<?>[])new Class[] { int.class,
                long.class };
        return MethodType.methodType(
            String.class, types );
    }

    /**
     * Same linking pattern as siteString2, using cell 13. It supplies the prefix for the second
     * title draw.
     */
    private static String siteString11( int site, long rootSeed )
    {
        CallSiteLinker linker =
            (CallSiteLinker)CallSiteLinker.cells.get(13);
        if ( linker == null )
        {
            try {
                linker = CallSiteLinker.keep(
                    13,
                    CallSiteLinker.site(
                        bootstrapHandle1(),
                        MethodHandles.lookup(),
                        "", siteType()),
                    null );
            }
            catch ( LinkageError failure )
            {
                linker =
                    CallSiteLinker
                        .keep(13, null, failure);
            }
        }
        try
        {
            CallSite siteString11 =
                (CallSite)linker.get();
            return (String)siteString11
                .getTarget()
                .invokeExact( site, rootSeed );
        }
        catch ( Throwable activeThrowable )
        {
            throw CallSiteLinker.pass(activeThrowable);
        }
    }

    /**
     * Holds one outcome per cell: either a linked value or the LinkageError from trying to link
     * it. Once a cell is set it never changes, so each link is attempted until the first outcome
     * is stored and then replayed.
     */
    private static final class CallSiteLinker {

        /**
         * Fourteen cells, indexed 0 to 13. Cells 0 and 2 hold the bootstrap handles, and the rest
         * hold the twelve siteString call sites.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells =
            new AtomicReferenceArray<>(14);

        final Object value;

        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only when the cell is still empty, so when threads race the first
         * outcome wins. Returning cells.get gives every caller that same stored outcome, not
         * necessarily the one it built.
         */
        static CallSiteLinker keep(
            int cell, Object value, LinkageError error)
        {
            cells.
            compareAndSet(cell, null, new CallSiteLinker(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the stored error on every call, so a failed link fails the same way each time.
         */
        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * Link a call site.
         */
        static Object site(MethodHandle handle, Object ... arguments) {
            try {
                Object result = handle.invokeWithArguments(arguments);
                if (!(result instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) result).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a handle whose first of at least two parameters is a Lookup. It invokes the
         * handle and passes the result through an identity handle of the class in arguments[2],
         * which converts the value to that class.
         */
        static Object constant(MethodHandle handle, Object ... arguments) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(handle.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Returns the cause directly when it is already a LinkageError. Otherwise it picks the
         * error matching the reflective exception (access, method, field, or a general
         * class-change error) and chains the original cause.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveError) {
            if (reflectiveError.getCause() instanceof LinkageError)
                return (LinkageError) reflectiveError.getCause();
            LinkageError link = new IncompatibleClassChangeError(reflectiveError.getMessage());
            if (reflectiveError instanceof IllegalAccessException)
                link = new IllegalAccessError(reflectiveError.getMessage());
            if (reflectiveError instanceof NoSuchMethodException)
                link = new NoSuchMethodError(reflectiveError.getMessage());
            if (reflectiveError instanceof NoSuchFieldException)
                link = new NoSuchFieldError(reflectiveError.getMessage());
            link.initCause(reflectiveError.getCause() != null ? reflectiveError.getCause() : reflectiveError);
            return link;
        }

        /**
         * Same erased-cast rethrow as sneakyThrow: the throwable leaves unchanged and callers
         * write throw pass(...).
         */
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T) error;
        }
    }
}
