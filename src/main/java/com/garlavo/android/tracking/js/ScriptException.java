/*
 * Unchecked exception for the script layer, either wrapping a Rhino error or carrying its own
 * message.
 */
package com.garlavo.android.tracking.js;

import org.mozilla.javascript.RhinoException;

public class ScriptException extends RuntimeException
{
    public ScriptException(RhinoException cause) {
        super(cause);
    }

    public ScriptException(String message) {
        super(message);
    }
}
