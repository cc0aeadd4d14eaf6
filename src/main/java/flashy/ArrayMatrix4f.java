/*
 * Builds an LWJGL Matrix4f either from a flat float array, copied into the sixteen fields in
 * row-digit then column-digit order, or with every element set to zero.
 */
package flashy;

import org.lwjgl.util.vector.Matrix4f;

public class ArrayMatrix4f extends Matrix4f {
    /**
     * Needs at least 16 values, or an ArrayIndexOutOfBoundsException is thrown, and extra values
     * are ignored; values[4 * a + b] goes to field m<a><b>, so values[6] becomes m12.
     */
    public ArrayMatrix4f(float[] values) {
      this.m00 = values[0];
      this.m01 = values[1];
      this.m02 = values[2];
      this.m03 = values[3];
      this.m10 = values[4];
      this.m11 = values[5];
      this.m12 = values[6];
      this.m13 = values[7];
      this.m20 = values[8];
      this.m21 = values[9];
      this.m22 = values[10];
      this.m23 = values[11];
      this.m30 = values[12];
      this.m31 = values[13];
      this.m32 = values[14];
      this.m33 = values[15];
    }

    public ArrayMatrix4f()
    {
            // The superclass constructor runs first, so this replaces whatever it set with all
            // zeros.
            this.m00 = this.m01 = this.m02 = this.m03 = this.m10 = this.m11 = this.m12 = this.m13 = this.m20 = this.m21 = this.m22 = this.m23 = this.m30 = this.m31 = this.m32 = this.m33 = 0.0f;
    }
  }
