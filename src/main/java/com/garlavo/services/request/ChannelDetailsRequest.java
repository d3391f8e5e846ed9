/*
 * Plain GET to /service/channel for one channel's details in XML, keyed by its ID.
 */
package com.garlavo.services.request;

import android.text.TextUtils;

import com.garlavo.services.NLSValidationException;
import com.garlavo.services.response.NLSChannelDetailsResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for channel details.
 */
public class ChannelDetailsRequest extends SimpleRequest<NLSChannelDetailsResponse> {

	private boolean useExternalId;
	private String channelId;
	
	public ChannelDetailsRequest(String channelId) {
		super();
		// Nothing else in this class changes this flag, so buildParams sends the ID as id rather
		// than extid.
		useExternalId = false;
		this.channelId = channelId;
	}

	@Override
	public void validate() throws NLSValidationException {
		// A null or empty ID fails validation before anything is sent.
		if(TextUtils.isEmpty(this.channelId)){
			throw new NLSValidationException("Channel ID must not be empty");
		}
	}

	@Override
	public Map<String, String> buildParams() {
		Map<String, String> params = new HashMap<String, String>();
		
		// The ID goes under exactly one key, id or extid, depending on the flag.
		if(useExternalId){
			params.put("extid", channelId);
		}else{
			params.put("id", channelId);
		}
		
		params.put("format", "xml");
		
		return params;
	}	
	
	@Override
	public String getPath() {
		return "/service/channel";
	}

	@Override
	public Class<NLSChannelDetailsResponse> getResponseClass() {
		return NLSChannelDetailsResponse.class;
	}

}
