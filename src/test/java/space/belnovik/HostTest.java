package space.belnovik;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleServer;

/**
 * Starts the plug-in in the stand-in server as a server does, in a fresh run folder, and runs
 * console lines as players type them.
 */
abstract class HostTest
{
	@TempDir
	File folder;
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	ConsoleServer server;
	JavaPlugin plugin;

	File dataFolder()
	{
		return new File(folder, "plugins/Reports");
	}

	/**
	 * Starts from target/classes, or from another folder with its own plugin.yml; config.yml lines, if
	 * given, are written to the data folder first.
	 */
	void startFrom(File pluginFile, String... config) throws Exception
	{
		if (config.length > 0)
		{
			dataFolder().mkdirs();
			Files.write(new File(dataFolder(), "config.yml").toPath(), Arrays.asList(config));
		}
		server = new ConsoleServer(new PrintStream(bytes, true, StandardCharsets.UTF_8));
		plugin = server.load(pluginFile, folder);
	}

	void start(String... config) throws Exception
	{
		startFrom(new File("target/classes"), config);
	}

	/**
	 * Starts on SQLite with Alice (an op) and Bob online, and Alice's reports on Bob.
	 */
	void startWithReports(int reports, String... config) throws Exception
	{
		start(config);
		run("join Alice", "join Bob", "op Alice");
		for (int i = 1; i <= reports; i++)
		{
			run("Alice /report Bob reason " + i);
		}
	}

	@AfterEach
	void stop()
	{
		if (server != null) server.handle("stop");
	}

	/**
	 * Runs console lines and returns what was printed since the last run, these lines included.
	 */
	String run(String... lines)
	{
		for (String line : lines)
		{
			server.handle(line);
		}
		synchronized (bytes)
		{
			String output = bytes.toString(StandardCharsets.UTF_8);
			bytes.reset();
			return output;
		}
	}

	static void assertHas(String output, String... lines)
	{
		for (String line : lines)
		{
			assertTrue(("\n" + output).contains("\n" + line + "\n"), "no line \"" + line + "\" in:\n" + output);
		}
	}

	/**
	 * Asserts that a whole line matches the pattern; DATE stands for yyyy-MM-dd HH:mm.
	 */
	static void assertLine(String output, String regex)
	{
		Pattern line = Pattern.compile("^" + regex.replace("DATE", "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d") + "$", Pattern.MULTILINE);
		assertTrue(line.matcher(output).find(), "no line " + regex + " in:\n" + output);
	}
}
