/*
 * Builds a four-segment chain from shared size and texture tables. Each render sways it with a
 * travelling wave in the third animation value, with the segment index setting both phase and
 * amplitude.
 */
package flashy;

public class SegmentChain extends BaseModel
{
	/**
	 * This works despite the textual order because static segmentCount is set at class
	 * initialisation, before any instance field, so the array has four slots.
	 */
	private final ModelPart[] segments = new ModelPart[segmentCount];
	
	private static final int[][] boxSizes =
	{
			{4, 3, 2},
			{6, 4, 5},
			{3, 3, 1},
			{1, 2, 2}
	};
	
	private static final int[][] textureOffsets =
	{
			{0, 0},
			{0, 5},
			{0, 14},
			{0, 18}
	};
	
	private static final int segmentCount = boxSizes.length;

	@Override
	public void animate(float v1, float v2, float v3, float v4, float v5, float v6,
			Entity entityIn)
	{
		for (int i = 0; i < segments.length; i++)
		{
			// Amplitudes scale with |i - 2|, so segment 2 gets no X sway and the least yaw, while
			// the ends move most.
			segments[i].rotateAngleY = FastMath.fastCos((v3 * 0.9F) + (i * 0.15F * (float) Math.PI)) * (float) Math.PI * 0.01F *
					(1 + Math.abs(i - 2));
			segments[i].rotationPointX = FastMath.fastSin((v3 * 0.9F) + (i * 0.15F * (float) Math.PI)) * (float) Math.PI * 0.1F *
					Math.abs(i - 2);
		}
	}

	@Override
	public void render(Entity entity, float v1, float v2, float v3, float v4, float v5, 
			float v6)
	{
		animate(v1, v2, v3, v4, v5, v6, entity);
		for (int i = 0; i < segments.length; i++)
		{
			segments[i].render(v6);
		}
	}
	
	public SegmentChain()
	{
		float rotate = -3.5F;
		for (int i = 0; i < segments.length; i++)
		{
			segments[i] = new ModelPart(this, textureOffsets[i][0], textureOffsets[i][1]);
			segments[i].addBox(boxSizes[i][0] * -0.5F, 0, boxSizes[i][2] * -0.5F, boxSizes[i][0], boxSizes[i][1], boxSizes[i][2]);
			// A Y point of 24 minus the box height puts every segment's bottom at 24. The Z points
			// come out as -3.5, 0, 3 and 4.5.
			segments[i].setRotationPoint(0, 24 - boxSizes[i][1], rotate);
			// Space neighbouring segments by half the depth of each
			if (i < segments.length - 1)
			{
				rotate += (boxSizes[i][2] + boxSizes[i + 1][2]) * 0.5F;
			}
		}
	}
}
