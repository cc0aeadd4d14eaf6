/*
 * Builds a living-entity spawn record from an Entity2 or decodes one from a DataStream, and
 * dispatches it to a PlayPacketHandler. The Entity2 constructor looks up the type id in
 * ModuleRegistry2, converts position to 1/32 fixed point, angles to byte steps and motion to
 * clamped 8000-scaled shorts, and keeps the entity's DataWatcher2 for write. read fills the
 * metadata list instead, and getMetadata uses the watcher only while that list is unset.
 */
package flashy;

import java.io.IOException;
import java.util.List;

/**
 * Spawns a living entity with its type id, position, rotation, head rotation, velocity and metadata.
 */
public class MobSpawnPacket implements Message {
    private int entityId;
    private int type; // Entity type
    private int x;
    private int y;
    private int z;
    private byte yaw;
    private byte pitch;
    private byte headYaw;
    private int velocityX;
    private int velocityY;
    private int velocityZ;
    private List metadata;
    private DataWatcher2 metadataSource;
    
    @Override
    public void read(DataStream stream) throws IOException {
        this.entityId = stream.readVarInt();
        // Masking makes the decoded type lie in 0 to 255.
        this.type = stream.readByte() & 0xFF;
        this.x = stream.readInt();
        this.y = stream.readInt();
        this.z = stream.readInt();
        this.yaw = stream.readByte();
        this.pitch = stream.readByte();
        this.headYaw = stream.readByte();
        this.velocityX = stream.readShort();
        this.velocityY = stream.readShort();
        this.velocityZ = stream.readShort();
        this.metadata = DataWatcher2.readList(stream);
    }

    @Override
    public void write(DataStream stream) throws IOException {
        stream.writeVarInt(entityId);
        stream.writeByte(type & 0xFF);
        stream.writeInt(x);
        stream.writeInt(y);
        stream.writeInt(z);
        stream.writeByte(yaw);
        stream.writeByte(pitch);
        stream.writeByte(headYaw);
        stream.writeShort(velocityX);
        stream.writeShort(velocityY);
        stream.writeShort(velocityZ);
        // Metadata is written from the DataWatcher2 kept by the Entity2 constructor, not from the
        // metadata list.
        metadataSource.writeAll(stream);
    }

    @Override
    public void accept(Visitable visitor) {
        accept((PlayPacketHandler) visitor);
    }

    public void accept(PlayPacketHandler handler) {
        handler.handle(this);
    }

    public MobSpawnPacket() {
        
    }

    public MobSpawnPacket(Entity2 entity) {
        this.entityId = entity.getEntityId();
        // The byte cast keeps the low 8 bits, so an id of 200 is stored as -56; write's mask still
        // sends byte 200, and a reader gets 200 back.
        this.type = (byte) ModuleRegistry2.idOf(entity);
        
        this.x = FastMath.floorDouble(entity.posX * 32D);
        this.y = FastMath.floorDouble(entity.posY * 32D);
        this.z = FastMath.floorDouble(entity.posZ * 32D);
        
        this.yaw = (byte) (entity.rotationYaw * 256F / 360F);
        this.pitch = (byte) (entity.rotationPitch * 256F / 360F);
        // Head yaw uses the same 256-steps-per-turn scale as yaw and pitch: 45 degrees gives 32.
        this.headYaw = (byte) (entity.rotationYawHead * 256F / 360F);
        
        double v1 = entity.motionX;
        double v2 = entity.motionY;
        double v3 = entity.motionZ;
        
        // Clamping to ±3.9 keeps the scaled value within ±31200, inside a signed short; motion 4.2
        // becomes 3.9 and then 31200.
        double max = 3.9D;
        if (v1 < -max) v1 = -max;
        if (v2 < -max) v2 = -max;
        if (v3 < -max) v3 = -max;
        if (v1 > max) v1 = max;
        if (v2 > max) v2 = max;
        if (v3 > max) v3 = max;
        
        this.velocityX = (int) (v1 * 8000D);
        this.velocityY = (int) (v2 * 8000D);
        this.velocityZ = (int) (v3 * 8000D);

        this.metadataSource = entity.getDataWatcher();
    }

    public int getEntityId() {
        return entityId;
    }

    public byte getYaw() {
        return yaw;
    }

    public byte getPitch() {
        return pitch;
    }

    public int getVelocityX() {
        return velocityX;
    }

    public int getVelocityY() {
        return velocityY;
    }

    public int getVelocityZ() {
        return velocityZ;
    }

    /**
     * Returns the decoded list, or, on the first call for a built packet, the watcher's values(),
     * cached afterwards.
     */
    public List getMetadata() {
        if (metadata == null) {
            metadata = metadataSource.values();
        }
        return metadata;
    }

    public byte getHeadYaw() {
        return headYaw;
    }

    public int getZ() {
        return z;
    }

    public int getType() {
        return type;
    }

    public int getY() {
        return y;
    }

    public int getX() {
        return x;
    }
}
