/*
 * Stand-in for the IMA SDK's ImaSdkSettings (the served IMA SDK has another API): holds the
 * publisher provided id.
 */
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {

    private String ppid;

    public void setPpid(String ppid) {
        this.ppid = ppid;
    }

    public String getPpid() {
        return ppid;
    }
}
