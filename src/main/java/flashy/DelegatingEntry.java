/*
 * Read-only view over another CacheEntry. Every getter shown, and resolve, forwards straight to
 * the wrapped delegate. Every setter is an empty override, so writes through this wrapper are
 * discarded and never reach the delegate. A caller that needs to change the entry must hold the
 * delegate itself.
 */
package flashy;

public class DelegatingEntry extends CacheEntry {


   /**
    * Fixed at construction and never replaced; every read through this view depends on it, so a
    * null value only fails with a NullPointerException on the first forwarded call.
    */
   private final CacheEntry delegate;


   @Override
   public CompoundTag getOwner() {
      return this.delegate.getOwner();
   }

   @Override
   public GameMode getKind() {
      return this.delegate.getKind();
   }

   @Override
   public long getLength() {
      return this.delegate.getLength();
   }

   @Override
   public void setAttributes(Tier attributes) {}

   @Override
   public EntryRights getRights() {
      return this.delegate.getRights();
   }

   @Override
   public String getPath() {
      return this.delegate.getPath();
   }

   @Override
   public boolean isLocked() {
      return this.delegate.isLocked();
   }

   @Override
   public int getIndex() {
      return this.delegate.getIndex();
   }

   @Override
   public long getModified() {
      return this.delegate.getModified();
   }

   @Override
   public int getCount() {
      return this.delegate.getCount();
   }

   @Override
   public void setIndex(int index) {}

   @Override
   public Difficulty getLinks() {
      return this.delegate.getLinks();
   }

   @Override
   public int getDepth() {
      return this.delegate.getDepth();
   }

   @Override
   public void setLocked(boolean locked) {}

   @Override
   public boolean isDirectory() {
      return this.delegate.isDirectory();
   }

   @Override
   public void setLinks(Difficulty links) {}

   @Override
   public void setDepth(int depth) {}

   @Override
   public void setCount(int count) {}

   @Override
   public boolean isHidden() {
      return this.delegate.isHidden();
   }

   @Override
   public boolean isReadOnly() {
      return this.delegate.isReadOnly();
   }

   @Override
   public void setSize(int size) {}

   /**
    * Unlike the getters, this takes an argument; the tag is handed unchanged to the delegate, and
    * its result is returned as is.
    */
   @Override
   public CompoundTag resolve(CompoundTag tag) {
      return this.delegate.resolve(tag);
   }

   /**
    * The argument is stored without a null check and without copying, so later changes made
    * directly on the delegate show through this view.
    */
   public DelegatingEntry(CacheEntry delegate) {
      this.delegate = delegate;
   }

   @Override
   public boolean isValid() {
      return this.delegate.isValid();
   }

   @Override
   public int getSize() {
      return this.delegate.getSize();
   }

   /**
    * Like every setter here, this leaves both the wrapper and the delegate unchanged.
    */
   @Override
   public void setHidden(boolean hidden) {}

   @Override
   public void setReadOnly(boolean readOnly) {}

   @Override
   public long getCreated() {
      return this.delegate.getCreated();
   }

   @Override
   public boolean isExpired() {
      return this.delegate.isExpired();
   }

   @Override
   public long getAccessed() {
      return this.delegate.getAccessed();
   }

   @Override
   public boolean isEmpty() {
      return this.delegate.isEmpty();
   }

   @Override
   public void setExpired(boolean expired) {}

   @Override
   public void setFlags(int flags) {}

   @Override
   public CompoundTag getParent() {
      return this.delegate.getParent();
   }

   @Override
   public Tier getAttributesView() {
      return this.delegate.getAttributesView();
   }

   @Override
   public void setPosition(Vector32 position) {}

   @Override
   public long getOffset() {
      return this.delegate.getOffset();
   }

   @Override
   public void setCreated(long created) {}

   @Override
   public void setValid(boolean valid) {}

   @Override
   public void setPriority(int priority) {}

   @Override
   public int getPriority() {
      return this.delegate.getPriority();
   }

   @Override
   public void setAccessed(long accessed) {}

   @Override
   public int getChecksum() {
      return this.delegate.getChecksum();
   }

   /**
    * getPath keeps returning the delegate's path after this call.
    */
   @Override
   public void setPath(String path) {}
}
