/*
 * Builds the body of a request that asks the video service to accept a new upload. The constructor
 * copies the caller's settings from a YoukuVideoRequest, checks that the local file exists, then
 * fills in the file name and size from disk. The other fields (checksum, the web and deshake
 * flags, qmd5) are left to the setters. Fields marked with @Expose and @SerializedName carry the
 * JSON keys. filePath and qmd5 have neither mark and only hold local state.
 */
package org.ixrotor.android.kit.srs.domain.entity.youku;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Objects;

import org.ixrotor.android.kit.srs.domain.entity.ARequest;

/**
 *          Description : 申请上传视频
 */
public class YoukuCreateVideoRequest extends ARequest {
    @SerializedName("client_id")
    @Expose
    private String clientId;
    @SerializedName("access_token")
    @Expose
    private String accessToken;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("tags")
    @Expose
    private String tags;
    @SerializedName("category")
    @Expose
    private String category;
    /**
     * Size in bytes, taken from File.length() by the copying constructor.
     */
    @SerializedName("file_size")
    @Expose
    private long fileSize;
    @SerializedName("file_name")
    @Expose
    private String fileName;
    @SerializedName("copyright_type")
    @Expose
    private String copyrightType;
    @SerializedName("public_type")
    @Expose
    private String publicType;
    @SerializedName("watch_password")
    @Expose
    private String watchPassword;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("file_md5")
    @Expose
    private String fileMd5;
    /**
     * Left at 0 unless setIsWeb is called; neither constructor sets it.
     */
    @SerializedName("isweb")
    @Expose
    private int isWeb;
    /**
     * Also defaults to 0; no constructor assigns it.
     */
    @SerializedName("deshake")
    @Expose
    private int deshake;
    /**
     * The local path the size and name are read from; it has no JSON name of its own.
     */
    private String filePath;
    /**
     * Set only through setQmd5; no constructor fills it, so it stays null until then.
     */
    private String qmd5;

/*============================================================================*/
/*============================public method===================================*/
/*============================================================================*/

    public YoukuCreateVideoRequest(){
        // Leaves every field at its default (null strings, zero numbers), so the caller must fill
        // everything through setters, including file name and size.
        super();
    }

    /**
     * Throws NullPointerException with the given message when params is null. A null file path
     * also fails, because java.io.File rejects a null pathname. The settings are copied before the
     * file is checked, but on a missing file the exception ends construction, so no half-filled
     * object reaches the caller.
     */
    public YoukuCreateVideoRequest(YoukuVideoRequest params) throws FileNotFoundException{
        super();

        Objects.requireNonNull(params, "params entity can not be null");

        setClientId(params.getClientId());
        setAccessToken(params.getAccessToken());
        setTitle(params.getTitle());
        setTags(params.getTags());
        setCategory(params.getCategory());
        setCopyrightType(params.getCopyrightType());
        setPublicType(params.getPublicType());
        setWatchPassword(params.getWatchPassword());
        setFilePath(params.getFilePath());
        setDescription(params.getDescription());
        setUploadInfo(params.getUploadInfo());

        // A path that is missing, unreadable or a directory each fails this check with
        // FileNotFoundException, so a successful construction always has a readable regular file
        // behind it.
        final File file = new File(params.getFilePath());
        if(!file.exists() || !file.canRead() || !file.isFile())
            throw new FileNotFoundException("file:" + params.getFilePath() + " not found");

        // Only the last path element is kept, e.g. "/sdcard/rec/clip.mp4" gives "clip.mp4", and
        // its length in bytes becomes fileSize.
        setFileName(file.getName());
        setFileSize(file.length());
    }

/*============================================================================*/
/*=======================getters & setters====================================*/
/*============================================================================*/

    public String getAccessToken(){
        return accessToken;
    }

    public String getCategory(){
        return category;
    }

    public String getClientId(){
        return clientId;
    }

    public String getCopyrightType(){
        return copyrightType;
    }

    public String getDescription(){
        return description;
    }

    public int getDeshake(){
        return deshake;
    }

    public String getFileMd5(){
        return fileMd5;
    }

    public String getFileName(){
        return fileName;
    }

    public String getFilePath(){
        return filePath;
    }

    public long getFileSize(){
        return fileSize;
    }

    public int getIsWeb(){
        return isWeb;
    }

    public String getPublicType(){
        return publicType;
    }

    public String getQmd5(){
        return qmd5;
    }

    public String getTags(){
        return tags;
    }

    public String getTitle(){
        return title;
    }

    public String getWatchPassword(){
        return watchPassword;
    }

    public void setAccessToken(final String accessToken){
        this.accessToken = accessToken;
    }

    public void setCategory(final String category){
        this.category = category;
    }

    public void setClientId(final String clientId){
        this.clientId = clientId;
    }

    public void setCopyrightType(final String copyrightType){
        this.copyrightType = copyrightType;
    }

    public void setDescription(final String description){
        this.description = description;
    }

    public void setDeshake(final int deshake){
        this.deshake = deshake;
    }

    public void setFileMd5(final String fileMd5){
        this.fileMd5 = fileMd5;
    }

    public void setFileName(final String fileName){
        this.fileName = fileName;
    }

    public void setFilePath(final String filePath){
        this.filePath = filePath;
    }

    public void setFileSize(final long fileSize){
        this.fileSize = fileSize;
    }

    public void setIsWeb(final int isWeb){
        this.isWeb = isWeb;
    }

    public void setPublicType(final String publicType){
        this.publicType = publicType;
    }

    public void setQmd5(final String qmd5){
        this.qmd5 = qmd5;
    }

    public void setTags(final String tags){
        this.tags = tags;
    }

    public void setTitle(final String title){
        this.title = title;
    }

    public void setWatchPassword(final String watchPassword){
        this.watchPassword = watchPassword;
    }
}
