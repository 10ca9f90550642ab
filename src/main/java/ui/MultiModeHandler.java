package ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Window;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

import app.image.DrawableResource;
import app.misc.Item;
import app.pipeline.Transformation;
import app.update2.ObjectPair;
import app.update2.UpdateHost;

import com.google.gson.GsonBuilder;

import config.PropertyKey;
import config.PropertyStore;
import config.Settings;

import decoding.DecodeException;
import decoding.Entry;
import decoding.EntryDecoder;

import delegate.PanelState;
import delegate.WindowDelegate;

import digest.Digest;

import engine.Resource;

import holder.Holder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.UUID;

import keys.PropertyKeys;

import load.Encoder;
import load.Options;

import menus.MenuListener;

import org.ixrotor.dike.kit.ads.common.AdCallback;

import player.Player;

import pool.ByteArrayPool;

import reader.BitReader;

import seek.SeekChangeListener;

import sinks.Sink;

import target.Target;

import timing.Clock;
import timing.Ticker;

/**
 * 多模式处理器
 */
public final class MultiModeHandler
        implements
        Encoder,
        Transformation,
        AdCallback,
        SeekChangeListener,
        Sink,
        Ticker,
        MenuPresenter.Callback,
        BitReader,
        MenuListener {

    /**
     * type picks the role; methods cast value to their role's class, so calling one on another
     * role throws ClassCastException.
     */
    public int type;

    public Object value;

    public static volatile MultiModeHandler instance;

    public static MultiModeHandler getInstance() {
        // Double-checked locking; volatile makes other threads see a fully built type 0 instance.
        if (instance == null) {
            synchronized (MultiModeHandler.class) {
                if (instance == null) {
                    instance = new MultiModeHandler(0);
                }
            }
        }
        return instance;
    }

    public MultiModeHandler(int type) {
        this.type = type;
        // Type 2 builds a store from a copy of Settings.DEFAULTS; type 9 leaves value null; others
        // hold a Gson that skips HTML escaping and fields without @Expose.
        switch (type) {
            case 2:
                initTargetConfig(new PropertyStore(new TreeMap(Settings.DEFAULTS)));
                return;
            case 9:
                return;
            default:
                this.value = new GsonBuilder().disableHtmlEscaping().excludeFieldsWithoutExposeAnnotation().create();
        }
    }

    public MultiModeHandler(Holder obj) {
        this(obj, 8);
    }

    public MultiModeHandler(Object obj, int i) {
        this.type = i;
        this.value = obj;
    }

    public MultiModeHandler(Context context, GestureDetector.OnGestureListener onGestureListener) {
        this(context, onGestureListener, 0);
    }

    public MultiModeHandler(Context context, GestureDetector.OnGestureListener onGestureListener, int i) {
        this.type = 4;
        GestureHolder gestureHolder = new GestureHolder();
        // The null Handler binds GestureDetector to the current thread's Looper, so this must run
        // on a thread that has one.
        gestureHolder.detector = new GestureDetector(context, onGestureListener, (Handler) null);
        this.value = gestureHolder;
    }

    public MultiModeHandler(Resources resources) {
        this.type = 14;
        this.value = resources;
    }

    public MultiModeHandler(PropertyStore store) {
        this.type = 2;
        // The caller's own store becomes value and may gain target class and name entries.
        initTargetConfig(store);
    }

    // 检查目标类配置，并补全目标类与名称
    private void initTargetConfig(PropertyStore store) {
        PropertyKey targetClassKey = PropertyKeys.TARGET_CLASS;
        PropertyKey nameKey = PropertyKeys.NAME;
        this.value = store;
        Object obj = null;
        // get throwing IllegalArgumentException is treated the same as an unset key.
        try {
            obj = store.get(targetClassKey);
        } catch (IllegalArgumentException e) {
        }
        Class targetClass = (Class) obj;
        // Only an unset value or Target.class passes; any other class aborts construction.
        if (targetClass != null && !targetClass.equals(Target.class)) {
            throw new IllegalArgumentException("Invalid target class configuration for " + this + ": " + targetClass);
        }
        ((PropertyStore) this.value).put(targetClassKey, Target.class);
        Settings settings = (PropertyStore) this.value;
        Object obj2 = null;
        try {
            obj2 = settings.get(nameKey);
        } catch (IllegalArgumentException e) {
        }
        // An existing name is kept; otherwise Target's canonical name, a hyphen and a random UUID
        // are stored, so each generated name differs.
        if (obj2 == null) {
            ((PropertyStore) this.value).put(nameKey, Target.class.getCanonicalName() + '-' + UUID.randomUUID());
        }
    }
	
    /**
     * 关闭对话框并安装文件
     */
    @Override
    public final void accept(Object object) {
        // Expects a Boolean first and a File second; install receives the negation of first.
        ObjectPair objectPair = (ObjectPair) object;
        UpdateHost updateProtocol = ((UpdateHost) this.value);

        //关闭对话框
        Dialog dialog = updateProtocol.controller().dialogs.find(null);
        if (dialog != null) {
            dialog.dismiss();
        }
        //安装文件
        updateProtocol.install(((File) objectPair.second), !((Boolean) objectPair.first));
        //设置状态更新
        updateProtocol.states[0] = 1;
    }




    /*
        从时钟同步播放位置
    */
    public final void syncPosition() {
		Player player = (Player) this.value;
        long playerPositionUs;
        // Reads enabled and positionUs under one lock so they match; when disabled the position
        // becomes Long.MIN_VALUE + 1.
        synchronized (Clock.LOCK) {
            playerPositionUs = Clock.enabled ? Clock.positionUs : -9223372036854775807L;
        }
        int fp = Player.flags;
        player.position = playerPositionUs;
        player.refresh(true);
    }

    public final void parseEntries(ArrayList arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            Entry entry = (Entry) arrayList.get(i);
            // Each type 1 entry replaces value, so the last one wins, and a DecodeException there
            // sets value to null, dropping any earlier decoder.
            if (entry.type == 1) {
                Entry entry2 = (Entry) arrayList.get(i);
                EntryDecoder entryDecoder = null;
                try {
                    entryDecoder = new EntryDecoder(entry2);
                } catch (DecodeException e) {
                }
                this.value = entryDecoder;
            }
        }
    }

    @Override
    public final Object createDigest() {
        Digest digest = null;
        try {
            // SHA-256 is required on every Java platform, so this catch is not expected to run.
            digest = new Digest(MessageDigest.getInstance("SHA-256"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        return digest;
    }

    @Override
    public final boolean writeStreamToFile(Object data, File file, Options options) {
        InputStream input = (InputStream) data;
        boolean success = false;
        // Borrows a 65536-byte buffer; every exit path returns it to the pool with put.
        byte[] buffer = (byte[]) ((ByteArrayPool) this.value).get(65536, byte[].class);
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            while (true) {
                // Only reaching -1, the end of the stream, sets success to true.
                int read = input.read(buffer);
                int len = read;
                if (read != -1) {
                    outputStream.write(buffer, 0, len);
                } else {
                    outputStream.close();
                    success = true;
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                        }
                    }
                    ((ByteArrayPool) this.value).put(buffer);
                    return success;
                }
            }
        } catch (IOException e2) {
			// An IOException skips the return above, falls to the cleanup below and yields false.
			Log.isLoggable("StreamEncoder", 3);
		} catch (Throwable throwable) {
			// Any other throwable closes the stream and returns the buffer before being rethrown.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e3) {
				}
			}
			((ByteArrayPool) this.value).put(buffer);
			throw throwable;
		}
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e4) {
			}
		}
		((ByteArrayPool) this.value).put(buffer);
		return success;
	}
	
	@Override
    public final Resource transform(Resource resource, Options options) {
        Resources resources = (Resources) this.value;
        // A null resource yields null instead of a wrapper.
        if (resource == null) {
            return null;
        }
        return new DrawableResource(resources, resource);
    }

    @Override
    public final int getSize(Object obj) {
		return ((Item) obj).size;
	}
	
    @Override
    public final boolean isEnabled(Object obj) {
		return ((Item) obj).enabled;
	}
	
    @Override
    public final void onCloseMenu(MenuBuilder menu, boolean isSubSelected) {
        MenuBuilder rootMenu = menu.getRootMenu();
        int i = 0;
        boolean isSubMenu = rootMenu != menu;
        WindowDelegate windowDelegate = (WindowDelegate) this.value;
        if (isSubMenu) {
            menu = rootMenu;
        }
        PanelState[] panels = windowDelegate.panels;
        // A null panels array counts as empty, so no panel is found and nothing closes.
        int length = panels != null ? panels.length : 0;
        PanelState panel = null;
        while (true) {
            if (i >= length) {
                break;
            }
            PanelState findPanel = panels[i];
            if (findPanel != null && findPanel.menu == menu) {
                panel = findPanel;
                break;
            }
            i++;
        }
        if (panel != null) {
            WindowDelegate windowDelegate2 = (WindowDelegate) this.value;
            // For a submenu the panel is first reopened with rootMenu, then closed with true
            // whatever isSubSelected was.
            if (isSubMenu) {
                windowDelegate2.reopenPanel(panel.featureId, panel, rootMenu);
                ((WindowDelegate) this.value).closePanel(panel, true);
                return;
            }
            windowDelegate2.closePanel(panel, isSubSelected);
        }
    }

    @Override
    public final boolean onOpenSubMenu(MenuBuilder subMenu) {
        // Only root menus are reported, and only with a menu, a callback and a delegate not
        // destroyed; true is returned either way.
        if (subMenu == subMenu.getRootMenu()) {
            WindowDelegate windowDelegate = (WindowDelegate) this.value;
            if (windowDelegate.hasMenu) {
                Window.Callback callback = windowDelegate.window.getCallback();
                if (!(callback == null || ((WindowDelegate) this.value).isDestroyed)) {
                    callback.onMenuOpened(108, subMenu);
                }
            }
        }
        return true;
    }


    @Override
    public final String toString() {
        // Only type 15 reads value as a String, e.g. "abc" becomes "<abc>"; other types use
        // Object.toString.
        switch (this.type) {
            case 15:
                return "<" + ((String) this.value) + ">";
            default:
                return super.toString();
        }
    }

}
