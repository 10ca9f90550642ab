/*
 * A single holder whose mode, chosen by the constructor, decides what size and data mean. Mode 1
 * keeps a growable long array with size as the element count, filled by appendLong and appendLongs
 * and read by getLongAt. Mode 7 keeps ten int slots with size as a bitmask of filled slots, used
 * by setIndexedValue, getFlags and getSize. Mode 3 keeps an eight-byte buffer for readVarLong,
 * mode 5 compresses bitmaps in transform, and mode 8 builds dialogs from DialogParams. Methods
 * cast data without checking mode, so each must be called only on a holder built for it.
 */
package app.misc;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.primitives.ImmutableIntArray;

import androidx.core.util.Consumer;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.melsabex.assistant.dadapter.common.DataItem;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.db.AppDatabase_Impl;
import org.ixrotor.android.kit.srs.ui.fragments.VideoManagerFragment;

import media.BitReader;

import app.pipeline.Transformation;
import app.client.ActivityStack;
import app.dialog.CustomDialog;
import app.dialog.DialogCallback;
import app.dialog.DialogController;
import app.dialog.DialogHandler;
import app.dialog.DialogParams;
import ui.adapter.IndexedListAdapter;
import app.publish.PublishEvent;
import listener.ButtonListener;
import app.media.util.ParsableByteArray;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import schema.SchemaReader;

public final class PayloadHolder implements Transformation, Consumer {
    /**
     * Meaning depends on mode: element count, filled-slot bitmask, compression quality, dialog
     * theme style, bytes consumed, or the codec list kind passed to MediaCodecList.
     */
    public int size;
    public Object data;
    /**
     * Tag set by the constructor; getSize treats mode 1 differently from every other mode.
     */
    public int mode;

    /**
     * Mode 1 with the given capacity and size 0. appendLong needs a capacity above zero, because
     * doubling a zero capacity leaves no room for the write.
     */
    public PayloadHolder(int capacity) {
        this.mode = 1;
        this.data = new long[capacity];
    }

    // Compares the expected schema of the publish_info table with the one found in the database.
    public static RoomOpenHelper.ValidationResult validatePublishInfo(SupportSQLiteDatabase database) {
        // Expected schema: two non-null columns, video_id at primary key position 1 and
        // platform_id at position 2, with no foreign keys and no indices.
        HashMap hashMap = new HashMap(2);
        hashMap.put("platform_id", new TableInfo.Column("platform_id", "INTEGER", true, 2, null, 1));
        hashMap.put("video_id", new TableInfo.Column("video_id", "TEXT", true, 1, null, 1));
        HashSet hashSet = new HashSet(0);
        HashSet hashSet2 = new HashSet(0);
        TableInfo tableInfo = new TableInfo("publish_info", hashMap, hashSet, hashSet2);
        Cursor tableCursor = database.query("PRAGMA table_info(`publish_info`)");
        HashMap foundColumns = new HashMap();
        try {
            if (tableCursor.getColumnCount() > 0) {
                int columnIndex = tableCursor.getColumnIndex("name");
                int columnIndex2 = tableCursor.getColumnIndex("type");
                int columnIndex3 = tableCursor.getColumnIndex("notnull");
                int columnIndex4 = tableCursor.getColumnIndex("pk");
                int columnIndex5 = tableCursor.getColumnIndex("dflt_value");
                while (tableCursor.moveToNext()) {
                    String string = tableCursor.getString(columnIndex);
                    foundColumns.put(string, new TableInfo.Column(string, tableCursor.getString(columnIndex2), tableCursor.getInt(columnIndex3) != 0, tableCursor.getInt(columnIndex4), tableCursor.getString(columnIndex5), 2));
                }
            }
        } finally {
            tableCursor.close();
        }
        HashSet foreignKeys = new HashSet();
        // A key over several columns has one row per column; only the seq 0 row creates a
        // ForeignKey, and its from and to lists are gathered by id from readForeignKeys. For
        // example, id 0 with seq 0 and 1 yields one key with two columns.
        Cursor foreignKeyCursor = database.query("PRAGMA foreign_key_list(`publish_info`)");
        try {
            int columnIndex6 = foreignKeyCursor.getColumnIndex("id");
            int columnIndex7 = foreignKeyCursor.getColumnIndex("seq");
            int columnIndex8 = foreignKeyCursor.getColumnIndex("table");
            int columnIndex9 = foreignKeyCursor.getColumnIndex("on_delete");
            int columnIndex10 = foreignKeyCursor.getColumnIndex("on_update");
            List foreignKeyColumns = SchemaReader.readForeignKeys(foreignKeyCursor);
            int count = foreignKeyCursor.getCount();
            for (int i = 0; i < count; i++) {
                foreignKeyCursor.moveToPosition(i);
                if (foreignKeyCursor.getInt(columnIndex7) == 0) {
                    int id = foreignKeyCursor.getInt(columnIndex6);
                    ArrayList fromColumns = new ArrayList();
                    ArrayList toColumns = new ArrayList();
                    for (TableInfo.ForeignKeyWithSequence foreignKeyColumn : (List<TableInfo.ForeignKeyWithSequence>) foreignKeyColumns) {
                        if (foreignKeyColumn.getId() == id) {
                            fromColumns.add(foreignKeyColumn.getFrom());
                            toColumns.add(foreignKeyColumn.getTo());
                        }
                    }
                    foreignKeys.add(new TableInfo.ForeignKey(foreignKeyCursor.getString(columnIndex8), foreignKeyCursor.getString(columnIndex9), foreignKeyCursor.getString(columnIndex10), fromColumns, toColumns));
                }
            }
        } finally {
            foreignKeyCursor.close();
        }
        Cursor indexCursor = database.query("PRAGMA index_list(`publish_info`)");
        // Stays null when the index list cannot be read completely.
        HashSet indices = null;
        try {
            int columnIndex11 = indexCursor.getColumnIndex("name");
            int columnIndex12 = indexCursor.getColumnIndex("origin");
            int columnIndex13 = indexCursor.getColumnIndex("unique");
            if (columnIndex11 != -1 && columnIndex12 != -1 && columnIndex13 != -1) {
                indices = new HashSet();
                while (indexCursor.moveToNext()) {
                    // Origin "c" marks indices made by CREATE INDEX; indices that SQLite builds
                    // for UNIQUE or PRIMARY KEY constraints are skipped.
                    if ("c".equals(indexCursor.getString(columnIndex12))) {
                        TableInfo.Index indexInfo = SchemaReader.readIndex(database, indexCursor.getString(columnIndex11), indexCursor.getInt(columnIndex13) == 1);
                        if (indexInfo == null) {
                            indices = null;
                            break;
                        }
                        indices.add(indexInfo);
                    }
                }
            }
        } finally {
            indexCursor.close();
        }
        TableInfo foundInfo = new TableInfo("publish_info", foundColumns, foreignKeys, indices);
        // Any foreign key or column difference found in the database makes the tables unequal.
        if (!tableInfo.equals(foundInfo)) {
            // The message carries both descriptions so the mismatch can be read off directly.
            return new RoomOpenHelper.ValidationResult(false, "publish_info(org.ixrotor.android.kit.srs.entities.PublishInfo).\n Expected:\n" + tableInfo + "\n Found:\n" + foundInfo);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
    }

    /**
     * The answer comes from the capabilities alone.
     */
    public final boolean isFeatureSupported(String feature, String mimeType, MediaCodecInfo.CodecCapabilities codecCapabilities) {
        return codecCapabilities.isFeatureSupported(feature);
    }

    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final Resource transform(Resource resource, Options options) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ((Bitmap) resource.get()).compress((Bitmap.CompressFormat) this.data, this.size, byteArrayOutputStream);
        resource.recycle();
        return new BytesResource(byteArrayOutputStream.toByteArray());
    }

    @Override
    public final void accept(Object obj) {
        // Expects data to be a VideoManagerFragment. A null event does nothing.
        PublishEvent publishEvent = (PublishEvent) obj;
        if (publishEvent != null) {
            VideoManagerFragment videoManagerFragment = (VideoManagerFragment) this.data;
            IndexedListAdapter indexedListAdapter = videoManagerFragment.adapter;
            List items = (List) indexedListAdapter.delegate.items;
            // The event is looked up by equals; only a found row is refreshed, and with null items
            // no row changes but the toast still appears.
            int indexOf = items != null ? items.indexOf(publishEvent) : -1;
            if (-1 != indexOf) {
                indexedListAdapter.notifyItemChanged(indexOf, null);
            }
            String message;
            // Size 1 selects the first text; any other value selects the second.
            if (1 == this.size) {
                message = "\u5df2\u6210\u529f\u53d1\u5e03\u5230\u6296\u97f3~";
            } else {
                message = "\u5df2\u6210\u529f\u53d1\u5e03\u5230\u5feb\u624b~";
            }
            com.bumptech.glide.Utils.showToast(message);
        }
    }

    /**
     * Mode 3 gets an eight-byte buffer, 5 gets JPEG at quality 100, 7 gets ten int slots, and any
     * other value becomes mode 1 with capacity 32; passing 2, for example, yields mode 1.
     */
    public PayloadHolder(int mode, int i2) {
        this.mode = mode;
        if (mode == 3) {
            this.data = new ParsableByteArray(8);
        } else if (mode == 5) {
            this.size = 100;
            this.mode = 5;
            this.data = Bitmap.CompressFormat.JPEG;
        } else if (mode != 7) {
            this.mode = 1;
            this.data = new long[32];
        } else {
            this.data = new int[10];
        }
    }

    /**
     * Stores the three values as given, leaving their meaning to the caller.
     */
    public PayloadHolder(int size, int mode, Object data) {
        this.mode = mode;
        this.data = data;
        this.size = size;
    }

    /**
     * Mode 4 holds an immutable copy of values, or an empty array when values is null.
     */
    public PayloadHolder(int size, int[] values) {
        this.mode = 4;
        this.size = size;
        this.data = values != null ? ImmutableIntArray.copyOf(values) : ImmutableIntArray.of();
    }

    public PayloadHolder(int size, DataItem[] items) {
        this.mode = 0;
        this.size = size;
        this.data = items;
    }

    /**
     * Mode 8: the caller fills the new DialogParams before buildDialog, and size is the theme
     * style handed to CustomDialog.
     */
    public PayloadHolder(Context context) {
        this.mode = 8;
        DialogParams dialogParams = new DialogParams();
        dialogParams.context = context;
        this.data = dialogParams;
        this.size = R.style.easy_dialog_style1;
    }

    public PayloadHolder(Context context, int i) {
        // Builds the same state as the Context-only constructor.
        this.mode = 8;
        DialogParams dialogParams = new DialogParams();
        dialogParams.context = context;
        this.data = dialogParams;
        this.size = R.style.easy_dialog_style1;
    }

    /**
     * Mode 6 holds the given list, with size 0.
     */
    public PayloadHolder(ArrayList arrayList) {
        this.mode = 6;
        this.size = 0;
        this.data = arrayList;
    }

    /**
     * Mode 9 holds the database, with size 1.
     */
    public PayloadHolder(AppDatabase_Impl appDatabase_Impl) {
        this.mode = 9;
        this.data = appDatabase_Impl;
        this.size = 1;
    }

    /**
     * Mode 2 stores no data; size is 1 if any flag is true, else 0.
     */
    public PayloadHolder(boolean z, boolean z2, boolean z3) {
        this.mode = 2;
        this.size = (z || z2 || z3) ? 1 : 0;
    }

    /**
     * Mode 1 only. When full, the capacity doubles, e.g. from 32 to 64 when the 33rd value
     * arrives.
     */
    public final void appendLong(long value) {
        int i = this.size;
        Object obj = this.data;
        if (i == ((long[]) obj).length) {
            this.data = Arrays.copyOf((long[]) obj, i * 2);
        }
        long[] jArr = (long[]) this.data;
        int index = this.size;
        this.size = index + 1;
        jArr[index] = value;
    }

    public final void appendLongs(long[] values) {
        int length = values.length + this.size;
        Object obj = this.data;
        if (length > ((long[]) obj).length) {
            // Grows to the larger of double the capacity and the needed length: capacity 32, size
            // 30, appending 50 needs 80, which beats 64, so capacity becomes 80; this also works
            // from capacity zero.
            this.data = Arrays.copyOf((long[]) obj, Math.max(((long[]) obj).length * 2, length));
        }
        // Copies after growth so the new values fit at the current end; an empty array leaves size
        // unchanged.
        System.arraycopy(values, 0, (long[]) this.data, this.size, values.length);
        this.size = length;
    }

    public final CustomDialog buildDialog() {
        // Needs data to be DialogParams, so the holder must come from a Context constructor.
        CustomDialog customDialog = new CustomDialog(((DialogParams) this.data).context, this.size);
        Window window = customDialog.getWindow();
        // Defaults before params apply: centered, wrap-content size, the ed_alert_dialog layout,
        // icon -1 and not cancelable.
        DialogController dialogController = new DialogController();
        dialogController.gravity = Gravity.CENTER;
        dialogController.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogController.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogController.clickListener = new ButtonListener(dialogController, 1);
        dialogController.context = ((DialogParams) this.data).context;
        dialogController.window = window;
        DialogHandler dialogHandler = new DialogHandler();
        // The handler holds the dialog only weakly, so it does not keep the dialog reachable.
        dialogHandler.dialogRef = new WeakReference<>(customDialog);
        dialogController.handler = dialogHandler;
        dialogController.buttons = new SparseArray<>();
        dialogController.iconRes = -1;
        dialogController.layoutRes = R.layout.ed_alert_dialog;
        dialogController.cancelable = false;
        dialogController.gravity = Gravity.CENTER;
        dialogController.results = new HashMap();
        // The controller is attached before params are copied; where a view field on it is null,
        // only the stored value changes.
        customDialog.controller = dialogController;
        int iconRes = ((DialogParams) this.data).iconRes;
        // A negative icon resource keeps the default, 0 hides the icon, and a positive value sets it.
        if (iconRes >= 0) {
            dialogController.iconRes = iconRes;
            ImageView imageView = dialogController.iconView;
            if (imageView != null) {
                if (iconRes > 0) {
                    imageView.setImageResource(iconRes);
                } else if (iconRes == 0) {
                    imageView.setVisibility(View.GONE);
                }
            }
        }
        CharSequence title = ((DialogParams) this.data).title;
        if (title != null) {
            dialogController.title = title;
            TextView textView = dialogController.titleView;
            if (textView != null) {
                textView.setText(title);
            }
        }
        CharSequence messageText = ((DialogParams) this.data).message;
        if (messageText != null) {
            dialogController.message = messageText;
            View view = dialogController.messageView;
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                dialogController.messageView.setText(messageText);
            }
        }
        int layoutRes = ((DialogParams) this.data).layoutRes;
        // The layout override applies only when positive.
        if (layoutRes > 0) {
            dialogController.layoutRes = layoutRes;
        }
        View customView = ((DialogParams) this.data).customView;
        if (customView != null) {
            dialogController.customView = customView;
        }
        dialogController.cancelable = false;
        // Input fields are passed on unchanged from the params.
        dialogController.inputFields = ((DialogParams) this.data).inputFields;
        String[] buttonLabels = ((DialogParams) this.data).buttonLabels;
        dialogController.callback = ((DialogParams) this.data).callback;
        if (buttonLabels != null) {
            // Each button keeps its label and the message sent to the callback on click.
            for (int i = 0; i < buttonLabels.length; i++) {
                Message message = null;
                if (dialogController.callback != null) {
                    // obtainMessage sets what to the button index and obj to the callback; with no
                    // callback the message stays null. Labels {"OK", "Cancel"} give keys 0 and 1.
                    message = dialogController.handler.obtainMessage(i, dialogController.callback);
                }
                dialogController.buttons.put(i, new Object[]{buttonLabels[i], message});
            }
        }
        dialogController.callback = ((DialogParams) this.data).callback;
        return customDialog;
    }

    public final long getLongAt(int index) {
        // Bounds are checked against size, not capacity: with size 3 and capacity 32, index 5
        // throws.
        if (index < 0 || index >= this.size) {
            throw new IndexOutOfBoundsException("Invalid index " + index + ", size is " + this.size);
        }
        return ((long[]) this.data)[index];
    }

    // Value stored at index 7 if its bit is set, otherwise the default.
    public final int getFlags() {
        // Bit 7 is 128; after setIndexedValue(7, 42) this returns 42, otherwise 65535.
        return (this.size & 128) != 0 ? ((int[]) this.data)[7] : 65535;
    }

    public final MediaCodecInfo getCodecInfo(int index) {
        // The codec array is built on the first call and shared with getCodecCount; size is passed
        // as the codec list kind.
        if (this.data == null) {
            this.data = new MediaCodecList(this.size).getCodecInfos();
        }
        return ((MediaCodecInfo[]) this.data)[index];
    }

    // Reads a variable-length integer whose length is marked by the first set bit of its first byte.
    public final long readVarLong(BitReader reader) {
        // Fetches one byte into slot 0 of the buffer.
        reader.read(0, ((ParsableByteArray) this.data).data, 1);
        int firstByte = ((ParsableByteArray) this.data).data[0] & 255;
        // A zero byte has no marker bit; Long.MIN_VALUE is returned and size is left unchanged.
        if (firstByte == 0) {
            return Long.MIN_VALUE;
        }
        int extraBytes = 0;
        int marker = 128;
        // Counts leading zero bits: 0x41 stops at marker 64 with one extra byte. At most seven
        // extra bytes arise, which fit slots 1 to 7 of the eight-byte buffer.
        while ((firstByte & marker) == 0) {
            marker >>= 1;
            extraBytes++;
        }
        // Clears the marker bit, so 0x41 leaves 1.
        long value = firstByte & (~marker);
        reader.read(1, ((ParsableByteArray) this.data).data, extraBytes);
        for (int i = 0; i < extraBytes; i++) {
            // Appends each extra byte big-endian: value 1 followed by byte 0x02 gives 256 + 2 =
            // 258.
            value = (((ParsableByteArray) this.data).data[i + 1] & 255) + (value << 8);
        }
        // Size accumulates the total bytes read across calls, two in the example.
        this.size += extraBytes + 1;
        return value;
    }

    public final void setIndexedValue(int index, int value) {
        // Out-of-range indices are ignored. Bit index of size marks slot index as filled.
        if (index >= 0 && index < ((int[]) this.data).length) {
            // For example, setIndexedValue(3, 9) ORs 8 into size.
            this.size = (1 << index) | this.size;
            ((int[]) this.data)[index] = value;
        }
    }

    public final int getSize() {
        // Only mode 1 treats size as a count; every other mode counts set bits. With mode 7 slots
        // 0 and 3 filled, size is 9 and the result is 2.
        switch (this.mode) {
            case 1:
                return this.size;
            default:
                return Integer.bitCount(this.size);
        }
    }

    public final boolean isFeatureRequired(String feature, MediaCodecInfo.CodecCapabilities codecCapabilities) {
        return codecCapabilities.isFeatureRequired(feature);
    }

    public final int getCodecCount() {
        // Same lazy fill as getCodecInfo, so either may run first.
        if (this.data == null) {
            this.data = new MediaCodecList(this.size).getCodecInfos();
        }
        return ((MediaCodecInfo[]) this.data).length;
    }
}
