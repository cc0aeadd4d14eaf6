/*
 * Draws a second pass of a SegmentedFlyingBoss model, blended over the base model with a texture
 * and fixed lightmap coordinates. The static initializer decrypts a string and turns it into the
 * texture's ResourceLocation. renderOverlay hands that texture to the owning BeamRenderer, changes
 * blend, alpha and depth state, renders the owner's model again with the same pose, and then puts
 * the changed state back.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class OverlayRenderer implements RenderLayer
{
    /**
     * Assigned only in the static initializer; if that fails, the class cannot be loaded.
     */
    private static final ResourceLocation texture;
    
    static
    {
        try
        {
            // The DES key comes from the value that CachedNode.combine(...).findNext(...) returns,
            // XORed with a constant.
            long key = CachedNode.combine(0xa004f96c4b450816L ^ 0xb9cb899cbc6b0aa4L, 0x6b0aadd47f4c8460L ^ 0x4a53384edc799a18L, MethodHandles.lookup().lookupClass()).findNext(0x1187fe61f8d328cfL ^ 0x118773fcf4bc4b7fL) ^ (0x1082bbc9f0c106efL ^ 0x1082f6ca034df382L);
            Cipher cipherRef;
            Cipher cipher = cipherRef = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int)(2156484502L ^ 2156484500L);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // The long key is spread over the key array one byte per slot, taking successive bits
            // of the key.
            byte[] keyBytes = new byte[(int)(1529342857L ^ 1529342849L)];
            keyBytes[(int)(2980214581L ^ 2980214581L)] = (byte)(key >>> (int)(1092839011L ^ 1092839003L));
            
            for(int i = (int)(1504161595L ^ 1504161594L); i < (int)(1662337537L ^ 1662337545L); ++i)
            {
                keyBytes[i] = (byte)(key << i * (int)(1413568738L ^ 1413568746L) >>> (int)(162703594L ^ 162703570L));
                
                if(OverlayRenderer.assertionsDisabled)
                {
                    throw null;
                }
            }
            
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)(2491432121L ^ 2491432113L)]));
            int marker = (int)(2017075611L ^ -2017075612L);
            
            if(OverlayRenderer.assertionsDisabled)
            {
                throw null;
            }
            
            // The decrypted bytes are read as text by decodeStringBytes and interned before being
            // used as the texture path.
            String decoded = decodeStringBytes(cipherRef.doFinal("".getBytes("ISO-8859-1"))).intern();
            
            if(OverlayRenderer.assertionsDisabled)
            {
                throw null;
            }
            
            String location = decoded;
            
            if(OverlayRenderer.assertionsDisabled)
            {
                throw null;
            }
            
            texture = new ResourceLocation(location);
        }
        catch(Throwable e)
        {
            // rethrow lets a checked exception leave the static initializer without wrapping it in
            // code, and the JVM then reports it as an initialization error.
            throw rethrow(e);
        }
    }
    
    /**
     * Reads text in which each char takes one, two or three bytes, chosen by the range of the lead
     * byte; out never needs more slots than there are bytes, and i counts the chars actually
     * written.
     */
    private static String decodeStringBytes(byte[] chars)
    {
        int i = (byte)(3082966157L ^ 3082966157L);
        int len = chars.length;
        
        char[] out = new char[len];
        
        for(int i2 = (int)(1832004458L ^ 1832004458L); i2 < len; ++i2)
        {
            // Masking turns the signed byte into a non-negative value so the range checks below
            // compare correctly.
            int ubyte = (int)(885936527L ^ 885936496L) & chars[i2];
            
            if(ubyte < (int)(451987521L ^ 451987585L))
            {
                out[i++] = (char)ubyte;
                
                if(assertionsDisabled)
                {
                    throw null;
                }
            }
            else if(ubyte < (int)(-1481285680L ^ -1481285840L))
            {
                // Two-byte form: low bits of the lead byte are shifted up and joined with low bits
                // of the next byte, and i2 is advanced past the byte it consumed.
                out[i++] = (char)(((ubyte & (int)(-1426149604L ^ -1426149629L)) << (int)(-833354374L ^ -833354372L)) | (char)(chars[++i2] & (int)(-2013962582L ^ -2013962603L)));
                
                if(assertionsDisabled)
                {
                    throw null;
                }
            }
            else if(i2 < len-(int)(376735375L ^ 376735373L))
            {
                // Three-byte form: it is decoded only when two more bytes remain, otherwise the
                // lead byte is skipped; it consumes both following bytes.
                out[i++] = (char)(((ubyte & (int)(1416662577L ^ 1416662590L)) << (int)(1408539066L ^ 1408539062L)) | (char)(chars[++i2] & (int)(1088039031L ^ 1088038984L)) << (int)(-1512649820L ^ -1512649822L) | (char)(chars[++i2] & (int)(-1607974937L ^ -1607974952L)));
            }
            
            if(assertionsDisabled)
            {
                throw null;
            }
        }
        // Only the first i chars form the result, because multi-byte sequences leave the tail of
        // out unused.
        return new String(out, (int)(3468645698L ^ 3468645698L), i);
    }
    
    public static boolean assertionsDisabled;
    private final BeamRenderer renderer;
    
    public OverlayRenderer(BeamRenderer renderer)
    {
        this.renderer = renderer;
    }

    @Override
    public boolean isTransparent()
    {
        // A value XORed with itself is zero, so this always returns false.
        return (int)(-1535325341L ^ -1535325341L) != 0;
    }

    @Override
    public void render(Entity2 entity, float limbSwing, float limbSwingAmount, float partialTicks, float headYaw, float headPitch, float scale, float unusedScale)
    {
        // Only SegmentedFlyingBoss entities may reach this layer; others fail the cast.
        this.renderOverlay((SegmentedFlyingBoss)entity, limbSwing, limbSwingAmount, partialTicks, headYaw, headPitch, scale, unusedScale);
    }

    public void renderOverlay(SegmentedFlyingBoss entity, float limbSwing, float limbSwingAmount, float partialTicks, float headYaw, float headPitch, float scale, float unusedScale)
    {
        // The texture must be handed to the renderer before the model is drawn again below.
        this.renderer.registerShadow(texture);
        GlStateManager.enableBlend();
        GlStateManager.disableAlpha();
        GlStateManager.blendFunc((int)(2956957889L ^ 2956957888L), (int)(2799515713L ^ 2799515712L));
        GlStateManager.disableLighting();
        GlStateManager.depthFunc((int)(1641518567L ^ 1641519077L));
        // The packed lightmap value is split into two coordinates, one by remainder and one by
        // quotient, and set on the lightmap texture unit.
        int index = (int)(-1503998772L ^ -1504035780L);
        int x = index % (int)(-1771030509L ^ -1770964973L);
        int y = index / (int)(-609602148L ^ -609536612L);
        Options.setLightmapTextureCoords(Options.lightmapTexUnit, x / 1.0F, y / 1.0F);
        GlStateManager.enableLighting();
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        // Draws the owner's model again with the caller's pose arguments, so the overlay lines up
        // exactly with the base pass.
        this.renderer.getRenderer().render(entity, limbSwing, limbSwingAmount, headYaw, headPitch, scale, unusedScale);
        // Hands the entity and partialTicks back to the renderer for its own lightmap handling
        // after the extra pass.
        this.renderer.setLightmap(entity, partialTicks);
        GlStateManager.disableBlend();
        GlStateManager.enableAlpha();
        // Puts back blending, the alpha test and the depth function changed at the start of this
        // method.
        GlStateManager.depthFunc((int)(124250035L ^ 124249520L));
    }
    
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T)thrown;
    }
}
