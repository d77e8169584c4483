/*
 * Drives each command of the plug-in end to end on SQLite. A test starts the plug-in through
 * HostTest, types console lines such as join, op and "NAME /command", and matches the printed
 * replies. Some tests also read the database through the static MySQL.db connection or a new
 * MySQL(). Because run returns only what was printed since the previous run, each assertion sees
 * just its own replies. The tests count on report and comment IDs starting at 1 in filing order.
 */
package space.belnovik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

/**
 * One test a job, on SQLite, through the stand-in server.
 */
class JobsTest extends HostTest
{
	@Test
	void startMakesTheDatabaseAndStopClosesIt() throws Exception
	{
		// No config lines are given, so the jar's default config.yml applies and the database is
		// an SQLite file in the data folder.
		start();
		assertTrue(new File(dataFolder(), "reportsDatabase.db").exists());
		List<String> tables = new ArrayList<String>();
		// sqlite_master lists the schema; ordering by name makes the expected list alphabetical
		// rather than in creation order.
		ResultSet result = MySQL.db.createStatement().executeQuery("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name");
		while (result.next())
		{
			tables.add(result.getString(1));
		}
		assertEquals(List.of("Comments", "Flags", "Reports"), tables);
		// The connection is kept before stopping so the check falls on the object that was open,
		// whatever MySQL.db holds afterwards.
		Connection db = MySQL.db;
		server.handle("stop");
		assertTrue(db.isClosed());
	}

	@Test
	void mySQLLeftAtChangemeIsRefused() throws Exception
	{
		// Only useMySQL is set, so the MySQL section comes from the jar's defaults; the plug-in
		// must give up and leave itself disabled.
		start("useMySQL: true");
		assertFalse(plugin.isEnabled());
		// ConsoleServer looks commands up only while the plug-in is enabled, so /report gets the
		// server's Unknown command.
		assertHas(run("join Alice", "join Bob", "Alice /report Bob spam"), "[Alice] Unknown command.");
	}

	@Test
	void reportIsFiledAndStaffAreTold() throws Exception
	{
		start();
		run("join Alice", "join Bob", "join Carol", "op Carol");
		String output = run("Alice /report Bob spamming chat");
		// The default limit is 5, so the first report leaves 4. Carol hears of it as an op. Reason
		// lines end in a space, which the exact-line match requires.
		assertHas(output, "[Alice] [Reports] You may file 5 reports; 4 left.", "[Alice] [Reports] Your report has been filed.",
				"[Alice] Reporter: Alice", "[Alice] Reported: Bob", "[Alice] spamming chat ", "[Carol] [Reports] Bob has been reported.",
				"[Carol] Reports on record: Bob 1");
		assertFalse(output.contains("[Bob] "));
		assertEquals(1, new MySQL().checkReporterCount(Bukkit.getOfflinePlayer("Alice").getUniqueId()));
		// A dollar sign in the reason comes back as typed, and the count on record rises to 2.
		assertHas(run("Alice /report Bob sold it for $5"), "[Alice] sold it for $5 ", "[Carol] Reports on record: Bob 2");
		assertHas(run("Carol /reports view 2"), "[Carol] Reason: sold it for $5 ");
		assertHas(run("Carol /reports view Bob 2"), "[Carol] Reason: sold it for $5 ");
	}

	@Test
	void helpLines() throws Exception
	{
		startWithReports(0);
		assertHas(run("Alice /reports"), "[Alice] [Reports] Reports: view, list, comment on and flag player reports.", "[Alice] Type /reports help for the commands.");
		assertHas(run("Alice /reports help"), "[Alice] [Reports] Commands:", "[Alice] /reports view <player> [page] | <ID>", "[Alice]   Delete a comment.");
		assertHas(run("Alice /reports flags"), "[Alice] [Reports] Possible flags:", "[Alice] duplicate, dealtWith, confirmed");
	}

	@Test
	void viewByPlayerPages() throws Exception
	{
		startWithReports(2);
		String output = run("Alice /reports view Bob");
		// A Next line points at the following page while more reports remain; on the last page it
		// is absent.
		assertHas(output, "[Alice] Viewing the first report on Bob", "[Alice] Reports in all: 2", "[Alice] ID: 1", "[Alice] Reason: reason 1 ",
				"[Alice] Next: /reports view Bob 2");
		assertLine(output, "\\[Alice\\] Date: DATE");
		output = run("Alice /reports view Bob 2");
		assertHas(output, "[Alice] Viewing report 2 of 2 on Bob", "[Alice] ID: 2", "[Alice] Reason: reason 2 ");
		assertFalse(output.contains("Next:"));
	}

	@Test
	void viewByIDShowsFlagAndComments() throws Exception
	{
		startWithReports(1);
		run("Alice /reports setflag 1 confirmed", "Alice /reports comment 1 seen it", "Alice /reports comment confirm");
		String output = run("Alice /reports view 1");
		assertHas(output, "[Alice] Viewing report 1", "[Alice] Reported: Bob", "[Alice] Reported by: Alice", "[Alice] Reason: reason 1 ",
				"[Alice] Comments: 1");
		assertLine(output, "\\[Alice\\] Date: DATE");
		assertLine(output, "\\[Alice\\] Flag: confirmed set DATE by Alice");
		assertLine(output, "\\[Alice\\] 1\\. \\[ID 1\\] DATE Alice: seen it ");
	}

	@Test
	void listShowsOpenReportsNewestFirstTenAPage() throws Exception
	{
		// A maxReports of -1 lets Alice file 11 reports, where the default of 5 would stop her.
		startWithReports(11, "maxReports: -1");
		run("Alice /reports setflag 10 closed");
		String output = run("Alice /reports list");
		// The 11 row directly followed by the 9 row shows the list is newest first, with the
		// closed report 10 left out.
		assertTrue(output.matches("(?s).*\\[Alice\\] 11 \\|[^\n]*\n\\[Alice\\] 9 \\| .*\\[Alice\\] 1 \\| .*"), output);
		assertLine(output, "\\[Alice\\] 11 \\| DATE \\| Bob");
		assertFalse(output.contains("] 10 |"));
		assertHas(output, "[Alice] More: /reports list 2");
		output = run("Alice /reports list 2");
		assertHas(output, "[Alice] [Reports] Open reports, page 2:", "[Alice] End of the reports.");
		assertLine(output, "\\[Alice\\] 1 \\| DATE \\| Bob");
	}

	@Test
	void commentConfirmAndCancel() throws Exception
	{
		startWithReports(1);
		String output = run("Alice /reports comment 1 needs a look");
		// Before confirming, the reply previews the text and the report's current comment count,
		// still none.
		assertHas(output, "[Alice] [Reports] Add this comment?", "[Alice] needs a look ", "[Alice] Comments: none");
		output = run("Alice /reports comment confirm");
		assertHas(output, "[Alice] [Reports] The comment has been added.", "[Alice] Comments: 1");
		run("Alice /reports comment 1 never mind");
		assertHas(run("Alice /reports comment cancel"), "[Alice] [Reports] The comment has been cancelled.");
		assertEquals(1, new MySQL().getComments(1).length);
		assertHas(run("Alice /reports comment 1 paid $5"), "[Alice] paid $5 ");
		// The cancelled comment was never stored, so this one is the second, with position 2 and
		// ID 2; the $ is escaped in the pattern.
		String line = "\\[Alice\\] 2\\. \\[ID 2\\] DATE Alice: paid \\$5 ";
		assertLine(run("Alice /reports comment confirm"), line);
		assertLine(run("Alice /reports view Bob"), line);
	}

	@Test
	void setflagStoresAndNotesThePreviousFlag() throws Exception
	{
		startWithReports(1);
		assertHas(run("Alice /reports setflag 1 abuse"), "[Alice] [Reports] Flag set to abuse.");
		assertHas(run("Alice /reports setflag 1 invalid"), "[Alice] [Reports] The previous flag was abuse.");
		assertTrue(run("Alice /reports view 1").contains("[Alice] Flag: invalid set "));
	}

	@Test
	void deleteAsksThenDeletes() throws Exception
	{
		startWithReports(2);
		// Without yes or no, delete only shows the report. A no keeps it, which checkID confirms,
		// and a yes removes it.
		assertHas(run("Alice /reports delete 1"), "[Alice] [Reports] Delete this report?", "[Alice] Reason: reason 1 ");
		assertHas(run("Alice /reports delete 1 no"), "[Alice] [Reports] Nothing was deleted.");
		assertTrue(new MySQL().checkID(1));
		assertHas(run("Alice /reports delete 1 yes"), "[Alice] [Reports] Deleting report 1...", "[Alice] [Reports] The report has been deleted.");
		assertFalse(new MySQL().checkID(1));
	}

	@Test
	void deleteCommentAsksThenDeletes() throws Exception
	{
		startWithReports(1);
		run("Alice /reports comment 1 first $1", "Alice /reports comment confirm");
		assertLine(run("Alice /reports dc 1"), "\\[Alice\\] \\[ID 1\\] DATE Alice: first \\$1 ");
		for (String alias : new String[] { "deletecomment", "dc", "removecomment", "delcomment" })
		{
			assertHas(run("Alice /reports " + alias + " 1"), "[Alice] [Reports] Delete this comment?", "[Alice] [Reports] This comment is connected to report with ID 1:");
		}
		assertHas(run("Alice /reports dc 1 yes"), "[Alice] [Reports] The comment has been deleted.");
		assertEquals(0, new MySQL().getComments(1).length);
	}

	@Test
	void reloadReadsTheConfigAndSetsUpTheDatabase() throws Exception
	{
		startWithReports(1);
		Path config = new File(dataFolder(), "config.yml").toPath();
		// start saved the default config.yml to the data folder, so its maxReports: 5 line is
		// there to lower to 1.
		Files.writeString(config, Files.readString(config).replace("maxReports: 5", "maxReports: 1"));
		Connection before = MySQL.db;
		assertHas(run("reports reload"), "[CONSOLE] [Reports] Reports config and MySQL has been reloaded.");
		assertTrue(before.isClosed());
		assertNotSame(before, MySQL.db);
		// Alice already has 1 report, so the new limit of 1 turns her away.
		assertHas(run("Alice /report Bob again"), "[Alice] [Reports] You have filed the most reports allowed (1).");
	}

	@Test
	void spamCountsReportsAfterTheFirst() throws Exception
	{
		startWithReports(2);
		run("join Carol", "Carol /report Bob too", "Alice /report Bob third");
		// Alice has 3 reports on Bob and Carol has 1. Counting those after Alice's first gives 3 -
		// 1 = 2; Carol's is not included.
		assertEquals(2, new MySQL().checkReporterSpam(Bukkit.getOfflinePlayer("Alice").getUniqueId()));
	}
}
