/*
 * Extends RoomDatabase with its own copies of openHelper, queryExecutor, callbacks and
 * allowMainThreadQueries, which App.getDatabase fills after init. The overridden thread and
 * transaction checks and endTransactionAndRefreshTracker read these copies. It also supplies
 * unwrapOpenHelper for walking wrapped helpers, plus empty defaults for required converters, auto
 * migration specs and auto migrations, which the generated subclass overrides.
 */
package org.ixrotor.android.kit.srs.db;

import android.os.Looper;

import androidx.room.DatabaseConfiguration;
import androidx.room.DelegatingOpenHelper;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.data.PublishInfoDao;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class AppDatabase extends RoomDatabase {
  /**
   * Set to the opened database by AppDatabase_Impl's onOpen callback; volatile, so other threads
   * see the assignment.
   */
  public volatile SupportSQLiteDatabase database;
  public SupportSQLiteOpenHelper openHelper;
  public List callbacks;
  public boolean allowMainThreadQueries;

  public final ReentrantReadWriteLock transactionLock = new ReentrantReadWriteLock();

  public final ThreadLocal suspendingTransactionId = new ThreadLocal<>();

  public final Map synchronizedCache =
      Collections.synchronizedMap(new HashMap<>());

  public Executor queryExecutor;

  /**
   * The tracker RoomDatabase's constructor made through createInvalidationTracker.
   */
  public final InvalidationTracker invalidationTracker =
      getInvalidationTracker();

  /**
   * Filled by App.getDatabase with converter instances keyed by the class a DAO requires.
   */
  public final HashMap<Class<?>, Object> typeConverters = new HashMap<>();

  public final HashMap autoMigrationSpecs = new HashMap<>();

  /**
   * Returns openHelper if it is a klass. While the helper is a DelegatingOpenHelper, it recurses on
   * the result of getDelegate(). Returns null once neither applies.
   */
  public static Object unwrapOpenHelper(final Class<?> klass, final SupportSQLiteOpenHelper openHelper) {
    // Example: a DelegatingOpenHelper wrapping a SQLiteCopyOpenHelper, asked for
    // SQLiteCopyOpenHelper, fails this test, recurses once and returns the inner helper. A null
    // helper matches neither branch and yields null.
    if (klass.isInstance(openHelper)) {
      return openHelper;
    } else if (openHelper instanceof DelegatingOpenHelper) {
      return unwrapOpenHelper(klass, ((DelegatingOpenHelper) openHelper).getDelegate());
    } else {
      return null;
    }
  }

  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    return Collections.emptyMap();
  }

  public abstract PublishInfoDao getPublishInfoDao();

  @Override
  public final void assertNotMainThread() {
      // App.getDatabase sets this to false, so the thread check below decides.
      if (allowMainThreadQueries) {
          return;
      }
      // Off the main thread the call returns; on it, the method throws.
      if (!Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
          return;
      }
      throw new IllegalStateException("Cannot access database on the main thread since it may potentially lock the UI for a long period of time.");
  }

  @Override
  public final void assertNotSuspendingTransaction() {
    // Throws only when this thread holds a suspendingTransactionId and the database is not in a
    // transaction.
    if (!openHelper.getWritableDatabase().inTransaction() && suspendingTransactionId.get() != null) {
      throw new IllegalStateException(
          "Cannot access database on a different coroutine"
              + " context inherited from a suspending transaction.");
    }
  }

  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return Collections.emptySet();
  }

  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Collections.emptyList();
  }

  public final void endTransactionAndRefreshTracker() {
    // Ends one nesting level. inTransaction stays true until the outermost transaction ends, so
    // only that end schedules a refresh.
    openHelper.getWritableDatabase().endTransaction();
    if (!openHelper.getWritableDatabase().inTransaction()) {
      InvalidationTracker tracker = invalidationTracker;
      // Schedules the tracker's refresh only if one is not already pending.
      if (tracker.getPendingRefresh().compareAndSet(false, true)) {
        // The refresh runs on queryExecutor, which App.getDatabase sets to the IO executor.
        queryExecutor.execute(tracker.refreshRunnable);
      }
    }
  }
  public abstract InvalidationTracker createInvalidationTracker();
  public abstract SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config);


}
