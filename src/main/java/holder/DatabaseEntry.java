package holder;

import java.util.LinkedList;

import org.ixrotor.android.kit.srs.db.AppDatabase;

/**
 * One registered database: its class, its migrations and, once built, the database.
 */
public final class DatabaseEntry {
    public Class databaseClass;
    public LinkedList migrations;
    public volatile AppDatabase database;
}
