/*
 * Draws a spider-model creature, scaled up when it reports isLarge, and, while it has a target, a
 * scrolling textured beam from its eye to the target's middle. The three texture names are
 * decrypted once in the static block. Visibility checks and beam drawing share
 * interpolatePosition, so both place the beam's ends the same way. renderBeam renders the body
 * through the superclass first and then adds the beam quads in a pushed matrix.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.opengl.GL11;

public class PulseRingRenderer extends LayeredEntityRenderer {
	/**
	 * Field initializers run after the superclass constructor, so this reads the leg count of
	 * whatever mainModel holds at that point.
	 */
	int cachedState=((SpiderModel4)this.mainModel).getLegCount();
	public PulseRingRenderer(RenderManager2 manager) {
		super(manager, new SpiderModel4(), 0.50F);
	}

	/**
	 * Comes from CachedNode for this class; the static block mixes it with one more constant to
	 * form the DES key.
	 */
	private static final long key=CachedNode.forClass(0xa233c26f5bdcbc58L^0x5ef290ef6ee063deL,
			0x588a6f4daa0af914L^0x4374dfd292571e1aL, MethodHandles.lookup().lookupClass()).
			keyFor(0xe22c9e1d87ac8f3fL^0xe22c1160e2505d6aL);

	/**
	 * Used for entities that are not large; altTexture replaces it when isLarge is true.
	 */
	private static final ResourceLocation texture;
	private static final ResourceLocation altTexture;
	/**
	 * Handed to registerShadow before the beam quads are built.
	 */
	private static final ResourceLocation glowTexture;

	static {
		try {
			long seed=key^(0xf4c294e9e700fbcfL^0xf4c2ae995524587dL);
			Cipher cipher=Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory=SecretKeyFactory.getInstance("DES");
			// DES key bytes are the seed's bytes, most significant first
			byte[] keyBytes=new byte[8];
			keyBytes[0]=(byte)(seed>>>56);
			for(int i=1;i<8;i++)
				keyBytes[i]=(byte)(seed<<i*8>>>56);
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			// Filled in order and then assigned to texture, altTexture and glowTexture, so the
			// decrypted names must come in that order.
			String[] names=new String[3];
			int count=0;
			String packed="";
			int length=packed.length();
			// Each encrypted chunk is followed by a char holding the next chunk's length
			int chunk=32;
			// Starts at -1 because each pass first steps over the length char; the first pass
			// reads [0,32), reads chunk from char 32, and the next pass reads from 33.
			int pos=-1;
			while(true){
				pos++;
				String part=packed.substring(pos,pos+chunk);
				// Each chunk is decrypted, decoded and interned separately.
				names[count++]=decodeString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
				if((pos+=chunk)>=length)
					break;
				chunk=packed.charAt(pos);
			}
			texture=new ResourceLocation(names[0]);
			altTexture=new ResourceLocation(names[1]);
			glowTexture=new ResourceLocation(names[2]);
		} catch(Throwable t) {
			throw rethrow(t);
		}
	}

	@Override
	protected void prepareModel(Entity2 ent, float par){
		// The cast assumes every entity passed here is an Entity4.
		scaleForState((Entity4)ent,par);
	}
	protected void scaleForState(Entity4 ent, float par){
		// Large entities are scaled by 2.35 on all three axes before the model is drawn.
		if(ent.isLarge()){
			float scale=2.35F;
			GlStateManager.scale(scale,scale,scale);
		}
	}
	
	public void renderAt(LivingCreature ent, double x, double y, double z, float bodyYaw, float par9){
		this.renderBeam((Entity4)ent,x,y,z,bodyYaw,par9);
	}

	@Override
	protected ResourceLocation getShadowInfo(Entity entity) {
		// Returns the same texture getTexture picks, so large and normal entities differ here too.
		return this.getTexture((Entity4) entity);
	}
	protected ResourceLocation getTexture(Entity4 entity) {
		if(entity.isLarge())return this.altTexture;
		else return this.texture;
	}

	public boolean isVisibleTo(Entity4 ent,SegmentIntersector frustum, double camx, double camy, double camz)
    {
		// If the body fails the superclass test, the entity still counts as visible when a box
		// from its eye to its target's middle meets the frustum, so the beam can be drawn while
		// the body is off screen.
		boolean pre=super.isVisible((LivingCreature)ent, frustum, camx, camy, camz);
		if(pre)return true;
		else if(ent.hasTargetedEntity()){
			Entity2 targ=ent.getTargetedEntity();
			if(targ!=null){
				// A partial tick of 1.0 yields the current position, since prev + (pos - prev) * 1
				// = pos.
				Vec32 lookDirection=this.interpolatePosition(targ,targ.height*0.5,1.0f);
				Vec32 lookPosition=this.interpolatePosition((Entity2)ent,ent.getEyeHeight(),1.0f);
				return frustum.intersects(BoundingBox3.of(lookPosition.x, lookPosition.y, lookPosition.z, lookDirection.x, lookDirection.y, lookDirection.z));
			}
		}
		return false;
    }
    private Vec32 interpolatePosition(Entity2 ent, double heightAdjust, float par2){
    	double x,y,z;
    	// Linear blend from the previous to the current position; prevX 10, posX 12 and par2 0.25
    	// give 10.5.
    	x=ent.prevPosX+(ent.posX-ent.prevPosX)*par2;
    	y=(heightAdjust)+ent.prevPosY+(ent.posY-ent.prevPosY)*par2;
    	z=ent.prevPosZ+(ent.posZ-ent.prevPosZ)*par2;
    	return new Vec32(x,y,z);
    }
	public void renderBeam(Entity4 ent, double x, double y, double z, float bodyYaw, float phase)
	{
		// Replace the model when its leg count no longer matches the cached one
		if(cachedState!=((SpiderModel4)this.mainModel).getLegCount()){
			mainModel=new SpiderModel4();
			cachedState=((SpiderModel4)this.mainModel).getLegCount();
		}
		// The body is drawn even without a target; the beam is added only when getTargetedEntity
		// returns non-null.
		super.renderLiving((LivingCreature)ent, x, y, z, bodyYaw, phase);
		Entity2 target=ent.getTargetedEntity();
		if(target!=null) {
			float ft=ent.getAttackProgress(phase);
			RenderManager tessellator = RenderManager.getInstance();
            VertexBuilder worldrenderer = tessellator.getState();
			
    		registerShadow(glowTexture);
    		// GL_TEXTURE_2D wrap on S and T is set to GL_REPEAT, so the V coordinates well past 1
    		// used below tile the texture.
    		GL11.glTexParameterf(3553, 10242, 10497.0F);
    		GL11.glTexParameterf(3553, 10243, 10497.0F);
    		
    		GlStateManager.disableLighting();
			GlStateManager.disableCull();
			GlStateManager.disableBlend();
			GlStateManager.depthMask(true);
			
			float modifyLight=240.0F;
			Options.setLightmapCoords(Options.lightmapUnit, modifyLight, modifyLight);
			GlStateManager.blendFuncSeparate(770, 1, 1, 0);
	        
	        float time = ent.world.getTotalTime() + phase;
			// Keeps only the fraction of time*0.5, so the beam texture shifts through one full
			// cycle every two ticks; time 7.3 gives 0.65.
			float scroll = time * 0.5F % 1.0F;
			float eyeHeight = ent.getEyeHeight();
			
			GlStateManager.pushMatrix();
			// The origin moves to the eye, so the beam's local y runs from the eye toward the
			// target.
			GlStateManager.translate((float) x,(float) y+eyeHeight,(float) z);
			
			Vec32 direction=this.interpolatePosition(target,(target.height*0.5),phase).subtract(interpolatePosition((Entity2)ent,(double)eyeHeight,phase));

			// The beam runs one unit past the target's middle.
			double yZero=direction.length()+1.0;
			Vec32 look=direction.normalize();
			
	        // Pitch is measured from +Y, so a look straight up gives pitch 0 and no tilt; the two
	        // rotations turn local +Y onto the look direction.
	        float pitch=(float)Math.acos(look.y);
	        float yaw=-(float)Math.atan2(look.z, look.x);
	        
	        GlStateManager.rotate((1.5707964F+yaw)*57.295776F, 0.0F, 1.0F, 0.0F);
	        GlStateManager.rotate(pitch*57.295776F, 1.0F, 0.0F, 0.0F);
	        
			int segment=1;
			// With segment 1 the factor is 1 - 2.5 = -1.5, so the cross spins at -0.075 radians
			// per tick.
			double rotation=time*0.05D*(1.0D-(segment&1)*2.5D);
			
			// Mode 7 is GL_QUADS: every four vertices below form one quad.
			worldrenderer.begin(7, VertexFormats.POSITION_TEX_COLOR);
			
			// Attack progress is squared before tinting; ft 0.5 gives 0.25 and colour (124, 80,
			// 112).
			float b_r=ft*ft;
			int red=64+(int)(b_r*240.0F);
			int grn=32+(int)(b_r*192.0F);
			int blu=128-(int)(b_r*64.0F);

			double PHASE=1.41d;
			double RADIATOR_INNER=segment*0.2;
			// 0.2 * 1.41 is close to 0.2 * sqrt(2), so the cap square's corners at 45-degree steps
			// put its edges near the four side points.
			double RADIATOR=RADIATOR_INNER*PHASE;

			double o_x_offset=0.0D;
			double o_z_offset=0.0D;
			
			// First four: outer corners of the cap; last four: corners of the beam sides
			double radi[][]=new double[][]{
				{o_x_offset+Math.cos(rotation+2.356194490192345)*RADIATOR,o_z_offset+Math.sin(rotation+2.356194490192345)*RADIATOR},
				{o_x_offset+Math.cos(rotation+0.7853981633974483)*RADIATOR,o_z_offset+Math.sin(rotation+0.7853981633974483)*RADIATOR},
				{o_x_offset+Math.cos(rotation+3.9269908169872414)*RADIATOR,o_z_offset+Math.sin(rotation+3.9269908169872414)*RADIATOR},
				{o_x_offset+Math.cos(rotation+5.497787143782138)*RADIATOR,o_z_offset+Math.sin(rotation+5.497787143782138)*RADIATOR},
				
				{o_x_offset+Math.cos(rotation+3.141592653589793)*RADIATOR_INNER,o_z_offset+Math.sin(rotation+3.141592653589793)*RADIATOR_INNER},
				{o_x_offset+Math.cos(rotation+0.0)*RADIATOR_INNER,o_z_offset+Math.sin(rotation+0.0)*RADIATOR_INNER},
				{o_x_offset+Math.cos(rotation+1.5707963267948966)*RADIATOR_INNER,o_z_offset+Math.sin(rotation+1.5707963267948966)*RADIATOR_INNER},
				{o_x_offset+Math.cos(rotation+4.71238898038469)*RADIATOR_INNER,o_z_offset+Math.sin(rotation+4.71238898038469)*RADIATOR_INNER},
			};
			
			double tx0=0.4999D,ty0=-1.0F+scroll;
			// The sides span U 0.4999 to 0 and V across yZero * 2.5 units from ty0; a beam with
			// yZero 5 repeats the texture 12.5 times.
			double tx1=0.0D,ty1=yZero*(0.5/RADIATOR_INNER)+ty0;
		
			// Points 4 and 5 lie at 180 and 0 degrees, so this quad is a plane through the beam
			// axis.
			worldrenderer.pos(radi[4][0], yZero, radi[4][1]).tex(tx0, ty1).color(red, grn, blu, 255).endVertex();
			worldrenderer.pos(radi[4][0], 0.0, radi[4][1]).tex(tx0, ty0).color(red, grn, blu, 255).endVertex();
			worldrenderer.pos(radi[5][0], 0.0, radi[5][1]).tex(tx1, ty0).color(red, grn, blu, 255).endVertex();
			worldrenderer.pos(radi[5][0], yZero, radi[5][1]).tex(tx1, ty1).color(red, grn, blu, 255).endVertex();
			
			// Points 6 and 7 lie at 90 and 270 degrees, giving a second plane perpendicular to the
			// first, so the beam shows as a cross.
			worldrenderer.pos(radi[6][0], yZero, radi[6][1]).tex(tx0, ty1).color(red, grn, blu, 255).endVertex();
			worldrenderer.pos(radi[6][0], 0.0, radi[6][1]).tex(tx0, ty0).color(red, grn, blu, 255).endVertex();
			worldrenderer.pos(radi[7][0], 0.0, radi[7][1]).tex(tx1, ty0).color(red, grn, blu, 255).endVertex();
			worldrenderer.pos(radi[7][0], yZero, radi[7][1]).tex(tx1, ty1).color(red, grn, blu, 255).endVertex();
			
			// The cap switches between the two halves of the texture every other tick
			double capV=0.0;
			if(ent.ticksExisted%2==0)
				capV=0.5;
			// The cap lies flat at the far end (y = yZero) and uses the right half of the texture
			// (U 0.5 to 1).
			worldrenderer.pos(radi[0][0], yZero, radi[0][1]).tex(0.5, capV+0.5).color(red, grn, blu, 255).endVertex();
			worldrenderer.pos(radi[1][0], yZero, radi[1][1]).tex(1.0, capV+0.5).color(red, grn, blu, 255).endVertex();
			worldrenderer.pos(radi[3][0], yZero, radi[3][1]).tex(1.0, capV).color(red, grn, blu, 255).endVertex();
			worldrenderer.pos(radi[2][0], yZero, radi[2][1]).tex(0.5, capV).color(red, grn, blu, 255).endVertex();
			
			tessellator.renderFrame();
			
			// Undoes the push made before the translate, so the rotations do not leak into later
			// rendering.
			GlStateManager.popMatrix();
		}
	}

	public boolean shouldRender(LivingCreature entity, SegmentIntersector frustum, double camx, double camy, double camz) {
		return this.isVisibleTo((Entity4) entity, frustum, camx, camy, camz);
	}

	// Decodes modified UTF-8 bytes into a string.
	private static String decodeString(byte[] bb) {
		// Each char uses at least one byte, so bb.length chars is enough; j counts the chars
		// actually written.
		char[] buffer=new char[bb.length];
		int i=0,j=0;
		while(i<buffer.length){
			// Bytes with top bits below 110 map straight to one char; 110xxxxx joins 5+6 bits, so
			// C3 A9 gives 0xE9; a three-byte lead joins 4+6+6 bits only if two bytes follow.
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
	 * Throws the original Throwable unwrapped; the RuntimeException return type lets callers write
	 * throw rethrow(t), so the compiler treats the catch block as ending the static initializer.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
