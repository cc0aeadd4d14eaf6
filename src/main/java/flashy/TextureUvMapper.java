/*
 * Copies a quad's vertex data and rewrites the texture coordinates of its four vertices from each
 * vertex's position, so the sprite lies on the face as a flat projection. The constructor copies
 * the data, stores the sprite, then remaps.
 */
package flashy;

import java.util.Arrays;

public class TextureUvMapper extends BakedQuad
{
    private final AnimatedSprite scaler2;

    public TextureUvMapper(BakedQuad vertices, AnimatedSprite scaler2)
    {
        // Arrays.copyOf gives a new array, so remapping leaves the source quad's values unchanged.
        super(Arrays.copyOf(vertices.getValues(), vertices.getValues().length), vertices.count, QuadBaker.faceDirectionOf(vertices.getValues()));
        this.scaler2 = scaler2;
        this.processVertices();
    }

    private void processVertices()
    {
        for (int i = 0; i < 4; i++)
        {
            this.remapVertex(i);
        }
    }

    // Derives the vertex's texture coordinates from its position projected onto the face plane
    private void remapVertex(int vertex)
    {
        // Each vertex takes seven ints; the first three hold the position as float bits, and the
        // UV pair is written at offsets 4 and 5.
        int i = 7 * vertex;
        float u = Float.intBitsToFloat(this.values[i]);
        float v = Float.intBitsToFloat(this.values[i + 1]);
        float v2 = Float.intBitsToFloat(this.values[i + 2]);
        float f = 0;
        float f1 = 0;

        // Each face projects onto the two axes in its plane, scaled by 16 and flipped where 1 - is
        // used; an UP vertex at x 0.25, z 0.75 gives 4 and 12. If no case matches, both stay 0.
        switch (frame)
        {
            case DOWN:
            {
                f = u * 16;
                f1 = (1 - v2) * 16;
                break;
            }
            case UP:
            {
                f = u * 16;
                f1 = v2 * 16;
                break;
            }
            case NORTH:
            {
                f = (1 - u) * 16;
                f1 = (1 - v) * 16;
                break;
            }
            case SOUTH:
            {
                f = u * 16;
                f1 = (1 - v) * 16;
                break;
            }
            case WEST:
            {
                f = v2 * 16;
                f1 = (1 - v) * 16;
                break;
            }
            case EAST:
            {
                f = (1 - v2) * 16;
                f1 = (1 - v) * 16;
                break;
            }
        }


        this.values[i + 4] = Float.floatToRawIntBits(scaler2.fromUnitsX(f));
        this.values[i + 4 + 1] = Float.floatToRawIntBits(scaler2.fromUnitsY(f1));
    }
}
