package registry;

import holder.DatabaseEntry;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Room database classes by name; each entry caches its built database.
 */
public final class DatabaseManager {
    public final ConcurrentHashMap<String, DatabaseEntry> databases = new ConcurrentHashMap<>();

    /** Registers a database class (a RoomDatabase subclass) under a name; a known name is kept. */
    public void addDatabase(Class databaseClass, String name) {
        DatabaseEntry entry = new DatabaseEntry();
        entry.databaseClass = databaseClass;
        entry.migrations = new LinkedList();
        databases.putIfAbsent(name, entry);
    }
}
