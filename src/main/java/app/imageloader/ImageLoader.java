package app.imageloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import app.core.AppContext;

import org.ixrotor.android.kit.srs.R;

/**
 * Loads images into views, each on its own ImageLoadThread, through a memory cache; the result is
 * set on the main thread if the view still shows the same request. Video files ("video://path")
 * show their first frame.
 */
public final class ImageLoader {
    /** View tag key holding the view's current request. */
    public static final int REQUEST_TAG_ID = R.id.list_image_request;

    private static volatile ImageLoader instance;

    public final MemoryCache cache = new MemoryCache();
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            ImageRequest request = (ImageRequest) message.obj;
            ImageView imageView = request.view.get();
            // 11: loaded; 12 and 13 (failed, out of memory) leave the view as it is.
            if (message.what == 11 && imageView != null && imageView.getTag(REQUEST_TAG_ID) == request) {
                imageView.setImageDrawable((BitmapImage) request.result);
            }
            request.finish();
        }
    };

    public static ImageLoader with(Context context) {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    AppContext.context = context.getApplicationContext();
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /** Loads url into view at the view's size; a request still running for the view is cancelled. */
    public ImageRequest load(Object tag, String url, ImageView view) {
        Object previous = view.getTag(REQUEST_TAG_ID);
        if (previous instanceof ImageRequest) {
            ((ImageRequest) previous).cancelled = true;
        }
        view.setImageDrawable(null);
        int width = view.getWidth() > 0 ? view.getWidth() : view.getLayoutParams() != null ? view.getLayoutParams().width : 0;
        int height = view.getHeight() > 0 ? view.getHeight() : view.getLayoutParams() != null ? view.getLayoutParams().height : 0;
        ImageRequest request = new ImageRequest(tag, url, view, Math.max(width, 0), Math.max(height, 0));
        view.setTag(REQUEST_TAG_ID, request);
        new ImageLoadThread(this, request).start();
        return request;
    }
}
