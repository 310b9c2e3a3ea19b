/*
 * Opens one JDBC connection to H2, SQLite or MySQL as chosen by "database.type", creates the
 * player_stats and games tables if absent, and reads and writes per-player stats. init must run
 * before the stats methods; until a connection exists they return null or do nothing. SQL errors
 * in those methods are printed and swallowed rather than thrown.
 */
package fr.jalravik.cf.managers;

import fr.jalravik.cf.CoinFlip;
import fr.jalravik.cf.models.PlayerStats;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;

public class DatabaseManager {

    private final CoinFlip plugin;
    private Connection connection;

    public DatabaseManager(CoinFlip plugin) {
        this.plugin = plugin;
    }

    public void init() throws SQLException {
        // The type is compared in lower case, so "MySQL" and "mysql" both match; any unrecognised
        // value falls back to H2.
        String type = plugin.getConfigManager().getDatabaseType().toLowerCase();

        if (type.equals("sqlite")) {
            connectSQLite();
        } else if (type.equals("mysql")) {
            connectMySQL();
        } else {
            // Default to H2
            connectH2();
        }

        // Tables are created on every start; IF NOT EXISTS keeps existing data.
        createTables();
    }

    private void connectH2() throws SQLException {
        try {
            File db = new File(plugin.getDataFolder(), "data");
            // Creates the plugin's data folder, the parent of "data", so the H2 files can be
            // written under it.
            db.getParentFile().mkdirs();
            String path = new File(plugin.getDataFolder(), "data/coinflips").getAbsolutePath();
            // AUTO_SERVER lets more than one process open the same file, and MODE=MYSQL makes H2
            // accept MySQL-style SQL.
            String url = "jdbc:h2:" + path + ";AUTO_SERVER=TRUE;MODE=MYSQL";
            // Loading the driver registers it: DriverManager does not look inside the plugin jar.
            Class.forName("org.h2.Driver");
            connection = DriverManager.getConnection(url, "", "");
        } catch (ClassNotFoundException e) {
            throw new SQLException("H2 driver not found", e);
        }
    }

    private void connectSQLite() throws SQLException {
        File dbFile = new File(plugin.getDataFolder(), "coinflips.db");
        // The parent is the plugin's data folder, created if missing so the SQLite file can be
        // written.
        dbFile.getParentFile().mkdirs();
        String url = "jdbc:sqlite:" + dbFile.getAbsolutePath();
        connection = DriverManager.getConnection(url);
    }

    private void connectMySQL() throws SQLException {
        FileConfiguration cfg = plugin.getFileManager().getConfig();
        String host = cfg.getString("database.host", "localhost");
        int port = cfg.getInt("database.port", 3306);
        String dbName = cfg.getString("database.name", "coinflips");
        String user = cfg.getString("database.user", "root");
        String pass = cfg.getString("database.password", "");

        // Host, port and database name fill the URL, while user and password go in as separate
        // arguments.
        String url = String.format("jdbc:mysql://%s:%d/%s?useSSL=false&serverTimezone=UTC", host, port, dbName);
        connection = DriverManager.getConnection(url, user, pass);
    }

    private void createTables() throws SQLException {
        String playerStats = "CREATE TABLE IF NOT EXISTS player_stats (" +
                "player_uuid VARCHAR(36) PRIMARY KEY, " +
                "player_name TEXT, " +
                "wins INTEGER, " +
                "losses INTEGER, " +
                "total_bet REAL, " +
                "total_won REAL)";

        String games = "CREATE TABLE IF NOT EXISTS games (" +
                "game_id VARCHAR(64) PRIMARY KEY, " +
                "creator_uuid VARCHAR(36), " +
                "opponent_uuid VARCHAR(36), " +
                "bet REAL, " +
                "state TEXT, " +
                "created_at BIGINT, " +
                "started_at BIGINT, " +
                "creator_won BOOLEAN)";

        // Both statements share one Statement, closed by the try-with-resources even if the second
        // fails.
        try (Statement st = connection.createStatement()) {
            st.execute(playerStats);
            st.execute(games);
        }
    }

    public PlayerStats loadStats(UUID playerId, String playerName) {
        if (connection == null) {
            return null;
        }

        String sql = "SELECT player_name, wins, losses, total_bet, total_won FROM player_stats WHERE player_uuid = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, playerId.toString());
            try (ResultSet rs = ps.executeQuery()) {
                // Only the first row is read; player_uuid is the primary key, so there is at most
                // one.
                if (rs.next()) {
                    PlayerStats stats = new PlayerStats(playerId, rs.getString("player_name"));
                    long wins = rs.getLong("wins");
                    long losses = rs.getLong("losses");
                    stats.setTotalBet(rs.getDouble("total_bet"));
                    stats.setTotalWon(rs.getDouble("total_won"));

                    // Counts are restored by replaying wins/losses of 0, which leaves the totals as set
                    for (int i = 0; i < wins; i++) stats.recordWin(0.0, "");
                    for (int i = 0; i < losses; i++) stats.recordLoss(0.0, "");

                    stats.setPlayerName(rs.getString("player_name"));
                    return stats;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Null means no row, no connection or an SQL error; the caller cannot tell these apart.
        return null;
    }

    public void saveStats(PlayerStats stats) {
        if (connection == null) return;

        String update = "UPDATE player_stats SET player_name = ?, wins = ?, losses = ?, total_bet = ?, total_won = ? WHERE player_uuid = ?";
        try (PreparedStatement ps = connection.prepareStatement(update)) {
            ps.setString(1, stats.getPlayerName());
            ps.setLong(2, stats.getWins());
            ps.setLong(3, stats.getLosses());
            ps.setDouble(4, stats.getTotalBet());
            ps.setDouble(5, stats.getTotalWon());
            ps.setString(6, stats.getPlayerId().toString());

            // Update first, and insert only when no row matched, so a player's row is created on
            // the first save and replaced afterwards.
            int changed = ps.executeUpdate();
            if (changed == 0) {
                String insert = "INSERT INTO player_stats (player_uuid, player_name, wins, losses, total_bet, total_won) VALUES (?, ?, ?, ?, ?, ?)";
                try (PreparedStatement ps2 = connection.prepareStatement(insert)) {
                    ps2.setString(1, stats.getPlayerId().toString());
                    ps2.setString(2, stats.getPlayerName());
                    ps2.setLong(3, stats.getWins());
                    ps2.setLong(4, stats.getLosses());
                    ps2.setDouble(5, stats.getTotalBet());
                    ps2.setDouble(6, stats.getTotalWon());
                    ps2.executeUpdate();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call before init or after a failed connect, since a null connection is skipped.
     */
    public void close() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

}
