// Stand-in for the app's backend server: one endpoint's work.
package com.brivanor.app.backend;

/** Returns a Reply (sent as JSON) or a String (sent as plain text, see Call.type). */
public interface Handler {
    Object handle(Call c) throws Exception;
}
