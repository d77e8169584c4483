/*
 * Checks the refusals and edge cases behind each command: missing arguments, unknown players,
 * limits, permissions, bad IDs and pages, closed reports and pending comments. Each is checked by
 * matching the exact message it produces on SQLite. Several tests then read the database through a
 * new MySQL() to show that a refused command left it unchanged.
 */
package space.belnovik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * The rules and error paths that the commands rest on, on SQLite.
 */
class RulesTest extends HostTest
{
	@Test
	void reportRules() throws Exception
	{
		// A limit of 1 lets the first accepted report through and refuses the next.
		startWithReports(0, "maxReports: 1");
		assertHas(run("Alice /report"), "[Alice] [Reports] Report a player who breaks the rules.", "[Alice] Usage: /report <player> <reason>");
		assertHas(run("Alice /report Bob"), "[Alice] [Reports] Give a reason for reporting Bob.");
		// Zed has never joined, so ConsoleServer hands back a player who has not played before.
		assertHas(run("Alice /report Zed spam"), "[Alice] [Reports] That player has never joined this server.");
		assertHas(run("Alice /report Alice spam"), "[Alice] [Reports] You cannot report yourself.");
		// Bob has left but has joined before, so he can still be reported.
		assertHas(run("quit Bob", "Alice /report Bob left the game"), "[Alice] [Reports] Your report has been filed.");
		assertHas(run("Alice /report Bob spam"), "[Alice] [Reports] You have filed the most reports allowed (1).");
		assertEquals(1, new MySQL().getLastID());
	}

	@Test
	void reportsNeedsItsPermissionAndAKnownSubcommand() throws Exception
	{
		startWithReports(0);
		// Bob is not an op, and by default reports.use is given only to ops.
		assertHas(run("Bob /reports"), "[Bob] [Reports] You cannot use this command.");
		assertHas(run("Alice /reports foo"), "[Alice] [Reports] Unknown arguments. Type /reports help.");
	}

	@Test
	void eachSubcommandChecksItsOwnPermission() throws Exception
	{
		// A plugin.yml that gives every player reports.use and takes reports.report away.
		File jar = new File(folder, "jar");
		jar.mkdirs();
		// Each replaceFirst works because . stops at a line end, so a permission's description
		// must sit on one line directly above its default.
		Files.writeString(new File(jar, "plugin.yml").toPath(), Files.readString(Path.of("target/classes/plugin.yml"))
				.replaceFirst("(reports\\.use:\\s+description: .*\\s+default:) op", "$1 true")
				.replaceFirst("(reports\\.report:\\s+description: .*\\s+default:) true", "$1 op"));
		// Only plugin.yml is in this folder. ConsoleServer reads it with findResource from the
		// folder alone, while the classes come through the parent class loader.
		startFrom(jar);
		run("join Alice", "join Bob");
		assertHas(run("Bob /report Alice spam"), "[Bob] [Reports] You do not have permission.");
		assertHas(run("Bob /reports view Alice"), "[Bob] You do not have permission to view reports.");
		assertHas(run("Bob /reports list"), "[Bob] You do not have permission to list reports.");
		assertHas(run("Bob /reports comment 1 hi"), "[Bob] [Reports] You do not have permission to comment.");
		assertHas(run("Bob /reports setflag 1 open"), "[Bob] [Reports] You cannot use this command.");
		assertHas(run("Bob /reports delete 1"), "[Bob] [Reports] You do not have permission to delete reports.");
		assertHas(run("Bob /reports dc 1"), "[Bob] [Reports] You do not have permission.");
		assertHas(run("Bob /reports reload"), "[Bob] You don't have permission.");
	}

	@Test
	void viewRules() throws Exception
	{
		startWithReports(2);
		// Deleting report 1 leaves Bob with report 2 only, and Carol joins with no reports.
		run("join Carol", "Alice /reports delete 1 yes");
		assertHas(run("Alice /reports view 3"), "[Alice] [Reports] No such ID; the highest is 2.");
		// ID 1 is below the highest but no longer exists.
		assertHas(run("Alice /reports view 1"), "[Alice] That is not a valid report ID.");
		assertHas(run("Alice /reports view Bob 2"), "[Alice] [Reports] That player only has 1 reports.");
		assertHas(run("Alice /reports view Carol"), "[Alice] [Reports] That player has no reports.");
		assertHas(run("Alice /reports view Zed"), "[Alice] [Reports] That player has never joined this server.");
		// A comment by a player the server no longer knows shows the name as null.
		new MySQL().addComment(2, UUID.randomUUID(), "from before ", "261201120000");
		// The same comment line must appear in view by player, view by ID and the dc preview.
		assertHas(run("Alice /reports view Bob"), "[Alice] 1. [ID 1] 2026-12-01 12:00 null: from before ");
		assertHas(run("Alice /reports view 2"), "[Alice] 1. [ID 1] 2026-12-01 12:00 null: from before ");
		assertHas(run("Alice /reports dc 1"), "[Alice] [ID 1] 2026-12-01 12:00 null: from before ");
	}

	@Test
	void setupRerunClosesTheConnectionItReplaces() throws Exception
	{
		start();
		Connection before = MySQL.db;
		new MySQL().setupReports();
		assertTrue(before.isClosed());
	}

	@Test
	void listRules() throws Exception
	{
		startWithReports(0);
		assertHas(run("Alice /reports list"), "[Alice] [Reports] No reports on that page.");
		run("Alice /report Bob spam");
		assertLine(run("Alice /reports list"), "\\[Alice\\] 1 \\| DATE \\| Bob");
		assertHas(run("Alice /reports list 0"), "[Alice] [Reports] The page must be 1 or more.");
		assertHas(run("Alice /reports list x"), "[Alice] [Reports] x is not a page number.");
		// One report fits on page 1, so page 2 is empty.
		assertHas(run("Alice /reports list 2"), "[Alice] [Reports] No reports on that page.");
	}

	@Test
	void listEndsBelowClosedReports() throws Exception
	{
		startWithReports(5);
		// Closing 1 and 5 and deleting 2 and 4 leaves 3 as the only open report.
		run("Alice /reports setflag 1 closed", "Alice /reports setflag 5 closed", "Alice /reports delete 2 yes", "Alice /reports delete 4 yes");
		String output = run("Alice /reports list");
		assertLine(output, "\\[Alice\\] 3 \\| DATE \\| Bob");
		assertFalse(output.contains("] 1 |") || output.contains("] 5 |"));
		assertHas(output, "[Alice] End of the reports.", "[Alice] /reports view <ID>");
	}

	@Test
	void commentRules() throws Exception
	{
		startWithReports(2);
		run("Alice /reports setflag 2 closed");
		assertHas(run("Alice /reports comment 9 hi"), "[Alice] [Reports] That is not a valid report ID.");
		// Report 2 was closed above, so it takes no comments.
		assertHas(run("Alice /reports comment 2 hi"), "[Alice] [Reports] That report is closed.");
		assertHas(run("Alice /reports comment confirm"), "[Alice] [Reports] You have no comment to confirm.");
		assertHas(run("Alice /reports comment cancel"), "[Alice] [Reports] You have no comment to cancel.");
		run("Alice /reports comment 1 first $1");
		// A player holds one pending comment at a time; the second is refused and the first is
		// shown again.
		assertHas(run("Alice /reports comment 1 second"), "[Alice] [Reports] You already have a comment waiting:", "[Alice] first $1 ");
	}

	@Test
	void pendingCommentExpires() throws Exception
	{
		// 1200 ticks of 1 ms instead of 50.
		System.setProperty("standin.tickMillis", "1");
		try
		{
			// The property is read each time a task is scheduled, so setting it before start is
			// enough.
			startWithReports(1);
			run("Alice /reports comment 1 later");
			// At 1 ms a tick the comment lapses after about 1.2 s, well inside the three-second
			// sleep.
			Thread.sleep(3000);
			assertHas(run("Alice /reports comment confirm"), "[Alice] [Reports] Your comment has expired.", "[Alice] [Reports] You have no comment to confirm.");
		}
		finally
		{
			// The property is cleared in finally so later tests in the same JVM get 50 ms ticks
			// again.
			System.clearProperty("standin.tickMillis");
		}
	}

	@Test
	void setflagDeleteAndDeletecommentRules() throws Exception
	{
		startWithReports(1);
		run("Alice /reports comment 1 note", "Alice /reports comment confirm");
		assertHas(run("Alice /reports setflag 1 bogus"), "[Alice] [Reports] bogus is not a flag.");
		assertHas(run("Alice /reports setflag x open"), "[Alice] [Reports] That is not a valid number.");
		for (String command : new String[] { "delete", "dc" })
		{
			// Both delete and dc refuse an ID of 0, an ID above the highest, and a word other than
			// yes or no.
			assertHas(run("Alice /reports " + command + " 0"), "[Alice] [Reports] The ID must be greater than 0.");
			assertHas(run("Alice /reports " + command + " 2 yes"), "[Alice] [Reports] No such ID; the highest is 1.");
			assertHas(run("Alice /reports " + command + " 1 maybe"), "[Alice] [Reports] Unknown arguments. Type /reports help.");
		}
		// None of the refused commands removed the report or its comment.
		assertTrue(new MySQL().checkID(1));
		assertEquals(1, new MySQL().getComments(1).length);
	}
}
