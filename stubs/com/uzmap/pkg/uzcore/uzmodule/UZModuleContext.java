package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the host's script call: its arguments, read by org.json, and the script's callback.
 */
public class UZModuleContext extends JSONObject {

    public interface Callback {
        void onResult(JSONObject ret, JSONObject err, boolean delete);
    }

    private final Callback callback;

    public UZModuleContext(String args, Callback callback) throws JSONException {
        super(args);
        this.callback = callback;
    }

    public void success(JSONObject ret, boolean delete) {
        callback.onResult(ret, null, delete);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        callback.onResult(ret, err, delete);
    }
}
