/*
 * Stores integer properties by id in a hash map under a fixed name, on top of TabRegistry's
 * component and slot count. Ids that were never set read as 0, and setProperties ignores its
 * argument.
 */
package flashy;

import com.google.common.collect.Maps;

import java.util.Map;

public class NamedIntMap extends TabRegistry implements ConnectionTarget
{

	private String name;

	@Override
	public BlockAllocator createContainer(Context context, Player2 player)
	{
		throw new UnsupportedOperationException();
	}

	public NamedIntMap(String name, Expression component, int slotCount)
	{
		super(component, slotCount);
		this.name = name;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public int getStackLimit(int id)
	{
		// An id that was never set yields 0 instead of a null unboxing.
		boolean bl = values.containsKey(id);
		return bl ? (Integer) values.get(id) : 0;
	}

	@Override
	public Storage getType()
	{
		return Storage.DEFAULT;
	}

	@Override
	public void setProperty(int id, int value)
	{
		// Setting the same id again overwrites the earlier value.
		values.put(id, value);
	}

	/**
	 * A raw map keyed by boxed ids, holding boxed ints.
	 */
	private Map values = Maps.newHashMap();

	@Override
	public void setProperties(Storage data)
	{
	}

	@Override
	public int getVersion()
	{
		// Returns the number of distinct ids set, not the number of writes: setting id 3 twice
		// still counts as one.
		return values.size();
	}

	@Override
	public boolean isFixed()
	{
		return false;
	}

}
