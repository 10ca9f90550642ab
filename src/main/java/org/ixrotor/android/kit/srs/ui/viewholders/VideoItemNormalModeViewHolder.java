/*
 * Binds a PublishEvent to a read-only row of the local video list, showing the same title, path,
 * size, time, upload flags and thumbnail as the edit-mode row but without a selection box. The
 * holder registers itself for clicks on the thumbnail and on the upload, more, edit and share
 * buttons, and for long-presses on the whole row; those handlers are inherited from
 * BaseViewHolder.
 */
package org.ixrotor.android.kit.srs.ui.viewholders;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.melsabex.assistant.dadapter.common.BaseViewHolder;
import com.melsabex.assistant.dadapter.common.DataItem;
import com.melsabex.view.widget.ClickImageView;

import java.text.SimpleDateFormat;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.framework.base.assistant.IKeep;
import org.ixrotor.android.kit.srs.ui.views.VideoLayout;

import app.recorder.pipeline.MediaUtils;
import app.publish.PublishEvent;
import app.imageloader.ImageLoader;
import util.VideoShareUtil;

public class VideoItemNormalModeViewHolder extends BaseViewHolder implements IKeep {

    private VideoLayout mVideoLayout;
    private TextView mVideoTitleTv;
    private TextView mVideoPathTv;
    private TextView mVideoSizeTv;
    private TextView mVideoCreateTimeTv;
    private ClickImageView mFlagDouyin;
    private ClickImageView mFlagKuaishou;

    @Override
    public void initView(View view) {
        mVideoLayout = view.findViewById(R.id.id_video_layout);
        mVideoTitleTv = view.findViewById(R.id.id_video_name_tv);
        mVideoPathTv = view.findViewById(R.id.id_video_path_tv);
        mVideoSizeTv = view.findViewById(R.id.id_video_size_tv);
        mVideoCreateTimeTv = view.findViewById(R.id.id_video_create_time_tv);
        mFlagDouyin = view.findViewById(R.id.id_video_upload_flag_douyin);
        mFlagKuaishou = view.findViewById(R.id.id_video_upload_flag_kuaishou);
        // Only the thumbnail area, not the whole row, reacts to a plain tap; the row itself
        // answers long-presses.
        mVideoLayout.setOnClickListener(this);
        view.setOnLongClickListener(this);
        // All four buttons share this holder as listener, so one handler receives every click and
        // the view passed in is what tells them apart.
        view.findViewById(R.id.id_video_upload).setOnClickListener(this);
        view.findViewById(R.id.id_video_more).setOnClickListener(this);
        view.findViewById(R.id.id_video_edit).setOnClickListener(this);
        view.findViewById(R.id.id_video_share).setOnClickListener(this);
    }

    @Override
    public void refresh(DataItem item, int position, int itemCount, Object[] data) {
        // Casts unconditionally; a non-PublishEvent item throws ClassCastException.
        refresh((PublishEvent) item, position, itemCount, data);
    }

    public void refresh(PublishEvent item, int position, int itemCount, Object... data) {
        // Base refresh runs before any field is set, as in the edit-mode holder.
        super.refresh(item, position, itemCount, data);
        mVideoTitleTv.setText(item.getTitle());
        mVideoPathTv.setText(String.format(getContext().getResources().getString(R.string.video_path_display_label), VideoShareUtil.getDisplayPath(getContext(), Uri.parse(item.path).getPath())));
        mVideoSizeTv.setText(String.format(getContext().getResources().getString(R.string.video_size_display_label), MediaUtils.formatBytes(item.size)));
        // Times use a 24-hour clock in the device's default time zone.
        mVideoCreateTimeTv.setText(String.format(getContext().getResources().getString(R.string.video_create_display_label), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(item.lastModified)));
        // Flag 1 and flag 2 pick each icon's own colour when set and dark gray when not.
        mFlagDouyin.setNormalColor(item.hasFlag(1) ? getContext().getResources().getColor(R.color.douyin) : getContext().getResources().getColor(R.color.gc_darker_gray));
        mFlagKuaishou.setNormalColor(item.hasFlag(2) ? getContext().getResources().getColor(R.color.kuaishou) : getContext().getResources().getColor(R.color.gc_darker_gray));
        // Local file paths get the video:// scheme so the loader extracts a frame
        ImageLoader.with(getContext().getApplicationContext()).load(getTag(), item.path != null && item.path.startsWith("/") ? "video://" + item.path : item.path, mVideoLayout.getContentImageView());
    }

    @Override
    public int getResId() {
        return R.layout.viewholder_video_local_list_normal;
    }

    @Override
    public View getView() {
        return null;
    }
}
