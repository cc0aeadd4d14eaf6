package flashy;

public class IntHolder implements Marker4 {
   public int value;

   public IntHolder(int default_) {
      this.value = default_;
   }
}
