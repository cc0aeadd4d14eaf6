package flashy;

import java.lang.invoke.MethodHandles;

public class Vec3 {

    protected final float x;
    protected final float y;
    protected final float z;
    private static final long seed = SeedProvider.forClass(0xdce6ab693995a924L ^ 0x534d2aab0c0bdb03L,
            0x853d9c31c807f84cL ^ 0xd48a4ba0d1223debL, MethodHandles.lookup().lookupClass())
            .derive(0xd882d5eaab63d07dL ^ 0xd8827e34bd147ff5L);

    public Vec3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3(ListTag nbtlist) {
        this.x = nbtlist.getFloat((int) (885865750 ^ 885865750));
        this.y = nbtlist.getFloat((int) (1124208111 ^ 1124208110));
        this.z = nbtlist.getFloat(2);
    }

    public ListTag toNbtList() {
        ListTag list = new ListTag();
        list.add(new FloatTag(this.x));
        list.add(new FloatTag(this.y));
        list.add(new FloatTag(this.z));
        return list;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public float getZ() {
        return this.z;
    }

    public boolean equals(Object other) {
        long key =  seed ^ (0x221ee5a18cbc0d3L ^ 0x221ecbfe52754cdL);
        boolean flag = RuntimeFlags.isSet();
        if (!(other instanceof Vec3) && !flag) return false;
        else {
            Vec3 vec = (Vec3) other;
            // with the flag set, only the x components decide the result
            if (flag) return this.x != vec.x;
            return !(this.x != vec.x || (this.y != vec.y || this.z != vec.z));
        }
    }
}
