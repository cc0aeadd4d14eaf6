// Stand-in for the host game's attribute modifier: an identified amount applied to an attribute by one of three operations.
package flashy;

import java.util.UUID;

public class AttributeModifier {
	private final UUID id;
	private final String name;
	private final double amount;
	private final int operation;
	private boolean saved = true;

	public AttributeModifier(UUID id, String name, double amount, int operation) {
		this.id = id;
		this.name = name;
		this.amount = amount;
		this.operation = operation;
	}

	public AttributeModifier(String name, double amount, int operation) {
		this(UUID.randomUUID(), name, amount, operation);
	}

	public UUID getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public double getAmount() {
		return this.amount;
	}

	public int getOperation() {
		return this.operation;
	}

	public boolean isSaved() {
		return this.saved;
	}

	public AttributeModifier setSaved(boolean saved) {
		this.saved = saved;
		return this;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof AttributeModifier && this.id.equals(((AttributeModifier) other).id);
	}

	@Override
	public int hashCode() {
		return this.id.hashCode();
	}

	@Override
	public String toString() {
		return "AttributeModifier{amount=" + this.amount + ", operation=" + this.operation + ", name='" + this.name + "', id=" + this.id + "}";
	}
}
