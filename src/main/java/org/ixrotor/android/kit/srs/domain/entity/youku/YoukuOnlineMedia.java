/*
 * One video entry from a listing. Most fields come straight from JSON, but three getters reshape
 * data for display. getDuration turns a seconds string into formatted text. getFormatTags colours
 * each comma-separated tag with its own random colour. getThumbnail prefers the big thumbnail. The
 * nested error holds a per-entry YoukuError when the server sends one.
 */
package org.ixrotor.android.kit.srs.domain.entity.youku;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Random;

import app.recorder.pipeline.MediaUtils;
import org.ixrotor.common.util.ConvertUtils;
import org.ixrotor.android.kit.srs.domain.entity.TOnlineMedia;
import org.ixrotor.android.kit.srs.inter.NotConfuseInterface;

public class YoukuOnlineMedia extends TOnlineMedia implements NotConfuseInterface{
    /**
     * Known values of state. Nothing in this class compares against them, so getState returns
     * whatever string arrived.
     */
    public static final String STATE_NORMAL = "normal";
    public static final String STATE_LIMITED = "limited";
    public static final String STATE_FAIL = "fail";
    public static final String STATE_ENCODING = "encoding";
    public static final String STATE_REVIEW = "in_review";

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("link")
    @Expose
    private String link;
    @SerializedName("duration")
    @Expose
    private String duration;
    @SerializedName("view_count")
    @Expose
    private int viewCount;
    @SerializedName("published")
    @Expose
    private String published;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("player")
    @Expose
    private String player;
    @SerializedName("thumbnail")
    @Expose
    private String thumbnail;
    @SerializedName("bigThumbnail")
    @Expose
    private String bigThumbnail;
    @SerializedName("category")
    @Expose
    private String category;
    @SerializedName("public_type")
    @Expose
    private String publicType;
    @SerializedName("copyright_type")
    @Expose
    private String copyrightType;
    @SerializedName("tags")
    @Expose
    private String tags;
    @SerializedName("created")
    @Expose
    private String created;
    /**
     * A per-entry error object parsed from the nested "error" key; it is null when absent.
     */
    @SerializedName("error")
    @Expose
    private YoukuError error;
/*============================================================================*/
/*=============================private method=================================*/
/*============================================================================*/

    private int getRandomColor(){
        // A new Random is made on each call. Red is 0..255. When red is above 127, green is drawn
        // below red, otherwise 0..255. When green is above 127, blue is 0..126, otherwise 0..255.
        // Example: red 200 gives green in 0..199; if green is 150, blue falls in 0..126.
        // nextInt(red) is safe here because red is at least 128 on that branch.
        final Random rand = new Random();

        final int red = rand.nextInt(256);
        final int green = red > 127 ? rand.nextInt(red) : rand.nextInt(256);
        final int blue = green > 127 ? rand.nextInt(127) : rand.nextInt(256);
        return Color.rgb(red, green, blue);
    }

/*============================================================================*/
/*============================public method===================================*/
/*============================================================================*/

    public String getBigThumbnail(){
        return bigThumbnail;
    }

    @Override
    public String getCategory() {
        return category;
    }

    public String getCopyrightType(){
        return copyrightType;
    }

    public String getCreated(){
        return created;
    }

    @Override
    public String getDescription(){
        return description;
    }

    @Override
    public String getDuration(){
        // The stored duration is read as seconds, with 0f as the fallback for unparseable input,
        // then scaled to milliseconds. For example "125.5" becomes 125500 ms before formatting.
        // The long cast drops any fraction of a millisecond.
        final long durMili = (long)(ConvertUtils.parseFloat(duration, 0f) * 1000);
        return MediaUtils.formatDuration(durMili);
    }

    public YoukuError getError(){
        return error;
    }

    @Override
    public CharSequence getFormatTags() {
        // ASCII commas become the full-width comma, so commas that were already full-width also
        // separate tags below. A video without tags gives empty text.
        final String newTaps = null == tags ? "" : tags.replace(",", "，");
        final SpannableString spannableString = new SpannableString(newTaps);

        // sum is the start offset of the current tag. Each span covers the tag's length, then 1
        // more skips the comma. Example: "a,bc" becomes "a，bc", giving spans [0,1) and [2,4), each
        // with a freshly drawn colour.
        int sum = 0;
        for(String tag : newTaps.split("，")){
            spannableString.setSpan(new ForegroundColorSpan(getRandomColor()), sum, sum + tag.length(), Spanned
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            sum += tag.length() + 1;
        }

        return spannableString;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getLink() {
        return link;
    }

    public String getPlayer(){
        return player;
    }

    public String getPublicType(){
        return publicType;
    }

    public String getPublished(){
        return published;
    }

    public String getState(){
        return state;
    }

    @Override
    public String getTags() {
        return tags;
    }

    @Override
    public String getThumbnail(){
        // The big thumbnail wins whenever it is non-empty. Otherwise the small one is returned,
        // which may itself be null.
        return TextUtils.isEmpty(bigThumbnail) ? thumbnail : bigThumbnail;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getViewCount(){
        return viewCount;
    }

    public void setBigThumbnail(final String bigThumbnail){
        this.bigThumbnail = bigThumbnail;
    }

    public void setCategory(final String category) {
        this.category = category;
    }

    public void setCopyrightType(final String copyrightType){
        this.copyrightType = copyrightType;
    }

    public void setCreated(final String created){
        this.created = created;
    }

    public void setDescription(final String description){
        this.description = description;
    }

    public void setDuration(final String duration) {
        // Takes the raw seconds string; getDuration returns formatted text, not this value.
        this.duration = duration;
    }

    public void setError(final YoukuError error){
        this.error = error;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setLink(final String link) {
        this.link = link;
    }

    public void setPlayer(final String player){
        this.player = player;
    }

    public void setPublicType(final String publicType){
        this.publicType = publicType;
    }

    public void setPublished(final String published){
        this.published = published;
    }

    public void setState(final String state){
        this.state = state;
    }

    public void setTags(final String tags) {
        this.tags = tags;
    }

    public void setThumbnail(final String thumbnail){
        // This has no visible effect on getThumbnail while bigThumbnail is non-empty.
        this.thumbnail = thumbnail;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setViewCount(final int viewCount){
        this.viewCount = viewCount;
    }
}
