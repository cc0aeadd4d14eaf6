/*
 * Draws a dropped item entity with a physics-style tilt: items lie flat, their pitch eases toward
 * the nearest right angle while on the ground, and they spin while in the air, more slowly in
 * water. renderRotating is the entry point. It resets rotationStep, reseeds the shared Random and
 * sets up blending and a pushed matrix. It then calls renderLivingEntity, which translates the
 * item and gets a copy count from getTierIndex, draws that many copies, pops the matrix and
 * restores texture state. The static initializer must finish first, because it builds the Random,
 * client, dispatcher and resource location that every call reads.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.opengl.GL11;

public class EntityRenderHelper
{
    /**
     * Client captured during class loading; renderRotating reads its focus flag and render
     * manager, and the dispatcher below is taken from it.
     */
    public static GameClient2 gameInstance;
    public static final ResourceLocation resourceLocation;
    /**
     * Pitch change in degrees per render call, shared by all items; renderRotating sets it on
     * every call before using it.
     */
    public static double rotationStep;
    public static long lastTime;
    /**
     * Computed once at class load; the initializer builds the cipher key from it and each method
     * XORs it with its own constant into a local key.
     */
    private static final long lookupKey = CachedNode.combine(0x7F2F0C1C6437C05FL ^ 0xFB862C8BEB270EFBL, 0x638B26D1CCF44865L ^ 0x43165599581DC9BL, MethodHandles.lookup().lookupClass()).findNext(0x469E9678309A95C1L ^ 0x469EC6B9B32B9085L);
    public static Random random;
    /**
     * Never assigned in the shown code, so it keeps Java's default of false and the throw null
     * guards it controls do not fire.
     */
    private static boolean assertionsOff;
    /**
     * Used to find the model for a stack and to draw that model; set during class load from the
     * client.
     */
    public static RenderDispatcher renderDispatcher;
    
    static {
        try {
            // The resource path is DES-decrypted with a key derived from lookupKey
            final long decryptionKey = EntityRenderHelper.lookupKey ^ (0x2EDE54A6FA4A4440L ^ 0x2EDE494D15C1C8BFL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int decryptMode = (int) (-2102286596L ^ -2102286594L);
            final SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            // The first key byte is the top byte of decryptionKey and each later byte is shifted
            // out of the long in turn, so the key depends only on lookupKey.
            final byte[] keyData = new byte[(int) (745265509L ^ 745265517L)];
            keyData[(int) (-1964695701L ^ -1964695701L)] = (byte) (decryptionKey >>> (int) (-1601500218L ^ -1601500162L));
            for (int index = (int) (859571687L ^ 859571686L); index < (int) (178647320L ^ 178647312L); ++index) {
                keyData[index] = (byte) (decryptionKey << index * (int) (-1228847346L ^ -1228847354L) >>> (int) (-591440871L ^ -591440863L));
                if (EntityRenderHelper.assertionsOff) {
                    throw null;
                }
            }
            final DESKeySpec keySpec = new DESKeySpec(keyData);
            final SecretKey sk = skf.generateSecret(keySpec);
            final IvParameterSpec iv = new IvParameterSpec(new byte[(int) (-2077011416L ^ -2077011424L)]);
            cipher.init(decryptMode, sk, iv);
            final byte[] encrypted = "".getBytes("ISO-8859-1");
            final byte[] decrypted = cipher.doFinal(encrypted);
            // The decrypted bytes go through decodeChars rather than a standard charset, and the
            // interned result becomes the path of resourceLocation.
            final String str = decodeChars(decrypted).intern();
            EntityRenderHelper.random = new Random();
            // The client must be fetched before the dispatcher, because the dispatcher is read
            // from it on the next line.
            EntityRenderHelper.gameInstance = GameClient2.getInstance();
            EntityRenderHelper.renderDispatcher = EntityRenderHelper.gameInstance.getRenderDispatcher();
            resourceLocation = new ResourceLocation(str);
        }
        catch (Throwable t) {
            // rethrow lets the checked cipher exceptions leave the initializer undeclared, so the
            // class fails to initialize and later uses of it fail too.
            throw rethrow(t);
        }
    }
    
    /**
     * Returns a fixed result; renderRotating uses it to choose between offsetting a flat copy by
     * its layer index before drawing and shifting it after drawing.
     */
    public static boolean isDisabled() {
        return (int) (-1531695154L ^ -1531695153L) != 0x0;
    }
    
    /**
     * Returns the distance of value from zero as a double: positives pass through, negatives are
     * negated, so -30 gives 30.0, and 0 becomes negative zero, which compares equal to 0.0.
     */
    public static double abs(final float value) {
        final long methodKey = EntityRenderHelper.lookupKey ^ (0x88B17B7B08967D1FL ^ 0x88B1318F673B3ABEL);
        double result = value;
        try {
            if (value > 0.0f) {
                if (EntityRenderHelper.assertionsOff) {
                    throw null;
                }
            }
            else {
                result = -value;
            }
            return result;
        }
        catch (FlashyException ex) {
            throw wrapException(ex);
        }
    }
    
    /**
     * Returns zero and changes no GL state when the stack has no item. Otherwise it lifts the
     * origin by offsetY above the entity and applies a zero-angle rotation for 3D models or fancy
     * rendering. For flat models it shifts back along Z by half a copy depth for each copy beyond
     * the base count, so the stacked copies stay centred. It then resets the colour to opaque
     * white and returns the copy count for the draw loop.
     */
    public static int renderLivingEntity(final Ticker ticker, final double x, final double y, final double z, final float partialTicks, final Handle bipedRoot) {
        final long methodKey = EntityRenderHelper.lookupKey ^ (0xB7A4B1E789BADA27L ^ 0xB7A4AE09251B9903L);
        final ItemStack2 stack = ticker.getStack();
        final ItemStack item = stack.getItem();
        try {
            if (item == null) {
                return (int) (1733267567L ^ 1733267567L);
            }
        }
        catch (FlashyException ex) {
            throw wrapException(ex);
        }
        final boolean is3d = bipedRoot.is3d();
        final int tierCount = getTierIndex(stack);
        final float offsetY = 0.25f;
        GlStateManager.translate((float) x, (float) y + 0.0f + offsetY, (float) z);
        try {
            if (is3d || (EntityRenderHelper.gameInstance.getRenderManager().gameSettings != null
                    && EntityRenderHelper.gameInstance.getRenderManager().gameSettings.fancyRendering)) {
                GlStateManager.rotate(0.0f, 0.0f, 1.0f, 0.0f);
            }
        }
        catch (FlashyException ex2) {
            throw wrapException(ex2);
        }
        if (!is3d) {
            GlStateManager.translate(-0.0f * (tierCount - (int) (785434653L ^ 785434652L)) * 0.5f, -0.0f * (tierCount - (int) (1665799968L ^ 1665799969L)) * 0.5f, -0.046875f * (tierCount - (int) (-1806779030L ^ -1806779029L)) * 0.5f);
        }
        GlStateManager.color(1.0f, 1.0f, 1.0f, 1.0f);
        return tierCount;
    }
    
    /**
     * Checks the stack count against thresholds from largest to smallest and returns the copy
     * count of the first threshold the count exceeds. The order matters, because a large count
     * would also pass the smaller tests. A count at or below the lowest threshold keeps the
     * starting value.
     */
    public static int getTierIndex(final ItemStack2 itemStack2) {
        final long methodKey = EntityRenderHelper.lookupKey ^ (0x3146C878DF4CAB16L ^ 0x3146BF65625EF627L);
        int tierCount = (int) (1509361440L ^ 1509361441L);
        if (itemStack2.count > (int) (-865141168L ^ -865141152L)) {
            tierCount = (int) (1919680259L ^ 1919680262L);
            if (EntityRenderHelper.assertionsOff) {
                throw null;
            }
        }
        else if (itemStack2.count > (int) (1948243775L ^ 1948243743L)) {
            tierCount = (int) (235532310L ^ 235532306L);
            if (EntityRenderHelper.assertionsOff) {
                throw null;
            }
        }
        else if (itemStack2.count > (int) (125637074L ^ 125637058L)) {
            tierCount = (int) (33168207L ^ 33168204L);
            if (EntityRenderHelper.assertionsOff) {
                throw null;
            }
        }
        else if (itemStack2.count > (int) (-151179137L ^ -151179138L)) {
            tierCount = (int) (453363938L ^ 453363936L);
        }
        return tierCount;
    }
    
    public static void renderRotating(final Entity entity, final double x, final double y, final double z, final float entityYaw, final float partialTicks) {
        final long methodKey = EntityRenderHelper.lookupKey ^ (0x640B2336810385C4L ^ 0x640B58290DE12655L);
        final boolean active = Flags.isActive();
        // The breaks leave this block before the reset to 0.0, so the step stays 5.0 when the flag
        // is active or the client is focused; items freeze only when neither holds.
        resetStep: {
            try {
                EntityRenderHelper.rotationStep = 5.0;
                if (active) {
                    break resetStep;
                }
                if (EntityRenderHelper.gameInstance.focused) {
                    break resetStep;
                }
                if (EntityRenderHelper.assertionsOff) {
                    throw null;
                }
                EntityRenderHelper.rotationStep = 0.0;
                if (EntityRenderHelper.assertionsOff) {
                    throw null;
                }
            }
            catch (FlashyException ex) {
                try {
                    throw wrapException(ex);
                }
                catch (FlashyException ex2) {
                    throw wrapException(ex2);
                }
            }
        }
        // The cast assumes the entity is a Ticker; any other entity type raises ClassCastException
        // here.
        final Ticker ticker = (Ticker) entity;
        final ItemStack2 stack = ticker.getStack();
        seedRandom: {
            try {
                if (active) {
                    break seedRandom;
                }
                if (stack.getItem() == null) {
                    return;
                }
                if (EntityRenderHelper.assertionsOff) {
                    throw null;
                }
                // Reseeding with a fixed value on every call returns the shared Random to the same
                // state each frame.
                EntityRenderHelper.random.setSeed(0xD20B973FC531C041L ^ 0xD20B973FC531C0FAL);
                if (EntityRenderHelper.assertionsOff) {
                    throw null;
                }
            }
            catch (FlashyException ex3) {
                try {
                    throw wrapException(ex3);
                }
                catch (FlashyException ex4) {
                    throw wrapException(ex4);
                }
            }
        }
        // Records whether the texture handler was configured below, so the end of the method knows
        // whether finish must be called.
        int blurSet = (int) (1342802568L ^ 1342802568L);
        prepareTexture: {
            try {
                if (active) {
                    break prepareTexture;
                }
                if (TextureAtlas.missingLocation != null) {
                    if (EntityRenderHelper.assertionsOff) {
                        throw null;
                    }
                    EntityRenderHelper.gameInstance.getRenderManager().textureManager.register(TextureAtlas.missingLocation);
                    EntityRenderHelper.gameInstance.getRenderManager().textureManager.getHandler(TextureAtlas.missingLocation).configure((-110472212L ^ -110472212L) != 0x0, (1129022459L ^ 1129022459L) != 0x0);
                    blurSet = (int) (1194131693L ^ 1194131692L);
                }
            }
            catch (FlashyException ex5) {
                throw wrapException(ex5);
            }
            // These set-up steps run only when the flag is inactive. alphaFunc 516 keeps fragments
            // with alpha above 0.1, and blend factors 770 and 771 give ordinary alpha blending.
            GlStateManager.enableRescaleNormal();
            GlStateManager.alphaFunc(516, 0.1f);
            GlStateManager.enableBlend();
            GlStateManager.tryBlendFuncSeparate(770, 771, 1, 0);
            // Matched by the popMatrix after the draw loop, so the translation and rotations below
            // do not leak into later rendering.
            GlStateManager.pushMatrix();
        }
        final Handle model = EntityRenderHelper.renderDispatcher.getRenderer().getModel(stack);
        // The translation lands on the matrix pushed above, and the returned tierCount bounds the
        // draw loop.
        final int tierCount = renderLivingEntity(ticker, x, y, z, partialTicks, model);
        final Vector32 position = new Vector32(ticker);
        // Pitch above 360 wraps to 0 so it stays within one turn; a negative pitch is not wrapped
        // here.
        if (!active && ticker.pitch > 360.0f) {
            if (EntityRenderHelper.assertionsOff) {
                throw null;
            }
            ticker.pitch = 0.0f;
        }
        if (!active) {
            if (ticker != null && !Double.isNaN(ticker.posX) && !Double.isNaN(ticker.posY) && !Double.isNaN(ticker.posZ) && ticker.world != null) {
                if (ticker.onGround) {
                    // On the ground the pitch eases towards the nearest right angle
                    if (ticker.pitch != 0.0f && ticker.pitch != 90.0f && ticker.pitch != 180.0f && ticker.pitch != 270.0f) {
                        final double distanceTo0 = abs(ticker.pitch);
                        final double distanceTo90 = abs(ticker.pitch - 90.0f);
                        final double distanceTo180 = abs(ticker.pitch - 180.0f);
                        final double distanceTo270 = abs(ticker.pitch - 270.0f);
                        // With pitch 100 the distances are 100, 10, 80 and 170, so the 90 branch
                        // wins; pitch minus 90 is positive, so at step 5.0 the pitch drops to 95.
                        // Later branches use strict comparisons, so a tie goes to the lower angle.
                        if (distanceTo0 <= distanceTo90 && distanceTo0 <= distanceTo180 && distanceTo0 <= distanceTo270) {
                            if (ticker.pitch < 0.0f) {
                                ticker.pitch = (float) (ticker.pitch + EntityRenderHelper.rotationStep);
                            }
                            else {
                                ticker.pitch = (float) (ticker.pitch - EntityRenderHelper.rotationStep);
                            }
                        }
                        if (distanceTo90 < distanceTo0 && distanceTo90 <= distanceTo180 && distanceTo90 <= distanceTo270) {
                            if (ticker.pitch - 90.0f < 0.0f) {
                                ticker.pitch = (float) (ticker.pitch + EntityRenderHelper.rotationStep);
                            }
                            else {
                                ticker.pitch = (float) (ticker.pitch - EntityRenderHelper.rotationStep);
                            }
                        }
                        if (distanceTo180 < distanceTo90 && distanceTo180 < distanceTo0 && distanceTo180 <= distanceTo270) {
                            if (ticker.pitch - 180.0f < 0.0f) {
                                ticker.pitch = (float) (ticker.pitch + EntityRenderHelper.rotationStep);
                            }
                            else {
                                ticker.pitch = (float) (ticker.pitch - EntityRenderHelper.rotationStep);
                            }
                        }
                        if (distanceTo270 < distanceTo90 && distanceTo270 < distanceTo180 && distanceTo270 < distanceTo0) {
                            if (ticker.pitch - 270.0f < 0.0f) {
                                ticker.pitch = (float) (ticker.pitch + EntityRenderHelper.rotationStep);
                            }
                            else {
                                ticker.pitch = (float) (ticker.pitch - EntityRenderHelper.rotationStep);
                            }
                        }
                    }
                }
                else {
                    // In the air the item spins; in water it spins slower
                    final Vector32 above = new Vector32(ticker);
                    // Moves the copy on its second axis only, giving the block position above the
                    // item for the material check.
                    above.offset((int) (-526442809L ^ -526442809L), (int) (1707705650L ^ 1707705651L), (int) (1261262812L ^ 1261262812L));
                    final BlockState2 materialAbove = ticker.world.getBlockState(above).getType().getMaterial();
                    final BlockState2 materialAt = ticker.world.getBlockState(position).getType().getMaterial();
                    final boolean insideWater = ticker.isInsideOfMaterial(BlockState2.STATE_16);
                    final boolean inWater = ticker.isInWater();
                    // Any of four water checks slows the spin to a quarter of the step; otherwise
                    // it doubles. At step 5.0 the pitch grows by 1.25 per call in water and 10 in
                    // air.
                    if (insideWater || materialAbove == BlockState2.STATE_16 || materialAt == BlockState2.STATE_16 || inWater) {
                        ticker.pitch = (float) (ticker.pitch + EntityRenderHelper.rotationStep / 4.0);
                    }
                    else {
                        ticker.pitch = (float) (ticker.pitch + EntityRenderHelper.rotationStep * 2.0);
                    }
                }
            }
            // Yaw is applied only when the flag is inactive; the pitch rotation below always
            // applies, with 90 added so a pitch of zero lays the model flat.
            GL11.glRotatef(ticker.yaw, 0.0f, 1.0f, 0.0f);
        }
        GL11.glRotatef(ticker.pitch + 90.0f, 1.0f, 0.0f, 0.0f);
        int layer = (int) (-392651659L ^ -392651659L);
        // One copy per tier; when the flag is set the first pass runs without the bound check
        boolean checkBounds = !active;
        // With the flag active, checkBounds starts false, so the body runs at least once even when
        // tierCount is zero; otherwise it runs tierCount times.
        while (!checkBounds || layer < tierCount) {
            final boolean is3d = model.is3d();
            if (!active) {
                if (is3d) {
                    GlStateManager.pushMatrix();
                    // 3D models are drawn at half scale inside their own push and pop, so the
                    // scale does not carry over to the next copy.
                    GlStateManager.scale(0.5f, 0.5f, 0.5f);
                    EntityRenderHelper.renderDispatcher.renderModel(stack, model);
                    GlStateManager.popMatrix();
                }
                else {
                    GlStateManager.pushMatrix();
                    // In this mode each copy is offset by its own index inside a fresh matrix, so
                    // the offsets do not add up across passes.
                    if (layer > 0 && isDisabled()) {
                        GlStateManager.translate(0.0f, 0.0f, 0.046875f * layer);
                    }
                    EntityRenderHelper.renderDispatcher.renderModel(stack, model);
                    if (!isDisabled()) {
                        GlStateManager.translate(0.0f, 0.0f, 0.046875f);
                    }
                    GlStateManager.popMatrix();
                }
            }
            else {
                // With the flag active, each pass shifts flat models along Z and pops a matrix,
                // without drawing the model.
                if (!is3d) {
                    GlStateManager.translate(0.0f, 0.0f, 0.046875f);
                }
                GlStateManager.popMatrix();
            }
            ++layer;
            checkBounds = true;
        }
        GlStateManager.popMatrix();
        GlStateManager.disableRescaleNormal();
        GlStateManager.disableBlend();
        // When inactive, the texture is bound again and finish runs only if blurSet shows the
        // handler was configured; when active, finish always runs.
        if (!active) {
            EntityRenderHelper.gameInstance.getRenderManager().textureManager.register(TextureAtlas.missingLocation);
            if (blurSet == 0) {
                return;
            }
        }
        EntityRenderHelper.gameInstance.getRenderManager().textureManager.getHandler(TextureAtlas.missingLocation).finish();
    }
    
    /**
     * Returns b unchanged and ignores the stack, as echoSecond does too.
     */
    public static byte echoFirst(final ItemStack2 itemStack2, final byte b) {
        return b;
    }
    
    public static byte echoSecond(final ItemStack2 itemStack2, final byte b) {
        return b;
    }
    
    /**
     * Returns its argument, so throw wrapException(ex) rethrows the same exception object.
     */
    private static FlashyException wrapException(final FlashyException ex) {
        return ex;
    }
    
    /**
     * Builds chars from the bytes, masking each lead byte to an unsigned value. Small values
     * become one char; larger ones combine with the next one or two bytes into a single char.
     * charCount trails index, so only the first charCount chars form the string. A three-byte lead
     * too close to the end produces no char.
     */
    private static String decodeChars(final byte[] bytes) {
        int charCount = (int) (912761235L ^ 912761235L);
        final char[] chars = new char[bytes.length];
        for (int index = (int) (1370378403L ^ 1370378403L); index < chars.length; ++index) {
            final int value = (int) (-1778288522L ^ -1778288503L) & bytes[index];
            if (value < (int) (519206356L ^ 519206164L)) {
                chars[charCount++] = (char) value;
            }
            else if (value < (int) (1922769607L ^ 1922769447L)) {
                chars[charCount++] = (char) ((value & (int) (-1492109067L ^ -1492109078L)) << (int) (-1417219567L ^ -1417219561L) | bytes[++index] & (int) (-505599641L ^ -505599656L));
            }
            else if (index < chars.length - (int) (-220004396L ^ -220004394L)) {
                chars[charCount++] = (char) ((value & (int) (-1758472854L ^ -1758472859L)) << (int) (375720852L ^ 375720856L) | (bytes[++index] & (int) (1400966325L ^ 1400966282L)) << (int) (-1839834895L ^ -1839834889L) | bytes[++index] & (int) (-1542777959L ^ -1542777946L));
            }
            if (EntityRenderHelper.assertionsOff) {
                throw null;
            }
        }
        return new String(chars, (int) (1371565635L ^ 1371565635L), charCount);
    }
    
    /**
     * The unchecked cast to T lets any Throwable, checked or not, be thrown without a throws
     * clause; no value is ever returned, and the RuntimeException return type only lets callers
     * write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }
}
