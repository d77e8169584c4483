// Stand-in for a Bukkit server, written for this plug-in: it loads one plug-in jar and runs
// commands typed on its console. It is not a game server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Console lines: join NAME, quit NAME, op NAME, NAME /command args (an online player runs it),
 * command args (the console runs it) and stop.
 */
public class ConsoleServer implements Server
{
	private final Logger logger = Logger.getLogger("Minecraft");
	private final PluginManager pluginManager = new PluginManager();
	// Every player who has joined, in this run or before (the names kept in playersFile), keyed by lower-case name.
	private final Map<String, StandInPlayer> players = new LinkedHashMap<String, StandInPlayer>();
	private final Set<String> defaultPermissions = new HashSet<String>();
	private final PrintStream out;
	private JavaPlugin plugin;
	private File playersFile;

	private final CommandSender console = new CommandSender()
	{
		public String getName()
		{
			return "CONSOLE";
		}

		public boolean hasPermission(String permission)
		{
			return true;
		}

		public void sendMessage(String message)
		{
			print(getName(), message);
		}
	};

	public ConsoleServer(PrintStream out)
	{
		this.out = out;
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception
	{
		ConsoleServer server = new ConsoleServer(System.out);
		server.load(new File(args[0]), new File("").getAbsoluteFile());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && (line.isBlank() || server.handle(line)))
		{
		}
		if (line == null) server.handle("stop");
		System.exit(0);
	}

	/**
	 * Loads the plug-in jar (or classes folder) as a server does: plugin.yml names the main class,
	 * its commands and its permissions; the data folder is plugins/NAME under the run folder.
	 */
	@SuppressWarnings("unchecked")
	public JavaPlugin load(File pluginFile, File runFolder) throws Exception
	{
		URLClassLoader loader = new URLClassLoader(new URL[] { pluginFile.toURI().toURL() }, getClass().getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream())
		{
			description = new Yaml().load(in);
		}
		Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.get("permissions");
		for (Map.Entry<String, Map<String, Object>> permission : permissions.entrySet())
		{
			// Only permissions with default true go to everyone here. Bukkit also honours the op,
			// false and not op defaults, which this stub replaces with the op flag below.
			if (Boolean.TRUE.equals(permission.getValue().get("default"))) defaultPermissions.add(permission.getKey());
		}
		playersFile = new File(runFolder, "players.txt");
		if (playersFile.exists())
		{
			for (String known : Files.readAllLines(playersFile.toPath()))
			{
				if (!known.isBlank()) players.put(known.toLowerCase(), new StandInPlayer(known, offlineId(known), true));
			}
		}
		String name = (String) description.get("name");
		plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
		plugin.init(name, new File(runFolder, "plugins/" + name), ((Map<String, Object>) description.get("commands")).keySet());
		logger.info("Enabling " + name);
		plugin.setEnabled(true);
		return plugin;
	}

	/**
	 * Runs one console line; false after stop.
	 */
	public boolean handle(String line)
	{
		String[] words = line.trim().split("\\s+");
		if (words[0].equals("stop"))
		{
			plugin.setEnabled(false);
			return false;
		}
		if (words.length == 2 && words[0].equals("join"))
		{
			players.computeIfAbsent(words[1].toLowerCase(), key -> remember(words[1])).online = true;
			out.println(words[1] + " joined the game");
		}
		else if (words.length == 2 && (words[0].equals("quit") || words[0].equals("op")))
		{
			StandInPlayer player = players.get(words[1].toLowerCase());
			if (player == null) out.println("No player named " + words[1] + " has joined");
			else if (words[0].equals("op")) player.op = true;
			else player.online = false;
		}
		else if (words.length > 1 && words[1].startsWith("/"))
		{
			Player player = getPlayer(words[0]);
			if (player == null) out.println(words[0] + " is not online");
			else dispatch(player, words[1].substring(1), Arrays.copyOfRange(words, 2, words.length));
		}
		else
		{
			dispatch(console, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
		return true;
	}

	/**
	 * A player's first join: their name is added to playersFile.
	 */
	private StandInPlayer remember(String name)
	{
		try
		{
			Files.writeString(playersFile.toPath(), name + System.lineSeparator(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		return new StandInPlayer(name, offlineId(name), true);
	}

	private void dispatch(CommandSender sender, String label, String[] args)
	{
		// Commands are found by name alone. Neither aliases nor a command's permission from
		// plugin.yml is applied here, though Bukkit applies both.
		PluginCommand command = plugin.isEnabled() ? plugin.getCommand(label.toLowerCase()) : null;
		if (command == null)
		{
			sender.sendMessage("Unknown command.");
			return;
		}
		try
		{
			// The result of onCommand is ignored here; Bukkit sends the command's usage text when
			// it returns false.
			command.getExecutor().onCommand(sender, command, label, args);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "Unhandled exception executing command '" + label + "' in plugin " + plugin.getName(), e);
			sender.sendMessage("An internal error occurred while attempting to perform this command");
		}
	}

	private void print(String name, String message)
	{
		out.println("[" + name + "] " + message.replaceAll("(?i)\u00A7[0-9a-fk-orx]", ""));
	}

	public Logger getLogger()
	{
		return logger;
	}

	public PluginManager getPluginManager()
	{
		return pluginManager;
	}

	public Collection<? extends Player> getOnlinePlayers()
	{
		List<Player> online = new ArrayList<Player>();
		for (StandInPlayer player : players.values())
		{
			if (player.online) online.add(player);
		}
		return online;
	}

	public Player getPlayer(String name)
	{
		// Names match exactly, ignoring case; Bukkit's getPlayer(String) also accepts the start of
		// an online player's name.
		StandInPlayer player = players.get(name.toLowerCase());
		return player != null && player.online ? player : null;
	}

	public Player getPlayer(UUID id)
	{
		for (Player player : getOnlinePlayers())
		{
			if (player.getUniqueId().equals(id)) return player;
		}
		return null;
	}

	public OfflinePlayer getOfflinePlayer(String name)
	{
		StandInPlayer player = players.get(name.toLowerCase());
		return player != null ? player : new StandInPlayer(name, offlineId(name), false);
	}

	/**
	 * The UUID that an offline-mode server gives a name.
	 */
	private static UUID offlineId(String name)
	{
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public OfflinePlayer getOfflinePlayer(UUID id)
	{
		for (StandInPlayer player : players.values())
		{
			if (player.getUniqueId().equals(id)) return player;
		}
		return new StandInPlayer(null, id, false);
	}

	private class StandInPlayer implements Player
	{
		private final String name;
		private final UUID id;
		private final boolean playedBefore;
		private boolean online;
		private boolean op;

		StandInPlayer(String name, UUID id, boolean playedBefore)
		{
			this.name = name;
			this.id = id;
			this.playedBefore = playedBefore;
		}

		public String getName()
		{
			return name;
		}

		public UUID getUniqueId()
		{
			return id;
		}

		public boolean hasPlayedBefore()
		{
			return playedBefore;
		}

		public boolean isOnline()
		{
			return online;
		}

		public boolean hasPermission(String permission)
		{
			// An op gets every permission here, even one with default false or not op, which
			// Bukkit would deny an op.
			return op || defaultPermissions.contains(permission);
		}

		public void sendMessage(String message)
		{
			print(name, message);
		}
	}
}
