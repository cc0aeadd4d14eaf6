/*
 * Animated sprite that turns a turret: each tick it reads the player's position and yaw from the
 * client singleton, computes a target angle toward the world spawn point, eases the stored angle
 * toward it, and uploads the matching frame. Without a player or world it eases back toward angle
 * zero.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class TurretRenderer extends AnimatedSprite{
	public double angle;
	public double angularVelocity;
	public static String name;
	public static boolean assertionsDisabled;
	private static final long key = flashy.KeyDerivation.forClass(0x41a0c1a1ea85462fL^0x2214eaffdee6d899L,0xb36ec25eac04184aL^0x3970b09a411f1977L,MethodHandles.lookup().lookupClass()).derive(0x439c9087d823a67aL^0x439cbc945290ee4bL);

	public void aimAt(flashy.World world,double tx,double ty,double salientAngle,boolean turretRelative,boolean instant){
		if(!super.frames.isEmpty()){
			double angle = 0;
			if(world!=null&&!turretRelative){
				flashy.Vector32 ep = world.getSpawnPoint();
				double dx = ep.getX()-tx;
				double dy = ep.getY()-ty;
				double atan2 = Math.atan2(dy,dx);
				angle = -((salientAngle%360-90)*Math.PI/180-atan2);
				if(!world.provider.hasSkyLight())angle = Math.random()*Math.PI*2;
			}
			if(instant)this.angle = angle;
			else{
				double diff = angle-this.angle;
				// wrap the difference into [-PI, PI)
				while(diff<-Math.PI)diff+=2*Math.PI;
				while(diff>=Math.PI)diff-=2*Math.PI;
				diff = flashy.FastMath.clampDouble(diff,-1,1);
				// Clamping to ±1 rad caps the pull per tick, and the 0.8 decay damps overshoot.
				angularVelocity+=diff*.1;
				angularVelocity*=.8;
				this.angle+=angularVelocity;
			}
			// Adding one full turn keeps most indices non-negative; with 8 frames, angle π gives
			// (0.5+1)*8=12, and 12%8=4.
			int frame = (int)((this.angle/(Math.PI*2)+1)*super.frames.size())%super.frames.size();
			while(frame<0)frame = (frame+super.frames.size())%super.frames.size();
			// Skips re-uploading texture data when the frame is unchanged.
			if(frame==currentFrame)return;
			currentFrame = frame;
			TextureUtil.uploadMipLevels((int[][])super.frames.get(currentFrame),width,height,offsetX,offsetY,false,false);
		}
	}
	public TurretRenderer(String name){
		super(name);
		TurretRenderer.name = name;
	}
	@Override
	public void tick(){
		flashy.GameClient2 c = flashy.GameClient2.getInstance();
		if(!(c.player==null||c.world==null))aimAt(c.world,c.player.posX,c.player.posZ,c.player.rotationYaw,false,false);
		else aimAt(null,0,0,0,true,false);
	}
}
