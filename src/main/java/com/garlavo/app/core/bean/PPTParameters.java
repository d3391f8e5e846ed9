/*
 * Pairs a path string with a JSONObject; the constructor sets both and each has a setter, with no
 * null checks on either.
 */
package com.garlavo.app.core.bean;

import org.json.JSONObject;

public class PPTParameters {
    private String path;

    private JSONObject js;

    public PPTParameters(String path, JSONObject js) {
        this.path = path;
        this.js = js;
    }


    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }


    public JSONObject getJs() {
        return js;
    }

    public void setJs(JSONObject js) {
        this.js = js;
    }


}
