/*
 * Process-wide holder of a single floating overlay view. getInstance builds it once from the
 * application context, getFloatingView lazily creates the view with the window service, and show
 * and remove add it to or take it off the window manager. show places the view with overlayParams
 * at fractions of the screen size and hands those same params to the view, which updates them
 * while dragging. The constructor also picks a RomAdapter from vendor-specific system properties
 * and build strings.
 */
package app.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import com.bumptech.glide.Utils;

import org.ixrotor.android.lib.srceenrecorder.core.ScreenRecordService;

public final class FloatingWindowManager {
  /**
   * volatile so the double-checked read in getInstance sees a fully built instance.
   */
  public static volatile FloatingWindowManager instance;
  public final Context appContext;
  public volatile FloatingView floatingView;
  public final RomAdapter romAdapter;
  public final int windowType;
  public boolean controllerHidden;

  public FloatingWindowManager(Context context) {
    // Only the application context is stored, so a passed Activity is not held by the singleton.
    this.appContext = context.getApplicationContext();
    this.controllerHidden = true;
    int romType;
    // The checks run in a fixed order and the first match wins, so a device matching several tests
    // gets the earliest one's value; when nothing matches the value is 0.
    if (!TextUtils.isEmpty(Utils.getSystemProperty("ro.build.version.emui")))
      romType = 1;
    else if (!TextUtils.isEmpty(Utils.getSystemProperty("ro.miui.ui.version.name")))
      romType = 2;
    else if ((Utils.getSystemProperty("ro.build.display.id") != null && Utils.getSystemProperty("ro.build.display.id").toLowerCase().contains("flyme")))
      romType = 4;
    else if ((!TextUtils.isEmpty(Build.MANUFACTURER) && (Build.MANUFACTURER.toLowerCase().contains("qiku") ||
        Build.MANUFACTURER.toLowerCase().contains("360"))))
      romType = 5;
    else if (!TextUtils.isEmpty(Utils.getSystemProperty("ro.vivo.os.version")))
      romType = 6;
    else if (!TextUtils.isEmpty(Utils.getSystemProperty("ro.build.version.opporom")))
      romType = 7;
    else if (!TextUtils.isEmpty(Utils.getSystemProperty("ro.letv.eui")))
      romType = 8;
    else if (!TextUtils.isEmpty(Utils.getSystemProperty("ro.smartisan.version")))
      romType = 9;
    else if (!TextUtils.isEmpty(Utils.getSystemProperty("ro.lenovo.lvp.version")))
      romType = 10;
    else if (!TextUtils.isEmpty(Build.MANUFACTURER) && (Build.MANUFACTURER.toLowerCase().contains("nubia") || Build.MANUFACTURER.toLowerCase().
        contains("zte")) || !TextUtils.isEmpty(Build.FINGERPRINT) && (Build.FINGERPRINT.toLowerCase().contains("nubia") ||
        Build.FINGERPRINT.toLowerCase().contains("zte")))
      romType = 11;
    else if (!TextUtils.isEmpty(Build.MODEL) && Build.MODEL.toLowerCase().contains("coolpad") || !TextUtils.isEmpty(Build.FINGERPRINT) &&
        Build.FINGERPRINT.toLowerCase().contains("coolpad"))
      romType = 12;
    else
      romType = 0;
    RomAdapter adapter;

    // Maps the detected value to the RomAdapter argument; 0 and any value without its own case
    // take the default branch.
    switch (romType) {
      case 1:
        adapter = new RomAdapter(2);
        break;
      case 2:
        adapter = new RomAdapter(10);
        break;
      case 4:
        adapter = new RomAdapter(5);
        break;
      case 5:
        adapter = new RomAdapter(7);
        break;
      case 6:
        adapter = new RomAdapter(9);
        break;
      case 7:
        adapter = new RomAdapter(6);
        break;
      case 8:
        adapter = new RomAdapter(8);
        break;
      case 9:
        adapter = new RomAdapter(4);
        break;
      case 10:
        adapter = new RomAdapter(3);
        break;
      case 11:
        adapter = new RomAdapter(11);
        break;
      case 12:
        adapter = new RomAdapter(0);
        break;
      default:
        adapter = new RomAdapter(1);
        break;
    }
    this.romAdapter = adapter;
    this.windowType = 2;
  }

  public static FloatingWindowManager getInstance(Context context) {
    // Double-checked locking: only the first call builds the instance, and that call's context is
    // the one kept; contexts passed later are ignored.
    if (instance == null)
      synchronized(FloatingWindowManager.class) {
        if (instance == null)
          instance = new FloatingWindowManager(context);
      }

    return instance;
  }

  public static WindowManager getWindowManager(ScreenRecordService context) {
    WindowManager windowManager = null;
    // An Activity supplies its own window manager; any other context asks for the window system
    // service.
    if (Activity.class.isInstance(context))
      windowManager = ((Activity) (Object) context).getWindowManager();
    else
      windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    windowManager.toString();
    return windowManager;
  }

  public final FloatingView getFloatingView() {
    // The view's windowManager comes from its own context, which is the application context;
    // layoutParams stays null until show calls setParams.
    if (this.floatingView == null) {
      if (this.floatingView == null) {
        FloatingView floatingView = new FloatingView(this.appContext);
        floatingView.windowManager = null;
        floatingView.layoutParams = null;
        floatingView.windowManager = (WindowManager)floatingView.getContext().getSystemService(Context.WINDOW_SERVICE);
        this.floatingView = floatingView;
      }
    }

    return this.floatingView;
  }

  /** The overlay window's parameters: wraps its content, takes no focus, its top left at x, y. */
  public static WindowManager.LayoutParams overlayParams(int x, int y) {
    // Uses TYPE_APPLICATION_OVERLAY from API 26 on and TYPE_PHONE before that. FLAG_NOT_FOCUSABLE
    // leaves key input to the windows below, and FLAG_LAYOUT_NO_LIMITS lets the window extend past
    // the screen edges.
    WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
        android.graphics.PixelFormat.TRANSLUCENT);
    params.gravity = android.view.Gravity.START | android.view.Gravity.TOP;
    params.x = x;
    params.y = y;
    return params;
  }

  /**
   * Puts the floating view on the screen as an overlay, its top left at the given fractions of the
   * screen's width and height; does nothing while it is shown.
   */
  public void show(Context context, float xRatio, float yRatio) {
    FloatingView view = getFloatingView();
    // The view is created even when this returns early, since getFloatingView runs first.
    if (isShown()) {
      return;
    }
    app.display.ScreenMetrics metrics = app.display.ScreenMetrics.of(context);
    // Example: width 1080 with xRatio 0.5 gives x 540, and height 2340 with yRatio 0.1 gives y
    // 234; the casts truncate toward zero.
    WindowManager.LayoutParams params = overlayParams((int) (metrics.width * xRatio), (int) (metrics.height * yRatio));
    view.setParams(params);
    view.windowManager.addView(view, params);
    view.setIsShowing(true);
  }

  /** Takes the floating view off the screen and empties it. */
  public void remove(Context context) {
    FloatingView view = getFloatingView();
    if (isShown()) {
      view.windowManager.removeView(view);
    }
    // Children are cleared even when the view was not shown.
    view.removeAllViews();
    view.setIsShowing(false);
  }

  public boolean isShown() {
    // Having a parent or being attached counts as shown; a view that was never created does not.
    return floatingView != null && (floatingView.getParent() != null || floatingView.isAttachedToWindow());
  }

  /** Drops the instance, so the next getInstance builds a new one. */
  public static void release() {
    // A view that is still shown is not taken off the screen here, and the next instance creates
    // its own view.
    instance = null;
  }
}
