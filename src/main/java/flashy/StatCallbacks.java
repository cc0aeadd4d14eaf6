/*
 * Receives stat updates from the Stream for one BandwidthTest and writes the RTMP state and the
 * total bytes sent into its fields. submitFrame reads those fields after each pollStats to decide
 * when to compute a bitrate.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import tv.twitch.broadcast.IStatCallbacks;
import tv.twitch.broadcast.RTMPState;
import tv.twitch.broadcast.StatType;

class StatCallbacks implements IStatCallbacks {

    final BandwidthTest owner;
    private static final long cipherKey = KeyDeriver.combine(0x990295a248628931L ^ 0x100fb75e985e4befL,
            0xb96f22f4ce09e803L ^ 0x18b737614c50c7d4L, MethodHandles.lookup().lookupClass())
            .findNext(0x94f253f26d9cf70aL ^ 0x94f250e8ec28e9adL);
    private static int[] statOrdinals;

    /**
     * Reads value by stat type: an RTMP state code turned into an enum by lookupValue, or the
     * running count of bytes sent. Other stat types are ignored.
     */
    public void statCallback(StatType type, long value) {
        switch (getStatOrdinals()[type.ordinal()]) {
            case 1:
                owner.rtmpState = RTMPState.lookupValue((int) value);
                return;
            case 2:
                owner.totalBytes = value;
                break;
            default:
                return;
        }
    }

    StatCallbacks(BandwidthTest owner) {
        this.owner = owner;
        return;
    }

    // Maps each stat type's ordinal to the case number used in statCallback.
    static int[] getStatOrdinals() {
        // Lazy cache, like BandwidthTest.getStateOrdinals. Types that are missing or unlisted map
        // to 0 and are ignored.
        int[] ordinals = statOrdinals;
        if (ordinals != null) {
            return ordinals;
        }
        ordinals = new int[StatType.values().length];
        try {
            ordinals[StatType.TTV_ST_RTMPDATASENT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[StatType.TTV_ST_RTMPSTATE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        statOrdinals = ordinals;
        return ordinals;
    }
}
