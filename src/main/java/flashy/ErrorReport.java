/*
 * Builds a text error report for a Throwable and a message. The constructor fills a root category
 * with named detail tasks, and addFrameAt adds more categories while matching each one's captured
 * stack depth against the cause's trace. buildReport joins header text, a timestamp, the printed
 * cause, the trimmed trace and every category; it hands the report to ErrorReporter once per
 * instance, and writeReport saves it to a file at most once. Fixed text is stored DES-encrypted:
 * each stringSite helper links its own call site, whose first call decrypts and caches one string
 * and then returns that constant. The key field must be set before the static block, which fills
 * stringTable and stringCache before any string is fetched.
 */
package flashy;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One instance per failure, and its state only moves forward: frames only grows, traceSet can go
 * from true to false but never back, and reported and file are each set once.
 */
public class ErrorReport {
   
   /**
    * Caller-supplied text. It is printed in the report header, and it becomes the message of a
    * replacement exception when the cause has no message of its own.
    */
   private final String message;
   
   /**
    * Never null-checked. addFrameAt and getStackTraceString both dereference it, so a report needs
    * a non-null cause before either is called.
    */
   private final Throwable cause;
   
   /**
    * Category created in the constructor that holds the environment details; appendFrames always
    * writes it after every entry in frames.
    */
   private final CrashCategory rootFrame;
   
   /**
    * Untyped list of CrashCategory objects, kept in the order addFrameAt added them. The first
    * entry's own trace seeds trimmedTrace when nothing was cut from the cause's trace.
    */
   private final List frames;
   
   /**
    * Starts true, and while it is true addFrameAt lines each new category up with the cause's
    * trace. Once it turns false the alignment block is skipped, so nothing can set it back to
    * true.
    */
   private boolean traceSet;
   
   /**
    * Leading part of the cause's trace above the first frame's captured depth, printed by
    * appendFrames. appendFrames treats the initial empty array the same as an unset value.
    */
   private StackTraceElement[] trimmedTrace;
   
   /**
    * Guards ErrorReporter.sendReport, so repeated buildReport calls send the report only once.
    */
   private boolean reported;
   
   /**
    * Set only after a successful write. Once it is non-null, writeReport refuses any further
    * write.
    */
   private File file;
   
   /**
    * All fields are assigned before registerListeners runs, so the detail tasks built there
    * receive a report whose message, cause and rootFrame are already in place. The seed XORs the
    * class key with a constant for this method, so every string decrypted here depends on the key.
    */
   public ErrorReport(String message, Throwable cause) {
      long seed = key ^ (0x6ef65ca5eb240e6aL ^ 0x6ef67b349ad5d805L);
      this.frames = Lists.newArrayList();
      this.traceSet = true;
      // An empty array rather than null, so the fallback in appendFrames to the first frame's
      // trace applies until addFrameAt cuts a real prefix.
      this.trimmedTrace = new StackTraceElement[0];
      this.reported = false;
      // The root category's name comes through stringSite19. Its second argument mixes constants
      // with seed, so the value that reaches decryptString depends on the class key.
      this.rootFrame = new CrashCategory(this, stringSite19(-310650956 ^ -310666264, 0x4587fec49516873bL ^ 0xdfa81ac828025f0L ^ seed));
      this.message = message;
      this.cause = cause;
      this.registerListeners();
   }
   
   public Throwable getCause() {
      return this.cause;
   }
   
   public String getMessage() {
      return this.message;
   }
   
   public CrashCategory getRootFrame() {
      return this.rootFrame;
   }
   
   /**
    * Attaches eight named details to rootFrame. Each is backed by a task object that holds this
    * report, and they are added in the order shown. The names come from stringSite11 through
    * stringSite18, one site per name, so each site always yields the same text.
    */
   private void registerListeners() {
      long seed = key ^ (0xfe40e633c8a658b8L ^ 0xfe40aacc0eff1b0bL);
      this.rootFrame.addDetail(stringSite11(-1376682007 ^ -1376683235, 0x6b9b32fa47f869a0L ^ 0x50e8e44556b89633L ^ seed), new ReportTask1(this));
      this.rootFrame.addDetail(stringSite12(301232706 ^ 301227392, 0xaa37f7096a05717eL ^ 0xec5ac38cb1a9a5e5L ^ seed), new EnvironmentSummary(this));
      this.rootFrame.addDetail(stringSite13(-1845237099 ^ -1845231803, 0xe662de4b96c25428L ^ 0xa47d0e41f0c9ba8fL ^ seed), new StringCallable(this));
      this.rootFrame.addDetail(stringSite14(2067730522 ^ 2067726902, 0x8194a508ab8da741L ^ 0xc1c39b1e4c984e55L ^ seed), new ReportTask3(this));
      this.rootFrame.addDetail(stringSite15(1682898572 ^ 1682869127, 0x54fc2344759ea1e9L ^ 0x5bdd582f8b36afaeL ^ seed), new ReportTask4(this));
      this.rootFrame.addDetail(stringSite16(-621607554 ^ -621594571, 0xca9d3813c19fb6b8L ^ 0xeef5fefdcc2d7090L ^ seed), new MemoryReport(this));
      this.rootFrame.addDetail(stringSite17(-189053015 ^ -189061765, 0x52dca6e8ec53a75cL ^ 0x7f74c08206e1beecL ^ seed), new JvmArgsTask(this));
      this.rootFrame.addDetail(stringSite18(-1838031341 ^ -1838043151, 0x22d3c8db795b56a5L ^ 0x4baf48a0bd9d5c39L ^ seed), new ValueCallable(this));
      // The extra reporter is built and invoked through HookRegistry only when REPORT_METHOD says
      // it is available. It receives this report and rootFrame after all eight built-in details
      // are attached.
      if(HookRegistry.REPORT_METHOD.isAvailable()) {
         // The reporter is constructed with an empty argument array, so it takes no constructor
         // arguments.
         Object diagnosticsReporter = HookRegistry.construct(HookRegistry.REPORTER_CONSTRUCTOR, new Object[0]);
         HookRegistry.invoke(diagnosticsReporter, HookRegistry.REPORT_METHOD, new Object[]{this, this.rootFrame});
      }
   }
   
   /**
    * A ReportedException already carries a report, and that report is returned unchanged; the
    * message argument is then dropped. Any other throwable gets a fresh report with that throwable
    * as its cause. For example, wrap(new IOException(), "Saving") gives a new report with message
    * "Saving". A null exception fails the instanceof test and so gets a report with a null cause.
    */
   public static ErrorReport wrap(Throwable exception, String message) {
      return (ErrorReport)(exception instanceof ReportedException?((ReportedException)exception).getReport():new ErrorReport(message, exception));
   }
   
   /**
    * Creates a named category and, while alignment is still on, matches the category's captured
    * depth against the cause's trace before adding it to frames. stackOffset is passed to
    * captureStackTrace, and the depth it returns is counted back from the end of the cause's
    * trace.
    */
   public CrashCategory addFrameAt(String name, int stackOffset) {
      long seed = key ^ (0xf2cb9aadce8cf8fbL ^ 0xf2cb89ca09ff21eeL);
      // When Flags.isSet() is true, the category is returned without touching frames or the trace
      // state, so it never appears in the report.
      boolean flag = Flags.isSet();
      CrashCategory category = new CrashCategory(this, name);
      if(flag) {
         return category;
      }
      
      if(this.traceSet) {
         int depth = category.captureStackTrace(stackOffset);
         // getStackTrace hands back a fresh copy of the elements, so the slicing below never
         // changes the cause itself.
         StackTraceElement[] trace = this.cause.getStackTrace();
         StackTraceElement current = null;
         StackTraceElement next = null;
         // Example: with a cause trace of 10 elements and a depth of 3, start is 7, so current is
         // trace[7]. Since 10 + 1 - 3 = 8 is below 10, next is trace[8]. With a depth of 1 that
         // index equals the length, so next stays null.
         int start = trace.length - depth;
         // A depth larger than the trace makes start negative. This only prints a notice giving
         // both sizes; the range checks below then leave current and next null.
         if(start < 0) {
            System.out.println((new StringBuilder(stringSite9(-1786072026 ^ -1786056238, 0xabe0a416b27b47c0L ^ 0xaff93b57685f63cdL ^ seed))).append(trace.length).append("/").append(depth).append(")").toString());
         }
         
         if(trace != null && 0 <= start && start < trace.length) {
            current = trace[start];
            if(trace.length + 1 - depth < trace.length) {
               next = trace[trace.length + 1 - depth];
            }
         }
         
         // matchesTrace decides whether alignment goes on for later frames. The final else below
         // can still force the value to false.
         this.traceSet = category.matchesTrace(current, next);
         // From the second frame on, a positive depth is applied to the previous frame through
         // trimStackTrace instead of cutting the cause's trace again.
         if(depth > 0 && !this.frames.isEmpty()) {
            CrashCategory last = (CrashCategory)this.frames.get(this.frames.size() - 1);
            last.trimStackTrace(depth);
         } else if(trace != null && trace.length >= depth && 0 <= start && start < trace.length) {
            this.trimmedTrace = new StackTraceElement[start];
            System.arraycopy(trace, 0, this.trimmedTrace, 0, this.trimmedTrace.length);
         } else {
            // A depth of 0 or less lands here, because start is then at or past the length. So
            // does a depth beyond the trace when no earlier frame exists. Alignment then stops for
            // every later frame.
            this.traceSet = false;
         }
      }
      
      // The category is added even when alignment failed, so frames holds every category created
      // while Flags was off.
      this.frames.add(category);
      return category;
   }
   
   /**
    * Shorthand for addFrameAt with a stackOffset of 1.
    */
   public CrashCategory addFrame(String name) {
      return this.addFrameAt(name, 1);
   }
   
   /**
    * Prints the cause's full stack trace into a string. If the cause has no message and is a
    * NullPointerException, StackOverflowError or OutOfMemoryError, a new instance of that class is
    * printed instead, carrying this report's message and the original frames. The new instance has
    * no cause or suppressed exceptions, so those sections drop out. For example, a bare
    * NullPointerException with the report message "Ticking" prints as
    * java.lang.NullPointerException: Ticking.
    */
   public String getStackTraceString() {
      StringWriter stringWriter = null;
      PrintWriter printWriter = null;
      Throwable throwable = this.cause;
      if(throwable.getMessage() == null) {
         if(throwable instanceof NullPointerException) {
            throwable = new NullPointerException(this.message);
         } else if(throwable instanceof StackOverflowError) {
            throwable = new StackOverflowError(this.message);
         } else if(throwable instanceof OutOfMemoryError) {
            throwable = new OutOfMemoryError(this.message);
         }
         
         // For any other throwable with no message, throwable is still the cause itself, and this
         // sets its trace to the same elements it already had.
         throwable.setStackTrace(this.cause.getStackTrace());
      }
      
      throwable.toString();
      
      String trace;
      try {
         stringWriter = new StringWriter();
         printWriter = new PrintWriter(stringWriter);
         // printStackTrace writes the header line, every frame and any cause chain of the chosen
         // throwable into the buffer.
         throwable.printStackTrace(printWriter);
         trace = stringWriter.toString();
      } finally {
         // Closing a StringWriter leaves its contents intact, so the string already taken is
         // unaffected. closeQuietly ignores any IOException from closing.
         IOUtils.closeQuietly(stringWriter);
         IOUtils.closeQuietly(printWriter);
      }
      
      return trace;
   }
   
   /**
    * Produces the complete report text. Each call rebuilds it from scratch, so the timestamp and
    * the random line can differ between calls, and frames and rootFrame are read as they stand at
    * that moment.
    */
   public String buildReport() {
      long seed = key ^ (0x1839d33d68aa5ab7L ^ 0x1839aa6b74c25691L);
      StringBuilder builder = new StringBuilder();
      // The send happens before any text is built, and only on the first call. writeReport calls
      // buildReport, so writing a file also triggers the send.
      if(!this.reported) {
         this.reported = true;
         ErrorReporter.sendReport(this);
      }
      
      // The fixed header parts come from stringSite1 through stringSite8, and each site always
      // yields the same string, so the layout is the same on every call.
      builder.append(stringSite1(-967983057 ^ -967973433, 0xd74a43e88c8e2e14L ^ 0xfcff48630fb73f08L ^ seed));
      builder.append(stringSite2(1557853794 ^ 1557837835, 0xfa9324d216018b7dL ^ 0xbc04e2af6ac671dfL ^ seed));
      // One line picked by pickRandomString goes between the first two fixed header strings and
      // the next two.
      builder.append(pickRandomString());
      builder.append(stringSite3(-19061546 ^ -19067988, 0x8d0a2d6aebac8be5L ^ 0xe14b5cafe29a905bL ^ seed));
      builder.append(stringSite4(111390532 ^ 111386740, 0x19bab0136bb0ca4aL ^ 0x23b8697cfeb371a1L ^ seed));
      // A SimpleDateFormat made with no arguments uses the default locale's short date and time
      // pattern, so the timestamp layout depends on the machine.
      builder.append((new SimpleDateFormat()).format(new Date()));
      builder.append("\n");
      // stringSite5 comes before the message and stringSite6 before the cause's trace. stringSite7
      // follows the trace, ahead of the dash rule, and stringSite8 follows the rule.
      builder.append(stringSite5(-1462372951 ^ -1462380501, 0x9ff8675e8ebbf364L ^ 0x9a09518c09e36a27L ^ seed));
      builder.append(this.message);
      builder.append(stringSite6(419583794 ^ 419587180, 0x44e3b3375a52322dL ^ 0x4ae7c019d9b835b6L ^ seed));
      builder.append(this.getStackTraceString());
      builder.append(stringSite7(321982419 ^ 321989764, 0x1652373380a65da9L ^ 0x2b42ef248cfb4a26L ^ seed));
      
      // A rule of 87 dashes separates the cause's trace from the per-frame sections.
      for(int i = 0; i < 87; ++i) {
         builder.append("-");
      }
      
      builder.append(stringSite8(-425225302 ^ -425221900, 0xf9a19a02124fb4f1L ^ 0xf7a5e92c91a5b36aL ^ seed));
      this.appendFrames(builder);
      return builder.toString();
   }
   
   /**
    * Builds all 34 candidates on every call. After each site's first call its string is a
    * constant, so later calls do not decrypt again. The choice comes from the clock, not a random
    * generator: with a nanoTime of 1000 the index is 1000 % 34 = 14.
    */
   private static String pickRandomString() {
      long seed = key ^ (0xae587994c46063a4L ^ 0xae58489ff9b6dcafL);
      String[] candidates = new String[]{
         stringSite24(-251223663 ^ -251225691, 0x4158551fa2990ec1L ^ 0x66c17621ae90b129L ^ seed),
         stringSite25(1567400329 ^ 1567400293, 0x6be10cfdda35f7c9L ^ 0x59a80de399ccf0e0L ^ seed),
         stringSite26(1772234666 ^ 1772225815, 0x9adecb846d010da1L ^ 0x935e8af0e508a8d8L ^ seed),
         stringSite27(-1136467861 ^ -1136463552, 0x6a839cee56ef6196L ^ 0x337fd217d12cf77aL ^ seed),
         stringSite28(-1561192978 ^ -1561169395, 0xe6ffdacdf47ddeaL ^ 0x2d9a2130fdf73df9L ^ seed),
         stringSite29(-214546580 ^ -214541596, 0xc616d1272e93d4c7L ^ 0xc732387ed8404ea1L ^ seed),
         stringSite30(-603465571 ^ -603463613, 0xffde1e2461a781f5L ^ 0xfa7b7218b542bef5L ^ seed),
         stringSite31(-1766083197 ^ -1766077398, 0x6c15d371655e1132L ^ 0x6b33e5fd76416f76L ^ seed),
         stringSite32(-1641795625 ^ -1641803896, 0x4a391f53d7ba7c56L ^ 0x2d99236abce5dbc2L ^ seed),
         stringSite33(-40397790 ^ -40400973, 0x82b915c2b58f460fL ^ 0xe0f7f7e98682d27eL ^ seed),
         stringSite34(-2132954909 ^ -2132958893, 0xb716f771dc2fc8bbL ^ 0xe6b79ec1caac5ef4L ^ seed),
         stringSite35(1769543099 ^ 1769549780, 0x2d8ff1e43dbcd5ffL ^ 0x3c83f6574a19686eL ^ seed),
         stringSite36(-1328458426 ^ -1328453640, 0x3caaf1c4b5d90d7cL ^ 0x7bc24914148cb83bL ^ seed),
         stringSite37(-1992675892 ^ -1992673857, 0x3022b47a712d8e2cL ^ 0x68c9acdca03e91baL ^ seed),
         stringSite38(1644315091 ^ 1644315337, 0xff426a800d6d91eaL ^ 0xc6c54c17c8639539L ^ seed),
         stringSite39(1875692828 ^ 1875689490, 0x4a094d51a9b6c95fL ^ 0x26c023b5af134393L ^ seed),
         stringSite40(1825514877 ^ 1825537538, 0xe08e300616e4ec29L ^ 0xff8919ce89f9b0b5L ^ seed),
         stringSite41(-1503311622 ^ -1503314529, 0xfc47ca2cadecec2fL ^ 0xf5052cf6348e9eb0L ^ seed),
         stringSite42(-710629502 ^ -710625999, 0x433804d6d79b0c0eL ^ 0x2874354b066b9959L ^ seed),
         stringSite43(-655252013 ^ -655248307, 0xe849b91482ce6bebL ^ 0x8ec5a38472fb7dbbL ^ seed),
         stringSite44(176453409 ^ 176428472, 0xb7c6559c7471f06dL ^ 0xbc4aa7b24cb99516L ^ seed),
         stringSite45(1466342650 ^ 1466359453, 0xab7c96324efbf1b4L ^ 0xf40dc2ca4350b410L ^ seed),
         stringSite46(-1090971417 ^ -1090964944, 0x81a2210764ca7077L ^ 0xb3dcc39e4e3b5d61L ^ seed),
         stringSite47(2127176244 ^ 2127191599, 0x693335d3a956975aL ^ 0x5c3e8f96828bec89L ^ seed),
         stringSite48(-1592403734 ^ -1592400238, 0xf01d14bb01e3a930L ^ 0xfcf91b294c869099L ^ seed),
         stringSite49(-337734238 ^ -337723739, 0x9e2b0a62eaa06effL ^ 0xed4c91b95d93c234L ^ seed),
         stringSite50(-527309352 ^ -527315795, 0x270831e0efd34a37L ^ 0x56d28da3055ee4b0L ^ seed),
         stringSite51(-675782354 ^ -675776159, 0xb0fa5e27de663d20L ^ 0xb45706bac99a22a5L ^ seed),
         stringSite52(-169721062 ^ -169730913, 0x865c7b39b45ba05cL ^ 0x8d288afa6af6f833L ^ seed),
         stringSite53(1946838873 ^ 1946831983, 0xd63c1b8ae93c79e2L ^ 0x9f7b4918bc815529L ^ seed),
         stringSite54(1083274182 ^ 1083260881, 0x227669b4a9acf7cL ^ 0x2f7f04ffd14d8497L ^ seed),
         stringSite55(-1028182320 ^ -1028177796, 0xee7dccf74081af0fL ^ 0xac12f2e49593c648L ^ seed),
         stringSite56(-793587317 ^ -793592096, 0xbd195f226d510435L ^ 0x85d731901e166cafL ^ seed),
         stringSite57(-1620892603 ^ -1620892529, 0xa0f5be5871ed9abcL ^ 0x9bb8211b9ba31d81L ^ seed)
      };
      
      try {
         return candidates[(int)(System.nanoTime() % candidates.length)];
      } catch (Throwable e) {
         // a negative nano time gives a bad index, which falls back to a fixed string
         return stringSite58(1474172065 ^ 1474175866, 0xd27f143e8381444fL ^ 0xd81e3096e611f44cL ^ seed);
      }
   }
   
   /**
    * Writes the trimmed trace, then each added frame followed by a separator, then rootFrame last.
    * It can replace trimmedTrace as a side effect, so the first call fixes what later calls print.
    */
   public void appendFrames(StringBuilder builder) {
      long seed = key ^ (0x38366722e690a708L ^ 0x38360d939b0a0ff7L);
      // When nothing was cut from the cause but frames exist, the first element of the first
      // frame's own trace is used. ArrayUtils.subarray clamps the end index, so a short trace
      // gives at most one element. A null trace gives null, which the next check skips.
      if((this.trimmedTrace == null || this.trimmedTrace.length <= 0) && this.frames.size() > 0) {
         this.trimmedTrace = (StackTraceElement[])ArrayUtils.subarray(((CrashCategory)this.frames.get(0)).getStackTrace(), 0, 1);
      }
      
      if(this.trimmedTrace != null && this.trimmedTrace.length > 0) {
         builder.append(stringSite20(-585007544 ^ -585033595, 0xf0c721ff11efab10L ^ 0xf83e9c454de4ddd1L ^ seed));
         builder.append(stringSite21(1360571855 ^ 1360579158, 0x28f9755d375058d1L ^ 0x49b9b70e76222f61L ^ seed));
         StackTraceElement[] elements;
         // Each element is indented with a tab and prefixed with the same string from
         // stringSite22, followed by its toString form.
         int count = (elements = this.trimmedTrace).length;
         
         for(int i = 0; i < count; ++i) {
            StackTraceElement element = elements[i];
            builder.append("\t").append(stringSite22(-1607430957 ^ -1607431290, 0xb6514413e1ea38fcL ^ 0xfc1390531fbaafb2L ^ seed)).append(element.toString());
            builder.append("\n");
         }
         
         builder.append("\n");
      }
      
      // The raw Iterator and the casts follow from frames being an untyped List; addFrameAt only
      // ever adds CrashCategory objects to it.
      Iterator iterator = this.frames.iterator();
      
      while(iterator.hasNext()) {
         CrashCategory category = (CrashCategory)iterator.next();
         category.appendTo(builder);
         // The separator after each frame comes from stringSite23. None is written after
         // rootFrame.
         builder.append(stringSite23(-234904527 ^ -234907793, 0x344a1f22387c906eL ^ 0x3a4e7febda64332cL ^ seed));
      }
      
      // rootFrame goes last, after every frame added through addFrameAt.
      this.rootFrame.appendTo(builder);
   }
   
   public File getFile() {
      return this.file;
   }
   
   /**
    * Writes the built report to a file once per report. A second call returns false without
    * writing, even for a different file. Missing parent directories are created first; the result
    * of mkdirs is not checked, so a failure there shows up as an exception from FileWriter.
    */
   public boolean writeReport(File file) {
      long seed = key ^ (0x2f58fbb49949d53aL ^ 0x2f58b6941163d396L);
      if(this.file != null) {
         return false;
      } else {
         if(file.getParentFile() != null) {
            file.getParentFile().mkdirs();
         }
         
         try {
            // FileWriter encodes the text with the platform's default charset.
            FileWriter writer = new FileWriter(file);
            writer.write(this.buildReport());
            writer.close();
            // file is assigned only after the text is fully written and the writer closed. A
            // failed attempt leaves it null, so a later call may try again.
            this.file = file;
            return true;
         } catch (Throwable e) {
            logger.error(new StringBuilder(stringSite10(716272100 ^ 716251262, 0xc463ed1b9118039fL ^ 0xc42185c115936c6fL ^ seed)).append(file).toString(), e);
            return false;
         }
      }
   }
   
   /**
    * Class-wide key that KeySource builds from two constants and this class, then passes through
    * derive. It is declared above the static block, and Java runs static initializers in textual
    * order, so it is set before that block uses it. Each method's seed XORs it with a constant of
    * its own.
    */
   private static final long key = KeySource.create(0xcdd16c91008f84c4L ^ 0xcc4e6d3725cbd23dL, 0x96b9c00b63a3a6baL ^ 0xa07744542c9e53efL, MethodHandles.lookup().lookupClass()).derive(0x9e3b311876f53181L ^ 0x9e3bd76195177281L);
   
   /**
    * Maps a thread id to a three-slot array holding a cipher, a key factory and a zero IV. Each
    * thread reuses its own cipher and initializes it again for every new string.
    */
   private static final Map threadCiphers;
   
   /**
    * Filled by the static block with 57 once-decrypted entries. decryptString decrypts an entry a
    * second time, using the key passed to it.
    */
   private static final String[] stringTable;
   
   /**
    * Same length as stringTable. Entry i holds the fully decoded string once decryptString has
    * handled index i, and stays null before that.
    */
   private static final String[] stringCache;
   
   /**
    * Computed during class initialization through stringSite0; it is the only string fetched while
    * the class is still initializing.
    */
   private static final String decodedConstant;
   
   /**
    * Used by writeReport to log write failures. It is obtained last in the static block.
    */
   private static final Logger logger;
   
   /**
    * Converts UTF-8 bytes to a String by hand. Bytes below 0xC0 become chars directly, so ASCII
    * passes through and a stray continuation byte keeps its value. Lead bytes below 0xE0 combine
    * with one following byte, and higher ones with two. A high lead byte without two bytes after
    * it is dropped. Example: 0xC3 0xA9 gives (3 << 6) | 0x29 = 233, the char é.
    */
   private static String decodeUtf8(byte[] byteArray) {
      int length = 0;
      // chars is sized to the byte count, which is an upper bound because every char uses at least
      // one byte. length counts the chars actually produced.
      char[] chars = new char[byteArray.length];
      
      for(int i = 0; i < chars.length; ++i) {
         int value;
         if((value = byteArray[i] & 255) < 192) {
            chars[length++] = (char)value;
         } else if(value < 224) {
            chars[length++] = (char)(((char)(value & 31) << 6) | (char)(byteArray[++i] & 63));
         } else if(i < chars.length - 2) {
            // The three-byte form keeps the low four bits of the lead byte and six bits from each
            // following byte.
            char high = (char)(((char)(value & 15) << 12) | (char)(byteArray[++i] & 63) << 6);
            chars[length++] = (char)(high | (char)(byteArray[++i] & 63));
         }
      }
      
      return new String(chars, 0, length);
   }
   
   // strings are DES-decrypted on first use with a per-thread cipher and cached by index
   private static String decryptString(int stringIndex, long decryptionKey) {
      try {
         // The real table index is recovered by XOR-ing the given index with the key's low 15 bits
         // and a fixed constant. Callers must pass the pair the table was built for; any other
         // pair reads a wrong or out-of-range slot.
         int index = stringIndex ^ (int)(decryptionKey & 0x7FFFL) ^ 0x6348;
         // Only the first request for an index decrypts. Later requests return the cached string,
         // which is never cleared.
         if(stringCache[index] == null) {
            Object[] cipherState;
            
            try {
               // A Cipher instance is not meant for concurrent use, so each thread keeps its own,
               // keyed by thread id.
               Long threadId = Long.valueOf(Thread.currentThread().getId());
               cipherState = (Object[])threadCiphers.get(threadId);
               if(cipherState == null) {
                  cipherState = new Object[3];
                  cipherState[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipherState[1] = SecretKeyFactory.getInstance("DES");
                  cipherState[2] = new IvParameterSpec(new byte[8]);
                  threadCiphers.put(threadId, cipherState);
               }
            } catch (Exception e) {
               // A setup failure, such as an unavailable algorithm, becomes a RuntimeException,
               // which the outer catch passes on unchanged.
               throw new RuntimeException("flashy/oe", e);
            }
            
            // Splits the 64-bit key into eight bytes, most significant first: 0x0102030405060708
            // gives 01, 02 and so on up to 08. Shifting left by i*8 and then right by 56 isolates
            // byte i counting from the top.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(decryptionKey >>> 56));
            
            for(int i = 1; i < 8; ++i) {
               keyBytes[i] = (byte)((int)(decryptionKey << i * 8 >>> 56));
            }
            
            // DESKeySpec takes the first eight bytes, and DES ignores the low bit of each byte,
            // treating it as parity.
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cipherState[1]).generateSecret(spec);
            ((Cipher)cipherState[0]).init(2, secretKey, (IvParameterSpec)cipherState[2]);
            // ISO-8859-1 turns each char from 0 to 255 back into exactly one byte, recovering the
            // raw ciphertext from the stored string.
            byte[] encrypted = stringTable[index].getBytes("ISO-8859-1");
            // The mode 2 passed to init above is Cipher.DECRYPT_MODE. doFinal strips the PKCS5
            // padding, and a padding error is passed on by the catch below.
            stringCache[index] = decodeUtf8(((Cipher)cipherState[0]).doFinal(encrypted));
         }
         
         return stringCache[index];
      } catch (Throwable thrown) {
         // rethrow passes the throwable on unchanged, checked ones included.
         throw rethrow(thrown);
      }
   }
   
   /**
    * Builds a call site of the requested type whose first target leads into the handle from
    * constantBootstrapHandle, a static method typed like bootstrapConstant. The trailing (int,
    * long) arguments are boxed and collected into an Object[], and the lookup, the site itself and
    * the name string are bound in front. explicitCastArguments casts the Object result back to
    * String. So a first call with (id, seed) arrives there with args holding an Integer and a
    * Long.
    */
   private static final CallSite bootstrapCallSite(MethodHandles.Lookup caller, String expected, MethodType type) {
      MutableCallSite callSite = new MutableCallSite(type);

      try {
         MethodHandle collector = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[3];
         leading[0] = caller;
         leading[1] = callSite;
         leading[2] = expected;
         callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(collector, 0, leading), type));
         return callSite;
      } catch (Exception e) {
         // On failure, the requested name and type are put into the error message.
         throw new RuntimeException("flashy/oe" + " : " + expected + " : " + type.toString(), e);
      }
   }
   
   /**
    * Runs on a site's first call. It decrypts the string for the boxed (index, key) pair and then
    * points the site at a constant handle that ignores both arguments. Later calls through that
    * site skip decryption and return the same string whatever they pass; returning the value here
    * serves the first call itself.
    */
   private static final Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite site, String expected, Object[] args) {
      String stringValue = decryptString(((Integer)args[0]).intValue(), ((Long)args[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, stringValue);
      // dropArguments gives the constant handle the site's (int, long) parameter list. Without it,
      // setTarget would refuse the handle with a WrongMethodTypeException.
      handle = MethodHandles.dropArguments(handle, 0, new Class[]{Integer.TYPE, Long.TYPE});
      site.setTarget(handle);
      return stringValue;
   }
   
   static {
      // Order matters here. The cipher key comes from key, so that field must already be set, and
      // stringTable and stringCache must be assigned before stringSite0 runs, because
      // decryptString reads both.
      try {
         // Created first so decryptString can store per-thread cipher state when a string is
         // requested later in this block.
         threadCiphers = new HashMap(13);
         long seed = key ^ (0x323c07c3dfad0228L ^ 0x323c610c334ad8c0L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // The same most-significant-first byte split as in decryptString, applied to this block's
         // seed.
         keyBytes[0] = (byte)((int)(seed >>> 56));
         
         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(seed << i * 8 >>> 56));
         }
         
         // Mode 2 is decrypt. Because the IV is eight zero bytes, the first CBC block is plain DES
         // decryption with no starting mask.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // One slot per chunk, matching the length of stringCache below; count goes up once per
         // decoded chunk.
         String[] decoded = new String[57];
         int count = 0;
         // two packed segments of encrypted chunks; each chunk after the first is prefixed by its length
         String packed = "";
         int packedLength = packed.length();
         int chunkLength = 16;
         int offset = -1;
         boolean secondSegment = false;
         
         while(true) {
            // offset starts at -1 and is incremented before use, which skips the length char in
            // front of every chunk after the first. Example: the first chunk spans chars 0 to 15;
            // offset then becomes 16, and the char there gives the next length, say 24. The next
            // chunk then spans chars 17 to 40.
            String chunk = packed.substring(++offset, offset + chunkLength);
            // Interning makes equal decoded entries share one String instance.
            decoded[count++] = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if((offset += chunkLength) < packedLength) {
               chunkLength = packed.charAt(offset);
            } else if(!secondSegment) {
               secondSegment = true;
               packed = "";
               packedLength = packed.length();
               chunkLength = 16;
               offset = -1;
            } else {
               break;
            }
         }
         
         stringTable = decoded;
         stringCache = new String[57];
         // The first call through any string site. It fills cell 0 and, on the way, cell 1 through
         // stringSiteHandle and cell 12 through the first site call, decrypting one entry while
         // class initialization is still going on.
         decodedConstant = stringSite0(1092660607 ^ 1092649932, 0x59d073bbdf397021L ^ 0x5d2f34e48c1f3c8aL ^ seed);
         // getLogger() with no argument names the logger after the calling class, which is this
         // one.
         logger = LogManager.getLogger();
      } catch (Throwable thrown) {
         // Any failure is thrown on unchanged. The JVM then marks the class as failed to
         // initialize, wrapping non-Error throwables in ExceptionInInitializerError, and later
         // uses of the class fail with NoClassDefFoundError.
         throw rethrow(thrown);
      }
   }
   
   /**
    * The cast to T is erased at runtime, so the original throwable, checked or not, is thrown
    * without a throws clause at the caller, where T is inferred as RuntimeException. The method
    * never returns. Its RuntimeException return type only lets callers write throw rethrow(x), so
    * the compiler sees that path end.
    */
   private static final <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
      throw (T)throwable;
   }
   
   // each stringSiteN lazily links its own call site, which then returns one decrypted string
   private static final String stringSite0(int id, long seed) {
      // Cell 0 belongs to this site alone. An empty cell is filled by running the bootstrap from
      // stringSiteHandle with this class's lookup and the (int, long) to String type. A
      // LinkageError is stored in its place, so every later call throws that same error without
      // trying again.
      CallSiteLinker linked = CallSiteLinker.cells.get(0);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(0, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(0, (Object) null, error);
         }
      }
      
      try {
         // invokeExact needs the exact (int, long) to String shape, which the String cast and the
         // primitive arguments supply. The first call decrypts, and later calls get the site's
         // constant.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         // pass throws the throwable as it is, without wrapping it.
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   /**
    * Looks up once, into cell 1, a handle to the static method of this class typed (Lookup,
    * String, MethodType) to CallSite, which is the shape bootstrapCallSite has; every string site
    * shares it. failure turns a ReflectiveOperationException into the matching LinkageError, which
    * is stored, so a failed lookup is reported the same way on every later call.
    */
   private static final MethodHandle stringSiteHandle() {
      CallSiteLinker linked = CallSiteLinker.cells.get(1);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(1, (Object) MethodHandles.lookup().findStatic(ErrorReport.class, "", bootstrapCallSiteType()), (LinkageError) null);
         } catch (ReflectiveOperationException failure) {
            linked = CallSiteLinker.keep(1, (Object) null, CallSiteLinker.failure(failure));
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(1, (Object) null, error);
         }
      }
      
      return (MethodHandle)linked.get();
   }
   
   /**
    * The signature used to look up the bootstrap handle in stringSiteHandle.
    */
   private static final MethodType bootstrapCallSiteType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }
   
   /**
    * The call type of every string site. CallSiteLinker.site rejects any site whose target has a
    * different type.
    */
   private static final MethodType stringSiteType() {
      Class[] parameters = new Class[]{int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }
   
   /**
    * Same pattern as stringSite0, using cell 2. Sites 1 to 10 use cells 2 to 11; from stringSite11
    * on, the cell is the site number plus 2, because cell 12 holds the constant bootstrap handle.
    */
   private static final String stringSite1(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(2);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(2, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(2, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite2(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(3);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(3, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(3, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite3(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(4);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(4, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(4, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite4(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(5);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(5, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(5, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite5(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(6);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(6, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(6, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite6(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(7);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(7, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(7, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite7(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(8);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(8, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(8, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite8(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(9);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(9, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(9, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   /**
    * Supplies the opening text of the depth-mismatch notice in addFrameAt, through cell 10.
    */
   private static final String stringSite9(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(10);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(10, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(10, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   /**
    * Supplies the opening text of the failure log line in writeReport, through cell 11.
    */
   private static final String stringSite10(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(11);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(11, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(11, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   /**
    * Looks up once, into cell 12, a handle to the static method typed (Lookup, MutableCallSite,
    * String, Object[]) to Object, which is the shape bootstrapConstant has. bootstrapCallSite
    * wraps it as the first target of every new site.
    */
   private static final MethodHandle constantBootstrapHandle() {
      CallSiteLinker linked = CallSiteLinker.cells.get(12);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(12, (Object) MethodHandles.lookup().findStatic(ErrorReport.class, "", constantBootstrapType()), (LinkageError) null);
         } catch (ReflectiveOperationException failure) {
            linked = CallSiteLinker.keep(12, (Object) null, CallSiteLinker.failure(failure));
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(12, (Object) null, error);
         }
      }
      
      return (MethodHandle)linked.get();
   }
   
   /**
    * The signature used to look up the handle in constantBootstrapHandle.
    */
   private static final MethodType constantBootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }
   
   /**
    * Cell 13: the numbering skips cell 12, which constantBootstrapHandle owns.
    */
   private static final String stringSite11(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(13);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(13, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(13, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite12(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(14);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(14, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(14, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite13(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(15);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(15, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(15, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite14(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(16);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(16, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(16, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite15(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(17);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(17, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(17, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite16(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(18);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(18, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(18, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite17(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(19);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(19, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(19, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite18(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(20);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(20, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(20, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   /**
    * Supplies the root category's name in the constructor, through cell 21.
    */
   private static final String stringSite19(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(21);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(21, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(21, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite20(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(22);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(22, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(22, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite21(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(23);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(23, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(23, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite22(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(24);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(24, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(24, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite23(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(25);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(25, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(25, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   /**
    * The first of the 34 sites that pickRandomString draws from; the range runs through
    * stringSite57.
    */
   private static final String stringSite24(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(26);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(26, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(26, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite25(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(27);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(27, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(27, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite26(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(28);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(28, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(28, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite27(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(29);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(29, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(29, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite28(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(30);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(30, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(30, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite29(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(31);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(31, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(31, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite30(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(32);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(32, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(32, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite31(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(33);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(33, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(33, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite32(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(34);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(34, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(34, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite33(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(35);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(35, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(35, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite34(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(36);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(36, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(36, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite35(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(37);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(37, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(37, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite36(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(38);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(38, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(38, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite37(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(39);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(39, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(39, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite38(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(40);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(40, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(40, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite39(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(41);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(41, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(41, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite40(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(42);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(42, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(42, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite41(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(43);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(43, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(43, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite42(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(44);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(44, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(44, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite43(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(45);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(45, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(45, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite44(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(46);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(46, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(46, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite45(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(47);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(47, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(47, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite46(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(48);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(48, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(48, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite47(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(49);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(49, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(49, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite48(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(50);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(50, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(50, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite49(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(51);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(51, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(51, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite50(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(52);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(52, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(52, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite51(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(53);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(53, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(53, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite52(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(54);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(54, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(54, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite53(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(55);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(55, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(55, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite54(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(56);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(56, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(56, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite55(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(57);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(57, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(57, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite56(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(58);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(58, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(58, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   private static final String stringSite57(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(59);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(59, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(59, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   /**
    * The fallback line for pickRandomString, in cell 60, the last of the 61 cells.
    */
   private static final String stringSite58(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(60);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(60, CallSiteLinker.site((MethodHandle)stringSiteHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError) null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(60, (Object) null, error);
         }
      }
      
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   /**
    * Write-once cells, each holding either a resolved value or the LinkageError met while
    * resolving it. Linking is tried until one result is stored, and from then on that result is
    * reused.
    */
   private static final class CallSiteLinker {
      final Object value;
      final LinkageError error;
      /**
       * 61 cells: 59 string sites, stringSite0 to stringSite58, plus the two bootstrap handles in
       * cells 1 and 12.
       */
      static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<CallSiteLinker>(61);
      
      CallSiteLinker(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }
      
      /**
       * compareAndSet from null means the first stored entry wins when threads race. Every caller
       * gets that winning entry back even if its own attempt produced something else, so all
       * threads share one call site per cell.
       */
      static CallSiteLinker keep(int index, Object value, LinkageError error) {
         cells.compareAndSet(index, null, new CallSiteLinker(value, error));
         return cells.get(index);
      }
      
      /**
       * Throws the stored error on every call, so a failed link fails the same way each time.
       */
      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }
      
      /**
       * Runs a bootstrap and checks its result. It must be a CallSite whose target type equals the
       * type in args[2]; if not, a ClassCastException or WrongMethodTypeException is raised. Both
       * are raised inside the try, so they leave wrapped in BootstrapMethodError. Errors pass
       * through as they are, and that wrapper is a LinkageError, so the callers' catch stores it.
       */
      static Object site(MethodHandle bootstrapMethod, Object[] args) {
         try {
            Object result = bootstrapMethod.invokeWithArguments(args);
            if(!(result instanceof CallSite)) {
               throw new ClassCastException();
            } else if(!((CallSite)result).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            } else {
               return result;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }
      
      /**
       * Accepts only a bootstrap with at least two parameters whose first is a Lookup. It calls
       * the bootstrap with args and passes the result through an identity handle for the class in
       * args[2], which converts or casts it to that class. A bootstrap of any other shape gets a
       * bare BootstrapMethodError.
       */
      static Object constant(MethodHandle bootstrapMethod, Object[] args) {
         try {
            if(bootstrapMethod.type().parameterCount() >= 2 && bootstrapMethod.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class)args[2]).invoke(bootstrapMethod.invokeWithArguments(args));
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
       * Turns a failed reflective lookup into a LinkageError. A cause that is already a
       * LinkageError is returned as is. Otherwise NoSuchMethodException becomes NoSuchMethodError,
       * NoSuchFieldException becomes NoSuchFieldError, IllegalAccessException becomes
       * IllegalAccessError, and anything else becomes IncompatibleClassChangeError, each keeping
       * the original message.
       */
      static LinkageError failure(ReflectiveOperationException cause) {
         if(cause.getCause() instanceof LinkageError) {
            return (LinkageError)cause.getCause();
         } else {
            LinkageError error;
            if(cause instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(cause.getMessage());
            } else if(cause instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(cause.getMessage());
            } else if(cause instanceof IllegalAccessException) {
               error = new IllegalAccessError(cause.getMessage());
            } else {
               error = new IncompatibleClassChangeError(cause.getMessage());
            }
            
            // The new error's cause is the inner cause when there is one, and otherwise the
            // reflective exception itself, so the original failure stays visible in the trace.
            error.initCause(cause.getCause() == null?cause:cause.getCause());
            return error;
         }
      }
      
      /**
       * The same unchecked rethrow as rethrow. The string sites use it so a throwable from
       * invokeExact, checked or not, leaves them unwrapped.
       */
      static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
         throw (T)throwable;
      }
   }
}
