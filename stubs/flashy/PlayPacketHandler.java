// Stand-in for the host game's client play-state packet handler interface: one callback per packet.
package flashy;

public interface PlayPacketHandler extends Visitable {

	void handle(ChatMessagePacket packet);

	void visit(ChunkSection2 packet);

	void visit(ConstructPacket packet);

	void handle(CoordinatePacket packet);

	void visit(Descriptor2 packet);

	void visit(EntityPacket packet);

	void handle(EntitySpawnPacket packet);

	void handle(EntityVelocityPacket packet);

	void visit(EntryList packet);

	void handle(ExperienceOrbPacket packet);

	void visit(FlaggedRecord packet);

	void visit(FloatPacket packet);

	void accept(ImageTile packet);

	void visit(IndexedPlacement packet);

	void visit(IntPacket2 packet);

	void visit(ItemEntry packet);

	void visit(LongPairPacket packet);

	void visit(Marker5 packet);

	void handle(MobSpawnPacket packet);

	void visit(OffsetPointCloud packet);

	void visit(PageCache2 packet);

	void visit(PlacedState packet);

	void visit(Placement2 packet);

	void handlePlayerInfo(PlayerInfoPacket packet);

	void visit(PlayerShip packet);

	void visit(PositionPacket packet);

	void visit(PositionRecord packet);

	void accept(ScaledRange packet);

	void visit(SectionBatch packet);

	void visit(ShapePacket packet);

	void visit(SlotEntry2 packet);

	void handle(SoundEffectPacket packet);

	void accept(StatGroup packet);

	void visit(StringArray packet);

	void visit(TargetRef packet);

	void visit(TileMap2 packet);

	void visit(TypedPacket packet);

	void visit(ValuePacket packet);

	void visit(ZoneSet packet);
}
