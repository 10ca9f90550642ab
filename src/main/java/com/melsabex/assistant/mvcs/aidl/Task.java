/*
 * A parcelable task record with a process-wide pool of reusable instances. The obtain methods pop
 * the head of a linked stack under poolLock and reset it, or build a new Task when the stack is
 * empty. recycle resets a task and pushes it back only if it is marked recyclable and fewer than
 * 100 are pooled. Tasks can cross processes through writeToParcel and the Parcel constructor,
 * which must read fields in the order the writer emits them.
 */
package com.melsabex.assistant.mvcs.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Task implements Parcelable {

    /**
     * Guards pool and poolSize; every push and pop happens inside it.
     */
    private static final Object poolLock = new Object();
    /**
     * Head of the pool stack, linked through nextInPool; null when the pool is empty.
     */
    private static Task pool;
    private static int poolSize;
    public Object payload;
    private long startTime;
    private long endTime;
    private boolean urgent;
    private String key;
    private int index;
    private int level;
    private String tag;
    private int retryCount;
    private long delay;
    private Bundle extras;
    private boolean valid;
    private byte[] bytes;
    private List<String> tags;
    private boolean enabled;
    private boolean cancelled;
    private int flags;
    private Object[] args;
    private int position;
    private String name;
    /**
     * Link to the next pooled task, meaningful only while this task sits in the pool; cleared when
     * it is popped.
     */
    private Task nextInPool;
    private Object holder;
    private Bundle resultExtras;
    private volatile int status;
    private boolean recyclable;
    /**
     * Reads values in exactly the order writeToParcel writes them; changing a field on one side
     * without the other shifts every later read. payload, args, holder and nextInPool are not
     * carried, so they arrive null.
     */
    private Task(Parcel in) {
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.urgent = in.readInt() == 1;
        this.flags = in.readInt();
        this.level = in.readInt();

        this.enabled = in.readInt() == 1;
        this.recyclable = in.readInt() == 1;
        this.cancelled = in.readInt() == 1;
        this.status = in.readInt();
        this.tag = in.readString();
        this.retryCount = in.readInt();
        this.delay = in.readLong();
        this.extras = in.readBundle();
        this.valid = in.readInt() == 1;
        int length = in.readInt();
        // The writer sends 0 for both a null and an empty array, so either arrives as null.
        if (length > 0) {
            this.bytes = new byte[length];
            in.readByteArray(bytes);
        }
        // tags is a non-null list after unparcelling, even when the sender's was null.
        this.tags = new ArrayList<>();
        in.readStringList(tags);
        this.name = in.readString();
        this.key = in.readString();

        this.index = in.readInt();
        this.position = in.readInt();

        // The writer sends 1 before a result bundle and -1 without one, so only 1 leads to a
        // bundle read.
        boolean hasResultExtras = in.readInt() == 1;
        if(hasResultExtras) {
            this.resultExtras = in.readBundle();
        }

    }

    public Task(int index) {
        this(null, index, false);
    }

    public Task(String key, int index) {
        this(key, index, false);
    }

    /**
     * These defaults, flags 17 and level 1, match what resetFields restores; tags, extras, bytes
     * and args start null.
     */
    public Task(String key, int index, boolean urgent) {
        this.key = key;
        this.index = index;
        this.urgent = urgent;
        this.flags = 17;
        this.level = 1;
        this.enabled = true;
        this.recyclable = false;
        this.cancelled = false;
        this.endTime = 0;
        this.startTime = 0;
        this.valid = true;
    }

    public Task(boolean urgent) {
        this(null, 0, urgent);
    }

    /**
     * reset runs before key and index are applied, so values left by the previous user are gone.
     * With an empty pool a fresh Task is built outside the lock.
     */
    public static Task obtain(String key, int index) {
        Task task;
        synchronized (poolLock) {
            if (pool != null) {
                task = pool;
                pool = task.nextInPool;
                task.reset();
                task.nextInPool = null;
                --poolSize;
                task.setIndex(index);
                task.setKey(key);
                return task;
            }
        }
        return new Task(key, index);
    }

    /**
     * Same pop as obtain, but only urgent is set; index stays 0 and key null from the reset.
     */
    public static Task obtainUrgent(boolean urgent) {
        synchronized (poolLock) {
            if (pool != null) {
                Task task = pool;
                pool = task.nextInPool;
                task.reset();
                task.nextInPool = null;
                --poolSize;
                task.setUrgent(urgent);
                return task;
            }
        }
        return new Task(urgent);
    }

    public static Task obtain(int index) {
        synchronized (poolLock) {
            if (pool != null) {
                Task task = pool;
                pool = task.nextInPool;
                task.reset();
                task.nextInPool = null;
                --poolSize;
                task.setIndex(index);
                return task;
            }
        }
        return new Task(index);
    }

    /**
     * Restores defaults in place. cancelled, valid, delay and bytes are not touched, so a pooled
     * task keeps the values its last user left there. tag becomes "" rather than the null a new
     * task starts with, and tags keeps its list object, only emptied.
     */
    private void resetFields() {
        clearMetadata();
        clearTags();
        startTime = 0;
        endTime = 0;
        args = null;
        resultExtras = null;
        position = 0;
        index = 0;
        flags = 17;
        level = 1;
        enabled = true;
        recyclable = false;
        status = 0;
        name = null;
        key = null;
        urgent = false;
        payload = null;
        holder = null;
    }

    /**
     * Shallow copy, taken from the pool when possible. extras, resultExtras, bytes, tags and args
     * are shared by reference, so clearing the copy's tags also empties this task's list.
     * recyclable and status stay at their reset values.
     */
    public Task copy() {
        Task task = obtainUrgent(this.urgent);
        task.startTime = this.startTime;
        task.endTime = this.endTime;
        task.key = this.key;
        task.level = this.level;
        task.tag = this.tag;
        task.retryCount = this.retryCount;
        task.delay = this.delay;
        task.extras = this.extras;
        task.bytes = this.bytes;
        task.tags = this.tags;
        task.enabled = this.enabled;
        task.cancelled = this.cancelled;
        task.flags = this.flags;
        task.args = this.args;
        task.resultExtras = this.resultExtras;
        task.position = this.position;
        task.name = this.name;
        task.payload = this.payload;
        task.index = this.index;
        task.holder = this.holder;
        task.valid = this.valid;
        return task;
    }

    /**
     * Returns defVal when there is no extras bundle, the key is absent, or its value is null.
     */
    public String getStringExtra(final String key, final String defVal) {
      String result = extras == null ? defVal : extras.getString(key);
      return result == null ? defVal : result;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void setHolder(Object holder) {
        this.holder = holder;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }

    public void setArgs(Object[] args) {
        this.args = args;
    }

    /**
     * False when args is null or index is not below its length; otherwise an instanceof check on
     * that slot, so a null slot gives false.
     */
    public boolean isInstanceAt(Class clazz, int index) {
        if (args != null && args.length > index) {
            return clazz.isInstance(args[index]);
        }
        return false;
    }

    /**
     * Clamps to 1..20: 25 becomes 20, and 0 or -3 becomes 1.
     */
    public void setLevel(int level) {
        if (level > 20) {
            level = 20;
        } else if (level < 1) {
            level = 1;
        }
        this.level = level;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void putStringExtra(final String key, final String value) {
        obtainExtras(true).putString(key, value);
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * With lazy false no bundle is created, so the result may be null.
     */
    public Bundle obtainExtras(boolean lazy) {
        if (lazy && extras == null) {
            extras = new Bundle();
        }
        return extras;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isUrgent() {
        return this.urgent;
    }

    @Override
    public Object clone() {
        return copy();
    }

    public int getFlags() {
        return this.flags;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRecyclable(boolean recyclable) {
        this.recyclable = recyclable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getLevel() {
        return this.level;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public boolean isValid() {
        return this.valid;
    }

    public long getDelay() {
        return this.delay;
    }

    public String getTag() {
        return this.tag;
    }

    public String getName() {
        return this.name;
    }

    public String getKey() {
        return this.key;
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * Builds one string from the key (a null key appends "null"), the index and each arg's string
     * form, then hashes it. Key "img", index 3 and args {"a", 7} hash the string "img3a7".
     */
    public int computeHash() {
        StringBuilder sb = new StringBuilder();
        sb.append(getKey());
        sb.append(getIndex());
        if (getArgs() != null) {
            for (Object arg : getArgs()) {
                sb.append(arg);
            }
        }
        return sb.toString().hashCode();
    }

    /**
     * Key "img" and index 3 give "img-3"; a null key gives "null-3".
     */
    public String toKeyString() {
        return getKey() + "-" + getIndex();
    }

    public int getPosition() {
        return this.position;
    }

    public Object[] getArgs() {
        return args;
    }

    public void clearTags() {
        List<String> list = this.tags;
        if (list != null) {
            list.clear();
        }
    }

    public void clearMetadata() {
        this.tag = "";
        this.retryCount = 0;
        this.extras = null;
    }

    public void reset() {
        resetFields();
    }

    /**
     * The task's fields are cleared even when it is not pooled. Once 100 tasks are pooled, further
     * ones are simply dropped. The second reset after linking keeps the link, because resetFields
     * never touches nextInPool.
     */
    public void recycle() {
        // reset clears recyclable, so the flag is read first.
        boolean recyclable = this.recyclable;
        reset();
        synchronized (poolLock) {
            if (poolSize < 100) {
                if (recyclable) {
                    nextInPool = pool;
                    pool = this;
                    reset();
                    ++poolSize;
                }
            }
        }
    }

    public long getStartTime() {
        return startTime;
    }

    public Object getHolder() {
        return holder;
    }


    /**
     * This order defines the wire format the Parcel constructor reads; the flags argument is
     * ignored.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(startTime);
        parcel.writeLong(endTime);
        parcel.writeInt(urgent ? 1 : 0);
        parcel.writeInt(flags);
        parcel.writeInt(level);

        parcel.writeInt(enabled ? 1 : 0);
        parcel.writeInt(recyclable ? 1 : 0);
        parcel.writeInt(cancelled ? 1 : 0);
        parcel.writeInt(status);
        parcel.writeString(tag);
        parcel.writeInt(retryCount);

        parcel.writeLong(delay);
        parcel.writeBundle(extras);
        parcel.writeInt(valid ? 1 : 0);
        if (bytes != null && bytes.length > 0) {
            parcel.writeInt(bytes.length);
            parcel.writeByteArray(bytes);
        } else {
            parcel.writeInt(0);
        }
        parcel.writeStringList(tags);
        parcel.writeString(name);
        parcel.writeString(key);

        parcel.writeInt(index);
        parcel.writeInt(position);

        if(resultExtras != null) {
            parcel.writeInt(1);
            parcel.writeBundle(resultExtras);
        } else {
            parcel.writeInt(-1);
        }
    }

    public static final Creator<Task> CREATOR = new Creator<Task>() {

        @Override
        public Task createFromParcel(Parcel source) {
            return new Task(source);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };

}
