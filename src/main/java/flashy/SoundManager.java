/*
 * Plays and tracks sounds for render-state sources through a sound engine. Each play gets a random
 * name, which is stored in a bidirectional map with its source, together with an expiry tick, a
 * placement, a group entry and, for sprites, a spot in a per-tick list. update() advances a tick
 * counter, refreshes live sprite sounds, drops finished sounds once they expire, and replays
 * sources whose timers have run out. Most public methods do nothing until setActive and setEngine
 * have been called by the helper classes. Log texts, thread and codec names come from a string
 * table built in the static initializer and decoded on demand by decryptString.
 */
package flashy;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import io.netty.util.internal.ThreadLocalRandom;

import java.lang.invoke.MethodHandles;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.MarkerManager;

import paulscode.sound.SoundSystemConfig;
import paulscode.sound.SoundSystemException;
import paulscode.sound.codecs.CodecJOrbis;
import paulscode.sound.libraries.LibraryLWJGLOpenAL;

public class SoundManager {

    /**
     * Set once in the static initializer; its name comes from the decoded string table and it is
     * attached to every log call here.
     */
    private static final Marker marker;
    private static final Logger logger;
    // base key from which the per-call string keys are derived
    private static final long stringKey = KeyDerivation.forClass(0xcf14304dc8001e03L ^ 0x2007736b10d007d1L,
            0xc2f01aa567e1677cL ^ 0x6317ba9a8488cbb3L, MethodHandles.lookup().lookupClass())
            .derive(0x2b78dc754b220701L ^ 0x2b784842f5453cbaL);
    /**
     * Holds the result of the first decryption pass; decryptString decrypts each entry again with
     * its own per-call key.
     */
    private static final String[] encryptedStrings;
    /**
     * Lazily filled cache with the same 15 slots as encryptedStrings; a null slot means that
     * string has not been decoded yet.
     */
    private static final String[] decryptedStrings;
    // per thread: cipher, key factory and IV used for string decryption
    private static final Map threadCiphers;

    static {
        try {
            // Each method masks the class-level key with its own constant; the result feeds the
            // per-call keys passed to decryptString.
            long key = stringKey ^ (0xba1a1374a0879a8dL ^ 0xba1a475d61c7850aL);
            threadCiphers = new HashMap<>(13);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // The long is split big-endian into the 8-byte DES key: byte i takes bits 63-8i down
            // to 56-8i, so 0x0102030405060708 gives bytes 01 through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // Fifteen slots, which must match the size of decryptedStrings because both are
            // indexed by the same computed index.
            String[] strings = new String[15];
            int count = 0;
            String blob = "";
            int blobLength = blob.length();
            int chunkLength = 88;
            int index = -1;
            boolean lastBlob = false;
            // each chunk is preceded by its length; two blocks of chunks are read in turn
            while (true) {
                // index starts at -1, so the first increment reaches 0; on later passes it steps
                // past the length character read at the end of the previous chunk.
                index++;
                String chunk = blob.substring(index, index + chunkLength);
                strings[count++] = decode(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // After a chunk, index points at the next length character. For example, with a
                // first chunk of 88, the char at 88 gives the next length and the next chunk
                // starts at 89.
                if ((index += chunkLength) < blobLength) {
                    chunkLength = blob.charAt(index);
                    continue;
                }
                // Once the second block is exhausted the loop ends; otherwise it switches to the
                // second block with its own first-chunk length and restarts the index.
                if (lastBlob) {
                    break;
                }
                lastBlob = true;
                blob = "";
                blobLength = blob.length();
                chunkLength = 40;
                index = -1;
            }
            encryptedStrings = strings;
            decryptedStrings = new String[15];
            marker = MarkerManager.getMarker(decryptString(-1999983159 ^ -1999987527,
                    0xf49f1e6e2804f3a6L ^ 0xb0be66951bc1762dL ^ key));
            logger = LogManager.getLogger();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Null until setEngine assigns it, so methods that use it depend on that call having happened
     * first.
     */
    private SafeSoundSystem engine;
    private final AssetManifestLoader registry;
    private final ActionController volumes;
    /**
     * Maps each non-default group to the names of its live sounds, so setGroupVolume can reach
     * them.
     */
    private final Multimap groupSources;
    /**
     * Sprite sources whose volume, pitch and position are refreshed on every update tick.
     */
    private final List loopingSources;
    /**
     * Inverse view of sourcesByName, so removing or adding through either map keeps both in step.
     * HashBiMap rejects putting a source that is already bound to a different name.
     */
    private final Map namesBySource;
    private final Map sourcesByName;
    /**
     * Name to the tick before which update will not remove the sound, even if the engine reports
     * it stopped.
     */
    private final Map expirations;
    /**
     * Source to the tick at which update replays it.
     */
    private final Map fadeTimers;
    private boolean active;
    /**
     * Source to the placement chosen at play time, reused to recompute volume and pitch later.
     */
    private Map soundTypes;
    private int tick;

    public SoundManager(AssetManifestLoader registry, ActionController volumes) {
        long key = stringKey ^ (0x94d7966d462a6221L ^ 0x94d7c64d8a03f6c4L);
        this.tick = 0;
        this.sourcesByName = HashBiMap.create();
        this.namesBySource = ((BiMap) this.sourcesByName).inverse();
        this.soundTypes = Maps.newHashMap();
        this.groupSources = HashMultimap.create();
        this.loopingSources = Lists.newArrayList();
        this.fadeTimers = Maps.newHashMap();
        this.expirations = Maps.newHashMap();
        this.registry = registry;
        this.volumes = volumes;
        try {
            // Registering the library and codec can fail; the failure is only logged and
            // construction still completes.
            SoundSystemConfig.addLibrary(LibraryLWJGLOpenAL.class);
            SoundSystemConfig.setCodec(decryptString(-940212100 ^ -940192350,
                    0x7a8f0c132fd0c714L ^ 0x2d73ef16eecab55bL ^ key), CodecJOrbis.class);
        } catch (SoundSystemException e) {
            logger.error(marker, decryptString(659899866 ^ 659886135,
                    0xf81553444a4114ffL ^ 0x8bf3cc36b02afe82L ^ key), e);
        }
    }

    public void stopAll() {
        // When inactive, all bookkeeping is left untouched. When active, each sound is stopped and
        // then every map and list is cleared.
        if (this.active) {
            Iterator iterator = this.sourcesByName.keySet().iterator();
            while (iterator.hasNext()) {
                String name = (String) iterator.next();
                this.engine.stop(name);
            }
            this.sourcesByName.clear();
            this.fadeTimers.clear();
            this.loopingSources.clear();
            this.groupSources.clear();
            this.soundTypes.clear();
            this.expirations.clear();
        }
    }

    public void stop(RenderState source) {
        if (this.active) {
            // Stopping only halts playback; the name stays registered until update finds it silent
            // and past its expiry.
            String name = (String) this.namesBySource.get(source);
            if (name == null) {
                return;
            }
            this.engine.stop(name);
        }
    }

    public void play(RenderState source) {
        long key = stringKey ^ (0x78a9c7b1ef3c4ba9L ^ 0x78a9f39fb96f05f1L);
        if (!this.active) {
            return;
        }
        // With master volume at or below zero, nothing is started and nothing is recorded.
        if (this.engine.getMasterVolume() <= 0.0F) {
            logger.debug(marker, decryptString(-652706679 ^ -652730316,
                    0x300c6a641e4093aL ^ 0x30e0d5960fb130a5L ^ key), new Object[] { source.getShape() });
            return;
        }
        CacheEntry2 entry = this.registry.getEntry(source.getShape());
        // A shape with no registry entry is silently ignored.
        if (entry != null) {
            Placement placement = entry.getPlacement();
            if (placement == AssetManifestLoader.DEFAULT_PLACEMENT) {
                logger.warn(marker, decryptString(-279263642 ^ -279281171,
                        0x9cff58bbb1e6bca2L ^ 0x80ab864dc13e9e06L ^ key), new Object[] { entry.getName() });
                return;
            }
            // The audible range starts at 16 and grows with height above 1, so height 2.5 gives a
            // range of 40.
            float height = source.getHeight();
            float range = 16.0F;
            if (height > 1.0F) {
                range *= height;
            }
            OptionKind group = entry.getOptionKind();
            float volume = this.computeVolume(source, placement, group);
            double pitch = this.computePitch(source, placement);
            ResourceLocation target = placement.getTarget();
            // A zero volume returns before any name is allocated or any map is touched.
            if (volume == 0.0F) {
                logger.debug(marker, decryptString(1925289158 ^ 1925289460,
                        0x3a606317f7173068L ^ 0x764cfbcf2e55471L ^ key), new Object[] { target });
                return;
            }
            // The sound loops only for a visible source with frame index 0. A positive frame index
            // instead makes update schedule a replay after that many ticks.
            boolean loop = source.isVisible() && source.getFrameIndex() == 0;
            String name = FastMath.randomUUID(ThreadLocalRandom.current()).toString();
            // Enabled placements use a streaming source; others load a normal source. Both share
            // the same position, attenuation and range.
            if (placement.isEnabled()) {
                this.engine.newStreamingSource(false, name, createUrl(target), target.toString(), loop,
                        source.getWidth(), source.getAlpha(), source.getScaleX(), source.getMode().getAttenuation(), range);
            } else {
                this.engine.newSource(false, name, createUrl(target), target.toString(), loop,
                        source.getWidth(), source.getAlpha(), source.getScaleX(), source.getMode().getAttenuation(), range);
            }
            logger.debug(marker, decryptString(-534033766 ^ -534023128,
                    0x9ee872b009e7c91fL ^ 0xcb96ca0cc3a29284L ^ key),
                    new Object[] { placement.getTarget(), entry.getName(), name });
            this.engine.setPitch(name, (float) pitch);
            this.engine.setVolume(name, volume);
            this.engine.play(name);
            // Registers the sound for at least 20 ticks, so update will not drop a sound the
            // engine has not yet reported as playing.
            this.expirations.put(name, this.tick + 20);
            this.sourcesByName.put(name, source);
            this.soundTypes.put(source, placement);
            // The default group is not tracked, because setGroupVolume handles it through the
            // master volume instead of per-sound volumes.
            if (group != OptionKind.DEFAULT) {
                this.groupSources.put(group, name);
            }
            if (source instanceof RenderableSprite) {
                this.loopingSources.add((RenderableSprite) source);
            }
        }
    }

    public void scheduleRemoval(RenderState source, int delay) {
        // Despite its name, this makes update call play(source) once the tick counter reaches tick
        // + delay.
        this.fadeTimers.put(source, this.tick + delay);
    }

    private float computePitch(RenderState source, Placement placement) {
        // Clamps the product to 0.5–2.0. For example, scaleY 3 times scale 1 gives 2.0, and 0.2
        // gives 0.5.
        return (float) FastMath.clampDouble(source.getScaleY() * placement.getScale(), 0.5, 2.0);
    }

    private float computeVolume(RenderState source, Placement placement, OptionKind group) {
        // Height times offset is clamped to 0–1 and then scaled by the group volume. For example,
        // 0.8 × 0.5 = 0.4, and with group volume 0.5 the result is 0.2.
        return (float) FastMath.clampDouble(source.getHeight() * placement.getOffset(), 0.0, 1.0)
                * this.groupVolume(group);
    }

    private float groupVolume(OptionKind group) {
        // Null and DEFAULT both give full volume, so only real groups are scaled by the
        // controller.
        if (group == null || group == OptionKind.DEFAULT) {
            return 1.0F;
        }
        return this.volumes.getVolume(group);
    }

    public void updateListener(Player2 player, float partialTicks) {
        if (!this.active || player == null) {
            return;
        }
        // Interpolates between the previous and current tick state. For example, prevYaw 10, yaw
        // 20 and partialTicks 0.25 give 12.5.
        float yaw = player.prevYaw + (player.yaw - player.prevYaw) * partialTicks;
        float pitch = player.prevPitch + (player.pitch - player.prevPitch) * partialTicks;
        double x = player.prevX + (player.x - player.prevX) * partialTicks;
        double y = player.prevY + (player.y - player.prevY) * partialTicks + player.getEyeHeight();
        double z = player.prevZ + (player.z - player.prevZ) * partialTicks;
        // 0.017453292 is π/180 and converts degrees to radians; the 90 degree offset aligns yaw
        // with the engine's x and z axes.
        float cosYaw = FastMath.fastCos((yaw + 90.0F) * 0.017453292F);
        float sinYaw = FastMath.fastSin((yaw + 90.0F) * 0.017453292F);
        float cosPitch = FastMath.fastCos(-pitch * 0.017453292F);
        float sinPitch = FastMath.fastSin(-pitch * 0.017453292F);
        // The up vector is the look direction tilted a further 90 degrees in pitch.
        float cosPitchUp = FastMath.fastCos((-pitch + 90.0F) * 0.017453292F);
        float sinPitchUp = FastMath.fastSin((-pitch + 90.0F) * 0.017453292F);
        // The horizontal look components shrink with cos(pitch), while sinPitch supplies the
        // vertical component.
        float lookX = cosYaw * cosPitch;
        float lookZ = sinYaw * cosPitch;
        float upX = cosYaw * cosPitchUp;
        float upZ = sinYaw * cosPitchUp;
        this.engine.setListenerPosition((float) x, (float) y, (float) z);
        this.engine.setListenerOrientation(lookX, sinPitch, lookZ, upX, sinPitchUp, upZ);
    }

    public void update() {
        long key = stringKey ^ (0x717da177d0a72abbL ^ 0x717d98fde77d3cd9L);
        // The tick advances before the three passes, so expiries and timers set to tick + n elapse
        // after n calls.
        ++this.tick;
        Iterator iterator = this.loopingSources.iterator();
        while (iterator.hasNext()) {
            RenderableSprite sprite = (RenderableSprite) iterator.next();
            sprite.advance();
            // A sprite that reports ready is stopped but stays in the list until the second pass
            // removes it.
            if (sprite.isReady()) {
                this.stop(sprite);
                continue;
            }
            String name = (String) this.namesBySource.get(sprite);
            this.engine.setVolume(name, this.computeVolume(sprite, (Placement) this.soundTypes.get(sprite),
                    this.registry.getEntry(sprite.getShape()).getOptionKind()));
            this.engine.setPitch(name, this.computePitch(sprite, (Placement) this.soundTypes.get(sprite)));
            this.engine.setPosition(name, sprite.getWidth(), sprite.getAlpha(), sprite.getScaleX());
        }

        // The second pass drops sounds that are neither playing nor within their expiry. It
        // removes through the iterator, which also clears the inverse map.
        Iterator entries = this.sourcesByName.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            String name = (String) entry.getKey();
            RenderState source = (RenderState) entry.getValue();
            if (this.engine.playing(name)) {
                continue;
            }
            // Every registered name got an expiry in play, so this unboxing finds a value for each
            // entry.
            int expiry = (Integer) this.expirations.get(name);
            if (expiry > this.tick) {
                continue;
            }
            int delay = source.getFrameIndex();
            // A visible source with a positive frame index is queued to replay after that many
            // ticks, which is how non-looping repeats work.
            if (source.isVisible() && delay > 0) {
                this.fadeTimers.put(source, this.tick + delay);
            }
            entries.remove();
            logger.debug(marker, decryptString(949338821 ^ 949326317,
                    0xb72b9044e8f5ee3fL ^ 0x862b8d7e41378005L ^ key), new Object[] { name });
            this.engine.removeSource(name);
            this.expirations.remove(name);
            this.soundTypes.remove(source);
            // A failure looking up the group is swallowed so the remaining cleanup still runs.
            try {
                this.groupSources.remove(this.registry.getEntry(source.getShape()).getOptionKind(), name);
            } catch (RuntimeException e) {
                // ignored
            }
            if (source instanceof RenderableSprite) {
                this.loopingSources.remove(source);
            }
        }

        // The third pass replays due sources. play never touches fadeTimers, so removing through
        // this iterator stays consistent.
        Iterator timers = this.fadeTimers.entrySet().iterator();
        while (timers.hasNext()) {
            Map.Entry entry = (Map.Entry) timers.next();
            if (this.tick >= (Integer) entry.getValue()) {
                RenderState source = (RenderState) entry.getKey();
                // Sprites are advanced one step before being replayed.
                if (source instanceof RenderableSprite) {
                    ((RenderableSprite) source).advance();
                }
                this.play(source);
                timers.remove();
            }
        }
    }

    public boolean isPlaying(RenderState source) {
        if (!this.active) {
            return false;
        }
        String name = (String) this.namesBySource.get(source);
        if (name == null) {
            return false;
        }
        // Returns true while the engine plays the sound, and also once its expiry tick has been
        // reached while it is still registered.
        return this.engine.playing(name)
                || this.expirations.containsKey(name) && (Integer) this.expirations.get(name) <= this.tick;
    }

    private synchronized void startUpdateThread() {
        long key = stringKey ^ (0x270eca62fe3f8cadL ^ 0x270ec0f35acf322cL);
        // The thread is started only while inactive. A RuntimeException from starting it sets the
        // default group volume to zero and resets the controller.
        if (!this.active) {
            try {
                new Thread(new UpdateTask(this), decryptString(1148412196 ^ 1148397820,
                        0x2577963d37871ffbL ^ 0x1cf1d3bbd1ac3ddL ^ key)).start();
            } catch (RuntimeException e) {
                logger.error(marker, decryptString(779357255 ^ 779379009,
                        0x69ef742b820e3275L ^ 0x2afd773bdc08ca80L ^ key), e);
                this.volumes.setVolume(OptionKind.DEFAULT, 0.0F);
                this.volumes.reset();
            }
        }
    }

    public void pauseAll() {
        long key = stringKey ^ (0x1df34781b1fdb5efL ^ 0x1df3521745d4d9fcL);
        Iterator iterator = this.sourcesByName.keySet().iterator();
        while (iterator.hasNext()) {
            String name = (String) iterator.next();
            logger.debug(marker, decryptString(1825153399 ^ 1825173798,
                    0x64cbe228f2f6e21dL ^ 0x4cd7890d8a3e7529L ^ key), new Object[] { name });
            this.engine.pause(name);
        }
    }

    public void resumeAll() {
        long key = stringKey ^ (0xd3dd7b971be04501L ^ 0xd3dd17f7bf3eb576L);
        Iterator iterator = this.sourcesByName.keySet().iterator();
        while (iterator.hasNext()) {
            String name = (String) iterator.next();
            logger.debug(marker, decryptString(1145506649 ^ 1145524504,
                    0xd93e68d3a24c5975L ^ 0x90d07e3a8b27583bL ^ key), new Object[] { name });
            this.engine.play(name);
        }
    }

    public void restart() {
        // shutdown clears the active flag, so startUpdateThread then goes ahead and launches a new
        // thread.
        this.shutdown();
        this.startUpdateThread();
    }

    public void shutdown() {
        if (!this.active) {
            return;
        }
        // stopAll has to run before cleanup and before the flag is cleared, because it does
        // nothing when inactive.
        this.stopAll();
        this.engine.cleanup();
        this.active = false;
    }

    public void setGroupVolume(OptionKind group, float volume) {
        if (!this.active) {
            return;
        }
        // For a non-default group, the volume argument is not read; each sound's volume is
        // recomputed through groupVolume, and a result of zero or below stops the sound.
        if (group != OptionKind.DEFAULT) {
            Iterator iterator = this.groupSources.get(group).iterator();
            while (iterator.hasNext()) {
                String name = (String) iterator.next();
                RenderState source = (RenderState) this.sourcesByName.get(name);
                float sourceVolume = this.computeVolume(source, (Placement) this.soundTypes.get(source), group);
                if (sourceVolume <= 0.0F) {
                    this.stop(source);
                } else {
                    this.engine.setVolume(name, sourceVolume);
                }
            }
        } else {
            // The default group maps to the engine's master volume.
            this.engine.setMasterVolume(volume);
        }
    }

    // turns the decrypted bytes (UTF-8 style, one to three bytes per char) back into a string
    private static String decode(byte[] bytes) {
        int count = 0;
        int length = bytes.length;
        // The byte count is an upper bound on the char count; count marks how many chars are
        // actually filled.
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            int value = 255 & bytes[index];
            // Bytes below 192 become one char. Bytes from 192 to 223 combine 5 bits with the next
            // byte's 6 bits, so C3 A9 gives 0xE9. Higher bytes take 4+6+6 bits from three bytes,
            // but only if two more bytes follow; otherwise the lead byte is skipped.
            if (value < 192) {
                chars[count++] = (char) value;
            } else if (value < 224) {
                char high = (char) ((char) (value & 31) << 6);
                index++;
                chars[count++] = (char) (high | (char) (bytes[index] & 63));
            } else if (index < length - 2) {
                char high = (char) ((char) (value & 15) << 12);
                index++;
                char middle = (char) (high | (char) (bytes[index] & 63) << 6);
                index++;
                chars[count++] = (char) (middle | (char) (bytes[index] & 63));
            }
            index++;
        }
        return new String(chars, 0, count);
    }

    private static URL createUrl(ResourceLocation location) {
        long key = stringKey ^ (0x165e749fb175595dL ^ 0x165e43c42d2f7801L);
        // The spec is built from two decoded format parts plus the location's domain and path.
        String spec = String.format(
                decryptString(1367503286 ^ 1367495778, 0x8a8cc0900cc7448fL ^ 0xf801393c02d56b7cL ^ key),
                decryptString(1194122798 ^ 1194103009, 0xbd2e85cb39c0f862L ^ 0xb78e4fcd3b0a3c88L ^ key),
                location.getDomain(), location.getPath());
        // The custom handler is passed to the URL constructor so that opening the URL goes through
        // this location rather than a standard protocol handler.
        ResourceStreamHandler handler = new ResourceStreamHandler(location);
        try {
            return new URL(null, spec, handler);
        } catch (MalformedURLException e) {
            // A malformed spec is turned into an Error, so callers never see a checked exception.
            throw new Error(decryptString(-1368155363 ^ -1368134983,
                    0x65fb7305f965f18bL ^ 0x77ad5d24394b0a0dL ^ key));
        }
    }

    // static accessors for the helper classes
    static void setEngine(SoundManager manager, SafeSoundSystem engine) {
        manager.engine = engine;
    }

    static ActionController getVolumes(SoundManager manager) {
        return manager.volumes;
    }

    static void setActive(SoundManager manager, boolean active) {
        manager.active = active;
    }

    static Marker getMarker() {
        return marker;
    }

    static SafeSoundSystem getEngine(SoundManager manager) {
        return manager.engine;
    }

    static Logger getLogger() {
        return logger;
    }

    // decrypts and caches the string selected by id and key
    private static String decryptString(int id, long key) {
        try {
            // The slot comes from the id, the low 15 bits of the key and a fixed mask, so the same
            // pair always hits the same cache slot.
            int index = id ^ (int) (key & 0x7FFF) ^ 0x5F1F;
            if (decryptedStrings[index] == null) {
                Object[] state;
                try {
                    // Cipher objects are not thread-safe, so each thread gets its own cipher, key
                    // factory and IV, cached by thread id.
                    Long threadId = Thread.currentThread().getId();
                    state = (Object[]) threadCiphers.get(threadId);
                    if (state == null) {
                        state = new Object[3];
                        state[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        state[1] = SecretKeyFactory.getInstance("DES");
                        state[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(threadId, state);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("flashy/dB", e);
                }
                // Uses the same big-endian byte split as the static initializer.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) state[1]).generateSecret(spec);
                ((Cipher) state[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) state[2]);
                byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
                // Caching the result means each slot is decrypted only once; later calls return
                // the stored string.
                decryptedStrings[index] = decode(((Cipher) state[0]).doFinal(bytes));
            }
            return decryptedStrings[index];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // throws any throwable unchanged, checked or not
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so checked throwables pass through unchanged. The
        // RuntimeException return type lets callers write "throw rethrow(...)" to satisfy the
        // compiler.
        throw (T) thrown;
    }
}
