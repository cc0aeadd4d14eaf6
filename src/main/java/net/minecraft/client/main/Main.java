package net.minecraft.client.main;

import java.io.File;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;

import flashy.Client;
import flashy.GameClient2;
import flashy.Session;
import flashy.StringCipher2;

/**
 * The start that Start calls: reads the options ("--name value" pairs, each named after the parameter of
 * Session or GameClient2 it fills, since Start's names sit in its empty table; Start's own come first and
 * the command line's after them, so a later one wins), creates the game's main class and the
 * client's main class and, only once the licence check (StringCipher2) passes, sets both going.
 */
public class Main {

	public static void main(String[] args) {
		Map<String, String> options = parseOptions(args);
		Session session = new Session(options.getOrDefault("name", ""), options.getOrDefault("uuid", ""),
				options.getOrDefault("accessToken", ""), options.getOrDefault("serverType", ""));
		GameClient2 game = new GameClient2(new File(options.getOrDefault("dataDirectory", ".")), session, Proxy.NO_PROXY,
				Integer.parseInt(options.getOrDefault("displayWidth", "0")), Integer.parseInt(options.getOrDefault("displayHeight", "0")));
		Client client = new Client();
		if (StringCipher2.checkConnectivity()) {
			client.start();
			StringCipher2.start();
		}
	}

	/** Reads "--name value" pairs; a "--name" without a value (at the end or before another option) counts as "". */
	public static Map<String, String> parseOptions(String[] args) {
		Map<String, String> options = new HashMap<>();
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg == null || !arg.startsWith("--")) {
				continue;
			}
			String value = "";
			if (i + 1 < args.length && args[i + 1] != null && !args[i + 1].startsWith("--")) {
				value = args[++i];
			}
			options.put(arg.substring(2), value);
		}
		return options;
	}
}
