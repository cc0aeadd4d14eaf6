// Stand-in for the host game's growable-block marker interface that GlowingBlock implements; the first commit calls nothing through it.
package flashy;

public interface PowerAware {
}
