package org.ixrotor.android.kit.srs.domain.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/** The shared Gson of the old entities: only their @Expose fields are read and written. */
public final class GsonProvider {
    private static final GsonProvider INSTANCE = new GsonProvider();

    private final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public static GsonProvider getInstance() {
        return INSTANCE;
    }

    public Gson getGson() {
        return gson;
    }

    public Object fromJson(JsonElement json, Type type) {
        return gson.fromJson(json, type);
    }
}
