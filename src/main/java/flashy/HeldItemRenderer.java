/*
 * Draws a head block item on a ranged mob as a render layer. The generic render entry casts the
 * entity to RangedMob and hands it to the typed overload, which places the item in the head's
 * frame and passes it to the client item renderer. The layer reports itself as always enabled.
 */
package flashy;

public class HeldItemRenderer implements RenderLayer {
    public static boolean assertionsDisabled;
    /**
     * Supplies the model whose head part gives the frame the item is drawn in.
     */
    private final MobRenderer renderer;

    public HeldItemRenderer( MobRenderer renderer ) {
        this.renderer = renderer;
    }

    @Override
    public boolean isEnabled( ) {
        boolean enabled = true;
        return enabled;
    }

    @Override
    public void render( Entity2 entity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch, float scale ) {
        // A caller that passes any entity other than a RangedMob gets a ClassCastException from
        // this cast.
        render( ( RangedMob ) entity, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch, scale );
    }

    public void render( RangedMob mob_l, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch, float scale ) {
        RangedMob mob_r = mob_l;
        boolean active = Flags.isActive();

        // The invisibility check and the head transform only run while the flag is set.
        if ( active ) {
            if ( mob_r.isInvisible() )
                return;

            if ( assertionsDisabled )
                throw null;
            GlStateManager.pushMatrix();
            // Moves the current matrix onto the model's head part, so the translate, rotate and
            // scale below are relative to the head.
            renderer.getRenderer().head.applyTransform( 0.0625F );
            if ( assertionsDisabled )
                throw null;
        }

        final float xDisp_c = 0.625F;
        final float yDisp_c = -0.34375F;
        // Shifts the item down the Y axis by 0.34375 before it is turned and scaled.
        GlStateManager.translate( 0.0F, yDisp_c, 0.0F );

        GlStateManager.rotate( 180.0F, 0.0F, 1.0F, 0.0F );

        // The negative Y and Z factors mirror those two axes while shrinking all three to 0.625,
        // which together with the 180 degree turn about Y sets the item's facing.
        GlStateManager.scale( xDisp_c, -xDisp_c, -xDisp_c );

        GameClient2.getInstance().getItemRenderer().renderItem( mob_r, new ItemStack2( Blocks.headBlock, 72847283 ^ 72847282 ), BodyPart.HEAD );

        GlStateManager.popMatrix();
    }
}
