// Stand-in for the host game's shader loader: a vertex (PRIMARY) or fragment (SECONDARY) shader of a shader program, by name; it loads and compiles no shader source, so attaching it to a program does nothing.
package flashy;

public class AssetRef {
	private final AssetKind kind;
	private final String name;

	public AssetRef(AssetKind kind, String name) {
		this.kind = kind;
		this.name = name;
	}

	public static AssetRef load(ResourceManager3 resources, AssetKind kind, String name) {
		return new AssetRef(kind, name);
	}

	public AssetKind getKind() {
		return this.kind;
	}

	public String getName() {
		return this.name;
	}

	public void attach(ModConfig program) {
	}

	public void detach(ModConfig program) {
	}

	public enum AssetKind {
		PRIMARY,
		SECONDARY;
	}
}
