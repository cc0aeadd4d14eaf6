/*
 * Shows a scrolling credits screen. loadCredits reads two text resources once, puts the session
 * name in place of a pattern, wraps the text at 274 pixels and stores the result in lines.
 * updateScreen advances scrollOffset once per tick and closes the screen once the text has
 * scrolled past. drawScreen and drawBackground render from the shared lines, scrollOffset and
 * contentHeight. Every string literal is held DES-encrypted. It is decrypted on first use through
 * a MutableCallSite whose target is then replaced by a constant, and CallSiteLinkage keeps each
 * linking result in one of twelve slots. The static initialiser must finish first, because it
 * derives the key, fills the string table and builds the textures from it.
 */
package flashy;

import com.google.common.collect.Lists;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.io.Charsets;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CreditsScreen extends BaseScreen {

    public static boolean assertionsDisabled;

    /**
     * Base value that each method XORs with a fixed constant to get its local key. The long passed
     * to every decryptSite call is built from that local key, so every string key depends on this
     * value.
     */
    private static final long cipherKey;

    /**
     * Per-thread cipher state keyed by thread id: a DES/CBC cipher, a DES key factory and an IV
     * spec. This way threads do not re-init one shared Cipher while another is using it.
     */
    private static final Map cipherCache;

    /**
     * Ten ciphertexts filled by the static initialiser, one char per byte in ISO-8859-1, indexed
     * by the unmasked index that decryptString computes.
     */
    private static final String[] encryptedStrings;

    /**
     * Same indices as encryptedStrings; a slot stays null until its string is first decrypted,
     * then returns that plaintext on every later call.
     */
    private static final String[] decodedStrings;

    private static final ResourceLocation backgroundTexture;

    private static final ResourceLocation footerTexture;

    private static final Logger logger;

    /**
     * Null until loadCredits first runs, then the wrapped display lines in order with empty
     * strings as spacers; being non-null is what stops loadCredits from reading the resources
     * again.
     */
    private List lines;

    /**
     * Ticks since the screen opened; zero marks the first update, which starts the music.
     */
    private int scrollOffset;

    /**
     * Pixels scrolled per tick; the text moves at this rate and the background at half of it.
     */
    private float scrollFactor = 0.5f;

    /**
     * Total text height in pixels, 12 per entry in lines; keeps its previous value if loading
     * fails.
     */
    private int contentHeight;

    @Override
    public boolean isComplete() {
        return true;
    }

    /**
     * Reads the first resource, swaps in the session name, turns every marker into a short
     * scrambled run, wraps and adds a blank after each source line. Then it appends 8 blanks and
     * reads the second resource, with the same name substitution and tabs replaced. Any exception
     * is logged and ends loading, leaving lines with what was read so far. Because lines is then
     * non-null, the load is never retried.
     */
    @Override
    public void loadCredits() {
        // Local key for this method; each decryptSite call below XORs it into its long argument.
        long l = cipherKey ^ (0x4b5236823e95aaf5L ^ 0x4b523cc7626b9af6L);
        if (lines == null) {
            lines = Lists.newArrayList();

            try {
                // Four formatting codes in this exact order; only this full sequence is treated as
                // a marker.
                String marker = "" + Alignment.WHITE + Alignment.SMALL_CAPS + Alignment.GREEN + Alignment.AQUA;

                // Wrap width in pixels; drawScreen positions and centres text in a column of the
                // same 274.
                int wrapWidth = 274;
                InputStream input = Client.getResourceManager().getResource(new ResourceLocation(decryptSite3(-1263389962 ^ -1263394390, 0xa27260a91b18314aL ^ 0xd83b49d5bf59cbddL ^ l))).getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(input, Charsets.UTF_8));
                // Fixed seed, so the scramble lengths picked below follow the same sequence on
                // every load.
                Random rng = new Random(0xde67f17a38229071L ^ 0xde67f17a385967a2L);
                if (assertionsDisabled) {
                    throw null;
                }

                String rawLine;
                String scramble;
                while ((rawLine = reader.readLine()) != null) {
                    // replaceAll reads the decrypted first argument as a regular expression and
                    // the session name as a replacement string, in which $ and backslash are
                    // special.
                    rawLine = rawLine.replaceAll(decryptSite4(-809990700 ^ -809978191, 0xd27ef57cd87aade8L ^ 0x9b2f461c1bd57741L ^ l), Client.getSession().getName());
                    if (assertionsDisabled) {
                        throw null;
                    }

                    // Each marker is replaced by a short run of obfuscated text
                    while (rawLine.contains(marker)) {
                        // Splits around the first marker only; the rest of the line is checked
                        // again on the next pass, so several markers on one line are each
                        // replaced.
                        int i = rawLine.indexOf(marker);
                        String s1 = rawLine.substring(0, i);
                        String s2 = rawLine.substring(i + marker.length());
                        // Keeps the first 3 to 6 characters of one decrypted string: nextInt(4)
                        // gives 0..3, plus 3, so a draw of 2 keeps 5. The decrypted string needs
                        // at least 6 characters, or substring throws into the catch.
                        scramble = decryptSite5(-1373010177 ^ -1372990653, 0xe29fab8c5d3bb2cbL ^ 0xcd9157f9f4f88eb5L ^ l).substring(0, rng.nextInt(4) + 3);
                        // The replacement keeps the white and small-caps codes but not the green
                        // and aqua ones, so each pass removes one marker occurrence.
                        s1 = s1 + Alignment.WHITE + Alignment.SMALL_CAPS + scramble;
                        rawLine = s1 + s2;
                    }

                    // One source line may yield several display lines; the empty entry after them
                    // separates paragraphs.
                    lines.addAll(Client.fontRenderer.wrapLines(rawLine, wrapWidth));
                    lines.add("");
                    if (assertionsDisabled) {
                        throw null;
                    }
                }

                input.close();
                if (assertionsDisabled) {
                    throw null;
                }
                int i;
                // Eight blank entries, 96 pixels at 12 per line, separate the two resources.
                for (i = 0; i < 8; ++i) {
                    lines.add("");
                }

                input = Client.getResourceManager().getResource(new ResourceLocation(decryptSite6(2056326733 ^ 2056343382, 0x811e402dfab9d909L ^ 0x90d0bfa297c971dfL ^ l))).getInputStream();
                reader = new BufferedReader(new InputStreamReader(input, Charsets.UTF_8));
                if (assertionsDisabled) {
                    throw null;
                }

                while ((rawLine = reader.readLine()) != null) {
                    // Same session-name substitution as for the first resource, with its own
                    // decrypted pattern.
                    rawLine = rawLine.replaceAll(decryptSite8(1865713114 ^ 1865726732, 0x949943d2f9a8037dL ^ 0xe2492fa08df7d465L ^ l), Client.getSession().getName());
                    // Tabs are replaced before wrapping so wrapLines measures the replacement
                    // text.
                    rawLine = rawLine.replaceAll("\t", decryptSite7(235753085 ^ 235761823, 0x96931b9c5167a5a6L ^ 0xb56b77b5d56ef28eL ^ l));
                    lines.addAll(Client.fontRenderer.wrapLines(rawLine, wrapWidth));
                    lines.add("");
                }

                input.close();
                // 12 pixels per entry matches the lineY step in drawScreen; 150 entries give 1800
                // pixels.
                contentHeight = lines.size() * 12;
            } catch (Exception ex) {
                // Returning here skips setting contentHeight, so scrolling uses its earlier value.
                logger.error(decryptSite9(-1447476713 ^ -1447470224, 0x589e34ff1ff6de6cL ^ 0x96e79c41b7f2ec2L ^ l), ex);
                return;
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
    }

    /**
     * Runs once per tick. On the first tick (scrollOffset 0) it stops the current sound, starts
     * the credits track and flushes the asset loader; on every tick it updates the loader and
     * advances the scroll by one. It closes once scrollOffset exceeds (contentHeight + 2·height +
     * 24) / scrollFactor: contentHeight 1800 and height 240 give (1800 + 480 + 24) / 0.5 = 4608
     * ticks.
     */
    @Override
    public void updateScreen() {
        SoundHandler soundHandler = Client.getSoundHandler();
        AssetManifestLoader resourceManager = Client.getAssetManifestLoader();
        if (scrollOffset == 0) {
            soundHandler.stop();
            soundHandler.play(SoundHandler.Track.CREDITS);
            resourceManager.flush();
            if (assertionsDisabled) {
                throw null;
            }
        }

        resourceManager.update();
        ++scrollOffset;
        float f = (float) (contentHeight + height + height + 24) / scrollFactor;
        if (scrollOffset > f) {
            returnToMenu();
            if (assertionsDisabled) {
                throw null;
            }
        }

    }

    /**
     * Key code 1 leaves the credits early through the same path as reaching the end.
     */
    @Override
    protected void onKeyTyped(char typedChar, int keyCode) throws IOException {
        if (keyCode == 1) {
            returnToMenu();
            if (assertionsDisabled) {
                throw null;
            }
        }

    }

    /**
     * Draws the background, then translates by yOffset so the content rises scrollFactor pixels
     * per tick, smoothed by partialTicks. The title starts at height + 50 and the text 200 pixels
     * below it, one line per 12 pixels. When Flags.isActive() is true, only lines overlapping the
     * screen are drawn, and the last line is held at mid-screen once it gets there. After the last
     * line, the matrix is popped and the footer is drawn over the whole screen.
     */
    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        long l = cipherKey ^ (0x11b5483357df0313L ^ 0x11b578f240ed4d5dL);
        drawBackground(mouseX, mouseY, partialTicks);
        boolean isFunctional = Flags.isActive();
        RenderManager renderManager = RenderManager.getInstance();
        VertexBuilder vertexBuffer = renderManager.getState();
        int textLayoutWidth = 274;
        // Centres the 274-pixel column: width 480 gives 240 - 137 = 103.
        int textLeftX = width / 2 - textLayoutWidth / 2;
        int textTopY = height + 50;
        // Negative so content moves up: scrollOffset 100, partialTicks 0.5 and factor 0.5 give
        // -50.25.
        float yOffset = -(scrollOffset + partialTicks) * scrollFactor;
        GlStateManager.pushMatrix();
        GlStateManager.translate(0.0F, yOffset, 0.0F);
        Client.getTextureManager().register(backgroundTexture);
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        drawTexturedRect(textLeftX, textTopY, 0, 0, 155, 44);
        // The second half sits 155 pixels to the right and reads texture rows from 45 down, making
        // the title 310 pixels wide.
        drawTexturedRect(textLeftX + 155, textTopY, 0, 45, 155, 44);
        int lineY = textTopY + 200;
        int lineIndex = 0;
        // While true, the next pass first tests whether lineIndex is still inside lines before the
        // per-line tests run.
        boolean checkBounds = isFunctional;

        while (true) {
            int comparison;
            compared:
            {
                inView:
                {
                    if (checkBounds) {
                        // Still inside the list: clear the flag and restart the loop so the
                        // per-line branch handles this index.
                        if (lineIndex < lines.size()) {
                            checkBounds = false;
                            continue;
                        }

                        // Past the last line: pop the scroll translation so the footer covers the
                        // screen without moving.
                        GlStateManager.popMatrix();
                        Client.getTextureManager().register(footerTexture);
                        GlStateManager.enableBlend();
                        // In OpenGL, 0 and 769 are ZERO and ONE_MINUS_SRC_COLOR, so the
                        // framebuffer is multiplied by one minus the footer colour and darkens
                        // where the texture is bright.
                        GlStateManager.blendFunc(0, 769);
                        // the line index slot holds the screen width from here on
                        lineIndex = width;
                        int screenHeight = height;
                        // Mode 7 is OpenGL quads; the four vertices span the whole screen with
                        // texture corners from (0,0) to (1,1).
                        vertexBuffer.begin(7, VertexFormats.POSITION_TEX_COLOR);
                        vertexBuffer.pos(0.0D, screenHeight, zLevel).tex(0.0D, 1.0D).color(1.0F, 1.0F, 1.0F, 1.0F).endVertex();
                        vertexBuffer.pos((double) lineIndex, (double) screenHeight, (double) zLevel).tex(1.0D, 1.0D).color(1.0F, 1.0F, 1.0F, 1.0F).endVertex();
                        vertexBuffer.pos(lineIndex, 0.0D, zLevel).tex(1.0D, 0.0D).color(1.0F, 1.0F, 1.0F, 1.0F).endVertex();
                        vertexBuffer.pos(0.0D, 0.0D, zLevel).tex(0.0D, 0.0D).color(1.0F, 1.0F, 1.0F, 1.0F).endVertex();
                        renderManager.renderFrame();
                        GlStateManager.disableBlend();
                        super.drawScreen(mouseX, mouseY, partialTicks);
                        // When isFunctional is true, the loop ends here.
                        if (isFunctional) {
                            return;
                        }
                    } else {
                        comparison = lineIndex;
                        if (!isFunctional) {
                            break compared;
                        }
                        if (assertionsDisabled) {
                            throw null;
                        }
                        // Stop scrolling once the last line reaches the middle of the screen
                        if (comparison == lines.size() - 1) {
                            // Distance of the last line below the mid-line height/2 - 6: height
                            // 240, lineY 1500 and yOffset -1400 give 100 - 114 = -14.
                            float overflow = lineY + yOffset - (height / 2 - 6);
                            comparison = overflow < 0.0F ? -1 : overflow == 0.0F ? 0 : 1;
                            if (!isFunctional) {
                                break compared;
                            }
                            if (comparison >= 0) {
                                break inView;
                            }
                            if (assertionsDisabled) {
                                throw null;
                            }
                            // Moves the remaining drawing down by the negative overflow, so the
                            // last line lands on the mid-line; the pop after the loop limits this
                            // shift to that line.
                            GlStateManager.translate(0.0F, -overflow, 0.0F);
                            if (assertionsDisabled) {
                                throw null;
                            }
                        }
                    }
                }

                // Screen y plus the 12-pixel line height plus 8; lines with this at or above the
                // top edge are skipped.
                float f3 = lineY + yOffset + 12.0F + 8.0F;
                comparison = f3 > 0.0F ? 1 : f3 == 0.0F ? 0 : -1;
            }

            drawLine:
            {
                checkTop:
                {
                    if (!isFunctional) {
                        break checkTop;
                    }
                    if (comparison <= 0) {
                        break drawLine;
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                    // Second test: the line's screen top must be above the screen bottom for it to
                    // be drawn.
                    float bottomBoundary = lineY + yOffset;
                    float screenBottom = height;
                    comparison = bottomBoundary < screenBottom ? -1 : bottomBoundary == screenBottom ? 0 : 1;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }

                if (comparison < 0) {
                    String line = (String) lines.get(lineIndex);
                    // Lines starting with a decrypted prefix are centred, and the first three
                    // characters are removed before measuring and drawing.
                    boolean centered = line.startsWith(decryptSite2(-798284587 ^ -798275712, 0x9583d5e6f8f55723L ^ 0xeed6b6b4971aa3f8L ^ l));
                    if (!isFunctional) {
                        break drawLine;
                    }

                    if (centered) {
                        if (assertionsDisabled) {
                            throw null;
                        }
                        // x = left + (274 - text width) / 2 in integer division: a 100-pixel line
                        // with left 103 starts at 103 + 87 = 190. 16777215 is 0xFFFFFF, white.
                        FontRenderer2.drawString(line.substring(3), (float) (textLeftX + (textLayoutWidth - FontRenderer2.getStringWidth(line.substring(3))) / 2), (float) lineY, 16777215);
                        if (isFunctional) {
                            break drawLine;
                        }
                        if (assertionsDisabled) {
                            throw null;
                        }
                    }

                    // The seed is the same for a given line across each 4-tick span, since ticks 8
                    // to 11 share scrollOffset / 4 = 2, and it differs between lines through the
                    // multiplier.
                    FontRenderer2.random.setSeed(lineIndex * 4238972211L + scrollOffset / 4);
                    FontRenderer2.drawString(line, (float) textLeftX, (float) lineY, 16777215);
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
            }

            // Next line is 12 pixels lower; checkBounds makes the next pass begin with the bounds
            // test.
            lineY += 12;
            ++lineIndex;
            checkBounds = true;
        }
    }

    /**
     * Fills the screen with a tiled quad that scrolls at half the text speed. Its grey tint fades
     * in from black at the start and back down toward the closing tick.
     */
    private void drawBackground(int mouseX, int mouseY, float partialTicks) {
        RenderManager tessellator = RenderManager.getInstance();
        VertexBuilder vertexBuffer = tessellator.getState();
        Client.getTextureManager().register(ShapeRenderer2.firstTexture);
        vertexBuffer.begin(7, VertexFormats.POSITION_TEX_COLOR);
        int overlayWidth = width;
        // Texture v for the bottom edge; the top edge's v is height larger, so one screen shows
        // height / 64 texture heights.
        float f2 = 0.0F - ((float) scrollOffset + partialTicks) * 0.5F * scrollFactor;
        float pos = (float) height - ((float) scrollOffset + partialTicks) * 0.5F * scrollFactor;
        // 1/64, so one texture repeat spans 64 pixels across and down.
        float uvScale = 0.015625F;
        // Fade-in reaches 1 after 50 ticks, since 50 × 0.02 = 1.
        float animOffset = ((float) scrollOffset + partialTicks - 0.0F) * 0.02F;
        // Fade-out falls by 0.005 per tick: with closing tick E, it is 1 at tick E - 220 and 0 at
        // E - 20.
        float fadeOut = ((float) (contentHeight + height + height + 24) / scrollFactor - 20.0F - ((float) scrollOffset + partialTicks)) * 0.005F;
        if (fadeOut < animOffset) {
            animOffset = fadeOut;
        }

        if (animOffset > 1.0F) {
            animOffset = 1.0F;
        }

        // Squaring then scaling to 96/255 caps the tint near 0.376; a value of 0.5 becomes 0.25 ×
        // 96/255 ≈ 0.094.
        animOffset *= animOffset;
        animOffset = animOffset * 96.0F / 255.0F;
        vertexBuffer.pos(0.0D, (double) height, zLevel).tex(0.0D, (double) (f2 * uvScale)).color(animOffset, animOffset, animOffset, 1.0F).endVertex();
        vertexBuffer.pos((double) overlayWidth, (double) height, zLevel).tex((double) ((float) overlayWidth * uvScale), (double) (f2 * uvScale)).color(animOffset, animOffset, animOffset, 1.0F).endVertex();
        vertexBuffer.pos((double) overlayWidth, 0.0D, zLevel).tex((double) ((float) overlayWidth * uvScale), (double) (pos * uvScale)).color(animOffset, animOffset, animOffset, 1.0F).endVertex();
        vertexBuffer.pos(0.0D, 0.0D, zLevel).tex(0.0D, (double) (pos * uvScale)).color(animOffset, animOffset, animOffset, 1.0F).endVertex();
        tessellator.renderFrame();
    }

    /**
     * Sends a respawn envelope on the player's connection and clears the current screen; both
     * exits, the end of scrolling and key code 1, go through here.
     */
    private void returnToMenu() {
        Client.player.connection.sendPacket(new EnvelopePacket(EnvelopePacket.Envelope.RESPAWN));
        Client.displayScreen((BaseScreen) null);
    }

    static {
        // Must run before anything below, since every key and string depends on cipherKey.
        cipherKey = KeySource.create(0xb97916cd233534dL ^ 0xb87b1c0b855303c0L, 0x5dccb3441f0306d3L ^ 0x23591392105078b2L, MethodHandles.lookup().lookupClass()).findNext(0xfd4e2db4d12e3ba0L ^ 0xfd4e79a847f933a5L);

        try {
            long localKey = cipherKey ^ (0xc92b78d98cd49089L ^ 0xc92b301e28036f31L);
            cipherCache = new HashMap(13);
            Cipher cipherObj = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE.
            int opmode = 2;
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Key bytes are big-endian: byte 0 is the top 8 bits, and for i from 1 to 7, shifting
            // left by 8·i then right by 56 isolates the next byte, so 0x0102030405060708 gives
            // bytes 01 through 08.
            keyBytes[0] = (byte) ((int) (localKey >>> 56));

            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) ((int) (localKey << i * 8 >>> 56));
            }

            DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            SecretKey desKey = skf.generateSecret(desKeySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipherObj.init(opmode, desKey, iv);

            // The string table is stored as two blobs of length-prefixed encrypted chunks
            String[] sa = new String[10];
            int insertPos = 0;
            String block = "";
            int blockLen = "".length();
            // The first chunk of the first blob is 32 characters; each later chunk's length is the
            // char just before it.
            int chunkLength = 32;
            int offset = -1;
            boolean lastBlock = false;

            while (true) {
                // Steps over the length character; the starting -1 makes the first chunk begin at
                // 0.
                offset += 1;
                String chunk = block.substring(offset, offset + chunkLength);
                // ISO-8859-1 maps each char 0 to 255 to one byte, so the blob's chars are the raw
                // ciphertext bytes.
                byte[] chunkBytes = chunk.getBytes("ISO-8859-1");
                byte[] decryptedBytes = cipherObj.doFinal(chunkBytes);
                String dec = decode(decryptedBytes);
                // insertPos counts chunks across both blobs, and sa holds at most 10.
                sa[insertPos++] = dec.intern();
                offset += chunkLength;
                // Still inside the blob: the char at offset gives the next chunk length, and the
                // next pass skips it.
                if (offset < blockLen) {
                    chunkLength = block.charAt(offset);
                    continue;
                }

                if (lastBlock) {
                    break;
                }

                block = "";
                blockLen = "".length();
                // The second blob's first chunk is 16 characters; lastBlock makes the loop stop
                // after this blob.
                chunkLength = 16;
                offset = -1;
                lastBlock = true;
            }

            encryptedStrings = sa;
            decodedStrings = new String[10];
            logger = LogManager.getLogger();
            // The textures are built after the table because their paths are decrypted from it.
            backgroundTexture = new ResourceLocation(decryptSite0(122340534 ^ 122351428, 0x67dbe291de9a46L ^ 0x203ddeaca2c497c7L ^ localKey));
            footerTexture = new ResourceLocation(decryptSite1(625817588 ^ 625830321, 0xa6fbd8ae1b055866L ^ 0xb25b242885b9a057L ^ localKey));
        } catch (Throwable thrown) {
            // rethrow lets the original throwable leave unchanged; as usual for static
            // initialisers, non-Error exceptions reach callers wrapped in
            // ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    /**
     * Returns the plaintext for a masked index and key, decrypting on first request and caching in
     * decodedStrings. The eight bytes of l, high first, form the DES key, while its low bits help
     * unmask the index. Each thread decrypts with its own cipher from cipherCache.
     */
    private static String decryptString(int i, long l) {
        try {
            // Low bits of l and then a fixed constant are XORed into i to get the table index; an
            // index outside 0 to 9 throws.
            i ^= (int) (l & (0x2f17cf3f73b5cf00L ^ 0x2f17cf3f73b5b0ffL));
            i ^= -1108184894 ^ -1108183887;
            if (decodedStrings[i] == null) {
                Object[] cryptoData = (Object[]) null;

                label37:
                {
                    try {
                        Long threadId = Thread.currentThread().getId();
                        cryptoData = (Object[]) cipherCache.get(threadId);
                        if (cryptoData != null) {
                            break label37;
                        }

                        // Made once per thread and reused: cipher, key factory, IV.
                        cryptoData = new Object[3];
                        cryptoData[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cryptoData[1] = SecretKeyFactory.getInstance("DES");
                        cryptoData[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, cryptoData);
                    } catch (Exception ex) {
                        throw new RuntimeException("flashy/eZ", ex);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }

                byte[] keyBytes = new byte[8];
                long k = l;
                keyBytes[0] = (byte) ((int) (k >>> 56));

                for (int h = 1; h < 8; ++h) {
                    keyBytes[h] = (byte) ((int) (k << h * 8 >>> 56));
                    if (assertionsDisabled) {
                        throw null;
                    }
                }

                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey key = ((SecretKeyFactory) cryptoData[1]).generateSecret(keySpec);
                ((Cipher) cryptoData[0]).init(2, key, (IvParameterSpec) cryptoData[2]);
                // Re-initialised above with this string's key, then the ISO-8859-1 chars give back
                // the ciphertext bytes.
                byte[] data = encryptedStrings[i].getBytes("ISO-8859-1");
                data = ((Cipher) cryptoData[0]).doFinal(data);
                decodedStrings[i] = decode(data);
            }

            return decodedStrings[i];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Initial target of each decrypt call site. It decrypts once, then retargets the site to a
     * constant handle that ignores the (int, long) arguments, so later calls return the same
     * String without using the cipher.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String s, Object[] args) {
        int key0 = (Integer) args[0];
        long key1 = (Long) args[1];
        String decryptedString = decryptString(key0, key1);
        MethodHandle handle = MethodHandles.constant(String.class, decryptedString);
        // dropArguments makes the constant take and ignore an int and a long, so the new target
        // keeps the site's (int, long)String type.
        handle = MethodHandles.dropArguments(handle, 0, new Class[]{Integer.TYPE, Long.TYPE});
        callSite.setTarget(handle);
        return decryptedString;
    }

    /**
     * Creates a MutableCallSite of the requested type pointing at bootstrapConstant, with the
     * lookup, the site itself and the name bound in front. asCollector packs the call's own
     * arguments into the Object[] parameter.
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String s, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[3];
            leading[0] = lookup;
            leading[1] = site;
            leading[2] = s;
            // explicitCastArguments adapts the boxed int and long and the Object result to the
            // site type, which CallSiteLinkage.site then checks.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        } catch (Exception ex) {
            throw new RuntimeException("flashy/eZ" + " : " + s + " : " + type.toString(), ex);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return site;
    }

    // Decodes one-, two- and three-byte character sequences
    private static String decode(byte[] data) {
        int length = 0;
        int a2 = data.length;
        int i = 0;
        char[] chars = new char[a2];

        while (i < a2) {
            // Unsigned value of the lead byte.
            int k = 255 & data[i];
            // Below 192 (0xC0), a byte becomes one char as is, including values 128 to 191.
            if (k < 192) {
                chars[length++] = (char) k;
            } else if (k < 224) {
                // Two bytes: 0xC3 0xA9 give (3 << 6) | 0x29 = 0xE9.
                chars[length++] = (char) ((31 & k) << 6 | 63 & data[++i]);
            } else if (i < a2 - 2) {
                chars[length++] = (char) ((k & 15) << 12 | (63 & data[++i]) << 6 | 63 & data[++i]);
            }

            ++i;
            if (assertionsDisabled) {
                throw null;
            }
        }

        // length counts the chars written, which can be fewer than the bytes read.
        return new String(chars, 0, length);
    }

    /**
     * Throws its argument unchecked: the cast to T is erased, so checked exceptions pass without
     * being declared, and the return type lets callers write throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links its own call site once into slot 0 and invokes its target with (i, l); the first
     * invocation decrypts and rebinds to a constant. A LinkageError from linking is stored and
     * rethrown on every later call. Gives the backgroundTexture path.
     */
    private static String decryptSite0(int i, long l) {
        CallSiteLinkage ce = CallSiteLinkage.cells.get(0);
        if (ce == null) {
            try {
                ce = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError) null);
            } catch (LinkageError error) {
                ce = CallSiteLinkage.keep(0, (Object) null, error);
            }
        }

        try {
            // invokeExact needs exactly (int, long)String, the type from decryptSiteType.
            return (String) ((CallSite) ce.get()).getTarget().invokeExact(i, l);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Handle to this class's static method of type bootstrapSiteType, cached in slot 1; reflective
     * failures are turned into linkage errors by failure.
     */
    private static MethodHandle bootstrapSiteHandle() {
        CallSiteLinkage ce = CallSiteLinkage.cells.get(1);
        if (ce == null) {
            try {
                ce = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(CreditsScreen.class, "", bootstrapSiteType()), (LinkageError) null);
            } catch (ReflectiveOperationException ex) {
                ce = CallSiteLinkage.keep(1, (Object) null, CallSiteLinkage.failure(ex));
            } catch (LinkageError error) {
                ce = CallSiteLinkage.keep(1, (Object) null, error);
            }
        }

        return (MethodHandle) ce.get();
    }

    private static MethodType bootstrapSiteType() {
        Class<?>[] params = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, params);
    }

    private static MethodType decryptSiteType() {
        Class<?>[] params = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, params);
    }

    /**
     * Same as decryptSite0 with slot 2; gives the footerTexture path.
     */
    private static String decryptSite1(int i, long l) {
        CallSiteLinkage ce = CallSiteLinkage.cells.get(2);
        if (ce == null) {
            try {
                ce = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError) null);
            } catch (LinkageError error) {
                ce = CallSiteLinkage.keep(2, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) ce.get()).getTarget().invokeExact(i, l);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Handle to this class's static method of type bootstrapConstantType, cached in slot 3.
     */
    private static MethodHandle bootstrapConstantHandle() {
        CallSiteLinkage ce = CallSiteLinkage.cells.get(3);
        if (ce == null) {
            try {
                ce = CallSiteLinkage.keep(3, MethodHandles.lookup().findStatic(CreditsScreen.class, "", bootstrapConstantType()), (LinkageError) null);
            } catch (ReflectiveOperationException ex) {
                ce = CallSiteLinkage.keep(3, (Object) null, CallSiteLinkage.failure(ex));
            } catch (LinkageError error) {
                ce = CallSiteLinkage.keep(3, (Object) null, error);
            }
        }

        return (MethodHandle) ce.get();
    }

    private static MethodType bootstrapConstantType() {
        Class<?>[] params = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, params);
    }

    /**
     * Slot 4; gives the prefix that marks centred lines.
     */
    private static String decryptSite2(int i, long l) {
        CallSiteLinkage ce = CallSiteLinkage.cells.get(4);
        if (ce == null) {
            try {
                ce = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError) null);
            } catch (LinkageError error) {
                ce = CallSiteLinkage.keep(4, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) ce.get()).getTarget().invokeExact(i, l);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 5; gives the path of the first credits resource.
     */
    private static String decryptSite3(int i, long l) {
        CallSiteLinkage ce = CallSiteLinkage.cells.get(5);
        if (ce == null) {
            try {
                ce = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError) null);
            } catch (LinkageError error) {
                ce = CallSiteLinkage.keep(5, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) ce.get()).getTarget().invokeExact(i, l);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 6; gives the session-name pattern for the first resource.
     */
    private static String decryptSite4(int i, long l) {
        CallSiteLinkage ce = CallSiteLinkage.cells.get(6);
        if (ce == null) {
            try {
                ce = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError) null);
            } catch (LinkageError error) {
                ce = CallSiteLinkage.keep(6, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) ce.get()).getTarget().invokeExact(i, l);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 7; gives the source of the scrambled runs.
     */
    private static String decryptSite5(int i, long l) {
        CallSiteLinkage ce = CallSiteLinkage.cells.get(7);
        if (ce == null) {
            try {
                ce = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError) null);
            } catch (LinkageError error) {
                ce = CallSiteLinkage.keep(7, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) ce.get()).getTarget().invokeExact(i, l);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 8; gives the path of the second resource.
     */
    private static String decryptSite6(int i, long l) {
        CallSiteLinkage ce = CallSiteLinkage.cells.get(8);
        if (ce == null) {
            try {
                ce = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError) null);
            } catch (LinkageError error) {
                ce = CallSiteLinkage.keep(8, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) ce.get()).getTarget().invokeExact(i, l);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 9; gives the text that replaces tabs.
     */
    private static String decryptSite7(int i, long l) {
        CallSiteLinkage ce = CallSiteLinkage.cells.get(9);
        if (ce == null) {
            try {
                ce = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError) null);
            } catch (LinkageError error) {
                ce = CallSiteLinkage.keep(9, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) ce.get()).getTarget().invokeExact(i, l);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 10; gives the session-name pattern for the second resource.
     */
    private static String decryptSite8(int i, long l) {
        CallSiteLinkage ce = CallSiteLinkage.cells.get(10);
        if (ce == null) {
            try {
                ce = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError) null);
            } catch (LinkageError error) {
                ce = CallSiteLinkage.keep(10, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) ce.get()).getTarget().invokeExact(i, l);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 11; gives the load-failure log message.
     */
    private static String decryptSite9(int i, long l) {
        CallSiteLinkage ce = CallSiteLinkage.cells.get(11);
        if (ce == null) {
            try {
                ce = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError) null);
            } catch (LinkageError error) {
                ce = CallSiteLinkage.keep(11, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) ce.get()).getTarget().invokeExact(i, l);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Holds one linking outcome, a value or a LinkageError, per slot of cells: ten decrypt call
     * sites and two bootstrap handles.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(12);

        final Object value;

        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // compareAndSet from null keeps the first stored outcome; a thread that loses the race
            // discards its own and returns the winner's, so every caller shares one result per
            // slot.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return (CallSiteLinkage) cells.get(index);
        }

        /**
         * Rethrows the stored error on each call, so a failed link fails every later use the same
         * way.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Runs the bootstrap with args and requires a CallSite whose target type equals args[2],
         * the requested MethodType. Errors pass through, and other throwables become
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(args[2])) {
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

        /**
         * Requires a bootstrap with at least two parameters, the first a Lookup, and casts its
         * result to the class in args[2] through an identity handle.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                MethodType type = bootstrap.type();
                if (type.parameterCount() < 2 || type.parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned as is. Otherwise IllegalAccess, NoSuchMethod and
         * NoSuchField exceptions map to their matching errors, anything else to
         * IncompatibleClassChangeError, with the original cause attached.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            Object error;
            if (ex.getCause() instanceof LinkageError) {
                error = (LinkageError) ex.getCause();
            } else {
                error = new IncompatibleClassChangeError(ex.getMessage());
                if (ex instanceof IllegalAccessException) {
                    error = new IllegalAccessError(ex.getMessage());
                }

                if (ex instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(ex.getMessage());
                }

                if (ex instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(ex.getMessage());
                }

                ((LinkageError) error).initCause(ex.getCause() == null ? ex : ex.getCause());
            }

            return (LinkageError) error;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, for use by the decryptSite methods.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
