/*
 * Layer for ScaledRenderer2 supplying two BowArmsModel instances, 0.5 and 1.0, through initialize.
 */
package flashy;

class ScaledRenderer2Helper extends DualModelRenderer{
	ScaledRenderer2Helper(ScaledRenderer2 ren, LayeredEntityRenderer renderer) {
		super(renderer);
		this.owner=ren;
	}
	
	@Override
	protected void initialize(){
		this.primaryModel=new BowArmsModel(0.5F,true);
		this.secondaryModel=new BowArmsModel(1.0F,true);
	}
			
	final ScaledRenderer2 owner;

}
