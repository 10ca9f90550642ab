package org.ixrotor.android.kit.srs.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.bumptech.glide.Utils;

import app.client.ActivityStack;

import org.dorlerio.android.dialog.ExpandEditText;
import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.domain.manager.VideoManager;
import org.ixrotor.android.kit.srs.domain.entity.youku.YoukuVideoRequest;
import org.ixrotor.android.kit.srs.domain.item.VideoItem;

public class ReleaseVideoActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {

    private ExpandEditText titleEdit;
    private ExpandEditText tagEdit;
    private ExpandEditText descEdit;
    private Spinner categorySpinner;

    private RadioButton copyRadio;
    private RadioButton originalRadio;
    private RadioButton publicRadio;
    private RadioButton passwordRadio;
    private ExpandEditText passwordEdit;

    /**
     * The item being published: assigned from the intent in initViews and read throughout submit.
     */
    private VideoItem video;

    public static void start(boolean withAnim, VideoItem video) {
        // The video is stored under the "item" key, which initViews reads back with
        // getParcelableExtra.
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", video);
        ActivityStack.getInstance().startActivity(ReleaseVideoActivity.class, bundle);
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_release_video;
    }

    @Override
    protected void onLeftButtonClicked() {
        finish();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitleText(getString(R.string.activity_release_video_title));
        setLeftIcon(R.drawable.ic_arrow_back_white);
        setRightVisibility(View.VISIBLE);

        // The key must match the one start uses, or the lookup returns null.
        VideoItem item = getIntent().getParcelableExtra("item");
        if(null == item){
            Utils.showToast("传入参数不匹配～");
            finish();
        }
        video = item;

        titleEdit = findView(titleEdit, R.id.id_activity_release_video_title_et);
        tagEdit = findView(tagEdit, R.id.id_activity_release_video_tag_et);
        descEdit = findView(descEdit, R.id.id_activity_release_video_des_et);
        categorySpinner = findView(categorySpinner, R.id.id_activity_release_video_category_spinner);

        passwordRadio = findView(passwordRadio, R.id.id_activity_release_video_watch_password_rb);
        publicRadio = findView(publicRadio, R.id.id_activity_release_video_watch_pub_rb);
        passwordEdit = findView(passwordEdit, R.id.id_activity_release_video_watch_password_et);

        copyRadio = findView(copyRadio, R.id.id_activity_release_video_copyright_copy_rb);
        originalRadio = findView(originalRadio, R.id.id_activity_release_video_copyright_ori_rb);

        // Release clicks go to this activity's onClick, which dispatches on the view id.
        findViewById(R.id.id_activity_release_video_release_btn).setOnClickListener(this);
        publicRadio.setOnCheckedChangeListener(this);
        passwordRadio.setOnCheckedChangeListener(this);
        // Preselects the first entry so that getSelectedItem in submit is non-null whenever the
        // spinner has entries.
        categorySpinner.setSelection(0);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if(R.id.id_activity_release_video_watch_password_rb == id){
            publicRadio.setChecked(!isChecked);
            // INVISIBLE keeps the field's space in the layout while it is hidden.
            passwordEdit.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
        }else if(R.id.id_activity_release_video_watch_pub_rb == id){
            passwordRadio.setChecked(!isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if(R.id.id_activity_release_video_release_btn == id){
            submit();
        }
    }

    private void submit(){
        String title = titleEdit.getText().toString();
        // length() counts chars, so a 26-character title fails, and so does an empty one.
        if(TextUtils.isEmpty(title) || title.length() > 25){
            Utils.showToast("标题不能不填，且要在25个汉字以内哦～");
            titleEdit.playEmptyAnimation();
            return;
        }
        String tag = tagEdit.getText().toString();
        if(TextUtils.isEmpty(tag)){
            Utils.showToast("标签不能不填哦～");
            tagEdit.playEmptyAnimation();
            return;
        }
        // Full-width commas are turned into ASCII ones first, so "a，b,c" splits into three tags;
        // this converted string is also what goes into the request.
        tag = tag.replace("，", ",");
        // split drops trailing empty strings, so "a,b," yields two tags and passes, while "a,,b"
        // yields an empty middle element that the loop below rejects.
        String[] split = tag.split(",");
        if(split.length > 10){
            Utils.showToast("标签之间有逗号分隔，标签最多不能超过10个哦～");
            tagEdit.playEmptyAnimation();
            return;
        }
        for (String t : split) {
            if(TextUtils.isEmpty(t) || t.length() > 6){
                Utils.showToast("单个标签最多不能超过6个汉字哦～");
                tagEdit.playEmptyAnimation();
                return;
            }
        }

        String desc = descEdit.getText().toString();
        // Same rule as the title, with a 2000-char ceiling.
        if(TextUtils.isEmpty(desc) || desc.length() > 2000){
            Utils.showToast("标题不能不填，且要在2000个汉字以内哦～");
            descEdit.playEmptyAnimation();
            return;
        }
        Object selectedItem = categorySpinner.getSelectedItem();
        if(selectedItem == null){
            Utils.showToast("请选择一个分类哦～");
            return;
        }
        String copyright = copyRadio.isChecked() ? "reproduced" : "original";
        String access = passwordRadio.isChecked() ? "password" : "all";
        String pwd = passwordEdit.getText().toString();
        // A password is demanded only when password access is selected; text left in the field is
        // otherwise ignored.
        if(TextUtils.isEmpty(pwd) && passwordRadio.isChecked()){
            Utils.showToast("请输入6-8位的观看密码哦～");
            return;
        }
        // The state is changed on the item's upload info, which the request also carries and
        // VideoManager.update stores below.
        video.getUploadInfo().setState(256);
        YoukuVideoRequest request = new YoukuVideoRequest();
        request.setFilePath(video.getUriPath());
        request.setTitle(title);
        request.setTags(tag);
        request.setCategory(selectedItem.toString());
        request.setDescription(desc);
        request.setPublicType(access);
        // The password is sent only with password access and is null otherwise, even if the field
        // still holds text.
        request.setWatchPassword(passwordRadio.isChecked() ? pwd : null);
        request.setCopyrightType(copyright);
        request.setMd5(video.getQmd5());
        request.setUploadInfo(video.getUploadInfo());
        // The finished request is handed to logEvent together with its name and code; the item is
        // then stored with its changed state before the screen closes.
        logEvent("action_http_data_source", 257, request);
        VideoManager.getInstance().update(video);
        Utils.showToast("恭喜，你已成功创建发布任务～");
        finish();
    }

}
