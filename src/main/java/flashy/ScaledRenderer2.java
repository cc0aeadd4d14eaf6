/*
 * Renders a mob with one fixed texture, decrypted once in the static block, and scales the model
 * by a factor fixed at construction. The constructor adds two layers: HeldStackLayer and
 * ScaledRenderer2Helper.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ScaledRenderer2 extends LayeredEntityRenderer {
	
	/**
	 * Set once in the constructor and applied to all three axes in scaleModel.
	 */
	private float scale;
	private static final ResourceLocation texture;

	static {
		try {
			long key=CachedNode.forClass(0x579d46cafce1923bL^0xbe382ea7e3ad0cc2L, 0x97d618455017f407L^0x2ec3a9fd1ef0723L,
					MethodHandles.lookup().lookupClass()).keyFor(0xb1d51f8c060c7af0L^0xb1d5e98c7f9dc29fL)
					^(0x29a89c4134bfddacL^0x29a8ebcacdccfd4fL);
			Cipher cipher=Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory=SecretKeyFactory.getInstance("DES");
			// DES key bytes are the key's bytes, most significant first
			byte[] keyBytes=new byte[8];
			keyBytes[0]=(byte)(key>>>56);
			for(int i=1;i<8;i++)
				keyBytes[i]=(byte)(key<<i*8>>>56);
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			// Only one name is decrypted here, so no chunk-length loop is needed.
			texture=new ResourceLocation(decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern());
		} catch(Throwable t) {
			throw rethrow(t);
		}
	}

	public ScaledRenderer2(RenderManager2 manager, BaseModel main_model, float offset, float i) {
		// The superclass receives offset times i, so offset 0.5 with scale 2 passes 1.0, while i
		// itself becomes scale.
		super(manager,main_model,offset*i);
		this.scale=i;
		this.addLayer(new HeldStackLayer(this));
		this.addLayer(new ScaledRenderer2Helper(this,this));
	}
	
	protected ResourceLocation getEntityTexture(PassiveMob mob)
    {
        // Every mob gets this same texture.
        return texture;
    }

	@Override
	protected void prepareModel(Entity2 ent, float par) {
		scaleModel((PassiveMob)ent,par);
		return;
	}	
	protected void scaleModel(PassiveMob m, float par)
    {
        GlStateManager.scale(scale, scale, scale);
    }
	
	@Override
	protected ResourceLocation getShadowInfo(Entity entity) {
		return this.getEntityTexture((PassiveMob) entity);
	}
	public void translateModel(){
		// Moves the model up by 3/16, which is 0.1875.
		GlStateManager.translate(0.0F, 3.0F/16.0F, 0.0F);
	}
	
	// Decodes modified UTF-8 bytes into a string.
	private static String decodeString(byte[] bb) {
		// Decoded in the same way as the other renderer: one char per 0xxxxxxx byte, two bytes for
		// 110xxxxx leads, three for 1110xxxx.
		char[] buffer=new char[bb.length];
		int i=0,j=0;
		while(i<buffer.length){
			if((bb[i]&0xE0)<0xC0)
				buffer[j++]=(char)(bb[i]&0xFF);
			else if((bb[i]&0xE0)<0xE0)
				buffer[j++]=(char)((char)((bb[i++]&0x1F)<<6)|(char)(bb[i]&0x3F));
			else if(i < buffer.length-2)
				buffer[j++]=(char)((char)((bb[i++]&0xF)<<12)|(char)((bb[i++]&0x3F)<<6)|(char)(bb[i]&0x3F));
			++i;
		}
		return new String(buffer,0,j);
	}

	/**
	 * The RuntimeException return type lets the static block write throw rethrow(t) and end its
	 * catch.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
