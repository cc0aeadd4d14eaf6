package flashy;

public class FrustumCuller
{
	// each plane is (a, b, c, d), evaluated as a*x + b*y + c*z + d
	public float[][] planes = new float[6][4];

	private float evaluatePlane(float[] plane, float x, float y, float z)
	{
		return plane[0] * x + plane[1] * y + plane[2] * z + plane[3];
	}

	// -1, 0 or 1; NaN counts as positive
	private static int side(float distance)
	{
		return distance < 0.0F ? -1 : distance == 0.0F ? 0 : 1;
	}

	public boolean isVisible(double minX, double minY, double minZ,
			double maxX, double maxY, double maxZ)
	{
		float x0 = (float) minX;
		boolean test = Flags.isStrictMode();
		float y0 = (float) minY;
		float z0 = (float) minZ;
		float x1 = (float) maxX;
		float y1 = (float) maxY;
		float z1 = (float) maxZ;

		for (int p = 0; p < 6; p++)
		{
			float[] plane = planes[p];

			int calc = side(evaluatePlane(plane, x0, y0, z0));
			if (!test)
			{
				// without strict mode only the first corner against the first plane decides
				return (calc & 1) != 0;
			}

			if (calc > 0) continue;
			calc = side(evaluatePlane(plane, x1, y0, z0));
			if (calc > 0) continue;
			calc = side(evaluatePlane(plane, x0, y1, z0));
			if (calc > 0) continue;
			calc = side(evaluatePlane(plane, x1, y1, z0));
			if (calc > 0) continue;
			calc = side(evaluatePlane(plane, x0, y0, z1));
			if (calc > 0) continue;
			calc = side(evaluatePlane(plane, x1, y0, z1));
			if (calc > 0) continue;
			calc = side(evaluatePlane(plane, x0, y1, z1));
			if (calc > 0) continue;
			calc = side(evaluatePlane(plane, x1, y1, z1));
			if (calc > 0) continue;

			// every corner lies on the negative side of this plane
			return false;
		}

		return true;
	}

	// 16-element work arrays
	public float scratchB[];

	public float scratchC[];

	public float scratchD[];

	public FrustumCuller()
	{
		this.scratchB = new float[16];
		this.scratchC = new float[16];
		this.scratchD = new float[16];
	}

}
