/*
 * Bukkit plugin entry point that publishes its instance statically, binds the report commands and
 * opens report storage on enable, then closes that storage on disable only if a MySQL connection
 * exists.
 */
package space.belnovik;

import java.sql.Connection;
import java.sql.SQLException;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class Main extends JavaPlugin
{
    public static Plugin plugin;

    @Override
    public void onEnable()
    {
        plugin = this;
        saveDefaultConfig();

        // Both commands must be declared in plugin.yml, or getCommand returns null here.
        this.getCommand("report").setExecutor(new Reports());
        this.getCommand("reports").setExecutor(new Reports());
        MySQL SQL = new MySQL();
        SQL.setupReports();
    }

    @Override
    public void onDisable()
    {
        MySQL SQL = new MySQL();
        Connection con = MySQL.db;
        // Skips closing when no connection was ever opened.
        if (con == null) return;

        try
        {
            if (con.isValid(5) || con != null)
                SQL.closeReports();
        }
        catch (SQLException e) { e.printStackTrace(); }
    }

    public static void registerEvents(Plugin plugin, Listener... listeners)
    {
            // An empty listener list registers nothing.
            for (Listener listener : listeners)
            {
                Bukkit.getServer().getPluginManager().registerEvents(listener, plugin);
            }
    }

    public static Plugin getPlugin()
    {
        return plugin;
    }
}
