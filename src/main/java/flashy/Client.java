package flashy;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The client's main class: the event bus and the module registry, created by the start. The
 * registry is reached under the names that the files use for it.
 */
public class Client {
	public static final EventBus eventBus = new EventBus();
	public static Client instance;
	/** The client as the configuration list reaches it. */
	public static Client input;
	/** The game's data directory, set by start. */
	public static File dataDir;
	/** The game's attack key, set by start. */
	public static KeyBinding attackKey;

	public final ModuleRegistry moduleManager;
	public final ModuleRegistry modules;
	public final ModuleRegistry timer;
	public final ModuleRegistry settings;
	/** The chat commands, taken from the command registry by start. */
	public final List commands = new ArrayList();
	/** The saved configurations, created by start. */
	public ItemStore optionManager;

	public Client() {
		moduleManager = new ModuleRegistry();
		modules = moduleManager;
		timer = moduleManager;
		settings = moduleManager;
	}

	/** Registers the modules; the registry itself listens on the bus for the keys that toggle them. */
	public void start() {
		instance = this;
		input = this;
		Directories.base = GameClient2.getInstance().dataDirectory;
		dataDir = Directories.base;
		attackKey = GameClient2.getInstance().settings.attackKey;
		moduleManager.registerAll();
		commands.addAll(new ItemList2().items);
		optionManager = new ItemStore();
		optionManager.reload(false);
	}

	/** Runs the chat command whose name is the line's first word, with the line's words; false when none has that name. */
	public boolean runCommand(String line) {
		String[] words = line.split(" ");
		for (Object command : commands) {
			if (words[0].equals(((Command) command).name)) {
				((Command) command).apply(words);
				return true;
			}
		}
		return false;
	}

	/** Writes every module's state, key and settings to the file. */
	public void saveConfig(File file) throws IOException {
		List snapshots = new ArrayList();
		for (Object module : moduleManager.getEntries().values()) {
			snapshots.add(new ConfigSnapshot((LabeledElement) module));
		}
		Files.write(file.toPath(), new Gson().toJson(snapshots).getBytes(StandardCharsets.UTF_8));
	}
}
