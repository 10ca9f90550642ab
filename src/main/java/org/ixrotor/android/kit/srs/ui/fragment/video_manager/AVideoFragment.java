/*
 * Base for the video list pages. initData builds the list through loadVideoList, which keeps only
 * the items the subclass's isVideoVisible accepts when shouldFilterVideos is true, and then asks
 * the subclass for an adapter. bindViews passes the RecyclerView to setupRecyclerView. Change
 * events from VideoManager arrive through dispatchTask and are turned into adapter notifications
 * in onDataChanged. notifyVideoChanged lets subclasses refresh, hide or re-add a single item.
 */
package org.ixrotor.android.kit.srs.ui.fragment.video_manager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.melsabex.assistant.dadapter.recyclerview.RecyclerAdapter;
import com.melsabex.assistant.dadapter.recyclerview.TRecyclerView;
import com.melsabex.assistant.mvcs.aidl.Task;

import java.util.ArrayList;
import java.util.List;

import org.ixrotor.common.util.Logger;
import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.domain.video.VideoManager;
import org.ixrotor.android.kit.srs.domain.item.VideoItem;
import org.ixrotor.android.kit.srs.ui.fragment.BaseFragment;
import org.ixrotor.android.kit.srs.ui.view.EmptyStateView;

/**
 * 抽象Fragment,负责展示视频列表
 */

public abstract class AVideoFragment extends BaseFragment {
  protected List<VideoItem> videoItems;
  protected TRecyclerView recyclerView;
  protected RecyclerAdapter recyclerAdapter;
  protected VideoItem currentVideo;
  protected EmptyStateView emptyView;

  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_video_list_common;
  }

  @Override
  protected void initData(@Nullable Bundle savedInstanceState) {
    emptyView = new EmptyStateView(getContext());
    videoItems = loadVideoList();
    // videoItems is loaded first so that createAdapter can use it.
    recyclerAdapter = createAdapter();
  }

  @Override
  public void bindViews(Bundle savedInstanceState, View contentView) {
    recyclerView = findView(recyclerView, contentView, R.id.id_fragment_video_rv);
    setupRecyclerView(recyclerView);
  }

  @Override
  public boolean dispatchTask(Task aidlTask) {
    // Only key "action_message" with index 33 carries a VideoChangeEvent payload; every task,
    // matched or not, still goes to the super class, whose result is returned.
    if ("action_message".equals(aidlTask.getKey())
        && 33 == aidlTask.getIndex()) {
      onDataChanged((VideoManager.VideoChangeEvent) aidlTask.payload);
    }
    return super.dispatchTask(aidlTask);
  }

  protected abstract void setupRecyclerView(TRecyclerView recyclerView);

  protected abstract RecyclerAdapter createAdapter();

  protected void onDataChanged(VideoManager.VideoChangeEvent event) {
    // Events that arrive before initData has built the adapter are dropped.
    if (null == recyclerAdapter) return;
    if (VideoManager.VideoChangeEvent.VideoChangeType.RESET_ALL == event.type) {
      recyclerAdapter.notifyDataSetChanged();
    } else if (VideoManager.VideoChangeEvent.VideoChangeType.CHANGE_ITEM == event.type) {
      recyclerAdapter.updateItem(event.item);
    } else if (VideoManager.VideoChangeEvent.VideoChangeType.CHANGE_POSITION == event.type) {
      recyclerAdapter.notifyItemChanged(event.position);
    } else if (VideoManager.VideoChangeEvent.VideoChangeType.INSERT == event.type) {
      // INSERT adds count rows at position, then rebinds updateCount rows starting there.
      recyclerAdapter.notifyItemRangeInserted(event.position, event.count);
      recyclerAdapter.notifyItemRangeChanged(event.position, event.updateCount);
    } else if (VideoManager.VideoChangeEvent.VideoChangeType.DELETE_POSITION == event.type) {
      // DELETE_POSITION removes count minus position rows; for example, position 3 with count 5
      // removes rows 3 and 4.
      recyclerAdapter.notifyItemRangeRemoved(event.position, event.count - event.position);
      recyclerAdapter.notifyItemRangeChanged(event.position, event.updateCount);
    }
  }

  protected void notifyVideoChanged(VideoItem item, Object data) {
    int index = videoItems.indexOf(item);
    Logger.debug("test", "notifyItemChanged find index=" + index);
    // An item missing from the list may have just become visible, so the whole list is rebuilt and
    // redrawn.
    if (-1 == index) {
      // 这里需要刷新isVideoVisible
      reloadDataSource();
      recyclerAdapter.notifyDataSetChanged();
    } else {
      if (isVideoVisible(item)) {
        // data is passed as the change payload for a partial rebind of that row.
        recyclerAdapter.notifyItemChanged(index, data);
      } else {
        videoItems.remove(index);
        int size = videoItems.size();
        if (0 == size) {
          // 数据集为空,直接刷新
          recyclerAdapter.notifyDataSetChanged();
        } else {
          // Example: with four items and item 1 now hidden, the list shrinks to 3, row 1 is
          // removed, and rows from 1 onward are rebound with a count of 3.
          recyclerAdapter.notifyItemRemoved(index);
          recyclerAdapter.notifyItemRangeChanged(index, size);
        }
      }
    }
  }

  /**
   * 视频是否显示在当前列表中
   *
   * @return true 可见
   */
  protected abstract boolean isVideoVisible(VideoItem item);

  /**
   * 是否要过滤掉某些视频,如果需要则根据{@link #isVideoVisible(VideoItem)}过滤不需要的视频
   */
  protected abstract boolean shouldFilterVideos();

  protected void reloadDataSource() {
    if (null == videoItems) {
      videoItems = loadVideoList();
    } else {
      // Refilled in place so the list object stays the same; this path filters by isVideoVisible
      // whether or not shouldFilterVideos is true.
      videoItems.clear();
      for (VideoItem item : VideoManager.getInstance().getVideoItems()) {
        if (isVideoVisible(item)) {
          videoItems.add(item);
        }
      }
      Logger.debug("test", "reloadDataSource size=" + videoItems.size());
    }
  }

  private List<VideoItem> loadVideoList() {
    if (shouldFilterVideos()) {
      List<VideoItem> visibleItems = new ArrayList<>();
      for (VideoItem item : VideoManager.getInstance().getVideoItems()) {
        if (isVideoVisible(item)) {
          visibleItems.add(item);
        }
      }
      return visibleItems;
    } else {
      // Without filtering, VideoManager's list is returned directly instead of being gathered into
      // a new ArrayList.
      return VideoManager.getInstance().getVideoItems();
    }
  }
}
