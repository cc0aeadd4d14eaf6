// Stand-in for the host game's attack-damage potion effect class (strength, weakness): a status effect with its own kind (plain, as its base).
package flashy;

public class ScalingEffect extends StatusEffect {
    public ScalingEffect(int id, ResourceLocation name, boolean isBeneficial, int level) {
        super(id, name, isBeneficial, level);
    }
}
