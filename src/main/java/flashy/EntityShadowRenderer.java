/*
 * Draws an extra body layer for a skinned player that swings with the player's motion. The layer
 * is drawn only when the player has player info, is not invisible, has the default material and
 * has a skin location. The player's interpolated position is compared with a second, lagging
 * interpolated position (lastX/x and so on), and that gap is projected onto the player's render
 * yaw. The result gives tilt angles, together with a limb-swing sway and a sneaking offset. All
 * transforms sit inside one push/pop pair, so the caller's matrix is left unchanged.
 */
package flashy;

public class EntityShadowRenderer implements RenderLayer {
	
	private static final String label = "";
	private final MobRenderer renderer;

	public EntityShadowRenderer(MobRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public boolean shouldSkip() {
		return false;
	}

	@Override
	public void render(Entity2 entity, float limbSwing, float limbSwingAmount, float partialTicks, float netHeadYaw, float headPitch, float scaleX, float scaleY) {
		// Any entity that is not a SkinnedPlayer throws ClassCastException here.
		this.renderEntity((SkinnedPlayer) entity, limbSwing, limbSwingAmount, partialTicks, netHeadYaw, headPitch, scaleX, scaleY);
	}

	public void renderEntity(SkinnedPlayer player, float limbSwing, float limbSwingAmount, float partialTicks, float netHeadYaw, float headPitch, float scaleX, float scaleY) {
		// The early return comes before pushMatrix, so skipping never leaves the matrix stack
		// unbalanced.
		if (!player.hasPlayerInfo() || player.isInvisible() || !player.hasMaterial(MaterialType.DEFAULT) || player.getSkinLocation() ==  null) {
			return;
		}

		GlStateManager.color(1.0f, 1.0f, 1.0f, 1.0f);
		this.renderer.registerShadow(player.getSkinLocation());
		GlStateManager.pushMatrix();
		GlStateManager.translate(0.0f, 0.0f, 0.125f);
		
		
		// Each delta is the current position minus the lagging position, both interpolated, so
		// partialTicks 0 gives prevPosX minus lastX and partialTicks 1 gives posX minus x.
		double dx = player.prevPosX + (player.posX - player.prevPosX) * partialTicks - (player.lastX + (player.x - player.lastX) * partialTicks);
		double dy = player.prevPosY + (player.posY - player.prevPosY) * partialTicks - (player.lastY + (player.y - player.lastY) * partialTicks);
		double dz = player.prevPosZ + (player.posZ - player.prevPosZ) * partialTicks - (player.lastZ + (player.z - player.lastZ) * partialTicks);

		float f5 = player.prevRenderYaw + (player.renderYaw - player.prevRenderYaw) * partialTicks;

		double deltaSin = FastMath.fastSin((f5 * (float) Math.PI) / 180.0f);
		double deltaCos = -FastMath.fastCos((f5 * (float) Math.PI) / 180.0f);
		float f7 = FastMath.clampFloat((float) dy * 10.0f, -6.0f, 32.0f);
		// f8 is the gap along the facing direction and f9 the gap across it, both times 100; at
		// yaw 0, sin is 0 and cos is -1, so f8 = -dz*100 and f9 = -dx*100.
		float f8 = (float) (dx * deltaSin + dz * deltaCos) * 100.0f;
		float f9 = (float) (dx * deltaCos - dz * deltaSin) * 100.0f;

		// f8 is held to 0..165, so a gap pointing the other way adds no tilt.
		if (f8 < 0.0f) {
			f8 = 0.0f;
		}

		if (f8 > 165.0f) {
			f8 = 165.0f;
		}

		float f10 = player.prevPitchTimer + (player.pitchTimer - player.prevPitchTimer) * partialTicks;
		f7 += FastMath.fastSin((player.prevLimbSwing + (player.limbSwing - player.prevLimbSwing) * partialTicks) * 6.0f) * 32.0f * f10;

		if (player.isSneaking()) {
			f7 += 25.0f;
			GlStateManager.translate(0.0f, 0.142f, -0.0178f);
		}

		// The X tilt is 6 plus half of f8 plus f7; for example f8 100 and f7 0 gives 56 degrees.
		GlStateManager.rotate(6.0f + f8 / 2.0f + f7, 1.0f, 0.0f, 0.0f);
		GlStateManager.rotate(f9 / 2.0f, 0.0f, 0.0f, 1.0f);
		GlStateManager.rotate(-f9 / 2.0f, 0.0f, 1.0f, 0.0f);
		GlStateManager.rotate(180.0f, 0.0f, 1.0f, 0.0f);
		this.renderer.getRenderer().renderBodyLayer(0.0625f);
		GlStateManager.popMatrix();
	}

}
