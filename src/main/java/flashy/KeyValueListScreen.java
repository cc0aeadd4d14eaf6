/*
 * Builds and draws a screen listing client statistics, plus server statistics when the server
 * session reports any, as two parallel lists of labels and width-trimmed values, with a wrapped
 * description above and two buttons below. populate must run before render or dispose, because it
 * creates the row list and the description lines that those methods use. Display strings come from
 * the stringSite methods. Each one links a call site on first use, and the first call through that
 * site decodes one entry of the static table via bootstrap and decode, then rebinds the site to
 * return that string as a constant. Link results and link failures are recorded once per slot in
 * CallSiteCell.cells.
 */
package flashy;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class KeyValueListScreen extends BaseScreen {

   /**
    * Created only in populate, so it is null until populate has run.
    */
   private RowList rowList;
   /**
    * Holds the toggle button so handleEntry can refresh its label after the option changes.
    */
   private Button infoButton;
   /**
    * Parallel to values: entry i here labels entry i there, and RowList reads both by index, so
    * the two lists must grow together.
    */
   private final List keys = Lists.newArrayList();
   private final List values = Lists.newArrayList();
   /**
    * The screen shown again when button 2 is pressed.
    */
   private final BaseScreen parent;
   private final ActionController settings;
   /**
    * Class-wide base value; populate and the static initializer XOR it with fixed constants to get
    * the keys they pass on.
    */
   private static final long classKey = ClassKeys.of(0x4a40bf79fa7bba33L ^ 0xba7e7b224a3d1f15L,
         0x3ec590f85d4d37bbL ^ 0xc5ddb4e6e3252f5dL, MethodHandles.lookup().lookupClass())
         .derive(0x98f969383974cd4cL ^ 0x98f92a41276691deL);
   // per-thread cipher, key factory and IV used by decode
   private static final Map cache = new HashMap<>(13);
   /**
    * Encoded table entries filled by the static initializer and indexed by decode's slot.
    */
   private static final String[] strings;
   /**
    * Decoded strings by slot, null until first requested; it has the same length as strings.
    */
   private static final String[] decodedCache;
   private String title;
   /**
    * Description wrapped to the screen width, drawn one line per entry by render.
    */
   private String[] lines;

   public KeyValueListScreen(BaseScreen parent, ActionController settings) {
      this.parent = parent;
      this.settings = settings;
   }

   @Override
   public void populate() {
      // Per-call key mixed into the second argument of every stringSite call below.
      long key = classKey ^ (0x83b00ff2692d1d52L ^ 0x83b058efd4aa0848L);
      this.title = StringFormatter.format(stringSite0(15056, 0x3a4380d5701bdcdfL ^ 0x3488076d2bc9c363L ^ key), new Object[0]);
      String description = StringFormatter.format(stringSite1(25053, 0x1082f02f6c761d68L ^ 0x62f9e9e7fa6559d8L ^ key), new Object[0]);
      List wrapped = Lists.newArrayList();
      // Wraps to 30 pixels less than the screen width, so wrapped lines keep a margin.
      Iterator lineIterator = this.font.wrapToWidth(description, width - 30).iterator();

      while(lineIterator.hasNext()) {
         wrapped.add((String)lineIterator.next());
      }

      this.lines = (String[])wrapped.toArray(new String[wrapped.size()]);
      // Clearing first keeps a repeated populate from appending a second copy of every row.
      this.keys.clear();
      this.values.clear();
      Button toggleButton;
      // Button 1 sits just left of the centre and shows the current label of the stats option.
      this.buttons.add(toggleButton = new Button(1, width / 2 - 152, height - 30, 150, 20, this.settings.getLabel(ActionType.STATS_OPTION)));
      this.infoButton = toggleButton;
      // Button 2 sits just right of the centre, 4 pixels from button 1.
      this.buttons.add(new Button(2, width / 2 + 2, height - 30, 150, 20, StringFormatter.format(stringSite2(103, 0xf83c6fc8367f9273L ^ 0x824038e45764b77bL ^ key), new Object[0])));
      // Both the session and its stats must be non-null. This flag decides whether client keys get
      // a prefix and whether a server section follows.
      boolean withServer = this.client.getServerSession() != null && this.client.getServerSession().getServerStats() != null;

      // Copying into a TreeMap sorts the rows by key in natural String order and leaves the source
      // map untouched.
      Iterator entries = (new TreeMap<>(this.client.getClientStats().getEntries())).entrySet().iterator();
      while(entries.hasNext()) {
         Map.Entry entry = (Map.Entry)entries.next();
         String prefix;
         // A prefix is added only when server rows will also appear, so the two groups can be told
         // apart.
         if(withServer) {
            prefix = stringSite4(14916, 0xa1e10f87219448d0L ^ 0x8fed617fba5557fcL ^ key);
         } else {
            prefix = "";
         }

         this.keys.add(prefix + (String)entry.getKey());
         // Trimmed to width minus 220, so with a width of 400 each value gets 180 pixels from its
         // column at x 230.
         this.values.add(this.font.trimToWidth((String)entry.getValue(), width - 220));
      }

      if(withServer) {
         entries = (new TreeMap<>(this.client.getServerSession().getServerStats().getEntries())).entrySet().iterator();
         while(entries.hasNext()) {
            Map.Entry entry = (Map.Entry)entries.next();
            // Server keys always carry their own prefix, because this loop runs only when
            // withServer is true.
            this.keys.add(stringSite3(17710, 0xb98d6f8b4282e2L ^ 0x4596103553b7e2a2L ^ key) + (String)entry.getKey());
            this.values.add(this.font.trimToWidth((String)entry.getValue(), width - 220));
         }
      }

      // Built after both lists are filled; RowList reads them through keysOf and valuesOf.
      this.rowList = new RowList(this);
   }

   @Override
   protected void handleEntry(Button button) throws IOException {
      // Presses on disabled buttons are ignored.
      if(button.enabled) {
         // Button 2 saves the settings and returns to the parent screen.
         if(button.index == 2) {
            this.settings.save();
            this.settings.save();
            this.client.displayScreen(this.parent);
         }

         // Button 1 advances the stats option one step, then reloads the label so the button text
         // matches the new value.
         if(button.index == 1) {
            this.settings.adjust(ActionType.STATS_OPTION, 1);
            this.infoButton.text = this.settings.getLabel(ActionType.STATS_OPTION);
         }

      }
   }

   @Override
   public void render(int mouseX, int mouseY, float partialTicks) {
      // Background first, then the list, then the title and description over it, and the
      // superclass render last.
      this.drawBackground();
      this.rowList.draw(mouseX, mouseY, partialTicks);
      this.drawCenteredText(this.font, this.title, (float)(width / 2), 8, 16777215);
      // Description lines start at y 22, below the title at y 8, and step by the font line height,
      // so with 9-pixel lines the second line sits at y 31.
      int y = 22;
      String[] currentLines = this.lines;
      int length = currentLines.length;
      int index = 0;

      while(index < length) {
         String line = currentLines[index];
         this.drawCenteredText(this.font, line, (float)(width / 2), y, 8421504);
         y += this.font.lineHeight;
         ++index;
      }

      super.render(mouseX, mouseY, partialTicks);
   }

   @Override
   public void dispose() throws IOException {
      super.dispose();
      // Passes control to the row list after the superclass handler; rowList must already exist.
      this.rowList.handleInput();
   }

   /**
    * Returns the live list rather than a copy, so RowList sees whatever the last populate
    * produced.
    */
   static List keysOf(KeyValueListScreen screen) {
      return screen.keys;
   }

   static List valuesOf(KeyValueListScreen screen) {
      return screen.values;
   }

   // Decrypts the packed string table: two segments of length-prefixed chunks
   static {
      try {
         // Key for the static table, taken from classKey like the populate keys.
         long key = classKey ^ (0x1735d851fda028ffL ^ 0x1735a2edc992a6f1L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // Key bytes are big-endian: byte 0 is the top 8 bits and byte i the i-th byte from the
         // top, so 0x0102030405060708 becomes 01 02 03 04 05 06 07 08.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE, with a zero-filled IV for CBC.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] decrypted = new String[5];
         int count = 0;
         String blob = "";
         int length = blob.length();
         // The first chunk of a segment has a fixed length. Each later chunk length is read from
         // the character just before that chunk.
         int chunkLength = 40;
         // Starts at -1 because the loop pre-increments, so the first chunk is read from position
         // 0.
         int pos = -1;
         boolean secondSegment = false;

         while(true) {
            ++pos;
            String chunk = blob.substring(pos, pos + chunkLength);
            // Chunk characters map one-to-one to bytes through ISO-8859-1; interning shares each
            // decoded entry with equal strings.
            decrypted[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            // Moves past the chunk. If characters remain, the one at pos gives the next length,
            // and the next ++pos skips over it.
            if((pos += chunkLength) < length) {
               chunkLength = blob.charAt(pos);
               continue;
            }

            // When the second segment is exhausted the table is complete.
            if(secondSegment) {
               break;
            }

            // Switches to the second segment, whose first chunk is 32 characters.
            secondSegment = true;
            blob = "";
            length = blob.length();
            chunkLength = 32;
            pos = -1;
         }

         strings = decrypted;
         decodedCache = new String[5];
      } catch (Throwable thrown) {
         // Rethrows any failure unwrapped, so the class fails to initialise with the original
         // exception.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Makes a MutableCallSite whose first target gathers all call arguments into one Object[],
    * prefixes lookup, site and name, and calls bootstrapHandle1's method. explicitCastArguments
    * fits that chain to the requested type, such as (int,long)String.
    */
   private static CallSite linkSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(bootstrapHandle1().asCollector(Object[].class, type.parameterCount()), 0, new Object[]{lookup, site, name}), type));
      } catch (Exception e) {
         // The message carries the name and type so a failed link can be traced.
         throw new RuntimeException("flashy/eT" + " : " + name + " : " + type.toString(), e);
      }

      return site;
   }

   /**
    * The arguments arrive boxed by the collector: an Integer index first, then a Long key. After
    * decoding, the site is rebound to a constant that drops the (int,long) arguments, so later
    * calls skip decode entirely. The decoded string is also returned to satisfy this first call.
    */
   private static Object bootstrap(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String decoded = decode(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
      site.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, decoded), 0, new Class[]{Integer.TYPE, Long.TYPE}));
      return decoded;
   }

   // Decrypts one table entry with a key derived from the call-site argument, caching the result
   private static String decode(int index, long key) {
      try {
         // Mixes the index with the low 15 bits of the key. The result must fall in 0 to 4 to
         // address the five-entry tables.
         int slot = index ^ (int)(key & 0x7FFFL) ^ 18644;
         if(decodedCache[slot] == null) {
            Object[] ciphers;
            try {
               // A Cipher keeps state between init and doFinal, so each thread gets its own
               // cipher, key factory and IV, looked up by thread id.
               Long threadId = Long.valueOf(Thread.currentThread().getId());
               ciphers = (Object[])cache.get(threadId);
               if(ciphers == null) {
                  ciphers = new Object[]{Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8])};
                  cache.put(threadId, ciphers);
               }
            } catch (Exception e) {
               throw new RuntimeException("flashy/eT", e);
            }

            // Same big-endian byte order as the static initializer.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(key >>> 56));

            for(int i = 1; i < 8; ++i) {
               keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)ciphers[1]).generateSecret(spec);
            ((Cipher)ciphers[0]).init(2, secretKey, (IvParameterSpec)ciphers[2]);
            // ISO-8859-1 turns each stored character back into exactly one byte.
            byte[] bytes = strings[slot].getBytes("ISO-8859-1");
            decodedCache[slot] = bytesToString(((Cipher)ciphers[0]).doFinal(bytes));
         }

         return decodedCache[slot];
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Decodes bytes in a UTF-8-like form. Bytes below 192 become one char each. A byte in 192 to
    * 223 joins 5 bits with 6 from the next byte, so C3 A9 gives (3<<6)|0x29 = 0xE9. A byte of 224
    * or more joins 4+6+6 bits when two bytes follow, so E2 82 AC gives 0x20AC; otherwise that byte
    * is skipped.
    */
   private static String bytesToString(byte[] bytes) {
      int count = 0;
      // Sized to the byte count, an upper bound since each char uses at least one byte; count
      // trims the unused tail.
      char[] chars = new char[bytes.length];
      int pos = 0;

      while(pos < bytes.length) {
         int value = bytes[pos] & 255;
         if(value < 192) {
            chars[count] = (char)value;
            ++count;
         } else if(value < 224) {
            value = (value & 31) << 6;
            ++pos;
            chars[count] = (char)(value | bytes[pos] & 63);
            ++count;
         } else if(pos < bytes.length - 2) {
            value = (value & 15) << 12;
            ++pos;
            value |= (bytes[pos] & 63) << 6;
            ++pos;
            value |= bytes[pos] & 63;
            chars[count] = (char)value;
            ++count;
         }

         ++pos;
      }

      return new String(chars, 0, count);
   }

   /**
    * The cast to T is erased, so any throwable, checked or not, leaves unchanged. The return type
    * lets callers write throw sneakyThrow(...) to end a path.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * On first call this links cell 3 by running bootstrapHandle0's method with this class's
    * lookup, a name and the (int,long)String type. A LinkageError is stored in the cell, so every
    * later call rethrows the same error. invokeExact requires exactly (int,long)String, which the
    * parameters and cast supply.
    */
   private static String stringSite2(int index, long key) {

      CallSiteCell linkedCall = CallSiteCell.cells.get(3);
      if (linkedCall == null) {
         try {
            linkedCall = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
         } catch (LinkageError err) {
            linkedCall = CallSiteCell.keep(3, null, err);
         }
      }
      try {
         return (String) ((CallSite) linkedCall.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thr) {
         throw CallSiteCell.pass(thr);
      }
   }

   /**
    * Same scheme as stringSite2 on cell 4; it supplies the prefix for server rows.
    */
   private static String stringSite3(int index, long key) {

      CallSiteCell linkedCall = CallSiteCell.cells.get(4);
      if (linkedCall == null) {
         try {
            linkedCall = CallSiteCell.keep(4, CallSiteCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
         } catch (LinkageError err) {
            linkedCall = CallSiteCell.keep(4, null, err);
         }
      }
      try {
         return (String) ((CallSite) linkedCall.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thr) {
         throw CallSiteCell.pass(thr);
      }
   }

   /**
    * Same scheme on cell 5; it supplies the prefix for client rows when server rows are shown.
    */
   private static String stringSite4(int index, long key) {

      CallSiteCell linkedCall = CallSiteCell.cells.get(5);
      if (linkedCall == null) {
         try {
            linkedCall = CallSiteCell.keep(5, CallSiteCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
         } catch (LinkageError err) {
            linkedCall = CallSiteCell.keep(5, null, err);
         }
      }
      try {
         return (String) ((CallSite) linkedCall.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thr) {
         throw CallSiteCell.pass(thr);
      }
   }

   /**
    * Same scheme on cell 2; it supplies the description text.
    */
   private static String stringSite1(int index, long key) {

      CallSiteCell linkedCall = CallSiteCell.cells.get(2);
      if (linkedCall == null) {
         try {
            linkedCall = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
         } catch (LinkageError err) {
            linkedCall = CallSiteCell.keep(2, null, err);
         }
      }
      try {
         return (String) ((CallSite) linkedCall.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thr) {
         throw CallSiteCell.pass(thr);
      }
   }

   /**
    * Same scheme on cell 0; it supplies the title.
    */
   private static String stringSite0(int index, long key) {

      CallSiteCell linkedCall = CallSiteCell.cells.get(0);
      if (linkedCall == null) {
         try {
            linkedCall = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
         } catch (LinkageError err) {
            linkedCall = CallSiteCell.keep(0, null, err);
         }
      }
      try {
         return (String) ((CallSite) linkedCall.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thr) {
         throw CallSiteCell.pass(thr);
      }
   }

   /**
    * Records for one slot either a linked value or the LinkageError from linking it. Slots 0 to 6
    * cover the five string sites and the two bootstrap handles.
    */
   private static final class CallSiteCell {

      static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(7);
      final Object value;
      final LinkageError error;

      CallSiteCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteCell keep(int cellId, Object value, LinkageError error) {
         // compareAndSet lets only the first cell stored for a slot stay. Re-reading the slot
         // means a thread that lost the race uses the winner's result.
         cells.compareAndSet(cellId, null, new CallSiteCell(value, error));
         return cells.get(cellId);
      }

      Object get() {
         // A stored failure is rethrown on every access instead of linking again.
         if (error != null) throw error;
         return value;
      }

      static Object site(MethodHandle target, Object... args) {
         try {
            Object result = target.invokeWithArguments(args);
            // Accepts only a CallSite whose target type equals args[2], the requested type. Errors
            // pass through unchanged, and anything else becomes a BootstrapMethodError.
            if (!(result instanceof CallSite)) throw new ClassCastException();
            if (!(((CallSite) result).getTarget().type().equals(args[2])))
               throw new WrongMethodTypeException();
            return result;
         } catch (Error er) {
            throw er;
         } catch (Throwable thr) {
            throw new BootstrapMethodError(thr);
         }
      }

      static Object constant(MethodHandle target, Object... args) {
         try {
            // The target must take at least two parameters, the first being a Lookup. The result
            // is then cast through identity to the class in args[2].
            if (target.type().parameterCount() < 2 || !(target.type().parameterType(0) == MethodHandles.Lookup.class)) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class) args[2]).invoke(target.invokeWithArguments(args));
         } catch (Error er) {
            throw er;
         } catch (Throwable thr) {
            throw new BootstrapMethodError(thr);
         }
      }

      /**
       * Returns a LinkageError cause as it is. Otherwise it maps the exception to the matching
       * error, where later checks override the IncompatibleClassChangeError default, and keeps the
       * inner cause if there is one.
       */
      static LinkageError failure(ReflectiveOperationException cause) {
         if (cause.getCause() instanceof LinkageError) {
            return (LinkageError) cause.getCause();
         }
         LinkageError er = new IncompatibleClassChangeError(cause.getMessage());
         if (cause instanceof IllegalAccessException) {
            er = new IllegalAccessError(cause.getMessage());
         }
         if (cause instanceof NoSuchMethodException) {
            er = new NoSuchMethodError(cause.getMessage());
         }
         if (cause instanceof NoSuchFieldException) {
            er = new NoSuchFieldError(cause.getMessage());
         }
         er.initCause(cause.getCause() == null ? cause : cause.getCause());
         return er;
      }

      static <T extends Throwable> RuntimeException pass(Throwable thr) throws T {
         throw (T) thr;
      }

   }

   /**
    * Cell 1 holds a static method of this class with type bootstrapType0, the shape of linkSite.
    * Reflective failures are stored as the matching LinkageError.
    */
   private static MethodHandle bootstrapHandle0() {
      CallSiteCell linkedCall = CallSiteCell.cells.get(1);
      if (linkedCall == null) {
         try {
            linkedCall = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(KeyValueListScreen.class, "", bootstrapType0()), null);
         } catch (ReflectiveOperationException err) {
            linkedCall = CallSiteCell.keep(1, null, CallSiteCell.failure(err));
         } catch (LinkageError err) {
            linkedCall = CallSiteCell.keep(1, null, err);
         }
      }
      return (MethodHandle) linkedCall.get();
   }

   /**
    * Cell 6 holds a static method with type bootstrapType2, the shape of bootstrap.
    */
   private static MethodHandle bootstrapHandle1() {
      CallSiteCell linkedCall = CallSiteCell.cells.get(6);
      if (linkedCall == null) {
         try {
            linkedCall = CallSiteCell.keep(6, MethodHandles.lookup().findStatic(KeyValueListScreen.class, "", bootstrapType2()), null);
         } catch (ReflectiveOperationException err) {
            linkedCall = CallSiteCell.keep(6, null, CallSiteCell.failure(err));
         } catch (LinkageError err) {
            linkedCall = CallSiteCell.keep(6, null, err);
         }
      }
      return (MethodHandle) linkedCall.get();
   }

   private static MethodType bootstrapType0() {
      Class[] arguments = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, arguments);
   }

   /**
    * The type every string site links to and invokes: (int,long)String.
    */
   private static MethodType bootstrapType1() {
      Class[] arguments = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, arguments);
   }

   private static MethodType bootstrapType2() {
      Class[] arguments = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, arguments);
   }

}
