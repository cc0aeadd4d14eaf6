/*
 * Converts a Scoreboard's slots, bindings, groups and numbered slot positions to and from
 * CompoundTag data. writeContent writes three lists plus an optional numbered compound, and
 * readContent rebuilds source from them in a fixed order. Until setSource supplies a Scoreboard,
 * writeContent only logs a warning, while readContent parks its tag in pendingTag for setSource to
 * replay. Each tag key and message string comes from a lookupString method that owns one
 * CallSiteCache cell and invokes a call site bound on first use; bootstrap builds such a site,
 * whose first call runs resolve to decrypt the string with DES and pin it as a constant. The
 * static initializer must finish first, because it fills the encrypted table, sizes the decrypted
 * cache and creates the logger.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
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
 * Overrides writeContent and readContent from BaseSerializer; each protected serialize or read
 * helper is called from one of those two, so a subclass can replace a single section of the
 * format.
 */
public class DataSerializer extends BaseSerializer {

    public static boolean assertionsDisabled;
    /**
     * Class-wide long, computed once at class init. Every read and write method except attachNames
     * XORs it with its own constants into a local i, and each lookup call XORs i again, so the
     * long that decrypt turns into a DES key and a table index depends on this value.
     */
    private static final long key = KeyDerivation.forClass( 0x79a2b7243222e60bL ^ 0x6d1d3627b422e4ddL, 0x8371c00cd3dc9543L ^ 0xf3d2669afc35ed6L, MethodHandles.lookup().lookupClass() ).derive( 0x20b26e6e60bbd3faL ^ 0x20b2267d0f531e5dL );

    /**
     * Assigned as the last step of the static initializer, after the string tables are published;
     * writeContent uses it when source is null.
     */
    private static final Logger logger;
    // per-thread cipher, key factory and IV used by decrypt
    private static final Map cipherCache = new HashMap<>( (int) ( (long) -774762131 ^ -774762144 ) );
    /**
     * Results of the static initializer's first DES pass, in the order the chunks were read;
     * decrypt turns an entry back into bytes with ISO-8859-1 and decrypts it again, so each entry
     * is still ciphertext for that second pass.
     */
    private static final String[] encryptedStrings;
    /**
     * Lazily filled cache with the same length as encryptedStrings (42 each); decrypt stores each
     * plain string at the same index k and reuses it, so a null slot only means not yet decrypted.
     */
    private static final String[] decryptedStrings;
    /**
     * Tag handed to readContent while source was null; setSource reads it once a Scoreboard
     * arrives.
     */
    private CompoundTag pendingTag;
    /**
     * Scoreboard that every read and write goes through; null until setSource. writeContent and
     * readContent check it, but the protected helpers dereference it directly and rely on that
     * check having passed.
     */
    private Scoreboard source;

    static {
        // Any exception from cipher setup or decryption reaches the catch below and is rethrown
        // unchanged by rethrow; escaping a static initializer, a non-Error throwable is reported
        // by the JVM wrapped in ExceptionInInitializerError, and the class cannot be used
        // afterwards.
        try {
            // Local value derived from key; its eight bytes become the DES key for the first pass.
            long i = key ^ ( 0x2e075930200515a2L ^ 0x2e0733d0158f9b9aL );
            // DES in CBC mode with PKCS5 padding, so each chunk's byte length must be a multiple
            // of 8 or doFinal throws.
            Cipher cipher = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
            // Evaluates to 2, the value of Cipher.DECRYPT_MODE.
            int mode = (int) ( (long) 428905540 ^ 428905542 );
            SecretKeyFactory secretkeyfactory = SecretKeyFactory.getInstance( "DES" );
            // Eight bytes, the length DESKeySpec reads.
            byte[] abyte = new byte[ (int) ( (long) 1811535729 ^ 1811535737 ) ];

            // Byte 0 takes the top 8 bits of i (a shift by 56).
            abyte[ (int) ( (long) 612869214 ^ 612869214 ) ] = (byte) (int) ( i >>> (int) ( (long) -1756073180 ^ -1756073188 ) );
            int j = (int) ( (long) -1593184149 ^ -1593184150 );

            // Bytes 1 to 7: shifting left by 8*j and then right by 56 isolates byte j counted from
            // the most significant end, so i = 0x0102030405060708 gives the bytes 01 through 08 in
            // order.
            while ( j < (int) ( (long) 985322261 ^ 985322269 ) ) {
                abyte[j] = (byte) (int) ( i << j * (int) ( (long) -260001735 ^ -260001743 ) >>> (int) ( (long) 2012315921 ^ 2012315945 ) );
                j++;
                if ( assertionsDisabled ) {
                    throw null;
                }
            }

            // Initialises for decryption with the derived key and an IV built from a new 8-byte
            // array; the same cipher and IV serve every chunk, since doFinal resets the cipher for
            // the next call.
            cipher.init( mode, secretkeyfactory.generateSecret( new DESKeySpec( abyte ) ), new IvParameterSpec( new byte[ (int) ( (long) 1811511641 ^ 1811511633 ) ] ) );
            // Collects first-pass results; k counts the stored strings and is also the next free
            // index.
            String[] astring = new String[ (int) ( (long) 506421750 ^ 506421724 ) ];
            int k = (int) ( (long) 211104511 ^ 211104511 );
            String s = "";
            int length = ""
                    .length();
            // The first chunk is 32 chars long; every later length is read from the data itself.
            int l = (int) ( (long) -603816253 ^ -603816221 );
            // Starts at -1 (a value XORed with its own complement), so the increment below makes
            // the first chunk begin at index 0.
            int i1 = (int) ( (long) 474942532 ^ -474942533 );

            // each chunk of the packed table is prefixed by its length
            outer:
            while ( true ) {
                i1++;
                // Takes l chars from i1; substring throws if fewer remain, which ends class init
                // through the catch.
                String s1 = s.substring( i1, i1 + l );
                // Nonzero marker for the first segment, whose chunks go through the default branch
                // of the switch.
                int j1 = (int) ( (long) 1158652479 ^ -1158652480 );

                if ( assertionsDisabled ) {
                    throw null;
                }

                do {
                    // ISO-8859-1 turns each char from 0 to 255 into exactly one byte, so the chars
                    // carry raw ciphertext; the plaintext goes through decodeUtf8 and is interned
                    // so equal strings share one instance.
                    String s2 = decodeUtf8( cipher.doFinal( s1.getBytes( "ISO-8859-1" ) ) ).intern();

                    switch ( j1 ) {
                    // Second segment: after storing the chunk, if data remains, the char at i1 is
                    // the next chunk length and the switch break leads to the increment at the
                    // loop end, which skips that length char.
                    case 0:
                        astring[ k++ ] = s2;
                        if ( ( i1 += l ) < length ) {
                            l = s.charAt( i1 );
                            if ( assertionsDisabled ) {
                                throw null;
                            }
                            break;
                        }

                        // Once the second segment is used up, the collected strings are published
                        // and the decrypted cache is created with matching size.
                        encryptedStrings = astring;
                        decryptedStrings = new String[ (int) ( (long) -1476630618 ^ -1476630644 ) ];
                        if ( assertionsDisabled ) {
                            throw null;
                        }

                        // Created only after both segments decoded without error.
                        logger = LogManager.getLogger();
                        // Leaves both loops; initialisation is complete.
                        break outer;
                    // First segment: after storing, continue outer restarts with j1 reset to its
                    // nonzero marker, and the i1++ there skips the length char.
                    default:
                        astring[ k++ ] = s2;
                        if ( ( i1 += l ) < length ) {
                            l = s.charAt( i1 );
                            if ( assertionsDisabled ) {
                                throw null;
                            }
                            continue outer;
                        }

                        // First segment exhausted: the second packed segment takes its place, with
                        // chunk length 16 and index -1 so the next increment starts it at 0.
                        s = "";
                        length = ""
                                .length();
                        l = (int) ( (long) 548121827 ^ 548121843 );
                        i1 = (int) ( (long) -1265870831 ^ 1265870830 );
                        break;
                    }

                    // Steps past the length char, or from -1 to 0 at a segment start, and sets j1
                    // to 0 so every later chunk is handled by case 0.
                    i1++;
                    s1 = s.substring( i1, i1 + l );
                    j1 = (int) ( (long) -1306044287 ^ -1306044287 );
                } while ( !assertionsDisabled );

                throw null;
            }
        } catch ( Throwable throwable ) {
            throw rethrow( throwable );
        }
    }

    public DataSerializer() {
        // Passes a string from lookupString4 to the String constructor, so both constructors end
        // in BaseSerializer(String).
        this( lookupString4( (int) ( (long) -1236271880 ^ -1236289475 ), 0x343340f1883f304cL ^ 0x73419cd4d5af29beL ^ ( key ^ ( 0x85d2e01a319c2721L ^ 0x85d2b74bdb2742bbL ) ) ) );
    }

    public DataSerializer(String s) {
        // source and pendingTag stay null here, so setSource must run before writeContent writes
        // anything.
        super( s );
    }

    @Override
    public void writeContent(CompoundTag compoundtag) {
        // Base for this method's lookup arguments; it changes with key, so every key string below
        // depends on the class-wide value.
        long i = key ^ ( 0x354d5a450961b1c7L ^ 0x354d5868d9ab2d36L );

        try {
            // Without a Scoreboard nothing is put into compoundtag: a warning is logged and the
            // method returns normally, leaving the tag as given.
            if ( source == null ) {
                DataSerializer.logger.warn( lookupString5( (int) ( (long) 895753562 ^ 895776985 ), 0xb55b74bff94a9b10L ^ 0x8e0fce0171f4daf8L ^ i ) );
                if ( assertionsDisabled ) {
                    throw null;
                }

                return;
            }

            // Sections are written in order: slots, then bindings, then groups, each as a new
            // ListTag built from source.
            compoundtag.put( lookupString6( (int) ( (long) -1683731701 ^ -1683727529 ), 0x95d5df9a03e9445bL ^ 0xf7722fcce64af05aL ^ i ), serializeLayers() );
            compoundtag.put( lookupString7( (int) ( (long) 1090238533 ^ 1090249135 ), 0x2b19d4575312af1aL ^ 0x54ec6aff19acd29aL ^ i ), serializeItems() );
            compoundtag.put( lookupString8( (int) ( (long) 1121445758 ^ 1121434772 ), 0xa455d7813486905aL ^ 0x94106c145184efefL ^ i ), serializeGroups() );
            // Adds the numbered-slot compound only when at least one of the 19 positions holds a
            // slot.
            writeNumbered( compoundtag );
        } catch ( FlashyException flashyexception ) {
            // toDataException returns its argument, so the same FlashyException reaches the caller
            // unchanged.
            throw toDataException( flashyexception );
        }
    }

    /**
     * Builds one compound per slot from source.getSlots() in iteration order, holding name, type
     * key, label and category name; the list can be shorter than the slot collection because
     * typeless slots are left out.
     */
    protected ListTag serializeLayers() {
        long i = key ^ ( 0x5b7cbca7b968f9b9L ^ 0x5b7cef5a3057ba60L );
        ListTag nbttaglist = new ListTag();
        Iterator iterator = source.getSlots().iterator();

        if ( assertionsDisabled ) {
            throw null;
        }

        while ( iterator.hasNext() ) {
            Slot slot = (Slot) iterator.next();

            // Skipping typeless slots also keeps getKey() from being called on null.
            if ( slot.getType() != null ) {
                CompoundTag nbttagcompound = new CompoundTag();

                nbttagcompound.put(
                    lookupString9( (int) ( (long) 395552955 ^ 395573223 ), 0x648ad126e319ce90L ^ 0x6702ad9a81f3eab5L ^ i ),
                    slot.getName()
                );
                nbttagcompound.put(
                    lookupString10( (int) ( (long) -1136703108 ^ -1136714720 ), 0x7b0757b7101c58deL ^ 0x14b39f78024f76f4L ^ i ),
                    slot.getType().getKey()
                );
                nbttagcompound.put(
                    lookupString11( (int) ( (long) -1264521009 ^ -1264535663 ), 0x99393b4521d039d9L ^ 0x8353cd7b053285c7L ^ i ),
                    slot.getLabel()
                );
                // getCategory() is dereferenced without a check, so every slot that has a type is
                // expected to have a category.
                nbttagcompound.put(
                    lookupString12( (int) ( (long) -159821925 ^ -159835168 ), 0xdd70bef5ceba3346L ^ 0xf4107f59c08e9c4dL ^ i ),
                    slot.getCategory().getName()
                );
                nbttaglist.add( nbttagcompound );
            }
        }

        return nbttaglist;
    }

    /**
     * One compound per binding that has a slot: binding name, the slot's name, points and the
     * locked flag; bindings without a slot are not written.
     */
    protected ListTag serializeItems() {
        long i = key ^ ( 0xbdacc9d2fa7e3384L ^ 0xbdacc329dcf90abcL );
        ListTag nbttaglist = new ListTag();
        Iterator iterator = source.getAllBindings().iterator();

        if ( assertionsDisabled ) {
            throw null;
        }

        while ( iterator.hasNext() ) {
            Binding binding = (Binding) iterator.next();

            if ( binding.getSlot() != null ) {
                CompoundTag nbttagcompound = new CompoundTag();

                nbttagcompound.put(
                    lookupString0( (int) ( (long) 180412725 ^ 180395400 ), 0x387e26f50267312aL ^ 0x483182c26ce94c30L ^ i ),
                    binding.getName()
                );
                // The slot is stored by name, not by object; readBindings resolves it again with
                // getSlotByName.
                nbttagcompound.put(
                    lookupString1( (int) ( (long) -1683822876 ^ -1683828764 ), 0xac018de8bd3c94adL ^ 0x990e9c0d16223c03L ^ i ),
                    binding.getSlot().getName()
                );
                nbttagcompound.put(
                    lookupString2( (int) ( (long) -1686604579 ^ -1686630479 ), 0x2ca6c4b242762060L ^ 0x1c0ee224a4b55abfL ^ i ),
                    binding.getPoints()
                );
                nbttagcompound.put(
                    lookupString3( (int) ( (long) 132273276 ^ 132277217 ), 0xbd66b00459a4907dL ^ 0xca2c22609d3f264cL ^ i ),
                    binding.isLocked()
                );
                nbttaglist.add( nbttagcompound );
            }
        }

        return nbttaglist;
    }

    /**
     * One compound per group from source.getGroups(), holding name, display name, optional
     * alignment, prefix, suffix, two flags, visibility and collision names, and a nested list of
     * member names.
     */
    protected ListTag serializeGroups() {
        long i = key ^ ( 0xf06cc1b1de0182ccL ^ 0xf06ce5492853972eL );
        ListTag nbttaglist = new ListTag();
        Iterator iterator = source.getGroups().iterator();

        if ( assertionsDisabled ) {
            throw null;
        }

        while ( iterator.hasNext() ) {
            Group group = (Group) iterator.next();
            CompoundTag nbttagcompound = new CompoundTag();

            nbttagcompound.put(
                lookupString15( (int) ( (long) 1627210882 ^ 1627200478 ), 0x31e0f2882302c6fdL ^ 0x3268f9313e85b4e3L ^ i ),
                group.getName()
            );
            nbttagcompound.put(
                lookupString16( (int) ( (long) -1264888863 ^ -1264905025 ), 0x13abdd225f963717L ^ 0x9c15c190419dd32L ^ i ),
                group.getDisplayName()
            );
            // A negative alignment index omits this key entirely instead of writing a name for it.
            if ( group.getAlignment().getIndex() >= 0 ) {
                nbttagcompound.put(
                    lookupString17( (int) ( (long) -1357014480 ^ -1357016337 ), 0x82e469860d702509L ^ 0xa17aff082ef800a7L ^ i ),
                    group.getAlignment().getName()
                );
                if ( assertionsDisabled ) {
                    throw null;
                }
            }

            nbttagcompound.put(
                lookupString18( (int) ( (long) 1366772899 ^ 1366758421 ), 0x42f5ac1b3005427fL ^ 0x4b106e18cc9cb7a2L ^ i ),
                group.getPrefix()
            );
            nbttagcompound.put(
                lookupString19( (int) ( (long) 1466432172 ^ 1466414755 ), 0x32809e163559b959L ^ 0x65025b329212d83aL ^ i ),
                group.getSuffix()
            );
            nbttagcompound.put(
                lookupString20( (int) ( (long) 1241408070 ^ 1241409527 ), 0xc5132e87110bf70fL ^ 0xae1fe6b5be2c5fdcL ^ i ),
                group.isFriendlyFire()
            );
            nbttagcompound.put(
                lookupString21( (int) ( (long) -987927442 ^ -987933243 ), 0x6af243dacda206e3L ^ 0x688fdb9aac7e1202L ^ i ),
                group.canSeeInvisible()
            );
            // Visibility and collision are stored through their name fields; readEntries maps them
            // back with Group.Visibility.byName.
            nbttagcompound.put(
                lookupString22( (int) ( (long) 1387635676 ^ 1387638783 ), 0x5eafb8e795062fecL ^ 0x4b2d37af28b80ea7L ^ i ),
                group.getVisibility().name
            );
            nbttagcompound
                .put(
                    lookupString23( (int) ( (long) -2064626124 ^ -2064622535 ), 0x3c0c853173d0eacfL ^ 0x794a135c4ec9d5bcL ^ i ),
                    group.getCollision().name
                );
            // Member names become StringTags in getNames() order.
            ListTag nbttaglist1 = new ListTag();
            Iterator iterator1 = group.getNames().iterator();

            if ( assertionsDisabled ) {
                throw null;
            }

            while ( iterator1.hasNext() ) {
                String s = (String) iterator1.next();

                nbttaglist1.add( new StringTag(s) );
            }

            nbttagcompound.put(
                lookupString24( (int) ( (long) -787988915 ^ -787993625 ), 0xdd7ef53d94db7d31L ^ 0xd9f50be267c5c5f5L ^ i ),
                nbttaglist1
            );
            nbttaglist.add( nbttagcompound );
            if ( assertionsDisabled ) {
                throw null;
            }
        }

        return nbttaglist;
    }

    /**
     * Scans positions 0 to 18 (the bound evaluates to 19) with source.getSlot(j); each filled
     * position adds an entry whose key is a fixed prefix followed by j and whose value is the slot
     * name. Example: slots at 0 and 5 give two entries, keyed prefix + "0" and prefix + "5".
     */
    protected void writeNumbered(CompoundTag compoundtag) {
        long i = key ^ ( 0xe46e324347f02d21L ^ 0xe46e7d7d563b53d5L );
        CompoundTag nbttagcompound1 = new CompoundTag();
        // Set once any position holds a slot; decides whether the compound is attached.
        boolean flag = false;
        int j = (int) ( (long) -2142063578 ^ -2142063578 );

        if ( assertionsDisabled ) {
            throw null;
        }

        while ( j < (int) ( (long) 1745919319 ^ 1745919300 ) ) {
            Slot slot = source.getSlot( j );

            if ( slot != null ) {
                nbttagcompound1.put(
                    (new StringBuilder(
                            lookupString14( (int) ( (long) 1302570132 ^ 1302582036 ), 0xe1340e981656e26cL ^ 0xe7c8869f40c5539bL ^ i )
                        )
                    ).append( j )
                        .toString(),
                    slot.getName()
                );
                flag = true;
            }

            j++;
        }

        // nothing is written when no slot is set
        if ( !flag ) {
            return;
        }

        if ( assertionsDisabled ) {
            throw null;
        }

        // The compound goes under its own key on the caller's tag, beside the three lists.
        compoundtag.put(
            lookupString13( (int) ( (long) -1731585049 ^ -1731577782 ), 0x7c4e023ca43bcd8cL ^ 0xbe04230a9ba287fL ^ i ),
            nbttagcompound1
        );
        if ( assertionsDisabled ) {
            throw null;
        }
    }

    /**
     * Stores the Scoreboard and, if readContent ran earlier without one, replays that tag into it
     * now.
     */
    public void setSource(Scoreboard scoreboard) {
        long i = key ^ ( 0xf3c9942382e5b315L ^ 0xf3c9aff360047499L );

        source = scoreboard;
        // pendingTag is not cleared afterwards, so each later setSource call reads the same tag
        // again into the new Scoreboard.
        if ( pendingTag == null ) {
            return;
        }

        readContent( pendingTag );
        if ( assertionsDisabled ) {
            throw null;
        }
    }

    @Override
    public void readContent(CompoundTag compoundtag) {
        long i = key ^ ( 0x4a392525d197c7bbL ^ 0x4a395a9ed960a200L );

        try {
            // A tag arriving before setSource replaces any earlier pending one; only the latest is
            // replayed.
            if ( source == null ) {
                // kept until a source is set
                pendingTag = compoundtag;
                if ( assertionsDisabled ) {
                    throw null;
                }

                return;
            }

            // readRecords runs first, so slots it adds are in source before readBindings and
            // readNumbered look slots up by name.
            readRecords( compoundtag.getList( lookupString42( (int) ( (long) -996159814 ^ -996170392 ), 0xbb0e6312959d1826L ^ 0x8cf48cf9a7c02edeL ^ i ), (int) ( (long) -175109327 ^ -175109317 ) ) );
            readBindings( compoundtag.getList( lookupString43( (int) ( (long) 384097892 ^ 384087636 ), 0x6dff5bcfa1f61c89L ^ 0x784d81f154b32995L ^ i ), (int) ( (long) -312752653 ^ -312752647 ) ) );
            // The numbered compound is optional and is read only when hasKey finds it with the
            // given type id; writeNumbered likewise omits it when no position is set.
            if ( compoundtag.hasKey( lookupString44( (int) ( (long) -274965408 ^ -274978923 ), 0x6b8d2b13eb8edc09L ^ 0x55a9f2e337597ac8L ^ i ), (int) ( (long) -134548900 ^ -134548906 ) ) ) {
                readNumbered( compoundtag.getCompound( lookupString45( (int) ( (long) 2097732724 ^ 2097741785 ), 0x3a1819685de3ee13L ^ 0x4db669e1495e10afL ^ i ) ) );
                if ( assertionsDisabled ) {
                    throw null;
                }
            }

            // Without the group list the method returns here; records, bindings and numbered slots
            // read above stay applied.
            if ( !compoundtag.hasKey( lookupString46( (int) ( (long) 1780719092 ^ 1780715049 ), 0xdfedbdbe8942c550L ^ 0xbcf4b16e02858ba8L ^ i ), (int) ( (long) -1614880053 ^ -1614880062 ) ) ) {
                return;
            }

            readEntries( compoundtag.getList( lookupString47( (int) ( (long) -1480750372 ^ -1480732362 ), 0x605bc1bedc65bac4L ^ 0x501e07bd615a3c3bL ^ i ), (int) ( (long) 2005716025 ^ 2005716019 ) ) );
        } catch ( FlashyException flashyexception ) {
            // Same identity pass-through as in writeContent.
            throw toDataException( flashyexception );
        }

        if ( assertionsDisabled ) {
            throw null;
        }
    }

    /**
     * Creates a group per compound with source.addGroup; when Flags.isEnabled() is true it then
     * applies display name, optional alignment, prefix, suffix, optional flags, visibility and
     * collision, and finally attaches member names.
     */
    protected void readEntries(ListTag nbttaglist) {
        long i = key ^ ( 0xcd08fee868d294a8L ^ 0xcd08e71946821655L );
        // flag is true when Flags.isEnabled() returns false; it selects the reduced branch below
        // and also skips the name truncation.
        boolean flag = !Flags.isEnabled();
        int j = (int) ( (long) 1171802503 ^ 1171802503 );
        // with the flag set, the first entry is read before the size is checked
        boolean flag1 = !flag;

        while ( true ) {
            // flag1 is true from the second pass on, so from then the loop stops once j reaches
            // the list size.
            if ( flag1 && j >= nbttaglist.size() ) {
                return;
            }

            CompoundTag nbttagcompound = nbttaglist.getCompound( j );
            String s = nbttagcompound.getString(
                lookupString25( (int) ( (long) 756890827 ^ 756900759 ), 0x6a0b27f60d21cde7L ^ 0x69831146c8a428e6L ^ i )
            );

            // Only when Flags is enabled are names over 16 chars cut to their first 16; a 20-char
            // name keeps chars 0 to 15.
            if ( !flag && s.length() > (int) ( (long) 865040683 ^ 865040699 ) ) {
                s = s.substring( (int) ( (long) -1694368043 ^ -1694368043 ), (int) ( (long) -1403453434 ^ -1403453418 ) );
                if ( assertionsDisabled ) {
                    throw null;
                }
            }

            Group group = source.addGroup(s);
            String s1 = nbttagcompound.getString(
                lookupString26( (int) ( (long) -537538733 ^ -537530398 ), 0x4c659ba19d3a507L ^ 0x756e7c5af52f3fd3L ^ i )
            );

            // Reduced branch: no display name or option is set on the group, and member names are
            // attached only when the second string is empty.
            if ( flag ) {
                if ( s1.length() != 0 ) {
                    if ( assertionsDisabled ) {
                        throw null;
                    }

                    Group.Visibility.byName(
                        nbttagcompound.getString(
                            lookupString38( (int) ( (long) -874289785 ^ -874285174 ), 0x11bb54869197ab74L ^ 0x54fdffe2748c0318L ^ i )
                        )
                    );
                } else {
                    attachNames(
                        group,
                        nbttagcompound.getList(
                            lookupString39( (int) ( (long) -1068885133 ^ -1068863997 ), 0xf6c270c22718108L ^ 0x2138624dd159ce08L ^ i ),
                            (int) ( (long) -1966139982 ^ -1966139974 )
                        )
                    );
                }
            } else {
                // Display names over 32 chars are cut to substring(0, 32).
                if ( s1.length() > (int) ( (long) -29756351 ^ -29756319 ) ) {
                    if ( assertionsDisabled ) {
                        throw null;
                    }

                    s1 = s1.substring( (int) ( (long) 2044627367 ^ 2044627367 ), (int) ( (long) 583363364 ^ 583363332 ) );
                }

                group.setDisplayName(s1);
                // Each optional field is guarded by hasKey with a type id, so a missing key leaves
                // that group property as addGroup created it.
                if ( nbttagcompound.hasKey(
                                             lookupString27( (int) ( (long) 669672652 ^ 669663482 ), 0x19f1654d15b60468L ^ 0x20c3f6f19791a36L ^ i ),
                                             (int) ( (long) 1738125017 ^ 1738125009 )
                                         ) ) {
                    if ( assertionsDisabled ) {
                        throw null;
                    }

                    group.setAlignment( Alignment.byName( nbttagcompound.getString( lookupString28( (int) ( (long) -1264764763 ^ -1264766854 ), 0x8ab13bca242f8929L ^ 0xa92f904ddfa53b98L ^ i ) ) ) );
                    if ( assertionsDisabled ) {
                        throw null;
                    }
                }

                // Prefix and suffix have no hasKey guard and are set for every entry in this
                // branch.
                group.setPrefix(
                    nbttagcompound.getString( lookupString29( (int) ( (long) 2127321618 ^ 2127318466 ), 0x26be96f699a3181fL ^ 0xee9d6c1d24bb5b7L ^ i ) )
                );
                group.setSuffix(
                    nbttagcompound.getString( lookupString30( (int) ( (long) -1505743616 ^ -1505734963 ), 0x258dbab5a72f055dL ^ 0x5cdc2e855d375cecL ^ i ) )
                );
                if ( nbttagcompound.hasKey(
                                             lookupString31( (int) ( (long) -528858709 ^ -528844496 ), 0x504f064a6d3ca2d9L ^ 0x62984589b377a022L ^ i ),
                                             (int) ( (long) 1983838384 ^ 1983838419 )
                                         ) ) {
                    if ( assertionsDisabled ) {
                        throw null;
                    }

                    group.setFriendlyFire( nbttagcompound.getBoolean( lookupString32( (int) ( (long) -831107541 ^ -831108198 ), 0x7eb2b8744623ccaaL ^ 0x15be4d4f3106f366L ^ i ) ) );
                    if ( assertionsDisabled ) {
                        throw null;
                    }
                }

                if ( nbttagcompound.hasKey(
                                             lookupString33( (int) ( (long) 15529105 ^ 15528871 ), 0x18e317def12bbb75L ^ 0x3491abd962f60615L ^ i ),
                                             (int) ( (long) 916989431 ^ 916989332 )
                                         ) ) {
                    if ( assertionsDisabled ) {
                        throw null;
                    }

                    group.setSeeInvisible( nbttagcompound.getBoolean( lookupString34( (int) ( (long) -2059430537 ^ -2059424548 ), 0xbc97adf09f0426deL ^ 0xbeea08b926daa520L ^ i ) ) );
                    if ( assertionsDisabled ) {
                        throw null;
                    }
                }

                if ( nbttagcompound.hasKey(
                                             lookupString35( (int) ( (long) -2071053920 ^ -2071066285 ), 0x6b95e2df947f43d3L ^ 0x204c6125e29dc97cL ^ i ),
                                             (int) ( (long) 558430730 ^ 558430722 )
                                         ) ) {
                    if ( assertionsDisabled ) {
                        throw null;
                    }

                    Group.Visibility optionkind = Group.Visibility.byName(
                        nbttagcompound.getString(
                            lookupString36( (int) ( (long) -1921201257 ^ -1921202252 ), 0x5f98d0b988b11159L ^ 0x4a1a62f8ed0da70dL ^ i )
                        )
                    );

                    // An unknown visibility name yields null from byName, and the group keeps its
                    // current visibility.
                    if ( optionkind != null ) {
                        group.setVisibility( optionkind );
                        if ( assertionsDisabled ) {
                            throw null;
                        }
                    }
                }

                boolean flag2 = nbttagcompound.hasKey(
                    lookupString37( (int) ( (long) 951410872 ^ 951416476 ), 0xb81fe570da52de2eL ^ 0x99fcb6c9c71df271L ^ i ),
                    (int) ( (long) -1363716667 ^ -1363716659 )
                );

                if ( assertionsDisabled ) {
                    throw null;
                }

                if ( flag2 ) {
                    if ( assertionsDisabled ) {
                        throw null;
                    }

                    // Collision is parsed with Group.Visibility.byName and reads the same key the
                    // reduced branch looks up; a null result leaves collision unchanged.
                    Group.Visibility optionkind1 = Group.Visibility.byName(
                        nbttagcompound.getString(
                            lookupString38( (int) ( (long) -874289785 ^ -874285174 ), 0x11bb54869197ab74L ^ 0x54fdffe2748c0318L ^ i )
                        )
                    );

                    if ( optionkind1 != null ) {
                        if ( assertionsDisabled ) {
                            throw null;
                        }

                        group.setCollision( optionkind1 );
                        if ( assertionsDisabled ) {
                            throw null;
                        }
                    }
                }

                // Member names are attached last, after all properties are set.
                attachNames(
                    group,
                    nbttagcompound.getList(
                        lookupString39( (int) ( (long) -1068885133 ^ -1068863997 ), 0xf6c270c22718108L ^ 0x2138624dd159ce08L ^ i ),
                        (int) ( (long) -1966139982 ^ -1966139974 )
                    )
                );
            }

            j++;
            // From here on the size check runs before every read.
            flag1 = true;
        }
    }

    /**
     * Each compound becomes a slot only when its type key is found in AbstractRegistry.BY_KEY; an
     * unknown key skips the record, so no slot of that name is added here.
     */
    protected void readRecords(ListTag nbttaglist) {
        long i = key ^ ( 0x3003f76c64b7604L ^ 0x3007d85bfbaa73cL );
        int j = (int) ( (long) -326747200 ^ -326747200 );

        if ( assertionsDisabled ) {
            throw null;
        }

        while ( j < nbttaglist.size() ) {
            CompoundTag nbttagcompound = nbttaglist.getCompound(j);
            AbstractRegistry unregisteredslotdef = (AbstractRegistry)AbstractRegistry.BY_KEY
                .get(
                    nbttagcompound.getString(
                        lookupString48( (int) ( (long) -1685996837 ^ -1686010740 ), 0x20f49503c89ff06bL ^ 0x635d77bfd5ec2786L ^ i )
                    )
                );

            if ( unregisteredslotdef != null ) {
                String s = nbttagcompound.getString(
                    lookupString49( (int) ( (long) -40797631 ^ -40819427 ), 0xf8335a822ac7952fL ^ 0xfbbb3730b8e323ebL ^ i )
                );

                // Names over 16 chars are cut to their first 16; an 18-char name keeps chars 0 to
                // 15.
                if ( s.length() > (int) ( (long) 1212369187 ^ 1212369203 ) ) {
                    s = s.substring( (int) ( (long) 1337257745 ^ 1337257745 ), (int) ( (long) 466698264 ^ 466698248 ) );
                }

                // The slot is registered under the possibly truncated name.
                Slot slot = source.addSlot(s, unregisteredslotdef);

                slot.setLabel(
                    nbttagcompound.getString( lookupString50( (int) ( (long) 2132916425 ^ 2132934551 ), 0x2d8160d13aacbba9L ^ 0x37eb87e1ee809556L ^ i ) )
                );
                // The category name is mapped through ObjectiveRenderType.byName and set as
                // returned.
                slot.setCategory(
                    ObjectiveRenderType.byName(
                        nbttagcompound.getString(
                            lookupString51( (int) ( (long) 449843278 ^ 449852466 ), 0xc467c0372607a5f3L ^ 0xd989eaeb9138e83fL ^ i )
                        )
                    )
                );
            }

            j++;
        }
    }

    /**
     * For each compound, looks up the slot by name, cuts the owner string to 40 chars, creates the
     * binding with source.bind, then sets points and, if present, the locked flag.
     */
    protected void readBindings(ListTag nbttaglist) {
        long i = key ^ ( 0x15c348ff2633c91dL ^ 0x15c37164a4730dcbL );
        int j = (int) ( (long) -371985905 ^ -371985905 );

        if ( assertionsDisabled ) {
            throw null;
        }

        while ( j < nbttaglist.size() ) {
            CompoundTag nbttagcompound = nbttaglist.getCompound(j);
            // getSlotByName's result goes to bind as it is, including when no slot matches.
            Slot slot = source.getSlotByName(
                nbttagcompound.getString( lookupString52( (int) ( (long) 876477339 ^ 876463075 ), 0x3f18692c2f98cea8L ^ 0x5f1a439008138a81L ^ i ) )
            );
            String s = nbttagcompound.getString(
                lookupString53( (int) ( (long) 270229232 ^ 270205356 ), 0xf66ee5d8f3ccdfb8L ^ 0xf5e6f3029a597c92L ^ i )
            );

            // Owner strings over 40 chars keep their first 40.
            if ( s.length() > (int) ( (long) -1350584306 ^ -1350584282 ) ) {
                s = s.substring( (int) ( (long) 2124421801 ^ 2124421801 ), (int) ( (long) -758051166 ^ -758051190 ) );
            }

            Binding binding = source.bind(s, slot);

            binding.setPoints(
                nbttagcompound.getInt( lookupString54( (int) ( (long) 2115128008 ^ 2115140815 ), 0x896beeddbaa1225bL ^ 0xb6fa2ea84d9ce81aL ^ i ) )
            );
            // This check uses contains without a type id, so any tag type under the key leads to
            // getBoolean.
            if ( nbttagcompound.contains(
                                 lookupString55( (int) ( (long) 211029459 ^ 211050863 ), 0xd63fade64b8368f0L ^ 0x815044b0f1db781eL ^ i )
                             ) ) {
                binding.setLocked(
                    nbttagcompound.getBoolean(
                        lookupString56( (int) ( (long) -1149104595 ^ -1149082991 ), 0x11c4d4f719a31c33L ^ 0x46ab3da1a3fb0cddL ^ i )
                    )
                );
                if ( assertionsDisabled ) {
                    throw null;
                }
            }

            j++;
        }
    }

    /**
     * Mirrors writeNumbered over positions 0 to 18: for each j whose prefixed key exists, the
     * stored name is looked up and source.setSlot(j, slot) is called; positions without a key are
     * left untouched.
     */
    protected void readNumbered(CompoundTag compoundtag) {
        long i = key ^ ( 0xad63aad967d9e2ecL ^ 0xad63ceb11a1d4ab8L );
        int j = (int) ( (long) -1284499423 ^ -1284499423 );

        if ( assertionsDisabled ) {
            throw null;
        }

        while ( j < (int) ( (long) -647636549 ^ -647636568 ) ) {
            if ( compoundtag.hasKey(
                    new StringBuilder( lookupString40( (int) ( (long) -995692974 ^ -995697682 ), 0xf98e8ead693fdca8L ^ 0xb0af50ef9952f9d2L ^ i ) ).append( j ).toString(),
                    (int) ( (long) -1230338019 ^ -1230338027 ) ) ) {
                String s = compoundtag.getString(
                    new StringBuilder( lookupString41( (int) ( (long) -1779036982 ^ -1779008694 ), 0x73a9d65393256df7L ^ 0x75557502a9b90aa0L ^ i ) ).append( j ).toString()
                );
                // As in readBindings, a name with no matching slot still reaches setSlot.
                Slot slot = source.getSlotByName(s);

                source.setSlot( j, slot );
            }

            j++;
        }
    }

    /**
     * Registers each string of the list with source.addAlias under the group's name, in list
     * order; an empty list adds nothing.
     */
    protected void attachNames(Group group, ListTag nbttaglist) {
        int i = (int) ( (long) 1371500966 ^ 1371500966 );

        if ( assertionsDisabled ) {
            throw null;
        }

        while ( i < nbttaglist.size() ) {
            source.addAlias( nbttaglist.getString(i), group.getName() );
            i++;
        }
    }

    /**
     * Maps (i, j) to a table index k from i, the low 15 bits of j (mask 0x7fff) and a fixed
     * constant, and returns decryptedStrings[k], decrypting encryptedStrings[k] on first use. The
     * DES key is the 8 bytes of j taken most significant first, as in the static initializer; once
     * cached, index k returns the same string whatever j later callers pass.
     */
    private static String decrypt(int i, long j) {
        try {
            // An index outside the table throws ArrayIndexOutOfBoundsException, which the outer
            // catch passes on through rethrow.
            int k = i ^ (int) ( j & ( 0xf2d017cb9292891bL ^ 0xf2d017cb9292f6e4L ) ) ^ (int) ( (long) -1563638798 ^ -1563649838 );

            if ( DataSerializer.decryptedStrings[k] == null ) {
                Object[] aobject;

                cached: {
                    try {
                        // Cipher objects keep state between init and doFinal, so each thread gets
                        // its own set, keyed by thread id.
                        Long object = Thread.currentThread().getId();

                        aobject = (Object[]) DataSerializer.cipherCache.get(object);
                        if ( aobject != null ) {
                            break cached;
                        }

                        // Three slots: cipher at 0, key factory at 1, IV spec at 2; a failure
                        // creating them is wrapped in RuntimeException.
                        aobject = new Object[ (int) ( (long) -1173870128 ^ -1173870125 ) ];
                        aobject[ (int) ( (long) 1379739863 ^ 1379739863 ) ] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        aobject[ (int) ( (long) -1539314719 ^ -1539314720 ) ] = SecretKeyFactory.getInstance("DES");
                        aobject[ (int) ( (long) 950159358 ^ 950159356 ) ] = new IvParameterSpec(
                            new byte[(int) ( (long) -1949990273 ^ -1949990281 )]
                        );
                        DataSerializer.cipherCache.put(object, aobject);
                    } catch ( Exception exception ) {
                        throw new RuntimeException("flashy/ym", exception);
                    }

                    if ( assertionsDisabled ) {
                        throw null;
                    }
                }

                byte[] abyte = new byte[ (int) ( (long) 702523805 ^ 702523797 ) ];

                // Key byte 0 is the top byte of j; the loop fills bytes 1 to 7 from the following
                // bytes downward.
                abyte[ (int) ( (long) 1311831667 ^ 1311831667 ) ] = (byte) ( (int) ( j >>> (int) ( (long) -119826727 ^ -119826719 ) ) );
                int l = (int) ( (long) -1130218865 ^ -1130218866 );

                while ( l < (int) ( (long) -1509660837 ^ -1509660845 ) ) {
                    abyte[l] = (byte) ( (int) ( j << l * (int) ( (long) -1348580530 ^ -1348580538 ) >>> (int) ( (long) -2110082518 ^ -2110082542 ) ) );
                    l++;
                    if ( assertionsDisabled ) {
                        throw null;
                    }
                }

                DESKeySpec dkeyspec = new DESKeySpec(abyte);
                // A new key is built and the thread's cipher re-initialised in decrypt mode (2) on
                // every miss, since each string can have its own j.
                SecretKey secretkey = ((SecretKeyFactory) aobject[ (int) ( (long) -1572801667 ^ -1572801668 ) ]).generateSecret(dkeyspec);

                ((Cipher) aobject[ (int) ( (long) -841572688 ^ -841572688 ) ]).init(
                    (int) ( (long) -247574545 ^ -247574547 ),
                    secretkey,
                    (IvParameterSpec) aobject[ (int) ( (long) 456196064 ^ 456196066 ) ]
                );
                // ISO-8859-1 gives back the stored bytes, one per char.
                byte[] abyte1 = DataSerializer.encryptedStrings[k].getBytes("ISO-8859-1");

                // Stored before returning, so later calls with the same k skip DES entirely.
                DataSerializer.decryptedStrings[k] = decodeUtf8( ( (Cipher) aobject[ (int) ( (long) 1231502884 ^ 1231502884 ) ] ).doFinal(abyte1) );
            }

            return DataSerializer.decryptedStrings[k];
        } catch ( Throwable throwable ) {
            throw rethrow( throwable );
        }
    }

    /**
     * Decodes UTF-8 style bytes into chars without validation: masked values below 0xC0 become one
     * char, values below 0xE0 start a two-byte sequence, and others start a three-byte sequence
     * only if two more bytes remain, otherwise the lead byte is dropped. The result has i chars,
     * which can be fewer than the byte count.
     */
    private static String decodeUtf8(byte[] abyte) {
        int i = (int) ( (long) -2007612133 ^ -2007612133 );
        int length;
        char[] achar = new char[ length = abyte.length ];
        int j = (int) ( (long) -253393397 ^ -253393397 );

        while ( j < length ) {
            int k;

            // k is the byte as 0 to 255 (mask 0xFF), so negative Java bytes compare as their
            // unsigned values.
            if ( ( k = (int) ( (long) 1602497602 ^ 1602497725 ) & abyte[j] ) < (int) ( (long) -892641564 ^ -892641756 ) ) {
                achar[ i++ ] = (char) k;
                if ( assertionsDisabled ) {
                    throw null;
                }
            } else if ( k < (int) ( (long) -1328630861 ^ -1328630957 ) ) {
                // Two-byte form: the lead's low 5 bits shifted by 6, ORed with the next byte's low
                // 6 bits; bytes 0xC3 0xA9 give (3 << 6) | 0x29 = 0xE9.
                char c0 = (char) ( (char) ( k & (int) ( (long) -1518471315 ^ -1518471310 ) )
                        << (int) ( (long) -1405904219 ^ -1405904221 ) );

                // No bound check precedes this read, so a two-byte lead in the last position
                // throws ArrayIndexOutOfBoundsException.
                j++;
                char c1 = (char) ( c0 | (char) ( abyte[j] & (int) ( (long) 1977230554 ^ 1977230565 ) ) );

                achar[ i++ ] = c1;
                if ( assertionsDisabled ) {
                    throw null;
                }
            } else if ( j < length - (int) ( (long) 967330930 ^ 967330928 ) ) {
                // Three-byte form: low 4 bits shifted by 12, the next byte's low 6 bits shifted by
                // 6, then the third byte's low 6 bits; 0xE2 0x82 0xAC gives 0x2000 | 0x80 | 0x2C =
                // 0x20AC.
                char c2 = (char) ( (char) ( k & (int) ( (long) 527310155 ^ 527310148 ) )
                        << (int) ( (long) -983329655 ^ -983329659 ) );

                j++;
                char c3 = (char) ( c2 | (char) ( abyte[j] & (int) ( (long) 1231052647 ^ 1231052632 ) )
                        << (int) ( (long) 133807714 ^ 133807716 ) );

                j++;
                char c4 = (char) ( c3 | (char) ( abyte[j] & (int) ( (long) 1024376547 ^ 1024376540 ) ) );

                achar[ i++ ] = c4;
            }

            j++;
            if ( assertionsDisabled ) {
                throw null;
            }
        }

        // Only the first i chars are used, so the unused tail of achar is dropped.
        return new String( achar, (int) ( (long) -142430801 ^ -142430801 ), i );
    }

    /**
     * Identity: returns the same exception, so catch blocks that use it rethrow FlashyException
     * unchanged.
     */
    private static FlashyException toDataException(FlashyException flashyexception) {
        return flashyexception;
    }

    /**
     * Builds the call site for one lookupString method. Its first target is the handle from
     * resolveHandle, made to gather the call's two arguments into an Object[] and prefixed with
     * lookup, the site and s; explicitCastArguments boxes int and long and casts the Object result
     * to String so the target matches the site's (int, long) to String type.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodtype) {
        MutableCallSite mutablecallsite = new MutableCallSite( methodtype );

        try {
            MethodHandle methodhandle = resolveHandle().asCollector( Object[].class, methodtype.parameterCount() );
            Object[] aobject = new Object[ (int) ( (long) 1661516611 ^ 1661516608 ) ];

            aobject[ (int) ( (long) -1630586773 ^ -1630586773 ) ] = lookup;
            aobject[ (int) ( (long) 1862711798 ^ 1862711799 ) ] = mutablecallsite;
            aobject[ (int) ( (long) -1235784347 ^ -1235784345 ) ] = s;
            mutablecallsite.setTarget( MethodHandles.explicitCastArguments( MethodHandles.insertArguments( methodhandle,
                    (int) ( (long) 1549611925 ^ 1549611925 ), aobject ), methodtype ) );
        } catch ( Exception exception ) {
            // A setup failure becomes a RuntimeException naming s and the requested type.
            throw new RuntimeException( new StringBuilder().append( "flashy/ym" ).append( " : " ).append( s ).append( " : " )
                    .append( methodtype.toString() ).toString(), exception );
        }

        if ( assertionsDisabled ) {
            throw null;
        }

        return mutablecallsite;
    }

    // replaces the call site target with the decrypted constant
    private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite mutablecallsite, String s, Object[] aobject) {
        // Unboxes the Integer and Long that bootstrap's handle collected into aobject.
        String s1 = decrypt( ( (Integer) aobject[ (int) ( (long) 901688488 ^ 901688488 ) ] ).intValue(),
                ( (Long) aobject[ (int) ( (long) -261204016 ^ -261204015 ) ] ).longValue() );
        MethodHandle methodhandle = MethodHandles.constant( String.class, s1 );
        Class[] aclass = new Class[ (int) ( (long) -854923045 ^ -854923047 ) ];

        aclass[ (int) ( (long) 616391750 ^ 616391750 ) ] = int.class;
        aclass[ (int) ( (long) 2011555413 ^ 2011555412 ) ] = long.class;
        // The new target drops its int and long arguments and returns s1, so later calls skip
        // decrypt and get this string whatever they pass; s1 is also returned to the call that
        // triggered resolution.
        mutablecallsite.setTarget( MethodHandles.dropArguments( methodhandle, (int) ( (long) -1233675128 ^ -1233675128 ), aclass ) );
        return s1;
    }

    /**
     * Throws its argument typed as T, so checked exceptions pass without wrapping; it never
     * returns, and the RuntimeException return type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Cell 0 caches this method's call site. On first use bindSite runs the handle from
     * bootstrapHandle with a Lookup, a name and lookupType(), and keep stores either the site or
     * the LinkageError, so a failed bind fails every later call the same way. invokeExact needs
     * the exact (int, long) to String shape; serializeItems uses the result as the binding-name
     * key.
     */
    private static String lookupString0(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 0 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 0, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 0, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 1 caches a static handle of bootstrapType() from this class, the same signature as
     * bootstrap; a reflective failure is converted by failure() and cached, so every lookupString
     * bind sees the same error.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 1 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 1, MethodHandles.lookup().findStatic( DataSerializer.class, "", bootstrapType() ), null );
            } catch ( ReflectiveOperationException reflectiveoperationexception ) {
                callsitecache = CallSiteCache.keep( 1, null, CallSiteCache.failure( reflectiveoperationexception ) );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 1, null, linkageerror );
            }
        }

        return (MethodHandle) callsitecache.get();
    }

    /**
     * (Lookup, String, MethodType) returning CallSite, matching bootstrap's parameters.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType( CallSite.class, parameters );
    }

    /**
     * (int, long) to String: the shape each lookupString method invokes with invokeExact and that
     * bindSite checks the site's target against.
     */
    private static MethodType lookupType() {
        Class<?>[] parameters = { int.class, long.class };
        return MethodType.methodType( String.class, parameters );
    }

    /**
     * Same pattern on cell 2; serializeItems uses the result as the key for the bound slot's name.
     */
    private static String lookupString1(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 2 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 2, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 2, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 3; serializeItems stores binding points under this key.
     */
    private static String lookupString2(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 3 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 3, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 3, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 4; key for the binding's locked flag in serializeItems.
     */
    private static String lookupString3(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 4 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 4, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 4, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 5; its string is what the no-argument constructor hands to BaseSerializer.
     */
    private static String lookupString4(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 5 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 5, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 5, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 6; the text writeContent logs when source is null.
     */
    private static String lookupString5(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 6 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 6, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 6, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 7; key of the slot list in writeContent.
     */
    private static String lookupString6(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 7 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 7, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 7, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 8; key of the binding list in writeContent.
     */
    private static String lookupString7(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 8 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 8, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 8, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 9; key of the group list in writeContent.
     */
    private static String lookupString8(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 9 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 9, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 9, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 10; slot-name key inside each serializeLayers compound.
     */
    private static String lookupString9(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 10 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 10, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 10, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 11; key for the slot type's getKey() value.
     */
    private static String lookupString10(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 11 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 11, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 11, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 12; key for the slot label.
     */
    private static String lookupString11(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 12 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 12, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 12, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 13; key for the slot's category name.
     */
    private static String lookupString12(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 13 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 13, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 13, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 14 caches the static handle of resolveType(), the same shape as resolve; bootstrap
     * fetches it for each new site.
     */
    private static MethodHandle resolveHandle() {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 14 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 14, MethodHandles.lookup().findStatic( DataSerializer.class, "", resolveType() ), null );
            } catch ( ReflectiveOperationException reflectiveoperationexception ) {
                callsitecache = CallSiteCache.keep( 14, null, CallSiteCache.failure( reflectiveoperationexception ) );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 14, null, linkageerror );
            }
        }

        return (MethodHandle) callsitecache.get();
    }

    /**
     * (Lookup, MutableCallSite, String, Object[]) returning Object, matching resolve's parameters
     * and result.
     */
    private static MethodType resolveType() {
        Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType( Object.class, parameters );
    }

    /**
     * Cell 15; the key under which writeNumbered attaches its compound.
     */
    private static String lookupString13(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 15 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 15, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 15, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 16; the prefix writeNumbered joins with each position number.
     */
    private static String lookupString14(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 16 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 16, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 16, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 17; group-name key in serializeGroups.
     */
    private static String lookupString15(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 17 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 17, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 17, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 18; display-name key.
     */
    private static String lookupString16(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 18 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 18, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 18, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 19; alignment key, written only for a non-negative index.
     */
    private static String lookupString17(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 19 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 19, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 19, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 20; prefix key.
     */
    private static String lookupString18(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 20 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 20, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 20, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 21; suffix key.
     */
    private static String lookupString19(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 21 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 21, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 21, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 22; friendly-fire flag key.
     */
    private static String lookupString20(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 22 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 22, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 22, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 23; key for the canSeeInvisible flag.
     */
    private static String lookupString21(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 23 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 23, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 23, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 24; visibility-name key.
     */
    private static String lookupString22(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 24 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 24, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 24, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 25; collision-name key.
     */
    private static String lookupString23(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 25 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 25, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 25, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 26; key of the nested member-name list.
     */
    private static String lookupString24(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 26 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 26, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 26, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 27; readEntries reads the group name under this key before truncation.
     */
    private static String lookupString25(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 27 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 27, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 27, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 28; readEntries reads the display string under this key; its emptiness also steers the
     * reduced branch.
     */
    private static String lookupString26(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 28 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 28, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 28, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 29; presence check for alignment in readEntries.
     */
    private static String lookupString27(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 29 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 29, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 29, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 30; alignment name passed to Alignment.byName.
     */
    private static String lookupString28(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 30 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 30, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 30, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 31; prefix read in readEntries.
     */
    private static String lookupString29(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 31 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 31, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 31, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 32; suffix read in readEntries.
     */
    private static String lookupString30(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 32 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 32, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 32, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 33; presence check for the friendly-fire flag.
     */
    private static String lookupString31(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 33 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 33, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 33, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 34; friendly-fire value read with getBoolean.
     */
    private static String lookupString32(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 34 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 34, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 34, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 35; presence check for the see-invisible flag.
     */
    private static String lookupString33(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 35 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 35, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 35, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 36; see-invisible value read with getBoolean.
     */
    private static String lookupString34(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 36 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 36, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 36, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 37; presence check for visibility.
     */
    private static String lookupString35(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 37 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 37, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 37, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 38; visibility name passed to Group.Visibility.byName.
     */
    private static String lookupString36(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 38 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 38, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 38, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 39; presence check before collision is read.
     */
    private static String lookupString37(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 39 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 39, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 39, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 40; called from two places in readEntries with identical arguments, so both share one
     * pinned string.
     */
    private static String lookupString38(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 40 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 40, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 40, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 41; member-name list key, read in both branches of readEntries.
     */
    private static String lookupString39(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 41 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 41, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 41, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 42; prefix for the presence check in readNumbered.
     */
    private static String lookupString40(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 42 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 42, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 42, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 43; prefix for reading each position's slot name in readNumbered.
     */
    private static String lookupString41(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 43 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 43, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 43, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 44; key of the list readRecords receives.
     */
    private static String lookupString42(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 44 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 44, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 44, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 45; key of the list readBindings receives.
     */
    private static String lookupString43(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 45 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 45, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 45, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 46; presence check for the numbered compound in readContent.
     */
    private static String lookupString44(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 46 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 46, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 46, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 47; key used to fetch that compound for readNumbered.
     */
    private static String lookupString45(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 47 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 47, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 47, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 48; presence check that decides whether readEntries runs.
     */
    private static String lookupString46(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 48 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 48, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 48, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 49; key of the group list passed to readEntries.
     */
    private static String lookupString47(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 49 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 49, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 49, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 50; type key that readRecords looks up in AbstractRegistry.BY_KEY.
     */
    private static String lookupString48(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 50 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 50, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 50, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 51; slot name read before the 16-char cut.
     */
    private static String lookupString49(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 51 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 51, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 51, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 52; slot label read in readRecords.
     */
    private static String lookupString50(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 52 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 52, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 52, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 53; category name passed to ObjectiveRenderType.byName.
     */
    private static String lookupString51(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 53 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 53, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 53, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 54; slot name that readBindings resolves with getSlotByName.
     */
    private static String lookupString52(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 54 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 54, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 54, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 55; owner string cut to 40 chars in readBindings.
     */
    private static String lookupString53(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 55 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 55, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 55, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 56; points read with getInt.
     */
    private static String lookupString54(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 56 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 56, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 56, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 57; presence check for the locked flag, done with contains.
     */
    private static String lookupString55(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 57 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 57, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 57, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Cell 58, the last index of cells; locked flag read with getBoolean.
     */
    private static String lookupString56(int i, long j) {
        CallSiteCache callsitecache = CallSiteCache.cells.get( 58 );

        if ( callsitecache == null ) {
            try {
                callsitecache = CallSiteCache.keep( 58, CallSiteCache.bindSite( bootstrapHandle(), MethodHandles.lookup(), "", lookupType() ), null );
            } catch ( LinkageError linkageerror ) {
                callsitecache = CallSiteCache.keep( 58, null, linkageerror );
            }
        }

        try {
            return (String) ( (CallSite) callsitecache.get() ).getTarget().invokeExact( i, j );
        } catch ( Throwable throwable ) {
            throw CallSiteCache.pass( throwable );
        }
    }

    /**
     * Holds either one resolved value or one LinkageError per index of cells; indices 0 to 58 are
     * shared by the lookupString methods and the two handle getters.
     */
    private static final class CallSiteCache {

        /**
         * 59 cells; each index is filled at most once, because keep only replaces null.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>( 59 );
        final Object value;
        final LinkageError error;

        CallSiteCache(Object object, LinkageError linkageerror) {
            value = object;
            error = linkageerror;
        }

        /**
         * Publishes a new cell only if none exists, then returns whatever is stored, so threads
         * racing on one index all use the first winner's value or error.
         */
        static CallSiteCache keep(int i, Object object, LinkageError linkageerror) {
            cells.compareAndSet( i, null, new CallSiteCache( object, linkageerror ) );
            return cells.get( i );
        }

        /**
         * Rethrows the stored error on every call, so a failed bind is never retried.
         */
        Object get() {
            if ( error != null ) {
                throw error;
            }

            return value;
        }

        /**
         * Invokes a bootstrap-style handle with (lookup, name, type) and requires a CallSite whose
         * target type equals aobject[2]; an Error passes through, and any other throwable becomes
         * a BootstrapMethodError.
         */
        static Object bindSite(MethodHandle methodhandle, Object... aobject) {
            try {
                Object object = methodhandle.invokeWithArguments( aobject );

                if ( !( object instanceof CallSite ) ) {
                    throw new ClassCastException();
                }

                // aobject[2] is the requested MethodType; a site with any other target type is
                // rejected here, since invokeExact in the lookupString methods would fail on it
                // later.
                if ( !( (CallSite) object ).getTarget().type().equals( aobject[2] ) ) {
                    throw new WrongMethodTypeException();
                }

                return object;
            } catch ( Error error ) {
                throw error;
            } catch ( Throwable throwable ) {
                throw new BootstrapMethodError( throwable );
            }
        }

        static Object bindConstant(MethodHandle methodhandle, Object... aobject) {
            try {
                if ( methodhandle.type().parameterCount() < 2
                        || methodhandle.type().parameterType( 0 ) != MethodHandles.Lookup.class ) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity( (Class<?>) aobject[2] ).invoke( methodhandle.invokeWithArguments( aobject ) );
            } catch ( Error error ) {
                throw error;
            } catch ( Throwable throwable ) {
                throw new BootstrapMethodError( throwable );
            }
        }

        /**
         * Turns a reflective failure into a LinkageError: a LinkageError cause is returned as is;
         * otherwise IllegalAccessException maps to IllegalAccessError, NoSuchMethodException to
         * NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, and anything else to
         * IncompatibleClassChangeError, each keeping the message.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveoperationexception) {
            if ( reflectiveoperationexception.getCause() instanceof LinkageError ) {
                return (LinkageError) reflectiveoperationexception.getCause();
            }

            LinkageError linkageerror = new IncompatibleClassChangeError( reflectiveoperationexception.getMessage() );

            if ( reflectiveoperationexception instanceof IllegalAccessException ) {
                linkageerror = new IllegalAccessError( reflectiveoperationexception.getMessage() );
            }

            if ( reflectiveoperationexception instanceof NoSuchMethodException ) {
                linkageerror = new NoSuchMethodError( reflectiveoperationexception.getMessage() );
            }

            if ( reflectiveoperationexception instanceof NoSuchFieldException ) {
                linkageerror = new NoSuchFieldError( reflectiveoperationexception.getMessage() );
            }

            // The new error's cause is the original cause, or the exception itself when it has
            // none.
            linkageerror.initCause( reflectiveoperationexception.getCause() == null ? reflectiveoperationexception : reflectiveoperationexception.getCause() );
            return linkageerror;
        }

        /**
         * Same unchecked rethrow as the outer rethrow; the lookupString methods use it so any
         * failure from the site's target reaches their caller unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
