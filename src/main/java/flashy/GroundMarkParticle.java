/*
 * Draws a still, flat, textured square on the horizontal plane at the particle's position for a
 * fixed number of ticks. The texture location is produced once, in the static initializer, by DES
 * decryption and byte decoding. If that throws, loading the class fails. update counts the private
 * age toward lifetime and kills the particle there. render reads the same counter to fade the
 * square's alpha, so the two must agree on age and lifetime.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class GroundMarkParticle extends Particle {
    private static final long decryptKey = CachedNode.combine(0xc737300590544fd8L ^ 0xdc4231a08cbb926aL, 0x92f78a188a389db8L ^ 0xe5913d8456253f13L, MethodHandles.lookup().lookupClass()).findNext(0xc2d982064b9f841fL ^ 0xc2d953d8dadd6f55L);
    public static boolean checksDisabled = false;

    private static final ResourceLocation texture;

    /**
     * Declared here and advanced only by update below; render reads this field, not the
     * superclass's age.
     */
    private int age;
    private int lifetime;
    private TextureManager textureManager;

    protected GroundMarkParticle(TextureManager textureManager, World world, double x, double y, double z)
    {
        super(world, x, y, z, 0.0D, 0.0D, 0.0D);
        this.textureManager = textureManager;
        this.motionZ = 0.0D;
        this.motionY = 0.0D;
        this.motionX = 0.0D;
        // The lifetime is 200 updates, and the constructor zeroes all motion so the mark stays
        // where it was spawned.
        this.lifetime = 200;
    }

    @Override
    public int getRenderPass(){
        // Places this particle in render pass 3 rather than the default pass.
        return 3;
    }
        
    /**
     * Renders the particle
     */
    @Override
    public void render(VertexBuilder buffer, Entity viewer, float partialTicks, float rotationX, float rotationZ, float rotationYZ, float rotationXY, float rotationXZ)
    {
        boolean isRemote = Flags.isRemote();
        float progress = ((float)this.age + partialTicks) / (float)this.lifetime;
        // f = 2 - 2p² stays at or above 1 until p ≈ 0.707 (about age 141 of 200), then falls to 0
        // at p = 1.
        float f = 2.0F - progress * progress * 2.0F;

        if (!isRemote)
        {
            if (f > 1.0F)
            {
                if (checksDisabled)
                    throw null;

                f = 1.0F;
            }

            // On the non-remote path alpha is clamped to 1 and then scaled to at most 0.2; at age
            // 180, p = 0.9, f = 0.38, and alpha is 0.076.
            f = f * 0.2F;
        }

        GlStateManager.disableLighting();
        float f1 = 0.125F;
        // The corners are relative to the camera; f1 is half the square's side, giving a 0.25-wide
        // square.
        float f2 = (float)(this.posX - cameraX);
        float f3 = (float)(this.posY - GroundMarkParticle.cameraY);
        float f4 = (float)(this.posZ - cameraZ);
        // All three color channels use the world light level at the particle's position, so the
        // mark takes on the local light.
        float f5 = this.world.getLightLevel(new Vector32(this));
        this.textureManager.register(texture);
        GlStateManager.enableBlend();
        // 770 and 771 are the OpenGL constants GL_SRC_ALPHA and GL_ONE_MINUS_SRC_ALPHA, giving
        // ordinary alpha blending by f.
        GlStateManager.blendFunc(770, 771);
        // Mode 7 is GL_QUADS; the four vertices below form one quad.
        buffer.begin(7, VertexFormats.POSITION_TEX_COLOR);
        // The corners go (-x,+z), (+x,+z), (+x,-z), (-x,-z) at a single height, each mapped to the
        // matching texture corner.
        buffer.pos((double)(f2 - f1), (double)f3, (double)(f4 + f1)).tex(0.0D, 1.0D).color(f5, f5, f5, f).endVertex();
        buffer.pos((double)(f2 + f1), (double)f3, (double)(f4 + f1)).tex(1.0D, 1.0D).color(f5, f5, f5, f).endVertex();
        buffer.pos((double)(f2 + f1), (double)f3, (double)(f4 - f1)).tex(1.0D, 0.0D).color(f5, f5, f5, f).endVertex();
        buffer.pos((double)(f2 - f1), (double)f3, (double)(f4 - f1)).tex(0.0D, 0.0D).color(f5, f5, f5, f).endVertex();
        RenderManager.getInstance().renderFrame();
        GlStateManager.disableBlend();
        GlStateManager.enableLighting();
    }

    /**
     * Called to update the entity's position/logic.
     */
    @Override
    public void update()
    {
        long key = decryptKey ^ (0x63e68ae4ed6f86efL ^ 0x63e6d434ed156987L);
        boolean isRemote = Flags.isRemote();
        // When the remote flag is true, the particle dies on its first update. Otherwise it dies
        // exactly when age reaches lifetime.
        this.age++;
        
        if (!isRemote){
            if (this.age != this.lifetime)
                return;

            if (checksDisabled)
                throw null;
        }

        this.setDead();
    }
    
    // Derives the DES key from decryptKey and decrypts the texture location.
    static {
        try {
            long key = decryptKey ^ (0xaf100f322e91e960L ^ 0xaf1064949e64a827L);
            
            Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            
            SecretKeyFactory f = SecretKeyFactory.getInstance("DES");
            byte[] octets = new byte[8];
            
            // Splits the long into 8 bytes, most significant first; for example,
            // 0x0102030405060708 gives bytes 01 through 08.
            octets[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++){
                octets[i] = (byte) (key << i * 8 >>> 56);

                if (checksDisabled)
                    throw null;
            }
                                    
            DESKeySpec keyspec = new DESKeySpec(octets);
            SecretKey key2 = f.generateSecret(keyspec);
            
            // CBC mode here uses an all-zero 8-byte IV.
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            c.init(mode, key2, iv);

            if (checksDisabled)
                throw null;
            
            // The ISO-8859-1 bytes of the literal are decrypted, converted to chars by
            // decodeBytes, and interned before becoming the texture path.
            String s = decodeBytes(c.doFinal("".getBytes("ISO-8859-1"))).intern();
            
            if (checksDisabled)
                throw null;
            
            String s2 = s;
            
            if (checksDisabled)
                throw null;
            
            texture = new ResourceLocation(s2);
        } catch (Throwable t){
            // Rethrows the original throwable unchanged, so it leaves the static initializer and
            // fails class initialization.
            throw rethrow(t);
        }
    }
    
    /**
     * The unchecked cast to T lets a checked throwable be thrown without a throws clause. The
     * RuntimeException return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t)
            throws T {
        throw (T) t;
    }
    /**
     * Decodes bytes in a UTF-8-like scheme into a char array, then trims the array to the number
     * of chars written.
     */
    private static String decodeBytes(byte[] b){
        int i = 0;
        
        char[] chars = new char[b.length];
        for(int j = 0; j < b.length; j++){
            // Any byte below 0xC0, including 0x80–0xBF, maps directly to the char of the same
            // value.
            if(((0xff) & b[j]) < 0xc0){
                chars[i++] = (char) (b[j] & 0xff);
                
                if (checksDisabled)
                    throw null;
                
            }else if(((b[j]& 0xff) < 0xe0)){
                // A lead byte from 0xC0 to 0xDF joins 5 bits with 6 bits of the next byte; C3 A9
                // gives (0x03 << 6) | 0x29 = 0xE9.
                chars[i++] =  (char) (((b[j] & 0x1f) << 6) | (b[++j] & 0x3f));
                
                if (checksDisabled)
                    throw null;
                
            }else if(j < (b.length - 2)){
                // Higher lead bytes take 4 + 6 + 6 bits from three bytes, only when at least two
                // bytes follow; otherwise the lead byte is dropped.
                chars[i++] = (char) (((b[j] & 0x0f) << 12) | ((b[++j] & 0x3f) << 6) | ((b[++j]) & 0x3f));
            }

            if (checksDisabled)
                throw null;
        }
         
        return new String(chars, 0, i);
    }
    
    /**
     * Returns its argument unchanged.
     */
    private static FlashyException unwrap(FlashyException e){
        return e;
    }
}
