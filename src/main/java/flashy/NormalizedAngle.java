package flashy;

public class NormalizedAngle extends NumberPair
{
    public NormalizedAngle(Float yaw, Float pitch)
    {
        super(yaw, pitch);
    }

    /**
     * @return yaw as Float
     */
    public Float getYaw()
    {
        return getFirst().floatValue();
    }

    /**
     * @param yaw as Float
     */
    public NormalizedAngle setYaw(Float yaw)
    {
        setFirst(yaw);
        return this;
    }

    /**
     * @return pitch as Float
     */
    public Float getPitch()
    {
        return getSecond().floatValue();
    }

    /**
     * @param pitch as Float
     */
    public NormalizedAngle setPitch(Float pitch)
    {
        setSecond(pitch);
        return this;
    }

    /**
     * Result ends in (-180, 180]. For example, yaw -190 becomes 170.
     */
    public NormalizedAngle normalize()
    {
        setYaw(getYaw() % 360);
        setPitch(getPitch() % 360);

        // After the remainder every magnitude is below 360, so each loop runs at most once.
        while (getYaw() <= -180)
        {
            setYaw(getYaw() + 360);
        }

        while (getPitch() <= -180)
        {
            setPitch(getPitch() + 360);
        }

        while (getYaw() > 180)
        {
            setYaw(getYaw() - 360);
        }

        while (getPitch() > 180)
        {
            setPitch(getPitch() - 360);
        }
        return this;
    }
}
