package flashy;

import java.util.Random;

/**
 * Smooth 2D noise made of octaves of simplex noise: octave i samples at 2^-i of the position and
 * counts 2^i times as much, so the first octave gives the fine detail and the last the broad shape.
 */
public class OctaveNoise2 {
	private static final int[][] GRADIENTS = {{1, 1}, {-1, 1}, {1, -1}, {-1, -1}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}};
	private static final double SKEW = 0.5D * (Math.sqrt(3.0D) - 1.0D);
	private static final double UNSKEW = (3.0D - Math.sqrt(3.0D)) / 6.0D;

	private final int[][] permutations;
	private final double[] offsetX;
	private final double[] offsetZ;

	public OctaveNoise2(Random random, int octaves) {
		this.permutations = new int[octaves][];
		this.offsetX = new double[octaves];
		this.offsetZ = new double[octaves];
		for (int i = 0; i < octaves; ++i) {
			this.offsetX[i] = random.nextDouble() * 256.0D;
			this.offsetZ[i] = random.nextDouble() * 256.0D;
			int[] p = new int[512];
			for (int j = 0; j < 256; ++j) {
				p[j] = j;
			}
			for (int j = 0; j < 256; ++j) {
				int k = random.nextInt(256 - j) + j;
				int swap = p[j];
				p[j] = p[k];
				p[k] = swap;
				p[j + 256] = p[j];
			}
			this.permutations[i] = p;
		}
	}

	/** The sum of the octaves at (x, z). */
	public double noise(double x, double z) {
		double total = 0.0D;
		double scale = 1.0D;
		for (int i = 0; i < this.permutations.length; ++i) {
			total += simplex(this.permutations[i], x * scale + this.offsetX[i], z * scale + this.offsetZ[i]) / scale;
			scale /= 2.0D;
		}
		return total;
	}

	public double sample(double x, double z) {
		return this.noise(x, z);
	}

	private static double corner(int[] p, int i, int j, double x, double y) {
		double t = 0.5D - x * x - y * y;
		if (t < 0.0D) {
			return 0.0D;
		}
		int[] g = GRADIENTS[p[i + p[j]] & 7];
		t *= t;
		return t * t * (g[0] * x + g[1] * y);
	}

	/** Simplex noise at (x, y), in about [-1, 1]. */
	private static double simplex(int[] p, double x, double y) {
		double s = (x + y) * SKEW;
		int i = (int) Math.floor(x + s);
		int j = (int) Math.floor(y + s);
		double t = (i + j) * UNSKEW;
		double x0 = x - (i - t);
		double y0 = y - (j - t);
		int i1 = x0 > y0 ? 1 : 0;
		int j1 = x0 > y0 ? 0 : 1;
		double x1 = x0 - i1 + UNSKEW;
		double y1 = y0 - j1 + UNSKEW;
		double x2 = x0 - 1.0D + 2.0D * UNSKEW;
		double y2 = y0 - 1.0D + 2.0D * UNSKEW;
		int ii = i & 255;
		int jj = j & 255;
		double n = corner(p, ii, jj, x0, y0) + corner(p, ii + i1, jj + j1, x1, y1) + corner(p, ii + 1, jj + 1, x2, y2);
		return 70.0D * n;
	}
}
