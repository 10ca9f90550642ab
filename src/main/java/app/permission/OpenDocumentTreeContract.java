/*
 * Activity-result contract for the system folder picker. createIntent builds an OPEN_DOCUMENT_TREE
 * intent, no result is ever given synchronously, and parseResult turns the returned intent into
 * the chosen tree Uri.
 */
package app.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import android.content.Context;

import androidx.activity.result.contract.ActivityResultContract;

import com.bumptech.glide.Utils;


public final class OpenDocumentTreeContract extends ActivityResultContract {
    @Override
    public final Intent createIntent(Context context, Object o) {
        Uri input = (Uri) o;
        Utils.checkParameterNotNull(context, "context");
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
        // The initial-location extra is added only on API 26 and up and only when a Uri is passed;
        // launching with null opens the picker at its default place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && input != null) {
            intent.putExtra("android.provider.extra.INITIAL_URI", input);
        }
        return intent;
    }

    @Override
    public final SynchronousResult getSynchronousResult(Context context, Object o) {
        Uri input = (Uri) o;
        Utils.checkParameterNotNull(context, "context");
        // Returning null means the picker is always launched.
        return null;
    }

    @Override
    public final Object parseResult(int resultCode, Intent intent) {
        // Any result code other than RESULT_OK, or a missing intent, yields null.
        boolean cancelled = resultCode != Activity.RESULT_OK;
        if (cancelled) {
            intent = null;
        }
        return intent != null ? intent.getData() : null;
    }
}
