/*
 * Init task that answers two event codes and returns its result in the same event object. Code 513
 * scans a path for .mp4 files and builds one PublishEvent per file with its path, size,
 * modification time, hash, a date key and the publish infos saved for that hash. Code 529 deletes
 * the saved publish infos of the given events in one transaction and then deletes their files. In
 * each case arg1 carries a status, obj wraps the event list in a one-element array, and finish
 * reports the event.
 */
package app.video.loader;

import androidx.coordinatorlayout.widget.NewestFirstComparator;

import app.data.PublishInfoDao;
import app.event.InputEvent;
import app.init.InitTaskBase;
import app.publish.PublishEvent;
import app.recorder.pipeline.MediaUtils;
import app.result.LoadResult;

import com.bumptech.glide.AppUtils;
import com.melsabex.assistant.dadapter.common.CacheKey;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.ixrotor.android.kit.srs.app.App;
import org.ixrotor.android.kit.srs.db.AppDatabase;
import org.ixrotor.android.kit.srs.entities.PublishInfo;

/**
 * Handles events 513 and 529; each handled event is passed to finish once and handle returns
 * false, while other codes return true.
 */
public final class VideoLoader extends InitTaskBase {

    public static final NewestFirstComparator EXECUTOR = new NewestFirstComparator(7);

    @Override
    public final String getName() {
        return "video_loader";
    }

    @Override
    public final boolean handle(final InputEvent event) {
        final int what = event.what;
        // Arrow cases do not fall through, so after case 513 or 529 completes, control reaches the
        // final return false.
        switch (what) {
        case 513 -> {
            final String dirPath = event.getObject(String.class);
            // A missing path and a path that does not exist both end with status -1, and obj is
            // left unchanged.
            if (dirPath == null) {
                event.arg1 = -1;
                event.message = "没有发现视频文件";
                finish(event);
                return false;
            }
            final File parentFile = new File(dirPath);
            if (!parentFile.exists()) {
                event.arg1 = -1;
                event.message = "没有发现视频文件";
                finish(event);
                return false;
            }
            final PublishInfoDao dao = App.getDatabase().getPublishInfoDao();
            // A plain file yields a list of zero or one events. arg1 is 0 even when the name does
            // not end in .mp4, so the caller gets an empty list rather than an error.
            if (parentFile.isFile()) {
                final List mediaFileList = event.getObject(List.class);
                final LoadResult loadResult = event.getObject(LoadResult.class);
                final List<PublishEvent> publishEvents = new LinkedList<>();
                final String fileName = parentFile.getName();
                // The suffix test is case-sensitive, so a file named A.MP4 is skipped.
                if (fileName.endsWith(".mp4")) {
                    final PublishEvent publishEvent = new PublishEvent();
                    publishEvent.path = parentFile.getAbsolutePath();
                    publishEvent.title = parentFile.getName();
                    publishEvent.size = parentFile.length();
                    publishEvent.lastModified = parentFile.lastModified();
                    final String md5 = AppUtils.getFileMd5(parentFile.getAbsolutePath());
                    publishEvent.md5 = md5;
                    final CacheKey cacheKey = new CacheKey();
                    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    // The millisecond time is formatted as a Number, which gives the local
                    // calendar day in the default time zone.
                    cacheKey.key = dateFormat.format(publishEvent.lastModified);
                    cacheKey.id = 1;
                    publishEvent.key = cacheKey;
                    // The value from AppUtils.getFileMd5 is stored as md5 and is also the key for the publish
                    // info lookup.
                    final List<PublishInfo> publishInfos = dao.getPublishInfos(md5);
                    for (final PublishInfo publishInfo : publishInfos) {
                        publishEvent.publishInfos.put(publishInfo.getPlatformId(), publishInfo);
                    }
                    publishEvents.add(publishEvent);
                    // loadResult.start is set only for an .mp4 file and is computed against the
                    // list carried by the event.
                    loadResult.start = MediaUtils.findInsertPosition(mediaFileList, publishEvent);
                }
                event.obj = new Object[] {publishEvents};
                event.arg1 = 0;
            } else {
                final File[] files = parentFile.listFiles();
                // listFiles returns null when the path cannot be listed. Status -2 separates an
                // empty or unreadable directory from the -1 of a missing path.
                if (null == files || files.length == 0) {
                    event.arg1 = -2;
                    event.message = "没有发现视频文件";
                    finish(event);
                    return false;
                }
                final List<PublishEvent> publishEvents = new LinkedList<>();
                for (final File file : files) {
                    // An entry removed between listing and reading is skipped.
                    if (!file.exists()) {
                        continue;
                    }
                    final String fileName = file.getName();
                    // Only direct children are checked; subdirectories are not searched.
                    if (fileName.endsWith(".mp4")) {
                        final PublishEvent publishEvent = new PublishEvent();
                        publishEvent.path = file.getAbsolutePath();
                        publishEvent.title = file.getName();
                        publishEvent.size = file.length();
                        publishEvent.lastModified = file.lastModified();
                        final String md5 = AppUtils.getFileMd5(file.getAbsolutePath());
                        publishEvent.md5 = md5;
                        final CacheKey cacheKey = new CacheKey();
                        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        cacheKey.key = dateFormat.format(publishEvent.lastModified);
                        cacheKey.id = 1;
                        publishEvent.key = cacheKey;
                        final List<PublishInfo> publishInfos = dao.getPublishInfos(md5);
                        for (final PublishInfo publishInfo : publishInfos) {
                            publishEvent.publishInfos.put(publishInfo.getPlatformId(), publishInfo);
                        }
                        // The list is ordered by the positions findInsertPosition returns, and a
                        // result of -1 leaves the file out.
                        final int index = MediaUtils.findInsertPosition(publishEvents, publishEvent);
                        if (-1 == index) {
                            continue;
                        }
                        publishEvents.add(index, publishEvent);
                    }
                }
                // A directory with no .mp4 files still gives status 0 and an empty list.
                event.obj = new Object[] {publishEvents};
                event.arg1 = 0;
            }
            finish(event);
        }
        case 529 -> {
            final List<PublishEvent> publishEvents = (List<PublishEvent>) event.getObject(List.class);
            // A null list counts as empty, so the status stays 2, nothing is deleted, and obj
            // wraps the null.
            final int size = (publishEvents == null) ? 0 : publishEvents.size();
            int resultStatus = 2;
            if (size > 0) {
                // The hashes are collected in list order, giving one bind value per event,
                // including duplicates.
                final List<String> videoIds = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    final PublishEvent publishEvent = publishEvents.get(i);
                    videoIds.add(publishEvent.md5);
                }
                final PublishInfoDao dao = App.getDatabase().getPublishInfoDao();
                final AppDatabase roomDatabase = dao.db;
                roomDatabase.assertNotSuspendingTransaction();
                // one placeholder per video id
                final StringBuilder builder = new StringBuilder("DELETE FROM publish_info WHERE video_id in (");
                final int argCount = videoIds.size();
                // For three ids the statement becomes DELETE FROM publish_info WHERE video_id in
                // (?,?,?).
                for (int i = 0; i < argCount; i++) {
                    builder.append("?");
                    if (i < argCount - 1) {
                        builder.append(",");
                    }
                }
                final String sql = builder.append(")").toString();
                roomDatabase.assertNotMainThread();
                roomDatabase.assertNotSuspendingTransaction();
                // The statement is compiled on the writable database before the transaction
                // begins.
                final SupportSQLiteStatement statement = roomDatabase.getOpenHelper().getWritableDatabase().compileStatement(sql);
                // SQLite bind indexes start at 1.
                int argIndex = 1;
                for (final String videoId : videoIds) {
                    // bindString does not accept null, so a null hash is bound with bindNull. In
                    // SQL, a NULL in an IN list matches no row.
                    if (videoId == null) {
                        statement.bindNull(argIndex);
                    } else {
                        statement.bindString(argIndex, videoId);
                    }
                    argIndex++;
                }
                // run the delete inside a transaction
                roomDatabase.assertNotMainThread();
                roomDatabase.assertNotMainThread();
                roomDatabase.beginTransaction();
                // finally makes endTransaction() run even when the delete throws.
                try {
                    statement.executeUpdateDelete();
                    // endTransaction commits only when this line has been reached. If the delete
                    // throws, the rows are rolled back and the exception leaves handle before any
                    // file is deleted.
                    roomDatabase.getOpenHelper().getWritableDatabase().setTransactionSuccessful();
                } finally {
                    roomDatabase.endTransaction();
                }
                boolean anyDeleted = false;
                // Every path is tried, because AppUtils.deleteFile runs before the OR. Status is 0 if any call
                // returned true, otherwise 2; for example, two files with one true gives 0.
                for (int i = 0; i < size; i++) {
                    final PublishEvent publishEvent = publishEvents.get(i);
                    final boolean entryDeleted = AppUtils.deleteFile(publishEvent.path);
                    anyDeleted |= entryDeleted;
                }
                resultStatus = anyDeleted ? 0 : 2;
            }
            event.arg1 = resultStatus;
            // The same list that came in is returned, whether or not its files were deleted.
            event.obj = new Object[] {publishEvents};
            finish(event);
        }
        default -> {
            // not handled by this loader
            return true;
        }
        }
        // Reached only after case 513 or 529 has run.
        return false;
    }

}
