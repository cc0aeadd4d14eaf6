/*
 * Message holding a center, a radius, a list of block positions and a float offset triple. Points
 * travel as byte offsets from the integer-truncated center, so each point costs three bytes. Write
 * and read must keep the same field order: three center floats, radius, point count, the points,
 * then the offset floats.
 */
package flashy;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class OffsetPointCloud implements Message {

   private double x;
   private double y;
   private double z;
   private float radius;
   public float offsetX;
   public float offsetY;
   public float offsetZ;
   private List points;

   public float getRadius() {
      return this.radius;
   }

   public OffsetPointCloud() {
   }

   @Override
   public void write(DataStream out) throws IOException {
      // The center is sent as float, so the double values lose precision on the way out.
      out.writeFloat((float) this.x);
      out.writeFloat((float) this.y);
      out.writeFloat((float) this.z);
      out.writeFloat(this.radius);
      out.writeInt(this.points.size());
      // The cast truncates toward zero: a center x of 10.7 gives base 10, and a point at x 8 is
      // sent as -2.
      int baseX = (int) this.x;
      int baseY = (int) this.y;
      int baseZ = (int) this.z;
      Iterator iterator = this.points.iterator();

      // each point is sent as a byte offset from the center
      while (iterator.hasNext()) {
         Vector32 point = (Vector32) iterator.next();
         int dx = point.getX() - baseX;
         int dy = point.getY() - baseY;
         int dz = point.getZ() - baseZ;
         // writeByte keeps only the low 8 bits and readByte is signed, so only offsets from -128
         // to 127 reproduce the original point.
         out.writeByte(dx);
         out.writeByte(dy);
         out.writeByte(dz);
      }

      out.writeFloat(this.offsetX);
      out.writeFloat(this.offsetY);
      out.writeFloat(this.offsetZ);
   }

   public double getX() {
      return this.x;
   }

   public double getY() {
      return this.y;
   }

   public float getOffsetZ() {
      return this.offsetZ;
   }

   public void accept(PlayPacketHandler handler) {
      handler.visit(this);
   }

   public double getZ() {
      return this.z;
   }

   @Override
   public void read(DataStream in) throws IOException {
      this.x = (double) in.readFloat();
      this.y = (double) in.readFloat();
      this.z = (double) in.readFloat();
      this.radius = in.readFloat();
      int count = in.readInt();
      // Fails on corrupt input rather than yielding an empty point list.
      if (count < 0) {
         throw new IOException("Negative point count: " + count);
      }
      this.points = Lists.newArrayList();
      int baseX = (int) this.x;
      int baseY = (int) this.y;
      int baseZ = (int) this.z;

      for (int i = 0; i < count; ++i) {
         // Continuing the example, -2 plus base 10 restores x 8.
         int pointX = in.readByte() + baseX;
         int pointY = in.readByte() + baseY;
         int pointZ = in.readByte() + baseZ;
         this.points.add(new Vector32(pointX, pointY, pointZ));
      }

      this.offsetX = in.readFloat();
      this.offsetY = in.readFloat();
      this.offsetZ = in.readFloat();
   }

   public float getOffsetX() {
      return this.offsetX;
   }

   public float getOffsetY() {
      return this.offsetY;
   }

   @Override
   public void accept(Visitable handler) {
      this.accept((PlayPacketHandler) handler);
   }

   public OffsetPointCloud(double d0, double d1, double d2, float f, List list, Vec32 vec3d) {
      this.x = d0;
      this.y = d1;
      this.z = d2;
      this.radius = f;
      // The list is copied, so later changes to the caller's list don't reach this message.
      this.points = Lists.newArrayList(list);
      // With a null vector the offsets stay at their default of 0.
      if (vec3d != null) {
         this.offsetX = (float) vec3d.x;
         this.offsetY = (float) vec3d.y;
         this.offsetZ = (float) vec3d.z;
      }
   }

   public List getPoints() {
      return this.points;
   }
}
