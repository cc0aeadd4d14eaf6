/*
 * Implements a command with two keywords: one switches on the game's profiler and remembers the
 * start time and the game counter, the other requires profiling to be on, writes a timestamped
 * text report of the profiler's timing tree, switches profiling off and sends a summary. Every
 * piece of text the command shows or writes comes from an encrypted string table. The static block
 * removes an outer DES layer from the whole table, and decrypt removes a second layer from one
 * entry on demand, using a key derived from seed. Each lookupString method reaches decrypt through
 * a lazily linked MutableCallSite that rebinds itself to the plain string after its first call.
 * LinkCell keeps those links, or their linkage failures, in one shared slot array.
 */
package flashy;

import java.io.File;
import java.io.FileWriter;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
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
 * The only instance state is startTime and startCount. The start keyword writes them and the stop
 * keyword reads them, so both calls must reach the same command instance for the elapsed time and
 * counter difference to mean anything.
 */
public class ReportCommand extends AbstractCommand {

   /**
    * Per-index cache of fully decrypted strings, filled lazily by decrypt. A null slot means that
    * entry has not been asked for yet.
    */
   private static final String[] decodedStrings;

   /**
    * Created as the last step of the static block, after both string tables are ready, and used
    * only when a report file cannot be written.
    */
   private static final Logger log;

   /**
    * Maps a thread id to that thread's cipher, key factory and IV, so that threads never share one
    * Cipher instance, since a Cipher object holds per-operation state.
    */
   private static final Map cipherCache;

   /**
    * Class-wide key from which every method derives its local key. It is declared above the static
    * block, and static initializers run in textual order, so it is set before the block reads it.
    * Moving it below the block would make the block read it before it is assigned.
    */
   private static final long seed = KeyDerivation.create(0xa1b788207ad24321L ^ 0x59a06f6f64dc3345L,
         0x26a0af2adf37e0c6L ^ 0xff001d06492995daL, MethodHandles.lookup().lookupClass())
         .derive(0x268082176769f7f5L ^ 0x2680e27f71982a38L);

   /**
    * Strings left after the static block's outer decryption. Each is still ciphertext for decrypt,
    * which turns it back into bytes with ISO-8859-1 so that every char maps to exactly one byte.
    */
   private static final String[] encodedStrings;

   /**
    * Game counter value recorded by the start keyword. The stop keyword subtracts it from the
    * current counter to get the count for the report.
    */
   private int startCount;

   /**
    * Game time in milliseconds recorded by the start keyword. The stop keyword subtracts it from
    * the current time to get the elapsed value.
    */
   private long startTime;

   // Decrypts the class's string table in two segments.
   static {
      try {
         cipherCache = new HashMap<>((int)((long)1641625215 ^ 1641625202));
         // The block derives its key from seed in the same way each method derives its own, but
         // with its own constant, so this outer layer has a key separate from every entry's inner
         // key.
         long key = seed ^ (0x18085b4b9b9f8955L ^ 0x1808642b147bbea7L);
         // DES in CBC mode with PKCS5 padding, so each chunk must be a whole number of 8-byte
         // blocks with valid padding, or doFinal throws and class initialization fails.
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int)((long)1681043765 ^ 1681043767);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // Builds the DES key bytes from the 64-bit key. The first byte takes the key's top bits
         // through an unsigned shift, and the loop below fills the rest by shifting the key left
         // by a growing amount and then back down, so each byte takes a further slice of the key.
         byte[] keyBytes = new byte[(int)((long)-196594891 ^ -196594883)];
         keyBytes[(int)((long)1124530058 ^ 1124530058)] = (byte)(int)(key >>> (int)((long)-1265227015 ^ -1265227071));

         for(int index = (int)((long)-1531437688 ^ -1531437687); index < (int)((long)-2147399070 ^ -2147399062); ++index) {
            keyBytes[index] = (byte)(int)(key << index * (int)((long)1401976506 ^ 1401976498) >>> (int)((long)1502476129 ^ 1502476121));
         }

         // The cipher is set up once here and reused for every chunk. doFinal resets it to its
         // initialized state, so each chunk decrypts on its own with the same IV.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)((long)36246397 ^ 36246389)]));
         // Collects the decrypted entries in the order they appear across both segments. Their
         // position here becomes the table index that decrypt later computes from an id and a key.
         String[] strings = new String[(int)((long)-94495373 ^ -94495417)];
         int count = (int)((long)358232725 ^ 358232725);
         String data = "";
         int length = data.length();
         // The length of the first chunk is set here. Every later chunk's length is stored in the
         // data itself, as the char just before that chunk.
         int chunkLength = (int)((long)-1533111167 ^ -1533111063);
         // position is incremented before each read, so the first chunk starts one past this
         // starting value rather than at it.
         int position = (int)((long)1557580527 ^ -1557580528);
         boolean lastSegment = false;

         // Reads length-prefixed chunks. After one chunk, position points at the length char of
         // the next chunk, and the pre-increment on the next pass steps over it. When the first
         // segment is used up, the loop resets its state for the second segment and sets
         // lastSegment, so that running out a second time ends the loop.
         while(true) {
            ++position;
            String chunk = data.substring(position, position + chunkLength);
            // Each chunk is decrypted, decoded with decodeChars and interned, so equal strings in
            // the table share one instance.
            strings[count++] = decodeChars(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            // The length char is read only while position is still inside the data. Reaching the
            // end instead falls through to the segment switch or to the exit.
            if ((position += chunkLength) < length) {
               chunkLength = data.charAt(position);
               continue;
            }

            // The exit is checked only after the first segment has been fully read, so both
            // segments are always processed before the table is stored.
            if (lastSegment) {
               break;
            }

            // The second segment restarts with its own first-chunk length and start position.
            // count is not reset, so its entries continue after those of the first segment.
            data = "";
            length = data.length();
            chunkLength = (int)((long)-1907105377 ^ -1907105361);
            position = (int)((long)178564115 ^ -178564116);
            lastSegment = true;
         }

         // Stored only after both segments are decrypted. The lookups therefore see either the
         // full table or, if decryption failed, no class at all.
         encodedStrings = strings;
         // The cache array is allocated separately from the table, so entries start out null and
         // are filled by decrypt.
         decodedStrings = new String[(int)((long)-1895337538 ^ -1895337590)];
         log = LogManager.getLogger();
      } catch (Throwable thrown) {
         // Any failure leaves this block through rethrow. Because it is not an Error, the JVM
         // wraps it in ExceptionInInitializerError, and later uses of the class then fail with
         // NoClassDefFoundError.
         throw rethrow(thrown);
      }
   }

   /**
    * Offers completions only when the argument count equals one fixed value, choosing among two
    * keyword strings through completeFrom. Any other count returns null, which leaves the caller
    * with no suggestions.
    */
   @Override
   public List completeNodes(CommandSender sender, String[] args, Vector32 pos) {
      try {
         // Local key for this method. Each lookup argument is a constant XORed with it, so decrypt
         // receives the same value that the paired constants were built for.
         long key = seed ^ (0xf575e4056df2a7a7L ^ 0xf575fcc27cd80241L);
         List completions;

         try {
            if (args.length == (int)((long)-1342324590 ^ -1342324589)) {
               // The two options are fetched through separate lookup methods. Each call site links
               // once and then returns its cached string on every later completion request.
               String[] options = new String[(int)((long)-378014304 ^ -378014302)];
               options[(int)((long)233133316 ^ 233133316)] = lookupString0((int)((long)-1802694267 ^ -1802687153), 0x92885edf79b45a58L ^ 0xa679a2b05a75ee69L ^ key);
               options[(int)((long)1038373066 ^ 1038373067)] = lookupString1((int)((long)-1132012150 ^ -1132008396), 0xc87f27e33b7155feL ^ 0xcd53c4a6a33f6cbcL ^ key);
               completions = this.completeFrom(args, options);
               return completions;
            }
         } catch (GameException e) {
            // wrapException returns the exception unchanged, so the GameException is rethrown as
            // it is.
            throw wrapException(e);
         }

         // Reached when the argument count does not match, and also read by the caller as "no
         // completions".
         completions = null;
         return completions;
      } catch (Throwable thrown) {
         // Any throwable, checked ones included, leaves through rethrow without being wrapped.
         throw rethrow(thrown);
      }
   }

   // Decodes modified UTF-8 bytes into a string.
   private static String decodeChars(byte[] bytes) {
      // count is the next free char slot and index the current byte. Because count advances once
      // per decoded sequence while index advances by the whole sequence, count never passes index.
      int count = (int)((long)-1118547108 ^ -1118547108);
      int length;
      // Each char uses at least one byte, so the byte count is an upper bound on the char count,
      // and chars never overflows. Only the first count chars become the result.
      char[] chars = new char[length = bytes.length];
      int index = (int)((long)-402261613 ^ -402261613);

      // Each pass reads one lead byte. Its masked value picks a one-, two- or three-byte form, and
      // the branch moves index past any extra bytes before the shared increment at the bottom.
      while(index < length) {
         int value;
         // The byte is masked before the comparisons, since Java bytes are signed and a raw lead
         // byte would compare as negative.
         if ((value = (int)((long)-646539680 ^ -646539617) & bytes[index]) < (int)((long)-1730409675 ^ -1730409483)) {
            chars[count++] = (char)value;
         } else if (value < (int)((long)-591807046 ^ -591807142)) {
            // Two-byte form: the low bits of the lead byte are shifted up to form the high part,
            // and the low bits of the following byte are ORed in.
            char high = (char)((char)(value & (int)((long)335722197 ^ 335722186)) << (int)((long)1816150051 ^ 1816150053));
            ++index;
            chars[count++] = (char)(high | (char)(bytes[index] & (int)((long)-1846684632 ^ -1846684649)));
         } else if (index < length - (int)((long)-1838172179 ^ -1838172177)) {
            // Three-byte form, taken only when two more bytes remain. A lead byte too close to the
            // end writes no char and is skipped by the increment below.
            char high = (char)((char)(value & (int)((long)-2113583623 ^ -2113583626)) << (int)((long)1946889432 ^ 1946889428));
            ++index;
            // The middle byte's low bits are shifted into place below the lead byte's bits, and
            // the final byte's low bits fill the bottom of the char.
            char middle = (char)(high | (char)(bytes[index] & (int)((long)-1929101454 ^ -1929101491)) << (int)((long)1404226526 ^ 1404226520));
            ++index;
            chars[count++] = (char)(middle | (char)(bytes[index] & (int)((long)-533051292 ^ -533051301)));
         }

         // This one increment finishes every form. Multi-byte branches have already advanced past
         // their extra bytes, so this steps past the last byte of the sequence.
         ++index;
      }

      // Example: five bytes holding one two-byte and one three-byte sequence give count 2, so only
      // the first two of the five char slots form the string.
      return new String(chars, (int)((long)2073395288 ^ 2073395288), count);
   }

   /**
    * Appends one line per profiler entry under path, indenting by depth and recursing into each
    * child path with a greater depth. The result is a tree of names with their own and parent
    * percentages, all written into the caller's builder.
    */
   private void appendEntries(int depth, String path, StringBuilder builder) {
      try {
         long key = seed ^ (0x3d2e069334c1baceL ^ 0x3d2e0bb4a6a0d604L);
         // Flags.isActive picks between the guarded path, which bails out on a null or too-short
         // result list, and the path selected below.
         boolean checked = Flags.isActive();
         // Results are looked up by the dotted path built up by the recursion, so a child's lookup
         // key is the parent path, a dot and the child name.
         List entries = Game.getInstance().profiler.getResults(path);
         int index;
         // On the guarded path, a null or too-short list returns with nothing appended, which ends
         // that branch of the recursion quietly.
         if (checked) {
            if (entries == null) {
               return;
            }

            if (entries.size() < (int)((long)-240062819 ^ -240062818)) {
               return;
            }

            index = (int)((long)-1851195191 ^ -1851195192);
         } else {
            index = entries.size();
         }

         // Without the check the first entry is read before the bounds test.
         boolean readFirst = !checked;
         while(readFirst || index < entries.size()) {
            readFirst = false;
            Profiler.TimingEntry entry = (Profiler.TimingEntry)entries.get(index);
            // Each line starts with a format string filled with the depth, followed by one space
            // of indent per depth level.
            String lineFormat = lookupString2((int)((long)39683949 ^ 39684567), 0x3a494474b824d86aL ^ 0x6fc79e3dfcfc170eL ^ key);
            Object[] lineArguments = new Object[(int)((long)2002350798 ^ 2002350799)];
            lineArguments[(int)((long)1329285052 ^ 1329285052)] = depth;
            // String.format uses the default locale, so the formatted numbers on this line and the
            // percentage lines below can differ between machines.
            builder.append(String.format(lineFormat, lineArguments));

            // Indentation grows by one space per level. The recursion passes a larger depth to
            // children, so deeper entries are indented further.
            for(int indent = (int)((long)1062764153 ^ 1062764153); indent < depth; ++indent) {
               builder.append(" ");
            }

            // The name, a separator, the entry's own percentage and the parent percentage are
            // chained onto the same builder, so each line is built in that fixed order.
            StringBuilder named = builder.append(entry.name)
               .append(lookupString3((int)((long)-1963939716 ^ -1963945683), 0x2c07d128265d4f3cL ^ 0x10d548aecfe7b7b6L ^ key));
            String percentFormat = lookupString4((int)((long)-2114997963 ^ -2114997616), 0xaac8ce967391700fL ^ 0xfa32c9a02d1db264L ^ key);
            Object[] percentArguments = new Object[(int)((long)-776528364 ^ -776528363)];
            percentArguments[(int)((long)2112681535 ^ 2112681535)] = entry.percent;
            StringBuilder withPercent = named.append(String.format(percentFormat, percentArguments))
               .append(lookupString5((int)((long)-761217966 ^ -761231342), 0x11a30f61b6aa57d5L ^ 0x7c5e68a8c95aa244L ^ key));
            String parentFormat = lookupString6((int)((long)-1522481108 ^ -1522480247), 0x4d7eb53ab1fa4d0cL ^ 0x1d84b20cef768f67L ^ key);
            Object[] parentArguments = new Object[(int)((long)-1355155042 ^ -1355155041)];
            parentArguments[(int)((long)1830238483 ^ 1830238483)] = entry.parentPercent;
            withPercent.append(String.format(parentFormat, parentArguments))
               .append(lookupString7((int)((long)1216410961 ^ 1216382882), 0x4edc06c60a8d3a17L ^ 0x36e46e537b108930L ^ key));

            // Entries whose name equals this one string are not expanded, which stops the
            // recursion at them. Every other entry is descended into.
            if (!entry.name.equals(lookupString8((int)((long)1271658288 ^ 1271631776), 0xde525c894a21b7cL ^ 0x44979b3062122203L ^ key))) {
               try {
                  // The child path joins the current path and the entry name with a dot, matching
                  // how the profiler is queried above. Example: path "a" and entry "b" give "a.b".
                  this.appendEntries(depth + (int)((long)1379620058 ^ 1379620059), path + "." + entry.name, builder);
               } catch (Exception e) {
                  // A failure inside one subtree is written into the report between two fixed
                  // strings instead of propagating, so the lines already appended and the sibling
                  // entries after it still appear.
                  builder.append(lookupString10((int)((long)-651865551 ^ -651866340), 0xa7aaedb508e82e2cL ^ 0xb6f7cc0c136df2ddL ^ key)).append(e)
                     .append(lookupString9((int)((long)456274601 ^ 456284674), 0x45144e51b7d07beL ^ 0x95fe21e6693aeddL ^ key));
               }
            }

            // Moves to the next sibling. The loop ends when index reaches the list size.
            ++index;
         }
      } catch (Throwable thrown) {
         // Errors outside the per-child catch leave through rethrow unchanged.
         throw rethrow(thrown);
      }
   }

   /**
    * Writes the report for the given elapsed time and count to a new file whose name is a prefix,
    * the current date formatted with a pattern from the table, and a suffix, placed in a directory
    * resolved by Game.getPath.
    */
   private void writeReport(long elapsed, int count) {
      long key = seed ^ (0xc3cb7df65a68d559L ^ 0xc3cb71678f30c387L);
      // The date formatter uses the current time, so two reports written under the same formatted
      // timestamp share a name, and the second FileWriter replaces the first file.
      File file = new File(Game.getInstance().getPath(lookupString12((int)((long)-2143310217 ^ -2143321797), 0x9557c086e795aea2L ^ 0xc19f82069289ba29L ^ key)), new StringBuilder(lookupString15((int)((long)325271559 ^ 325268779), 0x670091e4b40cc987L ^ 0x7710c56cb7c28770L ^ key)).append((new SimpleDateFormat(lookupString14((int)((long)-324697581 ^ -324665470), 0xd205e2ab406488c4L ^ 0xc974b42830c0ce82L ^ key))).format(new Date())).append(lookupString13((int)((long)-542213906 ^ -542224245), 0x92b231bdbf826b36L ^ 0xe49d5a00710df898L ^ key)).toString());
      // Parent directories are created first because FileWriter does not create them and would
      // otherwise fail for a new directory.
      file.getParentFile().mkdirs();

      try {
         // The whole report is built in memory by buildReport before anything is written, so the
         // file receives it in one write call.
         FileWriter writer = new FileWriter(file);
         writer.write(this.buildReport(elapsed, count));
         writer.close();
      } catch (Throwable e) {
         // Write failures are logged with the target path and are not passed to the caller, so the
         // stop keyword goes on to switch off profiling and report success anyway.
         log.error(new StringBuilder(lookupString16((int)((long)-730143284 ^ -730169057), 0x3c3fb3cbd66a7834L ^ 0x7335a421d0eca719L ^ key)).append(file).toString(), e);
      }

   }

   /**
    * Assembles the report text: fixed header lines, one message picked by randomMessage, the
    * elapsed milliseconds, the count, the rate per second, a line with a fixed number, the
    * profiler tree from appendEntries, and a closing line.
    */
   private String buildReport(long elapsed, int count) {
      long key = seed ^ (0x97d900fdd07fbbdfL ^ 0x97d92c37df1493baL);
      StringBuilder builder = new StringBuilder();
      builder.append(lookupString17((int)((long)-1012849250 ^ -1012831834), 0xbe6f448519d8d21dL ^ 0xa4d68bbf05b69b69L ^ key));
      builder.append(lookupString18((int)((long)-931548177 ^ -931534338), 0x10686a870f230d46L ^ 0x77603a16def4d216L ^ key));
      // randomMessage picks from its own list on every call, so two reports over the same interval
      // can still differ in this line.
      builder.append(randomMessage());
      builder.append(lookupString19((int)((long)-42909095 ^ -42917357), 0xab31419bdf08c372L ^ 0xf2d534c62ec02642L ^ key));
      // elapsed and count are appended as raw numbers between a prefix and a suffix string, with
      // no formatting.
      builder.append(lookupString21((int)((long)-1449708749 ^ -1449720303), 0xc7542c5849dc50eeL ^ 0xd34b0191bd84e084L ^ key))
         .append(elapsed)
         .append(lookupString20((int)((long)-54558214 ^ -54533658), 0x8e9f910fba38b321L ^ 0x8f1b154f92bed673L ^ key));
      builder.append(lookupString23((int)((long)195326496 ^ 195322300), 0x128923b344e0fd9eL ^ 0x7d0b7fba4edbeb68L ^ key))
         .append(count)
         .append(lookupString22((int)((long)661018345 ^ 661017801), 0xe2840c004cceaa30L ^ 0x9d59bf3d62f32d69L ^ key));
      StringBuilder rateLine = builder.append(lookupString24((int)((long)265653710 ^ 265677600), 0xda05b073f79d67c4L ^ 0x993d698948a6844eL ^ key));
      String rateFormat = lookupString25((int)((long)-1210184630 ^ -1210160577), 0x40567577765484ecL ^ 0x62fbc2b7ae50e7d3L ^ key);
      Object[] rateArguments = new Object[(int)((long)-872343550 ^ -872343549)];
      // The rate divides count by elapsed seconds in float arithmetic. Example: count 200 over
      // elapsed 10000 ms gives 200 / 10.0 = 20.0. An elapsed of 0 gives a divisor of 0.0F, so the
      // value is Infinity, or NaN when count is also 0, and no exception is thrown.
      rateArguments[(int)((long)-568228965 ^ -568228965)] = count / (elapsed / 1000.0F);
      // The rate is passed through a format string taken from the table, so its precision is set
      // by that string rather than by this code.
      rateLine.append(String.format(rateFormat, rateArguments))
         .append(lookupString27((int)((long)1159815078 ^ 1159791480), 0x881d4a927e56c943L ^ 0xa6fbd1a8f2c690eaL ^ key))
         .append((int)((long)546734243 ^ 546734263))
         .append(lookupString26((int)((long)1493405259 ^ 1493413212), 0x74ee6f2aaa87c8ffL ^ 0x6d732aeb52d0ee85L ^ key));
      builder.append(lookupString28((int)((long)781931435 ^ 781917587), 0xd36959bd379672f0L ^ 0xecd1a54ca157399cL ^ key));
      // The tree starts at depth zero from a root path taken from the table. Every child path is
      // built from it with dots in appendEntries.
      this.appendEntries((int)((long)958566061 ^ 958566061), lookupString29((int)((long)1911107594 ^ 1911106228), 0xb8c621948e882467L ^ 0xaeba606d61013babL ^ key), builder);
      builder.append(lookupString30((int)((long)-538355582 ^ -538351869), 0xcd3a0205972740c0L ^ 0xf9308f500fa3fa08L ^ key));
      return builder.toString();
   }

   /**
    * The command name comes from the encrypted table. The key is computed inline because this
    * method performs only one lookup.
    */
   @Override
   public String getName() {
      return lookupString11((int)((long)-1335297486 ^ -1335313487), 0x45cd14aff2a0ff85L ^ 0x2ec66f101ab7291aL ^ (seed ^ (0xcee30b546b91e51aL ^ 0xcee32d74e0a5df24L)));
   }

   /**
    * Fills an array with messages from the table and returns the one at System.nanoTime() modulo
    * the array length, or a fallback string if that index fails.
    */
   private static String randomMessage() {
      long key = seed ^ (0x38a0de13e4fd25e4L ^ 0x38a0ba0b306345dbL);
      String[] messages = new String[(int)((long)47123694 ^ 47123680)];
      messages[(int)((long)1588839364 ^ 1588839364)] = lookupString32((int)((long)-1280074512 ^ -1280063001), 0x6cf632542321191eL ^ 0x3b91bc7d48dc8106L ^ key);
      messages[(int)((long)-1232579081 ^ -1232579082)] = lookupString33((int)((long)-103094625 ^ -103111305), 0x3f7c250075ba69c5L ^ 0x7db77f7c2e69e71fL ^ key);
      messages[(int)((long)235169971 ^ 235169969)] = lookupString34((int)((long)-1584804451 ^ -1584807798), 0xaae46ae201fdee6L ^ 0x32829d7d5b109ec4L ^ key);
      messages[(int)((long)-1631138082 ^ -1631138083)] = lookupString35((int)((long)2137618118 ^ 2137615785), 0x202c840ec2a93b37L ^ 0x7be3f5eb900c6d6bL ^ key);
      messages[(int)((long)2010970712 ^ 2010970716)] = lookupString36((int)((long)873837502 ^ 873850167), 0xf18554053a10c4d9L ^ 0xd6e2c692fb6a5f47L ^ key);
      messages[(int)((long)1333695178 ^ 1333695183)] = lookupString37((int)((long)1261401710 ^ 1261399530), 0x3f61d4e8534af65L ^ 0x5fb575da48fdf9f8L ^ key);
      messages[(int)((long)1967418264 ^ 1967418270)] = lookupString38((int)((long)-1508641791 ^ -1508655088), 0xdeb51a0392f8519fL ^ 0x84d31ea2281128baL ^ key);
      messages[(int)((long)-1623985143 ^ -1623985138)] = lookupString39((int)((long)-1240737268 ^ -1240743184), 0xceac7589ba908a43L ^ 0xcf520d105feadfaaL ^ key);
      messages[(int)((long)-205842132 ^ -205842140)] = lookupString40((int)((long)1694753485 ^ 1694749635), 0xe2c6f0dbf17badecL ^ 0xe2acb107aff0d1cdL ^ key);
      messages[(int)((long)-81884336 ^ -81884327)] = lookupString41((int)((long)-1720673577 ^ -1720653879), 0x1c380179da6d57d5L ^ 0x553c700a31e067f3L ^ key);
      messages[(int)((long)1968280365 ^ 1968280359)] = lookupString42((int)((long)-1504446178 ^ -1504455944), 0x882859ce055ebcb5L ^ 0x8d46d2b7a0e05a6fL ^ key);
      messages[(int)((long)-446791192 ^ -446791197)] = lookupString43((int)((long)-1799159659 ^ -1799147011), 0x6dc9eed6ffa7dad0L ^ 0x6d3bd09392ea6a0L ^ key);
      messages[(int)((long)-1911521536 ^ -1911521524)] = lookupString44((int)((long)-1187101559 ^ -1187117905), 0xfde046fea1fa6ad5L ^ 0xd22dad8453b767d4L ^ key);
      messages[(int)((long)799254664 ^ 799254661)] = lookupString45((int)((long)195926562 ^ 195922403), 0x5767de89860f4671L ^ 0x3e4cf2d40f1f98acL ^ key);

      try {
         // nanoTime may be negative, and Java's % keeps the sign of the dividend, so for example a
         // time of -5 gives a negative index. The resulting ArrayIndexOutOfBoundsException is
         // caught below.
         return messages[(int)(System.nanoTime() % messages.length)];
      } catch (Throwable e) {
         // Fallback used for any failure while picking a message, chiefly a negative index.
         return lookupString46((int)((long)-952231076 ^ -952228535), 0x67d666aabfc3c7feL ^ 0x79abd3459d54b4f5L ^ key);
      }
   }

   /**
    * The fixed arity the command framework reads for this command.
    */
   @Override
   public int arity() {
      return (int)((long)-509448158 ^ -509448159);
   }

   /**
    * The usage text comes from the table through its own call site and is the same for every
    * sender.
    */
   @Override
   public String getUsage(CommandSender sender) {
      return lookupString31((int)((long)-436868104 ^ -436869097), 0x2ed3b88c78618972L ^ 0x4890eb100db49cedL ^ (seed ^ (0x9cd3d353391a68c7L ^ 0x9cd3fcbbb350d385L)));
   }

   /**
    * Returns its argument unchanged. Callers write throw wrapException(e) so that the rethrow sits
    * inside one expression.
    */
   private static Exception wrapException(Exception e) {
      return e;
   }

   // Decrypts one entry of the string table on first use and caches it.
   private static String decrypt(int id, long key) {
      try {
         // The table index mixes the id with the low bits of the key and a constant. The id and
         // key constants at each call are paired, so changing either, or seed, points at a
         // different entry and yields a different DES key.
         int index = id ^ (int)(key & (0x2b61d2540748f88eL ^ 0x2b61d25407488771L)) ^ (int)((long)-441865346 ^ -441867799);
         // Checking the cache first means each entry is decrypted only until its slot is filled.
         // If two threads miss at once, both decrypt and store the same text.
         if (decodedStrings[index] == null) {
            Object[] cipherParts;
            try {
               // The cipher objects are looked up by thread id, so each thread reuses its own set
               // on later calls and never touches another thread's Cipher.
               Long threadId = Thread.currentThread().getId();
               cipherParts = (Object[])cipherCache.get(threadId);
               // A thread's first call creates its cipher, key factory and IV and stores them
               // under its id for reuse.
               if (cipherParts == null) {
                  cipherParts = new Object[(int)((long)1334897288 ^ 1334897291)];
                  cipherParts[(int)((long)1707013315 ^ 1707013315)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipherParts[(int)((long)-1019983253 ^ -1019983254)] = SecretKeyFactory.getInstance("DES");
                  cipherParts[(int)((long)-1275537648 ^ -1275537646)] = new IvParameterSpec(new byte[(int)((long)-841583493 ^ -841583501)]);
                  cipherCache.put(threadId, cipherParts);
               }
            } catch (Exception e) {
               // Failure to create the cipher objects is wrapped in a RuntimeException with a
               // fixed message, which then leaves through the outer rethrow.
               throw new RuntimeException("flashy/mL", e);
            }

            // The DES key is rebuilt from the full 64-bit key on every uncached lookup. The first
            // byte comes from the key's top bits, and the loop fills the rest from further slices
            // of the key.
            byte[] keyBytes = new byte[(int)((long)-1376391954 ^ -1376391962)];
            keyBytes[(int)((long)1844758638 ^ 1844758638)] = (byte)(int)(key >>> (int)((long)208241949 ^ 208241957));

            for(int position = (int)((long)2002854957 ^ 2002854956); position < (int)((long)-1293166486 ^ -1293166494); ++position) {
               keyBytes[position] = (byte)(int)(key << position * (int)((long)790748588 ^ 790748580) >>> (int)((long)1731605702 ^ 1731605758));
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            // A fresh key is generated and the cipher reinitialized on each call, since each table
            // entry uses its own key.
            SecretKey secretKey = ((SecretKeyFactory)cipherParts[(int)((long)-1950199113 ^ -1950199114)]).generateSecret(spec);
            ((Cipher)cipherParts[(int)((long)-718115054 ^ -718115054)]).init((int)((long)1725175607 ^ 1725175605), secretKey, (IvParameterSpec)cipherParts[(int)((long)314320844 ^ 314320846)]);
            // ISO-8859-1 turns each char back into exactly one byte, undoing the decoding the
            // static block applied to this ciphertext.
            byte[] bytes = encodedStrings[index].getBytes("ISO-8859-1");
            // The result is stored before it is returned, so later lookups of the same index skip
            // the cipher entirely.
            decodedStrings[index] = decodeChars(((Cipher)cipherParts[(int)((long)-1493948461 ^ -1493948461)]).doFinal(bytes));
         }

         return decodedStrings[index];
      } catch (Throwable thrown) {
         // Any failure, checked or not, leaves unwrapped through rethrow.
         throw rethrow(thrown);
      }
   }

   /**
    * The cast to T is unchecked and erased, so the Throwable is thrown as it is, even a checked
    * exception the caller does not declare. The RuntimeException return type lets callers write
    * throw rethrow(e) so that the compiler treats the path as ending.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Returns the first completion option. Slot 0 keeps the linked call site. The first call builds
    * it through the handle from linkHandle0 with the (int, long)String type, and invoking its
    * target then runs the string bootstrap, which rebinds the site to a constant. A LinkageError
    * during linking is stored in the slot, so every later call rethrows it instead of retrying.
    * The other lookup methods work the same way with their own slots.
    */
   private static String lookupString0(int id, long key) {
      LinkCell cell = LinkCell.cells.get(0);
      if (cell == null) {
         try {
            cell = LinkCell.keep(0, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(0, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Slot 1 caches a handle to a static method of this class with the linkType0 shape, which is
    * the shape of bootstrapCallSite. A reflective failure is turned into the matching LinkageError
    * and stored, so every later call throws it again.
    */
   private static MethodHandle linkHandle0() {
      LinkCell cell = LinkCell.cells.get(1);
      if (cell == null) {
         try {
            cell = LinkCell.keep(1, MethodHandles.lookup().findStatic(ReportCommand.class, "", linkType0()), null);
         } catch (ReflectiveOperationException error) {
            cell = LinkCell.keep(1, null, LinkCell.failure(error));
         } catch (LinkageError error) {
            cell = LinkCell.keep(1, null, error);
         }
      }

      return (MethodHandle)cell.get();
   }

   /**
    * The (Lookup, String, MethodType)CallSite shape that LinkCell.site uses, whose third argument
    * it checks the resulting target's type against.
    */
   private static MethodType linkType0() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * The (int, long)String type that every string call site must have. LinkCell.site rejects a
    * site whose target type differs.
    */
   private static MethodType stringSiteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Second completion option, slot 2.
    */
   private static String lookupString1(int id, long key) {
      LinkCell cell = LinkCell.cells.get(2);
      if (cell == null) {
         try {
            cell = LinkCell.keep(2, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Line-prefix format in appendEntries, filled with the depth, slot 3.
    */
   private static String lookupString2(int id, long key) {
      LinkCell cell = LinkCell.cells.get(3);
      if (cell == null) {
         try {
            cell = LinkCell.keep(3, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Text after an entry name in appendEntries, slot 4.
    */
   private static String lookupString3(int id, long key) {
      LinkCell cell = LinkCell.cells.get(4);
      if (cell == null) {
         try {
            cell = LinkCell.keep(4, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Format for an entry's own percentage, slot 5.
    */
   private static String lookupString4(int id, long key) {
      LinkCell cell = LinkCell.cells.get(5);
      if (cell == null) {
         try {
            cell = LinkCell.keep(5, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Text after the own percentage, slot 6.
    */
   private static String lookupString5(int id, long key) {
      LinkCell cell = LinkCell.cells.get(6);
      if (cell == null) {
         try {
            cell = LinkCell.keep(6, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Format for the parent percentage, slot 7.
    */
   private static String lookupString6(int id, long key) {
      LinkCell cell = LinkCell.cells.get(7);
      if (cell == null) {
         try {
            cell = LinkCell.keep(7, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Text after the parent percentage, slot 8.
    */
   private static String lookupString7(int id, long key) {
      LinkCell cell = LinkCell.cells.get(8);
      if (cell == null) {
         try {
            cell = LinkCell.keep(8, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Entry name that appendEntries does not expand, slot 9.
    */
   private static String lookupString8(int id, long key) {
      LinkCell cell = LinkCell.cells.get(9);
      if (cell == null) {
         try {
            cell = LinkCell.keep(9, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Text after an appended subtree error, slot 10.
    */
   private static String lookupString9(int id, long key) {
      LinkCell cell = LinkCell.cells.get(10);
      if (cell == null) {
         try {
            cell = LinkCell.keep(10, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(10, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Text before an appended subtree error, slot 11.
    */
   private static String lookupString10(int id, long key) {
      LinkCell cell = LinkCell.cells.get(11);
      if (cell == null) {
         try {
            cell = LinkCell.keep(11, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(11, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Command name returned by getName, slot 12.
    */
   private static String lookupString11(int id, long key) {
      LinkCell cell = LinkCell.cells.get(12);
      if (cell == null) {
         try {
            cell = LinkCell.keep(12, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(12, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Directory name passed to Game.getPath for reports, slot 13.
    */
   private static String lookupString12(int id, long key) {
      LinkCell cell = LinkCell.cells.get(13);
      if (cell == null) {
         try {
            cell = LinkCell.keep(13, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(13, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * File-name suffix after the formatted date, slot 14.
    */
   private static String lookupString13(int id, long key) {
      LinkCell cell = LinkCell.cells.get(14);
      if (cell == null) {
         try {
            cell = LinkCell.keep(14, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(14, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * SimpleDateFormat pattern for the report file name, slot 15.
    */
   private static String lookupString14(int id, long key) {
      LinkCell cell = LinkCell.cells.get(15);
      if (cell == null) {
         try {
            cell = LinkCell.keep(15, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(15, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * File-name prefix before the date, slot 16.
    */
   private static String lookupString15(int id, long key) {
      LinkCell cell = LinkCell.cells.get(16);
      if (cell == null) {
         try {
            cell = LinkCell.keep(16, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(16, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Log message prefix when a report cannot be written, slot 17.
    */
   private static String lookupString16(int id, long key) {
      LinkCell cell = LinkCell.cells.get(17);
      if (cell == null) {
         try {
            cell = LinkCell.keep(17, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(17, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * First report header string, slot 18.
    */
   private static String lookupString17(int id, long key) {
      LinkCell cell = LinkCell.cells.get(18);
      if (cell == null) {
         try {
            cell = LinkCell.keep(18, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(18, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Second report header string, slot 19.
    */
   private static String lookupString18(int id, long key) {
      LinkCell cell = LinkCell.cells.get(19);
      if (cell == null) {
         try {
            cell = LinkCell.keep(19, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(19, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Text after the random message, slot 20.
    */
   private static String lookupString19(int id, long key) {
      LinkCell cell = LinkCell.cells.get(20);
      if (cell == null) {
         try {
            cell = LinkCell.keep(20, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(20, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Text after the elapsed value, slot 21.
    */
   private static String lookupString20(int id, long key) {
      LinkCell cell = LinkCell.cells.get(21);
      if (cell == null) {
         try {
            cell = LinkCell.keep(21, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(21, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Text before the elapsed value, slot 22.
    */
   private static String lookupString21(int id, long key) {
      LinkCell cell = LinkCell.cells.get(22);
      if (cell == null) {
         try {
            cell = LinkCell.keep(22, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(22, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Text after the count, slot 23.
    */
   private static String lookupString22(int id, long key) {
      LinkCell cell = LinkCell.cells.get(23);
      if (cell == null) {
         try {
            cell = LinkCell.keep(23, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(23, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Text before the count, slot 24.
    */
   private static String lookupString23(int id, long key) {
      LinkCell cell = LinkCell.cells.get(24);
      if (cell == null) {
         try {
            cell = LinkCell.keep(24, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(24, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Text before the rate, slot 25.
    */
   private static String lookupString24(int id, long key) {
      LinkCell cell = LinkCell.cells.get(25);
      if (cell == null) {
         try {
            cell = LinkCell.keep(25, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(25, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Format string for the rate, slot 26.
    */
   private static String lookupString25(int id, long key) {
      LinkCell cell = LinkCell.cells.get(26);
      if (cell == null) {
         try {
            cell = LinkCell.keep(26, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(26, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Text after the fixed number in the rate line, slot 27.
    */
   private static String lookupString26(int id, long key) {
      LinkCell cell = LinkCell.cells.get(27);
      if (cell == null) {
         try {
            cell = LinkCell.keep(27, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(27, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Text between the rate and the fixed number, slot 28.
    */
   private static String lookupString27(int id, long key) {
      LinkCell cell = LinkCell.cells.get(28);
      if (cell == null) {
         try {
            cell = LinkCell.keep(28, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(28, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Text before the profiler tree, slot 29.
    */
   private static String lookupString28(int id, long key) {
      LinkCell cell = LinkCell.cells.get(29);
      if (cell == null) {
         try {
            cell = LinkCell.keep(29, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(29, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Root path for the profiler tree, slot 30.
    */
   private static String lookupString29(int id, long key) {
      LinkCell cell = LinkCell.cells.get(30);
      if (cell == null) {
         try {
            cell = LinkCell.keep(30, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(30, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Closing text of the report, slot 31.
    */
   private static String lookupString30(int id, long key) {
      LinkCell cell = LinkCell.cells.get(31);
      if (cell == null) {
         try {
            cell = LinkCell.keep(31, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(31, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Usage text returned by getUsage, slot 32.
    */
   private static String lookupString31(int id, long key) {
      LinkCell cell = LinkCell.cells.get(32);
      if (cell == null) {
         try {
            cell = LinkCell.keep(32, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(32, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * First entry of randomMessage's list, slot 33.
    */
   private static String lookupString32(int id, long key) {
      LinkCell cell = LinkCell.cells.get(33);
      if (cell == null) {
         try {
            cell = LinkCell.keep(33, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(33, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * randomMessage list entry, slot 34.
    */
   private static String lookupString33(int id, long key) {
      LinkCell cell = LinkCell.cells.get(34);
      if (cell == null) {
         try {
            cell = LinkCell.keep(34, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(34, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * randomMessage list entry, slot 35.
    */
   private static String lookupString34(int id, long key) {
      LinkCell cell = LinkCell.cells.get(35);
      if (cell == null) {
         try {
            cell = LinkCell.keep(35, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(35, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * randomMessage list entry, slot 36.
    */
   private static String lookupString35(int id, long key) {
      LinkCell cell = LinkCell.cells.get(36);
      if (cell == null) {
         try {
            cell = LinkCell.keep(36, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(36, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * randomMessage list entry, slot 37.
    */
   private static String lookupString36(int id, long key) {
      LinkCell cell = LinkCell.cells.get(37);
      if (cell == null) {
         try {
            cell = LinkCell.keep(37, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(37, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * randomMessage list entry, slot 38.
    */
   private static String lookupString37(int id, long key) {
      LinkCell cell = LinkCell.cells.get(38);
      if (cell == null) {
         try {
            cell = LinkCell.keep(38, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(38, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * randomMessage list entry, slot 39.
    */
   private static String lookupString38(int id, long key) {
      LinkCell cell = LinkCell.cells.get(39);
      if (cell == null) {
         try {
            cell = LinkCell.keep(39, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(39, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * randomMessage list entry, slot 40.
    */
   private static String lookupString39(int id, long key) {
      LinkCell cell = LinkCell.cells.get(40);
      if (cell == null) {
         try {
            cell = LinkCell.keep(40, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(40, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * randomMessage list entry, slot 41.
    */
   private static String lookupString40(int id, long key) {
      LinkCell cell = LinkCell.cells.get(41);
      if (cell == null) {
         try {
            cell = LinkCell.keep(41, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(41, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * randomMessage list entry, slot 42.
    */
   private static String lookupString41(int id, long key) {
      LinkCell cell = LinkCell.cells.get(42);
      if (cell == null) {
         try {
            cell = LinkCell.keep(42, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(42, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * randomMessage list entry, slot 43.
    */
   private static String lookupString42(int id, long key) {
      LinkCell cell = LinkCell.cells.get(43);
      if (cell == null) {
         try {
            cell = LinkCell.keep(43, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(43, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * randomMessage list entry, slot 44.
    */
   private static String lookupString43(int id, long key) {
      LinkCell cell = LinkCell.cells.get(44);
      if (cell == null) {
         try {
            cell = LinkCell.keep(44, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(44, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * randomMessage list entry, slot 45.
    */
   private static String lookupString44(int id, long key) {
      LinkCell cell = LinkCell.cells.get(45);
      if (cell == null) {
         try {
            cell = LinkCell.keep(45, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(45, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Last entry of randomMessage's list, slot 46.
    */
   private static String lookupString45(int id, long key) {
      LinkCell cell = LinkCell.cells.get(46);
      if (cell == null) {
         try {
            cell = LinkCell.keep(46, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(46, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Fallback message when picking a random message fails, slot 47.
    */
   private static String lookupString46(int id, long key) {
      LinkCell cell = LinkCell.cells.get(47);
      if (cell == null) {
         try {
            cell = LinkCell.keep(47, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(47, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Slot 48 caches a handle to a static method of this class with the linkType2 shape, which is
    * the shape of bootstrapString. bootstrapCallSite adapts it into each site's first target.
    */
   private static MethodHandle linkHandle1() {
      LinkCell cell = LinkCell.cells.get(48);
      if (cell == null) {
         try {
            cell = LinkCell.keep(48, MethodHandles.lookup().findStatic(ReportCommand.class, "", linkType2()), null);
         } catch (ReflectiveOperationException error) {
            cell = LinkCell.keep(48, null, LinkCell.failure(error));
         } catch (LinkageError error) {
            cell = LinkCell.keep(48, null, error);
         }
      }

      return (MethodHandle)cell.get();
   }

   /**
    * The (Lookup, MutableCallSite, String, Object[])Object shape. Its trailing array is what
    * asCollector in bootstrapCallSite replaces with separate arguments.
    */
   private static MethodType linkType2() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   // Resolves a string call site once and binds it to the decrypted constant.
   private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      // The site's call arguments arrive boxed in the array, the id as an Integer and the key as a
      // Long, and are unboxed to run a normal cached decrypt.
      String value = decrypt(((Integer)arguments[(int)((long)-176708809 ^ -176708809)]).intValue(),
            ((Long)arguments[(int)((long)-1386963908 ^ -1386963907)]).longValue());
      // A constant handle returns the same String on every call with no further work.
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[(int)((long)-1519315550 ^ -1519315552)];
      dropped[(int)((long)151483326 ^ 151483326)] = int.class;
      dropped[(int)((long)863944120 ^ 863944121)] = long.class;
      // Dropping the int and long parameters gives the constant the site's (int, long)String type,
      // so later calls through this site return the string without boxing or decrypting. The
      // returned value serves this first call.
      site.setTarget(MethodHandles.dropArguments(handle, (int)((long)-1426682856 ^ -1426682856), dropped));
      return value;
   }

   /**
    * Error message when no arguments are given, slot 49.
    */
   private static String lookupString47(int id, long key) {
      LinkCell cell = LinkCell.cells.get(49);
      if (cell == null) {
         try {
            cell = LinkCell.keep(49, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(49, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Keyword that switches profiling on, slot 50.
    */
   private static String lookupString48(int id, long key) {
      LinkCell cell = LinkCell.cells.get(50);
      if (cell == null) {
         try {
            cell = LinkCell.keep(50, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(50, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Error when the start keyword has the wrong argument count, slot 51.
    */
   private static String lookupString49(int id, long key) {
      LinkCell cell = LinkCell.cells.get(51);
      if (cell == null) {
         try {
            cell = LinkCell.keep(51, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(51, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Message sent when profiling starts, slot 52.
    */
   private static String lookupString50(int id, long key) {
      LinkCell cell = LinkCell.cells.get(52);
      if (cell == null) {
         try {
            cell = LinkCell.keep(52, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(52, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Keyword that writes the report, slot 53.
    */
   private static String lookupString51(int id, long key) {
      LinkCell cell = LinkCell.cells.get(53);
      if (cell == null) {
         try {
            cell = LinkCell.keep(53, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(53, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Error for an unrecognised keyword, slot 54.
    */
   private static String lookupString52(int id, long key) {
      LinkCell cell = LinkCell.cells.get(54);
      if (cell == null) {
         try {
            cell = LinkCell.keep(54, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(54, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Error when the report keyword has the wrong argument count, slot 55.
    */
   private static String lookupString53(int id, long key) {
      LinkCell cell = LinkCell.cells.get(55);
      if (cell == null) {
         try {
            cell = LinkCell.keep(55, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(55, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Error when the profiler is not enabled, slot 56.
    */
   private static String lookupString54(int id, long key) {
      LinkCell cell = LinkCell.cells.get(56);
      if (cell == null) {
         try {
            cell = LinkCell.keep(56, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(56, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Summary message with the seconds and the count, slot 57, the last of the array's 58 slots.
    */
   private static String lookupString55(int id, long key) {
      LinkCell cell = LinkCell.cells.get(57);
      if (cell == null) {
         try {
            cell = LinkCell.keep(57, LinkCell.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(57, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   // Creates a mutable call site whose first call is routed through bootstrapString.
   private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      // The site starts with the requested (int, long)String type. Its first target is built
      // below, and bootstrapString later replaces it.
      MutableCallSite site = new MutableCallSite(type);

      try {
         // asCollector turns the trailing Object[] into as many separate Object parameters as the
         // site type has. Inserting the leading values and casting then yields the (int,
         // long)String shape, with the int and long boxed on the way in and the Object result cast
         // to String on the way out.
         MethodHandle handle = linkHandle1().asCollector(Object[].class, type.parameterCount());
         // The leading values are the lookup, the site itself and the name. Passing the site lets
         // bootstrapString rebind exactly the site that called it.
         Object[] leading = new Object[(int)((long)-1660176193 ^ -1660176196)];
         leading[(int)((long)-553197506 ^ -553197506)] = lookup;
         leading[(int)((long)1938447996 ^ 1938447997)] = site;
         leading[(int)((long)612076109 ^ 612076111)] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)((long)-388290944 ^ -388290944), leading), type));
      } catch (Exception e) {
         // Adaptation failures are reported with the site's name and type text to identify which
         // site failed.
         throw new RuntimeException("flashy/mL" + " : " + name + " : " + type.toString(), e);
      }

      return site;
   }

   @Override
   public void execute(CommandSender sender, String[] args) throws CommandException {
      try {
         // Local key for this method. Every table lookup below passes a constant XORed with it.
         long key = seed ^ (0x9ba9e20361d09b5aL ^ 0x9ba9b42fa3589a81L);

         try {
            // Too few arguments is rejected before args[0] is read, so the keyword comparisons
            // below cannot go out of bounds.
            if (args.length < (int)((long)555503442 ^ 555503443)) {
               throw new CommandArgumentException(lookupString47((int)((long)-1802321310 ^ -1802334785), 0x2c7484aa3cab4bafL ^ 0x159f6c88f34f28a9L ^ key), new Object[(int)((long)1378893105 ^ 1378893105)]);
            }
         } catch (CommandException e) {
            throw wrapException(e);
         }

         // Start keyword: checks the argument count, announces the start, switches profiling on
         // and records the baseline time and counter for the later report.
         if (args[(int)((long)-1227563028 ^ -1227563028)].equals(lookupString48((int)((long)2140820844 ^ 2140818551), 0x9ea3332c26b346f2L ^ 0x8c094b921fb3f321L ^ key))) {
            try {
               if (args.length != (int)((long)1994725891 ^ 1994725890)) {
                  throw new CommandArgumentException(lookupString49((int)((long)-1519068538 ^ -1519086245), 0x912afcdc38fdd854L ^ 0xa8c114fef719bb52L ^ key), new Object[(int)((long)-1093982297 ^ -1093982297)]);
               }
            } catch (CommandException e) {
               throw wrapException(e);
            }

            // The message is sent before profiling is switched on, so an exception here leaves the
            // profiler and the baseline untouched.
            this.dispatchEvent(sender, this, lookupString50((int)((long)-1222646978 ^ -1222659309), 0x3574ff15c2c3b488L ^ 0x2ebd6de799c44870L ^ key), new Object[(int)((long)-1599630918 ^ -1599630918)]);
            Game.getInstance().enableProfiling();
            // Recording the baseline after enableProfiling means the measured interval starts once
            // profiling is already on.
            this.startTime = Game.currentTimeMillis();
            this.startCount = Game.getInstance().getCounter();
            return;
         }

         try {
            // Anything other than the two keywords is rejected with its own error.
            if (!args[(int)((long)213000149 ^ 213000149)].equals(lookupString51((int)((long)5624913 ^ 5622142), 0xddbe5c6f2d85dafeL ^ 0x9e050e6198c0eb0cL ^ key))) {
               throw new CommandArgumentException(lookupString52((int)((long)117968534 ^ 117981515), 0x209c5303ab75eedaL ^ 0x1977bb2164918ddcL ^ key), new Object[(int)((long)-2100715132 ^ -2100715132)]);
            }
         } catch (CommandException e) {
            throw wrapException(e);
         }

         try {
            if (args.length != (int)((long)-304650723 ^ -304650724)) {
               throw new CommandArgumentException(lookupString53((int)((long)-1286300175 ^ -1286286804), 0xcac4a55df68f87b7L ^ 0xf32f4d7f396be4b1L ^ key), new Object[(int)((long)1199688846 ^ 1199688846)]);
            }
         } catch (CommandException e) {
            throw wrapException(e);
         }

         try {
            // The report keyword needs an active profiler. Without this check, startTime and
            // startCount might still hold their initial values or a stale baseline.
            if (!Game.getInstance().profiler.enabled) {
               throw new CommandException(lookupString54((int)((long)-1938473715 ^ -1938477389), 0x6a622c09f231e81L ^ 0x125d122099fa21caL ^ key), new Object[(int)((long)152864678 ^ 152864678)]);
            }
         } catch (CommandException e) {
            throw wrapException(e);
         }

         // The current time and counter are read together, then the stored baseline is subtracted
         // from each to give the interval for the report.
         long now = Game.currentTimeMillis();
         int counter = Game.getInstance().getCounter();
         long elapsed = now - this.startTime;
         int count = counter - this.startCount;
         // The report is written, with its failures only logged, before profiling is switched off,
         // so the profiler's results are still available while the tree is read.
         this.writeReport(elapsed, count);
         // The constant is a value XORed with itself, so the comparison is false and this clears
         // the enabled flag.
         Game.getInstance().profiler.enabled = (int)((long)2106392061 ^ 2106392061) != 0;
         String message = lookupString55((int)((long)1059280 ^ 1060388), 0x6f3a7499d837e5daL ^ 0x1afd6d168b4f4ec6L ^ key);
         Object[] arguments = new Object[(int)((long)-1690215824 ^ -1690215822)];
         // The summary shows elapsed time in seconds as a float and the raw count. Example: 2500
         // ms gives 2.5.
         arguments[(int)((long)372773692 ^ 372773692)] = elapsed / 1000.0F;
         arguments[(int)((long)1925110075 ^ 1925110074)] = count;
         this.dispatchEvent(sender, this, message, arguments);
      } catch (Throwable thrown) {
         // Command exceptions and any other failure leave through rethrow unchanged.
         throw rethrow(thrown);
      }
   }

   // Lazily linked call site or method handle, cached per slot.
   private static final class LinkCell {
      /**
       * One slot per lookup method and per handle accessor, indices 0 to 57, each used by exactly
       * one method. An atomic array lets threads that link at the same time agree on one cell.
       */
      static final AtomicReferenceArray<LinkCell> cells = new AtomicReferenceArray<>(58);
      /**
       * The linked CallSite or MethodHandle, or null when linking failed.
       */
      final Object value;
      /**
       * Linking failure kept for good. Once set, every use of this cell throws it again.
       */
      final LinkageError error;

      LinkCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet stores the new cell only if the slot is still empty, and the slot's current
       * content is returned. A thread that loses a race therefore uses the winner's cell, whether
       * that holds a link or a failure.
       */
      static LinkCell keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new LinkCell(value, error));
         return cells.get(cell);
      }

      /**
       * Throws the stored error on every call, so a failed link is never retried.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Runs a bootstrap handle and checks the result the way the JVM checks a dynamic call site:
       * it must be a CallSite, and its target type must equal the requested type, which is the
       * third argument.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            // A wrong result type becomes ClassCastException and a type mismatch
            // WrongMethodTypeException. Both are then wrapped below as BootstrapMethodError.
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            // Errors pass through unwrapped, so a LinkageError from the bootstrap reaches the
            // caller's catch as it is.
            throw error;
         } catch (Throwable thrown) {
            // Other throwables become BootstrapMethodError, a LinkageError, which the lookup
            // methods catch and store in their slot.
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Runs a bootstrap for a constant value, accepting only bootstraps with at least two
       * parameters and a Lookup first. The result is passed through an identity handle of the
       * requested class, so a value of the wrong type fails with ClassCastException, which becomes
       * BootstrapMethodError.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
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
       * Turns a reflective lookup failure into the LinkageError the JVM would raise. An existing
       * LinkageError cause is returned directly. Otherwise the subtype is chosen by exception
       * class, with IncompatibleClassChangeError for any other kind.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            // The new error's cause is the original's cause when it has one, and otherwise the
            // original exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * Same unchecked rethrow as the outer class's rethrow, used for failures raised by an
       * invoked call-site target.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
