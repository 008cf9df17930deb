// Stand-in for the app's backend server: a JSON reply.
package com.brivanor.app.backend;

import java.util.LinkedHashMap;

/** {"code":1|0, "res":"…", …Result fields at top level}. */
public final class Reply extends LinkedHashMap<String, Object> {

    public static Reply ok(String res) {
        return new Reply().with("code", 1).with("res", res);
    }

    public static Reply fail(String res) {
        return new Reply().with("code", 0).with("res", res);
    }

    public Reply with(String key, Object value) {
        put(key, value);
        return this;
    }
}
