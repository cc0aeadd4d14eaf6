// Stand-in
package flashy;

public interface ResourceManager3 {
}
