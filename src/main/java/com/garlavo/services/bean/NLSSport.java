/*
 * Read-only serializable record of a sport, with string id, abbr and name fields, each exposed
 * only through a getter.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

public class NLSSport  implements Serializable {

    private static final long serialVersionUID = -8163117864437343612L;

    private String id;
    private String abbr;
    private String name;

    public String getId() {
        return id;
    }

    public String getAbbr() {
        return abbr;
    }

    public String getName() {
        return name;
    }
}
