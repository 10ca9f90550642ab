/*
 * Plain data holder for one publish record: a platform id and name, a numeric record id and the
 * video id, each exposed through a getter and setter with no validation.
 */
package org.ixrotor.android.kit.srs.entities;

import org.ixrotor.android.kit.srs.framework.base.assistant.IKeep;

public class PublishInfo implements IKeep {
    private int platformId; //平台id
    private String platformName; //平台名字
    /**
     * Unlike the int platform id, this id is a long; it stays 0 until setId is called.
     */
    private long id;
    private String videoId; //视频id


    public long getId() {
        return id;
    }

    public int getPlatformId() {
        return platformId;
    }

    public String getPlatformName() {
        return platformName;
    }

    public String getVideoId() {
        return videoId;
    }


    public void setId(long id) {
        this.id = id;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

}
