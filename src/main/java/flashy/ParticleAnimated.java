/*
 * Draws a camera-facing textured quad that steps through a grid of animation frames over the
 * particle's life. The static initializer builds the texture location from bytes run through a DES
 * cipher and fixes the vertex layout, and render reads both. tick only advances the private age
 * counter, and render combines it with partialTicks into a frame index. The factory supplies the
 * texture manager, and render registers the texture with it before each draw.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ParticleAnimated extends Particle {
    private TextureManager textureManager;
    /**
     * Ticks until death, set once in the constructor from a fixed base plus a random extra, so
     * particles end at different ticks.
     */
    private int lifetime;
    /**
     * Counts ticks up from 0; tick kills the particle when it reaches lifetime, and render reads
     * it to pick the frame.
     */
    private int age;
    private float scale;
    
    private static final ResourceLocation texture;
    /**
     * Vertex layout used by render; every vertex there must write its entries in this order:
     * position, texture, color, second texture pair, normal, then padding.
     */
    private static final Layout frames;
    private static final long stringKey = ClassKeys.forClass(0xca5a0b16c65264fdL ^ 0xafb571c890942660L,
            0xc14788c1371a9e6bL ^ 0xf527dbafa9d4c2d8L, MethodHandles.lookup().lookupClass())
            .derive(0xa3ef2701d4576241L ^ 0xa3effe183f67484bL);
    static {
        try {
            // the texture path is DES-encrypted; the key bytes come from the class key, high byte first
            long key = stringKey ^ (0x9203f692616c2L ^ 0x936e99ab107e1L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[1534744419 ^ 1534744427];
            keyBytes[107495992 ^ 107495992] = (byte) (key >>> (-1316698031 ^ -1316698007));
            for (int i = -1769767259 ^ -1769767260; i < (-93160101 ^ -93160109); i++) {
                keyBytes[i] = (byte) (key << i * (-1879575996 ^ -1879575988) >>> (1746686491 ^ 1746686499));
            }
            cipher.init(-1066978143 ^ -1066978141, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[-41212014 ^ -41212006]));
            // unpackChars turns the decrypted bytes into the path, and intern shares the result
            // with any equal constant string.
            texture = new ResourceLocation(unpackChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern());
            frames = new Layout().addEntry(VertexFormats.POSITION_3F).addEntry(VertexFormats.TEX_2F).addEntry(VertexFormats.COLOR_4UB).addEntry(VertexFormats.TEX_2S).addEntry(VertexFormats.NORMAL_3B).addEntry(VertexFormats.PADDING_1B);
        } catch (Throwable thrown) {
            // Any failure is rethrown unchecked, so class setup fails; the throw statement also
            // tells the compiler this path ends, so texture and frames count as assigned.
            throw rethrow(thrown);
        }
    }

    // decodes one-, two- and three-byte character sequences
    private static String unpackChars(byte[] bytes) {
        // The output can't be longer than the input because each char uses at least one byte;
        // resultPos counts the chars actually written.
        char[] result = new char[bytes.length];
        int resultPos = 0;
        for (int position = 0; position < result.length; position++) {
            int b = 255 & bytes[position];
            // Bytes below 192, including lone bytes 128–191, pass through as one char. The
            // two-byte pair 0xC3 0xA9 gives (3 << 6) | 0x29 = 233. A three-byte lead is decoded
            // only when two more bytes remain; otherwise it is dropped.
            if (b < 192) result[resultPos++] = (char) b;
            else if (b < 224) result[resultPos++] = (char) ((b & 31) << 6 | (bytes[++position] & 63));
            else if (position < result.length - 2) result[resultPos++] = (char) ((b & 15) << 12 | (bytes[++position] & 63) << 6 | (bytes[++position] & 63));
        }
        return new String(result, 0, resultPos);
    }
    
    protected ParticleAnimated(TextureManager textureManager, World world, double x, double y, double z, double sx, double sy, double sz) {
        super(world, x, y, z, 0, 0, 0);
        this.textureManager = textureManager;
        this.lifetime = (-1326143658 ^ -1326143664) + this.rand.nextInt(2101882263 ^ 2101882259);
        // Gray tint between 0.4 and 1.0, applied equally to all three channels.
        float brightness = this.rand.nextFloat() * 0.6F + 0.4F;
        this.red = brightness;
        this.green = brightness;
        this.blue = brightness;
        // sx is used as a size input: sx 0.4 gives 0.8, and sx 0 gives full size 1.0.
        this.scale = 1.0F - (float)sx * 0.5F;
    }
    
    @Override
    public int getBrightnessForRender(float partialTicks) {
        // Ignores partialTicks and position and returns one fixed value.
        return -82437017 ^ -82383721;
    }

    @Override
    public void tick() {
        this.prevX = this.x;
        this.prevY = this.y;
        this.prevZ = this.z;
        // Pre-increment: the first tick makes age 1, and the particle dies on the tick that age
        // equals lifetime.
        if (++this.age == this.lifetime) {
            this.setDead();
        }
    }

    @Override
    public int getRenderPass() {
        return -1373774278 ^ -1373774279;
    }


    @Override
    public void render(VertexBuilder buffer, Entity entity, float partialTicks, float rotX, float rotZ, float rotXZ, float rotYZ, float rotXY) {
        // Maps life progress onto frames 0 to about 15; with age 10, partialTicks 0.5 and lifetime
        // 21, 10.5 * 15 / 21 = 7.5, so frame 7.
        int frameIndex = (int)(((float)this.age + partialTicks) * 15.0F / (float)this.lifetime);
        // Past the last frame nothing is drawn, and the return comes before any GL state is
        // changed, so nothing needs restoring.
        if (frameIndex > (1706092908 ^ 1706092899)) return;
        this.textureManager.register(texture);
        
        int imagesPerRow = 1319559620 ^ 1319559616;
        float frameWidthCoefficient = 1.0F / (float)imagesPerRow;
        // Frames fill the sheet row by row: the column is frameIndex % imagesPerRow, the row is
        // frameIndex / imagesPerRow, and each cell is 1/imagesPerRow wide.
        float u0 = (float)(frameIndex % imagesPerRow) * frameWidthCoefficient;
        float u1 = u0 + 0.24975F;
        float v0 = (float)(frameIndex / imagesPerRow) * frameWidthCoefficient;
        float v1 = v0 + 0.24975F;
        float scaleFactor = 2.0F * this.scale;
        // Interpolates by partialTicks and subtracts posX, so the vertices are relative to that
        // point; prevX 10, x 11 and partialTicks 0.25 give 10.25 - posX.
        float offsetX = (float)(this.prevX + (this.x - this.prevX) * (double)partialTicks - this.posX);
        float offsetY = (float)(this.prevY + (this.y - this.prevY) * (double)partialTicks - this.posY);
        float offsetZ = (float)(this.prevZ + (this.z - this.prevZ) * (double)partialTicks - this.posZ);
        
        // Color is reset and lighting turned off for the draw; lighting comes back on only after
        // renderFrame.
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.disableLighting();
        DrawBatch.prepare();
        // Starts the buffer with the frames layout; each vertex below ends with nextVertex.
        buffer.initialize(928746124 ^ 928746123, frames);
        
        // Corners are offset by ±(rotX + rotYZ), ±rotZ and ±(rotXZ + rotXY) times scaleFactor,
        // paired in turn with u1,v1, u1,v0, u0,v0 and u0,v1, so the texture corners follow the
        // quad corners.
        buffer.putPosition(offsetX - rotX * scaleFactor - rotYZ * scaleFactor, offsetY - rotZ * scaleFactor, offsetZ - rotXZ * scaleFactor - rotXY * scaleFactor).putTex(u1, v1).putColorRgba(this.red, this.green, this.blue, 1.0F).putTexCoords(-1151264396 ^ -1151264396, -931437909 ^ -931437989).normal(0, 1, 0).nextVertex();
        buffer.putPosition(offsetX - rotX * scaleFactor + rotYZ * scaleFactor, offsetY + rotZ * scaleFactor, offsetZ - rotXZ * scaleFactor + rotXY * scaleFactor).putTex(u1, v0).putColorRgba(this.red, this.green, this.blue, 1.0F).putTexCoords(-1025153964 ^ -1025153964, -2101052125 ^ -2101051949).normal(0, 1, 0).nextVertex();
        buffer.putPosition(offsetX + rotX * scaleFactor + rotYZ * scaleFactor, offsetY + rotZ * scaleFactor, offsetZ + rotXZ * scaleFactor + rotXY * scaleFactor).putTex(u0, v0).putColorRgba(this.red, this.green, this.blue, 1.0F).putTexCoords(1803383498 ^ 1803383498, -1270359050 ^ -1270359290).normal(0, 1, 0).nextVertex();
        buffer.putPosition(offsetX + rotX * scaleFactor - rotYZ * scaleFactor, offsetY - rotZ * scaleFactor, offsetZ + rotXZ * scaleFactor - rotXY * scaleFactor).putTex(u0, v1).putColorRgba(this.red, this.green, this.blue, 1.0F).putTexCoords(776248351 ^ 776248351, -1401202941 ^ -1401202701).normal(0, 1, 0).nextVertex();
        
        
        // Flushes the four vertices while lighting is still off.
        RenderManager.getInstance().renderFrame();
        GlStateManager.enableLighting();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
