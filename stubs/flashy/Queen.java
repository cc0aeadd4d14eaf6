// Stand-in for the host game's pickaxe item: a tool of a material.
package flashy;

import java.util.Set;

public class Queen extends StatBuff {
    public Queen(float attackDamage, KindState material, Set effectiveBlocks) {
        super(attackDamage, material, effectiveBlocks);
    }

    /** Its material. */
    public KindState r() {
        return this.material;
    }
}
