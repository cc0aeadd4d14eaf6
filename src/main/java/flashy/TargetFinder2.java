package flashy;

import java.util.Random;

public class TargetFinder2 {
        private static final long seed = CachedNode.combine(0xdaec5833b2875334L ^ 0x8619a80d322f70a9L,
                0x89d48b040ac7c2bcL ^ 0xd7f17ae567541f6bL, TargetFinder2.class)
                .derive(0x2b7f6bf282a095aeL ^ 0x2b7fcbaf5ab5d922L);
        private static Vec32 scratchVector = new Vec32(0.0, 0.0, 0.0);


        /**
         * Searches for a position, directed by the entity's position minus the given vector.
         *
         * @param entity The entity picking a position
         * @param horiz  The horizontal range
         * @param vert   The vertical range
         * @param vec    Subtract the vector from the entities position
         * @return The position picked, or null if none was found
         */
        public static Vec32 computeTarget(MovingEntity entity, int horiz, int vert, Vec32 vec) {
            scratchVector = new Vec32(entity.posX, entity.posY, entity.posZ).subtract(vec);
            return searchTarget(entity, horiz, vert, scratchVector);
        }

        private static Vec32 searchTarget(MovingEntity entity, int horiz, int vert, Vec32 vec) {
            Random rand = entity.getRandom();
            int found = 0;
            boolean flag1 = Flags.isDebug();
            int tempBestX = 0;
            int tempBestY = 0;
            int tempBestZ = 0;
            float bestDist = -99999.0F;

            // whether the entity has a target (and, with the flag, is close to it)
            boolean flag = entity.hasTarget();
            if (flag1 && flag) {
                double d2 = entity.getTarget2().distanceSqTo(FastMath.floorDouble(entity.posX), FastMath.floorDouble(entity.posY), FastMath.floorDouble(entity.posZ)) + 4.0D;
                double d1 = (double) (entity.getRange() + horiz);
                flag = d2 < d1 * d1;
            }

            for (int s = 0; ; ++s) {
                int xMod;
                if (s < 10) {
                    xMod = rand.nextInt(2 * horiz + 1) - horiz;
                } else if (flag1) {
                    if (found != 0) {
                        return new Vec32(tempBestX, tempBestY, tempBestZ);
                    }
                    return null;
                } else {
                    // without the flag the loop does not end; the last comparison result is used as offset
                    xMod = found;
                }
                int yMod = rand.nextInt(2 * vert + 1) - vert;
                int zMod = rand.nextInt(2 * horiz + 1) - horiz;

                if (!flag1) {
                    int zSign;
                    if (vec != null) {
                        double d = xMod * vec.x + zMod * vec.z;
                        zSign = d > 0.0D ? 1 : d == 0.0D ? 0 : -1;
                    } else {
                        zSign = entity.hasTarget() ? 1 : 0;
                    }
                    Vector32 pos = new Vector32(xMod, yMod, zSign);
                    if (flag) {
                        float f = entity.distanceTo(pos);
                        found = f > bestDist ? 1 : f == bestDist ? 0 : -1;
                    }
                    continue;
                }

                if (vec != null && vec.x * (double) xMod + vec.z * (double) zMod < 0.0D) {
                    continue;
                }
                if (entity.hasTarget() && horiz > 1) {
                    // lean the offsets towards the target
                    Vector32 target = entity.getTarget2();
                    if (entity.posX > target.getX()) {
                        xMod -= rand.nextInt(horiz / 2);
                    } else {
                        xMod += rand.nextInt(horiz / 2);
                    }
                    if (entity.posZ > target.getZ()) {
                        zMod -= rand.nextInt(horiz / 2);
                    } else {
                        zMod += rand.nextInt(horiz / 2);
                    }
                }
                xMod += FastMath.floorDouble(entity.posX);
                yMod += FastMath.floorDouble(entity.posY);
                zMod += FastMath.floorDouble(entity.posZ);

                Vector32 pos = new Vector32(xMod, yMod, zMod);
                if (!flag || entity.isWithinRange(pos)) {
                    float pathVal = entity.distanceTo(pos);

                    if (pathVal > bestDist) {
                        bestDist = pathVal;
                        tempBestX = xMod;
                        tempBestY = yMod;
                        tempBestZ = zMod;
                        found = 1;
                    }
                }
            }
        }

        public static Vec32 pickTargetFrom(MovingEntity entity, int horiz, int vert, Vec32 vec) {
            scratchVector = vec.subtract(entity.posX, entity.posY, entity.posZ);
            return searchTarget(entity, horiz, vert, scratchVector);
        }

        private static FlashyException propagate(FlashyException x) {
            return x;
        }

        /**
         * Attempts to find a position within horiz and vert.
         *
         * @param entity The entity picking a position
         * @param horiz  The horizontal range
         * @param vert   The vertical range
         * @return The position picked, or null if none was found
         */
        public static Vec32 pickTarget(MovingEntity entity, int horiz, int vert) {
            return searchTarget(entity, horiz, vert, null);
        }

}
