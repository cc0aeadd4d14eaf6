// Stand-in for the host game's world renderer: as the render chunks and their factory hold it, and the box outline it draws for others in a given colour.
package flashy;

public class Source3 {
	// The entity being drawn now (the random entity textures read it).
	public Entity entity;

	public static void drawOutlinedBox(BoundingBox3 box, int red, int green, int blue, int alpha) {
		RenderManager tessellator = RenderManager.getInstance();
		VertexBuilder builder = tessellator.getState();
		builder.begin(3, VertexFormats.POSITION_COLOR);
		builder.pos(box.minX, box.minY, box.minZ).color(red, green, blue, alpha).endVertex();
		builder.pos(box.maxX, box.minY, box.minZ).color(red, green, blue, alpha).endVertex();
		builder.pos(box.maxX, box.minY, box.maxZ).color(red, green, blue, alpha).endVertex();
		builder.pos(box.minX, box.minY, box.maxZ).color(red, green, blue, alpha).endVertex();
		builder.pos(box.minX, box.minY, box.minZ).color(red, green, blue, alpha).endVertex();
		tessellator.renderFrame();
		builder.begin(3, VertexFormats.POSITION_COLOR);
		builder.pos(box.minX, box.maxY, box.minZ).color(red, green, blue, alpha).endVertex();
		builder.pos(box.maxX, box.maxY, box.minZ).color(red, green, blue, alpha).endVertex();
		builder.pos(box.maxX, box.maxY, box.maxZ).color(red, green, blue, alpha).endVertex();
		builder.pos(box.minX, box.maxY, box.maxZ).color(red, green, blue, alpha).endVertex();
		builder.pos(box.minX, box.maxY, box.minZ).color(red, green, blue, alpha).endVertex();
		tessellator.renderFrame();
		builder.begin(1, VertexFormats.POSITION_COLOR);
		builder.pos(box.minX, box.minY, box.minZ).color(red, green, blue, alpha).endVertex();
		builder.pos(box.minX, box.maxY, box.minZ).color(red, green, blue, alpha).endVertex();
		builder.pos(box.maxX, box.minY, box.minZ).color(red, green, blue, alpha).endVertex();
		builder.pos(box.maxX, box.maxY, box.minZ).color(red, green, blue, alpha).endVertex();
		builder.pos(box.maxX, box.minY, box.maxZ).color(red, green, blue, alpha).endVertex();
		builder.pos(box.maxX, box.maxY, box.maxZ).color(red, green, blue, alpha).endVertex();
		builder.pos(box.minX, box.minY, box.maxZ).color(red, green, blue, alpha).endVertex();
		builder.pos(box.minX, box.maxY, box.maxZ).color(red, green, blue, alpha).endVertex();
		tessellator.renderFrame();
	}
}
