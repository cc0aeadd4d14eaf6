/*
 * Pairs a fixed name with an Expression for the Tickable interface: getName returns the stored
 * name, while getDisplayName asks the holder for its name.
 */
package flashy;

public class NamedHolder implements Tickable
{

	private String name;
	private Expression holder;

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String getDisplayName()
	{
		return this.holder.getName();
	}

	@Override
	public boolean isAlwaysVisible()
	{
		return true;
	}

	@Override
	public BlockAllocator createContainer(Context playerInventoryIn, Player2 playerIn)
	{
		// Creating a container is not supported and always throws.
		throw new UnsupportedOperationException();
	}

	public NamedHolder(String name, Expression holder)
	{
		this.name = name;
		this.holder = holder;
	}

	@Override
	public Expression getHolder()
	{
		return this.holder;
	}

}
