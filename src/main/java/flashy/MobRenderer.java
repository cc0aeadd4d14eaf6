/*
 * Renders a skinned player model, either as a full body or as a single arm. Each render path first
 * calls updateModelVisibility, which sets part visibility, overlay parts, pose flags and
 * attackStage on the shared ArmoredBipedModel2 from the player's state. The arm methods then
 * override some of those flags before animating. Several overrides cast their Entity argument to
 * SkinnedPlayer and forward to a typed method that calls the super implementation, so a
 * non-SkinnedPlayer argument fails with ClassCastException. Sleeping players get an extra offset
 * and a fixed bed rotation, sneaking ones are lowered, and name tags can gain a scoreboard line.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class MobRenderer extends LayeredEntityRenderer
{
    /**
     * Computed once at class load from CachedNode, keyed by this class.
     */
    private static final long seed17 = CachedNode.of(0x9cea4d9b9f3a1be2L ^ 0x42b0f1c7fc069919L, 0x93f2a252018cc496L ^ 0xdc1b42ffe58eb7fL, MethodHandles.lookup().lookupClass()).keyFor(0x743fb003a0764146L ^ 0x743f14955b2c3ba5L);
    private boolean smallModel;
    /**
     * While this flag is false, every guarded throw null in this class is skipped; if it is set
     * true, those branches throw NullPointerException instead of continuing.
     */
    public static boolean assertionsDisabled;
    
    public void renderBody(final SkinnedPlayer skinnedPlayer) {
        final float float1 = 1.0f;
        // Resets the GL colour to white so a tint left by earlier drawing does not colour the arm.
        GlStateManager.color(float1, float1, float1);
        final ArmoredBipedModel2 renderer = this.getRenderer();
        this.updateModelVisibility(skinnedPlayer);
        // updateModelVisibility has just copied isSneaking into aiming, so aiming is cleared only
        // after that call; swapping the two lines would let aiming follow the player's sneaking
        // state.
        renderer.alpha = 0.0f;
        renderer.aiming = false;
        renderer.animate(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0625f, skinnedPlayer);
        // Draws only the right arm and its overlay; renderHeldItem is the left-arm counterpart.
        renderer.renderRightArmWithOverlay();
    }
    
    private void updateModelVisibility(final SkinnedPlayer skinnedPlayer) {
        // When Flags.isSet() is true, the spectator shortcut and every attackStage assignment are
        // skipped, so attackStage keeps whatever value the model already held.
        final boolean editing = Flags.isSet();
        final ArmoredBipedModel2 renderer = this.getRenderer();
        if (!editing) {
            // A spectator outside editing shows only head and hat; returning here leaves the
            // overlay parts, pose flags and attackStage untouched.
            if (skinnedPlayer.isSpectator()) {
                if (MobRenderer.assertionsDisabled) {
                    throw null;
                }
                renderer.setVisible(false);
                renderer.head.visible = true;
                renderer.hat.visible = true;
                return;
            }
            if (MobRenderer.assertionsDisabled) {
                throw null;
            }
        }
        final ItemStack2 stack = skinnedPlayer.inventory.getCurrentItem();
        // Every part is shown first, then each overlay part is shown only if the player wears the
        // matching MaterialType.
        renderer.setVisible(true);
        renderer.hat.visible = skinnedPlayer.isWearing(MaterialType.HAT);
        renderer.body2.visible = skinnedPlayer.isWearing(MaterialType.BODY);
        renderer.leftLeg2.visible = skinnedPlayer.isWearing(MaterialType.LEFT_LEG);
        renderer.rightLeg2.visible = skinnedPlayer.isWearing(MaterialType.RIGHT_LEG);
        renderer.leftArm2.visible = skinnedPlayer.isWearing(MaterialType.LEFT_ARM);
        renderer.rightArm2.visible = skinnedPlayer.isWearing(MaterialType.RIGHT_ARM);
        // Pose flags are reset before the held-item checks; aiming mirrors isSneaking, while the
        // sneaking flag becomes true only further down when the item use matches.
        renderer.attackTicks = 0;
        renderer.sneaking = false;
        renderer.aiming = skinnedPlayer.isSneaking();
        if (!editing) {
            // An empty hand gives attackStage 0 and ends here; any held item starts at 1.
            if (stack == null) {
                if (MobRenderer.assertionsDisabled) {
                    throw null;
                }
                renderer.attackStage = 0;
                return;
            }
            renderer.attackStage = 1;
            if (MobRenderer.assertionsDisabled) {
                throw null;
            }
        }
        // Applies only while getUseCount() is positive. Outside editing, an item whose outcome is
        // BLOCK raises attackStage to 3 and returns, and one whose outcome is BOW sets the model's
        // sneaking flag. With editing on, expected stays BLOCK, so a blocking item sets sneaking
        // instead. Example: not editing, holding a BOW item with use count 5 gives attackStage 1
        // and sneaking true.
        if (skinnedPlayer.getUseCount() > 0) {
            final Outcome outcome = stack.getOutcome();
            Outcome expected = Outcome.BLOCK;
            if (!editing) {
                if (outcome == Outcome.BLOCK) {
                    if (MobRenderer.assertionsDisabled) {
                        throw null;
                    }
                    renderer.attackStage = 3;
                    return;
                }
                expected = Outcome.BOW;
                if (MobRenderer.assertionsDisabled) {
                    throw null;
                }
            }
            if (outcome != expected) {
                return;
            }
            renderer.sneaking = true;
            if (MobRenderer.assertionsDisabled) {
                throw null;
            }
        }
    }
    
    /**
     * Uses the player's default skin location; getShadowInfo returns this same texture.
     */
    protected ResourceLocation getTexture(final SkinnedPlayer skinnedPlayer) {
        return skinnedPlayer.getDefaultSkinLocation();
    }
    
    protected void renderLabel(final SkinnedPlayer skinnedPlayer, final double n, double n2, final double n3, final String s, final float n4, final double n5) {
        // A cancelled Link event suppresses both the scoreboard line and the normal name tag.
        final Link link = new Link(skinnedPlayer);
        Client.eventBus.post(link);
        if (link.isCancelled()) {
            return;
        }
        // The extra line is added only when n5 is below 100 and the scoreboard returns a Slot for
        // the fixed index.
        if (n5 < 100.0) {
            final Scoreboard ct = skinnedPlayer.getRegistry();
            final Slot slot = ct.getSlot(2013576820 ^ 2013576822);
            if (slot != null) {
                final Binding bind = ct.bind(skinnedPlayer.getName(), slot);
                // Draws "value label" at the base height, then lifts n2 by 1.15 font lines scaled
                // by n4 so the regular tag sits above it; for example, fontHeight 9 and n4 0.025
                // lift it by 0.25875.
                this.renderNameTag(skinnedPlayer, bind.getValue() + " " + slot.getLabel(), n, n2, n3, 1845414861 ^ 1845414797);
                n2 += this.getFontRenderer().fontHeight * 1.15f * n4;
            }
        }
        // Calls the parent directly; calling this class's renderNameTagAt would loop back into
        // renderLabel.
        super.renderNameTagAt(skinnedPlayer, n, n2, n3, s, n4, n5);
    }
    
    public MobRenderer(final RenderManager2 manager, final boolean smallModel) {
        // Shadow size is 0.5 and the model gets the same smallModel flag that is stored below; the
        // arrow layer is bound to the model's head part.
        super(manager, new ArmoredBipedModel2(0.0f, smallModel), 0.5f);
        this.smallModel = smallModel;
        this.addLayer(new DualModelRenderer(this));
        this.addLayer(new HeldStackLayer(this));
        this.addLayer(new ParticleBurstLayer(this));
        this.addLayer(new TailRenderer(this));
        this.addLayer(new LayerArrow(this.getRenderer().head));
        this.addLayer(new EntityShadowRenderer(this));
    }
    
    public void renderHeldItem(final SkinnedPlayer skinnedPlayer) {
        final float float1 = 1.0f;
        GlStateManager.color(float1, float1, float1);
        final ArmoredBipedModel2 renderer = this.getRenderer();
        this.updateModelVisibility(skinnedPlayer);
        // Forced false because updateModelVisibility copied isSneaking into aiming.
        renderer.aiming = ((0xC5A155B ^ 0xC5A155B) != 0x0);
        renderer.alpha = 0.0f;
        renderer.animate(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0625f, skinnedPlayer);
        // Draws only the left arm and its overlay.
        renderer.renderLeftArmWithOverlay();
    }
    
    @Override
    protected void renderNameTagAt(final Entity entity, final double n, final double n2, final double n3, final String s, final float n4, final double n5) {
        // Delegates to renderLabel, which reaches the parent's renderNameTagAt through super, so
        // there is no recursion.
        this.renderLabel((SkinnedPlayer)entity, n, n2, n3, s, n4, n5);
    }
    
    public void renderAdjusted(final SkinnedPlayer skinnedPlayer, final double n, final double n2, final double n3, final float n4, final float n5) {
        // A player for which isUser() is true is drawn only when it is the render manager's view
        // entity; any other such player is skipped.
        if (skinnedPlayer.isUser()) {
            if (this.renderManager.renderViewEntity != skinnedPlayer) {
                return;
            }
            if (MobRenderer.assertionsDisabled) {
                throw null;
            }
        }
        double n6 = n2;
        // Sneaking players, except Player2 instances, are drawn 0.125 lower; for example, a y of
        // 64.0 becomes 63.875.
        if (skinnedPlayer.isSneaking() && !(skinnedPlayer instanceof Player2)) {
            if (MobRenderer.assertionsDisabled) {
                throw null;
            }
            n6 -= 0.125;
        }
        // Visibility is refreshed before super.renderLiving so the model parts match this player's
        // current state.
        this.updateModelVisibility(skinnedPlayer);
        super.renderLiving(skinnedPlayer, n, n6, n3, n4, n5);
    }
    
    @Override
    public ArmoredBipedModel2 getRenderer() {
        return (ArmoredBipedModel2)super.getRenderer();
    }
    
    @Override
    protected void translateToEntity(final Entity2 entity2, final double n, final double n2, final double n3) {
        this.renderAtOffset((SkinnedPlayer)entity2, n, n2, n3);
    }
    
    @Override
    public void renderLiving(final Entity2 entity2, final double n, final double n2, final double n3, final float n4, final float n5) {
        // Routes through renderAdjusted, which calls super.renderLiving, so the override does not
        // loop.
        this.renderAdjusted((SkinnedPlayer)entity2, n, n2, n3, n4, n5);
    }
    
    protected void rotateForLying(final SkinnedPlayer skinnedPlayer, final float n, final float n2, final float n3) {
        // A living sleeper is turned to its bed orientation about Y, tipped about Z by
        // getDeathMaxRotation, then turned 270 degrees about Y; the order matters because each
        // rotate multiplies onto the current matrix.
        if (skinnedPlayer.isAlive() && skinnedPlayer.isSleeping()) {
            if (MobRenderer.assertionsDisabled) {
                throw null;
            }
            GlStateManager.rotate(skinnedPlayer.getBedOrientation(), 0.0f, 1.0f, 0.0f);
            GlStateManager.rotate(this.getDeathMaxRotation((Entity2)skinnedPlayer), 0.0f, 0.0f, 1.0f);
            GlStateManager.rotate(270.0f, 0.0f, 1.0f, 0.0f);
            if (MobRenderer.assertionsDisabled) {
                throw null;
            }
        }
        else {
            // Dead or awake players use the parent's corpse rotation.
            super.rotateCorpse(skinnedPlayer, n, n2, n3);
        }
    }
    
    @Override
    public void clearState() {
        // Only shifts the current matrix 0.1875 up the Y axis; no other state is reset here.
        GlStateManager.translate(0.0f, 0.1875f, 0.0f);
    }
    
    protected void renderAtOffset(final SkinnedPlayer skinnedPlayer, final double n, final double n2, final double n3) {
        // Only a living, sleeping player has its render offsets added to the position; for
        // example, renderOffsetY of -0.5 moves a y of 2.0 to 1.5.
        if (!skinnedPlayer.isAlive() || !skinnedPlayer.isSleeping()) {
            super.translateToEntity(skinnedPlayer, n, n2, n3);
        }
        else {
            if (MobRenderer.assertionsDisabled) {
                throw null;
            }
            super.translateToEntity(skinnedPlayer, n + skinnedPlayer.renderOffsetX, n2 + skinnedPlayer.renderOffsetY, n3 + skinnedPlayer.renderOffsetZ);
            if (MobRenderer.assertionsDisabled) {
                throw null;
            }
        }
    }
    
    public MobRenderer(final RenderManager2 manager) {
        // Passes smallModel as false, since a value XORed with itself is zero.
        this(manager, (0x8606203 ^ 0x8606203) != 0x0);
    }
    
    @Override
    protected void rotateCorpse(final Entity2 entity2, final float n, final float n2, final float n3) {
        this.rotateForLying((SkinnedPlayer)entity2, n, n2, n3);
    }
    
    @Override
    protected ResourceLocation getShadowInfo(final Entity entity) {
        // Returns the skin texture, the same value as getTexture.
        return this.getTexture((SkinnedPlayer)entity);
    }
    
    private static FlashyException passThrough(final FlashyException ex) {
        return ex;
    }
    
    protected void scaleModel(final SkinnedPlayer skinnedPlayer, final float n) {
        // Scales uniformly by 0.9375 on every axis and ignores n.
        final float n2 = 0.9375f;
        GlStateManager.scale(n2, n2, n2);
    }
    
    @Override
    protected void prepareModel(final Entity2 entity2, final float n) {
        this.scaleModel((SkinnedPlayer)entity2, n);
    }
}
