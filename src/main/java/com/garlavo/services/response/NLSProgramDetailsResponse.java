/*
 * Wraps a single program: parsing fills a fresh NLSProgram rather than this response, and
 * getDetail returns that object.
 */
package com.garlavo.services.response;

import com.garlavo.services.NLSResponse;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.util.XmlObjectParser;

import java.io.Serializable;

public class NLSProgramDetailsResponse extends NLSResponse implements Serializable {

    private NLSProgram program;

    public NLSProgram getDetail(){
        return program;
    }

    @Override
    protected void innerParse(String xml) {
        // A new object is made on each call, so parsing again discards the earlier program;
        // getDetail returns null until innerParse has run.
        program = new NLSProgram();
        XmlObjectParser.fromXml(xml, program);
    }
}
