/*
 * Lets the owning mob split food off a stack in its inventory and throw it forward as an item
 * entity. startExecuting sets the cooldown from whether the target mob is seeking an item.
 * updateTask, run on later ticks, counts that cooldown down. When the cooldown allows it,
 * updateTask scans the owner's inventory slots, builds a projectile stack and launches it along
 * the owner's facing.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class ProjectileAttackGoal extends NearestTargetVariant {
	
    private static final long stringKey = CachedNode.forClass(0x4b6eddb3471fe8a9L ^ 0x7c7f99078b32556bL,
            0x8c1a7a134d4259c0L ^ 0x8fd1aa7d251f93fbL, MethodHandles.lookup().lookupClass())
            .deriveKey(0x10d6eaf1b7599536L ^ 0x10d6e98f75eb85f0L);
	/**
	 * Ticks left before throwing; startExecuting sets it to 10 or 0, and only updateTask
	 * decrements it, and only while the flag is active.
	 */
	private int cooldown;
	
	@Override
	public void updateTask(){
	    boolean killswitch=Flags.isActive();
		super.updateTask();
		// without the flag the cooldown is only checked, never counted down
		if(killswitch){
			// With the flag, a cooldown already at zero ends the tick, so the throw happens only
			// on the update where it steps from 1 to 0, the tenth update after startExecuting sets
			// 10.
			if(cooldown<=0){
				return;
			}
			if($assertionsDisabled$$$){
				throw null;
			}
			cooldown-=1;
		}
		if(cooldown!=0){
			return;
		}
		
		TabRegistry inventory=owner.getInventory();
		// without the flag the first slot is handled before the slot count is checked
		for(int j=0;(!killswitch&&j==0)||j<inventory.getSlotCount();j++){
			ItemStack2 projectile=null;
			ItemStack2 temp=inventory.getItem(j);
			if(!killswitch||temp!=null){
				ItemStack s=temp.getItem();
				if(killswitch){
					// Food stacks over 3 are halved, with the thrown part rounded down: a stack of
					// 7 bread throws 3 and keeps 4.
					if((s==Items.BREAD||s==Items.POTATO||s==Items.CARROT)&&temp.count>3){
						int count=temp.count/2;
						temp.count-=count;
						projectile=new ItemStack2(s,count,temp.getDamage());
					}
					else if(s==Items.WHEAT&&temp.count>5){
						// Wheat gives up the largest multiple of 3 not above half the stack and
						// becomes a third as much bread: 20 wheat removes 9 (20/2=10, 10/3*3=9),
						// keeps 11 and throws 3 bread.
						int count=temp.count/2/3*3;
						int num2=count/3;
						temp.count-=count;
						projectile=new ItemStack2(Items.BREAD,num2,0);
					}
					
					if(temp.count<=0){
						inventory.setItem(j,null);
					}
				}
				else if(s==Items.BREAD){
					int count=temp.count*5;
					int num2=count/3;
					temp.count-=count;
					projectile=new ItemStack2(Items.BREAD,num2,0);
				}
			}
			
			// without the flag an item entity is thrown for every visited slot
			if(!killswitch||projectile!=null){
			    
				// The spawn height starts 0.3 below eyeY, and the eye height is then added on top.
				double y=owner.eyeY-0.30000001192092896;
				y+=owner.getEyeHeight();
			    
				Ticker arrow=new Ticker(owner.world, owner.posX,y,owner.posZ,projectile);
			    
				float speed = 0.3f; 
				float yaw = owner.yaw;
				float pitch = owner.pitch;
			    
				// Yaw and pitch are in degrees and are converted to radians; the horizontal parts
				// scale by cos(pitch), so the launch vector has length 0.3 before the extra 0.1 of
				// lift on motionY.
				arrow.motionX = -FastMath.fastSin(yaw / 180.0f * (float) Math.PI) * FastMath.fastCos(pitch / 180.0f * (float) Math.PI) * speed;
				arrow.motionZ = FastMath.fastCos(yaw / 180.0f * (float) Math.PI) * FastMath.fastCos(pitch / 180.0f * (float) Math.PI) * speed;
				arrow.motionY = -FastMath.fastSin(pitch / 180.0f * (float) Math.PI) * speed + 0.1f; 
				owner.world.spawnEntity(arrow);
				
				// With the flag, only the first slot that yields a projectile is thrown per
				// cooldown cycle.
				if(killswitch){
					break;
				}
			}
			
			if($assertionsDisabled$$$){
				throw null;
			}
		}
	}
	
	public ProjectileAttackGoal(PassiveMobEntity owner){
		super(owner,PassiveMobEntity.class,3.0F,0.02F);
		this.owner=owner;
	}
	
	public static boolean $assertionsDisabled$$$;
	private PassiveMobEntity owner;
	@Override
	public void startExecuting(){
		super.startExecuting();
		// A cooldown of 10 delays the throw when the owner shares items and the target mob wants
		// one. Otherwise it is 0, which lets updateTask act at once without the flag; with the
		// flag, a zero cooldown returns early on every tick.
		if(owner.canShareItems()&&target instanceof PassiveMobEntity){
			if($assertionsDisabled$$$){
				throw null;
			}
			if(((PassiveMobEntity)target).shouldSeekItem()){
				cooldown=10;
				return;
			}
		}
		cooldown=0;
	}
	
}
