/*
 * App's onCreate clears HexUtils.debug before super.onCreate and installs logging StrictMode
 * policies only if the flag is true afterwards. getDatabase lazily builds the AppDatabase
 * registered as "db_app" in DatabaseProvider.manager. It copies the entry's migrations into a
 * MigrationContainer, builds a Room DatabaseConfiguration, loads the generated _Impl class by
 * reflection and calls init on it. It then matches required auto migration specs and type
 * converters against the config, copies settings onto AppDatabase's own fields and stores the
 * result in the entry, so later calls return the cached instance.
 */
package org.ixrotor.android.kit.srs.app;

import android.app.ActivityManager;
import android.content.Context;
import android.os.StrictMode;

import app.base.App2;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.room.AutoClosingRoomOpenHelper;
import androidx.room.DatabaseConfiguration;
import androidx.room.RoomDatabase;
import androidx.room.SQLiteCopyOpenHelper;
import androidx.room.migration.Migration;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import data.DatabaseProvider;

import holder.DatabaseEntry;

import java.util.ArrayDeque;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.ixrotor.android.kit.srs.db.AppDatabase;

import registry.DatabaseManager;

import app.util.HexUtils;

public class App extends App2 {

  public final static int DEFAULT_VALUE = 0;

  public App() {
    items = new HashSet<>();
    active = false;
  }

  @Override
  public final void onCreate() {
    // The flag is forced off first, so the check after super.onCreate sees true only if something
    // during super.onCreate sets it again.
    HexUtils.debug = false;
    super.onCreate();
    if (HexUtils.debug) {
      // Both policies use penaltyLog, so violations are logged rather than crashing the app.
      StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
          .detectDiskReads()
          .detectDiskWrites()
          .detectNetwork()
          .penaltyLog()
          .build());

      StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
          .detectAll()
          .detectActivityLeaks()
          .penaltyLog()
          .build());
    }
  }

  /**
   * Builds the database registered as "db_app" on first use and caches it in its registry entry;
   * synchronized, so callers on several threads get the one instance.
   */
  public static synchronized AppDatabase getDatabase() {
    DatabaseManager manager = DatabaseProvider.manager;
    // App2.instance is cast to App, so an instance of another App2 subclass throws
    // ClassCastException; a null instance is caught by the context check further down.
    Context context = (App) App2.instance;
    DatabaseEntry entry = manager.databases.get("db_app");
    AppDatabase database = null;
    // With no registered entry, database stays null and the method returns null instead of
    // throwing.
    if (entry == null) {
      String.format("can not find database class who's name is [%1s] ,please make sure call 'addDatabase(dbclass,[%2s])' to add the database class",
          "db_app", "db_app");
    } else {
      database = entry.database;
      if (database == null) {
        Class databaseClass = entry.databaseClass;
        RoomDatabase.MigrationContainer migrationContainer = new RoomDatabase.MigrationContainer();
        LinkedList migrations = entry.migrations;
        // A null or empty migration list leaves the container empty; otherwise every entry is
        // added in list order.
        if (migrations != null) {
          int size = migrations.size();
          if (size > 0) {
            Migration[] migrationArray = new Migration[size];
            migrations.toArray(migrationArray);
            new HashSet<>();
            if (size > 0) {
              migrationContainer.addMigrations(migrationArray);
            }
          }
        }
        if (context == null) {
          throw new IllegalArgumentException("Cannot provide null context for the database.");
        }
        if (databaseClass == null) {
          throw new IllegalArgumentException("Must provide an abstract class that extends RoomDatabase");
        }
        // One IO executor serves as both the query and the transaction executor. The two empty
        // lists at the end of the constructor become config.typeConverters and
        // config.autoMigrationSpecs, which the checks below read.
        Executor ioExecutor = ArchTaskExecutor.getIOThreadExecutor();
        FrameworkSQLiteOpenHelperFactory openHelperFactory = new FrameworkSQLiteOpenHelperFactory();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Write-ahead logging is turned on below unless the device is low on RAM.
        DatabaseConfiguration config = new DatabaseConfiguration(context, "db_app", openHelperFactory, migrationContainer, null, false,
            activityManager != null && !activityManager.isLowRamDevice() ? RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING : RoomDatabase.JournalMode.TRUNCATE,
            ioExecutor, ioExecutor, null, true, false, null, null, null, null, null, Collections.emptyList(), Collections.emptyList());
        // Builds the generated class name. Example: org.ixrotor.android.kit.srs.db.AppDatabase gives
        // "AppDatabase_Impl"; a nested Outer.Inner gives "Outer_Inner_Impl".
        String packageName = databaseClass.getPackage().getName();
        String canonicalName = databaseClass.getCanonicalName();
        String implName = (!packageName.isEmpty() ? canonicalName.substring(packageName.length() + 1) : canonicalName)
            .replace('.', '_') + "_Impl";
        Object instance;
        try {
          // An empty package loads the bare implName. The class is initialised and created through
          // its no-arg constructor, and each reflection failure is rethrown as a RuntimeException
          // naming the database class.
          instance = Class.forName(packageName.isEmpty() ? implName : packageName + "." + implName, true,
              databaseClass.getClassLoader()).newInstance();
        } catch (ClassNotFoundException ex) {
          throw new RuntimeException("cannot find implementation for " + databaseClass.getCanonicalName() + ". "
              + implName + " does not exist");
        } catch (IllegalAccessException ex) {
          throw new RuntimeException("Cannot access the constructor" + databaseClass.getCanonicalName());
        } catch (InstantiationException ex) {
          throw new RuntimeException("Failed to create an instance of " + databaseClass.getCanonicalName());
        }
        // The cast requires the generated class to extend AppDatabase, as AppDatabase_Impl does.
        database = (AppDatabase) instance;
        // RoomDatabase.init creates the open helper; it must exist before the unwrapping and the
        // write-ahead logging call below.
        database.init(config);
        // AppDatabase keeps its own openHelper field, which its transaction checks read, so it is
        // copied from RoomDatabase after init.
        database.openHelper = database.getOpenHelper();
        Set requiredSpecs = database.getRequiredAutoMigrationSpecs();
        BitSet usedSpecs = new BitSet();
        Iterator specIterator = requiredSpecs.iterator();
        List specs;
        // Each required spec class must match an instance in config.autoMigrationSpecs. The search runs from the
        // end, so the last matching instance wins, and its index is marked in usedSpecs.
        while (true) {
          boolean hasNext = specIterator.hasNext();
          int foundIndex = -1;
          specs = config.autoMigrationSpecs;
          if (!hasNext) {
            break;
          }
          Class specClass = (Class) specIterator.next();
          for (int index = specs.size() - 1; index >= 0; index--) {
            if (specClass.isAssignableFrom(specs.get(index).getClass())) {
              usedSpecs.set(index);
              foundIndex = index;
              break;
            }
          }
          if (foundIndex < 0) {
            throw new IllegalArgumentException("A required auto migration spec (" + specClass.getCanonicalName()
                + ") is missing in the database configuration.");
          }
          HashMap specMap = database.autoMigrationSpecs;
          // Stores the matched instance under the required class; this map is what
          // getAutoMigrations receives below.
          specMap.put(specClass, specs.get(foundIndex));
        }
        // Every supplied spec must have been matched. Example: two specs supplied and one
        // required, matched at index 1, leave index 0 clear and throw.
        for (int index = specs.size() - 1; index >= 0; index--) {
          if (!usedSpecs.get(index)) {
            throw new IllegalArgumentException("Unexpected auto migration specs found. Annotate AutoMigrationSpec implementation with @ProvidedAutoMigrationSpec annotation or remove this spec from the builder.");
          }
        }
        Iterator migrationIterator = database.getAutoMigrations(database.autoMigrationSpecs).iterator();
        while (migrationIterator.hasNext()) {
          Migration autoMigration = (Migration) migrationIterator.next();
          // An auto migration is skipped when the container already holds a migration for the same
          // start and end version, so registered migrations take precedence.
          if (!config.migrationContainer.contains(autoMigration.startVersion, autoMigration.endVersion)) {
            config.migrationContainer.addMigrations(autoMigration);
          }
        }
        // Finds a SQLiteCopyOpenHelper anywhere in the helper's wrapper chain; if one is present, it
        // receives the config.
        SQLiteCopyOpenHelper copyOpenHelper = (SQLiteCopyOpenHelper) AppDatabase.unwrapOpenHelper(SQLiteCopyOpenHelper.class, database.openHelper);
        if (copyOpenHelper != null) {
          copyOpenHelper.setDatabaseConfiguration(config);
        }
        AutoClosingRoomOpenHelper autoClosingOpenHelper = (AutoClosingRoomOpenHelper) AppDatabase.unwrapOpenHelper(AutoClosingRoomOpenHelper.class, database.openHelper);
        // WAL is enabled on the helper exactly when the journal mode chosen above is
        // WRITE_AHEAD_LOGGING.
        boolean writeAheadLogging = config.journalMode == RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING;
        database.openHelper.setWriteAheadLoggingEnabled(writeAheadLogging);
        database.callbacks = null;
        // These fields feed AppDatabase's overrides: queryExecutor runs tracker refreshes, and
        // allowMainThreadQueries set to false makes assertNotMainThread throw on the main thread.
        database.queryExecutor = config.queryExecutor;
        new ArrayDeque<>();
        database.allowMainThreadQueries = false;
        Map requiredConverters = database.getRequiredTypeConverters();
        BitSet usedConverters = new BitSet();
        Iterator converterIterator = requiredConverters.entrySet().iterator();
        List converters;
        // Each converter class listed for a DAO is matched from the end of config.typeConverters. A DAO with an
        // empty list needs no converter.
        while (true) {
          boolean hasNext = converterIterator.hasNext();
          converters = config.typeConverters;
          if (!hasNext) {
            break;
          }
          Map.Entry converterEntry = (Map.Entry) converterIterator.next();
          Class daoClass = (Class) converterEntry.getKey();
          for (Class converterClass : (List<Class>) converterEntry.getValue()) {
            int index = converters.size() - 1;
            while (true) {
              if (index < 0) {
                index = -1;
                break;
              }
              if (converterClass.isAssignableFrom(converters.get(index).getClass())) {
                usedConverters.set(index);
                break;
              }
              index--;
            }
            // Example: if converters holds only one instance of an unrelated class, index ends at
            // -1 and this throws. With AppDatabase_Impl every required list is empty, so this loop
            // body never runs.
            if (index < 0) {
              throw new IllegalArgumentException("A required type converter (" + converterClass + ") for "
                  + daoClass.getCanonicalName() + " is missing in the database configuration.");
            }
            // The instance is keyed by the required class, so a class listed for two DAOs maps to
            // one instance.
            database.typeConverters.put(converterClass, converters.get(index));
          }
        }
        // Converters that no DAO requires are rejected, so config.typeConverters must hold only required ones.
        for (int index = converters.size() - 1; index >= 0; index--) {
          if (!usedConverters.get(index)) {
            Object converter = converters.get(index);
            throw new IllegalArgumentException("Unexpected type converter " + converter
                + ". Annotate TypeConverter class with @ProvidedTypeConverter annotation or remove this converter from the builder.");
          }
        }
        // Caching in the entry lets later calls skip the build and return the stored instance.
        entry.database = database;
        return database;
      }
    }
    return database;
  }
}
