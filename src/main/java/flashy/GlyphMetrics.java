/*
 * Holds fixed metrics for one glyph: the Attribute2 it came from, an index, width, height, name
 * and maximum width, all set once by the constructor. getMaxWidth and getSourceSpec also consult
 * Flags, so their answers can change with that global state while the fields stay the same.
 * getSourceSpec walks from source to its Entity and then to that Entity's Expression.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class GlyphMetrics {
  private static final long key = KeyDeriver.forClass(0xB5A0960979C0A13CL ^ 0x701D03A72EFF7C7L, 0xE24705773E3E37DFL ^ 0x3D93C5868B434836L,
      MethodHandles.lookup().lookupClass()).derive(0x1DB8CE0EE7BBFA89L ^ 0x1DB8396DA694CFD9L);
  private final float maxWidth;
  private final float height;
  private static boolean assertionsOff;
  private final int index;
  private final String name;
  private final float width;
  private final Attribute2 source;

  private static GameException unwrap(GameException gameException) {
    return gameException;
  }

  /**
   * Parameters arrive as source, index, width, height, name, maxWidth, so callers passing floats
   * by position must keep width before height and put maxWidth last.
   */
  public GlyphMetrics(Attribute2 selector2, int index, float width, float height, String name, float maxWidth) {
    this.source = selector2;
    this.index = index;
    this.height = height;
    this.width = width;
    this.name = name;
    this.maxWidth = maxWidth;
  }

  public float getMaxWidth() {
    float result;
    long l = key ^ 0x8734239DA5A42360L ^ 0x8734619CAA5A0B6BL;
    boolean active = Flags.isActive();
    GlyphMetrics glyphMetrics = this;
    try {
      if (!active) return glyphMetrics.maxWidth;
      // With Flags active, an asideSelector source reports Float.MAX_VALUE, so no finite width
      // exceeds it. Every other source, and every source when Flags is inactive, reports the
      // stored maxWidth.
      if (glyphMetrics.source == Attribute2.asideSelector) {
        if (assertionsOff) throw null;
        result = Float.MAX_VALUE;
        if (!assertionsOff) return result;
        throw null;
      }
      return glyphMetrics.maxWidth;
    }
    catch (GameException gameException) {
      throw GlyphMetrics.unwrap(gameException);
    }
  }

  public float getHeight() {
    return this.height;
  }

  public String getName() {
    return this.name;
  }

  public boolean hasSpecialSource() {
    // instanceof is false for null, so a source with no entity counts as not special.
    return this.source.getSource() instanceof Entity2;
  }

  public Attribute2 getSource() {
    return this.source;
  }

  public Expression getSourceSpec() {
    Expression expression;
    long l = key ^ 0x4898983EA00DE1F9L ^ 0x4898AF7FC273B8AEL;
    boolean bypassed = Flags.isBypassed();
    Entity entity = this.getSource().getSource();
    if (bypassed) {
      expression = entity.getExpression();
      return expression;
    }
    try {
      if (entity == null) {
        if (assertionsOff) throw null;
        expression = null;
        if (!assertionsOff) return expression;
        throw null;
      }
      expression = this.getSource().getSource().getExpression();
      return expression;
    }
    catch (GameException gameException) {
      throw GlyphMetrics.unwrap(gameException);
    }
  }
}
