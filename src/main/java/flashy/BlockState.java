/*
 * Describes one block: five final values fixed at construction (ticks, kind, solid, hidden,
 * config) and three mutable ones: a label, a pending flag and an enabled flag. The mutators return
 * this so calls can be chained. A second constructor copies the five final values from a
 * CacheEntry.
 */
package flashy;

public final class BlockState
{
   /**
    * No method clears the pending flag, so once marked it stays set for the life of the object.
    */
   public BlockState markPending()
   {
      this._pending = true;
      return this;
   }
   
   public GameMode getKind()
   {
      return this._kind;
   }
   
   public boolean isEnabled()
   {
      return this._enabled;
   }
   
   private final boolean _hidden;
   
   private final boolean _solid;
   
   private final GameMode _kind;
   
   private boolean _pending;
   
   private final Tier _config;
   
   public boolean isHidden()
   {
      return this._hidden;
   }
   
   /**
    * Starts as an empty string, so getLabel returns a non-null value unless setLabel is given
    * null.
    */
   private String _label = "";
   
   private boolean _enabled;
   
   private final long _ticks;
   
   public BlockState setLabel(String s)
   {
      this._label = s;
      return this;
   }
   
   public String getLabel()
   {
      return this._label;
   }
   
   public boolean isPending()
   {
      return this._pending;
   }
   
   public long getTicks()
   {
      return this._ticks;
   }
   
   public boolean isSolid()
   {
      return this._solid;
   }
   
   public Tier getConfig()
   {
      return this._config;
   }
   
   /**
    * Delegates to GameMode.of and reads no instance state.
    */
   public static GameMode kindOf(int blockId)
   {
      return GameMode.of(blockId);
   }
   
   public BlockState enable()
   {
      this._enabled = true;
      return this;
   }
   
   public BlockState(long ticks, GameMode kind, boolean solid, boolean hidden, Tier config)
   {
      this._ticks = ticks;
      this._kind = kind;
      this._solid = solid;
      this._hidden = hidden;
      this._config = config;
   }
   
   /**
    * Only the five final values are copied, so the new state starts unpending, disabled and with
    * an empty label.
    */
   public BlockState(CacheEntry cacheBlock)
   {
      this(cacheBlock.getTicks(), cacheBlock.getKind(), cacheBlock.isSolid(), cacheBlock.isHidden(), cacheBlock.getConfig());
   }
}
