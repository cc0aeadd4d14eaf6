// Stand-in for the host game's entity model base: its parts, texture size and named texture offsets kept as values; the animation hooks are empty.
package flashy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BaseModel {
	public final List<ModelPart> parts = new ArrayList<>();
	private final Map<String, int[]> textures = new HashMap<>();
	public int textureWidth = 64;
	public int textureHeight = 32;
	public float alpha;
	public boolean hidden;
	public boolean visible;
	public boolean isChild = true;

	public void render(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
	}

	public void renderShadow(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
		this.render(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale);
	}

	public void animate(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity entity) {
	}

	public void renderChildren(Entity2 entity, float limbSwing, float limbSwingAmount, float partialTicks) {
	}

	public void setLivingAnimations(Entity2 entity, float limbSwing, float limbSwingAmount, float partialTicks) {
	}

	// The other names its callers use for the two hooks above.
	public void animate(Entity2 entity, float limbSwing, float limbSwingAmount, float partialTicks) {
		renderChildren(entity, limbSwing, limbSwingAmount, partialTicks);
	}

	public void animate(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
		render(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale);
	}

	public void copyFrom(BaseModel model) {
		this.alpha = model.alpha;
		this.hidden = model.hidden;
		this.isChild = model.isChild;
	}

	public ModelPart pickRandomPart(Random random) {
		return parts.get(random.nextInt(parts.size()));
	}

	protected void addTexture(String name, int u, int v) {
		textures.put(name, new int[] {u, v});
	}

	public int[] getTexture(String name) {
		return textures.get(name);
	}

	// Copies the angles and rotation point of one part onto another.
	public static void renderChildren(ModelPart source, ModelPart dest) {
		dest.rotateAngleX = source.rotateAngleX;
		dest.rotateAngleY = source.rotateAngleY;
		dest.rotateAngleZ = source.rotateAngleZ;
		dest.rotationPointX = source.rotationPointX;
		dest.rotationPointY = source.rotationPointY;
		dest.rotationPointZ = source.rotationPointZ;
	}

	public static void copyPose(ModelPart source, ModelPart dest) {
		renderChildren(source, dest);
	}
}
