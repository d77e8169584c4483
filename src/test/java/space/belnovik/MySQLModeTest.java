/*
 * Runs report, view, list, setflag and comment with useMySQL on, against a local MariaDB database.
 * It checks that dates, flags and comments read back in the same formats as on SQLite.
 */
package space.belnovik;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;

/**
 * MySQL mode against the MariaDB server on this machine (see the README for its database and user).
 */
class MySQLModeTest extends HostTest
{
	@Test
	void reportViewAndListOnMariaDB() throws Exception
	{
		try (Connection db = DriverManager.getConnection("jdbc:mysql://localhost:3306/reports_test?useSSL=false", "reports", "reportspass"))
		{
			// Dropping all three tables first lets the plug-in create them anew, so report and
			// comment IDs begin at 1 as the assertions expect.
			db.createStatement().executeUpdate("DROP TABLE IF EXISTS Reports, Comments, Flags");
		}
		// The indented lines nest under MySQL, giving keys such as MySQL.Host.
		start("useMySQL: true", "MySQL:", "  Host: localhost", "  Port: 3306", "  Database: reports_test", "  Username: reports", "  Password: reportspass");
		run("join Alice", "join Bob", "op Alice", "Alice /report Bob spamming chat");
		String output = run("Alice /reports view 1");
		assertHas(output, "[Alice] Reported: Bob", "[Alice] Reason: spamming chat ");
		assertLine(output, "\\[Alice\\] Date: DATE");
		assertLine(run("Alice /reports list"), "\\[Alice\\] 1 \\| DATE \\| Bob");
		run("Alice /reports setflag 1 open", "Alice /reports comment 1 seen", "Alice /reports comment confirm");
		output = run("Alice /reports view Bob");
		assertLine(output, "\\[Alice\\] Date: DATE");
		assertLine(output, "\\[Alice\\] Flag: open set DATE by Alice");
		assertLine(output, "\\[Alice\\] 1\\. \\[ID 1\\] DATE Alice: seen ");
	}
}
