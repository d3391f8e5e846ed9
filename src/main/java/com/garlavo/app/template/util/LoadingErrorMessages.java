/*
 * Sets a loading layout's secondary message key from the error type, then shows the message area.
 */
package com.garlavo.app.template.util;

import com.garlavo.app.core.ui.widget.LoadingLayout;
import com.garlavo.engine.ui.task.TaskState.ErrorType;

public class LoadingErrorMessages {


    public static void showError(LoadingLayout v, ErrorType errorType) {

        // A null layout is ignored.
        if (v==null) return;
        // For a null or unlisted error type, the secondary message is left as it was, but the
        // message area is still shown.
        if (errorType!=null) {
            // Connection, parse and unknown errors share one message key; only DATA_NOT_FOUND uses
            // its own.
            if (errorType.equals(ErrorType.CONNECTION_ERROR))
                v.setSecondaryMessage("$nlkey/nl.message.networkerrormsg");
            else if (errorType.equals(ErrorType.DATA_NOT_FOUND))
                v.setSecondaryMessage("$nlkey/nl.message.nocontent");
            else if (errorType.equals(ErrorType.DATA_PARSE_ERROR))
                v.setSecondaryMessage("$nlkey/nl.message.networkerrormsg");
            else if (errorType.equals(ErrorType.UNKNOWN_ERROR))
                v.setSecondaryMessage("$nlkey/nl.message.networkerrormsg");
        }
        v.setMessageShown(true);
    }

}
