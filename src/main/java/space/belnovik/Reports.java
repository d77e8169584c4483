/*
 * Handles the /report command, which files a report against a player, and the /reports command,
 * whose subcommands show, list, comment on, flag and delete stored reports and comments. Each call
 * to onCommand builds a fresh MySQL helper and routes first on the command name, then on args[0].
 * Most replies are config strings with & colour codes translated. Adding a comment and deleting a
 * report or comment each take two commands: the first shows a preview, and the second (confirm, or
 * yes) makes the change. Pending comments are held per sender name in commentConfirm until they
 * are confirmed, cancelled or expired by a delayed task. The three display methods render a report
 * or comment, turning stored yyMMddHHmmss stamps into minute-precision dates and resolving UUIDs
 * to names through an online lookup first and an offline lookup second.
 */
package space.belnovik;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class Reports implements CommandExecutor {

	/**
	 * Pending comments keyed by sender name, each holding {report ID, comment text, yyMMddHHmmss
	 * stamp}. The expiry task changes it off the main thread.
	 */
	ConcurrentHashMap<String, String[]> commentConfirm = new ConcurrentHashMap<String, String[]>();
	/**
	 * Read once when this executor is constructed, so Main.plugin must already hold a loaded
	 * config by then, and a later reloadConfig does not change the value held here.
	 */
	String prefix = ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("prefix"));

	/**
	 * Returns false only when the command name is neither report nor reports. Every handled path
	 * returns true, error replies included, so Bukkit never prints its usage text for them.
	 */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

		MySQL sql = new MySQL();

		// Built before any branch: args[1] onward, each word followed by a space. For example,
		// report Name spam bot gives "spam bot ", and a single argument gives an empty reason.
		StringBuilder reason = new StringBuilder(); // Reason of the Report
		for (int i = 1; i < args.length; i++) {
			reason.append(args[i]).append(" ");
		}

		// REPORT

		if (command.getName().equalsIgnoreCase("report")) {

			// Without reports.report only the noPerm reply is sent; nothing is read from the
			// database.
			if (sender.hasPermission("reports.report")) {

				// A report needs both a target and at least one reason word; zero or one argument
				// only prints help and returns.
				if (args.length == 0) {
					sender.sendMessage(
							ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("reportSomeone")));
					sender.sendMessage(
							ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("reportCommand")));
					return true;
				} else if (args.length == 1) {

					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("reportError").replaceAll("%argument%", args[0])));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("reportCommand")));
					return true;

				} else {

					// Twelve-digit yyMMddHHmmss stamp stored with the report; the display methods
					// later put "20" in front to parse it as yyyyMMddHHmmss.
					String timeStamp = new SimpleDateFormat("yyMMddHHmmss").format(Calendar.getInstance().getTime());

					// The reporter is resolved as an online player from the sender's name, so this
					// path expects a player sender.
					UUID reportedBy = Bukkit.getPlayer(sender.getName()).getUniqueId();
					UUID reported = null;

					// The target is accepted if online, or else if the offline lookup knows it and
					// it has played on this server before; type records which lookup succeeded so
					// the UUID below comes from the same source.
					Player playerarg = Bukkit.getPlayer(args[0]);
					OfflinePlayer oPlayer = Bukkit.getOfflinePlayer(args[0]);
					
					boolean type = false; // True: Player object False: OfflinePlayer object

					if (playerarg == null) {
						// Both refusals return before any database call, so an unknown or
						// never-joined name costs no query.
						if (oPlayer == null) {
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&',prefix + Main.getPlugin().getConfig().getString("playerNotExist")));
							return true;
						} else if (!oPlayer.hasPlayedBefore()) {
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&',prefix + Main.getPlugin().getConfig().getString("playerNotJoin")));
							return true;
						}
					} else {
						type = true;
					}

					if (type) {
						reported = Bukkit.getPlayer(args[0]).getUniqueId();
					} else {
						reported = Bukkit.getOfflinePlayer(args[0]).getUniqueId();
					}

					// A value of -1 disables the per-reporter cap. Otherwise the reporter's stored
					// report count must be below it: with maxReports 3, a reporter holding 2 may
					// file a third, and one holding 3 gets maxReportsError.
					int maxReports = Main.getPlugin().getConfig().getInt("maxReports");

					if (maxReports == -1 || sql.checkReporterCount(reportedBy) < maxReports) {

						// Self-reports are refused by comparing UUIDs, so a differently cased name
						// for oneself still matches.
						if (!reported.equals(reportedBy)) {

							// The report is stored before any reply, so the remaining count and
							// the staff alert total below already include it.
							sql.addReport(reported, reportedBy, reason.toString(), timeStamp);

							// Recounts after the insert. With cap 3 and this being the reporter's
							// second report, %remaining% shows 3 - 2 = 1.
							if (maxReports > -1)
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("maxReportsInfo").replaceAll("%max%", String.valueOf(maxReports)).replaceAll("%remaining%", String.valueOf(maxReports - sql.checkReporterCount(reportedBy)))));
							// The date shown is taken from the clock again, not from the stored
							// stamp, and keeps seconds.
							String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());

							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("reportFiled")));
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("reportName").replaceAll("%sender%", sender.getName())));
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("reportPlayer").replaceAll("%reported%", args[0])));
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("reportDate").replaceAll("%date%", String.valueOf(time))));
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("reportReason")));
							// replace, unlike the replaceAll calls around it, substitutes
							// literally, so a $ or backslash typed in the reason is shown as
							// written rather than read as a group reference.
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("reportReason2").replace("%reason%", reason.toString())));

							// Optional extra line, turned on by a boolean config key.
							if (Main.plugin.getConfig().getBoolean("reportStaffSeeBoolean")) {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("reportStaffSee")));
							}

							// Send Alert
							for (Player loopPlayer : Bukkit.getServer().getOnlinePlayers()) {
								// Every online holder of reports.notify gets the alert framed by
								// blank lines. The total is the number of rows getReport returns
								// for the target, new report included, and it is fetched once per
								// notified player.
								if (loopPlayer.hasPermission("reports.notify")) {
									loopPlayer.sendMessage("");
									loopPlayer.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("staffNotify").replaceAll("%player%", args[0])));
									String[][] report = sql.getReport(reported);
									int length = report.length;
									loopPlayer.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("staffNotify2").replaceAll("%report%", args[0] + " " + length)));
									loopPlayer.sendMessage("");
								}
							}
						} else {
							// Self-report: the usage line follows the error and nothing is stored.
							sender.sendMessage(
									ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("reportSelfError")));
							sender.sendMessage(
									ChatColor.translateAlternateColorCodes('&', Main.getPlugin().getConfig().getString("reportCommand")));
							return true;
						}
					} else {
						// Cap reached: %max% is filled with the configured limit; no report is
						// stored.
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("maxReportsError").replaceAll("%max%", String.valueOf(maxReports))));
					}

				}
				// Reached after a filed report or the cap message; both cases have already
				// replied.
				return true;

			} else {
				// This key takes the prefix through a %prefix% token instead of having it
				// prepended.
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
						Main.plugin.getConfig().getString("noPerm").replaceAll("%prefix%", prefix)));
				return true;
			}
		}

		if (command.getName().equalsIgnoreCase("reports")) {

			// reports.use gates every subcommand; most subcommands then check their own
			// permission, while help and flags need none beyond this one.
			if (sender.hasPermission("reports.use")) {

				// No subcommand: only the two main help lines.
				if (args.length == 0) {
					sender.sendMessage(
							ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("reportsMain")));
					sender.sendMessage(
							ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("reportsMain2")));
					return true;
				}

				// HELP

				if (args[0].equalsIgnoreCase("help")) {

					// Static help text, one config key per line, and no database access.
					sender.sendMessage(
							ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("reportsHelp")));
					sender.sendMessage(
							ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("reportsHelpView")));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
							Main.plugin.getConfig().getString("reportsHelpViewInfo")));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
							Main.plugin.getConfig().getString("reportsHelpComment")));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
							Main.plugin.getConfig().getString("reportsHelpCommentInfo")));
					sender.sendMessage(
							ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("reportsHelpList")));
					sender.sendMessage(
							ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("reportsHelpListInfo")));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
							Main.plugin.getConfig().getString("reportsHelpSetflag")));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
							Main.plugin.getConfig().getString("reportsHelpSetflagInfo")));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
							Main.plugin.getConfig().getString("reportsHelpFlags")));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
							Main.plugin.getConfig().getString("reportsHelpFlagsInfo")));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
							Main.plugin.getConfig().getString("reportsHelpDelete")));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
							Main.plugin.getConfig().getString("reportsHelpDeleteInfo")));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
							Main.plugin.getConfig().getString("reportsHelpDelcomment")));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
							Main.plugin.getConfig().getString("reportsHelpDelcommentInfo")));
					return true;
				}

				// RELOAD

				if (args[0].equals("reload")) {

					if (sender.hasPermission("reports.reload")) {

						sender.sendMessage(
								ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("pleaseWait")));
						Main.plugin.reloadConfig();
						sql.closeReports();
						sql.setupReports();
						// Hard-coded text, not a config key, unlike most replies.
						sender.sendMessage(prefix + ChatColor.RED + "Reports config and MySQL has been reloaded.");
						return true;

					} else {
						sender.sendMessage(ChatColor.RED + "You don't have permission.");
						return true;
					}

				}

				// VIEW

				if (args[0].equalsIgnoreCase("view")) {

					// Without reports.view the noPermView reply is sent.
					if (sender.hasPermission("reports.view")) {
						// A bare view prints how to view by name or by ID.
						if (args.length == 1) {
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("reportsView")));
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("reportsViewName")));
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("reportsViewID")));

							return true;

						} else if (args.length >= 2) {

							Player playerarg = Bukkit.getPlayer(args[1]);
							OfflinePlayer oPlayer = Bukkit.getOfflinePlayer(args[1]);
							UUID reported = null;
							boolean type = false; // True: Player object False: OfflinePlayer object
							int argNum = 0;

							// A second argument that Integer.parseInt accepts is taken as a report
							// ID. Anything else falls to the catch below and is treated as a
							// player name, so a name made only of digits can be reached here only
							// as an ID.
							try {
								argNum = Integer.parseInt(args[1]);

								int lastID = sql.getLastID(); // Highest report ID, -1 if the database failed
								if (lastID != -1) {

									// IDs above the highest stored one are refused, with that
									// maximum shown. Lower IDs may still be gaps, which the catch
									// below handles.
									if (argNum <= lastID) {

										try {
											sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("reportViewer")));
											sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("reportViewerIng").replaceAll("%ID%", String.valueOf(argNum))));
											displayIDReport(sender, argNum);
										} catch (NullPointerException e) {
											sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("invalidID")));
											sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("reportsBottom")));
											return true;
										}
										sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("reportsBottom")));

									} else {
										// %max% shows the highest ID, so staff see the valid
										// range.
										sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("idNotInSystem").replaceAll("%max%", String.valueOf(lastID))));
										return true;
									}


								} else {
									// getLastID returned -1, which this class treats as a database
									// failure.
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', 	prefix + Main.plugin.getConfig().getString("failedDB")));
									return true;
								}

								argNum = 0;
								return true;

							} catch (NumberFormatException e) {

								// Not an ID

								if (playerarg == null) {
									if (oPlayer == null) {
										// Same existence rules as /report: the target must be
										// online, or known and seen before.
										sender.sendMessage(ChatColor.translateAlternateColorCodes('&',prefix + Main.getPlugin().getConfig().getString("playerNotExist")));
										return true;
									} else if (!oPlayer.hasPlayedBefore()) {
										sender.sendMessage(ChatColor.translateAlternateColorCodes('&',prefix + Main.getPlugin().getConfig().getString("playerNotJoin")));
										return true;
									}
								} else {
									type = true;
								}


								if (type) {
									// The UUID comes from whichever lookup succeeded above.
									reported = Bukkit.getPlayer(args[1]).getUniqueId();
								} else {
									reported = Bukkit.getOfflinePlayer(args[1]).getUniqueId();
								}

								// getReport returns one row per report on the target. Rows are
								// indexed from 0, while the pages shown to staff count from 1.
								String[][] report = sql.getReport(reported);

								// A null or empty result means the player has no reports and gets
								// the noReports reply.
								if (report != null && report.length != 0) {

									int reportSize = report.length;
									int argPage;

									try {

										// View the first report of the player

										if (args.length == 2) {
											sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("reportViewer")));
											sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("viewing1record").replaceAll("%player%", args[1])));
											sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("totalRecord").replaceAll("%total%", String.valueOf(reportSize))));
											// Row index 0 is shown as record 1; the next-record
											// hint appears only when a second report exists.
											displayReport(sender, reported, 0, 1);

											if (reportSize >= 2) {
												sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("nextRecord").replaceAll("%player%", args[1])));
												sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("reportsBottom")));
											} else {
												sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("reportsBottom")));
											}

											return true;

										} else {

											// View specific report from player

											argPage = 0;

											try {
												// Convert to number
												argPage = Integer.parseInt(args[2]);
											} catch (NumberFormatException e1) {
												// A page that is not a number ends the command
												// without any reply.
												return true;
											}

											// Valid pages run from 1 to reportSize. With 3
											// reports, page 2 shows row index 1 and offers page 3;
											// page 3 shows index 2 and only the footer; page 0 or
											// 4 gets onlyHasReports.
											if (argPage <= reportSize && argPage > 0) {

												sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("reportViewer")));
												sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("viewingxRecord").replaceAll("%current%", String.valueOf(argPage)).replaceAll("%max%", String.valueOf(reportSize)).replaceAll("%player%", args[1])));
												displayReport(sender, reported, argPage-1, argPage);

												// The hint for the following page appears only while
												// argPage is below reportSize.
												if (reportSize >= argPage+1) {
													sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("nextxRecord").replaceAll("%player%", args[1]).replaceAll("%page%", String.valueOf(argPage+1))));
													sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("reportsBottom")));
													return true;
												} else {
													sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("reportsBottom")));
												}

											} else {
												sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("onlyHasReports").replaceAll("%reports%", String.valueOf(reportSize))));
												return true;
											}

											return true;

										}

									} catch (Exception e1) {
										// Any exception while rendering this player's reports is
										// reported as wentWrong, and its stack trace is printed to
										// the server log.
										sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("wentWrong")));
										e1.printStackTrace();
										return true;
									}

								} else {
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("noReports")));
									return true;
								}
							}

						}

					} else {
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
								Main.plugin.getConfig().getString("noPermView")));
						return true;
					}

				}

				// FLAGS

				if (args[0].equalsIgnoreCase("flags")) {

					// Fixed list of flag names from config; the names setflag actually accepts are
					// the seven checked in that branch.
					sender.sendMessage(
							ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("possibleFlags")));
					sender.sendMessage(
							ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("flags1")));
					sender.sendMessage(
							ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("flags2")));
					return true;

				}

				// LIST
				// Check if args[0] is list

				if (args[0].equalsIgnoreCase("list") || args[0].equalsIgnoreCase("all") || args[0].equalsIgnoreCase("viewall")) {
					// list, all and viewall are synonyms and share the reports.viewall permission.
					if (sender.hasPermission("reports.viewall")) {

						int lastID = sql.getLastID();

						// page holds an ID offset, not a page number, and stop holds the window
						// size, which grows as IDs are skipped so that ten entries can still be
						// shown.
						int page = 1;
						int stop = 10;
						UUID reported = null;
						int start;

						// Convert to Int
						int argsNumb = 0;

						if (args.length == 1) {
							// With no page argument the newest ten are listed, at offset 0.
							page = 0;
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
									prefix + Main.plugin.getConfig().getString("last10")));
						} else {

							try {
								// A non-numeric page echoes the text back in errorPageNumber and
								// stops.
								argsNumb = Integer.parseInt(args[1]);
							} catch (NumberFormatException e) {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
										prefix + Main.plugin.getConfig().getString("errorPageNumber").replaceAll("%number%", args[1])));
								return true;
							}

							if (argsNumb > 0) {
								// Page n maps to offset 10n - 10: page 1 is 0 and page 3 is 20.
								page = argsNumb * 10 - 10;

								if (argsNumb == 1) {
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("lastOpen").replaceAll("%page%", String.valueOf(argsNumb))));
								} else {
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("nextOpen").replaceAll("%page%", String.valueOf(argsNumb))));
								}

							} else {
								// Zero or negative pages are refused before any report is read.
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("errorTooLow")));
								return true;
							}
						}

						start = lastID - page;
						// start is the newest ID on this page and balance = start - 10, so balance
						// > -10 holds when start is at least 1. Example: lastID 25 on page 3
						// gives offset 20, start 5 and balance -5, so the page is listed. Page 4
						// gives start -5 and balance -15, so noPagesLeft is sent.
						int balance = start - stop;

						if (balance > -10) {

							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("noteDeleted")));

							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("tableHeader")));

							// Walks IDs downward from start. Each stop++ below moves the lower
							// bound start - stop down by one, so every skipped gap or closed
							// report lets one more ID into the window.
							for (int count = start; count > start - stop; count--) {

								// Reaching ID 0 ends the listing with the end-of-reports text and
								// the tips.
								if (count > 0) {

									String[] reports = sql.getIDReport(count);

									// Skips IDs that have no report
									int cancel = 0;
									// A null first column means no report exists with this ID. The
									// loop steps down, fetching count - 1 before decrementing, so
									// reports again matches count afterwards.
									while (reports[0] == null) {
										// Running out of IDs while skipping gaps ends the whole
										// listing here.
										if (count <= 0) {
											sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("endOfReports")));
											sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("tip1")));
											sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("tipCommand")));
											return true;
										}

										// Writes each skipped ID to standard output.
										System.out.println(String.valueOf(count));
										reports = sql.getIDReport(count - 1);
										count--;
										cancel++;
										stop++;

										// More than 30 consecutive gaps stops the listing with
										// infLoop tagged [1] instead of querying further.
										if (cancel > 30) {
											sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("infLoop").replaceAll("%type%", "[1]")));
											return true;
										}
									}

									// Removes reports with flag "closed"
									int cancel2 = 0;
									// Only flagged reports enter this loop. Closed ones are
									// skipped the same way as gaps; any other flag keeps the
									// report and breaks out. Unflagged reports fail the condition
									// and are kept.
									while (reports[0] != null && sql.getFlag(Integer.parseInt(reports[0]))[0] != null) {
										System.out.println(String.valueOf(count));
										// The flag is compared case-insensitively, so a flag
										// stored as CLOSED is skipped too.
										if (sql.getFlag(Integer.parseInt(reports[0]))[0].equalsIgnoreCase("closed")) {
											reports = sql.getIDReport(count - 1);
											count--;
											stop++;

											cancel2++;

											// More than 30 consecutive closed reports stops the
											// listing with infLoop tagged [2].
											if (cancel2 > 30) {
												sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("infLoop").replaceAll("%type%", "[2]")));
												return true;
											}

										} else {
											// Stepping past closed reports can land on ID 0 or
											// below; if a non-closed flag is found there, the
											// listing ends.
											if (count <= 0) {
												sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("endOfReports")));
												sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("tip1")));
												sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("tipCommand")));
												return true;
											}
											break;
										}
									}

									// A gap or ID 0 below a closed report is left to the next pass,
									// which skips gaps and ends the list, with the window widened.
									if (reports[0] == null) {
										stop++;
										continue;
									}

									// Column 1 of a getIDReport row holds the reported player's
									// UUID, the same layout displayIDReport reads.
									reported = UUID.fromString(reports[1]);
									// Player extends OfflinePlayer, so either lookup result fits
									// here.
									OfflinePlayer reportedPlayer = Bukkit.getPlayer(reported);

									if (reportedPlayer == null) {
										reportedPlayer = Bukkit.getOfflinePlayer(reported);
									}

									String reportedName = reportedPlayer.getName();

									// getName can be null for a UUID this server has never seen,
									// so a fixed placeholder is shown instead.
									if (reportedName == null) {
										reportedName = "PlayerNeverJoined";
									}

									String dateOutput = reports[4];
									String date = null;

									// A length of 12 marks a yyMMddHHmmss stamp, and "20" is
									// prepended to give the 14 digits that yyyyMMddHHmmss expects.
									// Timestamp.toString then yields yyyy-mm-dd hh:mm:ss.0, and
									// cutting its last five characters removes :ss.0, leaving
									// minute precision.
									if (dateOutput.length() == 12) {
										DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
										Date dateForm = null;
										try {
											dateForm = format.parse("20" + dateOutput);
										} catch (ParseException e) {
											e.printStackTrace();
										}
										date = new Timestamp(dateForm.getTime()).toString();
									} else {
										date = dateOutput;
									}

									// %count% is the report ID at this position, not its row
									// number on the page.
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("viewAllListFormat")
											.replaceAll("%count%", String.valueOf(count))
											.replaceAll("%date%", String.valueOf(
													date.substring(0, date.length() - 5)))
											.replaceAll("%player%", String.valueOf(reportedName))));

								} else {
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("endOfReports")));
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("tip1")));
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("tipCommand")));
									return true;
								}
							}

							// Tips follow a full page; an early end of reports returns before
							// reaching here.
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("tip1")));
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("tipCommand")));

							// The next-page hint is 2 both with no argument and for page 1, since
							// both use offset 0.
							if (page == 0) {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("reportsList").replaceAll("%page%", String.valueOf(2))));
							} else {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("reportsList").replaceAll("%page%", String.valueOf(argsNumb + 1))));
							}


						} else {
							// Reached when start is below 1, meaning the requested page lies past
							// the oldest ID.
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("noPagesLeft")));
							return true;

						}

						return true;

					} else {
						sender.sendMessage(
								ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("noPermViewAll")));
						return true;
					}

				}

				// COMMENT

				if (args[0].equalsIgnoreCase("comment")) {

					// Without reports.comment the noPermComment reply is sent.
					if (sender.hasPermission("reports.comment")) {

						if (args.length == 1) {
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
									prefix + Main.plugin.getConfig().getString("comment1")));
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
									Main.plugin.getConfig().getString("comment2")));
							return true;

						} else if (args.length == 2) {

							// confirm is matched case-sensitively. It commits the entry queued by
							// an earlier /reports comment <ID> <text> from the same sender name.
							if (args[1].equals("confirm")) {

								if (commentConfirm.containsKey(sender.getName())) {
									String[] cmt = commentConfirm.get(sender.getName());
									// The commenter UUID comes from the online player with the
									// sender's name.
									UUID commenter = Bukkit.getPlayer(sender.getName()).getUniqueId();
									// Stored with the stamp taken when the comment was queued, not
									// the time of confirmation.
									sql.addComment(Integer.parseInt(cmt[0]), commenter, cmt[1], cmt[2]);
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
											prefix + Main.plugin.getConfig().getString("commentAdded")));
									displayIDReport(sender, Integer.parseInt(cmt[0]));
									// The entry is removed only after the comment is stored and
									// shown. The expiry task's conditional remove then finds
									// nothing, and no expiry message is sent.
									commentConfirm.remove(sender.getName());

								} else {
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("noConfirm")));
								}
								return true;

							} else if (args[1].equals("cancel") | args[1].equals("no")) {

								// cancel and no both drop the pending entry. The non-short-circuit
								// | evaluates both equals calls and gives the same result as ||.
								if (commentConfirm.containsKey(sender.getName())) {
									commentConfirm.remove(sender.getName());
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("commentCanceled")));
								} else {
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("noCancel")));
								}
								return true;
							} else {
								// Any other single word after comment gets commentError1.
								sender.sendMessage(
										ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("commentError1")));
							}

							return true;

						} else {

							int argID = 0;

							try {
								// With three or more arguments, args[1] must be a report ID and
								// the rest is the comment text.
								argID = Integer.parseInt(args[1]);
							} catch (NumberFormatException e) {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("errorNumber").replaceAll("%number%", args[1])));
								return true;
							}

							// checkID rejects IDs with no report before anything is queued.
							if (!sql.checkID(argID)) {
								sender.sendMessage(
										ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("invalidID")));
								return true;
							}

							String[] flag = sql.getFlag(argID);

							// Reports without a flag have a null flag name
							if ("closed".equalsIgnoreCase(flag[0])) {

								// Closed reports take no new comments; the comparison matches any
								// casing that setflag stored.
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("closedReport")));
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("closedReportCmd")));
								return true;

							}

							StringBuilder commentText = new StringBuilder();

							// The comment text is args[2] onward, each word followed by a space,
							// so comment 5 needs proof gives "needs proof ".
							for (int i = 2; i < args.length; i++) {
								commentText.append(args[i]).append(" ");
							}

							// Only one pending comment is kept per sender name. A second attempt
							// while one waits only shows the waiting text again and does not
							// replace it.
							if (!commentConfirm.containsKey(sender.getName())) {

								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("commentSure")));
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("commentText").replace("%comment%", commentText.toString())));

								// The preview shows the report as it stands, so the commenter can
								// check the ID before confirming.
								displayIDReport(sender, argID);

								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("commentConfirmYes")));
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("commentCancelYes")));
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("commentWillExpire")));

								// The entry holds {ID, text, stamp}; the expiry task compares
								// against this same array object.
								String[] confirmItems = {String.valueOf(argID), commentText.toString(), new SimpleDateFormat("yyMMddHHmmss").format(Calendar.getInstance().getTime())};
								commentConfirm.put(sender.getName(), confirmItems);

								// Pending comment expires after one minute
								new BukkitRunnable() {

									// 1200 ticks is one minute at 20 ticks per second, and this
									// task runs off the main server thread. It removes the entry
									// only while it is still the one queued here, so a comment
									// queued after a confirm or cancel keeps its own minute.
									public void run() {

										// remove(key, value) compares values with equals, which
										// for arrays is identity, so only this exact array is
										// removed. A newer entry for the same name is a different
										// array and survives.
										if (commentConfirm.remove(sender.getName(), confirmItems)) {

											// The cast expects a player sender. A player who has
											// left is not messaged, but the entry has already been
											// removed.
											if (((Player) sender).isOnline()) {
												sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
														prefix + Main.plugin.getConfig().getString("commentExpired")));
											}
										}
									}

								}.runTaskLaterAsynchronously(Main.plugin, 1200);

							} else {

								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("commentAlreadyWaiting")));
								// Element 1 of the waiting entry is its comment text.
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("commentText").replace("%comment%", String.valueOf(commentConfirm.get(sender.getName())[1]))));
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("commentConfirm")));
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("commentCancel")));

							}

							return true;

						}

					} else {
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
								prefix + Main.plugin.getConfig().getString("noPermComment")));
						return true;
					}

				}

				// SET FLAGS

				if (args[0].equalsIgnoreCase("setflag")) {

					// Without reports.setflag the cannotUse reply is sent.
					if (sender.hasPermission("reports.setflag")) {

						if (args.length == 1) {

							sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
									prefix + Main.plugin.getConfig().getString("setflag1")));
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
									Main.plugin.getConfig().getString("setflagCmd")));
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
									Main.plugin.getConfig().getString("setflagTip1")));
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
									Main.plugin.getConfig().getString("setflagTip2")));
							return true;

						} else if (args.length == 2) {

							// An ID with no flag name is refused, with the tip listing the usable
							// flags.
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
									prefix + Main.plugin.getConfig().getString("setflagError")));

							sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
									Main.plugin.getConfig().getString("setflagTip1")));

							return true;

						}

						// Seven flag names are accepted in any case, and the text is stored as
						// typed. For example, setflag 5 CLOSED stores CLOSED, which the closed
						// checks in list and comment still match.
						if (args[2].equalsIgnoreCase("open") | args[2].equalsIgnoreCase("closed")
								| args[2].equalsIgnoreCase("invalid") | args[2].equalsIgnoreCase("abuse")
								| args[2].equalsIgnoreCase("duplicate") | args[2].equalsIgnoreCase("dealtWith")
								| args[2].equalsIgnoreCase("confirmed")) {

							int argID = 0;

							try {
								// This branch checks only that the ID is numeric; it does not
								// compare it to the last ID or call checkID.
								argID = Integer.parseInt(args[1]);

							} catch (NumberFormatException e) {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("notValidNumber")));
								return true;
							}

							// Any stored flag is shown before it is overwritten.
							if (sql.getFlag(argID) != null) {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("setflagNote").replaceAll("%flag%", String.valueOf(sql.getFlag(argID)[0]))));
							}

							String date = new SimpleDateFormat("yyMMddHHmmss")
									.format(Calendar.getInstance().getTime());
							UUID senderUUID = Bukkit.getPlayer(sender.getName()).getUniqueId();

							// Stores the flag name with the setter's UUID and stamp; the display
							// methods read these back as flag columns 0, 1 and 2.
							sql.setFlag(argID, args[2], senderUUID, date);

							sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
									prefix + Main.plugin.getConfig().getString("setflagSuccess").replaceAll("%flag%", args[2])));
							return true;

						} else {
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
									prefix + Main.plugin.getConfig().getString("setflagNotValid").replaceAll("%flag%", args[2])));
							return true;
						}
					} else {
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
								prefix + Main.plugin.getConfig().getString("cannotUse")));
						return true;
					}
				}

				// DELETE

				if (args[0].equalsIgnoreCase("delete")) {

					// Without reports.delete the noPermDelete reply is sent.
					if (sender.hasPermission("reports.delete")) {

						// Deleting takes two steps: delete <ID> shows a preview, and delete <ID>
						// yes removes the report. With four or more arguments no branch returns,
						// so control leaves this block and reaches the unknownArgs reply at the
						// end.
						if (args.length == 1) {

							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("delete1")));
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("delete2")));
							return true;

						} else if (args.length == 2) {

							int argNum = 0;

							try {
								argNum = Integer.parseInt(args[1]);
							} catch (NumberFormatException e) {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("invalidID")));
								return true;
							}

							// IDs must be positive and no higher than the last ID; -1 from
							// getLastID means the database could not be read.
							if (argNum > 0) {

								int lastID = sql.getLastID();

								if (lastID != -1) {

									if (argNum > lastID) {
										sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("idNotInSystem").replaceAll("%max%", String.valueOf(lastID))));
										return true;
									}

								} else {
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("failedDB")));
									return true;
								}

								// checkID rejects gaps below the last ID before the preview is
								// drawn.
								if (!sql.checkID(argNum)) {
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("invalidID")));
									return true;
								}

								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("deleteConfirm")));

								// Preview only; nothing is deleted until the yes form is sent.
								displayIDReport(sender, argNum);

								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("deleteYes")));
								return true;


							} else {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("greater0")));
								return true;
							}

						} else if (args.length == 3) {

							int argNum = 0;

							try {
								argNum = Integer.parseInt(args[1]);
							} catch (NumberFormatException e) {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("invalidID")));
								return true;
							}

							// The yes form repeats the positive and upper-bound checks but does
							// not call checkID.
							if (argNum > 0) {

								int lastID = sql.getLastID();

								if (lastID != -1) {

									if (argNum > lastID) {
										sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("idNotInSystem").replaceAll("%max%", String.valueOf(lastID))));
										return true;
									}

								} else {
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("failedDB")));
									return true;
								}


								// Only yes deletes and only no cancels, both matched in any case;
								// any other third word gets unknownArgs.
								if (args[2].equalsIgnoreCase("yes")) {

									sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
											prefix + Main.plugin.getConfig().getString("deletingRecord").replaceAll("%ID%", String.valueOf(argNum))));
									try {
										// Any exception from the delete is reported as
										// deleteError, and the success text is not sent.
										sql.deleteReport(argNum);
									} catch (Exception e) {
										sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("deleteError")));
										return true;
									}

									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("deleteSuccess")));
									return true;

								} else if (args[2].equalsIgnoreCase("no")) {

									sender.sendMessage(
											ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("deleteCancel")));
									return true;

								} else {
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
											prefix + Main.plugin.getConfig().getString("unknownArgs")));
									return true;
								}

							} else {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
										prefix + Main.plugin.getConfig().getString("greater0")));
								return true;
							}

						}


					} else {
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
								prefix + Main.plugin.getConfig().getString("noPermDelete")));
						return true;
					}

				}

				// DELETE COMMENT

				if (args[0].equalsIgnoreCase("deletecomment") | args[0].equalsIgnoreCase("dc")
						| args[0].equalsIgnoreCase("removecomment") | args[0].equalsIgnoreCase("delcomment")) {

					// The four names are synonyms, gated by reports.delcomment. Four or more
					// arguments fall through to the final unknownArgs reply, as for delete.
					if (sender.hasPermission("reports.delcomment")) {

						if (args.length == 1) {

							sender.sendMessage(
									ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("deleteCom1")));
							sender.sendMessage(
									ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("deleteCom2")));
							return true;

						} else if (args.length == 2) {

							int argNum = 0;

							try {
								argNum = Integer.parseInt(args[1]);
							} catch (NumberFormatException e) {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("invalidID")));
								return true;
							}

							if (argNum > 0) {

								// Comment IDs have their own counter, so the bound is the last
								// comment ID rather than the last report ID.
								int lastID = sql.getLastCommentID();

								if (lastID != -1) {

									if (argNum > lastID) {
										sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("idNotInSystem").replaceAll("%max%", String.valueOf(lastID))));
										return true;
									}

								} else {
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("failedDB")));
									return true;
								}


								// A null first column means no comment exists with that ID.
								if (sql.getComment(argNum)[0] == null) {
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("invalidID")));
									return true;
								}

								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("deleteComConfirm")));

								// Shows the comment and the report it belongs to as the preview.
								displayComment(sender, argNum);

								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("deleteComTip")));
								return true;


							} else {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("greater0")));
								return true;
							}

						} else if (args.length == 3) {

							int argNum = 0;

							try {
								argNum = Integer.parseInt(args[1]);
							} catch (NumberFormatException e) {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("invalidID")));
								return true;
							}


							if (argNum > 0) {

								int lastID = sql.getLastCommentID();

								if (lastID != -1) {

									if (argNum > lastID) {
										sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("idNotInSystem").replaceAll("%max%", String.valueOf(lastID))));
										return true;
									}

								} else {
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("failedDB")));
									return true;
								}

								// yes and no are matched in any case; the yes form does not
								// recheck that the comment row exists.
								if (args[2].equalsIgnoreCase("yes")) {

									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("deleteCom").replaceAll("%ID%", String.valueOf(argNum))));

									try {
										// Any exception from the delete is reported as
										// deleteComError, and the success text is not sent.
										sql.deleteComment(argNum);
									} catch (Exception e) {
										sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("deleteComError")));
										return true;
									}

									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("deleteComSuccess")));
									return true;

								} else if (args[2].equalsIgnoreCase("no")) {

									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("deleteCancel")));
									return true;

								} else {
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("unknownArgs")));
									return true;
								}


							} else {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("greater0")));
								return true;
							}

						}


					} else {
						// Same %prefix% token form as the /report noPerm reply.
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("noPerm").replaceAll("%prefix%", prefix)));
						return true;
					}
				}

				// Reached by any args[0] that matches no subcommand, and by delete or delcomment
				// with four or more arguments.
				sender.sendMessage(
						ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("unknownArgs")));
				return true;

			} else {
				sender.sendMessage(
						ChatColor.translateAlternateColorCodes('&', prefix + Main.plugin.getConfig().getString("cannotUse")));
				return true;
			}
		}
		// Not one of this executor's commands; returning false lets Bukkit show that command's
		// usage.
		return false;
	}



	/**
	 * Renders the report at zero-based row i of getReport(reported), then its flag and comments;
	 * the view branch passes page - 1. These rows are {ID, reporter UUID, reason, stamp}, a
	 * different shape from the getIDReport rows used by displayIDReport. An i outside the rows
	 * throws, so callers check the page range first.
	 */
	public void displayReport(CommandSender sender, UUID reported, int i, int actualReport) {

		MySQL sql = new MySQL();
		String[][] reportOutput = sql.getReport(reported);

		String ID = reportOutput[i][0];
		// Comments are fetched by the row's report ID, which is parsed from its string column.
		String[][] commentOutput = sql.getComments(Integer.parseInt(ID));

		UUID reportedBy = UUID.fromString(reportOutput[i][1]);
		String reportReason = reportOutput[i][2];
		String dateOutput = reportOutput[i][3];

		String date = null;

		// Same stamp handling as the list: 12-character stamps are expanded from yyMMddHHmmss, and
		// any other value is used as stored.
		if (dateOutput.length() == 12) {
			DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			Date dateForm = null;
			try {
				dateForm = format.parse("20" + dateOutput);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			date = new Timestamp(dateForm.getTime()).toString();
		} else {
			date = dateOutput;
		}

		// Online lookup first, then the offline lookup by UUID, for the reporter's name.
		OfflinePlayer reporter = Bukkit.getPlayer(reportedBy);

		if (reporter == null) {
			reporter = Bukkit.getOfflinePlayer(reportedBy);
		}

		String reporterName = reporter.getName();

		sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("disRptBorder")));
		sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("disRptID").replaceAll("%ID%", String.valueOf(ID))));
		sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("disRptReported").replaceAll("%player%", String.valueOf(reporterName))));
		// Cutting the last five characters removes the :ss.0 of a Timestamp string, so a stored
		// date must be at least five characters long.
		sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("disRptDate").replaceAll("%date%", String.valueOf(date.substring(0, date.length() - 5)))));
		sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("disRptReason").replace("%reason%", String.valueOf(reportReason))));

		// Flag
		if (sql.getFlag(Integer.parseInt(ID))[0] == null) {
			sender.sendMessage(
					ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("disRptFlag1")));
		} else {
			String[] flag = sql.getFlag(Integer.parseInt(ID));
			UUID flagPlayer = UUID.fromString(flag[1]);
			OfflinePlayer flagSetter = Bukkit.getPlayer(flagPlayer);

			if (flagSetter == null) {
				flagSetter = Bukkit.getOfflinePlayer(flagPlayer);
			}

			String flagSetterName = flagSetter.getName();

			String flagDateOutput = flag[2];
			String flagDate = null;

			if (flagDateOutput.length() == 12) {
				DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
				Date dateForm = null;
				try {
					dateForm = format.parse("20" + flagDateOutput);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				flagDate = new Timestamp(dateForm.getTime()).toString();
			} else {
				flagDate = flagDateOutput;
			}

			// The flag date gets the same five-character trim as the report date.
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("disRptFlag2").replaceAll("%flag%", String.valueOf(flag[0])).replaceAll("%date%", String.valueOf(flagDate.substring(0, flagDate.length() - 5))).replaceAll("%player%", String.valueOf(flagSetterName))));
		}

		// See if there are any comments

		if (!(commentOutput == null | commentOutput.length == 0)) {
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("disRptCommentsFound").replaceAll("%number%", String.valueOf(commentOutput.length))));
			for (int count = 0; count < commentOutput.length; count++) {

				String commentID = commentOutput[count][0];
				UUID commenterUUID = UUID.fromString(commentOutput[count][2]);
				String comment = commentOutput[count][3];

				OfflinePlayer commenter = Bukkit.getPlayer(commenterUUID);
				if (commenter == null) {
					commenter = Bukkit.getOfflinePlayer(commenterUUID);
				}

				String commentPlayer = commenter.getName();

				String commentDateOutput = commentOutput[count][4];
				String commentDate = null;

				if (commentDateOutput.length() == 12) {
					DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
					Date dateForm = null;
					try {
						dateForm = format.parse("20" + commentDateOutput);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					commentDate = new Timestamp(dateForm.getTime()).toString();
				} else {
					commentDate = commentDateOutput;
				}

				// %comment% uses literal replace, so the comment text goes in unchanged, while the
				// other tokens use replaceAll.
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
						Main.plugin.getConfig().getString("disRptComments2")
								.replaceAll("%count%", String.valueOf(count + 1)).replaceAll("%ID%", commentID)
								.replaceAll("%date%", commentDate.substring(0, commentDate.length() - 5))
								.replaceAll("%player%", String.valueOf(commentPlayer)).replace("%comment%", comment)));
			}

		} else {
			sender.sendMessage(
					ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("disRptComments1")));
		}

		// The border line frames the report both above and below.
		sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("disRptBorder")));

	}



	/**
	 * Renders the report with the given ID from getIDReport, whose row is {ID, reported UUID,
	 * reporter UUID, reason, stamp}, then its flag and comments in the same layout as
	 * displayReport. For an ID with no row, the column reads fail with NullPointerException, which
	 * the view branch catches and shows as invalidID.
	 */
	public void displayIDReport(CommandSender sender, int ID) {

		MySQL sql = new MySQL();
		String[] reportOutput = sql.getIDReport(ID);

		// Unlike displayReport, both parties are resolved, because a lookup by ID does not already
		// know the reported player.
		UUID reported = UUID.fromString(reportOutput[1]);
		UUID reportedBy = UUID.fromString(reportOutput[2]);
		String reportReason = reportOutput[3];
		String dateOutput = reportOutput[4];

		String date = null;

		// Same 12-character stamp expansion and trim as the other display paths.
		if (dateOutput.length() == 12) {
			DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			Date dateForm = null;
			try {
				dateForm = format.parse("20" + dateOutput);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			date = new Timestamp(dateForm.getTime()).toString();
		} else {
			date = dateOutput;
		}

		OfflinePlayer reportedPlayer = Bukkit.getPlayer(reported);

		if (reportedPlayer == null) {
			reportedPlayer = Bukkit.getOfflinePlayer(reported);
		}

		OfflinePlayer reporter = Bukkit.getPlayer(reportedBy);

		if (reporter == null) {
			reporter = Bukkit.getOfflinePlayer(reportedBy);
		}

		String reportedName = reportedPlayer.getName();
		String reporterName = reporter.getName();

		sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("disRptBorder")));
		// The reported player's line is shown only here; displayReport's caller already names the
		// target.
		sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("disRptPlr").replaceAll("%player%", String.valueOf(reportedName))));
		sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("disRptReported").replaceAll("%player%", String.valueOf(reporterName))));
		sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("disRptDate").replaceAll("%date%", String.valueOf(date.substring(0, date.length() - 5)))));
		sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("disRptReason").replace("%reason%", reportReason)));

		// Flag
		if (sql.getFlag(ID)[0] == null) {
			sender.sendMessage(
					ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("disRptFlag1")));
		} else {
			String[] flag = sql.getFlag(ID);
			UUID flagPlayer = UUID.fromString(flag[1]);
			OfflinePlayer flagSetter = Bukkit.getPlayer(flagPlayer);

			if (flagSetter == null) {
				flagSetter = Bukkit.getOfflinePlayer(flagPlayer);
			}

			String flagSetterName = flagSetter.getName();

			String flagDateOutput = flag[2];
			String flagDate = null;

			if (flagDateOutput.length() == 12) {
				DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
				Date dateForm = null;
				try {
					dateForm = format.parse("20" + flagDateOutput);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				flagDate = new Timestamp(dateForm.getTime()).toString();
			} else {
				flagDate = flagDateOutput;
			}

			// The flag line shows its name, setter and date trimmed to the minute.
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("disRptFlag2").replaceAll("%flag%", String.valueOf(flag[0])).replaceAll("%date%", String.valueOf(flagDate.substring(0, flagDate.length() - 5))).replaceAll("%player%", String.valueOf(flagSetterName))));
		}

		// See if there are any comments

		String[][] commentOutput = sql.getComments(ID);

		// Comments are listed only when the query returns at least one row, numbered from 1.
		if (!(commentOutput == null | commentOutput.length == 0)) {
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("disRptCommentsFound").replaceAll("%number%", String.valueOf(commentOutput.length))));
			for (int count = 0; count < commentOutput.length; count++) {

				String commentID = commentOutput[count][0];
				UUID commenterUUID = UUID.fromString(commentOutput[count][2]);
				String comment = commentOutput[count][3];

				OfflinePlayer commenter = Bukkit.getPlayer(commenterUUID);
				if (commenter == null) {
					commenter = Bukkit.getOfflinePlayer(commenterUUID);
				}

				String commentPlayer = commenter.getName();

				String commentDateOutput = commentOutput[count][4];
				String commentDate = null;

				if (commentDateOutput.length() == 12) {
					DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
					Date dateForm = null;
					try {
						dateForm = format.parse("20" + commentDateOutput);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					commentDate = new Timestamp(dateForm.getTime()).toString();
				} else {
					commentDate = commentDateOutput;
				}

				// Same comment line format as displayReport, with literal substitution for the
				// comment text.
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
						Main.plugin.getConfig().getString("disRptComments2")
								.replaceAll("%count%", String.valueOf(count + 1)).replaceAll("%ID%", commentID)
								.replaceAll("%date%", commentDate.substring(0, commentDate.length() - 5))
								.replaceAll("%player%", String.valueOf(commentPlayer)).replace("%comment%", comment)));

			}

		} else {
			sender.sendMessage(
					ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("disRptComments1")));
		}

		sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("disRptBorder")));

	}

	/**
	 * Shows one comment by its ID from getComment, whose row is {comment ID, report ID, commenter
	 * UUID, text, stamp}, preceded by a line naming the report it belongs to. The deletecomment
	 * preview calls it after that branch has checked the row exists.
	 */
	public void displayComment(CommandSender sender, int ID) {

		MySQL sql = new MySQL();
		String[] commentArray = sql.getComment(ID);

		String comID = commentArray[0];
		String connectedID = commentArray[1];
		// Column 2 holds the commenter's UUID; column 1 is the report ID shown in the header line.
		UUID comUUID = UUID.fromString(commentArray[2]);
		String comText = commentArray[3];

		OfflinePlayer commenter = Bukkit.getPlayer(comUUID);

		if (commenter == null) {
			commenter = Bukkit.getOfflinePlayer(comUUID);
		}

		String commentPlayer = commenter.getName();

		String comDateOutput = commentArray[4];
		String comDate = null;

		// Same 12-character stamp expansion as the other display methods.
		if (comDateOutput.length() == 12) {
			DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			Date dateForm = null;
			try {
				dateForm = format.parse("20" + comDateOutput);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			comDate = new Timestamp(dateForm.getTime()).toString();
		} else {
			comDate = comDateOutput;
		}

		// Hard-coded text with fixed colours, not a config key.
		sender.sendMessage(prefix + "This comment is connected to report with ID " + ChatColor.RED + connectedID + ChatColor.GRAY + ":");

		// disRptComment is the single-comment format, without the %count% token used in the report
		// views.
		sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
				Main.plugin.getConfig().getString("disRptComment").replaceAll("%ID%", comID)
						.replaceAll("%date%", comDate.substring(0, comDate.length() - 5))
						.replaceAll("%player%", String.valueOf(commentPlayer)).replace("%comment%", comText)));
	}
}
