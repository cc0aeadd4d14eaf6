/*
 * Carries an entity id and three velocity components as scaled 16-bit values, and dispatches
 * itself to a PlayPacketHandler. The Entity constructor delegates to the four-argument one, which
 * clamps and scales the motion; read and write both use the order id, x, y, z.
 */
package flashy;

import java.io.IOException;

/**
 * An Entity Velocity
 * 
 * <p>A Velocity is defined as the speed in a direction.</p>
 *
 */
public class EntityVelocityPacket implements Message {

    private int entityId;
    public int velocityY;
    public int velocityX;
    public int velocityZ;
    
    @Override
    public void read(DataStream stream) throws IOException {
        this.entityId = stream.readVarInt();
        this.velocityX = stream.readShort();
        this.velocityY = stream.readShort();
        this.velocityZ = stream.readShort();
    }

    @Override
    public void write(DataStream stream) throws IOException {
        stream.writeVarInt(entityId);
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

    public EntityVelocityPacket(Entity entity) {
        this(entity.getEntityId(), entity.motionX, entity.motionY, entity.motionZ);
    }

    public int getVelocityZ() {
        return velocityZ;
    }
    
    public EntityVelocityPacket() {
        
    }

    public int getEntityId() {
        return entityId;
    }

    public int getVelocityY() {
        return velocityY;
    }

    public int getVelocityX() {
        return velocityX;
    }
    
    public EntityVelocityPacket(int entityId, double vx, double vy, double vz) {
        this.entityId = entityId;

        // Each component is clamped to ±3.9 before scaling by 8000, so the largest magnitude is
        // 31200 and fits in a signed short; for example 5.0 becomes 3.9 and then 31200.
        double v = 3.9D;
        if (vx < -v) vx = -v;
        if (vy < -v) vy = -v;
        if (vz < -v) vz = -v;
        if (vx > v) vx = v;
        if (vy > v) vy = v;
        if (vz > v) vz = v;

        // The int cast truncates toward zero, so 0.1 gives 800 and -0.00004 gives 0.
        this.velocityX = (int) (vx * 8000D);
        this.velocityY = (int) (vy * 8000D);
        this.velocityZ = (int) (vz * 8000D);
    }
}
