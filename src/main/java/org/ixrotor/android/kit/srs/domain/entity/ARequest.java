/*
 * Abstract request entity that can carry a TUploadInfo and flatten its own fields into a string
 * map.
 */
package org.ixrotor.android.kit.srs.domain.entity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import org.ixrotor.android.kit.srs.domain.json.GsonProvider;
import org.ixrotor.android.kit.srs.inter.NotConfuseInterface;

public abstract class ARequest implements NotConfuseInterface {

    private TUploadInfo uploadInfo;
    
    public ARequest() {
    }

    public TUploadInfo getUploadInfo() {
        return uploadInfo;
    }

    public void setUploadInfo(TUploadInfo uploadInfo) {
        this.uploadInfo = uploadInfo;
    }

    /**
     * Serializes with the shared Gson, which reads the runtime class so subclass fields are
     * included, then reads the tree back as a string map; the anonymous TypeToken subclass keeps
     * the generic type that erasure would otherwise drop.
     */
    public Map<String, String> toMap() {
        Gson gson = GsonProvider.getInstance().getGson();
        JsonElement jsonElment = gson.toJsonTree(this);

        Type type = new TypeToken<Map<String, String>>() {
        }.getType();  
        return (Map<String, String>) GsonProvider.getInstance().fromJson(jsonElment, type);
    }
    
}
