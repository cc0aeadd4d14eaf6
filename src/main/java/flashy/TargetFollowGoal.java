/*
 * Runs a routine in which the owning mob joins another mob of its class and spawns a new mob from
 * the two. shouldExecute picks the partner once the swarm found near the owner passes isReady.
 * startExecuting gives the routine 300 ticks. updateTask walks the owner to the partner and calls
 * launch when they are close. canContinueExecuting rechecks the timer, the swarm and item
 * readiness, and resetTask drops the partner and the swarm.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class TargetFollowGoal extends Task2 {
	
	private static final long stringKey=CachedNode.forClass(0x7b031ac0585f5c11L ^ 0x3b696df4ce13d566L,
			0xb7c30721065c55b5L ^ 0xb9dd6030bc505715L, MethodHandles.lookup().lookupClass())
			.deriveKey(0x1f10b15dfdd3c01bL ^ 0x1f101d90044d26d2L);
	
	public static boolean $assertionsDisabled$;
	
	@Override
	public boolean canContinueExecuting(){
		// The timer goes negative only after 301 updates since startExecuting set it to 300.
		if(timer<0){
			return false;
		}
		else if(!isReady()){
			return false;
		}
		if($assertionsDisabled$){
			throw null;
		}
		if(entity.getCooldownTicks()!=0){
			return false;
		}
		else if(!entity.tryConsumeItem(false)){
			return false;
		}
		
		return true;
	}
	
	@Override
	public void updateTask(){
		timer-=1;
		entity.getLookHelper().setTarget(target,10.0F,30.0F);
		// A distanceSq above 2.25 means farther than 1.5 blocks. launch runs only if the owner is
		// within that range on the single tick when timer reaches 0 and the partner is sitting.
		if(entity.distanceSq(target)>2.25){
			entity.getJumpController().navigateTo(target,0.25);
			
			if($assertionsDisabled$)
		    {
		        throw null;
		    }
		}
		else if(timer==0&&target.isSitting()){
			if($assertionsDisabled$)
		    {
		        throw null;
		    }
			
			launch();
			
			if($assertionsDisabled$)
		    {
		        throw null;
		    }
		}
		// On about one tick in 35, event 12 is sent to the world for the owner.
		if(entity.getRandor().nextInt(35)!=0){
			return;
		}
		world.trigger(entity,(byte)12);
		
		if($assertionsDisabled$)
	    {
	        throw null;
	    }
	}
	
	@Override
	public void startExecuting(){
		timer=300;
		entity.setSitting(true);
	}
	
	private boolean isReady(){
		
		if(!navigator.isStale()){
			return false;
		}
		// For example, a size2 of 100 gives a limit of 35, so a stale swarm counts as ready while
		// its count is 34 or less.
		int limit=(int)((float)navigator.size2()*0.35);
		if(navigator.getCount()<limit){
			return true;
		}
		
		return false;
	}
	
	Swarm navigator;
	@Override
	public void resetTask(){
		// Clearing both fields means shouldExecute must find a swarm and a partner again before
		// the next run; sitting is undone to match startExecuting.
		navigator=null;
		target=null;
		entity.setSitting(false);
	}
	
	private PassiveMobEntity target;
	private void launch(){
		// Both parents get age 6000 and lose readiness. The new mob gets age -24000 and appears at
		// the owner's x and z at eye height, and then event 12 is sent for it.
		PassiveMobEntity child = entity.findTarget(target);
		target.setAge(6000);
		entity.setAge(6000);
		target.setReady(false);
		entity.setReady(false);
		
		child.setAge(-24000);
		child.setPositionAndRotation(entity.posX,entity.eyeY,entity.posZ,0.0F,0.0F);
		world.addEntity(child);
		world.trigger(child,(byte)12);
	}
	
	@Override
	public boolean shouldExecute(){
		boolean killswitch=Flags.isEnabled();
		int check=entity.getCooldownTicks();
		// Without the flag, the owner's cooldown must be zero and a 1-in-500 roll must hit. With
		// the flag, the cooldown itself must be zero and no roll is made.
		if(!killswitch){
			if(check!=0){
				if($assertionsDisabled$){
					throw null;
				}
				return false;
			}
			check=entity.getRandor().nextInt(500);
			if($assertionsDisabled$){
				throw null;
			}
		}
		if(check!=0){
			return false;
		}
		// The swarm looked up at the owner's position is kept, so that isReady and
		// canContinueExecuting read it later.
		navigator=world.getSwarms().findNavigator(new Vector32(entity),0);
		if(navigator==null){
			return false;
		}
		// with the flag set only the village state and a nearby mob decide
		if(killswitch){
			if(!isReady()){
				return false;
			}
			// The partner search box is the owner's bounds grown by 8 horizontally and 3
			// vertically, and the owner itself is excluded.
			Entity found=world.findEntity(PassiveMobEntity.class, this.entity.getBoundingBox().expand(8.0, 3.0, 8.0),this.entity);
			if(found==null){
				return false;
			}
			this.target=(PassiveMobEntity)found;
			return true;
		}
		if(navigator==null){
			return false;
		}
		if(!isReady()){
			return false;
		}
		// Without the flag, both the owner and the partner must pass tryConsumeItem(true), and the
		// partner must also have a zero cooldown.
		if(!entity.tryConsumeItem(true)){
			return false;
		}
		Entity entity=world.findEntity(PassiveMobEntity.class, this.entity.getBoundingBox().expand(8.0, 3.0, 8.0),this.entity);
		if(entity==null){
			return false;
		}
		this.target=(PassiveMobEntity)entity;
		if(target.getCooldownTicks()!=0){
			return false;
		}
		else if(!target.tryConsumeItem(true)){
			return false;
		}
		
		return true;
	}
	
	public TargetFollowGoal(PassiveMobEntity entity){
		this.entity=entity;
		world=entity.world;
		setMutexBits(3);
	}
	
	private World world;
	private int timer;
	private PassiveMobEntity entity;
	
}
