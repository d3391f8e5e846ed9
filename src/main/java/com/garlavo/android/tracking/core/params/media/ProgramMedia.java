/*
 * Media params typed PROGRAM, with the program id stored under the shared id key.
 */
package com.garlavo.android.tracking.core.params.media;

public class ProgramMedia extends MediaParams {

    public ProgramMedia() {
        super("PROGRAM");
    }

    public ProgramMedia setProgramId(String value) {
        put("id", value);
        return this;
    }
}
