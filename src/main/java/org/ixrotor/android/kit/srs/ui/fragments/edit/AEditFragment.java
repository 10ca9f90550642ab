/*
 * Base for the video edit screens: keeps the source video path and a crop seek bar showing that
 * video's frames, and readies the native media editor core. restoreState takes the path from the
 * "path" argument. initView loads frames for whatever path is set at that moment, and a matching
 * message event swaps the path and reloads them. ensureCoreLoaded starts core setup when the
 * configured version is not yet initialised.
 */
package org.ixrotor.android.kit.srs.ui.fragments.edit;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;


import com.bumptech.glide.AppUtils;

import java.io.File;

import app.event.InputEvent;

import org.ixrotor.android.kit.mediaeditor.MediaEditor;
import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.framework.base.ui.fragments.BaseFragment;
import org.ixrotor.android.kit.srs.ui.views.VideoSeekBar;

import ui.MultiModeHandler;
import util.ReflectHelper;

public abstract class AEditFragment extends BaseFragment {

    public VideoSeekBar cropSeekBar;

    public long seekStart;

    public long seekEnd;

    public String videoPath;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // The seek bar is looked up in each new view, so a recreated view gets its own
        cropSeekBar = view.findViewById(R.id.id_fragment_video_crop_seekbar);
        cropSeekBar.setLeftThumb(getResources().getDrawable(R.drawable.ic_pointer));
        cropSeekBar.setRightThumb(getResources().getDrawable(R.drawable.ic_pointer));
        cropSeekBar.setOnSeekChangeListener(new MultiModeHandler(this, 17));

        cropSeekBar.loadFrames(videoPath);
    }

    @Override
    public final void restoreState(Bundle savedInstanceState) {
        // Requires the fragment to carry an arguments bundle; final, so every subclass reads the
        // same key.
        videoPath = getArguments().getString("path");
    }

    @Override
    public final boolean handleEvent(InputEvent inputEvent) {
        // Only a message event with code 4097 replaces the path; putting the constant first
        // tolerates a null type.
        if ("message".equals(inputEvent.type) && 4097 == inputEvent.what) {
            videoPath = inputEvent.getObject(String.class);
            cropSeekBar.loadFrames(videoPath);
        }
        super.handleEvent(inputEvent);
        return false;
    }

    public final boolean ensureCoreLoaded() {
        int minCoreVersion = (int) AppUtils.getConfigValue("meevc", 5, int.class);
        boolean initNewestCore = MediaEditor.isInitNewestCore(getContext(), minCoreVersion);
        if (!initNewestCore) {
            Class runtimeClass;
            try {
                runtimeClass = Class.forName("dalvik.system.VMRuntime");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Calling VMRuntime.getRuntime().is64Bit() through reflection tells whether this
            // process, not just the device, is 64-bit.
            boolean is64Bit = (Boolean) new ReflectHelper(runtimeClass).call("getRuntime").call("is64Bit").object;
            // Pick the native library flavour matching the primary ABI and the runtime's bitness
            String primaryAbi = Build.SUPPORTED_ABIS[0];
            // E.g. primary ABI arm64-v8a gives arm64-v8a in a 64-bit process but armeabi-v7a in a
            // 32-bit one; x86 prefixes give x86_64 or x86; any other or null ABI keeps
            // armeabi-v7a.
            String abi = "armeabi-v7a";
            if (primaryAbi != null && primaryAbi.startsWith("arm")) {
                if (is64Bit) {
                    abi = "arm64-v8a";
                }
            } else if (primaryAbi != null) {
                if (primaryAbi.startsWith("x86")) {
                    abi = is64Bit ? "x86_64" : "x86";
                }
            }
            // The archive name joins version and ABI, e.g. minimum version 5 on arm64-v8a gives
            // the base URL plus v5_arm64-v8a.zip.
            MediaEditor.initCore(getContext(), null, new File(getContext().getDir("plugins", Context.MODE_APPEND), "MediaEditorSo").getAbsolutePath(), minCoreVersion, AppUtils.getConfigValue("core_url", "https://www.downloads.example/static/srs/core/", String.class) + "v" + minCoreVersion + "_" + abi + ".zip", abi, null);
        }
        // Reports the state from before initCore, so a call that starts setup returns false.
        return initNewestCore;
    }
}
