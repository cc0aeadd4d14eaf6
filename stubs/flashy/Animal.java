// Stand-in for the host game's zombie (registry id 54; the pig zombie of the first commit, TamableAnimal, extends it).
package flashy;

public class Animal extends LivingBase {
	public Animal(World world) {
		super(world);
	}
}
