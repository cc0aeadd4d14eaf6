/*
 * A mutable holder of three Number values whose setters return the same instance, so calls can be
 * chained, as in new Triple(a, b, c).setFirst(x).setThird(z).
 */
package flashy;

public class Triple {
   
   /**
    * Null is accepted as is, both here and through the setters.
    */
   private Number first;
   
   private Number second;
   
   private Number third;
   
   

   public Number getFirst() {
      return this.first;
   }
   
   public Number getSecond() {
      return this.second;
   }
   
   public Number getThird() {
      return this.third;
   }
   
   
   public Triple setFirst(Number _first) {
      this.first = _first;
      return this;
   }
   
   public Triple setSecond(Number _second) {
      this.second = _second;
      return this;
   }
   
   public Triple setThird(Number _third) {
      this.third = _third;
      return this;
   }
   

   public Triple(
         Number _first,
         Number _second,
         Number _third) {
      this.first = _first;
      this.second = _second;
      this.third = _third;
   }
   
}
