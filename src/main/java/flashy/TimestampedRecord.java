/*
 * Immutable value holding a path, name, modification time, length, kind and three flags, all set
 * once in the constructor. Its natural ordering, through compareTo, puts newer modification times
 * first and breaks ties by path.
 */
package flashy;

public class TimestampedRecord implements Comparable {

   private final String name;
   private final GameMode kind;
   private final boolean isLink;
   private final String path;
   private final boolean readOnly;
   private final long length;
   private final long modified;
   private final boolean archived;


   public String getName() {
      return this.name;
   }

   @Override
   public int compareTo(Object other) {
      // The raw Comparable cast means comparing with any other type throws ClassCastException, and
      // a null argument throws NullPointerException.
      return this.compareByTime((TimestampedRecord)other);
   }

   public boolean isReadOnly() {
      return this.readOnly;
   }

   public String getPath() {
      return this.path;
   }

   public boolean isArchived() {
      return this.archived;
   }

   public GameMode getKind() {
      return this.kind;
   }

   public boolean isLink() {
      return this.isLink;
   }

   public long getLength() {
      return this.length;
   }

   /**
    * No argument is checked; path must be non-null for ties to compare in compareByTime.
    */
   public TimestampedRecord(String path, String name, long modified, long length, GameMode kind, boolean archived,
      boolean readOnly, boolean isLink) {
      this.path = path;
      this.name = name;
      this.modified = modified;
      this.length = length;
      this.kind = kind;
      this.archived = archived;
      this.readOnly = readOnly;
      this.isLink = isLink;
   }

   public long getModified() {
      return this.modified;
   }

   // newer records sort first; equal times are ordered by path
   public int compareByTime(TimestampedRecord other) {
      if(this.modified < other.modified) {
         return 1;
      }

      if(this.modified > other.modified) {
         return -1;
      }

      // For example, times 200 against 100 give -1, so the 200 record sorts first. With equal
      // times, paths "a" and "b" give a negative result.
      return this.path.compareTo(other.path);
   }

}
