/*
 * Carries an entity id, a caller-chosen type, a 1/32 fixed-point position, byte-step angles and an
 * extra count, followed by three scaled velocity shorts only when that count is above zero, and
 * dispatches itself to a PlayPacketHandler. read and write apply the same extraCount test, so the
 * velocity block is present or absent on both sides together. The Entity constructors compute
 * every field from the entity, and the setters let a caller change position, velocity and
 * extraCount afterwards.
 */
package flashy;

import java.io.IOException;

public class SoundEffectPacket implements Message {
    private int entityId; // EID of entity to use
    private int type; // Object type
    private int x; // Fixed point x
    private int y; // Fixed point y
    private int z; // Fixed point z
    public void setX(int x) {
        this.x = x;
    }
    public void setY(int y) {
        this.y = y;
    }
    public void setZ(int z) {
        this.z = z;
    }
    public void setVelocityZ(int velocityZ) {
        this.velocityZ = velocityZ;
    }
    /**
     * Changing extraCount also decides whether write emits the velocity fields; raising it above 0
     * on a packet built with 0 sends velocities that are still 0.
     */
    public void setExtraCount(int extraCount) {
        this.extraCount = extraCount;
    }
    public void setVelocityX(int velocityX) {
        this.velocityX = velocityX;
    }
    public void setVelocityY(int velocityY) {
        this.velocityY = velocityY;
    }
    private int pitch; // Rotation
    private int yaw; // Rotation
    private int extraCount; // Velocity follows when greater than 0
    private int velocityX; // Dimensional velocity 
    private int velocityY; // Dimensional velocity
    private int velocityZ; // Dimensional velocity
    
    @Override
    public void read(DataStream stream) throws IOException {
        this.entityId = stream.readVarInt();
        // type and both angles are read as single bytes into int fields and written back with
        // writeByte.
        this.type = stream.readByte();
        this.x = stream.readInt();
        this.y = stream.readInt();
        this.z = stream.readInt();
        this.pitch = stream.readByte();
        this.yaw = stream.readByte();
        this.extraCount = stream.readInt();
        // With extraCount 0 or below no velocity bytes follow, and the velocity fields keep their
        // previous values.
        if (extraCount > 0) {
            this.velocityX = stream.readShort();
            this.velocityY = stream.readShort();
            this.velocityZ = stream.readShort();
        }
    }

    @Override
    public void write(DataStream stream) throws IOException {
        stream.writeVarInt(entityId);
        stream.writeByte(type);
        stream.writeInt(x);
        stream.writeInt(y);
        stream.writeInt(z);
        stream.writeByte(pitch);
        stream.writeByte(yaw);
        stream.writeInt(extraCount);
        // Stops after the count when it is 0 or below, mirroring the check in read.
        if (extraCount <= 0) {
            return;
        }
        stream.writeShort(velocityX);
        stream.writeShort(velocityY);
        stream.writeShort(velocityZ);
    }

    @Override
    public void accept(Visitable visitor) {
        accept((PlayPacketHandler) visitor);
    }

    public void accept(PlayPacketHandler handler) {
        handler.handle(this);
    }

    public SoundEffectPacket() {
        
    }

    public SoundEffectPacket(Entity entity, int type) {
        // Defaults extraCount to 0, so no velocity is computed or written.
        this(entity, type, 0);
    }

    
    public SoundEffectPacket(Entity entity, int type, int extraCount) {
        this.entityId = entity.getEntityId();

        this.x = FastMath.floorDouble(entity.posX * 32D);
        this.y = FastMath.floorDouble(entity.posY * 32D);
        this.z = FastMath.floorDouble(entity.posZ * 32D);

        // Angles pass the 256-steps-per-turn value through FastMath.floor rather than a byte cast;
        // 90 degrees gives 64.
        this.pitch = FastMath.floor(entity.rotationPitch * 256F / 360F);
        this.yaw = FastMath.floor(entity.rotationYaw * 256F / 360F);
        
        this.type = type;
        
        this.extraCount = extraCount;
        
        if (extraCount > 0) {
            double v1 = entity.motionX;
            double v2 = entity.motionY;
            double v3 = entity.motionZ;
            
            // Velocity is computed only when it will be sent: each component is clamped to ±3.9
            // and scaled by 8000, so -6.0 becomes -31200.
            double v = 3.9D;
            if (v1 < -v) v1 = -v;
            if (v2 < -v) v2 = -v;
            if (v3 < -v) v3 = -v;
            if (v1 > v) v1 = v;
            if (v2 > v) v2 = v;
            if (v3 > v) v3 = v;
            
            this.velocityX = (int) (v1 * 8000D);
            this.velocityY = (int) (v2 * 8000D);
            this.velocityZ = (int) (v3 * 8000D);
        }
    }

    public int getEntityId() {
        return entityId;
    }

    public int getType() {
        return type;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public int getPitch() {
        return pitch;
    }

    public int getYaw() {
        return yaw;
    }

    public int getExtraCount() {
        return extraCount;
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
}
