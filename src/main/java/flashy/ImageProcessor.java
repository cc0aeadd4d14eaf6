/*
 * Declares kind lookup, min/mag linear flags, resource rendering and finishing.
 */
package flashy;

import java.io.IOException;

public interface ImageProcessor {
	int getKind();
	void configure(boolean linear_min, boolean linear_mag);
	void render(ResourceManager3 irm) throws IOException;
	void finish();

}
