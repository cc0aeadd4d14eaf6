// Stand-in for the host game's shovel item: a tool of a material.
package flashy;

import java.util.Set;

public class Bishop extends StatBuff {
    public Bishop(float attackDamage, KindState material, Set effectiveBlocks) {
        super(attackDamage, material, effectiveBlocks);
    }
}
