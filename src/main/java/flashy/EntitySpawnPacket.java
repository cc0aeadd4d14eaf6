/*
 * Builds a player spawn record from a Player2 or decodes one from a DataStream, and dispatches it
 * to a PlayPacketHandler. The Player2 constructor turns positions into 1/32 fixed-point ints and
 * angles into byte steps, and keeps the player's DataWatcher2 so write can emit its metadata. read
 * instead fills the metadata list directly, and getMetadata falls back to the watcher only while
 * that list is unset.
 */
package flashy;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * Spawns a player entity with its profile id, position, rotation, held item and metadata.
 */
public class EntitySpawnPacket implements Message {
    private int entityId; // Entity ID
    private UUID uuid; // Profile id of the player
    private int x; // Fixed-point X
    private int y; // Fixed-point Y
    private int z; // Fixed-point Z
    private byte yaw; // rotation * 256 / 360
    private byte pitch; // rotation * 256 / 360
    private int data; // Id of the held item, 0 if none
    private List metadata;
    private DataWatcher2 metadataSource;
    
    @Override
    public void read(DataStream stream) throws IOException {
        entityId = stream.readVarInt();
        uuid = stream.readUuid();
        x = stream.readInt();
        y = stream.readInt();
        z = stream.readInt();
        yaw = stream.readByte();
        pitch = stream.readByte();
        // The held item id takes two bytes on the wire, matching writeShort in write.
        data = stream.readShort();
        metadata = DataWatcher2.readList(stream);
    }
    
    @Override
    public void write(DataStream stream) throws IOException {
        stream.writeVarInt(entityId);
        stream.writeUuid(uuid);
        stream.writeInt(x);
        stream.writeInt(y);
        stream.writeInt(z);
        stream.writeByte(yaw);
        stream.writeByte(pitch);
        stream.writeShort(data);
        metadataSource.writeAll(stream);
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getX() {
        return x;
    }

    public int getEntityId() {
        return entityId;
    }

    /**
     * Read packets return the decoded list; built packets take values() from the watcher on the
     * first call and cache it here.
     */
    public List getMetadata() {
        if (metadata == null) {
            metadata = metadataSource.values();
        }
        return metadata;
    }

    public EntitySpawnPacket() {
        
    }

    public EntitySpawnPacket(Player2 player) {
        this.entityId = player.getEntityId();
        this.uuid = player.getProfile().getId();
        // Position is scaled by 32 before FastMath.floorDouble: posX 10.5 gives 336.
        this.x = FastMath.floorDouble(player.posX * 32D);
        this.y = FastMath.floorDouble(player.posY * 32D);
        this.z = FastMath.floorDouble(player.posZ * 32D);
        // Degrees map to 256 steps per turn: 90 gives 64, while 270 gives 192, which the byte cast
        // stores as -64.
        this.yaw = (byte) (player.rotationYaw * 256F / 360F);
        this.pitch = (byte) (player.rotationPitch * 256F / 360F);
        ItemStack2 stack = player.inventory.getCurrentItem();
        // An empty hand is sent as item id 0.
        this.data = stack == null ? 0:ItemStack.getId(stack.getItem());
        this.metadataSource = player.getDataWatcher();
    }

    public byte getYaw() {
        return yaw;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public byte getPitch() {
        return pitch;
    }

    public int getData() {
        return data;
    }

    @Override
    public void accept(Visitable visitor) {
        accept((PlayPacketHandler) visitor);
    }

    public void accept(PlayPacketHandler handler) {
        handler.handle(this);
    }
}
