/*
 * Keeps one static JDBC connection to either a MySQL server or a local SQLite file, chosen by the
 * useMySQL config flag, and stores reports, comments and flags in three tables. setupReports must
 * run first: it opens db and creates the tables through formatReportsDatabase or
 * formatReportsSQLite. Each data method re-reads useMySQL on every call to pick a
 * database-qualified table name or a bare one, so the flag has to match the back end that
 * setupReports connected to. Most data methods catch any exception, log it, rerun setupReports to
 * replace the connection, and return null, -1, false or nothing. Lookups hand back String arrays
 * whose slots follow the table's column order.
 */
package space.belnovik;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import org.bukkit.Bukkit;

/**
 * The connection is static and shared by every instance, but the five connection fields below are
 * per instance and are read from the plugin config when the object is constructed, so the config
 * must be loaded before construction and later config edits are not seen by an existing instance.
 */
public class MySQL
{
	//Database Connection Used for main calls
	static Connection db = null;
	
	//Connection info derived from file config.yml
	private String host = Main.plugin.getConfig().getString("MySQL.Host");
	private String port = Main.plugin.getConfig().getString("MySQL.Port");
	private String database = Main.plugin.getConfig().getString("MySQL.Database");
	private String user = Main.plugin.getConfig().getString("MySQL.Username");
	/**
	 * The password is also embedded in the MySQL URL, and the failure log in setupReports masks it
	 * by replacing this exact text.
	 */
	private String pass = Main.plugin.getConfig().getString("MySQL.Password");
	
	/**
	 * !!Initialise!!
	 * This method sets up the database connection
	 */
	public void setupReports()
	{
		String url = null;
		// The placeholder check only trips when both credentials are still "changeme" and MySQL is
		// selected; changing just one of them lets the connection attempt go ahead. user and pass
		// must be non-null because equals is called on them directly.
		if(user.equals("changeme") && pass.equals("changeme") && Main.plugin.getConfig().getBoolean("useMySQL"))
		{	
			Bukkit.getLogger().info("");
			Bukkit.getLogger().severe("---------- Reports ----------");
			Bukkit.getLogger().severe(" Please setup the MySQL in the config and then reboot the server.");
			Bukkit.getLogger().severe(" If you don't want to connect to a MySQL database, set 'useMySQL' to false.");
			Bukkit.getLogger().severe(" When useMySQL is false, a SQLite (.db file) database will be used. ");
			Bukkit.getLogger().severe(" Disabling plugin. Please reboot to reload config.");
			Bukkit.getLogger().severe("-----------------------------");
			Bukkit.getLogger().info("");
			// The method returns here without touching db, so on a first run the connection stays
			// null.
			Bukkit.getPluginManager().disablePlugin(Main.plugin);
			return;
		}
		else
		{
			if(!(Main.plugin.getConfig().getBoolean("useMySQL")))
			{
				// The SQLite file lives in the plugin's data folder. If createNewFile throws, only
				// a log line is written and the connection attempt below still runs.
				File dataFolder = new File(Main.plugin.getDataFolder(), "reportsDatabase.db");
				if (!dataFolder.exists())
				{
					try
					{
						dataFolder.createNewFile();
					}
					catch (IOException e)
					{
						Bukkit.getLogger().severe("[" + Main.plugin.getName() + "] " + "Failed to create the database file!");
					}
				}
				
				try
				{
					//Find the driver to interface with SQLite
					Class.forName("org.sqlite.JDBC");
					
					//The url points at the database file
					url = "jdbc:sqlite:" + dataFolder;
					
					// A rerun closes the connection it replaces.
					if(db != null)
					{
						// Closing the previous connection first matters because the data methods
						// call setupReports after errors, and each rerun would otherwise leave the
						// old connection open.
						db.close();
					}
					db = DriverManager.getConnection(url);
					
					//Info returned if connection is made good
					Bukkit.getServer().getLogger().info("[" + Main.plugin.getName() + "]" + " Connection to the SQLite DB successful!");
					// The SQLite statements use bare table names, so the database name is cleared.
					// It is only read by MySQL-qualified SQL and by the MySQL failure log.
					database = "";
					// Tables are created only after the connection succeeded; if getConnection
					// throws, this call is skipped and the catch below logs the failure.
					formatReportsSQLite();
				}
				catch(Exception e)
				{
					Bukkit.getLogger().severe("[" + Main.plugin.getName() + "]" + " Failed to connect to the SQLite database!");
					e.printStackTrace();
				}
			}
			else
			{
				try
				{
					//Set up information to be used for connection
					String driver = "com.mysql.jdbc.Driver";
					
					// String values for the Host, port, database name
					url = "jdbc:mysql://" + host + ":" + port + "/" + database + "?user=" + user + "&password=" + pass + "&autoReconnect=true&useUnicode=yes";
					
					//Find the driver to interface with MySQL
					Class.forName(driver);
					
					//Open the connection, closing the one it replaces
					if(db != null)
					{
						db.close();
					}
					db = DriverManager.getConnection(url, user, pass);
					
					// formatReportsDatabase catches its own exceptions, so the success line below
					// is logged even when table creation failed.
					formatReportsDatabase();
					//Info returned if connection is made good
					Bukkit.getServer().getLogger().info("[" + Main.plugin.getName() + "] " + "Connection to the MySQL successful!");
				}
				catch(Exception e)
				{
					//Error Information, password masked
					Bukkit.getServer().getLogger().severe("[" + Main.plugin.getName() + "] " + "Could not connect to the " + database + " database!");
					// url is already assigned before anything in this try can throw, so it is
					// non-null here. With pass "abc" the logged text contains "&password=****"
					// instead of "&password=abc".
					Bukkit.getServer().getLogger().severe("Info: " + url.replace("&password=" + pass, "&password=****"));
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * !!Terminate!!
	 * Closes the database connection
	 */
	public void closeReports()
	{
		// Closes the static connection shared by every instance, so all of them lose it until
		// setupReports runs again.
		try
		{
			db.close();
			Bukkit.getLogger().info("[" + Main.plugin.getName() + "] " + "MySQL database closure successful.");
		}
		catch(SQLException e)
		{
			Bukkit.getLogger().severe("[" + Main.plugin.getName() + "] " + "Failed to close connection!");
			e.printStackTrace();
		}
	}
	
	/** !!FORMATDatabase!!
	 * Method is called from setupReports. It creates SQL tables
	 * Requires the use of MySQL database
	 */
	public void formatReportsDatabase()
	{
		PreparedStatement reports = null;
		PreparedStatement comments = null;
		PreparedStatement flags = null;
		
		try
		{
			// IF NOT EXISTS makes this idempotent: reruns after errors keep existing tables and
			// rows. ID is AUTO_INCREMENT, which is why the INSERTs elsewhere pass NULL for it and
			// get the next number.
			reports = db.prepareStatement("CREATE TABLE IF NOT EXISTS " + database + ".Reports(`ID` INT(8) NOT NULL AUTO_INCREMENT, `ReportedUUID` VARCHAR(45) NULL, `ReportedByUUID` VARCHAR(45) NULL, `Reason` MEDIUMTEXT NULL, `Date` DATETIME NULL, PRIMARY KEY (`ID`));");
			comments = db.prepareStatement("CREATE TABLE IF NOT EXISTS " + database + ".Comments(`ID` INT(8) NOT NULL AUTO_INCREMENT, `ConnectedID` VARCHAR(45) NULL, `CommenterUUID` VARCHAR(45) NULL, `CommentText` MEDIUMTEXT NULL, `CommentDate` DATETIME NULL, PRIMARY KEY (`ID`));");
			flags = db.prepareStatement("CREATE TABLE IF NOT EXISTS " + database + ".Flags(`ID` INT(8) NOT NULL AUTO_INCREMENT, `ConnectedID` VARCHAR(45) NULL, `Flag` VARCHAR(200) NULL, `UUID` VARCHAR(60) NULL, `Date` DATETIME NULL, PRIMARY KEY (`ID`));");
			
			// Order among the three creates does not matter because no foreign keys link the
			// tables. ConnectedID in Comments and Flags holds a report ID as text.
			reports.executeUpdate();
			comments.executeUpdate();
			flags.executeUpdate();
			
			Bukkit.getServer().getLogger().info("[" + Main.plugin.getName() + "] " + "Successfully created/passed tables.");
		}
		catch(Exception e)
		{
			Bukkit.getServer().getLogger().severe("[" + Main.plugin.getName() + "] " + "Error creating the reports SQL tables!");
			e.printStackTrace();
		}
	}
	
	/** !!FORMATSQLite!!
	 * Method is called from setupReports. It creates SQL tables
	 * Requires the use of SQLite database
	 */
	public void formatReportsSQLite()
	{
		PreparedStatement reports = null;
		PreparedStatement comments = null;
		PreparedStatement flags = null;
		
		try
		{
			// In SQLite an INTEGER PRIMARY KEY column aliases the rowid, so inserting NULL into ID
			// assigns the next integer, matching the AUTO_INCREMENT behaviour of the MySQL schema.
			reports = db.prepareStatement("CREATE TABLE IF NOT EXISTS Reports(`ID` INTEGER PRIMARY KEY NOT NULL, `ReportedUUID` VARCHAR(45) NULL, `ReportedByUUID` VARCHAR(45) NULL, `Reason` MEDIUMTEXT NULL, `Date` DATETIME NULL);");
			comments = db.prepareStatement("CREATE TABLE IF NOT EXISTS Comments(`ID` INTEGER PRIMARY KEY NOT NULL, `ConnectedID` VARCHAR(45) NULL, `CommenterUUID` VARCHAR(45) NULL, `CommentText` MEDIUMTEXT NULL, `CommentDate` DATETIME NULL);");
			flags = db.prepareStatement("CREATE TABLE IF NOT EXISTS Flags(`ID` INTEGER PRIMARY KEY NOT NULL, `ConnectedID` VARCHAR(45) NULL, `Flag` VARCHAR(200) NULL, `UUID` VARCHAR(60) NULL, `Date` DATETIME NULL);");
			
			reports.executeUpdate();
			comments.executeUpdate();
			flags.executeUpdate();
			
			Bukkit.getServer().getLogger().info("[" + Main.plugin.getName() + "] " + "Successfully created/passed tables.");
		}
		catch(Exception e)
		{
			Bukkit.getServer().getLogger().severe("[" + Main.plugin.getName() + "] " + "Error creating the reports SQL tables! Re-running setup!");
			e.printStackTrace();
		}
	}
	
	/** !!SEND!!
	* Method is used to save reports to database
	**/
	public void addReport(UUID reportedUUID, UUID reportedByUUID, String reason, String date)
	{
		PreparedStatement createReport = null;
		// Both branches insert positionally: NULL for ID, then ReportedUUID, ReportedByUUID,
		// Reason, Date, so the values rely on the column order set by the format methods.
		// String.valueOf turns a null UUID into the text "null".
		if(!(Main.plugin.getConfig().getBoolean("useMySQL")))
		{	
			try
			{
				createReport = db.prepareStatement("INSERT INTO Reports VALUES (NULL,?,?,?,?);");
				createReport.setString(1, String.valueOf(reportedUUID));
				createReport.setString(2, String.valueOf(reportedByUUID));
				createReport.setString(3, reason);
				// The date is stored exactly as the caller formatted it; nothing here parses or
				// validates it.
				createReport.setString(4, date);
				
				createReport.executeUpdate();
				
				Bukkit.getServer().getLogger().info("[" + Main.plugin.getName() + "] " + "Successfully added report.");
			}
			catch(Exception e)
			{
				Bukkit.getServer().getLogger().severe("[" + Main.plugin.getName() + "] " + "Error adding the report! SQL:");
				e.printStackTrace();
			}
			finally
			{
				try
				{
					// If prepareStatement threw, createReport is still null and the resulting
					// exception is swallowed here.
					createReport.close();
				}
				catch (Exception e) {}
			}
		}
		else
		{
			try
			{
				createReport = db.prepareStatement("INSERT INTO " + database + ".Reports VALUES (NULL,?,?,?,?);");
				createReport.setString(1, String.valueOf(reportedUUID));
				createReport.setString(2, String.valueOf(reportedByUUID));
				createReport.setString(3, reason);
				createReport.setString(4, date);
				
				createReport.executeUpdate();
				
				Bukkit.getServer().getLogger().info("[" + Main.plugin.getName() + "] " + "Successfully added report.");
			}
			catch(Exception e)
			{
				Bukkit.getServer().getLogger().severe("[" + Main.plugin.getName() + "] " + "Error adding the report! SQL:");
				// Only the MySQL branch reruns setup on failure; the SQLite branch above only
				// logs. Rerunning setup closes the shared db connection and opens a new one.
				setupReports();
				e.printStackTrace();
			}
			finally
			{
				try
				{
					createReport.close();
				}
				catch (Exception e) {}
			}
		}
	}
	
	/** !!DELETE!!
	* Method is used to delete reports from database
	**/
	public void deleteReport(int ID)
	{
		PreparedStatement delReport = null;
		try
		{
			if(Main.plugin.getConfig().getBoolean("useMySQL"))
			{
				// ID is an int, so only digits reach the SQL text. executeUpdate's row count is
				// ignored, so deleting an ID that does not exist still logs success.
				delReport = db.prepareStatement("DELETE FROM " + database + ".Reports WHERE `ID`='" + ID + "';");
			}
			else
			{
				delReport = db.prepareStatement("DELETE FROM Reports WHERE `ID`='" + ID + "';");
			}
				
			delReport.executeUpdate();
			
			Bukkit.getServer().getLogger().info("[" + Main.plugin.getName() + "] " + "Successfully deleted report with ID: " + ID);
		}
		catch(Exception e)
		{
			Bukkit.getServer().getLogger().severe("[" + Main.plugin.getName() + "] " + "Error deleting the report! SQL:");
			setupReports();
			e.printStackTrace();
		}
		finally
		{
			try
			{
				delReport.close();
			}
			catch (Exception e) {}
		}
	}
	
	/** !!Comment!!
	* Method is used to save comments to database
	**/
	public void addComment(int connectedID, UUID commenter, String comment, String date)
	{
		PreparedStatement createCom = null;
		try
		{
			if(Main.plugin.getConfig().getBoolean("useMySQL"))
			{
				createCom = db.prepareStatement("INSERT INTO " + database + ".Comments VALUES (NULL,?,?,?,?);");
			}
			else
			{
				createCom = db.prepareStatement("INSERT INTO Comments VALUES (NULL,?,?,?,?);");
			}
			// connectedID is stored as text in the VARCHAR ConnectedID column; getComments later
			// matches it against the same decimal form.
			createCom.setString(1, String.valueOf(connectedID));
			createCom.setString(2, String.valueOf(commenter));
			createCom.setString(3, comment);
			createCom.setString(4, date);
			
			createCom.executeUpdate();
			
			Bukkit.getServer().getLogger().info("[" + Main.plugin.getName() + "] " + "Successfully added comment to report");
		}
		catch(Exception e)
		{
			Bukkit.getServer().getLogger().severe("[" + Main.plugin.getName() + "] " + "Error adding the comment! SQL:");
			setupReports();
			e.printStackTrace();
		}
		finally
		{
			try
			{
				createCom.close();
			}
			catch (Exception e) {}
		}
	}
	
	/** !!Get Report!!
	* Queries reports with given parameters (reportedUUID)
	**/
	public String[][] getReport(UUID reportedUUID)
	{
		PreparedStatement report = null;
		ResultSet result = null;
		try
		{
			if(Main.plugin.getConfig().getBoolean("useMySQL"))
			{
				report = db.prepareStatement("SELECT * FROM " + database + ".Reports WHERE ReportedUUID = '" + reportedUUID + "';");
			}
			else
			{
				report = db.prepareStatement("SELECT * FROM Reports WHERE ReportedUUID = '" + reportedUUID + "';");
			}
			
			result = report.executeQuery();
			
			// resNum is the row index into the result array. Example: two reports against one UUID
			// give a 2x4 array with slots ID, ReportedByUUID, Reason, Date; a null or empty column
			// leaves its slot null, and no matches give an empty array.
			int resNum = 0;
			String s;
			int instances = 0;
			// The first pass counts rows whose ReportedByUUID is non-empty; that count sizes the
			// array filled below.
			while(result.next())
			{
				s = result.getString("ReportedByUUID");

				if(s != null && !s.isEmpty())
				{
					instances++;
				}
			}
			String[][] array = new String[instances][4];
			s = "ID: not set";
			String s2 = "ReportedBy: not set";
			String s3 = "Reason: not set";
			String s4 = "Date: not set";
			// The query is run a second time because the first ResultSet was fully consumed by the
			// counting pass, whose statement is closed first. The count sizes the array before it is
			// filled.
			report.close();
			if(Main.plugin.getConfig().getBoolean("useMySQL"))
			{
				report = db.prepareStatement("SELECT * FROM " + database + ".Reports WHERE ReportedUUID = '" + reportedUUID + "';");
			}
			else
			{
				report = db.prepareStatement("SELECT * FROM Reports WHERE ReportedUUID = '" + reportedUUID + "';");
			}
			result = report.executeQuery();
			while(result.next())
			{	
				s = result.getString("ID");
				if(s != null && !s.isEmpty())
				{
					array[resNum][0] = s;
				}
				s2 = result.getString("ReportedByUUID");
				if(s2 != null && !s2.isEmpty())
				{
					array[resNum][1] = s2;
				}
				s3 = result.getString("Reason");
				if(s3 != null && !s3.isEmpty())
				{
					array[resNum][2] = s3;
				}
				s4 = result.getString("Date");
				if(s4 != null && !s4.isEmpty())
				{
					array[resNum][3] = s4;
				}
				resNum++;
			}
			return array;
		}
		catch(Exception e)
		{
			Bukkit.getServer().getLogger().severe("[" + Main.plugin.getName() + "] " + "Error finding the report! SQL:");
			setupReports();
			e.printStackTrace();
			return null;
		}
		finally
		{
			try
			{
				report.close();
			}
			catch (Exception e) {}
		}
	}
	
	/** !!Get ID!!
	* Queries reports with given parameters (ID)
	**/
	public String[] getIDReport(int ID)
	{
		// Only the last matching row would survive if several matched, since each row overwrites
		// the slots; ID is the primary key, so at most one row matches.
		PreparedStatement report = null;
		ResultSet result = null;
		// Five slots: ID, ReportedUUID, ReportedByUUID, Reason, Date. If no row matches, all five
		// stay null. The Date is handed as stored.
		String[] array = new String[5];
		try
		{
			if(Main.plugin.getConfig().getBoolean("useMySQL"))
			{
				report = db.prepareStatement("SELECT * FROM " + database + ".Reports WHERE ID = '" + ID + "';");
			}
			else
			{
				report = db.prepareStatement("SELECT * FROM Reports WHERE ID = '" + ID + "';");
			}
			
			result = report.executeQuery();
			
			String s = "ID: not set";
			String s2 = "Reported: not set";
			String s3 = "ReportedBy: not set";
			String s4 = "Reason: not set";
			String s5 = "Date: not set";
			while(result.next())
			{	
				s = result.getString("ID");
				if(s != null && !s.isEmpty())
				{
					array[0] = s;
				}
				s2 = result.getString("ReportedUUID");
				if(s2 != null && !s2.isEmpty())
				{
					array[1] = s2;
				}
				s3 = result.getString("ReportedByUUID");
				if(s3 != null && !s3.isEmpty())
				{
					array[2] = s3;
				}
				s4 = result.getString("Reason");
				if(s4 != null && !s4.isEmpty())
				{
					array[3] = s4;
				}
				s5 = result.getString("Date");
				if(s5 != null && !s5.isEmpty())
				{
					array[4] = s5;
				}
			}
			return array;
		}
		catch(Exception e)
		{
			Bukkit.getServer().getLogger().severe("[" + Main.plugin.getName() + "] " + "Error finding the report from ID! SQL:");
			setupReports();
			e.printStackTrace();
			return null;
		}
		finally
		{
			try
			{
				report.close();
			}
			catch (Exception e) {}
		}
	}
	
	/** !!Get Last!!
	* Queries the last added report
	**/
	public int getLastID()
	{
		PreparedStatement getID = null;
		ResultSet results = null;
		try
		{
			if(Main.plugin.getConfig().getBoolean("useMySQL"))
			{
				// ORDER BY ID DESC LIMIT 1 returns at most one row, the highest ID. Example: IDs
				// 1, 2 and 5 give 5, and after deleting 5 the result is 2.
				getID = db.prepareStatement("SELECT * FROM " + database + ".Reports" + " ORDER BY ID DESC LIMIT 1");
			}
			else
			{
				getID = db.prepareStatement("SELECT * FROM Reports ORDER BY ID DESC LIMIT 1");
			}
			
			results = getID.executeQuery();
			
			String s = "ID not set";
			String resultID = null;
			while(results.next())
			{
				s = results.getString("ID");
				if(s != null && !s.isEmpty())
				{
					resultID = s;
				}
			}
			
			int resultint = 0;
			// An empty Reports table leaves resultID null and returns 0. Only a failed query
			// reaches the catch below, which reruns setup and returns -1.
			if(resultID != null)
			{
				// The ID column is read as text and parsed back to an int for the caller.
				resultint = Integer.parseInt(resultID);
			}
			return resultint;
		}
		catch(Exception e)
		{
			Bukkit.getServer().getLogger().severe("[" + Main.plugin.getName() + "] " + "Failed to retrieve last record! Re-running setup!");
			setupReports();
			e.printStackTrace();
			return -1;
		}
		finally
		{
			try
			{
				getID.close();
			}
			catch (Exception e) {}
		}
	}
	
	/** !!Get Last!!
	* Queries the last added comment
	**/
	public int getLastCommentID()
	{
		PreparedStatement getID = null;
		ResultSet results = null;
		try
		{
			if(Main.plugin.getConfig().getBoolean("useMySQL"))
			{
				// Same query as getLastID but on Comments, so the result is the highest comment
				// ID.
				getID = db.prepareStatement("SELECT * FROM " + database + ".Comments" + " ORDER BY ID DESC LIMIT 1");
			}
			else
			{
				getID = db.prepareStatement("SELECT * FROM Comments ORDER BY ID DESC LIMIT 1");
			}
			
			results = getID.executeQuery();
			
			String s = "ID not set";
			String resultID = null;
			while(results.next())
			{
				s = results.getString("ID");
				if(s != null && !s.isEmpty())
				{
					resultID = s;
				}
			}
			
			int resultint = 0;
			// Same as getLastID: an empty Comments table returns 0.
			if(resultID != null)
			{
				resultint = Integer.parseInt(resultID);
			}
			return resultint;
		}
		catch(Exception e)
		{
			Bukkit.getServer().getLogger().severe("[" + Main.plugin.getName() + "] " + "Failed to retrieve last record! Re-running setup!");
			setupReports();
			e.printStackTrace();
			return -1;
		}
		finally
		{
			try
			{
				getID.close();
			}
			catch (Exception e) {}
		}
	}
	
	/** !!Spam!!
	* Queries the ReportedBy column for a given player and returns the total number of reports they have created
	**/
	public int checkReporterCount(UUID reporterUUID)
	{
		PreparedStatement statement = null;
		ResultSet results = null;
		
		try
		{	
			if(Main.plugin.getConfig().getBoolean("useMySQL"))
			{
				// The WHERE clause already restricts rows to this reporter, so the count equals
				// the number of their reports. Example: three reports gives 3, none gives 0, a
				// failed query gives -1.
				statement = db.prepareStatement("SELECT * FROM " + database + ".Reports " + "WHERE ReportedByUUID = '" + reporterUUID + "';");
			}
			else
			{
				statement = db.prepareStatement("SELECT * FROM Reports " + "WHERE ReportedByUUID = '" + reporterUUID + "';");
			}
			
			results = statement.executeQuery();
			
			String s = null;
			
			int count = 0;
			
			while(results.next())
			{
				s = results.getString("ReportedByUUID");
				if(s != null && !s.isEmpty())
				{
					count++;
				}
			}
			
			return count;
		}
		
		catch(Exception e)
		{
			Bukkit.getServer().getLogger().severe("[" + Main.plugin.getName() + "] " + "Failed to retrieve ReportedBy count!");
			setupReports();
			e.printStackTrace();
			return -1;
		}
		finally
		{
			try
			{
				statement.close();
			}
			catch (Exception e) {}
		}
	}
	
	/** !!Spam!!
	* Scans all reports and counts those made by the given player after their first one
	**/
	public int checkReporterSpam(UUID reporterUUID)
	{
		PreparedStatement statement = null;
		ResultSet results = null;
		
		try
		{	
			if(Main.plugin.getConfig().getBoolean("useMySQL"))
			{
				statement = db.prepareStatement("SELECT * FROM " + database + ".Reports;");
			}
			else
			{
				// Unlike checkReporterCount this reads every report and filters in Java.
				statement = db.prepareStatement("SELECT * FROM Reports;");
			}
			
			results = statement.executeQuery();
			
			String s = null;
			
			// ps starts as a text no UUID can equal, so the first matching row only records the
			// reporter and every later match counts. Example: a reporter with three reports
			// returns 2; one report returns 0.
			String ps = "not set";
			
			int count = 0;
			
			while(results.next())
			{
				s = results.getString("ReportedByUUID");
				// Comparing against String.valueOf keeps this consistent with how addReport stored
				// the UUID, including the text "null" for a null UUID.
				if(s != null && !s.isEmpty() && s.equals(String.valueOf(reporterUUID)))
				{
					if(ps.equals(s))
					{
						count++;
					}
					else
					{
						ps = results.getString("ReportedByUUID");
					}
				}
			}
			
			return count;
		}
		
		catch(Exception e)
		{
			Bukkit.getServer().getLogger().severe("[" + Main.plugin.getName() + "] " + "Failed to check for spam!");
			setupReports();
			e.printStackTrace();
			return -1;
		}
		finally
		{
			try
			{
				statement.close();
			}
			catch (Exception e) {}
		}
	}
	
	/** !!Check ID!!
	* Method is used to check if an ID exists
	**/
	public boolean checkID(int ID)
	{
		PreparedStatement statement = null;
		ResultSet results = null;
		boolean exists = false;
		
		try
		{	
			if(Main.plugin.getConfig().getBoolean("useMySQL"))
			{
				statement = db.prepareStatement("SELECT * FROM " + database + ".Reports WHERE ID='" + ID + "';");
			}
			else
			{
				statement = db.prepareStatement("SELECT * FROM Reports WHERE ID='" + ID + "';");
			}
			
			results = statement.executeQuery();
			// The ID exists when the query yields at least one row; if the query fails, exists
			// stays false and false is returned after setup is rerun.
			exists = results.next();
		}
		catch(Exception e)
		{
			Bukkit.getServer().getLogger().severe("[" + Main.plugin.getName() + "] " + "Failed to check ID!");
			setupReports();
			e.printStackTrace();
		}
		finally
		{
			try
			{
				statement.close();
			}
			catch (Exception e) {}
		}
		
		if(exists)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/** !!Get Comments!!
	* Queries comments connected to the given report ID
	**/
	public String[][] getComments(int ConnID)
	{
		PreparedStatement report = null;
		ResultSet result = null;
		try
		{
			if(Main.plugin.getConfig().getBoolean("useMySQL"))
			{
				report = db.prepareStatement("SELECT * FROM " + database + ".Comments WHERE ConnectedID = '" + ConnID + "';");
			}
			else
			{
				report = db.prepareStatement("SELECT * FROM Comments WHERE ConnectedID = '" + ConnID + "';");
			}
			
			result = report.executeQuery();
			
			String s;
			int instances = 0;
			while(result.next())
			{
				// Counting mirrors getReport: only rows with a non-empty ConnectedID size the
				// array, and the statement is rerun to fill it.
				s = result.getString("ConnectedID");

				if(s != null && !s.isEmpty())
				{
					instances++;
				}
			}
			// Five slots per comment: ID, ConnectedID, CommenterUUID, CommentText, CommentDate.
			String[][] array = new String[instances][5];
			s = "ID: not set";
			String s2 = "ConnectedID: not set";
			String s3 = "CommenterUUID: not set";
			String s4 = "CommentText: not set";
			String s5 = "CommentDate: not set";
			
			// The statement is closed before being reassigned, so the finally block only has the
			// second statement left to close.
			report.close();
			if(Main.plugin.getConfig().getBoolean("useMySQL"))
			{
				report = db.prepareStatement("SELECT * FROM " + database + ".Comments WHERE ConnectedID = '" + ConnID + "';");
			}
			else
			{
				report = db.prepareStatement("SELECT * FROM Comments WHERE ConnectedID = '" + ConnID + "';");
			}
			result = report.executeQuery();
			// Example: three comments on report 7 give a 3x5 array, one row per comment in the
			// order the database returns them.
			int resNum = 0;
			while(result.next())
			{
				s = result.getString("ID");
				if(s != null && !s.isEmpty())
				{
					array[resNum][0] = s;
				}
				s2 = result.getString("ConnectedID");
				if(s2 != null && !s2.isEmpty())
				{
					array[resNum][1] = s2;
				}
				s3 = result.getString("CommenterUUID");
				if(s3 != null && !s3.isEmpty())
				{
					array[resNum][2] = s3;
				}
				s4 = result.getString("CommentText");
				if(s4 != null && !s4.isEmpty())
				{
					array[resNum][3] = s4;
				}
				s5 = result.getString("CommentDate");
				if(s5 != null && !s5.isEmpty())
				{
					array[resNum][4] = s5;
				}
				resNum++;
			}
			return array;
		}
		catch(Exception e)
		{
			Bukkit.getServer().getLogger().severe("[" + Main.plugin.getName() + "] " + "Error finding the comments from ID! SQL:");
			setupReports();
			e.printStackTrace();
			return null;
		}
		finally
		{
			try
			{
				report.close();
			}
			catch (Exception e) {}
		}
	}
	
	/** !!DELETE!!
	* Method is used to delete comments from database
	**/
	public void deleteComment(int ID)
	{
		PreparedStatement delReport = null;
		try
		{
			if(Main.plugin.getConfig().getBoolean("useMySQL"))
			{
				// Same pattern as deleteReport: the affected-row count is not checked, so a
				// missing ID still logs success.
				delReport = db.prepareStatement("DELETE FROM " + database + ".Comments WHERE `ID`='" + ID + "';");
			}
			else
			{
				delReport = db.prepareStatement("DELETE FROM Comments WHERE `ID`='" + ID + "';");
			}
				
			delReport.executeUpdate();
			
			Bukkit.getServer().getLogger().info("[" + Main.plugin.getName() + "] " + "Successfully deleted comment with ID: " + ID);
		}
		catch(Exception e)
		{
			Bukkit.getServer().getLogger().severe("[" + Main.plugin.getName() + "] " + "Error deleting the report! SQL:");
			setupReports();
			e.printStackTrace();
		}
		finally
		{
			try
			{
				delReport.close();
			}
			catch (Exception e) {}
		}
	}
	
	/** !!Get Comment!!
	* Queries comments with given parameters (ID)
	**/
	public String[] getComment(int ID)
	{
		PreparedStatement report = null;
		ResultSet result = null;
		try
		{	
			String s = "ID: not set";
			String s2 = "ConnectedID: not set";
			String s3 = "CommenterUUID: not set";
			String s4 = "CommentText: not set";
			String s5 = "CommentDate: not set";
			// With no matching row all five slots stay null.
			String[] array = new String[5];
			if(Main.plugin.getConfig().getBoolean("useMySQL"))
			{
				report = db.prepareStatement("SELECT * FROM " + database + ".Comments WHERE ID = '" + ID + "';");
			}
			else
			{
				report = db.prepareStatement("SELECT * FROM Comments WHERE ID = '" + ID + "';");
			}
			result = report.executeQuery();
			// The comment ID is the primary key, so at most one row fills the slots.
			while(result.next())
			{
				s = result.getString("ID");
				if(s != null && !s.isEmpty())
				{
					array[0] = s;
				}
				s2 = result.getString("ConnectedID");
				if(s2 != null && !s2.isEmpty())
				{
					array[1] = s2;
				}
				s3 = result.getString("CommenterUUID");
				if(s3 != null && !s3.isEmpty())
				{
					array[2] = s3;
				}
				s4 = result.getString("CommentText");
				if(s4 != null && !s4.isEmpty())
				{
					array[3] = s4;
				}
				s5 = result.getString("CommentDate");
				if(s5 != null && !s5.isEmpty())
				{
					array[4] = s5;
				}
			}
			return array;
		}
		catch(Exception e)
		{
			Bukkit.getServer().getLogger().severe("[" + Main.plugin.getName() + "] " + "Error finding the comment from ID! SQL:");
			setupReports();
			e.printStackTrace();
			return null;
		}
		finally
		{
			try
			{
				report.close();
			}
			catch (Exception e) {}
		}
	}
	
	/** !!SetFlag!!
	* Method is used to save or update the flag of a report in the database
	**/
	public void setFlag(int connectedID, String flag, UUID player, String date)
	{
		// Keeps one flag per report: if any Flags row already has this ConnectedID, every such row
		// is updated and the method returns; otherwise a new row is inserted.
		PreparedStatement setFlag = null;
		PreparedStatement flagInfo = null;
		ResultSet fiResults = null;
		try
		{
			if(Main.plugin.getConfig().getBoolean("useMySQL"))
			{
				flagInfo = db.prepareStatement("SELECT * FROM " + database + ".Flags WHERE ConnectedID='" + connectedID + "';");
			}
			else
			{
				flagInfo = db.prepareStatement("SELECT * FROM Flags WHERE ConnectedID='" + connectedID + "';");
			}
			fiResults = flagInfo.executeQuery();
			String s;
			while(fiResults.next())
			{
				s = fiResults.getString("ConnectedID");
				if(s != null && !s.isEmpty())
				{
					if(Main.plugin.getConfig().getBoolean("useMySQL"))
					{
						// Column names are case-insensitive in both MySQL and SQLite, so
						// connectedID here matches the ConnectedID column.
						setFlag = db.prepareStatement("UPDATE " + database + ".Flags SET Flag=?, UUID=?, Date=?" + " WHERE connectedID=?;");
					}
					else
					{
						setFlag = db.prepareStatement("UPDATE Flags SET Flag=?, UUID=?, Date=?" + " WHERE connectedID=?;");
					}
					// The UPDATE binds Flag, UUID, Date, then the report ID for the WHERE, while
					// the INSERT below binds in table order: ConnectedID, Flag, UUID, Date.
					setFlag.setString(1, flag);
					setFlag.setString(2, String.valueOf(player));
					setFlag.setString(3, date);
					setFlag.setString(4, String.valueOf(connectedID));
					setFlag.executeUpdate();
					Bukkit.getServer().getLogger().info("[" + Main.plugin.getName() + "] " + "Successfully added flag to report");
					// Returning from inside try still runs the finally block, which closes both
					// statements.
					return;
				}
			}
			if(Main.plugin.getConfig().getBoolean("useMySQL"))
			{
				setFlag = db.prepareStatement("INSERT INTO " + database + ".Flags VALUES (NULL,?,?,?,?);");
			}
			else
			{
				setFlag = db.prepareStatement("INSERT INTO Flags VALUES (NULL,?,?,?,?);");
			}
			// NULL is passed for ID so the database assigns the next flag ID, as in addReport.
			setFlag.setString(1, String.valueOf(connectedID));
			setFlag.setString(2, flag);
			setFlag.setString(3, String.valueOf(player));
			setFlag.setString(4, date);
			
			setFlag.executeUpdate();
			
			Bukkit.getServer().getLogger().info("[" + Main.plugin.getName() + "] " + "Successfully added flag to report");
		}
		catch(Exception e)
		{
			Bukkit.getServer().getLogger().severe("[" + Main.plugin.getName() + "] " + "Error adding the flag!");
			setupReports();
			e.printStackTrace();
		}
		finally
		{
			try
			{
				flagInfo.close();
				setFlag.close();
			}
			catch (Exception e) {}
		}
	}
	
	/** !!GetFlag!!
	* Method is used to get the flag and flag player of a given report
	**/
	public String[] getFlag(int connectedID)
	{
		// Unlike most methods here, a failure only logs and returns null without rerunning
		// setupReports.
		PreparedStatement getFlag = null;
		ResultSet results = null;
		try
		{
			if(Main.plugin.getConfig().getBoolean("useMySQL"))
			{
				getFlag = db.prepareStatement("SELECT * FROM " + database + ".Flags WHERE ConnectedID='" + connectedID + "';");
			}
			else
			{
				getFlag = db.prepareStatement("SELECT * FROM Flags WHERE ConnectedID='" + connectedID + "';");
			}
			results = getFlag.executeQuery();
			
			// Three slots: Flag, UUID and the date as stored. If several rows
			// share the ConnectedID, the last row read wins.
			String[] array = new String[3];
			
			String s;
			// With no flag row for the report, all three slots stay null, which callers can treat
			// as unflagged.
			while(results.next())
			{
				s = results.getString("Flag");
				if(s != null && !s.isEmpty())
				{
					array[0] = s;
				}
				String s2 = results.getString("UUID");
				if(s2 != null && !s2.isEmpty())
				{
					array[1] = s2;
				}
				String s3 = results.getString("Date");
				if(s3 != null && !s3.isEmpty())
				{
					array[2] = s3;
				}
			}
			return array;
		}
		catch(Exception e)
		{
			Bukkit.getServer().getLogger().severe("[" + Main.plugin.getName() + "] " + "Failed to get the flag!");
			e.printStackTrace();
			return null;
		}
		finally
		{
			try
			{
				getFlag.close();
			}
			catch (Exception e) {}
		}
	}
}
