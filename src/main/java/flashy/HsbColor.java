/*
 * Keeps a colour setting as hue, saturation and brightness fractions plus a 0–255 alpha, and holds
 * a java.awt Color value built from those four numbers. Each setter and parseValue ignores input
 * outside its range. Otherwise it rebuilds the colour, posts a ChangeEvent with the old and new
 * colour on the client event bus, and then stores the new value. getValueString writes the four
 * numbers joined by colons, the form parseValue reads back.
 */
package flashy;

import java.awt.Color;

public class HsbColor
  extends Setting<Color>
{
  /**
   * Hue, saturation and brightness are fractions from 0 to 1, as Color.getHSBColor expects; alpha
   * is kept apart because getHSBColor only yields opaque colours.
   */
  private float hue;
  private float saturation;
  private float brightness;
  private int alpha;
  
  public void setBrightness(float brightness)
  {
    if (brightness < 0.0F || brightness > 1.0F) {
      return;
    }
    this.brightness = brightness;
    Color hsbColor = Color.getHSBColor(this.hue, this.saturation, brightness);
    // The opaque colour's RGB channels are copied into a new Color that carries the stored alpha.
    Color color = new Color(hsbColor.getRed(), hsbColor.getGreen(), hsbColor.getBlue(), this.alpha);
    // The event is posted before value is replaced, so getValue() still gives the previous colour
    // as the event's old value.
    Client.eventBus.post(new ChangeEvent(this, getValue(), color));
    value = color;
  }
  
  public HsbColor(String name, String description, Validator2 paramVisibility, float hue, float saturation, float brightness, int alpha)
  {
    super(name, description, paramVisibility);
    this.hue = hue;
    this.saturation = saturation;
    this.brightness = brightness;
    this.alpha = alpha;
    Color hsbColor = Color.getHSBColor(hue, saturation, brightness);
    defaultValue = new Color(hsbColor.getRed(), hsbColor.getGreen(), hsbColor.getBlue(), alpha);
    value = ((Color)defaultValue);
  }
  
  public void setHue(float hue)
  {
    if (hue < 0.0F || hue > 1.0F) {
      return;
    }
    this.hue = hue;
    Color hsbColor = Color.getHSBColor(hue, this.saturation, this.brightness);
    Color color = new Color(hsbColor.getRed(), hsbColor.getGreen(), hsbColor.getBlue(), this.alpha);
    Client.eventBus.post(new ChangeEvent(this, getValue(), color));
    value = color;
  }
  
  @Override
  public void parseValue(String text)
  {
    try
    {
      // For example, "0.5:1.0:1.0:128" gives hue 0.5, saturation 1, brightness 1 and alpha 128,
      // which is cyan (0, 255, 255) at about half opacity.
      this.hue = Float.parseFloat(text.split(":")[0]);
      this.saturation = Float.parseFloat(text.split(":")[1]);
      this.brightness = Float.parseFloat(text.split(":")[2]);
      this.alpha = Integer.parseInt(text.split(":")[3]);
      // negated comparisons so that NaN is rejected as well
      if (!(this.hue >= 0.0F) || !(this.hue <= 1.0F)) {
        return;
      }
      if (!(this.saturation >= 0.0F) || !(this.saturation <= 1.0F)) {
        return;
      }
      if (!(this.brightness >= 0.0F) || !(this.brightness <= 1.0F)) {
        return;
      }
      if (this.alpha < 0 || this.alpha > 255) {
        return;
      }
      Color hsbColor = Color.getHSBColor(this.hue, this.saturation, this.brightness);
      Color color = new Color(hsbColor.getRed(), hsbColor.getGreen(), hsbColor.getBlue(), this.alpha);
      Client.eventBus.post(new ChangeEvent(this, getValue(), color));
      value = color;
    }
    catch (NumberFormatException e)
    {
      // A part that is not a number ends up here, and the colour value is left unchanged.
      e.printStackTrace();
    }
  }
  
  public float getSaturation()
  {
    return this.saturation;
  }
  
  public void setAlpha(int alpha)
  {
    if (alpha < 0 || alpha > 255) {
      return;
    }
    this.alpha = alpha;
    Color hsbColor = Color.getHSBColor(this.hue, this.saturation, this.brightness);
    Color color = new Color(hsbColor.getRed(), hsbColor.getGreen(), hsbColor.getBlue(), alpha);
    Client.eventBus.post(new ChangeEvent(this, getValue(), color));
    value = color;
  }
  
  public int getAlpha()
  {
    return this.alpha;
  }
  
  public void setSaturation(float saturation)
  {
    if (saturation < 0.0F || saturation > 1.0F) {
      return;
    }
    this.saturation = saturation;
    Color hsbColor = Color.getHSBColor(this.hue, saturation, this.brightness);
    Color color = new Color(hsbColor.getRed(), hsbColor.getGreen(), hsbColor.getBlue(), this.alpha);
    Client.eventBus.post(new ChangeEvent(this, getValue(), color));
    value = color;
  }
  
  public float getHue()
  {
    return this.hue;
  }
  
  public float getBrightness()
  {
    return this.brightness;
  }
  
  @Override
  public String getValueString()
  {
    // Float.toString output parses back with Float.parseFloat to the same float.
    return Float.toString(this.hue) + ":" + this.saturation + ":" + this.brightness + ":" + this.alpha;
  }
}
