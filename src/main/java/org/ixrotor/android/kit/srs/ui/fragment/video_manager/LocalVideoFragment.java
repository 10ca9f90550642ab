/*
 * Shows the local recordings from VideoManager that carry flag 2. They appear in a vertical list
 * with dividers and sticky group headers, and each row's buttons play, preview, rename, release,
 * delete or share. A row click stores its video in currentVideo, and the later dialog and share
 * callbacks read that field, so they act on the last clicked row. Deletion runs in an AsyncTask on
 * the "main_process" executor and reports through the host activity's message dialog and a toast.
 * VideoManager change events reach onDataChanged, which patches videoItems and the adapter for
 * single inserts and deletes and reloads the whole list otherwise.
 */
package org.ixrotor.android.kit.srs.ui.fragment.video_manager;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsabex.assistant.dadapter.base.ItemViewHolder;
import com.melsabex.assistant.dadapter.base.ListItem;
import com.melsabex.assistant.dadapter.recyclerview.ItemAdapter;
import com.melsabex.assistant.dadapter.recyclerview.ListDivider;
import com.melsabex.assistant.dadapter.recyclerview.StickyHeaderDecoration;
import com.melsabex.assistant.dadapter.recyclerview.TRecyclerView;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.dsharesdk.ShareManager;
import com.melsabex.dsharesdk.model.ShareContent;
import com.melsabex.dsharesdk.model.ShareException;
import com.lib.thread.pool.ThreadPoolManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dorlerio.android.dialog.DialogController;
import org.dorlerio.android.dialog.DialogFactory;
import org.ixrotor.base.util.MediaUtils;
import org.ixrotor.base.util.DisplayUtil;
import org.ixrotor.base.util.Logger;
import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.app.App;
import org.ixrotor.android.kit.srs.util.ToastUtil;
import org.ixrotor.android.kit.srs.domain.image.GifLoader;
import org.ixrotor.android.kit.srs.domain.video.VideoManager;
import org.ixrotor.android.kit.srs.domain.video.VideoManager.VideoChangeEvent;
import org.ixrotor.android.kit.srs.domain.video.VideoManager.VideoChangeEvent.VideoChangeType;
import org.ixrotor.android.kit.srs.domain.item.VideoItem;
import org.ixrotor.android.kit.srs.ui.activity.ReleaseVideoActivity;
import org.ixrotor.android.kit.srs.ui.activity.VideoPlayActivity;
import org.ixrotor.android.kit.srs.ui.holder.GifVideoViewHolder;
import org.ixrotor.android.kit.srs.ui.holder.Mp4VideoViewHolder;
import org.ixrotor.android.kit.srs.ui.view.ShareOptionsDialog;

/**
 * 本地视频界面
 */
public class LocalVideoFragment extends AVideoFragment
        implements ShareOptionsDialog.ShareOptionsListener {

    @Override
    public void bindViews(Bundle savedInstanceState, View rootView) {
        super.bindViews(savedInstanceState, rootView);

        // Each click of the view with id test asks VideoManager for its debug print. It then logs,
        // for each child view the RecyclerView holds, whether that view is partially visible and
        // which adapter position it shows.
        rootView.findViewById(R.id.test).setOnClickListener(new View.OnClickListener() {
            int counter = 0;

            @Override
            public void onClick(View v) {

                VideoManager.getInstance().debugPrint();

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // getChildCount counts only the child views currently attached to the
                // RecyclerView, not every adapter item, so the loop covers the laid-out rows only.
                int size = recyclerView.getChildCount();
                Logger.d("====size=" + size);
                for (int i = 0; i < size; i++) {
                    Logger.d("====i=" + i + ":visible=" + layoutManager.isViewPartiallyVisible(recyclerView.getChildAt(i), true, true) + " itemPosition=" + recyclerView.getChildAdapterPosition(recyclerView.getChildAt(i)));
                }
            }
        });
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_video_local;
    }

    @Override
    protected boolean isVideoVisible(VideoItem video) {
        // Only videos with flag 2 count as visible for this list.
        return video.hasFlag(2);
    }

    @Override
    protected boolean shouldFilterVideos() {
        return true;
    }

    @Override
    protected ItemAdapter createAdapter() {

        // The view type key is the ordinal of the video's format. Only MP4 and GIF are mapped, and
        // each gets its own holder class.
        SparseArray holders = new SparseArray<>();
        holders.put(VideoItem.VideoFormat.MP4.ordinal(), Mp4VideoViewHolder.class);
        holders.put(VideoItem.VideoFormat.GIF.ordinal(), GifVideoViewHolder.class);

        ItemAdapter adapter = new ItemAdapter(getContext(), videoItems, holders, new ItemViewHolder.ItemClickListener<VideoItem>() {
            @Override
            public boolean onItemClick(View itemView, VideoItem data, int position) {
                int viewId = itemView.getId();

                // Stored before dispatch because the GIF dialog, the share options callback and
                // the rename result all read currentVideo rather than the arguments of this click.
                currentVideo = data;
                if (viewId == R.id.id_viewholder_local_video_thumb_layout) {
                    VideoPlayActivity.start(data.getUriPath(), false);
                } else if (viewId == R.id.id_viewholder_local_gif_thumb_layout) {
                    showGifShareDialog();
                } else if (viewId == R.id.id_viewholder_local_video_title_edit_civ || viewId == R.id.id_viewholder_local_gif_title_edit_civ) {
                    showRenameDialog(data);
                } else if (viewId == R.id.id_viewholder_local_video_upload_civ) {
                    // Upload state 0 opens the release screen. Any other state only shows a toast:
                    // the already-released text when state 160 is contained, and the in-progress
                    // text otherwise.
                    if (data.getUploadInfo().getState() == 0) {
                        ReleaseVideoActivity.start(false, data);
                    } else {
                        String message = data.getUploadInfo().isContainState(160) ? "此视频已发布～" : "此视频正在发布中，请耐心等待～";
                        ToastUtil.show(message);
                    }
                } else if (viewId == R.id.id_viewholder_local_video_del_civ || viewId == R.id.id_viewholder_local_gif_del_civ) {
                    // Only the adapter position is passed; showDeleteDialog turns it into the
                    // row's video at once.
                    showDeleteDialog(position);
                } else if (viewId == R.id.id_viewholder_local_gif_share_civ) {
                    shareGifFile(currentVideo.getUriPath());
                } else if (viewId == R.id.id_viewholder_local_video_share_civ) {

                    // The link option is offered only when the upload contains state 160, so
                    // option index 1 exists only then. onMoreItemClick maps index 0 to the file
                    // and index 1 to the link.
                    String[] optionNames = null;
                    if (data.getUploadInfo().isContainState(160)) {
                        optionNames = new String[]{"分享视频文件", "分享链接地址"};
                    } else {


                        optionNames = new String[]{"分享视频文件"};
                    }
                    ShareOptionsDialog.show(optionNames, getString(R.string.dialog_btn_info_cancel), LocalVideoFragment.this, "share", -1);
                }
                return true;
            }
        });
        adapter.setItemEventCallback(getItemEventCallback());
        return adapter;
    }

    @Override
    protected void setupRecyclerView(TRecyclerView recyclerView) {
        // Sets up a fixed-size vertical list and attaches both adapters once the layout manager is
        // in place. listAdapter is reset before it is attached again. A light-gray divider and a
        // sticky header decoration are added afterwards.
        recyclerView.setFastScrollEnabled(false);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerAdapter.attachRecyclerView(recyclerView);
        listAdapter.reset();
        listAdapter.attachRecyclerView(recyclerView);

        recyclerView.addItemDecoration(new ListDivider(getActivity(), LinearLayoutManager.VERTICAL, 0, 1, Color.LTGRAY));
        StickyHeaderDecoration stickyHeaderDecoration = new StickyHeaderDecoration();
        stickyHeaderDecoration.setHeaderCallback(new StickyHeaderDecoration.HeaderCallback<ListItem>() {
            @Override
            public View createHeader(ListItem creator) {
                // A new header view is inflated with no parent on each call; bindHeader then
                // writes the item's group title into it.
                return LayoutInflater.from(getContext()).inflate(R.layout.view_localvideo_list_sticky_header, null);
            }

            @Override
            public void bindHeader(ListItem creator, View headerView) {
                ((TextView) findView(headerView, R.id.id_sticky_header_tv)).setText(creator.getGroupTitle());
            }
        });
        recyclerView.addItemDecoration(stickyHeaderDecoration);
    }

    @Override
    public void onMoreItemClick(View shareTargetItem, int position, Object tag) {
        // Only the "share" tag from the row share button is handled, and position is the index of
        // the chosen option. Index 0 shares currentVideo's file as video/mp4, and index 1 shares a
        // text holding the online link. Both go through the "local" channel; a ShareException is
        // logged and shown as a failure toast.
        if ("share".equals(tag)) {
            if (position == 0) {
                ShareContent share = new ShareContent();
                share.type = ShareContent.ContentType.FILE;
                share.title = getString(R.string.app_name);
                share.text = "手机录屏就是这么简单，核心技术由『" + share.title + "』提供";
                // getUriPath is used directly as the file path of the shared file.
                share.file = new File(currentVideo.getUriPath());
                share.mimeType = "video/mp4";
                try {
                    ShareManager.getInstance(getContext()).share(getHostActivity(), "local", share, null);
                } catch (ShareException e) {
                    Logger.e(e);
                    ToastUtil.show("分享失败～");
                }
            } else if (1 == position) {

                ShareContent share = new ShareContent();
                share.type = ShareContent.ContentType.TEXT;
                share.title = getString(R.string.app_name);
                // This branch is reached only when the link option was offered, that is, when
                // state 160 was contained at click time.
                share.text = "手机录屏就是这么简单，观看地址：" + currentVideo.getOnlineMedia().getLink() + "—核心技术由『" + share.title + "』提供";
                try {
                    ShareManager.getInstance(getContext()).share(getHostActivity(), "local", share, null);
                } catch (ShareException e) {
                    Logger.e(e);
                    ToastUtil.show("分享失败～");
                }
            }
        }
    }

    /**
     * The row's video is captured when the dialog opens. On confirm its index in the manager's own
     * list is taken, since this list holds only the videos with flag 2.
     */
    private void showDeleteDialog(int position) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_del_local_video_file, null);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.id_dialog_del_local_video_file_rb);
        final VideoItem targetVideo = videoItems.get(position);
        final DialogController dialog = DialogFactory.createDialog(getHostActivity(),
                0, 0, getString(R.string.dialog_title_warning), view, new String[]{getString(R.string.dialog_btn_info_sure), getString(R.string.dialog_btn_info_cancel)},
                new DialogController.DialogCallback() {
                    @Override
                    public void onDialogClick(DialogController dialog, Object dialogId, Object item, int position) {
                    }

                    @Override
                    public void onDialogResult(DialogController dialog, Object dialogId, Map<String, Object> values, int position) {
                        if (position == 0) {
                            // The task arguments are the index of targetVideo in VideoManager's
                            // full list and 1 if the checkbox is ticked, else 0. If the video is
                            // no longer in the manager's list, indexOf gives -1 and that value is
                            // passed on as is.
                            new DeleteLocalVideoTask().executeOnExecutor(ThreadPoolManager.getInstance().getExecutor("main_process"), new Integer[]{VideoManager.getInstance().getVideoItems().indexOf(targetVideo), checkBox.isChecked() ? 1 : 0});
                        }
                    }
                }, null);
        // The dialog is as wide as the screen minus 100, e.g. 980 on a 1080-wide screen, and its
        // height wraps its content.
        dialog.setSize(DisplayUtil.getInstance(App.getAppContext()).screenWidth - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelOnTouchOutside(true);
        dialog.show();
    }


    /**
     * Expects [manager index, checkbox flag]. The progress dialog shown before the work is always
     * dismissed in onPostExecute, for success and failure alike.
     */
    class DeleteLocalVideoTask extends AsyncTask<Integer, Object, Boolean> {
        @Override
        protected Boolean doInBackground(Integer... positions) {
            return doDelete(positions);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showDeleteResult(result);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the deleting message is up while
            // the manager works.
            getHostActivity().showMessageDialog("正在删除...", false, null);
        }

        protected Boolean doDelete(Integer... positions) {
            // The first argument is the manager index. The second turns into true only when it
            // equals 1. The boolean that deleteVideo returns becomes the task result.
            return VideoManager.getInstance().deleteVideo(positions[0], positions[1] == 1, true);
        }

        protected void showDeleteResult(Boolean result) {
            getHostActivity().dismissDialog();
            // false gives the failure toast and true the success toast.
            ToastUtil.show(!result ? "删除失败~" : "删除成功~");
        }
    }

    /**
     * Shares the file at the given path as image/gif through the "local" channel. It is called
     * from the row share button, the GIF preview dialog and the action_message task with index 81,
     * which supplies the path in its tag.
     */
    private void shareGifFile(String gifFilePath) {
        ShareContent share = new ShareContent();
        share.type = ShareContent.ContentType.FILE;
        share.title = getString(R.string.app_name);
        share.text = "手机录屏就是这么简单，核心技术由『" + share.title + "』提供";
        share.file = new File(gifFilePath);
        share.mimeType = "image/gif";
        try {
            ShareManager.getInstance(getContext()).share(getHostActivity(), "local", share, null);
        } catch (ShareException e) {
            Logger.e(e);
            ToastUtil.show("分享失败～");
        }
    }


    @Override
    public boolean dispatchTask(Task task) {
        // Handles two "action_message" indexes: 65 scrolls the list to the top, and 81 shares the
        // GIF whose path is the task's tag. Every task, handled or not, is then passed to the base
        // class, whose result is returned.
        if ("action_message".equals(task.getKey())) {
            if (65 == task.getIndex()) {
                recyclerView.getLayoutManager().scrollToPosition(0);
            } else if (81 == task.getIndex()) {
                shareGifFile(task.getTag());
            }
        }
        return super.dispatchTask(task);
    }

    private void showRenameDialog(VideoItem item) {

        List<DialogController.EditField> fields = new ArrayList<>();
        // A single text field keyed "name", prefilled with the current name without its extension;
        // onDialogResult reads it back by that key.
        DialogController.EditField field = new DialogController.EditField("name", null, null, item.getNameWithoutExtension(), InputType.TYPE_CLASS_TEXT, false);
        fields.add(field);

        // The fragment itself is the callback, with dialog id "modify_name", so the user's choice
        // arrives in onDialogResult below.
        final DialogController dialog = DialogFactory.createDialog(getHostActivity(),
                0, 0, getString(R.string.label_fragment_local_video_modify_video_name_dialog_title), fields, new String[]{getString(R.string.dialog_btn_info_edit), getString(R.string.dialog_btn_info_cancel)},
                this, "modify_name");
        dialog.setSize(DisplayUtil.getInstance(App.getAppContext()).screenWidth - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelOnTouchOutside(true);
        dialog.show();
    }


    @Override
    public void onDialogResult(DialogController dialog, Object dialogId, Map<String, Object> values, int position) {
        // The base handler runs first for every dialog. Only the first button of the "modify_name"
        // dialog renames, and it acts on currentVideo.
        super.onDialogResult(dialog, dialogId, values, position);

        if ("modify_name".equals(dialogId)) {
            if (position == 0) {
                String newVideoName = values.get("name").toString();
                renameVideoFile(currentVideo, newVideoName);
            }
        }
    }

    /**
     * 重命名视频文件名
     */
    private void renameVideoFile(VideoItem videoItem, String newVideoName) {
        // The file is found from the item's directory and stored path; if it does not exist,
        // nothing is changed.
        File file = new File(videoItem.getDirectory(), videoItem.getPath());
        if (file.exists()) {
            // The new name is the typed text followed by the item's extension from
            // getExtension(true), in the same directory.
            File newFile = new File(videoItem.getDirectory(), newVideoName + videoItem.getExtension(true));

            file.renameTo(newFile);

            videoItem.setPath(newFile.getName());
            videoItem.setUri("file://" + newFile.getAbsolutePath());
            videoItem.setTimestamp(newFile.lastModified());
            recyclerAdapter.refreshItem(videoItem);
            return;
        }
    }

    /**
     * Dispatches on the event type. CHANGE_ITEM and CHANGE_POSITION resolve one item and reach the
     * two-argument overload at the end. INSERT, DELETE_POSITION and any other type update
     * videoItems and the adapter here and return.
     */
    @Override
    protected void onDataChanged(VideoChangeEvent event) {

        // Events are dropped while no adapter exists.
        if (recyclerAdapter == null) {
            return;
        }

        VideoItem item;

        if (VideoChangeType.CHANGE_ITEM == event.type) {
            item = event.item;
        } else if (VideoChangeType.CHANGE_POSITION == event.type) {
            item = VideoManager.getInstance().getVideo(event.position);
        } else if (VideoChangeType.INSERT == event.type) {
            if (event.item != null) {
                int beforeSize = videoItems.size();
                // insertSorted places the item with the manager's comparator and returns its
                // index. The change range then starts there and uses the list size as its count.
                // E.g. inserting at index 1 into 3 rows marks 4 items from index 1 as changed, so
                // each later row is rebound.
                int targetIndex = MediaUtils.insertSorted(videoItems, event.item, VideoManager.getInstance().getComparator());

                // If the list was empty before the insert, a full refresh replaces the single-row
                // notifications.
                if (beforeSize != 0) {


                    recyclerAdapter.notifyItemRangeInserted(targetIndex, 1);
                    recyclerAdapter.notifyItemRangeChanged(targetIndex, videoItems.size());
                } else {
                    recyclerAdapter.notifyDataSetChanged();
                }
                return;
            } else {
                // An INSERT event without an item reloads the data source and refreshes
                // everything.
                reloadDataSource();
                recyclerAdapter.notifyDataSetChanged();
                return;
            }
        } else if (VideoChangeType.DELETE_POSITION == event.type) {
            if (event.item != null) {
                // The item is matched in videoItems with indexOf; one that is not in this filtered
                // list is ignored.
                int targetIndex = videoItems.indexOf(event.item);
                if (-1 == targetIndex) {
                    return;
                }

                videoItems.remove(targetIndex);
                // If the removal emptied the list, a full refresh is done instead of a range
                // removal.
                if (!videoItems.isEmpty()) {
                    recyclerAdapter.notifyItemRangeRemoved(targetIndex, 1);
                    recyclerAdapter.notifyItemRangeChanged(targetIndex, videoItems.size());
                } else {
                    recyclerAdapter.notifyDataSetChanged();
                }
                return;
            } else {
                // A DELETE_POSITION event without an item reloads the whole list.
                reloadDataSource();
                recyclerAdapter.notifyDataSetChanged();
                return;
            }
        } else {
            reloadDataSource();
            recyclerAdapter.notifyDataSetChanged();
            return;
        }
        onDataChanged(item, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 显示动态gif图片，提供分享功能
     */
    private void showGifShareDialog() {
        // currentVideo's GIF is loaded by GifLoader, for this fragment, into a new ImageView that
        // becomes the dialog body. The first button shares that same file and the second only
        // closes the dialog.
        ImageView imageView = new ImageView(getContext());
        GifLoader.getInstance(getContext()).load(this, currentVideo.getUriPath(), imageView);
        DialogController dialog = DialogFactory.createDialog(getHostActivity(), 0, 0, null, imageView, new String[]{"分享到", "关闭"}, new DialogController.DialogCallback() {
            @Override
            public void onDialogClick(DialogController dialog, Object dialogId, Object dialogItem, int position) {
            }

            @Override
            public void onDialogResult(DialogController dialog, Object dialogId, Map<String, Object> dialogItem, int position) {
                if (position == 0) {
                    shareGifFile(currentVideo.getUriPath());
                }
            }
        }, null);
        dialog.setSize(DisplayUtil.getInstance(App.getAppContext()).screenWidth - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelOnTouchOutside(true);
        dialog.show();
    }
}
