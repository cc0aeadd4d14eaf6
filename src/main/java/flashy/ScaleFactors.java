/*
 * Picks the largest integer divisor of the client's width and height that keeps the divided size
 * at least 320x240; the static base size is rewritten by each new instance.
 */
package flashy;

public class ScaleFactors
{

    public ScaleFactors(GameClient2 client2)
    {
        baseX = client2.width;
        baseY = client2.height;
        divisor = 1;
        boolean evenOnly = client2.prefersEvenScale();
        int maxScale = client2.options.maxScale;
        // A maxScale of 0 raises the cap to 1000.
        if(maxScale == 0)
            maxScale = 1000;
        // Raise the divisor while the divided size stays at least 320x240.
        while(divisor < maxScale && baseX / (divisor + 1) >= 320 && baseY / (divisor + 1) >= 240)
            divisor++;
        // With 1280x720 the loop stops at 3, giving 426x240; even-only then drops it to 2, giving
        // 640x360.
        if(evenOnly && divisor % 2 != 0 && divisor != 1)
            divisor--;
        ratioX = (double)baseX / divisor;
        ratioY = (double)baseY / divisor;
        // The ratio is rounded up, so 1280/3 = 426.67 stores 427.
        baseX = FastMath.ceilDouble(ratioX);
        baseY = FastMath.ceilDouble(ratioY);
    }

    public int getDivisor()
    {
        return divisor;
    }

    public double getRatioX()
    {
        return ratioX;
    }

    public double getRatioY()
    {
        return ratioY;
    }

    public static int getBaseX()
    {
        return baseX;
    }

    public static int getBaseY()
    {
        return baseY;
    }

    private final double ratioX;
    private final double ratioY;
    private int divisor;
    private static int baseX;
    private static int baseY;

}
