/*
 * Draws two extra head-model parts beside the head of one particular SkinnedPlayer. The static
 * initializer decrypts the player name to match, with a key derived from the seed field, which
 * must be initialized first. renderEntity checks the name, skin and visibility, hands the skin
 * texture to the owning MobRenderer, and then for each index positions the owner's head layer
 * relative to the player's interpolated head rotation.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TailRenderer implements RenderLayer
{
    /**
     * This field is declared before the static block, so Java's textual initialization order sets
     * it before the block reads it to build the key.
     */
    private static final long seed = CachedNode.combine(0x93c98ffe77d09e9aL ^ 0x7bb10f7e0c2f4fe5L, 0x5038c416bfc57050L ^ 0x50a4e6a681f1fc69L, MethodHandles.lookup().lookupClass()).findNext(0xd8945a91336f4581L ^ 0xd894932cf7ac3c26L);
    
    static
    {
        try
        {
            // The DES key is seed XORed with a constant, spread one byte per slot into the key
            // array in the loop below.
            long key = seed ^ (0xfd37bd9090a6f359L ^ 0xfd37925eaeb4d3dfL);
            Cipher cipherRef;
            Cipher cipher = cipherRef = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int)(1414452905L ^ 1414452907L);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int)(3958936696L ^ 3958936688L)];
            keyBytes[(int)(2614370606L ^ 2614370606L)] = (byte)(key >>> (int)(210311419L ^ 210311363L));
            
            for(int i = (int)(1941016893L ^ 1941016892L); i < (int)(1478114378L ^ 1478114370L); ++i)
            {
                keyBytes[i] = (byte)(key << i * (int)(-818130316L ^ -818130308L) >>> (int)(536249861L ^ 536249917L));
                
                if(TailRenderer.assertionsDisabled)
                {
                    throw null;
                }
            }
            
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)(2485533488L ^ 2485533496L)]));
            int marker = (int)(1257505310L ^ -1257505311L);
            
            if(TailRenderer.assertionsDisabled)
            {
                throw null;
            }
            
            // The decrypted bytes are decoded with the same one-, two- or three-byte scheme as
            // decodeString and then interned.
            String decoded = decodeString(cipherRef.doFinal("".getBytes("ISO-8859-1"))).intern();
            
            if(TailRenderer.assertionsDisabled)
            {
                throw null;
            }
            
            targetName = decoded;
            
            if(TailRenderer.assertionsDisabled)
            {
                throw null;
            }
        }
        catch(Throwable e)
        {
            throw rethrow(e);
        }
    }
    
    /**
     * Decodes chars of one, two or three bytes, chosen by the range of the lead byte, and returns
     * only the i chars written.
     */
    private static String decodeString(byte[] chars)
    {
        int i = (byte)(3034992943L ^ 3034992943L);
        int len = chars.length;
        
        char[] out = new char[len];
        
        for(int i2 = (int)(2102213389L ^ 2102213389L); i2 < len; ++i2)
        {
            int ubyte = (int)(-764024255L ^ -764024130L) & chars[i2];
            
            if(ubyte < (int)(-363760292L ^ -363760228L))
            {
                out[i++] = (char)ubyte;
                
                if(assertionsDisabled)
                {
                    throw null;
                }
            }
            else if(ubyte < (int)(1307011161L ^ 1307011257L))
            {
                out[i++] = (char)(((ubyte & (int)(-207904680L ^ -207904697L)) << (int)(784875752L ^ 784875758L)) | (char)(chars[++i2] & (int)(-1990242209L ^ -1990242208L)));
                
                if(assertionsDisabled)
                {
                    throw null;
                }
            }
            else if(i2 < len-(int)(-191501058L ^ -191501060L))
            {
                out[i++] = (char)(((ubyte & (int)(-1350583073L ^ -1350583088L)) << (int)(-21145216L ^ -21145204L)) | (char)(chars[++i2] & (int)(1324222051L ^ 1324222044L)) << (int)(-1552737507L ^ -1552737509L) | (char)(chars[++i2] & (int)(-372589219L ^ -372589214L)));
            }
            
            if(assertionsDisabled)
            {
                throw null;
            }
        }
        return new String(out, (int)(1161262341L ^ 1161262341L), i);
    }
    
    /**
     * Player name compared against in renderEntity; it is set once by the static initializer.
     */
    private static final String targetName;
    public static boolean assertionsDisabled;
    
    
    /**
     * Owner whose texture registration and model renderer are used for each drawn part.
     */
    private final MobRenderer owner;
    
    public TailRenderer(MobRenderer owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean isTransparent()
    {
        return (int)(1501013287L ^ 1501013286L) != 0;
    }

    @Override
    public void render(Entity2 entity, float limbSwing, float limbSwingAmount, float partialTicks, float headYaw, float headPitch, float scale, float unused)
    {
        this.renderEntity((SkinnedPlayer)entity, limbSwing, limbSwingAmount, partialTicks, headYaw, headPitch, scale, unused);
    }

    /**
     * With the flag set, drawing happens only when the name matches targetName, the entity has a
     * skin and it is not invisible, and each failed check returns early.
     */
    public void renderEntity(SkinnedPlayer entity, float limbSwing, float limbSwingAmount, float partialTicks, float headYaw, float headPitch, float scale, float unused)
    {
        long key = seed ^ (0xc7537cce518ad871L ^ 0xc7530879a6acab11L);
        boolean keysAvailable = Flags.isEnabled();
        boolean matches = entity.getName().equals(targetName);
        
        if(keysAvailable)
        {
            if(!matches)
            {
                return;
            }
            
            if(assertionsDisabled)
            {
                throw null;
            }
            
            matches = entity.hasSkin();
            
            if(assertionsDisabled)
            {
                throw null;
            }
        }
        
        if(keysAvailable)
        {
            if(!matches)
            {
                return;
            }
            
            if(assertionsDisabled)
            {
                throw null;
            }
            
            matches = entity.isInvisible();
            
            if(assertionsDisabled)
            {
                throw null;
            }
        }
        
        int start = matches ? 1 : 0;
        
        if(keysAvailable)
        {
            if(matches)
            {
                return;
            }
            
            if(assertionsDisabled)
            {
                throw null;
            }
            
            // Hands the skin texture to the owner before any part is drawn, so the head layer is
            // drawn with the player's own skin.
            this.owner.registerShadow(entity.getSkinTexture());
            start = (int)(-740668559L ^ -740668559L);
            
            if(assertionsDisabled)
            {
                throw null;
            }
        }
        
        // Without the flag the first pass runs before the bound is checked
        for(int i = start; !keysAvailable || i < (int)(-642306716L ^ -642306714L); ++i)
        {
            keysAvailable = true;
            
            // Head yaw is taken relative to body yaw after interpolating both; for example head 10
            // to 20 and body 5 to 5 at partialTicks 0.5 give 15 - 5 = 10 degrees.
            float yaw = entity.prevHeadYaw + (entity.headYaw - entity.prevHeadYaw) * partialTicks - (entity.prevBodyYaw + (entity.bodyYaw - entity.prevBodyYaw) * partialTicks);
            float pitch = entity.prevPitch + (entity.pitch - entity.prevPitch) * partialTicks;
            GlStateManager.pushMatrix();
            // Rotating into the head frame, translating, and then rotating back places the part
            // along the head's orientation while leaving the part itself unrotated.
            GlStateManager.rotate(yaw, 0.0F, 1.0F, 0.0F);
            GlStateManager.rotate(pitch, 1.0F, 0.0F, 0.0F);
            // The sideways offset is a multiple of 0.375 computed from i, so each pass puts its
            // part at a different point beside the head.
            GlStateManager.translate(0.375F * (float)(i * (int)(-181307455L ^ -181307453L) - (int)(-1652923753L ^ -1652923754L)), 0.0F, 0.0F);
            GlStateManager.translate(0.0F, -0.375F, 0.0F);
            GlStateManager.rotate(-pitch, 1.0F, 0.0F, 0.0F);
            GlStateManager.rotate(-yaw, 0.0F, 1.0F, 0.0F);
            // About 1.333, so each part is drawn larger than the normal head.
            float scaleFactor = 3.0F / 2.25F;
            GlStateManager.scale(scaleFactor, scaleFactor, scaleFactor);
            // 0.0625 is one sixteenth, the scale passed to the owner's head-layer render call.
            this.owner.getRenderer().renderHeadLayer(0.0625F);
            // Each pass pops its own matrix, so the offsets of one part do not carry over to the
            // next.
            GlStateManager.popMatrix();
        }
    }
    
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T)thrown;
    }
}
