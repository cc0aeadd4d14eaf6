// Stand-in for one of the host game's block state mappers that the model table registers; the project does not hold its rule, so it gives no model location (the model table then uses its default model).
package flashy;

public class ExtraMapper2 extends AbstractSerializer {
	private final ResolverRegistry registry;

	public ExtraMapper2(ResolverRegistry registry) {
		this.registry = registry;
	}

	@Override
	protected Result createEntry(BindingState state) {
		return null;
	}
}
