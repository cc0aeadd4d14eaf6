// Stand-in for the host game's model transform slots (the parts and views a model pose holds a transform for; ViewTransform in HeldItemRenderer3, HorizontalPart.instance (the item lying on the ground) in LivingEntityRenderer).
package flashy;

public enum BodyPart {
	ROOT,
	TORSO,
	HEAD,
	LEFT_ARM,
	RIGHT_ARM,
	LEFT_LEG,
	FIXED,
	HAND,
	FIRST_PERSON,
	GROUND;
}
