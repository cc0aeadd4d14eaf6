// Stand-in marker for the entity kinds that ModuleRegistry2.isNamed names by a fixed name when they are not registered; the project names no class that is one.
package flashy;

public interface AliasedModule {
}
