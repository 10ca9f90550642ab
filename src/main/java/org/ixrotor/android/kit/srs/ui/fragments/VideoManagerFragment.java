/*
 * Lists recorded videos and lets the user play, share, rename, edit, publish and delete them.
 * Loading and deletion go through the event bus. applyLoadConfig and onMessage post "video_loader"
 * load requests, and onResult posts deletions. handleEvent merges events 513 and 529 into dataList
 * and the adapter. A long press toggles two window-level bars, a select-all bar on top and a
 * delete bar at the bottom; toggleBars, dismissBars and updateItemModes keep barsShown,
 * selectedItems and each row's viewType in step. Popup and dialog choices come back through
 * onDialogResult and onResult, told apart by string keys such as "publish", "more", "delete" and
 * "modify_name".
 */
package org.ixrotor.android.kit.srs.ui.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.melsabex.assistant.dadapter.common.DataItem;
import com.melsabex.assistant.dadapter.recyclerview.TRecyclerView;
import com.melsabex.view.widget.ClickImageView;

import listener.ItemSelectListener;
import app.display.DensityUtil;
import util.VideoShareUtil;

import ui.adapter.DecorationCallback;
import ui.adapter.DecorationRenderer;
import ui.adapter.SectionDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.event.InputEvent;

import app.dialog.CustomDialog;
import app.dialog.DialogController;
import app.dialog.InputField;

import app.client.ActivityStack;
import app.media.util.MediaUtil;
import app.misc.PayloadHolder;
import app.recorder.RecordMessage;
import app.recorder.RecordMessageListener;

import app.result.LoadResult;
import bar.BottomBarView;
import bar.TopBarView;
import session.RecordListener;
import session.RecordSessionManager;
import event.EventBus;
import event.EventMessage;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.entities.PublishInfo;
import org.ixrotor.android.kit.srs.framework.base.ui.fragments.BaseListFragment;
import org.ixrotor.android.kit.srs.ui.activities.VideoEditActivity;
import org.ixrotor.android.kit.srs.ui.activities.VideoPlayActivity;
import org.ixrotor.android.kit.srs.ui.viewholders.VideoItemEditeModeViewHolder;
import org.ixrotor.android.kit.srs.ui.viewholders.VideoItemNormalModeViewHolder;
import org.ixrotor.android.lib.srceenrecorder.core.ScreenRecordManager;

import section.SectionHeaderProvider;
import app.publish.PublishEvent;
import app.base.App2;

public class VideoManagerFragment extends BaseListFragment<PublishEvent> implements ItemSelectListener, RecordMessageListener, RecordListener, View.OnClickListener {
    public TopBarView topBar;
    public BottomBarView bottomBar;

    /**
     * True while both bars are attached to the window manager; updateItemModes reads it to pick
     * each row's view type.
     */
    public boolean barsShown = false;
    public WindowManager windowManager;
    /**
     * Built once by toggleBars on first show and reused afterwards, so size and position are
     * computed only once.
     */
    public WindowManager.LayoutParams topBarParams;
    public WindowManager.LayoutParams bottomBarParams;
    /**
     * Tracks the select-all toggle on the top bar's right button, flipping on each press.
     */
    public boolean allSelected = false;

    /**
     * Holds the PublishEvent rows picked for deletion. It is created in restoreState, so it must
     * exist before any item click or bar button reaches this fragment.
     */
    public HashSet selectedItems;
    /**
     * Base view type for rows: createViewTypes maps NORMAL_MODE to the normal holder and
     * NORMAL_MODE + 1 to the edit-mode holder. It is set to 0 in the static block.
     */
    public static final int NORMAL_MODE;

    @Override
    public final void onItemLongClick(DataItem item) {
        // A long press flips the bars, then re-renders every row in the matching mode. toggleBars
        // alone does not touch the rows.
        toggleBars();
        updateItemModes();
    }

    @Override
    public final void onItemClick(DataItem item) {
        PublishEvent event = ( PublishEvent ) item;
        // Set membership follows the row's selected flag as it stands at this call. A selected row
        // is added and an unselected one is removed, so repeated clicks cannot add duplicates.
        if(event.selected) {
            selectedItems.add(event);
        } else {
            selectedItems.remove(event);
        }

        // The delete label shows the set size, so three selected rows read "删除(3)".
        bottomBar.setMiddleText(String.format("删除(%1$d)", selectedItems.size()));
    }

    @Override
    public final void onRecyclerReady(TRecyclerView recyclerView) {
        // Wires a section decoration with an empty header cache, a callback and a renderer. The
        // header provider and the decoration are then linked both ways, so headers are drawn from
        // this fragment's data.
        SectionDecoration decoration = new SectionDecoration();
        decoration.headerCache = new HashMap<>();
        decoration.callback = new DecorationCallback(decoration);
        decoration.renderer = new DecorationRenderer(decoration, 0);
        SectionHeaderProvider headerProvider = new SectionHeaderProvider(this);
        decoration.headerProvider = headerProvider;
        headerProvider.decoration = decoration;
        recyclerView.addItemDecoration(decoration);
    }

    /**
     * Closes the bars only if they are open. It also clears the selection and switches rows back
     * to normal mode. The return value says whether anything was closed, and hasRunningChild
     * passes it on to the base class.
     */
    public final boolean dismissBars() {
        if(barsShown) {
            View topBarView = topBar.getContentView();
            View bottomBarView = bottomBar.getContentView();
            windowManager.removeView(topBarView);
            windowManager.removeView(bottomBarView);
            barsShown = false;

            selectedItems.clear();
            updateItemModes();
            return true;
        }

        return false;
    }

    /**
     * Builds the two publish choices and marks each one already published on its platform id with
     * a "(已发布)" suffix. The chosen index comes back to onDialogResult under key "publish".
     */
    public final void showPublishDialog(PublishEvent event) {
        String[] items = new String[]{"发布到抖音", "发布到快手"};

        if(event.isPublished(1)) {
            items[0] = "发布到抖音(已发布)";
        }

        if(event.isPublished(2)) {
            items[1] = "发布到快手(已发布)";
        }

        // Passes the event as extra data, so onDialogResult knows which video to publish.
        com.bumptech.glide.AppUtils.showBottomListPopWindow(items, "取消", this, event, "publish");
    }

    public final void updateItemModes() {
        // With an empty list only the adapter refresh runs.
        int count = dataList.size();
        if(count > 0) {
            for(int i = 0; i < count; i++) {
                PublishEvent event = (PublishEvent) dataList.get(i);
                // View type 1 selects the edit-mode holder registered under NORMAL_MODE + 1, and 0
                // selects the normal one. These values must stay in step with createViewTypes.
                event.viewType = barsShown ? 1 : 0;
            }
        }

        this.adapter.notifyDataSetChanged();
    }

    /**
     * Sets every row's selected flag to the same value and redraws all rows. selectedItems is left
     * alone, so callers must update it themselves, as onClick does.
     */
    public final void setAllItemsSelected(boolean isSelected) {
        int count = dataList.size();
        if(count > 0) {
            for(int i = 0; i < count; i++) {
                PublishEvent event = (PublishEvent) dataList.get(i);
                event.selected = isSelected;
            }
        }

        this.adapter.notifyDataSetChanged();
    }

    /**
     * Chooses the branch by whether the top bar view has a parent, not by barsShown. Both bars are
     * always added and removed together, so one check covers both.
     */
    public final void toggleBars() {
        View topBarView = topBar.getContentView();
        View bottomBarView = bottomBar.getContentView();

        if(null != topBarView.getParent()) {
            windowManager.removeView(topBarView);
            windowManager.removeView(bottomBarView);
            barsShown = false;
        } else {
            if(null == topBarParams) {
                // Top bar is 43dp tall and spans the full screen width, pinned at the top-left
                // origin.
                int topBarHeight = DensityUtil.dp2px(getContext(), 43.0F);
                int screenWidth = DensityUtil.getScreenSize(getContext()).width;

                topBarParams = new WindowManager.LayoutParams();
                topBarParams.gravity = Gravity.LEFT | Gravity.TOP;
                topBarParams.height = topBarHeight;
                topBarParams.width = screenWidth;
                topBarParams.x = 0;
                topBarParams.y = 0;
                topBarParams.format = PixelFormat.TRANSLUCENT;
                topBarParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                topBarParams.token = null;
                // FLAG_NOT_FOCUSABLE keeps the bar from taking key input focus, so the activity
                // window below keeps it.
                topBarParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }

            windowManager.addView(topBarView, topBarParams);

            if(null == bottomBarParams) {
                Rect rect = new Rect();
                // The decor view's visible rectangle gives the usable window height, which places
                // the bottom bar.
                getHostActivity().getWindow().getDecorView().getGlobalVisibleRect(rect);

                int bottomBarHeight = DensityUtil.dp2px(getContext(), 60.0F);
                int screenWidth = DensityUtil.getScreenSize(getContext()).width;

                bottomBarParams = new WindowManager.LayoutParams();
                bottomBarParams.gravity = Gravity.LEFT | Gravity.TOP;
                bottomBarParams.height = bottomBarHeight;
                bottomBarParams.width = screenWidth;
                bottomBarParams.x = 0;
                // Pins the bar to the bottom. For example, a visible height of 1920px and a 60dp
                // bar at density 3 (180px) give y = 1920 - 180 = 1740.
                bottomBarParams.y = rect.height() - bottomBarParams.height;
                bottomBarParams.format = PixelFormat.TRANSLUCENT;
                bottomBarParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                bottomBarParams.token = null;
                bottomBarParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }

            windowManager.addView(bottomBarView, bottomBarParams);
            barsShown = true;
        }
    }

    @Override
    public final void onMessage(RecordMessage aRecordMessage) {
        // Only message 3 is handled; all other recorder messages are ignored.
        switch ( aRecordMessage.what ) {
            case 3:
                EventMessage message = EventMessage.obtain();
                message.type = "video_loader";
                message.what = 513;
                message.sticky = false;
                LoadResult result = new LoadResult();
                // start 0 means that if the reply reaches handleEvent with this result, its items
                // are inserted at the top of a non-empty list.
                result.start = 0;
                message.args = new Object[]{aRecordMessage.obj, dataList, result};
                EventBus.getInstance().post(message);
                break ;
        }
    }

    /**
     * 发布菜单与更多菜单的选项点击处理
     */
    /**
     * A video was published: its rows get the publish info and the matching row is refreshed.
     */
    @Override
    public final void onPublished(int platformId, PublishInfo publishInfo) {
        // The loop does not stop at the first match, so every row with the same md5 gets the info.
        // published ends up as the last match, or null when no row matches.
        PublishEvent published = null;
        for (Object item : dataList) {
            PublishEvent event = (PublishEvent) item;
            if (publishInfo.getVideoId().equals(event.md5)) {
                event.publishInfos.put(platformId, publishInfo);
                published = event;
            }
        }
        // Kind 10: the publish-result consumer (size = platform, data = this page).
        new PayloadHolder(platformId, 10, this).accept(published);
    }

    @Override
    public final void onDialogResult(int action, String extraKey, Object extraData) {
        // For "publish", item 0 publishes to platform id 1 and item 1 to id 2, matching the label
        // order in showPublishDialog. Any other action, such as cancel, does nothing.
        if("publish".equals(extraKey)) {
            PublishEvent event = ( PublishEvent ) extraData;

            if(0 == action) {
                RecordSessionManager.getInstance().publish(1, getHostActivity(), event.path, event.description);
            } else if(1 == action) {
                RecordSessionManager.getInstance().publish(2, getHostActivity(), event.path, event.description);
            }
        } else if("more".equals(extraKey)) {
            // For "more", the action is the index into the menu built in onItemChildClick: 0
            // publish, 1 share, 2 edit, 3 delete.
            PublishEvent event = (PublishEvent) extraData;

            if(3 == action) {
                CustomDialog dialog = showDialog(getString(R.string.dialog_title_warning),
                        String.format("是否要删除视频【%1$s】？", event.title), new String[]{"确认", "取消"});
                // Even a single deletion is wrapped in a list, so onResult handles it the same way
                // as a multi-row delete from the bottom bar.
                ArrayList data = new ArrayList(1);
                data.add(event);
                // The list to delete is stored under "kvis", the same key onResult
                // reads when deletion is confirmed.
                dialog.controller.results.put("kvis", data);
            } else if(2 == action) {
                Bundle bundle = new Bundle();
                // The editor gets the file path under the key "path".
                bundle.putString("path", event.path);
                ActivityStack.getInstance().startActivity(VideoEditActivity.class, bundle);
            } else if(0 == action) {
                showPublishDialog(event);
            } else if(1 == action) {
                VideoShareUtil.share(getContext(), event.path);
            }
        }
    }

    @Override
    public final boolean handleEvent(InputEvent event) {
        LoadResult metrics;
        List data;
        int count;

        // Only load replies for "video_loader" are handled here. Every event, handled or not,
        // still goes to the base class and the method returns false.
        if("video_loader".endsWith(event.type)) {
            switch(event.what) {
                case 513:
                    metrics = event.getObject(LoadResult.class);
                    data = event.getResult(List.class);
                    count = null == data ? 0 : data.size();

                    // A 513 event without a LoadResult is dropped, even if it carries data.
                    if(null != metrics) {
                        int currentCount = dataList.size();

                        // start -1 means a full reload. The list is replaced, and an empty result
                        // switches the empty view to state 2, only if it is not already in that
                        // state.
                        if(-1 == metrics.start) {
                            dataList.clear();

                            if(count == 0) {
                                if(2 != emptyView.state) {
                                    emptyView.state = 2;
                                    emptyView.applyState(2);
                                }
                            } else {
                                dataList.addAll(data);
                            }

                            adapter.notifyDataSetChanged();
                        } else if(count > 0) {
                            int insertstart = 0;

                            // If start lies inside the list, items are inserted there; otherwise
                            // they go at the end. For example, with 5 rows and start 2, three
                            // items fill positions 2 to 4; with start 7 they are appended at 5.
                            if(currentCount > metrics.start) {
                                dataList.addAll(metrics.start, data);
                                insertstart = metrics.start;
                            } else {
                                dataList.addAll(data);
                                insertstart = currentCount;
                            }

                            // An empty list before the insert gets a full refresh instead of a
                            // range insert.
                            if(0 != currentCount) {
                                adapter.notifyItemRangeInserted(insertstart, count);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    break ;
                case 529:
                    data = event.getResult(List.class);

                    if(null != data) {
                        int dataCount = data.size();

                        // A single removed item gets an item-level removal; several items go
                        // through removeAll and a full refresh.
                        if(1 == dataCount) {
                            DataItem item = ( DataItem ) data.get(0);
                            int index = dataList.indexOf(item);

                            if(-1 != index) {
                                dataList.remove(index);
                            }

                            // Removing the last row shows the empty view instead of animating the
                            // removal.
                            if(0 != dataList.size()) {
                                adapter.notifyItemRemoved(index);
                            } else {
                                if(2 != emptyView.state) {
                                    emptyView.state = 2;
                                    emptyView.applyState(2);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            dataList.removeAll(data);

                            if(0 == dataList.size()) {
                                if(2 != emptyView.state) {
                                    emptyView.state = 2;
                                    emptyView.applyState(2);
                                }
                            }

                            adapter.notifyDataSetChanged();
                        }
                    }

                    // After any deletion reply the bars close, which also clears the selection and
                    // resets row modes.
                    dismissBars();
                    break ;
            }
        }

        super.handleEvent(event);
        return false;
    }

    @Override
    public final void onResult(Object sender, HashMap data, int action) {
        // Action 0 is the first button, "确认". The "kvis" list stored when the dialog opened is
        // posted as a 529 deletion, and handleEvent applies it to the list when that event
        // arrives.
        if("delete".equals(sender)) {
            if(0 == action) {
                ArrayList events = ( ArrayList ) data.get("kvis");
                EventMessage message = EventMessage.obtain();
                message.type = "video_loader";
                message.what = 529;
                message.sticky = false;
                message.args = new Object[]{events};
                EventBus.getInstance().post(message);
            }
        } else if("modify_name".equals(sender)) {
            if(0 == action) {
                // "kvi" and "knn" are the keys onItemChildClick stores: the row being renamed and
                // the text entered in its field.
                PublishEvent event = ( PublishEvent ) data.get("kvi");
                String videoName = ( String ) data.get("knn");

                File file = new File(event.path);

                // An empty or blank name is refused: the file keeps its name.
                if(file.exists() && null != videoName && videoName.trim().length() > 0) {
                    StringBuilder builder = new StringBuilder(videoName);
                    // The extension is taken from the first dot in the old title onward. For
                    // example, title "clip.v2.mp4" and new name "trip" give "trip.v2.mp4", and a
                    // title with no dot gives "trip.mp4".
                    int index = null == event.title ? -1 : event.title.indexOf(".");

                    // 保留原文件的扩展名，没有则使用 .mp4
                    File newFile = new File(file.getParentFile(), builder
                            .append(-1 != index ? event.title.substring(index) : ".mp4")
                            .toString());

                    // The row takes the new name only when the file took it. A name another file
                    // already has is refused, so that file is not replaced.
                    if (!newFile.exists() && file.renameTo(newFile)) {
                        event.title = newFile.getName();
                        event.path = newFile.getPath();
                    }
                    // The row is redrawn whether or not the rename succeeded, but only if the
                    // adapter's item list contains it.
                    List items = ( List ) this.adapter.delegate.items;
                    index = null != items ? items.indexOf(event) : -1;

                    if(-1 != index) {
                        this.adapter.notifyItemChanged(index, null);
                    }
                }
            }
        }
    }

    @Override
    public final void onClick(View aView) {
        int viewId = aView.getId();

        // Cancel closes the bars (they are open whenever it can be pressed) and returns rows to
        // normal mode.
        if(TopBarView.LEFT_ID == viewId) {
            toggleBars();
            updateItemModes();
        } else if(TopBarView.RIGHT_ID == viewId) {
            // Deselecting all empties the set and resets the counter to 0. Selecting all copies
            // every row from dataList into the set, so the counter equals the list size.
            if(allSelected) {
                topBar.setRightText("全选");
                selectedItems.clear();
                bottomBar.setMiddleText(String.format("删除(%1$d)", 0));
                setAllItemsSelected(false);
                allSelected = false;
            } else {
                topBar.setRightText("取消全选");
                setAllItemsSelected(true);
                selectedItems.addAll(dataList);
                bottomBar.setMiddleText(String.format("删除(%1$d)", selectedItems.size()));
                allSelected = true;
            }
        } else if(BottomBarView.DELETE_ID == viewId) {
            // With nothing selected, delete does nothing and no dialog opens.
            int count = null == selectedItems ? 0 : selectedItems.size();
            if(count > 0) {
                // The dialog gets a copy of the selection, so later changes to selectedItems do
                // not alter what a confirmation deletes.
                ArrayList selectedEvents = new ArrayList(count);
                selectedEvents.addAll(selectedItems);

                CustomDialog dialog = showDialog(getString(R.string.dialog_title_warning),
                        String.format("是否要删除选中的【%1$d】条视频？", count),
                        new String[]{"确认", "取消"});
                dialog.controller.results.put("kvis", selectedEvents);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers for publish and recorder callbacks. onDestroyView removes both registrations,
        // so they stay paired with the view's lifetime.
        RecordSessionManager.getInstance().listeners.add(this);
        ScreenRecordManager.getInstance(getContext()).addListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onDestroyView() {
        RecordSessionManager.getInstance().listeners.remove(this);
        ScreenRecordManager.getInstance(getContext()).removeListener(this);
        super.onDestroyView();
    }

    @Override
    public final boolean hasRunningChild() {
        // Returns true only when the bars were open and have now been closed.
        return dismissBars();
    }

    @Override
    public final void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        // toggleBars and dismissBars use this window manager, so restoreState must run before either
        // of them.
        windowManager = ( WindowManager ) getContext().getSystemService(Context.WINDOW_SERVICE);

        // 顶部栏：左侧取消按钮，右侧全选按钮
        Context context = getContext();
        TopBarView topBarView = new TopBarView(context);
        // Buttons are 50dp square; the right button is widened to 70dp below for its longer
        // labels.
        int buttonSize = DensityUtil.dp2px(context, 50.0F);
        ClickImageView leftView = new ClickImageView(context);
        leftView.setText("LEFT");
        leftView.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.main_text_size_small));
        leftView.setTextColor(topBarView.getResources().getColorStateList(R.color.selector_color_white_grey));
        leftView.setOnClickListener(topBarView);
        // The ids set on these buttons are the ones onClick compares against to tell cancel,
        // select-all and delete apart.
        leftView.setId(TopBarView.LEFT_ID);
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        topBarView.addView(leftView, leftParams);
        topBarView.leftView = leftView;

        int rightWidth = DensityUtil.dp2px(context, 70.0F);
        ClickImageView rightView = new ClickImageView(context);
        rightView.setText("RIGHT");
        rightView.setId(TopBarView.RIGHT_ID);
        rightView.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.main_text_size_small));
        rightView.setTextColor(topBarView.getResources().getColorStateList(R.color.selector_color_white_grey));
        rightView.setOnClickListener(topBarView);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(rightWidth, buttonSize);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        topBarView.addView(rightView, rightParams);
        topBarView.rightView = rightView;

        topBar = topBarView;
        topBarView.setBackgroundColor(getResources().getColor(R.color.gc_main));
        topBar.setLeftText("取消");
        topBar.setRightText("全选");
        // Clicks from the bar end up in this fragment's onClick.
        topBar.setOnClickListener(this);

        // 底部栏：删除按钮
        Context bottomContext = getContext();
        BottomBarView bottomBarView = new BottomBarView(bottomContext);
        int deleteHeight = DensityUtil.dp2px(bottomContext, 60.0F);
        ClickImageView deleteView = new ClickImageView(bottomContext);
        deleteView.setText("DEL");
        deleteView.setTextSize(bottomContext.getResources().getDimensionPixelSize(R.dimen.main_text_size_small));
        deleteView.setTextColor(bottomBarView.getResources().getColorStateList(R.color.selector_color_white_grey));
        deleteView.setOnClickListener(bottomBarView);
        deleteView.setId(BottomBarView.DELETE_ID);
        FrameLayout.LayoutParams deleteParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, deleteHeight);
        deleteParams.gravity = Gravity.CENTER_VERTICAL;
        bottomBarView.addView(deleteView, deleteParams);
        bottomBarView.middleView = deleteView;

        bottomBar = bottomBarView;
        // The bottom bar holds a single full-width delete button, 60dp tall, matching the bottom
        // window height in toggleBars.
        bottomBarView.setBackgroundColor(Color.RED);
        bottomBar.setMiddleText("删除(0)");
        bottomBar.setOnClickListener(this);

        // Created last, once the bars exist, so selection starts empty on every restore.
        selectedItems = new HashSet();
    }

    /**
     * Always allows refresh in the list.
     */
    public final boolean isRefreshable() {
        return true;
    }

    /**
     * Intentionally left empty, as its comment says; the base class's data clearing is not
     * extended here.
     */
    public final void clearData() {
        // Nothing to do
    }

    @Override
    public final void applyLoadConfig(LoadResult metrics) {
        // Asks the loader to scan the "ScreenRecorder" folder under the app's external files dir,
        // after a 1000ms delay. The metrics travel with the request, so the 513 reply can carry
        // them back to handleEvent.
        EventMessage message = EventMessage.obtain();
        message.type = "video_loader";
        message.what = 513;
        message.sticky = false;
        message.delay = 1000L;
        message.args = new Object[]{getContext().getExternalFilesDir("ScreenRecorder").getAbsolutePath(), metrics};
        EventBus.getInstance().post(message);
    }

    @Override
    public final SparseArray createViewTypes() {
        // Key NORMAL_MODE (0) selects the normal holder and NORMAL_MODE + 1 (1) the edit-mode
        // holder, matching the viewType values written in updateItemModes.
        SparseArray types = new SparseArray();
        types.put(NORMAL_MODE, VideoItemNormalModeViewHolder.class);
        types.put(NORMAL_MODE + 1, VideoItemEditeModeViewHolder.class);
        return types;
    }

    @Override
    public final void onItemChildClick(View aView, DataItem aDataItem) {
        PublishEvent event = (PublishEvent) aDataItem;
        int id = aView.getId();

        // Each child view id maps to one action: upload, play, more menu, rename and share.
        if(R.id.id_video_upload == aView.getId()) {
            showPublishDialog(event);
        } else if(R.id.id_video_layout == id) {
            Bundle bundle = new Bundle();
            // The player gets the file path under "key_data", a different key from the editor's
            // "path".
            bundle.putString("key_data", event.path);
            ActivityStack.getInstance().startActivity(VideoPlayActivity.class, bundle);
        } else if(R.id.id_video_more == id) {
            // The menu order here fixes the action indices that onDialogResult reads under "more".
            com.bumptech.glide.AppUtils.showBottomListPopWindow(new String[]{"发布", "分享", "编辑", "删除"}, "取消", this, event, "more");
        } else if(R.id.id_video_edit == id) {
            ArrayList fields = new ArrayList();
            // The single field is keyed "knn" and prefilled with the current name; onResult reads
            // the edited text back under that key.
            fields.add(new InputField("knn", null, event.getName(), true));
            CustomDialog dialog = MediaUtil.showRenameDialog(getHostActivity(), fields, new String[]{"修改", "取消"}, this, "modify_name");
            // The dialog is the screen width less 100px wide.
            dialog.setDialogWidth(DensityUtil.getScreenSize(App2.application).width - 100);
            DialogController controller = dialog.controller;
            controller.results.put("kvi", event);
            // Keeps the soft keyboard visible, so the name can be typed at once.
            dialog.getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
            dialog.show();
        } else if(R.id.id_video_share == id) {
            VideoShareUtil.share(getContext(), event.path);
        }
    }

    static {
        // Fixes the base view type at 0, used by createViewTypes.
        NORMAL_MODE = 0;
    }
}
