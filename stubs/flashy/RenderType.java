// Stand-in for the host game's block render layers and render kinds (the values blocks answer from getRenderType and its other names).
package flashy;

public enum RenderType {
	SOLID,
	CUTOUT_MIPPED,
	CUTOUT,
	TRANSLUCENT,
	SORTED,
	CROP,
	MODEL,
	BLOCK,
	ENTITY;
}
