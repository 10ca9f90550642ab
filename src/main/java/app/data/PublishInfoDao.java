package app.data;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.ixrotor.android.kit.srs.db.AppDatabase;
import org.ixrotor.android.kit.srs.entities.PublishInfo;

/**
 * The data access of the db_app database (Room's generated DAO for the publish_info table).
 */
public final class PublishInfoDao {
    public final AppDatabase db;

    public PublishInfoDao(AppDatabase db) {
        this.db = db;
    }

    /** The platforms a video (by its MD5, the video_id) has been published to. */
    public List<PublishInfo> getPublishInfos(String videoId) {
        db.assertNotSuspendingTransaction();
        Cursor cursor = db.query("SELECT * FROM publish_info WHERE video_id=?", new Object[]{videoId});
        try {
            int videoIdIndex = cursor.getColumnIndexOrThrow("video_id");
            int platformIdIndex = cursor.getColumnIndexOrThrow("platform_id");
            List<PublishInfo> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                PublishInfo info = new PublishInfo();
                info.setVideoId(cursor.isNull(videoIdIndex) ? null : cursor.getString(videoIdIndex));
                info.setPlatformId(cursor.getInt(platformIdIndex));
                result.add(info);
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    /** Records that a video was published to a platform (a second record of the same pair replaces it). */
    public void insert(PublishInfo info) {
        db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = db.compileStatement("INSERT OR REPLACE INTO publish_info (video_id, platform_id) VALUES (?, ?)");
        statement.bindString(1, info.getVideoId());
        statement.bindLong(2, info.getPlatformId());
        db.beginTransaction();
        try {
            statement.executeInsert();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
