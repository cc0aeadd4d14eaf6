package flashy;

class PulseRecord {
    long timestamp;
    BlockPos pos;

    public PulseRecord(BlockPos pos, long timestamp) {
        this.pos = pos;
        this.timestamp = timestamp;
    }
}
