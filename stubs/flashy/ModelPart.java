// Stand-in for the host game's model part (model renderer): its boxes, texture offset, rotation point and angles kept as values; render applies the transforms through GlStateManager and draws no boxes.
package flashy;

import java.util.ArrayList;
import java.util.List;

public class ModelPart {
	public final BaseModel model;
	public String boxName;
	public final List<TexturedCuboid> boxes = new ArrayList<>();
	public List<ModelPart> children;
	public int textureWidth;
	public int textureHeight;
	private int textureOffsetX;
	private int textureOffsetY;
	public float rotationPointX;
	public float rotationPointY;
	public float rotationPointZ;
	public float rotateAngleX;
	public float rotateAngleY;
	public float rotateAngleZ;
	public float offsetX;
	public float offsetY;
	public float offsetZ;
	public boolean flipped;
	public boolean compileOnDraw;
	public boolean showModel = true;
	public boolean visible = true;

	public ModelPart(BaseModel model) {
		this.model = model;
		model.parts.add(this);
		setTextureSize(model.textureWidth, model.textureHeight);
	}

	public ModelPart(BaseModel model, String boxName) {
		this(model);
		this.boxName = boxName;
	}

	public ModelPart(BaseModel model, int textureOffsetX, int textureOffsetY) {
		this(model);
		setTextureOffset(textureOffsetX, textureOffsetY);
	}

	public ModelPart setTextureOffset(int x, int y) {
		this.textureOffsetX = x;
		this.textureOffsetY = y;
		return this;
	}

	public ModelPart setTextureSize(int width, int height) {
		this.textureWidth = width;
		this.textureHeight = height;
		return this;
	}

	public void addChild(ModelPart child) {
		if (children == null) children = new ArrayList<>();
		children.add(child);
	}

	public ModelPart addBox(float x, float y, float z, int width, int height, int depth) {
		return addBox(x, y, z, width, height, depth, 0.0F);
	}

	public ModelPart addBox(float x, float y, float z, int width, int height, int depth, float sizeAdd) {
		boxes.add(new TexturedCuboid(this, textureOffsetX, textureOffsetY, x, y, z, width, height, depth, sizeAdd));
		return this;
	}

	public ModelPart addExtraBox(float x, float y, float z, int width, int height, int depth, float sizeAdd) {
		return addBox(x, y, z, width, height, depth, sizeAdd);
	}

	// The box takes the texture offset that the model registered under its name (BaseModel.addTexture).
	public ModelPart addNamedBox(String name, float x, float y, float z, int width, int height, int depth) {
		int[] offset = model.getTexture(name);
		setTextureOffset(offset[0], offset[1]);
		boxes.add(new TexturedCuboid(this, textureOffsetX, textureOffsetY, x, y, z, width, height, depth, 0.0F).setName(name));
		return this;
	}

	public void setRotationPoint(float x, float y, float z) {
		this.rotationPointX = x;
		this.rotationPointY = y;
		this.rotationPointZ = z;
	}

	// The boxes are kept as values and not drawn; the children are rendered in this part's frame.
	private void draw(float scale) {
		if (children != null) for (ModelPart child : children) child.render(scale);
	}

	private void rotate() {
		if (rotateAngleZ != 0.0F) GlStateManager.rotate(rotateAngleZ * (180F / (float) Math.PI), 0.0F, 0.0F, 1.0F);
		if (rotateAngleY != 0.0F) GlStateManager.rotate(rotateAngleY * (180F / (float) Math.PI), 0.0F, 1.0F, 0.0F);
		if (rotateAngleX != 0.0F) GlStateManager.rotate(rotateAngleX * (180F / (float) Math.PI), 1.0F, 0.0F, 0.0F);
	}

	public void render(float scale) {
		if (!showModel) return;
		GlStateManager.pushMatrix();
		GlStateManager.translate(offsetX, offsetY, offsetZ);
		GlStateManager.translate(rotationPointX * scale, rotationPointY * scale, rotationPointZ * scale);
		rotate();
		draw(scale);
		GlStateManager.popMatrix();
	}

	public void renderWithRotation(float scale) {
		if (!showModel) return;
		GlStateManager.pushMatrix();
		GlStateManager.translate(rotationPointX * scale, rotationPointY * scale, rotationPointZ * scale);
		rotate();
		draw(scale);
		GlStateManager.popMatrix();
	}

	public void postRender(float scale) {
		if (!showModel) return;
		GlStateManager.translate(rotationPointX * scale, rotationPointY * scale, rotationPointZ * scale);
		rotate();
	}

	public void applyTransform(float scale) {
		postRender(scale);
	}
}
