package flashy;

import java.util.LinkedHashMap;

/**
 * A module of the client: a titled element in a category, toggled by its key, holding its settings
 * by name. While active it is registered on the client's event bus.
 */
public abstract class LabeledElement {
	private final String title;
	private final String description;
	private final Category kind;
	private int priority;
	private boolean active;
	private int colorRgb;
	private String label;
	private final LinkedHashMap<String, Setting> entries = new LinkedHashMap<>();
	protected static final GameClient2 client = GameClient2.getInstance();
	protected final GameClient2 game = client;

	public LabeledElement(String title, String description, Category kind) {
		this(title, description, 0, kind);
	}

	public LabeledElement(String title, String description, int priority, Category kind) {
		this.title = title;
		this.description = description;
		this.priority = priority;
		this.kind = kind;
	}

	public GameClient2 getGame() {
		return game;
	}

	/** The player the element acts for. */
	public SkinnedPlayer getEffects() {
		return GameClient2.player;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public Category getKind() {
		return kind;
	}

	public Category getCategory() {
		return kind;
	}

	/** The key code that toggles this element. */
	public int getPriority() {
		return priority;
	}

	public int getKeybind() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isEnabled() {
		return active;
	}

	public boolean isToggled() {
		return active;
	}

	/** The text shown beside the title. */
	public void setLabel(String label) {
		this.label = label;
	}

	/** The colour the element is listed in. */
	public void setColorRgb(int colorRgb) {
		this.colorRgb = colorRgb;
	}

	/**
	 * Sets the state; with notify, a change also runs enable or disable, which register this
	 * element on the event bus or take it off.
	 */
	public void updateActive(boolean active, boolean notify) {
		if (this.active == active) {
			return;
		}
		this.active = active;
		if (notify) {
			if (active) {
				enable();
			} else {
				disable();
			}
		}
	}

	public void enable() {
		Client.eventBus.register(this);
	}

	public void disable() {
		Client.eventBus.unregister(this);
	}

	public void registerEntries(Setting[] settings) {
		for (Setting setting : settings) {
			entries.put(setting.getName(), setting);
		}
	}

	public LinkedHashMap<String, Setting> getEntries() {
		return entries;
	}

	public void refreshTextWidth() {
	}

	public void refreshDisplayWidth() {
	}
}
