/*
 * Clickable text span for MainActivity that opens a page in WebActivity. Kind 0 opens the privacy
 * policy URL with its label, and any other kind opens the user agreement. Both kinds draw the link
 * in opaque blue (0xff0000ff) with an underline.
 */
package app.video;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bumptech.glide.AppUtils;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.framework.base.ui.activities.WebActivity;
import org.ixrotor.android.kit.srs.ui.activities.MainActivity;

public final class LinkSpan extends ClickableSpan {
    public final int kind;
    public final MainActivity activity;

    public LinkSpan(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View widget) {
        switch (kind) {
            case 0:
                WebActivity.start(AppUtils.getPrivacyPolicyUrl(), activity.getString(R.string.label_privacy_policy));
                break;
            default:
                WebActivity.start(AppUtils.getUserAgreementUrl(), activity.getString(R.string.label_user_agreement));
                break;
        }
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        switch (kind) {
            case 0:
                // super.updateDrawState runs first, so the colour and underline set after it
                // replace the defaults it applies.
                super.updateDrawState(ds);
                ds.setColor(0xff0000ff);
                ds.setUnderlineText(true);
                break;
            default:
                super.updateDrawState(ds);
                ds.setColor(0xff0000ff);
                ds.setUnderlineText(true);
                break;
        }
    }
}
