/*
 * Makes a BaseMob six times its usual width and height, with fixed health, speed and damage
 * values, a fixed eye height, and a path weight of brightness minus 0.5.
 */
package flashy;

public class PassiveMob extends BaseMob
{
    public static boolean poisoned;

    public PassiveMob(World par1World)
    {
        super(par1World);
        this.setSize(this.width * 6.0F, this.height * 6.0F);
    }

    @Override
    protected void registerAttributes()
    {
        super.registerAttributes();
        this.getEntityAttribute(AttributeSerializer.maxHealth).setScale(100.0D);
        this.getEntityAttribute(AttributeSerializer.movementSpeed).setScale(0.5D);
        this.getEntityAttribute(AttributeSerializer.attackDamage).setScale(50.0D);
    }

    @Override
    public float getEyeHeight()
    {
        return 10.440001F;
    }

    @Override
    public float getBlockPathWeight(Vector32 par1Vector32)
    {
        // Dim spots can weigh below zero: brightness 0.2 gives -0.3.
        return this.world.getBrightness(par1Vector32) - 0.5F;
    }
}
