/*
 * Carries an experience orb's entity id, its position as 1/32 fixed-point ints and its value, and
 * dispatches itself to a PlayPacketHandler. The ExperienceOrb constructor derives those fields,
 * and read and write share the order id, x, y, z, count.
 */
package flashy;

import java.io.IOException;

/**
 * A packet representing {@link flashy.ExperienceOrb}
 *
 */
public class ExperienceOrbPacket implements Message {

    private int entityId;
    private int x;
    private int y;
    private int z;
    private int count;
    
    @Override
    public void read(DataStream stream) throws IOException {
        this.entityId = stream.readVarInt();
        this.x = stream.readInt();
        this.y = stream.readInt();
        this.z = stream.readInt();
        this.count = stream.readShort();
    }

    @Override
    public void write(DataStream stream) throws IOException {
        stream.writeVarInt(entityId);
        stream.writeInt(x);
        stream.writeInt(y);
        stream.writeInt(z);
        // count goes out as two bytes, matching readShort in read.
        stream.writeShort(count);
    }
    
    @Override
    public void accept(Visitable visitor) {
        accept((PlayPacketHandler) visitor);
    }

    public void accept(PlayPacketHandler handler) {
        handler.handle(this);
    }

    public ExperienceOrbPacket(ExperienceOrb orb) {
        this.entityId = orb.getEntityId();
        
        // Position is scaled by 32 before FastMath.floorDouble: posY 64.25 gives 2056.
        this.x = FastMath.floorDouble(orb.posX * 32D);
        this.y = FastMath.floorDouble(orb.posY * 32D);
        this.z = FastMath.floorDouble(orb.posZ * 32D);
        
        this.count = orb.getValue();
    }
    
    public ExperienceOrbPacket() {
    }

    public int getEntityId() {
        return entityId;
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

    public int getCount() {
        return count;
    }
}
