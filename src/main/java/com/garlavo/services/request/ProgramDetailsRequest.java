/*
 * Plain GET to /service/program for one program's details in XML, optionally asking for its
 * categories.
 */
package com.garlavo.services.request;

import android.text.TextUtils;

import com.garlavo.services.NLSValidationException;
import com.garlavo.services.response.NLSProgramDetailsResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for program details, including the program meta data.
 */
public class ProgramDetailsRequest extends SimpleRequest<NLSProgramDetailsResponse> {

    private String programId;
    /**
     * Defaults to false; categories=true is sent only when it is true.
     */
    private boolean includeCategories;

    public ProgramDetailsRequest(String programId) {
        super();
        this.programId = programId;
    }

    public boolean isIncludeCategories() {
        return includeCategories;
    }

    @Override
    public void validate() throws NLSValidationException {
        // A null or empty program ID fails before anything is sent, so buildParams can put id
        // unconditionally.
        if(TextUtils.isEmpty(this.programId)) {
            throw new NLSValidationException("Program ID must not be empty");
        }
    }

    /**
     * For ID "42" without categories, the map holds id=42 and format=xml, which NLSClient appends
     * to the URL.
     */
    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("id", this.programId);

        if(isIncludeCategories()) {
            params.put("categories", "true");
        }

        params.put("format", "xml");

        return params;
    }

    @Override
    public String getPath() {
        return "/service/program";
    }

    @Override
    public Class<NLSProgramDetailsResponse> getResponseClass() {
        return NLSProgramDetailsResponse.class;
    }

}
