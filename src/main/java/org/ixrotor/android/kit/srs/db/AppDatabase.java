package org.ixrotor.android.kit.srs.db;

import android.os.Looper;

import d3.c_2;
import d3.j_2;

import data.AppComponents;

import h3.a_2;
import h3.d_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class AppDatabase {
  public volatile a_2 database;
  public d_2 openHelper;
  public List callbacks;
  public boolean allowMainThreadQueries;

  public final ReentrantReadWriteLock transactionLock = new ReentrantReadWriteLock();

  public final ThreadLocal suspendingTransactionId = new ThreadLocal<>();

  public final Map synchronizedCache =
      Collections.synchronizedMap(new HashMap<>());

  public Executor queryExecutor;

  /**
   * Runs during field initialization, before any subclass constructor body, so an override must
   * not read the subclass's own fields.
   */
  public final j_2 invalidationTracker =
      createInvalidationTracker();

  public final HashMap<Class<?>, Object> typeConverters = new HashMap<>();

  public final HashMap autoMigrationSpecs = new HashMap<>();

  /**
   * Returns openHelper if it is a klass. While the helper is a d3.d_2, it recurses on the result
   * of v(). Returns null once neither applies.
   */
  public static Object unwrapOpenHelper(final Class<?> klass, final d_2 openHelper) {
    if (klass.isInstance(openHelper)) {
      return openHelper;
    } else if (openHelper instanceof d3.d_2) {
      return unwrapOpenHelper(klass, ((d3.d_2) openHelper).v());
    } else {
      return null;
    }
  }

  /**
   * The empty defaults mean App accepts no converters or specs in the config unless a subclass
   * overrides these.
   */
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    return Collections.emptyMap();
  }

  public abstract AppComponents getAutoCloser();

  /**
   * Throws only on the main thread, and only while allowMainThreadQueries is false.
   */
  public final void assertNotMainThread() {
      if (allowMainThreadQueries) {
          return;
      }
      if (!Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
          return;
      }
      throw new IllegalStateException("Cannot access database on the main thread since it may potentially lock the UI for a long period of time.");
  }

  public final void assertNotSuspendingTransaction() {
    // Throws only when this thread holds a suspendingTransactionId and openHelper.J().x() is
    // false.
    if (!openHelper.J().x() && suspendingTransactionId.get() != null) {
      throw new IllegalStateException(
          "Cannot access database on a different coroutine"
              + " context inherited from a suspending transaction.");
    }
  }

  public Set<Class<?>> getRequiredAutoMigrationSpecs() {
    return Collections.emptySet();
  }

  public List<m.b_2> getAutoMigrationSpecs() {
    return Collections.emptyList();
  }

  public final void refreshInvalidationTracker() {
    openHelper.J().f();
    if (!openHelper.J().x()) {
      j_2 tracker = invalidationTracker;
      // Schedules the tracker's refresh only if one is not already pending.
      if (tracker.e.compareAndSet(false, true)) {
        tracker.d.queryExecutor.execute(tracker.k);
      }
    }
  }
  public abstract j_2 createInvalidationTracker();
  public abstract d_2 createOpenHelper(c_2 config);


}
