// Stand-in for the host game's growable-block interface (crops, grass and plants that bone meal can grow); the first commit calls nothing through it.
package flashy;

public interface Fertilizable {
}
