/*
 * Message with an index, GameMode, Difficulty and Tier values, two small ints and two booleans.
 * write packs the enabled flag into the byte that holds the GameMode id. It then sends level, the
 * Difficulty id, slot, the Tier name and active. read walks the same sequence and unpacks the
 * shared byte.
 */
package flashy;

import java.io.IOException;
import lombok.Getter;

@Getter
public class PlayerShip implements Message {

    private int level, slot;
    private boolean enabled, active;
    private int index;
    private GameMode type;
    private Tier mode;
    private Difficulty tier;

    @Override
    public void write(DataStream buf) throws IOException {
         buf.writeInt(index);
        // Example: a GameMode id of 2 with enabled set gives 2 | 8 = 10. The id has to leave bit 3
        // clear, since read takes that bit as enabled.
        int flags = type.getId();
        if (enabled) flags |= 1 << 3;
        buf.writeByte(flags);
        buf.writeByte(level);
        buf.writeByte(tier.getId());
        buf.writeByte(slot);
        buf.writeString(mode.getName());
         buf.writeBoolean(active);
    }

    public int getIndex() {
        return index;
    }

    public GameMode getType() {
        return type;
    }

    @Override
    public void read(DataStream buf) throws IOException {
        index = buf.readInt();
        // Read unsigned so that the mask below works on 0 to 255.
        int flags = buf.readUnsignedByte();
        // bit 3 carries the enabled flag, the other bits the block kind
        enabled = (flags & 1 << 3) != 0;
        // Clearing bit 3 restores the GameMode id, e.g. 10 & ~8 = 2.
        type = GameMode.fromId(flags & ~(1 << 3));
        level = buf.readByte();
         tier = Difficulty.fromId(buf.readUnsignedByte());
         slot = buf.readUnsignedByte();
         // The name is read with a limit of 16. An unrecognised name, where fromName gives null,
         // becomes Tier.NONE, so mode is never null after read.
         mode = Tier.fromName( buf.readString(16));
         if (mode == null){
             mode = Tier.NONE;
         }
         active = buf.readBoolean();
    }

    public int getLevel() {
        return level;
    }

    /**
     * Stores the arguments without checks. type, tier and mode must be non-null before write,
     * which calls methods on each.
     */
    public PlayerShip(int index, GameMode type, boolean enabled, int level, Difficulty tier, int slot, Tier mode, boolean active) {
        this.index = index;
        this.level = level;
        this.tier = tier;
        this.type = type;
        this.slot = slot;
        this.enabled = enabled;
        this.mode = mode;
        this.active = active;
    }

    public void accept(PlayPacketHandler visitor) {
        visitor.visit(this);
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void accept(Visitable message) {
        accept((PlayPacketHandler) message);
    }

    public Tier getMode() {
        return mode;
    }

    public Difficulty getTier() {
        return tier;
    }

    public int getSlot() {
        return slot;
    }

    public PlayerShip() {
    }

    public boolean isActive() {
        return active;
    }
}
