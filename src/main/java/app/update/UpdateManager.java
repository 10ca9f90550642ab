package app.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import app.base.App2;
import app.checker.UpdateChecker;
import app.client.ActivityStack;
import app.client.ProxyHelper;
import app.dialog.ProgressDialogController;
import app.flow.ChainContext;
import app.flow.ChainStep;
import app.model.UpdateInfo;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ui.MultiModeHandler;

/**
 * Runs the update chain: check action, server check, prompt, local-file lookup, download, install.
 * Steps that touch the network run on a worker thread, the others on the main thread; a step may
 * suspend the chain (the prompt waits for the user) and resume it later. state[0] holds the
 * chain's state bits (1 idle, 18 checking, 10 downloading).
 */
public final class UpdateManager implements ChainContext {

    public static volatile UpdateManager instance;

    public final Context context;
    public final int[] state = {1};
    public final Settings settings = new Settings();
    public UpdateInfo updateInfo;
    public boolean failed;
    public boolean autoUpdate;

    private final UpdateContext updateContext = UpdateContext.createDefault();
    private final ChainStep[] steps;
    private final boolean[] onWorker;
    private final UpdateErrorHandler errorHandler;
    private final MultiModeHandler installer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private boolean suspended;
    private int next;

    /** Options of the update flow. */
    public static final class Settings {
        public boolean retryOnFailure;
        public boolean strictCheck;
        public MultiModeHandler handler;
    }

    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager(App2.appContext != null ? App2.appContext : App2.instance);
                }
            }
        }
        return instance;
    }

    public UpdateManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        updateContext.updateChecker = new UpdateChecker(this);
        settings.handler = updateContext.updateFlags;
        errorHandler = new UpdateErrorHandler(this);
        steps = new ChainStep[]{new CheckUpdateAction(this), updateContext.updateChecker, new DismissDialogAction(this),
                errorHandler, new ProxyHelper(this, 23), new ApkUpdateTarget(this)};
        onWorker = new boolean[]{false, true, false, false, false, true};
        installer = new MultiModeHandler(this, 24);
    }

    public UpdateContext getUpdateContext() {
        return updateContext;
    }

    public Settings getSettings() {
        return settings;
    }

    public Settings getConfig() {
        return settings;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    /** Starts the chain; manual checks show their progress and outcome. */
    public void checkForUpdate(boolean manual) {
        run(0, manual);
    }

    /** The check at start: with auto update on, a non-forced update downloads without a prompt. */
    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
        checkForUpdate(false);
    }

    public boolean isPromptSuppressed() {
        return autoUpdate;
    }

    public void retry(boolean manual) {
        checkForUpdate(manual);
    }

    public Context getActivityContext() {
        return ActivityStack.getInstance().peekActivity();
    }

    public File getDownloadDir() {
        File dir = context.getExternalFilesDir("update");
        return dir != null ? dir : new File(context.getFilesDir(), "update");
    }

    /** The user agreed (or the dialog was cancelled): the prompt's controller starts the download. */
    public static void startDownload(UpdateManager host, boolean force, ObjectTriple triple, ChainContext chainContext) {
        ProgressDialogController controller = host.getUpdateContext().progressDialog;
        controller.clickCallback.onClick(0, controller);
    }

    /** Hands the APK to the package installer; from a background download it opens in a new task. */
    public void install(File apk, boolean background) {
        Context from = background ? null : getActivityContext();
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apk)
                : Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (from == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            from = context;
        }
        from.startActivity(intent);
    }

    @Override
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    @Override
    public void resume(Object value) {
        run(next, value);
    }

    private void run(final int index, final Object value) {
        if (index >= steps.length) {
            onMain(() -> installer.accept(value));
            return;
        }
        Runnable step = () -> {
            Object result;
            try {
                result = steps[index].apply(value, this);
            } catch (Throwable th) {
                onMain(() -> errorHandler.accept(th));
                return;
            }
            if (suspended) {
                next = index + 1;
                return;
            }
            run(index + 1, result);
        };
        if (onWorker[index]) {
            worker.execute(step);
        } else {
            onMain(step);
        }
    }

    private void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
