package flashy;

import java.lang.invoke.MethodHandles;

public class SortableEntry implements Comparable {

    private TimestampedRecord record;
    private static final long cipherKey = CachedNode.combine(
                0x2168c96dd43cc123L ^ 0x2f501d72f7a5860fL,
                0x80c2ccb06c477577L ^ 0x968a6c68852c4190L,
                MethodHandles.lookup().lookupClass()
            ).findNext(0xa5ed219270842c67L ^ 0xa5ed59fb4555380aL);

    public String getPath() {
        return record.getPath();
    }

    public boolean isReadOnly() {
        return record.isReadOnly();
    }

    @Override
    public int compareTo(Object o) {
        return compareRecords((SortableEntry)o);
    }

    public String getName() {
        return this.record.getName();
    }

    public int compareByTime(TimestampedRecord other) {
        return this.record.compareByTime(other);
    }

    public SortableEntry(final TimestampedRecord record) {
        this.record = record;
    }

    public long getModified() {
        return record.getModified();
    }

    public int compareRecords(SortableEntry other) {
        long key = cipherKey ^ (0x9685a3b22f4ab94aL ^ 0x9685c94f51ae9353L);
        boolean enabled = Flags.isEnabled();
        try {
            long self = this.record.getModified();
            long otherTime = other.getModified();
            int timeDiff = (self < otherTime ? -1 : self == otherTime ? 0 : 1);

            // A later time sorts first; an earlier one sorts last only while the flag is set,
            // otherwise the paths decide.
            if ( enabled && timeDiff < 0 ) {
                return 1;
            }
            if ( timeDiff > 0 ) {
                return -1;
            }
        
            return this.record.getPath().compareTo(other.getPath());
        } catch ( FlashyException FlashyException ) {
            throw FlashyException;
        }
    }

    public boolean isLink() {
        return record.isLink();
    }

    public long getLength() {
        return record.getLength();
    }

    public int getKindKey() {
        return record.getKind().keys();
    }

    public boolean isArchived() {
        return record.isArchived();
    }

}
