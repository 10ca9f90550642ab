/*
 * Implements AppDatabase for one table, publish_info, keyed by video_id and platform_id.
 * createOpenHelper wraps a RoomOpenHelper delegate that creates, drops and checks that table. When
 * the database opens, the delegate stores it and starts the invalidation tracker, which watches
 * only publish_info. The required-spec and auto-migration methods return nothing, and the
 * converter map lists PublishInfoDao with no converters, which App.getDatabase checks its config
 * against. The DAO is built lazily, once per database.
 */
package org.ixrotor.android.kit.srs.db;

import android.content.Context;

import app.misc.PayloadHolder;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.data.PublishInfoDao;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {

  /** Stamps the schema in room_master_table (the generated hash was lost; any fixed value serves). */
  public static final String IDENTITY_HASH = "publish_info_v1_video_id_platform_id";

  public volatile PublishInfoDao publishInfoDao;

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: no shadow tables or views map onto publish_info.
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, shadowTablesMap, viewTables,
        "publish_info");
  }

  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // The holder (mode 9) carries the schema version (1) and validatePublishInfo checks the table.
    final PayloadHolder _holder = new PayloadHolder(this);
    // The same IDENTITY_HASH is passed as both the identity hash and the legacy hash, so a file
    // stamped with a different hash is rejected when opened.
    final RoomOpenHelper
        _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(_holder.size) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // IF NOT EXISTS makes a repeated call harmless; the two-column primary key allows one row
        // per (video_id, platform_id) pair.
        db.execSQL("CREATE TABLE IF NOT EXISTS `publish_info` (`video_id` TEXT NOT NULL, `platform_id` INTEGER NOT NULL, PRIMARY KEY(`video_id`, `platform_id`))");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `publish_info`");
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // Both RoomDatabase's mDatabase and AppDatabase.database point at the same open db before
        // the tracker is initialised on it.
        mDatabase = database = db;
        internalInitInvalidationTracker(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        return PayloadHolder.validatePublishInfo(db);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final Context context = config.context;
    // The check happens before the factory in config.sqliteOpenHelperFactory is ever called.
    if (context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    String name = config.name;
    SupportSQLiteOpenHelper.Configuration configuration
        = new SupportSQLiteOpenHelper.Configuration(context, name, _openCallback, false, false);
    // The factory comes from config; App passes a FrameworkSQLiteOpenHelperFactory.
    return config.sqliteOpenHelperFactory.create(configuration);
  }

  @Override
  public final List<Migration> getAutoMigrations(final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // There are no auto migrations, so App adds none to the migration container.
    return Arrays.asList();
  }

  @Override
  public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // An empty set means App's spec loop finds nothing to match, and config must carry no specs.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
    // PublishInfoDao needs no converters, so nothing in config.typeConverters gets marked and App rejects any
    // converter supplied there.
    _typeConvertersMap.put(PublishInfoDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final PublishInfoDao getPublishInfoDao() {
    // Double-checked locking: the volatile field makes the lock-free read see a fully built
    // instance, and the re-check under the lock keeps one PublishInfoDao per database.
    if (publishInfoDao != null) {
      return publishInfoDao;
    } else {
      synchronized(this) {
        if (publishInfoDao == null) {
          publishInfoDao = new PublishInfoDao(this);
        }
        return publishInfoDao;
      }
    }
  }

  @Override
  public final void clearAllTables() {
    // Throws on the main thread, since App leaves allowMainThreadQueries false.
    assertNotMainThread();
    final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
    try {
      // If the delete throws, setTransactionSuccessful is skipped and endTransaction in the
      // finally block rolls the delete back.
      beginTransaction();
      _db.execSQL("DELETE FROM `publish_info`");
      setTransactionSuccessful();
    } finally {
      endTransaction();
    }
  }
}
