package app.callback;

import java.io.IOException;

import app.net.MediaHelper;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Ends an asynchronous call: drops it from the manager's running calls and closes the response.
 */
public final class ResponseCallback implements Callback {
    public final MediaHelper manager;
    public final String tag;

    public ResponseCallback(MediaHelper manager, String tag) {
        this.manager = manager;
        this.tag = tag;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        ((Map) manager.state).remove(tag);
    }

    @Override
    public void onResponse(Call call, Response response) {
        ((Map) manager.state).remove(tag);
        response.close();
    }
}
