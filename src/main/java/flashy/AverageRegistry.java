/*
 * Computes an averaged figure for a list of players. compute sums each player's load plus weight,
 * divides by the list size and rounds with FastMath.ceil, while isAveraged and getCategory mark
 * the registry as an averaging one. A class-wide key is fixed once in the static initializer.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;

public class AverageRegistry extends AbstractRegistry {
    private static final long key;
    
    @Override
    public int compute(List players) {
        long localKey = key ^ (0xDEFEE9E92B59A74AL ^ 0xDEFE864094E52EFCL);
        boolean flag = !Flags.isSet();
        float total = 0.0f;
        try {
            Iterator iterator = players.iterator();
            // without the flag the next element is read before hasNext is checked
            boolean checkNext = flag;
            while (true) {
                Object current;
                if (checkNext) {
                    if (iterator.hasNext()) {
                        checkNext = false;
                        continue;
                    }
                    current = players;
                    if (flag) {
                        if (((List)current).size() > 0) {
                            total = total / (float)players.size();
                        }
                        return FastMath.ceil(total);
                    }
                } else {
                    current = iterator.next();
                }
                Player2 player = (Player2)current;
                total = total + (player.getLoad() + player.getWeight());
                checkNext = true;
            }
        } catch (FlashyException ex) {
            throw passThrough(ex);
        }
    }
    @Override
    public boolean isAveraged() {
        return true;
    }
    @Override
    public ObjectiveRenderType getCategory() {
        return ObjectiveRenderType.AVERAGE;
    }

    public AverageRegistry(String name) {
        super(name);
    }
    private static FlashyException passThrough(FlashyException exception) {
        return exception;
    }
    
    static {
        key = CachedNode.combine(0x5D4D26303AAA64C6L ^ 0x9AF64253808E981DL, 0x932DE99D4CC77633L ^ 0xD325093F8EBA03BBL, MethodHandles.lookup().lookupClass()).findNext(0x3818BBD3165F0EDL ^ 0x3815518D8D3F691L);
    }
}
