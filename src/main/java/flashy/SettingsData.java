/*
 * Holds one set of float, int and boolean settings, with defaults, conversion to and from JSON,
 * and value-based hashing and equality. The defaults appear twice: once as field initializers and
 * once in applyDefaults. The constructor calls applyDefaults after the initializers have run, so
 * applyDefaults decides what a new object holds. toString and parse share one static Gson
 * instance, which hands this class to SettingsTypeAdapter. parse falls back to a default instance
 * whenever its input is empty, parses to null or throws. hashCode and equals cover every instance
 * field, equals picks its path from Flags.isActive(), and copy passes this instance to a
 * GenerationConfig constructor.
 */
package flashy;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.invoke.MethodHandles;

/**
 * Each setting is a public mutable field, so any caller can change a value directly, and the
 * change shows up in later toString, hashCode and equals results.
 */
public class SettingsData {
    // Key derived for this class when it is loaded
    private static final long mask = KeyDeriver.forClass(0xf769abb72ed9618dL ^ 0x4783ccab69abd54fL, 0x763a5f107cedb7ecL ^ 0x6f84c8d6d835de21L, MethodHandles.lookup().lookupClass()).derive(0x8c0c4289412d00f4L ^ 0x8c0cf81d174e482eL);
    /**
     * Field initializers run before the constructor body, and the constructor then calls
     * applyDefaults, which assigns every one of these fields again. Changing a default only here
     * therefore leaves a newly constructed instance unchanged; the value in applyDefaults must be
     * edited as well.
     */
    public float baseWidth = 684.412f;
    public float baseHeight = 684.412f;
    public float pageWidth = 512.0f;
    public float pageHeight = 512.0f;
    public float thumbWidth = 200.0f;
    public float thumbHeight = 200.0f;
    public float fadeRatio = 0.5f;
    public float gapX = 80.0f;
    public float gapY = 160.0f;
    public float margin = 80.0f;
    public float lineSpacing = 8.5f;
    public float fontSize = 12.0f;
    public float zoom = 1.0f;
    public float offsetX = 0.0f;
    public float speed = 1.0f;
    public float offsetY = 0.0f;
    /**
     * Each int default is a constant expression: two long literals XORed together and narrowed to
     * int, which keeps the low 32 bits. The XOR pairs here and in applyDefaults are written
     * differently, so matching defaults must be checked by their computed values rather than by
     * the literals.
     */
    public int salt = (int) ((long) 655494029 ^ 655494066);
    /**
     * A boolean default is true exactly when the XOR of its two literals is nonzero, and false
     * when it is zero.
     */
    public boolean enabled = (int) ((long) 434592257 ^ 434592256) != 0;
    public boolean visible = (int) ((long) 457030184 ^ 457030185) != 0;
    public int layerCount = (int) ((long) 1034559553 ^ 1034559561);
    public boolean looping = (int) ((long) 462179020 ^ 462179021) != 0;
    public boolean muted = (int) ((long) -1967582760 ^ -1967582759) != 0;
    public boolean autoplay = (int) ((long) 1893021219 ^ 1893021218) != 0;
    public boolean loaded = (int) ((long) 1420500096 ^ 1420500097) != 0;
    public boolean dirty = (int) ((long) -644457636 ^ -644457635) != 0;
    public boolean locked = (int) ((long) -209911557 ^ -209911558) != 0;
    public boolean hidden = (int) ((long) -87230292 ^ -87230291) != 0;
    public int frameCount = (int) ((long) -1293409078 ^ -1293409074);
    public boolean cached = (int) ((long) 676857065 ^ 676857064) != 0;
    public int cacheSize = (int) ((long) -222334034 ^ -222333954);
    /**
     * A literal XORed with itself is zero, so smooth starts false. blendMode, queueDepth,
     * bufferBytes, channels and the other fields built from a repeated literal start at 0 for the
     * same reason.
     */
    public boolean smooth = (int) ((long) 1169285407 ^ 1169285407) != 0;
    /**
     * The two literals have opposite signs, so their XOR has its sign bit set and borderWidth
     * starts negative.
     */
    public int borderWidth = (int) ((long) 1166215044 ^ -1166215045);
    public int borderColor = (int) ((long) 1770910692 ^ 1770910688);
    public int shadowDepth = (int) ((long) -1855252823 ^ -1855252819);
    public int shadowColor = (int) ((long) 1957798668 ^ 1957798701);
    public int cropMode = (int) ((long) -78559376 ^ -78559366);
    public int blendMode = (int) ((long) 1516615753 ^ 1516615753);
    public int opacityLevel = (int) ((long) 1456692456 ^ 1456692712);
    public int sampleCount = (int) ((long) -33221131 ^ -33221164);
    public int tileSize = (int) ((long) 1051740336 ^ 1051740344);
    public int queueDepth = (int) ((long) 898531554 ^ 898531554);
    public int priority = (int) ((long) -1856325515 ^ -1856325259);
    public int padding = (int) ((long) 1710862328 ^ 1710862297);
    public int timeoutMs = (int) ((long) -1270225387 ^ -1270225377);
    public int bufferBytes = (int) ((long) -1728678713 ^ -1728678713);
    public int maxSize = (int) ((long) 571795349 ^ 571795397);
    public int depthBits = (int) ((long) 507992028 ^ 507992061);
    public int stride = (int) ((long) -456101324 ^ -456101314);
    public int channels = (int) ((long) -1041785569 ^ -1041785569);
    public int bitrate = (int) ((long) 493649468 ^ 493649516);
    public int sampleRate = (int) ((long) 1004001966 ^ 1004001935);
    public int chunkSize = (int) ((long) -855936354 ^ -855936364);
    public int headerSize = (int) ((long) 1169615794 ^ 1169615794);
    public int trailerSize = (int) ((long) 193779472 ^ 193779520);
    public int rowCount = (int) ((long) 372450706 ^ 372450691);
    public int colCount = (int) ((long) 410965144 ^ 410965132);
    public int pageIndex = (int) ((long) -991604509 ^ -991604509);
    public int startTime = (int) ((long) 1350270398 ^ 1350270270);
    public int endTime = (int) ((long) 1808144290 ^ 1808144299);
    public int lineHeight = (int) ((long) 700985000 ^ 700985020);
    public int ascent = (int) ((long) 741298228 ^ 741298228);
    public int descent = (int) ((long) -1674460979 ^ -1674461043);
    public int lineGap = (int) ((long) 326801739 ^ 326801730);
    public int hueShift = (int) ((long) 811831379 ^ 811831377);
    public int satShift = (int) ((long) -520732303 ^ -520732303);
    public int brightness = (int) ((long) 7115679 ^ 7115711);
    public int contrast = (int) ((long) 1233848641 ^ 1233848649);
    public int gammaLevel = (int) ((long) -989806702 ^ -989806694);
    public int lutIndex = (int) ((long) -1264255633 ^ -1264255633);
    public int rotation = (int) ((long) 93263100 ^ 93263084);
    public int flipMode = (int) ((long) 286986419 ^ 286986427);
    public int anchorX = (int) ((long) -697606032 ^ -697606031);
    public int anchorY = (int) ((long) -782650170 ^ -782650170);
    public int clipX = (int) ((long) -1551006807 ^ -1551006791);
    public int clipY = (int) ((long) 1817461034 ^ 1817461037);
    public int clipW = (int) ((long) 1132809337 ^ 1132809336);
    public int clipH = (int) ((long) -1628754159 ^ -1628754175);
    public int clipDepth = (int) ((long) 6840751 ^ 6840767);
    /**
     * Static and shared by every instance. Because SettingsTypeAdapter is registered for this
     * class, that adapter controls the JSON field names and format, not Gson's default reflection
     * over these fields.
     */
    static final Gson gson = new GsonBuilder().registerTypeAdapter(SettingsData.class, new SettingsTypeAdapter()).create();

    /**
     * applyDefaults resets every instance field, so a constructed object holds the values assigned
     * there.
     */
    public SettingsData() {
        applyDefaults();
    }

    @Override
    public String toString() {
        // Serializes through the shared Gson, so the output format is the one SettingsTypeAdapter
        // writes, and parse reads the same format back.
        return gson.toJson(this);
    }

    /**
     * A null argument throws NullPointerException at the length check, which sits outside the try
     * block. Every other input yields a non-null instance.
     */
    public static SettingsData parse(String str) {
        // An empty string skips Gson entirely and returns an instance with default values.
        if (str.length() == 0) {
            return new SettingsData();
        }
        try {
            SettingsData parsed = gson.fromJson(str, SettingsData.class);
            // fromJson can return null, for example when the input is the JSON literal null. That
            // result is replaced with a default instance, so callers never receive null here.
            return parsed != null ? parsed : new SettingsData();
        } catch (Exception e) {
            // Any failure, whether malformed JSON or an exception thrown by the type adapter, is
            // discarded and defaults are returned. A caller therefore cannot tell a bad string
            // apart from one that really holds the default values.
            return new SettingsData();
        }
    }

    /**
     * Builds a GenerationConfig from this instance. The result is of that type, not a SettingsData.
     */
    public GenerationConfig copy() {
        // Passes this instance to the GenerationConfig constructor, which decides which fields it
        // reads from it.
        return new GenerationConfig(this);
    }

    @Override
    public int hashCode() {
        // Builds the hash by the usual polynomial scheme, visiting each instance field in
        // declaration order and multiplying the running result by a constant before adding the
        // next field. Overflow simply wraps in int arithmetic. Both 0.0f and -0.0f compare equal
        // to 0.0f, so either zero contributes 0 rather than its bit pattern.
        int result = baseWidth != 0.0f ? Float.floatToIntBits(baseWidth) : 0;
        // Every float field goes through the same zero test, and any other value, NaN included,
        // contributes its Float.floatToIntBits value. floatToIntBits folds every NaN to one
        // canonical pattern, so two NaN fields hash alike, which fits equals treating them as
        // equal through Float.compare.
        result = (int) ((long) -775941532 ^ -775941509) * result + (baseHeight != 0.0f ? Float.floatToIntBits(baseHeight) : 0);
        result = (int) ((long) 1976375493 ^ 1976375514) * result + (pageWidth != 0.0f ? Float.floatToIntBits(pageWidth) : 0);
        result = (int) ((long) -428634497 ^ -428634528) * result + (pageHeight != 0.0f ? Float.floatToIntBits(pageHeight) : 0);
        result = (int) ((long) -212333337 ^ -212333320) * result + (thumbWidth != 0.0f ? Float.floatToIntBits(thumbWidth) : 0);
        result = (int) ((long) -1367185027 ^ -1367185054) * result + (thumbHeight != 0.0f ? Float.floatToIntBits(thumbHeight) : 0);
        result = (int) ((long) -1611529378 ^ -1611529407) * result + (fadeRatio != 0.0f ? Float.floatToIntBits(fadeRatio) : 0);
        result = (int) ((long) -1050121184 ^ -1050121153) * result + (gapX != 0.0f ? Float.floatToIntBits(gapX) : 0);
        result = (int) ((long) -1184492421 ^ -1184492444) * result + (gapY != 0.0f ? Float.floatToIntBits(gapY) : 0);
        result = (int) ((long) -1883587096 ^ -1883587081) * result + (margin != 0.0f ? Float.floatToIntBits(margin) : 0);
        result = (int) ((long) -859921099 ^ -859921110) * result + (lineSpacing != 0.0f ? Float.floatToIntBits(lineSpacing) : 0);
        result = (int) ((long) 340980104 ^ 340980119) * result + (fontSize != 0.0f ? Float.floatToIntBits(fontSize) : 0);
        result = (int) ((long) -1934287469 ^ -1934287476) * result + (zoom != 0.0f ? Float.floatToIntBits(zoom) : 0);
        result = (int) ((long) 839317556 ^ 839317547) * result + (offsetX != 0.0f ? Float.floatToIntBits(offsetX) : 0);
        result = (int) ((long) 647118608 ^ 647118607) * result + (speed != 0.0f ? Float.floatToIntBits(speed) : 0);
        result = (int) ((long) 179633173 ^ 179633162) * result + (offsetY != 0.0f ? Float.floatToIntBits(offsetY) : 0);
        // int fields are added as they are, with no guard, so negative values such as the default
        // borderWidth simply shift the sum.
        result = (int) ((long) -900394471 ^ -900394490) * result + salt;
        // A boolean field adds a fixed constant when true and 0 when false, so flipping a single
        // flag changes the hash.
        result = (int) ((long) 490692694 ^ 490692681) * result + (enabled ? (int) ((long) 1433146463 ^ 1433146462) : 0);
        result = (int) ((long) -605510687 ^ -605510658) * result + (visible ? (int) ((long) -1488681541 ^ -1488681542) : 0);
        result = (int) ((long) -1320184287 ^ -1320184258) * result + layerCount;
        result = (int) ((long) 370339597 ^ 370339602) * result + (looping ? (int) ((long) 921783683 ^ 921783682) : 0);
        result = (int) ((long) -1348887329 ^ -1348887360) * result + (muted ? (int) ((long) -1412433582 ^ -1412433581) : 0);
        result = (int) ((long) -317391769 ^ -317391752) * result + (autoplay ? (int) ((long) 643390318 ^ 643390319) : 0);
        result = (int) ((long) 1204940802 ^ 1204940829) * result + (loaded ? (int) ((long) -1775492903 ^ -1775492904) : 0);
        result = (int) ((long) 294698794 ^ 294698805) * result + (dirty ? (int) ((long) -458648650 ^ -458648649) : 0);
        result = (int) ((long) 1605661988 ^ 1605662011) * result + (locked ? (int) ((long) -1801133833 ^ -1801133834) : 0);
        result = (int) ((long) -1736865256 ^ -1736865273) * result + (hidden ? (int) ((long) -1150853093 ^ -1150853094) : 0);
        result = (int) ((long) -1812860698 ^ -1812860679) * result + frameCount;
        result = (int) ((long) -1806721859 ^ -1806721886) * result + (cached ? (int) ((long) 1024590063 ^ 1024590062) : 0);
        result = (int) ((long) 668817927 ^ 668817944) * result + cacheSize;
        result = (int) ((long) -360984644 ^ -360984669) * result + (smooth ? (int) ((long) 1078781016 ^ 1078781017) : 0);
        result = (int) ((long) -355041089 ^ -355041120) * result + borderWidth;
        result = (int) ((long) 2032740924 ^ 2032740899) * result + borderColor;
        result = (int) ((long) -288146197 ^ -288146188) * result + shadowDepth;
        result = (int) ((long) 640101858 ^ 640101885) * result + shadowColor;
        result = (int) ((long) 557961779 ^ 557961772) * result + cropMode;
        result = (int) ((long) -1297488843 ^ -1297488854) * result + blendMode;
        result = (int) ((long) 1425700690 ^ 1425700685) * result + opacityLevel;
        result = (int) ((long) -2068311587 ^ -2068311614) * result + sampleCount;
        result = (int) ((long) 1652680983 ^ 1652680968) * result + tileSize;
        result = (int) ((long) -75908099 ^ -75908126) * result + queueDepth;
        result = (int) ((long) -308757324 ^ -308757333) * result + priority;
        result = (int) ((long) 1045684891 ^ 1045684868) * result + padding;
        result = (int) ((long) -439556443 ^ -439556422) * result + timeoutMs;
        result = (int) ((long) 1808040702 ^ 1808040673) * result + bufferBytes;
        result = (int) ((long) 1065609856 ^ 1065609887) * result + maxSize;
        result = (int) ((long) 437362504 ^ 437362519) * result + depthBits;
        result = (int) ((long) 376054117 ^ 376054138) * result + stride;
        result = (int) ((long) -28909774 ^ -28909779) * result + channels;
        result = (int) ((long) 1549411821 ^ 1549411826) * result + bitrate;
        result = (int) ((long) -1839760101 ^ -1839760124) * result + sampleRate;
        result = (int) ((long) -1969332311 ^ -1969332298) * result + chunkSize;
        result = (int) ((long) -1648302099 ^ -1648302094) * result + headerSize;
        result = (int) ((long) 9342439 ^ 9342456) * result + trailerSize;
        result = (int) ((long) -1381929487 ^ -1381929490) * result + rowCount;
        result = (int) ((long) -698220075 ^ -698220086) * result + colCount;
        result = (int) ((long) 47444550 ^ 47444569) * result + pageIndex;
        result = (int) ((long) -995725393 ^ -995725392) * result + startTime;
        result = (int) ((long) 1253816536 ^ 1253816519) * result + endTime;
        result = (int) ((long) 1144999412 ^ 1144999403) * result + lineHeight;
        result = (int) ((long) 933828839 ^ 933828856) * result + ascent;
        result = (int) ((long) 26015869 ^ 26015842) * result + descent;
        result = (int) ((long) 1915651556 ^ 1915651579) * result + lineGap;
        result = (int) ((long) 2090114427 ^ 2090114404) * result + hueShift;
        result = (int) ((long) 1569539317 ^ 1569539306) * result + satShift;
        result = (int) ((long) -106073100 ^ -106073109) * result + brightness;
        result = (int) ((long) -837332034 ^ -837332063) * result + contrast;
        result = (int) ((long) -357782762 ^ -357782775) * result + gammaLevel;
        result = (int) ((long) -1109472361 ^ -1109472376) * result + lutIndex;
        result = (int) ((long) -1989442258 ^ -1989442255) * result + rotation;
        result = (int) ((long) -297380323 ^ -297380350) * result + flipMode;
        result = (int) ((long) 203976682 ^ 203976693) * result + anchorX;
        result = (int) ((long) 1929949304 ^ 1929949287) * result + anchorY;
        result = (int) ((long) 1633881314 ^ 1633881341) * result + clipX;
        result = (int) ((long) -162729904 ^ -162729905) * result + clipY;
        result = (int) ((long) -582226040 ^ -582226025) * result + clipW;
        result = (int) ((long) -1411184966 ^ -1411184987) * result + clipH;
        result = (int) ((long) 566145379 ^ 566145404) * result + clipDepth;
        // Equal objects get equal hashes because equals compares the same fields exactly. The
        // float fields are the one subtle case: values that Float.compare treats as different,
        // such as 0.0f and -0.0f, may still share a hash, which the hashCode contract allows.
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // The flag is read once, and both branches below use that same reading.
        boolean active = Flags.isActive();
        // With the flag off, the Class object itself reaches the cast below and the cast fails.
        Object target = this;
        if (active) {
            // On the active path, the same reference returns true before any field is read.
            if (this == obj) {
                return true;
            }
            target = obj;
        }
        if (target == null) {
            return false;
        }
        Object candidate = getClass();
        if (active) {
            // When active, the null check above has already rejected a null obj, so obj.getClass()
            // cannot throw here. Comparing exact runtime classes means an instance of a subclass
            // never equals a plain SettingsData.
            if (candidate != obj.getClass()) {
                return false;
            }
            candidate = obj;
        }
        // On the active path, candidate is obj and its class has just matched this object's class,
        // so the cast succeeds.
        SettingsData settingsData = (SettingsData) candidate;
        // The fields are compared in an order that differs from declaration order, and && stops at
        // the first mismatch, so the result does not depend on that order. Float fields use
        // Float.compare, so NaN equals NaN while 0.0f and -0.0f count as different. Primitive ints
        // and booleans use ==. The static mask field is not part of the comparison.
        return this.chunkSize == settingsData.chunkSize
                && this.trailerSize == settingsData.trailerSize
                && this.headerSize == settingsData.headerSize
                && this.sampleRate == settingsData.sampleRate
                && Float.compare(settingsData.lineSpacing, this.lineSpacing) == 0
                && Float.compare(settingsData.offsetX, this.offsetX) == 0
                && Float.compare(settingsData.zoom, this.zoom) == 0
                && Float.compare(settingsData.offsetY, this.offsetY) == 0
                && Float.compare(settingsData.speed, this.speed) == 0
                && this.borderColor == settingsData.borderColor
                && this.colCount == settingsData.colCount
                && this.startTime == settingsData.startTime
                && this.pageIndex == settingsData.pageIndex
                && this.rowCount == settingsData.rowCount
                && Float.compare(settingsData.baseWidth, this.baseWidth) == 0
                && Float.compare(settingsData.fadeRatio, this.fadeRatio) == 0
                && Float.compare(settingsData.thumbWidth, this.thumbWidth) == 0
                && Float.compare(settingsData.thumbHeight, this.thumbHeight) == 0
                && this.anchorX == settingsData.anchorX
                && this.clipX == settingsData.clipX
                && this.anchorY == settingsData.anchorY
                && this.flipMode == settingsData.flipMode
                && this.stride == settingsData.stride
                && this.bitrate == settingsData.bitrate
                && this.channels == settingsData.channels
                && this.depthBits == settingsData.depthBits
                && this.cropMode == settingsData.cropMode
                && this.opacityLevel == settingsData.opacityLevel
                && this.blendMode == settingsData.blendMode
                && this.shadowColor == settingsData.shadowColor
                && this.layerCount == settingsData.layerCount
                && this.borderWidth == settingsData.borderWidth
                && this.hueShift == settingsData.hueShift
                && this.brightness == settingsData.brightness
                && this.satShift == settingsData.satShift
                && this.lineGap == settingsData.lineGap
                && this.timeoutMs == settingsData.timeoutMs
                && this.maxSize == settingsData.maxSize
                && this.bufferBytes == settingsData.bufferBytes
                && this.padding == settingsData.padding
                && this.tileSize == settingsData.tileSize
                && this.priority == settingsData.priority
                && this.queueDepth == settingsData.queueDepth
                && this.sampleCount == settingsData.sampleCount
                && Float.compare(settingsData.baseHeight, this.baseHeight) == 0
                && this.lineHeight == settingsData.lineHeight
                && this.descent == settingsData.descent
                && this.ascent == settingsData.ascent
                && this.endTime == settingsData.endTime
                && this.clipH == settingsData.clipH
                && this.clipW == settingsData.clipW
                && this.clipY == settingsData.clipY
                && this.clipDepth == settingsData.clipDepth
                && this.cacheSize == settingsData.cacheSize
                && Float.compare(settingsData.pageHeight, this.pageHeight) == 0
                && Float.compare(settingsData.gapX, this.gapX) == 0
                && Float.compare(settingsData.gapY, this.gapY) == 0
                && Float.compare(settingsData.margin, this.margin) == 0
                && this.gammaLevel == settingsData.gammaLevel
                && this.rotation == settingsData.rotation
                && this.lutIndex == settingsData.lutIndex
                && this.contrast == settingsData.contrast
                && this.shadowDepth == settingsData.shadowDepth
                && this.salt == settingsData.salt
                && Float.compare(settingsData.fontSize, this.fontSize) == 0
                && Float.compare(settingsData.pageWidth, this.pageWidth) == 0
                && this.enabled == settingsData.enabled
                && this.visible == settingsData.visible
                && this.cached == settingsData.cached
                && this.smooth == settingsData.smooth
                && this.autoplay == settingsData.autoplay
                && this.locked == settingsData.locked
                && this.looping == settingsData.looping
                && this.loaded == settingsData.loaded
                && this.dirty == settingsData.dirty
                && this.muted == settingsData.muted
                && this.hidden == settingsData.hidden
                && this.frameCount == settingsData.frameCount;
    }

    /**
     * Public, so a caller can reset a live instance to its defaults at any time. It assigns every
     * instance field, so no value from earlier use survives the call, and it leaves the static
     * fields alone.
     */
    public void applyDefaults() {
        // The float defaults are the same literals as the field initializers.
        this.baseWidth = 684.412f;
        this.baseHeight = 684.412f;
        this.pageWidth = 512.0f;
        this.pageHeight = 512.0f;
        this.thumbWidth = 200.0f;
        this.thumbHeight = 200.0f;
        this.fadeRatio = 0.5f;
        this.gapX = 80.0f;
        this.gapY = 160.0f;
        this.margin = 80.0f;
        this.lineSpacing = 8.5f;
        this.fontSize = 12.0f;
        this.zoom = 1.0f;
        this.offsetX = 0.0f;
        this.speed = 1.0f;
        this.offsetY = 0.0f;
        // Like the initializers, each int here is two long literals XORed and narrowed to int, and
        // each boolean is true when its XOR is nonzero.
        this.salt = (int) ((long) 139487162 ^ 139487109);
        this.enabled = (int) ((long) 820937965 ^ 820937964) != 0;
        this.visible = (int) ((long) 103769503 ^ 103769502) != 0;
        this.layerCount = (int) ((long) 328468960 ^ 328468968);
        this.looping = (int) ((long) 1983766933 ^ 1983766932) != 0;
        this.muted = (int) ((long) -2039499230 ^ -2039499229) != 0;
        this.autoplay = (int) ((long) -409543009 ^ -409543010) != 0;
        this.loaded = (int) ((long) -1412164831 ^ -1412164832) != 0;
        this.dirty = (int) ((long) 1256426523 ^ 1256426522) != 0;
        this.locked = (int) ((long) -190918378 ^ -190918377) != 0;
        this.hidden = (int) ((long) -231313782 ^ -231313781) != 0;
        this.frameCount = (int) ((long) 945329099 ^ 945329103);
        this.cached = (int) ((long) 2060833880 ^ 2060833881) != 0;
        this.cacheSize = (int) ((long) -872556286 ^ -872556206);
        // The literal XORed with itself gives 0, so smooth is reset to false. The same self-XOR
        // pattern resets blendMode, queueDepth, bufferBytes, channels, headerSize, pageIndex,
        // ascent, satShift, lutIndex and anchorY to 0.
        this.smooth = (int) ((long) 2008425747 ^ 2008425747) != 0;
        // The two literals differ in sign, so borderWidth is reset to a negative value, as its
        // initializer also gives.
        this.borderWidth = (int) ((long) -1007354830 ^ 1007354829);
        this.borderColor = (int) ((long) 308588998 ^ 308588994);
        this.shadowDepth = (int) ((long) 1908768973 ^ 1908768969);
        this.shadowColor = (int) ((long) -2018566239 ^ -2018566272);
        this.cropMode = (int) ((long) 1783708407 ^ 1783708413);
        this.blendMode = (int) ((long) -1262650353 ^ -1262650353);
        this.opacityLevel = (int) ((long) 1910513247 ^ 1910513503);
        this.sampleCount = (int) ((long) 441744127 ^ 441744094);
        this.tileSize = (int) ((long) 691776966 ^ 691776974);
        this.queueDepth = (int) ((long) 1219574416 ^ 1219574416);
        this.priority = (int) ((long) -393681651 ^ -393681907);
        this.padding = (int) ((long) -1455120187 ^ -1455120156);
        this.timeoutMs = (int) ((long) -1672048735 ^ -1672048725);
        this.bufferBytes = (int) ((long) 1138484492 ^ 1138484492);
        this.maxSize = (int) ((long) 121716525 ^ 121716605);
        this.depthBits = (int) ((long) -663784182 ^ -663784149);
        this.stride = (int) ((long) 927611639 ^ 927611645);
        this.channels = (int) ((long) 1977887319 ^ 1977887319);
        this.bitrate = (int) ((long) -2116462362 ^ -2116462410);
        this.sampleRate = (int) ((long) 300943395 ^ 300943362);
        this.chunkSize = (int) ((long) 1999695491 ^ 1999695497);
        this.headerSize = (int) ((long) -161244964 ^ -161244964);
        this.trailerSize = (int) ((long) -383731107 ^ -383731187);
        this.rowCount = (int) ((long) -1947856708 ^ -1947856723);
        this.colCount = (int) ((long) -1541426352 ^ -1541426364);
        this.pageIndex = (int) ((long) 951315978 ^ 951315978);
        this.startTime = (int) ((long) -842526367 ^ -842526239);
        this.endTime = (int) ((long) 621382261 ^ 621382268);
        this.lineHeight = (int) ((long) -1416940225 ^ -1416940245);
        this.ascent = (int) ((long) 1392254787 ^ 1392254787);
        this.descent = (int) ((long) -1276496755 ^ -1276496691);
        this.lineGap = (int) ((long) -1504518923 ^ -1504518916);
        this.hueShift = (int) ((long) -2141367309 ^ -2141367311);
        this.satShift = (int) ((long) 1724923552 ^ 1724923552);
        this.brightness = (int) ((long) 1129364713 ^ 1129364681);
        this.contrast = (int) ((long) -1578470330 ^ -1578470322);
        this.gammaLevel = (int) ((long) -1947386992 ^ -1947386984);
        this.lutIndex = (int) ((long) -974962620 ^ -974962620);
        this.rotation = (int) ((long) 16104587 ^ 16104603);
        this.flipMode = (int) ((long) 329961544 ^ 329961536);
        this.anchorX = (int) ((long) -1231039084 ^ -1231039083);
        this.anchorY = (int) ((long) 1126598920 ^ 1126598920);
        this.clipX = (int) ((long) 587648223 ^ 587648207);
        this.clipY = (int) ((long) -2005929950 ^ -2005929947);
        this.clipW = (int) ((long) -1097417280 ^ -1097417279);
        this.clipH = (int) ((long) -590394352 ^ -590394368);
        // clipDepth is the last field assigned. A field added to the class must also be added
        // here, in hashCode and in equals; otherwise it keeps its old value across a reset and is
        // ignored when instances are compared.
        this.clipDepth = (int) ((long) -934614415 ^ -934614431);
    }
}
