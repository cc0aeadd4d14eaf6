/*
 * Reads two 4x4 float matrices through GlStateManager, multiplies them into scratchD, and builds
 * six normalized planes into planes; scratchB, scratchC, scratchD and planes are inherited from
 * FrustumCuller. A single static instance is reused. getInstance recomputes the planes on every
 * call, so every holder of that instance sees the planes from the latest call.
 */
package flashy;

import java.nio.FloatBuffer;

public class MatrixTransform extends FrustumCuller {
	private static MatrixTransform instance = new MatrixTransform();
	private FloatBuffer matrixBuffer = BufferFactory.createFloatBuffer(16);
	private FloatBuffer vectorBuffer;
	private FloatBuffer scratchBuffer;

	public void multiplyMatrices() {
		matrixBuffer.clear();
		vectorBuffer.clear();
		scratchBuffer.clear();
		// The first query fills matrixBuffer, which becomes the right operand targetMat; the
		// second fills vectorBuffer, which becomes the left operand sourceVec.
		GlStateManager.getFloat(2983, matrixBuffer);
		GlStateManager.getFloat(2982, vectorBuffer);
		final float[] targetMat = scratchB, sourceVec = scratchC;
		// flip rewinds to position zero, and limit(16) makes all 16 floats readable wherever the
		// fill left the position, so get reads exactly 16 values.
		matrixBuffer.flip().limit(16);
		matrixBuffer.get(targetMat);
		vectorBuffer.flip().limit(16);
		vectorBuffer.get(sourceVec);
		// clip matrix = modelview x projection
		scratchD[0] = sourceVec[0] * targetMat[0] + sourceVec[1] * targetMat[4] + sourceVec[2] * targetMat[8]
				+ sourceVec[3] * targetMat[12];
		// Entry i*4+j is row i of sourceVec dotted with column j of targetMat; for example,
		// scratchD[5] combines sourceVec[4..7] with targetMat[1], [5], [9] and [13].
		scratchD[1] = sourceVec[0] * targetMat[1] + sourceVec[1] * targetMat[5] + sourceVec[2] * targetMat[9]
				+ sourceVec[3] * targetMat[13];
		scratchD[2] = sourceVec[0] * targetMat[2] + sourceVec[1] * targetMat[6] + sourceVec[2] * targetMat[10]
				+ sourceVec[3] * targetMat[14];
		scratchD[3] = sourceVec[0] * targetMat[3] + sourceVec[1] * targetMat[7] + sourceVec[2] * targetMat[11]
				+ sourceVec[3] * targetMat[15];
		scratchD[4] = sourceVec[4] * targetMat[0] + sourceVec[5] * targetMat[4] + sourceVec[6] * targetMat[8]
				+ sourceVec[7] * targetMat[12];
		scratchD[5] = sourceVec[4] * targetMat[1] + sourceVec[5] * targetMat[5] + sourceVec[6] * targetMat[9]
				+ sourceVec[7] * targetMat[13];
		scratchD[6] = sourceVec[4] * targetMat[2] + sourceVec[5] * targetMat[6] + sourceVec[6] * targetMat[10]
				+ sourceVec[7] * targetMat[14];
		scratchD[7] = sourceVec[4] * targetMat[3] + sourceVec[5] * targetMat[7] + sourceVec[6] * targetMat[11]
				+ sourceVec[7] * targetMat[15];
		scratchD[8] = sourceVec[8] * targetMat[0] + sourceVec[9] * targetMat[4] + sourceVec[10] * targetMat[8]
				+ sourceVec[11] * targetMat[12];
		scratchD[9] = sourceVec[8] * targetMat[1] + sourceVec[9] * targetMat[5] + sourceVec[10] * targetMat[9]
				+ sourceVec[11] * targetMat[13];
		scratchD[10] = sourceVec[8] * targetMat[2] + sourceVec[9] * targetMat[6] + sourceVec[10] * targetMat[10]
				+ sourceVec[11] * targetMat[14];
		scratchD[11] = sourceVec[8] * targetMat[3] + sourceVec[9] * targetMat[7] + sourceVec[10] * targetMat[11]
				+ sourceVec[11] * targetMat[15];
		scratchD[12] = sourceVec[12] * targetMat[0] + sourceVec[13] * targetMat[4] + sourceVec[14] * targetMat[8]
				+ sourceVec[15] * targetMat[12];
		scratchD[13] = sourceVec[12] * targetMat[1] + sourceVec[13] * targetMat[5] + sourceVec[14] * targetMat[9]
				+ sourceVec[15] * targetMat[13];
		scratchD[14] = sourceVec[12] * targetMat[2] + sourceVec[13] * targetMat[6] + sourceVec[14] * targetMat[10]
				+ sourceVec[15] * targetMat[14];
		scratchD[15] = sourceVec[12] * targetMat[3] + sourceVec[13] * targetMat[7] + sourceVec[14] * targetMat[11]
				+ sourceVec[15] * targetMat[15];
		// extract and normalize the six frustum planes
		float[] plane = planes[0];
		// Each plane takes entries 3, 7, 11 and 15 plus or minus the matching entries at one
		// offset. Planes 0 and 1 use offset 0, planes 2 and 3 use offset 1, and planes 4 and 5 use
		// offset 2; one plane of each pair subtracts and the other adds.
		plane[0] = scratchD[3] - scratchD[0];
		plane[1] = scratchD[7] - scratchD[4];
		plane[2] = scratchD[11] - scratchD[8];
		plane[3] = scratchD[15] - scratchD[12];
		// After normalizing, a*x+b*y+c*z+d gives a point's signed distance from the plane rather
		// than a scaled value.
		normalize(plane);
		plane = planes[1];
		plane[0] = scratchD[3] + scratchD[0];
		plane[1] = scratchD[7] + scratchD[4];
		plane[2] = scratchD[11] + scratchD[8];
		plane[3] = scratchD[15] + scratchD[12];
		normalize(plane);
		plane = planes[2];
		plane[0] = scratchD[3] + scratchD[1];
		plane[1] = scratchD[7] + scratchD[5];
		plane[2] = scratchD[11] + scratchD[9];
		plane[3] = scratchD[15] + scratchD[13];
		normalize(plane);
		plane = planes[3];
		plane[0] = scratchD[3] - scratchD[1];
		plane[1] = scratchD[7] - scratchD[5];
		plane[2] = scratchD[11] - scratchD[9];
		plane[3] = scratchD[15] - scratchD[13];
		normalize(plane);
		plane = planes[4];
		plane[0] = scratchD[3] - scratchD[2];
		plane[1] = scratchD[7] - scratchD[6];
		plane[2] = scratchD[11] - scratchD[10];
		plane[3] = scratchD[15] - scratchD[14];
		normalize(plane);
		plane = planes[5];
		plane[0] = scratchD[3] + scratchD[2];
		plane[1] = scratchD[7] + scratchD[6];
		plane[2] = scratchD[11] + scratchD[10];
		plane[3] = scratchD[15] + scratchD[14];
		normalize(plane);
	}

	/**
	 * Divides all four coefficients by the length of (a, b, c), so (0, 3, 4, 10) becomes (0, 0.6,
	 * 0.8, 2). A zero-length normal yields infinities or NaN, because float division does not
	 * throw.
	 */
	private void normalize(float[] plane) {
		float length = FastMath.sqrtFloat(plane[0] * plane[0] + plane[1] * plane[1] + plane[2] * plane[2]);
		plane[0] /= length;
		plane[1] /= length;
		plane[2] /= length;
		plane[3] /= length;
	}

	/**
	 * matrixBuffer comes from its field initializer, and the other two 16-float buffers are
	 * allocated here.
	 */
	public MatrixTransform() {
		vectorBuffer = BufferFactory.createFloatBuffer(16);
		scratchBuffer = BufferFactory.createFloatBuffer(16);
	}

	/**
	 * Refreshes the shared instance's planes before returning it, so the caller gets planes that
	 * match the matrices current at this call.
	 */
	public static FrustumCuller getInstance() {
		instance.multiplyMatrices();
		return instance;
	}
}
