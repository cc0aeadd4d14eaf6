package flashy;

public class ChunkSection2$Entry {

   private final BindingState state;
   private final short id;
   final ChunkSection2 owner;

   public Vector32 position() {
      // the id packs three coordinates relative to the section origin
      return new Vector32(ChunkSection2.originOf(this.owner).translate(this.id >> 12 & 15, this.id & 255, this.id >> 8 & 15));
   }

   public ChunkSection2$Entry(ChunkSection2 owner, short id, Chunk chunk) {
      this.owner = owner;
      this.id = id;
      this.state = chunk.getState(this.position());
   }

   public BindingState getState() {
      return this.state;
   }

   public ChunkSection2$Entry(ChunkSection2 owner, short id, BindingState state) {
      this.owner = owner;
      this.id = id;
      this.state = state;
   }

   public short getId() {
      return this.id;
   }
}
