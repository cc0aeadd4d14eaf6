/*
 * Controls which parts of a two-scale biped model are drawn for each slot number. initialize fills
 * the superclass's primary and secondary models with bipeds of scale 0.5 and 1.0. The superclass
 * hands a model and a slot to bindModel, which casts the model and calls applyPose. applyPose
 * first hides the whole model through setDefaultVisibility, then turns parts back on: under the
 * fast-path flag only the slot's parts, otherwise all of them.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class DualModelRenderer extends BaseModelRenderer
{
	private static final long key;

	static {
		key = CachedNode.combine(0x7BAF391269AB1742L ^ 0x64CDF193C6DB7A64L, 0x8762FE49A48734L ^ 0xA9A1B7811E753214L, MethodHandles.lookup().lookupClass()).findNext(0xAC530A045CB4F3DBL ^ 0xAC53389377F27B78L);
	}

	public DualModelRenderer(final LayeredEntityRenderer layeredEntityRenderer) {
		super(layeredEntityRenderer);
	}

	@Override
	protected void bindModel(final BaseModel baseModel, final int n) {
		// The cast throws ClassCastException if the superclass passes a model that is not a
		// BipedModel.
		this.applyPose((BipedModel)baseModel, n);
	}

	@Override
	protected void initialize() {
		// The smaller 0.5 scale goes to the primary model and 1.0 to the secondary; subclasses can
		// override this to supply other model types.
		super.primaryModel = new BipedModel(0.5f);
		super.secondaryModel = new BipedModel(1.0f);
	}

	protected void setDefaultVisibility(final BipedModel bipedModel) {
		bipedModel.setVisible(false);
	}

	protected void applyPose(final BipedModel bipedModel, final int n) {
		final long n2 = DualModelRenderer.key ^ 0x9D05E89764CFDE8L ^ 0x9D0223C1067AE1FL;
		final boolean fastPath = Flags.isFastPath();
		// Hiding everything first is what lets each case below only set parts to true; without it,
		// parts left on by an earlier call would stay visible.
		this.setDefaultVisibility(bipedModel);
		if (fastPath) {
			// Only the parts belonging to the given slot are shown
			switch (n) {
				case 1: {
					bipedModel.leftLeg.showModel = true;
					bipedModel.rightLeg.showModel = true;
					return;
				}
				case 2: {
					bipedModel.body.showModel = true;
					bipedModel.leftLeg.showModel = true;
					bipedModel.rightLeg.showModel = true;
					return;
				}
				case 3: {
					bipedModel.body.showModel = true;
					bipedModel.leftArm.showModel = true;
					bipedModel.rightArm.showModel = true;
					return;
				}
				case 4: {
					bipedModel.head.showModel = true;
					bipedModel.hat.showModel = true;
					return;
				}
				default: {
					return;
				}
			}
		}
		// Otherwise every part is shown
		bipedModel.body.showModel = true;
		bipedModel.leftLeg.showModel = true;
		bipedModel.rightLeg.showModel = true;
		bipedModel.body.showModel = true;
		bipedModel.leftArm.showModel = true;
		bipedModel.rightArm.showModel = true;
		bipedModel.head.showModel = true;
		bipedModel.hat.showModel = true;
	}
}
