/*
 * Passes the fixed name "NLAirship" to BaseLogger together with the caller's label.
 */
package com.garlavo.notification.impl.airship.config;

import com.garlavo.notification.log.BaseLogger;

public class AirshipLogger extends BaseLogger {

    public AirshipLogger(String msg) {
        super("NLAirship", msg);
    }

}
