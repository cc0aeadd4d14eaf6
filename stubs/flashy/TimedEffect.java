// Stand-in for the host game's absorption-style potion effect class: a status effect with its own kind (plain, as its base).
package flashy;

public class TimedEffect extends StatusEffect {
    public TimedEffect(int id, ResourceLocation name, boolean isBeneficial, int level) {
        super(id, name, isBeneficial, level);
    }
}
