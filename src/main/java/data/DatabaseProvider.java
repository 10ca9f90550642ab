package data;

import registry.DatabaseManager;

/**
 * Holds the app's database registry (App.getDatabase looks its databases up there).
 */
public final class DatabaseProvider {
    public static final DatabaseManager manager = new DatabaseManager();

    private DatabaseProvider() {
    }
}
