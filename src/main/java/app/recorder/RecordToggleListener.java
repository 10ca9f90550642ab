/*
 * Turns a switch's checked state into record server calls for the service's current client id.
 * Mode 0 starts or stops a recording, and any other mode pauses or resumes it. A RemoteException
 * is logged, and a failed start or pause also unchecks the switch again.
 */
package app.recorder;

import android.os.RemoteException;
import android.widget.CompoundButton;

import app.log.AppLog;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.lib.srceenrecorder.core.ScreenRecordService;

/**
 * Forwards switch changes to the record server of the {@link ScreenRecordService}.
 */
public final class RecordToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final ScreenRecordService service;

    /**
     * 0 => startRecord when checked, stopRecord when unchecked
     * other => pauseRecord when checked, resumeRecord when unchecked, skipped once while the view's bool tag is true
     **/
    public final int mode;

    public RecordToggleListener(ScreenRecordService screenRecordService, int mode) {
        this.mode = mode;
        this.service = screenRecordService;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (this.mode) {
            case 0:
                if (isChecked) {
                    ScreenRecordService recordService = this.service;
                    int clientId = recordService.clientId;
                    // The registered client binder for the current id supplies the config; with no
                    // client, or when the call to it throws, the service's stored recordConfig is
                    // used instead.
                    ScreenRecordClient client = (ScreenRecordClient) recordService.clientRegistry.getBinder(clientId);
                    RecordConfig config;
                    try {
                        // A null config from the client is passed on as it is; the fallback is
                        // used only when no client is registered.
                        config = client != null ? client.getConfig() : recordService.recordConfig;
                    } catch (RemoteException e) {
                        config = recordService.recordConfig;
                        AppLog.error(e);
                    }
                    try {
                        ((ScreenRecordServer) service.binder).startRecord(service.clientId, config);
                    } catch (RemoteException e) {
                        // Unchecking re-enters this listener with false, which then sends stopRecord.
                        buttonView.setChecked(false);
                        AppLog.error(e);
                    }
                } else {
                    // A failed stop is only logged, and the switch stays unchecked.
                    try {
                        ((ScreenRecordServer) service.binder).stopRecord(service.clientId);
                    } catch (RemoteException e) {
                        AppLog.error(e);
                    }
                }
                break;
            default:
                Object tag = buttonView.getTag(R.id.id_view_tag_key_bool);
                // The call is skipped only when the tag is a Boolean true; a missing or
                // non-Boolean tag counts as false.
                if (!(tag instanceof Boolean) || !(boolean) tag) {
                    if (isChecked) {
                        try {
                            ((ScreenRecordServer) service.binder).pauseRecord(service.clientId);
                        } catch (RemoteException e) {
                            // Reverting re-enters this listener unchecked, which sends resumeRecord
                            // because the tag is not true here.
                            buttonView.setChecked(false);
                            AppLog.error(e);
                        }
                    } else {
                        try {
                            ((ScreenRecordServer) service.binder).resumeRecord(service.clientId);
                        } catch (RemoteException e) {
                            AppLog.error(e);
                        }
                    }
                }

                // The tag is reset to false after every change in this mode, so a true tag
                // suppresses exactly one pause or resume call.
                buttonView.setTag(R.id.id_view_tag_key_bool, false);
                break;
        }
    }
}
