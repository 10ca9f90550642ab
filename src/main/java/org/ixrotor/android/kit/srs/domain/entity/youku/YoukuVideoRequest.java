/*
 * Holds one upload's form values as nullable private fields with getters and setters. Nothing here
 * validates them. HttpDataSource reads getFilePath, getClientId and getAccessToken directly, and
 * also reads the inherited getUploadInfo. That TUploadInfo object is what carries progress back to
 * the list.
 */
package org.ixrotor.android.kit.srs.domain.entity.youku;

import org.ixrotor.android.kit.srs.domain.entity.ARequest;

/**
 * What the publish form hands on for a Youku upload; YoukuCreateVideoRequest is built from it.
 * clientId and accessToken are filled by the uploader's account, not by the form.
 */
public class YoukuVideoRequest extends ARequest {
    /**
     * Read by the commit step together with accessToken. Neither field has a setter in this class.
     */
    private String clientId;
    private String accessToken;
    /**
     * The upload hashes and reads the file at this path. The same string is the key under which
     * VideoManager finds and updates the item.
     */
    private String filePath;
    private String title;
    private String tags;
    private String category;
    private String description;
    private String publicType;
    private String watchPassword;
    private String copyrightType;
    private String md5;

    public String getClientId() {
        return clientId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPublicType() {
        return publicType;
    }

    public void setPublicType(String publicType) {
        this.publicType = publicType;
    }

    public String getWatchPassword() {
        return watchPassword;
    }

    public void setWatchPassword(String watchPassword) {
        this.watchPassword = watchPassword;
    }

    public String getCopyrightType() {
        return copyrightType;
    }

    public void setCopyrightType(String copyrightType) {
        this.copyrightType = copyrightType;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
