// Stand-in for the app's backend server: a failed call.
package com.brivanor.app.backend;

/** Thrown from anywhere in a handler; the reply becomes {"code":0,"res":message}. */
public final class Fail extends RuntimeException {
    public Fail(String res) {
        super(res);
    }
}
