// Stand-in for the host game's map data packet: the map id and scale, its markers, and a changed region of its colours.
package flashy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SnapshotPacket implements Message {
	/** Width of a map's colour array (MapLayer indexes it column + row * 128). */
	private static final int MAP_WIDTH = 128;

	private int mapId;
	private byte scale;
	private List<ByteQuad> markers = new ArrayList<>();
	private int minX;
	private int minY;
	private int columns;
	private int rows;
	private byte[] region = new byte[0];

	public SnapshotPacket() {
	}

	/** Copies the markers and the columns x rows region of the colours that starts at (minX, minY). */
	public SnapshotPacket(int mapId, byte scale, Collection markers, byte[] data, int minX, int minY, int columns, int rows) {
		this.mapId = mapId;
		this.scale = scale;
		for (Object marker : markers) {
			this.markers.add((ByteQuad) marker);
		}
		this.minX = minX;
		this.minY = minY;
		this.columns = columns;
		this.rows = rows;
		this.region = new byte[columns * rows];
		for (int i = 0; i < columns; ++i) {
			for (int j = 0; j < rows; ++j) {
				this.region[i + j * columns] = data[minX + i + (minY + j) * MAP_WIDTH];
			}
		}
	}

	@Override
	public void read(DataStream buf) throws IOException {
		mapId = buf.readVarInt();
		scale = buf.readByte();
		markers = new ArrayList<>();
		for (int i = buf.readVarInt(); i > 0; --i) {
			markers.add(new ByteQuad(buf.readByte(), buf.readByte(), buf.readByte(), buf.readByte()));
		}
		columns = buf.readUnsignedByte();
		if (columns > 0) {
			rows = buf.readUnsignedByte();
			minX = buf.readUnsignedByte();
			minY = buf.readUnsignedByte();
			region = buf.readByteArray();
		}
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeVarInt(mapId);
		buf.writeByte(scale);
		buf.writeVarInt(markers.size());
		for (ByteQuad marker : markers) {
			buf.writeByte(marker.getFirst());
			buf.writeByte(marker.getSecond());
			buf.writeByte(marker.getThird());
			buf.writeByte(marker.getFourth());
		}
		buf.writeByte(columns);
		if (columns > 0) {
			buf.writeByte(rows);
			buf.writeByte(minX);
			buf.writeByte(minY);
			buf.writeByteArray(region);
		}
	}

	@Override
	public void accept(Visitable handler) {
		((PlayPacketHandler) handler).visit(this);
	}
}
