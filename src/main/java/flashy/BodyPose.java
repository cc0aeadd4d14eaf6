/*
 * Holds one optional transform per body part and applies the selected part's transform to the
 * current GL matrix, with static adjustments added to every component. select maps a part to its
 * field and falls back to ModelTransform.IDENTITY. Both applyTransform and hasTransform go through
 * select.
 */
package flashy;

public class BodyPose {
    public static final BodyPose DEFAULT = new BodyPose();

    public final ModelTransform root;
    public final ModelTransform torso;
    public final ModelTransform head;
    public final ModelTransform leftArm;
    public final ModelTransform rightArm;
    public final ModelTransform leftLeg;
    
    /**
     * These nine values are shared by every instance and added to each applied transform. The
     * offset and rotation values add to translation and angles. The pivot values add to the scale
     * factors, so zero in all nine leaves every transform unchanged.
     */
    public static float offsetX = 0;
    public static float offsetY = 0;
    public static float offsetZ = 0;
    public static float rotationX = 0;
    public static float rotationY = 0;
    public static float rotationZ = 0;
    public static float pivotX = 0;
    public static float pivotY = 0;
    public static float pivotZ = 0;

    public void applyTransform(BodyPart part) {
        ModelTransform transform = select(part);
        // This is a reference check: a part holding IDENTITY gets no GL calls at all, so the
        // static adjustments are not applied to it either.
        if (transform == ModelTransform.IDENTITY) return;
        GlStateManager.translate(transform.offset.x + offsetX, transform.offset.y + offsetY, transform.offset.z + offsetZ);
        // Angles come from the origin vector and are applied in Y, X, Z order. Changing that order
        // changes the resulting orientation.
        GlStateManager.rotate(transform.origin.y + rotationY, 0.0f, 1.0f, 0.0f);
        GlStateManager.rotate(transform.origin.x + rotationX, 1.0f, 0.0f, 0.0f);
        GlStateManager.rotate(transform.origin.z + rotationZ, 0.0f, 0.0f, 1.0f);
        GlStateManager.scale(transform.scale.x + pivotX, transform.scale.y + pivotY, transform.scale.z + pivotZ);
    }

    public ModelTransform select(BodyPart part) {
        switch (part) {
            case ROOT: return this.root;
            case TORSO: return this.torso;
            case HEAD: return this.head;
            case LEFT_ARM: return this.leftArm;
            case RIGHT_ARM: return this.rightArm;
            case LEFT_LEG: return this.leftLeg;
            // Any part without a field above reads as IDENTITY.
            default: return ModelTransform.IDENTITY;
        }
    }

    private BodyPose() {
        this(ModelTransform.IDENTITY, ModelTransform.IDENTITY, ModelTransform.IDENTITY, ModelTransform.IDENTITY, ModelTransform.IDENTITY, ModelTransform.IDENTITY);
    }

    /**
     * Copies the six references, so both poses share the same transform objects.
     */
    public BodyPose(final BodyPose root) {
        this.root = root.root;
        this.torso = root.torso;
        this.head = root.head;
        this.leftArm = root.leftArm;
        this.rightArm = root.rightArm;
        this.leftLeg = root.leftLeg;
    }

    public boolean hasTransform(BodyPart part) {
        // Uses equals, so a distinct transform equal to IDENTITY also counts as having no
        // transform.
        return !select(part).equals(ModelTransform.IDENTITY);
    }

    public BodyPose(final ModelTransform root, final ModelTransform torso, final ModelTransform head, final ModelTransform leftArm, final ModelTransform rightArm, final ModelTransform leftLeg) {
        this.root = root;
        this.torso = torso;
        this.head = head;
        this.leftArm = leftArm;
        this.rightArm = rightArm;
        this.leftLeg = leftLeg;
    }
}
