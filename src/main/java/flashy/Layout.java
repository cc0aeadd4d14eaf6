package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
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
 * 维护评分表项列表(含布局计算)
 *
 */
public class Layout {
    private static final Logger logger;
    private static boolean assertionsOff;
    // 每个线程各自的解密器缓存
    private static final Map threadArgs;
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;
    private static final long key = KeyDeriver.create(0x6bbba5eb5bade761L ^ 0xb54f711a7aa55ea2L,
            0x328c8bcc897850fcL ^ 0x37a8ed95e20d3aeaL, MethodHandles.lookup().lookupClass())
            .derive(0xee3b890c493832aL ^ 0xee36ff762a1f0c5L);
    //评分表项列表
    private final List entries;      // elements of Layout
    //每个评分表项加入时的起始偏移量
    private final List entryOffsets; // position of entries[i] in Layout
    private List offsets;      // position of i-th ranked entry
    //所有评分表项权重之和
    private int length;
    private int mark;                // position of the last SURVIVOR entry
    private int anchor;              // position of the last SUBMIT entry

    static {
        try {
            threadArgs = new HashMap<>((int) ((long) 1854664051 ^ 1854664062));
            long decodeKey = key ^ (0x7c90ac3780d9a60eL ^ 0x7c908bee87836688L);
            Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) 488322794 ^ 488322792);
            final SecretKeyFactory instance2 = SecretKeyFactory.getInstance("DES");
            final byte[] array = new byte[(int) ((long) 1953142600 ^ 1953142592)];
            array[(int) ((long) 553893453 ^ 553893453)] = (byte) (decodeKey >>> (int) ((long) -1827575936 ^ -1827575880));
            int i = (int) ((long) -1029042644 ^ -1029042643);
            while (i < (int) ((long) 822752760 ^ 822752752)) {
                array[i] = (byte) (decodeKey << i * (int) ((long) 300232717 ^ 300232709) >>> (int) ((long) 2051290212 ^ 2051290204));
                ++i;
                if (Layout.assertionsOff) {
                    throw null;
                }
            }
            instance.init(mode, instance2.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[(int) ((long) 2046214279 ^ 2046214287)]));
            final String[] array2 = new String[(int) ((long) -1490590176 ^ -1490590173)];
            int count = (int) ((long) 1782180261 ^ 1782180261);
            String s = "";
            int length = ""
                    .length();
            int j = (int) ((long) -1278299246 ^ -1278299254);
            int n = (int) ((long) 1315888656 ^ -1315888657);
            // 每段密文前以一个字符给出下一段的长度
            while (true) {
                ++n;
                final String substring = s.substring(n, n + j);
                if (Layout.assertionsOff) {
                    throw null;
                }
                final String decoded = decodeBytes(instance.doFinal(substring.getBytes("ISO-8859-1"))).intern();
                if (Layout.assertionsOff) {
                    throw null;
                }
                array2[count++] = decoded;
                if ((n += j) >= length) {
                    break;
                }
                j = s.charAt(n);
                if (Layout.assertionsOff) {
                    throw null;
                }
            }
            encodedStrings = array2;
            decodedStrings = new String[(int) ((long) -1786977600 ^ -1786977597)];
            if (Layout.assertionsOff) {
                throw null;
            }
            logger = LogManager.getLogger();
        }
        catch (Throwable t2) {
            throw rethrow(t2);
        }
    }

    public Layout(final Layout layout) {
        this();
        try {
            int i = (int) ((long) -85391249 ^ -85391249);
            if (Layout.assertionsOff) {
                throw null;
            }
            for (; i < layout.getEntryCount(); ++i) {
                this.addEntry(layout.getEntry(i));
            }
            this.length = layout.getLength();
        }
        catch (GameException t) {
            throw rethrow(unwrap(t));
        }
    }
    public Layout() {
        this.entries = Lists.newArrayList();
        this.entryOffsets = Lists.newArrayList();
        this.length = (int) ((long) -1090488630 ^ -1090488630);
        this.mark = (int) ((long) -180194198 ^ 180194197);
        this.offsets = Lists.newArrayList();
        this.anchor = (int) ((long) 1738213311 ^ -1738213312);
    }

    public int getEntryOffset(final int n) {
        return (int) this.entryOffsets.get(n);
    }

    public boolean hasMark() {
        return this.mark >= 0;
    }

    public boolean hasAnchor() {
        return this.anchor >= 0;
    }
    //Layout对象添加一个评分表项ScoreEntry对象
    public Layout addEntry(final ScoreEntry entry) {
        try {
            final long n = key ^ (0xcb307284da488f35L ^ 0xcb3070534879a61bL);
            try {
                // 已有活动的评分表项时，不再接受新的活动评分表项
                if (entry.isActive() && this.hasFlagged()) {
                    if (Layout.assertionsOff) {
                        throw null;
                    }
                    Layout.logger.warn(decodeSiteC((int) ((long) -340839390 ^ -340848334), 0xb2f4b869fd438c5dL ^ 0x8a03ac1a38ac7840L ^ n));
                    return this;
                }
            }
            catch (GameException ex) {
                throw unwrap(ex);
            }
            this.entries.add(entry);
            this.entryOffsets.add(this.length);
            try {
                switch (entry.getState()) {
                    case SUBMIT: {
                        this.anchor = this.length;
                        if (Layout.assertionsOff) {
                            throw null;
                        }
                        break;
                    }
                    case SURVIVOR: {
                        this.mark = this.length;
                        if (Layout.assertionsOff) {
                            throw null;
                        }
                        break;
                    }
                    case ADDRESS: {
                        this.offsets.add(entry.getRank(), this.length);
                        break;
                    }
                }
            }
            catch (GameException ex2) {
                throw unwrap(ex2);
            }
            this.length += entry.computeWeightedAmount();
            return this;
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public ScoreEntry getEntry(final int n) {
        return (ScoreEntry) this.entries.get(n);
    }
    // 评分表项列表中是否已有处于活动状态的评分表项
    private boolean hasFlagged() {
        try {
            int i = (int) ((long) -2111843560 ^ -2111843560);
            int size = this.entries.size();
            if (Layout.assertionsOff) {
                throw null;
            }
            for (; i < size; ++i) {
                if (((ScoreEntry) this.entries.get(i)).isActive()) {
                    return true;
                }
            }
            return false;
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public boolean hasIndex(final int n) {
        return this.offsets.size() - (int) ((long) 1752395405 ^ 1752395404) >= n;
    }

    public int getMark() {
        return this.mark;
    }

    public int getAnchor() {
        return this.anchor;
    }

    public int getLength() {
        return this.length;
    }

    public int getEntryCount() {
        return this.entries.size();
    }

    public List getEntries() {
        return this.entries;
    }

    public void clear() {
        this.entries.clear();
        this.entryOffsets.clear();
        this.mark = (int) ((long) 1703776118 ^ -1703776119);
        this.offsets.clear();
        this.anchor = (int) ((long) 1801886035 ^ -1801886036);
        this.length = (int) ((long) -156091734 ^ -156091734);
    }
    //各评分表项之间以空格分隔
    @Override
    public String toString() {
        try {
            final long n = key ^ (0x8c83da328ca478cbL ^ 0x8c839057e191be0fL);
            final boolean toggle = Flags.isToggled();
            String s = decodeSiteB((int) ((long) 886057887 ^ 886069710), 0x83191839005b1c76L ^ 0x8ba773f3ba5450c1L ^ n) + this.entries.size() + decodeSiteA((int) ((long) -1965160650 ^ -1965139636), 0xca63c7d94f8b11c1L ^ 0xe2258dc06c50f15fL ^ n);
            int i = (int) ((long) 925628683 ^ 925628683);
            boolean appendEntry = toggle;
            while (true) {
                String next;
                if (!appendEntry) {
                    if (i < this.entries.size()) {
                        appendEntry = true;
                        continue;
                    }
                    next = s;
                    if (!toggle) {
                        return next;
                    }
                }
                else {
                    next = s + ((ScoreEntry) this.entries.get(i)).toString();
                    if (Layout.assertionsOff) {
                        throw null;
                    }
                }
                if (!toggle) {
                    s = next;
                    if (i != this.entries.size() - (int) ((long) -254234048 ^ -254234047)) {
                        next = s + " ";
                        if (Layout.assertionsOff) {
                            throw null;
                        }
                    }
                }
                s = next;
                ++i;
                appendEntry = false;
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public int getWordCount() {
        return this.getLength() / (int) ((long) 933766691 ^ 933766695);
    }

    @Override
    public int hashCode() {
        return (int) ((long) -1057259053 ^ -1057259060) * ((int) ((long) -1177469429 ^ -1177469420) * this.entries.hashCode() + this.entryOffsets.hashCode()) + this.length;
    }

    @Override
    public boolean equals(final Object o) {
        try {
            final long n = key ^ (0x572f42ac0a2624c1L ^ 0x572f1660f63a4898L);
            try {
                if (this == o) {
                    return true;
                }
                if (o == null || this.getClass() != o.getClass()) {
                    return false;
                }
            }
            catch (GameException ex3) {
                throw unwrap(ex3);
            }
            if (Layout.assertionsOff) {
                throw null;
            }
            final Layout layout = (Layout)o;
            try {
                if (this.length != layout.length) {
                    return false;
                }
            }
            catch (GameException ex) {
                throw unwrap(ex);
            }
            try {
                if (!this.entries.equals(layout.entries)) {
                    return false;
                }
            }
            catch (GameException ex2) {
                throw unwrap(ex2);
            }
            return this.entryOffsets.equals(layout.entryOffsets);
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public int getOffset(final int n) {
        return (int) this.offsets.get(n);
    }

    private static Throwable unwrap(final Throwable t) {
        return t;
    }

    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static CallSite bootstrapSite(final MethodHandles.Lookup lookup, final String s, final MethodType type) {
        final MutableCallSite site = new MutableCallSite(type);
        try {
            final MethodHandle handle = getBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] array = new Object[(int) ((long) -1213748377 ^ -1213748380)];
            array[(int) ((long) -1406874766 ^ -1406874766)] = lookup;
            array[(int) ((long) -475219470 ^ -475219469)] = site;
            array[(int) ((long) 1178211232 ^ 1178211234)] = s;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
                    (int) ((long) 237995600 ^ 237995600), array), type));
        }
        catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("flashy/ll").append(" : ").append(s).append(" : ")
                    .append(type.toString()).toString(), e);
        }
        if (Layout.assertionsOff) {
            throw null;
        }
        return site;
    }

    // 将解密后的字节按 UTF-8 风格的一到三字节编码还原为字符
    private static String decodeBytes(final byte[] bytes) {
        int count = (int) ((long) -1407474306 ^ -1407474306);
        int length;
        final char[] chars = new char[length = bytes.length];
        int i = (int) ((long) 91524482 ^ 91524482);
        while (i < length) {
            int b;
            if ((b = (int) ((long) -816539758 ^ -816539795) & bytes[i]) < (int) ((long) 467440828 ^ 467440764)) {
                chars[count++] = (char) b;
                if (Layout.assertionsOff) {
                    throw null;
                }
            }
            else if (b < (int) ((long) -1441156727 ^ -1441156759)) {
                final char high = (char) ((char) (b & (int) ((long) 1573389418 ^ 1573389429))
                        << (int) ((long) -299686974 ^ -299686972));
                ++i;
                final char combined = (char) (high | (char) (bytes[i] & (int) ((long) 1336069919 ^ 1336069920)));
                chars[count++] = combined;
                if (Layout.assertionsOff) {
                    throw null;
                }
            }
            else if (i < length - (int) ((long) -1083702550 ^ -1083702552)) {
                final char high = (char) ((char) (b & (int) ((long) 139666851 ^ 139666860))
                        << (int) ((long) 156939541 ^ 156939545));
                ++i;
                final char middle = (char) (high | (char) (bytes[i] & (int) ((long) -346933971 ^ -346933998))
                        << (int) ((long) -1622275776 ^ -1622275770));
                ++i;
                final char combined = (char) (middle | (char) (bytes[i] & (int) ((long) 462029939 ^ 462029900)));
                chars[count++] = combined;
            }
            ++i;
            if (Layout.assertionsOff) {
                throw null;
            }
        }
        return new String(chars, (int) ((long) 648700081 ^ 648700081), count);
    }

    private static String decrypt(final int n, final long seed) {
        try {
            final int index = n ^ (int) (seed & (0x1ccd766a2b773b19L ^ 0x1ccd766a2b7744e6L))
                    ^ (int) ((long) -341299233 ^ -341302238);
            if (decodedStrings[index] == null) {
                Object[] state;
                try {
                    final Long threadId = Thread.currentThread().getId();
                    state = (Object[]) Layout.threadArgs.get(threadId);
                    if (state == null) {
                        state = new Object[(int) ((long) 1217451301 ^ 1217451302)];
                        state[(int) ((long) 420808374 ^ 420808374)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        state[(int) ((long) -1719005699 ^ -1719005700)] = SecretKeyFactory.getInstance("DES");
                        state[(int) ((long) -1759002612 ^ -1759002610)] = new IvParameterSpec(new byte[(int) ((long) 367960268
                                ^ 367960260)]);
                        Layout.threadArgs.put(threadId, state);
                    }
                }
                catch (Exception e) {
                    throw new RuntimeException("flashy/ll", e);
                }
                final byte[] array = new byte[(int) ((long) 809952540 ^ 809952532)];
                array[(int) ((long) -43107277 ^ -43107277)] = (byte) (seed >>> (int) ((long) -1908465952 ^ -1908465960));
                int i = (int) ((long) -102837135 ^ -102837136);
                while (i < (int) ((long) 862457666 ^ 862457674)) {
                    array[i] = (byte) (seed << i * (int) ((long) 2090107600 ^ 2090107608)
                            >>> (int) ((long) -453221097 ^ -453221073));
                    ++i;
                    if (Layout.assertionsOff) {
                        throw null;
                    }
                }
                final DESKeySpec spec = new DESKeySpec(array);
                final SecretKey secretKey = ((SecretKeyFactory) state[(int) ((long) -540953392 ^ -540953391)]).generateSecret(spec);
                ((Cipher) state[(int) ((long) 124746192 ^ 124746192)])
                        .init((int) ((long) 97890547 ^ 97890545), secretKey,
                        (IvParameterSpec) state[(int) ((long) -21097673 ^ -21097675)]);
                final byte[] bytes = encodedStrings[index].getBytes("ISO-8859-1");
                decodedStrings[index] = decodeBytes(((Cipher) state[(int) ((long) 1275742074 ^ 1275742074)]).doFinal(bytes));
            }
            return decodedStrings[index];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static Object bootstrapString(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        final String decrypt = decrypt(((Integer)array[(int) ((long) 1394628796 ^ 1394628796)]).intValue(), ((Long)array[(int) ((long) 419615764 ^ 419615765)]).longValue());
        final MethodHandle constant = MethodHandles.constant(String.class, decrypt);
        final Class[] array2 = new Class[(int) ((long) 1321808424 ^ 1321808426)];
        array2[(int) ((long) 1436554657 ^ 1436554657)] = Integer.TYPE;
        array2[(int) ((long) -1655650758 ^ -1655650757)] = Long.TYPE;
        mutableCallSite.setTarget(MethodHandles.dropArguments(constant, (int) ((long) 790060745 ^ 790060745), array2));
        return decrypt;
    }

    private static MethodHandle getBootstrapHandle() {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(0);
        if (callSiteLinker == null) {
            try {
                final MethodHandle handle = MethodHandles.lookup().findStatic(Layout.class, "", getBootstrapType());
                callSiteLinker = CallSiteLinker.keep(0, handle, null);
            }
            catch (ReflectiveOperationException ex) {
                callSiteLinker = CallSiteLinker.keep(0, null, CallSiteLinker.failure(ex));
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(0, null, linkageError);
            }
        }
        return (MethodHandle) callSiteLinker.get();
    }

    private static MethodType getBootstrapType() {
        final Class<?>[] array = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, array);
    }

    private static MethodHandle getSiteBootstrapHandle() {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(2);
        if (callSiteLinker == null) {
            try {
                final MethodHandle handle = MethodHandles.lookup().findStatic(Layout.class, "", getSiteBootstrapType());
                callSiteLinker = CallSiteLinker.keep(2, handle, null);
            }
            catch (ReflectiveOperationException ex) {
                callSiteLinker = CallSiteLinker.keep(2, null, CallSiteLinker.failure(ex));
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(2, null, linkageError);
            }
        }
        return (MethodHandle) callSiteLinker.get();
    }

    private static String decodeSiteB(final int n, final long n2) {
        CallSiteLinker getCell = CallSiteLinker.cells.get(3);
        if (getCell == null) {
            try {
                getCell = CallSiteLinker.keep(3, CallSiteLinker.site(getSiteBootstrapHandle(), MethodHandles.lookup(), "", getDecryptType()), null);
            }
            catch (LinkageError linkageError) {
                getCell = CallSiteLinker.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) getCell.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String decodeSiteC(final int n, final long n2) {
        CallSiteLinker getCell = CallSiteLinker.cells.get(4);
        if (getCell == null) {
            try {
                getCell = CallSiteLinker.keep(4, CallSiteLinker.site(getSiteBootstrapHandle(), MethodHandles.lookup(), "", getDecryptType()), null);
            }
            catch (LinkageError linkageError) {
                getCell = CallSiteLinker.keep(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite) getCell.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static MethodType getSiteBootstrapType() {
        final Class<?>[] array = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, array);
    }

    private static MethodType getDecryptType() {
        final Class<?>[] array = {int.class, long.class};
        return MethodType.methodType(String.class, array);
    }

    private static String decodeSiteA(final int n, final long n2) {
        CallSiteLinker getCell = CallSiteLinker.cells.get(1);
        if (getCell == null) {
            try {
                getCell = CallSiteLinker.keep(1, CallSiteLinker.site(getSiteBootstrapHandle(), MethodHandles.lookup(), "", getDecryptType()), null);
            }
            catch (LinkageError linkageError) {
                getCell = CallSiteLinker.keep(1, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) getCell.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    // 延迟链接的方法句柄与调用点缓存
    private static final class CallSiteLinker {
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        CallSiteLinker(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinker keep(final int cell, final Object value, final LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(final ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
