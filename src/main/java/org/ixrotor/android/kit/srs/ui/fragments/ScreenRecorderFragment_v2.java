/*
 * Drives the screen-recording page. restoreState builds the option lists for quality, audio and
 * orientation. initView wires the views, restores the saved choices from MMKV, marks the matching
 * items and writes them into the ScreenRecordManager's config. Clicks start, pause, resume or stop
 * recording, or open one shared selection popup. The manager reports state back through onMessage
 * while the fragment is registered, between onViewCreated and onDestroyView.
 */
package org.ixrotor.android.kit.srs.ui.fragments;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.melsabex.view.widget.ClickImageView;
import com.tencent.mmkv.MMKV;

import ui.adapter.IndexedListAdapter;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.framework.base.ui.fragments.BaseTitleFragment;
import org.ixrotor.android.kit.srs.ui.activities.MainActivity;
import org.ixrotor.android.kit.srs.ui.dialog.DialogItemSelectViewHolder;
import org.ixrotor.android.kit.srs.ui.dialog.SelectItem;
import org.ixrotor.android.kit.srs.ui.dialog.SelectListener;
import org.ixrotor.android.kit.srs.ui.dialog.ItemSelectPopup;
import org.ixrotor.android.lib.srceenrecorder.core.ScreenRecordManager;

import app.recorder.RecordMessage;
import app.recorder.RecordMessageListener;
import app.recorder.RecordQuality;

import app.recorder.pipeline.MediaUtils;

import app.display.DensityUtil;

import app.client.ProxyHelper;

import app.base.App2;

import navigation.Navigator;

public class ScreenRecorderFragment_v2 extends BaseTitleFragment
    implements RecordMessageListener, View.OnClickListener, SelectListener {

  /**
   * Checked while a recording runs. Its text shows either the elapsed time or the START label.
   */
  public CheckBox recordBtn;
  /**
   * Holds the pause and stop controls. It is visible only in the recording state, when notifyTv is
   * hidden.
   */
  public View controllerLayout;
  public Button pauseBtn;

  public TextView qualityValueTv;
  public TextView audioValueTv;
  public TextView orientationValueTv;

  public TextView notifyTv;
  public LottieAnimationView animationView;

  /**
   * Created on first use by showItemSelectPopup and reused for all three option lists.
   */
  public ItemSelectPopup settingsPopup;

  /**
   * Built in restoreState. selectMatchingItem sets the items' selected flags and
   * showItemSelectPopup reads them.
   */
  public LinkedList<SelectItem> qualityItems;
  public LinkedList<SelectItem> audioItems;
  public LinkedList<SelectItem> orientationItems;

  /**
   * Resolved at construction from the application instance, because a fragment has no context
   * before it is attached.
   */
  public final String qualityTitle;
  public final String audioTitle;
  public final String orientationTitle;

  public ScreenRecorderFragment_v2() {
    qualityTitle = App2.instance.getString(R.string.home_dialog_video_quality);
    audioTitle = App2.instance.getString(R.string.home_dialog_audio_mode);
    orientationTitle = App2.instance.getString(R.string.home_dialog_video_orientation);
  }

  /**
   * Updates the controls according to the what code. 7 writes arg1 as a formatted duration onto
   * the record button, 1 switches to the recording state, and 3 returns to the idle state with the
   * START label. 9 and 10 set the pause button to its resume or pause label.
   */
  @Override
  public final void onMessage(RecordMessage msg) {
    int what = msg.what;
    if (7 == what) {
      recordBtn.setText(MediaUtils.formatDuration(msg.arg1));
    } else if (1 == what) {
      recordBtn.setChecked(true);
      controllerLayout.setVisibility(View.VISIBLE);
      notifyTv.setVisibility(View.INVISIBLE);
    } else if (3 == what) {
      recordBtn.setChecked(false);
      recordBtn.setText("START");
      controllerLayout.setVisibility(View.INVISIBLE);
      notifyTv.setVisibility(View.VISIBLE);
    } else if (9 == what) {
      pauseBtn.setText(R.string.home_record_resume);
    } else if (10 == what) {
      pauseBtn.setText(R.string.home_record_pause);
    }
  }

  @Override
  public final int getTitleBarId() {
    return R.layout.fragment_screen_recorder_v2;
  }

  /**
   * Builds the three option lists, which initView and onClick both use, so they must exist before
   * either runs. Quality items carry RecordQuality constants; the others carry Integers (audio 1
   * to 3, orientation 1 or 2). These are the same forms later read from MMKV and compared by
   * selectMatchingItem.
   */
  @Override
  public final void restoreState(Bundle savedInstanceState) {
    super.restoreState(savedInstanceState);

    qualityItems = new LinkedList<>();
    qualityItems.add(new SelectItem(
        getString(R.string.home_video_hdpi), RecordQuality.STANDARD));
    qualityItems.add(new SelectItem(
        getString(R.string.home_video_xhdpi), RecordQuality.HIGH));
    qualityItems.add(new SelectItem(
        getString(R.string.home_video_xxhdpi), RecordQuality.XHIGH));
    qualityItems.add(new SelectItem(
        getString(R.string.home_video_custom), RecordQuality.DEPEND_SCREEN_SIZE));

    audioItems = new LinkedList<>();
    audioItems.add(new SelectItem(
        getString(R.string.home_record_audio_mode_mute), 1));
    audioItems.add(new SelectItem(
        getString(R.string.home_record_audio_mode_system), 2));
    audioItems.add(new SelectItem(
        getString(R.string.home_record_audio_mode_mic), 3));

    orientationItems = new LinkedList<>();
    orientationItems.add(new SelectItem(
        getString(R.string.home_record_orientation_portrait), 1));
    orientationItems.add(new SelectItem(
        getString(R.string.home_record_orientation_landscape), 2));
  }

  /**
   * Sets up the title bar, finds and wires the controls, and shows the current recording state. It
   * then restores the saved settings into both the value labels and the manager's config.
   */
  @Override
  public final void initView(View rootView, Bundle savedInstanceState) {
    super.initView(rootView, savedInstanceState);

    String myTitle = getString(R.string.app_name);
    titleBar.setTitle(myTitle);
    TextView labelTv = titleBar.findView(R.id.id_base_title_label_tv, TextView.class);
    labelTv.setGravity(Gravity.CENTER);
    View bottomLine = titleBar.findView(R.id.id_base_title_bottom_line, View.class);
    bottomLine.setVisibility(View.GONE);
    ClickImageView rightBtn = titleBar.findView(R.id.id_base_title_right_btn, ClickImageView.class);
    rightBtn.setImageResource(R.drawable.ic_common_setting_24dp);

    controllerLayout = rootView.findViewById(R.id.id_id_activity_main_controller_layout);
    pauseBtn = rootView.findViewById(R.id.id_activity_main_pause_btn);
    recordBtn = rootView.findViewById(R.id.id_activity_main_record_btn);
    int screenWidth = DensityUtil.getScreenSize(getContext()).width;
    // Makes the record button a square two thirds of the screen width; for example, a 1080 px wide
    // screen gives 720 by 720.
    recordBtn.getLayoutParams().height = recordBtn.getLayoutParams().width = screenWidth * 2 / 3;

    qualityValueTv = rootView.findViewById(R.id.id_fragment_screen_recorder_setting_video_quality_tv);
    audioValueTv = rootView.findViewById(R.id.id_fragment_screen_recorder_audio_value_tv);
    orientationValueTv = rootView.findViewById(R.id.id_fragment_screen_recorder_video_orientation_value_tv);

    notifyTv = rootView.findViewById(R.id.id_fragment_screen_recorder_notify_tv);
    animationView = rootView.findViewById(R.id.id_fragment_screen_recorder_animation_view);

    // All click targets share onClick, which tells them apart by view id.
    recordBtn.setOnClickListener(this);
    pauseBtn.setOnClickListener(this);
    rootView.findViewById(R.id.id_activity_main_stop_btn).setOnClickListener(this);
    rootView.findViewById(R.id.id_fragment_screen_recorder_setting_video_quality_layout).setOnClickListener(this);
    rootView.findViewById(R.id.id_fragment_screen_recorder_audio_setting_layout).setOnClickListener(this);
    rootView.findViewById(R.id.id_fragment_screen_recorder_setting_video_orientation_layout).setOnClickListener(this);

    Calendar ca = Calendar.getInstance();
    int year = ca.get(Calendar.YEAR);
    int month = ca.get(Calendar.MONTH);
    int day = ca.get(Calendar.DAY_OF_MONTH);
    // Calendar.MONTH is zero-based, so 0 is the first month. The animation shows only on the two
    // listed days of that month and year; otherwise it is invisible but still keeps its space.
    if (2025 == year && (month == 0) && (28 == day || 29 == day)) {
      animationView.setVisibility(View.VISIBLE);
    } else {
      animationView.setVisibility(View.INVISIBLE);
    }

    // Restores the controls from the manager's live state, because a recording can still be
    // running when the view is rebuilt. For a paused recording, hard-coded texts are used here
    // rather than the string resources that onMessage uses.
    if (ScreenRecordManager.getInstance(getContext()).isRecording()) {
      recordBtn.setChecked(true);
      controllerLayout.setVisibility(View.VISIBLE);
      notifyTv.setVisibility(View.INVISIBLE);
      if (ScreenRecordManager.getInstance(getContext()).isPaused()) {
        pauseBtn.setText("继续录制");
        recordBtn.setText("已暂停");
      } else {
        pauseBtn.setText("暂停录制");
      }
    } else {
      recordBtn.setChecked(false);
      controllerLayout.setVisibility(View.INVISIBLE);
      notifyTv.setVisibility(View.VISIBLE);
    }
    // Looks up the notification config value, falling back to the built-in text.
    String notify = (String) com.bumptech.glide.AppUtils.getConfigValue("notification",
        "致力打造免费、简单、好用的录屏软件",
        String.class);
    notifyTv.setText(notify);

    // valueOf throws unless the stored string names a RecordQuality constant; before the first
    // choice the manager's detected quality is kept.
    String storedQuality = MMKV.defaultMMKV().decodeString("sk_rq", null);
    RecordQuality quality = storedQuality == null
        ? ScreenRecordManager.getInstance(getContext()).getRecordConfig().quality : RecordQuality.valueOf(storedQuality);
    // Marks the matching quality item selected and shows its label. If nothing matches, the label
    // keeps its layout text.
    SelectItem rqItem = selectMatchingItem(quality, qualityItems);
    if (null != rqItem) {
      qualityValueTv.setText(rqItem.label);
    }
    // A screen-size quality copies the current screen width and height into the config.
    if (RecordQuality.DEPEND_SCREEN_SIZE == quality) {
      ScreenRecordManager.getInstance(getContext()).getRecordConfig().height = DensityUtil.getScreenSize(getContext()).height;
      ScreenRecordManager.getInstance(getContext()).getRecordConfig().width = DensityUtil.getScreenSize(getContext()).width;
    }
    // decodeInt returns 0 for a missing key. 0 matches no audio or orientation item, so those
    // labels stay unchanged, and 0 is also the value written into the config below.
    rqItem = selectMatchingItem(MMKV.defaultMMKV().decodeInt("sk_ra"), audioItems);
    if (null != rqItem) {
      audioValueTv.setText(rqItem.label);
    }
    rqItem = selectMatchingItem(MMKV.defaultMMKV().decodeInt("sk_ro"), orientationItems);
    if (null != rqItem) {
      orientationValueTv.setText(rqItem.label);
    }
    // The floating controller follows the saved toggle and is dismissed when the toggle is off.
    if (MMKV.defaultMMKV().decodeBool("sk_sfv", false)) {
      ScreenRecordManager.getInstance(getContext()).showFloatView(R.layout.view_recorder_float_controller);
    } else {
      ScreenRecordManager.getInstance(getContext()).dismissFloatView();
    }

    // Writes every restored choice into the shared config. The projection intent is built only
    // when the sk_j2vm flag is on; otherwise it is null.
    ScreenRecordManager.getInstance(getContext()).getRecordConfig().quality = quality;
    ScreenRecordManager.getInstance(getContext()).getRecordConfig()
        .audioSource = MMKV.defaultMMKV().decodeInt("sk_ra");
    ScreenRecordManager.getInstance(getContext()).getRecordConfig()
        .orientation = MMKV.defaultMMKV().decodeInt("sk_ro");
    ScreenRecordManager.getInstance(getContext()).getRecordConfig()
        .audioEnabled = MMKV.defaultMMKV().decodeBool("sk_ssa", false);
    ScreenRecordManager.getInstance(getContext()).getRecordConfig()
        .projectionIntent =
        MMKV.defaultMMKV().decodeBool("sk_j2vm", false)
            ? MainActivity.createLaunchIntent(getContext(), 1) : null;
  }

  /**
   * Sets selected on each item whose value is the same object as val, clears it on the rest, and
   * returns the last match or null. The test is by reference: enum constants are single instances,
   * and an int boxes to a cached Integer from -128 to 127. So a stored 2 matches the item built
   * with 2.
   */
  public static SelectItem selectMatchingItem(Object val, LinkedList<SelectItem> items) {
    SelectItem item, rtItem = null;
    for (Iterator<SelectItem> ite = items.iterator(); ite.hasNext(); ) {
      item = ite.next();
      if (item.value != val) {
        item.selected = false;
      } else {
        item.selected = true;
        rtItem = item;
      }
    }
    return rtItem;
  }

  @Override
  public final void onRightClicked() {
    Navigator.open(getContext(), SettingsFragment.class);
  }

  /**
   * Builds the single popup lazily; its adapter is bound to popup.items. Each call refills that
   * list in place, so the adapter keeps the same backing list, and notifyDataSetChanged redraws
   * it.
   */
  public final void showItemSelectPopup(String title, LinkedList<SelectItem> items) {
    if (null == settingsPopup) {
      settingsPopup = new ItemSelectPopup(getHostActivity(), R.style.PopWindowIosStyle);
      settingsPopup.listeners = new HashSet<>();
      settingsPopup.setOnDismissListener(settingsPopup);
      settingsPopup.items = new LinkedList<>();
      SparseArray<Class> vhClasses = new SparseArray<>();
      vhClasses.put(0, DialogItemSelectViewHolder.class);
      IndexedListAdapter ilAdapter = new IndexedListAdapter(
          settingsPopup.getContext(),
          settingsPopup,
          settingsPopup.items,
          vhClasses,
          new ProxyHelper(settingsPopup, 19));
      ilAdapter.delegate.target = settingsPopup;
      settingsPopup.adapter = ilAdapter;
      settingsPopup.listener = this;
    }
    ItemSelectPopup popup = settingsPopup;
    popup.title = title;
    // titleView is null until the popup's onCreate has run on its first show. onCreate then
    // applies popup.title, so setting the field first covers both cases.
    TextView titleView = popup.titleView;
    if (titleView != null) {
      titleView.setText(title == null ? "" : title);
    }
    // Remembers the first selected item. If no item is selected, selectedItem keeps its earlier
    // value.
    for (SelectItem item : items) {
      if (item.selected) {
        popup.selectedItem = item;
        break;
      }
    }
    popup.items.clear();
    popup.items.addAll(items);
    popup.adapter.notifyDataSetChanged();
    settingsPopup.show();
  }

  @Override
  public final void onClick(View v) {
    int id = v.getId();
    if (R.id.id_activity_main_record_btn == id) {
      // A CheckBox toggles before its click listener runs, so isChecked already holds the new
      // state: checked starts recording and unchecked stops it.
      boolean isChecked = ((CompoundButton) v).isChecked();
      if (isChecked) {
        ScreenRecordManager.getInstance(getContext().getApplicationContext()).startRecord(null);
      } else {
        ScreenRecordManager.getInstance(getContext().getApplicationContext()).stopRecord();
      }
      return;
    } else if (R.id.id_fragment_screen_recorder_setting_video_quality_layout == id) {
      showItemSelectPopup(qualityTitle, qualityItems);
      return;
    } else if (R.id.id_fragment_screen_recorder_audio_setting_layout == id) {
      showItemSelectPopup(audioTitle, audioItems);
      return;
    } else if (R.id.id_fragment_screen_recorder_setting_video_orientation_layout == id) {
      showItemSelectPopup(orientationTitle, orientationItems);
      return;
    } else {
      // The pause button toggles on the manager's own paused flag, not on the button's label.
      if (R.id.id_activity_main_pause_btn == id) {
        if (ScreenRecordManager.getInstance(getContext().getApplicationContext()).isPaused()) {
          ScreenRecordManager.getInstance(getContext().getApplicationContext()).resumeRecord();
        } else {
          ScreenRecordManager.getInstance(getContext().getApplicationContext()).pauseRecord();
        }
      } else if (R.id.id_activity_main_stop_btn == id) {
        ScreenRecordManager.getInstance(getContext().getApplicationContext()).stopRecord();
      }
    }
  }

  /**
   * Pairs with addListener in onViewCreated, so the listener is removed before the views that
   * onMessage updates go away.
   */
  @Override
  public final void onDestroyView() {
    ScreenRecordManager.getInstance(getContext()).removeListener(this);
    super.onDestroyView();
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ScreenRecordManager.getInstance(getContext()).addListener(this);
  }
}
