/*
 * Gson-mapped update descriptor (every field carries @SerializedName and @Expose with its own
 * name) that holds release details and decides whether the installed build must be forced to
 * upgrade. The check in isForceUpdate(int) needs three things at once: the server flag set, the
 * app's channel accepted by the channels list, and the local version code matching the comparison
 * that forceUpdateRule selects against forceUpdateVersion. The two content getters substitute
 * fixed prompts when the server sends nothing.
 */
package org.ixrotor.android.kit.srs.framework.base.assistant.updater;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.ixrotor.android.kit.srs.framework.base.assistant.IKeep;

import app.base.App2;

public class VersionUpdate implements IKeep {
    /**
     * 是否强制升级
     */
    @SerializedName("isForceUpdate")
    @Expose
    private boolean isForceUpdate;

    /**
     * 强制升级提示语
     */
    @SerializedName("forceUpdateContent")
    @Expose
    private String forceUpdateContent;

    /**
     * 强制升级版本规则
     */
    @SerializedName("forceUpdateRule")
    @Expose
    private int forceUpdateRule;

    /**
     * 强制升级版本号(根据升级规则判断是否升级)
     */
    @SerializedName("forceUpdateVersion")
    @Expose
    private int forceUpdateVersion;

    /**
     * 可升级通道名
     */
    @SerializedName("channels")
    @Expose
    private String[] channels;

    /**
     * 升级标题
     */
    @SerializedName("updateTitle")
    @Expose
    private String updateTitle;

    /**
     * 升级内容
     */
    @SerializedName("updateContent")
    @Expose
    private String updateContent;

    /**
     * 版本名称
     */
    @SerializedName("versionName")
    @Expose
    private String versionName;

    /**
     * 版本号
     */
    @SerializedName("versionCode")
    @Expose
    private int versionCode;

    /**
     * 下载地址
     */
    @SerializedName("downloadUrl")
    @Expose
    private String downloadUrl;

    /**
     * Returns the built-in prompt when the field is null or zero-length; TextUtils.isEmpty does
     * not treat whitespace-only text as empty, so "  " is returned as it is.
     */
    public String getForceUpdateContent() {
        if (TextUtils.isEmpty(forceUpdateContent)) {
            return "您当前版本太低啦，为了保证您的使用体验，请先升级新版本哦~";
        }
        return this.forceUpdateContent;
    }

    public String getUpdateContent() {
        if (TextUtils.isEmpty(updateContent)) {
            return "有新版发布啦，赶快升级体验吧~";
        }
        return this.updateContent;
    }

    /**
     * Reports only the raw server flag and ignores channel and version, unlike the overload below.
     */
    public boolean isForceUpdate() {
        return this.isForceUpdate;
    }

    /**
     * Example: flag true, channels {"a","b"}, app channel "b", rule RULE_SMALL (4),
     * forceUpdateVersion 20, local 18: the channel matches and 18 < 20, so the result is true;
     * with local 20 it is false.
     */
    public boolean isForceUpdate(int localVersionCode) {
        if (!this.isForceUpdate) {
            return false;
        }

        boolean inChannels = false;
        // A null or empty channels array applies the force update to every channel.
        if (this.channels != null && this.channels.length > 0) {
            //------------------------根据各渠道强制升级以下获取各渠道的ID--------------------------------------
            String channelId = App2.instance.getChannel();
            // A null channel, or one made only of whitespace, counts as blank and is not matched
            // against the list, so inChannels stays false.
            boolean blankChannel = true;
            if (channelId != null) {
                for (int index = 0; index < channelId.length(); index++) {
                    if (!Character.isWhitespace(channelId.charAt(index))) {
                        blankChannel = false;
                        break;
                    }
                }
            }
            if (!blankChannel) {
                for (String ch : this.channels) {
                    // Exact, case-sensitive match; a null entry in channels simply fails equals.
                    if (channelId.equals(ch)) {
                        inChannels = true;
                        break;
                    }
                }
            }
        } else {
            inChannels = true;
        }

        // Both conditions are required; the rule check runs even when the channel test already
        // failed.
        return this.isMatchUpdateRule(localVersionCode) && inChannels;
    }

    /**
     * Picks a comparison by the rule code; any code outside the five constants, including 0 from
     * an unset field, yields false, so no force update happens.
     */
    private boolean isMatchUpdateRule(int localVersionCode) {
        boolean isMatch = false;

        if (RULE_BIG == forceUpdateRule) {//大于某个版本
            isMatch = localVersionCode > forceUpdateVersion;
        } else if (RULE_BIG_AND_EUUAL == forceUpdateRule) {//大于等于某个版本
            isMatch = localVersionCode >= forceUpdateVersion;
        } else if (RULE_SMALL == forceUpdateRule) {//小于某个版本
            isMatch = localVersionCode < forceUpdateVersion;
        } else if (RULE_SMALL_AND_EQUAL == forceUpdateRule) {//小于等于某个版本
            isMatch = localVersionCode <= forceUpdateVersion;
        } else if (RULE_EQUAL == forceUpdateRule) {//等于这个版本
            isMatch = localVersionCode == forceUpdateVersion;
        }

        return isMatch;
    }

    public String[] getChannels() {
        return channels;
    }

    public String getUpdateTitle() {
        return updateTitle;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getForceUpdateRule() {
        return forceUpdateRule;
    }

    public int getForceUpdateVersion() {
        return forceUpdateVersion;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Stores the array reference handed in, so later changes to that array change the channel
     * filter.
     */
    public void setChannels(String[] channels) {
        this.channels = channels;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setForceUpdate(boolean isForceUpdate) {
        this.isForceUpdate = isForceUpdate;
    }

    public void setForceUpdateContent(String forceUpdateContent) {
        this.forceUpdateContent = forceUpdateContent;
    }

    public void setForceUpdateRule(int forceUpdateRule) {
        this.forceUpdateRule = forceUpdateRule;
    }

    public void setForceUpdateVersion(int forceUpdateVersion) {
        this.forceUpdateVersion = forceUpdateVersion;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * 大于某个版本
     */
    public static final int RULE_BIG = 5;

    /**
     * 大于等于某个版本
     */
    public static final int RULE_BIG_AND_EUUAL = 3;

    /**
     * 小于某个版本
     */
    public static final int RULE_SMALL = 4;

    /**
     * 小于等于某个版本
     */
    public static final int RULE_SMALL_AND_EQUAL = 2;

    /**
     * 等于这个版本
     */
    public static final int RULE_EQUAL = 1;

}
