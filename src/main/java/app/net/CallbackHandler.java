/*
 * Receives messages on the looper given at construction (MediaHelper's HTTP role builds one on the
 * main looper) and sorts them by what code. Each message's obj must be an Object[] whose layout
 * depends on the code: 1 carries a tag, an OkHttp Call and an Exception; 2 a tag, a Call and a
 * Response; 11 a tag and two Longs; 13 a tag, a String path and an Integer; 10, 12 and 14 only a
 * tag. The tag goes through StringHelpers.valueOf and the other slots are cast, each only when
 * non-null.
 */
package app.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import okhttp3.Call;
import okhttp3.Response;

public final class CallbackHandler extends Handler {

    public CallbackHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {
        // Any other what value is ignored. A null slot is skipped, but a slot of the wrong type
        // throws ClassCastException on the looper's thread. Codes 1, 2, 11 and 13 index three
        // slots, so a shorter array throws ArrayIndexOutOfBoundsException.
        if (1 == msg.what) {

            Object[] args = (Object[]) msg.obj;
            Object tag = args[0];
            if (null != tag) {
                android.support.v4.media.StringHelpers.valueOf(tag);
            }
            Object api = args[1];
            if (null != api) {
                Call call = (Call) api;
            }
            Object exception = args[2];
            if (null != exception) {
                Exception e = (Exception) exception;
            }
        } else if (2 == msg.what) {

            Object[] args = (Object[]) msg.obj;
            Object tag = args[0];
            if (null != tag) {
                android.support.v4.media.StringHelpers.valueOf(tag);
            }
            Object api = args[1];
            if (null != api) {
                Call call = (Call) api;
            }
            Object response = args[2];
            if (null != response) {
                Response result = (Response) response;
            }
        } else if (10 == msg.what) {

            Object tag = ((Object[]) msg.obj)[0];
            if (null != tag) {
                android.support.v4.media.StringHelpers.valueOf(tag);
            }
        } else if (11 == msg.what) {

            Object[] args = (Object[]) msg.obj;
            Object tag = args[0];
            if (null != tag)
                android.support.v4.media.StringHelpers.valueOf(tag);
            Object completed = args[1];
            if (null != completed)
                ((Long) completed).longValue();
            Object total = args[2];
            if (null != total)
                ((Long) total).longValue();
        } else if (12 == msg.what) {

            Object tag = ((Object[]) msg.obj)[0];
            if (null != tag)
                android.support.v4.media.StringHelpers.valueOf(tag);
        } else if (13 == msg.what) {

            Object[] args = (Object[]) msg.obj;
            Object tag = args[0];
            if (null != tag)
                android.support.v4.media.StringHelpers.valueOf(tag);
            Object file = args[1];
            if (null != file) {
                String path = (String) file;
            }
            Object state = args[2];
            if (null != state)
                ((Integer) state).intValue();
        } else if (14 == msg.what) {

            Object tag = ((Object[]) msg.obj)[0];
            if (null != tag)
                android.support.v4.media.StringHelpers.valueOf(tag);
        }
    }
}
