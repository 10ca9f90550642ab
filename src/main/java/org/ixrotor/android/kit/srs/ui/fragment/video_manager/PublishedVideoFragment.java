/*
 * Lists the videos that have online media and whose upload state contains 160, in a vertical list
 * with dividers, and handles each row's share, open and delete buttons. A row click stores its
 * video in currentVideo, which the share options callback later reads. Opening a row shows its
 * online page in WebActivity. Deleting runs an AsyncTask on the "main_process" executor that
 * removes the upload record through VideoManager. onDataChanged keeps videoItems and the adapter
 * in step with VideoManager events.
 */
package org.ixrotor.android.kit.srs.ui.fragment.video_manager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melsabex.assistant.dadapter.base.ItemViewHolder;
import com.melsabex.assistant.dadapter.base.ListItem;
import com.melsabex.assistant.dadapter.recyclerview.ItemAdapter;
import com.melsabex.assistant.dadapter.recyclerview.ListDivider;
import com.melsabex.assistant.dadapter.recyclerview.StickyHeaderDecoration;
import com.melsabex.assistant.dadapter.recyclerview.TRecyclerView;
import com.melsabex.dsharesdk.ShareManager;
import com.melsabex.dsharesdk.model.ShareContent;
import com.melsabex.dsharesdk.model.ShareException;
import com.lib.thread.pool.ThreadPoolManager;

import java.util.Map;

import org.dorlerio.android.dialog.DialogController;
import org.dorlerio.android.dialog.DialogFactory;
import org.ixrotor.base.util.DisplayUtil;
import org.ixrotor.base.util.Logger;
import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.app.App;
import org.ixrotor.android.kit.srs.util.ToastUtil;
import org.ixrotor.android.kit.srs.domain.video.VideoManager;
import org.ixrotor.android.kit.srs.domain.video.VideoManager.VideoChangeEvent;
import org.ixrotor.android.kit.srs.domain.video.VideoManager.VideoChangeEvent.VideoChangeType;
import org.ixrotor.android.kit.srs.domain.item.VideoItem;
import org.ixrotor.android.kit.srs.ui.activity.WebActivity;
import org.ixrotor.android.kit.srs.ui.holder.PublishedVideoViewHolder;
import org.ixrotor.android.kit.srs.ui.view.ShareOptionsDialog;

/**
 * 已发布的线上视频界面
 */
public class PublishedVideoFragment extends AVideoFragment
        implements ShareOptionsDialog.ShareOptionsListener {

    @Override
    protected void initViews() {

    }

    @Override
    protected boolean isVideoVisible(VideoItem video) {
        // The null check on getOnlineMedia lets the click and share handlers call getOnlineMedia
        // on any listed video without checking it again.
        return video.getOnlineMedia() != null && video.getUploadInfo().isContainState(160);
    }

    @Override
    protected boolean shouldFilterVideos() {
        return true;
    }

    @Override
    protected ItemAdapter createAdapter() {
        SparseArray holders = new SparseArray<>();
        // Every row uses view type 0 and PublishedVideoViewHolder.
        holders.put(0, PublishedVideoViewHolder.class);

        ItemAdapter adapter = new ItemAdapter(getContext(), videoItems, holders, new ItemViewHolder.ItemClickListener<VideoItem>() {
            @Override
            public boolean onItemClick(View itemView, VideoItem data, int position) {
                int viewId = itemView.getId();
                currentVideo = data;
                if (viewId == R.id.id_viewholder_published_video_share_civ) {
                    // Index 0 of these options shares a text with the link and index 1 copies the
                    // link; onMoreItemClick handles both.
                    ShareOptionsDialog.show(new String[]{"分享链接", "复制链接"}, getString(R.string.dialog_btn_info_cancel), PublishedVideoFragment.this, "share", -1);
                } else if (viewId == R.id.id_viewholder_published_video_thumb_layout) {
                    // Opens the online page from the media's id, link and title.
                    WebActivity.startUrl(false, data.getOnlineMedia().getId(), data.getOnlineMedia().getLink(), data.getOnlineMedia().getTitle());
                } else if (viewId == R.id.id_viewholder_published__video_del_civ) {
                    showDeleteDialog(position);
                }
                return true;
            }
        });
        adapter.setItemEventCallback(getItemEventCallback());
        return adapter;
    }

    @Override
    protected void setupRecyclerView(TRecyclerView recyclerView) {
        // The list is set up as a fixed-size vertical list with both adapters attached after the
        // layout manager. listAdapter is reset first, and a light-gray divider follows.
        recyclerView.setFastScrollEnabled(false);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerAdapter.attachRecyclerView(recyclerView);

        listAdapter.reset();
        listAdapter.attachRecyclerView(recyclerView);

        recyclerView.addItemDecoration(new ListDivider(getActivity(), LinearLayoutManager.VERTICAL, 0, 1, Color.LTGRAY));

        // The sticky header decoration is configured but not attached to the list
        StickyHeaderDecoration stickyHeaderDecoration = new StickyHeaderDecoration();
        stickyHeaderDecoration.setHeaderCallback(new StickyHeaderDecoration.HeaderCallback<ListItem>() {
            @Override
            public View createHeader(ListItem creator) {
                return LayoutInflater.from(getContext()).inflate(R.layout.view_localvideo_list_sticky_header, null);
            }

            @Override
            public void bindHeader(ListItem creator, View headerView) {
                ((TextView) findView(headerView, R.id.id_sticky_header_tv)).setText(creator.getGroupTitle());
            }
        });
    }


    @Override
    public void onMoreItemClick(View shareTargetItem, int position, Object tag) {
        if ("share".equals(tag)) {
            if (position == 0) {
                ShareContent share = new ShareContent();
                // The extra "isGif" is set to false, and the text carrying the online link goes
                // through the "local" channel.
                share.putExtra("isGif", false);
                share.type = ShareContent.ContentType.TEXT;

                share.title = getString(R.string.app_name);
                share.text = "手机录屏就是这么简单，观看地址：" + currentVideo.getOnlineMedia().getLink() + "—核心技术由『" + share.title + "』提供";
                try {
                    ShareManager.getInstance(getContext()).share(getHostActivity(), "local", share, null);
                } catch (ShareException e) {
                    Logger.e(e);
                    ToastUtil.show("分享失败～");
                }
            } else if (1 == position) {
                // Copies the link to the system clipboard under the label "link" and confirms with
                // a short toast.
                ClipboardManager cm = (ClipboardManager) getContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("link", currentVideo.getOnlineMedia().getLink()));
                ToastUtil.show("复制成功~", Toast.LENGTH_SHORT);
            }
        }
    }


    private void showDeleteDialog(int position) {

        // The row's video is read when the dialog opens; the message warns that only the local
        // record is removed.
        final VideoItem targetVideo = videoItems.get(position);
        final DialogController dialog = DialogFactory.createDialog(getHostActivity(),
                0, 0, getString(R.string.dialog_title_warning), "确定要删除该视频？\n注意只能删除本地记录", new String[]{getString(R.string.dialog_btn_info_sure), getString(R.string.dialog_btn_info_cancel)},
                new DialogController.DialogCallback() {
                    @Override
                    public void onDialogClick(DialogController dialog, Object dialogId, Object item, int position) {
                    }

                    @Override
                    public void onDialogResult(DialogController dialog, Object dialogId, Map<String, Object> values, int position) {
                        if (position == 0) {
                            // Only the video taken when the dialog opened is passed; there is no file option here.
                            new DeletePublishedVideoTask().executeOnExecutor(ThreadPoolManager.getInstance().getExecutor("main_process"), new VideoItem[]{targetVideo});
                        }
                    }
                }, null);
        // The dialog is as wide as the screen minus 100 and its height wraps its content.
        dialog.setSize(DisplayUtil.getInstance(App.getAppContext()).screenWidth - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelOnTouchOutside(true);
        dialog.show();
    }


    class DeletePublishedVideoTask extends AsyncTask<VideoItem, Object, Boolean> {
        @Override
        protected Boolean doInBackground(VideoItem... videos) {
            return doDelete(videos);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showDeleteResult(result);
        }

        @Override
        protected void onPreExecute() {
            // Shown on the main thread before the background delete starts.
            getHostActivity().showMessageDialog("正在删除...", false, null);
        }

        protected Boolean doDelete(VideoItem... videos) {
            // The video itself was captured when the dialog opened, so this thread reads nothing
            // of the list the main thread changes.
            VideoItem item = videos[0];
            // deleteRecord gets the video's upload info and 3; the boolean it returns becomes the
            // task result.
            return VideoManager.getInstance().deleteRecord(item.getUploadInfo(), 3);
        }

        protected void showDeleteResult(Boolean result) {
            // The message dialog is closed whatever the result, then a toast reports success or
            // failure.
            getHostActivity().dismissDialog();
            ToastUtil.show(!result ? "删除失败~" : "删除成功~");
        }
    }

    @Override
    protected void onDataChanged(VideoChangeEvent event) {
        // Events are dropped while no adapter exists. CHANGE_ITEM and CHANGE_POSITION resolve one
        // item and reach the two-argument overload at the end. The other branches update the list
        // here and return.
        if (recyclerAdapter == null) {
            return;
        }
        VideoItem item;

        if (VideoChangeType.CHANGE_ITEM == event.type) {
            item = event.item;
        } else if (VideoChangeType.CHANGE_POSITION == event.type) {
            item = VideoManager.getInstance().getVideo(event.position);
        } else if (VideoChangeType.INSERT == event.type) {

            // An inserted item with flag 1 is appended at the end without sorting. With 4 rows it
            // goes in at index 4 and only that insert is notified; into an empty list it falls
            // through to a full refresh. A missing item, or one without flag 1, reloads the data
            // source.
            if (event.item != null && event.item.hasFlag(1)) {
                int targetIndex = videoItems.size();
                videoItems.add(event.item);
                if (targetIndex != 0) {
                    recyclerAdapter.notifyItemRangeInserted(targetIndex, 1);
                    return;
                }
            } else {
                reloadDataSource();
            }
            recyclerAdapter.notifyDataSetChanged();
            return;
        } else if (VideoChangeType.DELETE_POSITION == event.type && event.item != null) {
            // A delete with an item removes it if it is present, then notifies the removal and a
            // change range from that index with the list size as its count. A delete without an
            // item goes to the reload below.
            int targetIndex = videoItems.indexOf(event.item);

            if (-1 != targetIndex) {
                videoItems.remove(targetIndex);
                recyclerAdapter.notifyItemRangeRemoved(targetIndex, 1);
                recyclerAdapter.notifyItemRangeChanged(targetIndex, videoItems.size());
            }
            return;
        } else {
            // Any other event reloads the data source and refreshes the whole list.
            reloadDataSource();
            recyclerAdapter.notifyDataSetChanged();
            return;
        }
        onDataChanged(item, null);
    }
}
