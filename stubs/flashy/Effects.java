// Stand-in for the host game's potion-effect table under the names TextTables gives its brewing-table entries (threadCiphers, alpha .. xi): nothing in the project says which effect each name is, so none is set.
package flashy;

public final class Effects {
	public static StatusEffect threadCiphers;
	public static StatusEffect alpha;
	public static StatusEffect beta;
	public static StatusEffect gamma;
	public static StatusEffect delta;
	public static StatusEffect epsilon;
	public static StatusEffect zeta;
	public static StatusEffect eta;
	public static StatusEffect theta;
	public static StatusEffect iota;
	public static StatusEffect kappa;
	public static StatusEffect lambda;
	public static StatusEffect mu;
	public static StatusEffect nu;
	public static StatusEffect xi;

	private Effects() {
	}
}
