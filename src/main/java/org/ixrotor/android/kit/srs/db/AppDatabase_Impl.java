package org.ixrotor.android.kit.srs.db;

import android.content.Context;

import app.misc.PayloadHolder;

import d3.c_2;
import d3.j_2;
import d3.x_2;

import data.AppComponents;

import h3.b_2;
import h3.d_2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {

  public volatile AppComponents autoCloser;

  @Override
  public final j_2 createInvalidationTracker() {
    // No shadow tables or views; the tracker watches only "publish_info".
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    return new j_2(this, shadowTablesMap, viewTables,
        "publish_info");
  }

  @Override
  public final d_2 createOpenHelper(final c_2 config) {
    final d3.x_2
        _openCallback = new d3.x_2(config, new PayloadHolder(this));
    final Context context = config.b;
    // The check happens before the factory in config.a is ever called.
    if (context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    String name = config.c;
    b_2 configuration
        = new b_2();
    configuration.a = context;
    configuration.b = name;
    configuration.c = _openCallback;
    configuration.d = false;
    d_2 result = config.a.f(configuration);
    return result;
  }

  @Override
  public final List<m.b_2> getAutoMigrationSpecs() {
    return Arrays.asList();
  }

  @Override
  public final Set<Class<?>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<?>> _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
    // AppComponents needs no converters, so nothing in config.e gets marked and App rejects any
    // converter supplied there.
    _typeConvertersMap.put(AppComponents.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final AppComponents getAutoCloser() {
    // Double-checked locking: the volatile field makes the lock-free read see a fully built
    // instance, and the re-check under the lock keeps one AppComponents per database.
    if (autoCloser != null) {
      return autoCloser;
    } else {
      synchronized(this) {
        if (autoCloser == null) {
          autoCloser = new AppComponents(this);
        }
        return autoCloser;
      }
    }
  }

}
