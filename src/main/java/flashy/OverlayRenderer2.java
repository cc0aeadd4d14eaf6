/*
 * Draws an extra, full-brightness textured pass of a hostile mob's model as a render layer. The
 * texture path comes from DES decryption in the static initializer and is wrapped in a
 * ResourceLocation. render binds that texture and switches to additive blending. It pins the
 * lightmap to a fixed value, draws the model, then restores the mob's own lightmap and the blend
 * and alpha states. The layer reports itself as disabled.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class OverlayRenderer2 implements RenderLayer {

    /**
     * Its derived value is XORed with a constant in the initializer to give the seed for the
     * eight-byte big-endian DES key.
     */
    private static final long key = ClassKeys.of( 0x2105d13147a311d1L ^ 0xd564094ec45e1b7L,
            0xa92bd4c166d5b299L ^ 0x1c1233930bc08a0L, MethodHandles.lookup().lookupClass() )
            .derive( 0x84299cbb0f71a34L ^ 0x8428d604a3aec77L );
    public static boolean assertionsDisabled;
    private static final ResourceLocation iconLocation;
    /**
     * Provides the texture binding, the model that is drawn and the lightmap reset used after the
     * pass.
     */
    private final ScaledRenderer context;

    // Decrypts the texture path with a DES key derived from the class key.
    static {
        try {
            long seed = key ^ ( 0x5027e7eb7c476f0fL ^ 0x5027cd463e21f070L );
            Cipher cipher = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance( "DES" );
            byte[] keyBytes = new byte[8];
            keyBytes[0] = ( byte ) ( seed >>> 56 );
            for ( int i = 1; i < 8; i++ ) {
                keyBytes[i] = ( byte ) ( seed << i * 8 >>> 56 );
                if ( assertionsDisabled )
                    throw null;
            }
            cipher.init( Cipher.DECRYPT_MODE, keyFactory.generateSecret( new DESKeySpec( keyBytes ) ),
                    new IvParameterSpec( new byte[8] ) );
            if ( assertionsDisabled )
                throw null;
            String path = decode( cipher.doFinal( "".getBytes( "ISO-8859-1" ) ) ).intern();
            if ( assertionsDisabled )
                throw null;
            if ( assertionsDisabled )
                throw null;
            iconLocation = new ResourceLocation( path );
        } catch ( Throwable t ) {
            // A failure makes class initialization fail, so iconLocation is never left unset while
            // the class is usable.
            throw sneakyThrow( t );
        }
    }

    public OverlayRenderer2( ScaledRenderer context ) {
        this.context = context;
    }

    @Override
    public boolean isEnabled( ) {
        boolean enabled = false;
        return enabled;
    }

    @Override
    public void render( Entity2 entity_l, float limbSwing, float limbSwingAmount, float partialTicks,
            float ageInTicks, float netHeadYaw, float headPitch, float scale ) {
        // Any entity that is not a HostileMob throws ClassCastException at this cast.
        render( ( HostileMob ) entity_l, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch,
                scale );
    }

    public void render( HostileMob mob, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
            float netHeadYaw, float headPitch, float scale ) {
        boolean active = Flags.isActive();

        context.bindTexture( iconLocation );

        GlStateManager.enableBlend();
        GlStateManager.disableAlpha();
        // With both factors equal to 1 (GL_ONE), the source colour is added to what is already
        // drawn, so dark texels leave the scene unchanged.
        GlStateManager.blendFunc( 1, 1 );
        boolean invisible = mob.isInvisible();
        if ( active ) {
            if ( assertionsDisabled )
                throw null;
            // While the flag is set, depth writes are turned off for invisible mobs and on for
            // visible ones. While it is clear, the test is inverted.
            GlStateManager.depthMask( !invisible );
        } else {
            GlStateManager.depthMask( invisible );
        }

        int uv = 61680;
        // The packed value is split into low and high 16-bit halves. 61680 gives 61680 and 0.
        int aa = uv % 65536;
        int bb = uv / 65536;
        Options.setLightmapCoords( Options.lightmapUnit, aa / 1.0F, bb / 1.0F );
        GlStateManager.color( 1.0F, 1.0F, 1.0F, 1.0F );

        context.getModel().render( mob, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale );

        {

            // Splits the mob's own packed brightness the same way. 0x00F000F0 would give 240 and
            // 240, so the fixed lightmap does not carry over to later drawing.
            uv = mob.getBrightnessForRender( partialTicks );
            aa = uv % 65536;
            bb = uv / 65536;
            Options.setLightmapCoords( Options.lightmapUnit, aa / 1.0F, bb / 1.0F );
        }

        context.setLightmap( mob, partialTicks );

        // Reverses the enableBlend and disableAlpha calls made before the pass, leaving those
        // states as the layer found them.
        GlStateManager.disableBlend();
        GlStateManager.enableAlpha();
    }

    // Decodes UTF-8-like sequences of up to three bytes; a truncated three-byte sequence is skipped.
    private static String decode( byte[] bytes ) {
        int count = 0;
        int length = bytes.length;
        // The char array is sized to the input length, which is always enough because at most one
        // char is written per step.
        char[] chars = new char[length];
        int pos = 0;
        while ( pos < length ) {
            int b = 255 & bytes[pos];
            if ( b < 192 ) {
                chars[count++] = ( char ) b;
                if ( assertionsDisabled )
                    throw null;
            } else if ( b < 224 ) {
                char c = ( char ) ( ( char ) ( b & 31 ) << 6 );
                pos++;
                chars[count++] = ( char ) ( c | ( char ) ( bytes[pos] & 63 ) );
                if ( assertionsDisabled )
                    throw null;
            } else if ( pos < length - 2 ) {
                char c = ( char ) ( ( char ) ( b & 15 ) << 12 );
                pos++;
                char c1 = ( char ) ( c | ( char ) ( bytes[pos] & 63 ) << 6 );
                pos++;
                // Reads two bytes past the lead. The guard above ensures both exist.
                chars[count++] = ( char ) ( c1 | ( char ) ( bytes[pos] & 63 ) );
            }
            pos++;
            if ( assertionsDisabled )
                throw null;
        }
        return new String( chars, 0, count );
    }

    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T {
        throw ( T ) thrown;
    }

}
