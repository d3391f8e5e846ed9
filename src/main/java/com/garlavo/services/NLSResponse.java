/*
 * Base for parsed responses: handleResponse logs and keeps the raw text, then passes non-empty
 * text to the subclass's innerParse. A single static message generator is shared by all responses
 * and can be swapped.
 */
package com.garlavo.services;

import android.text.TextUtils;

import com.garlavo.services.util.ServiceLog;

public abstract class NLSResponse {

	public static interface MsgGenerator{
		public String getMessage(String msg);
	}

	private static MsgGenerator defaultGenerator = new DefaultMsgGenerator();

	private String rawData;

	public String getRawData() {
		return rawData;
	}

	public void setRawData(String data) {
		this.rawData = data;
	}

	public final void handleResponse(String response) {
		ServiceLog.logInfo(response);
		
		setRawData(response);
		
		// Raw data is stored even when empty, but innerParse only ever sees non-empty text.
		if(TextUtils.isEmpty(response)){
			return ;
		}
		innerParse(response);
	}

	protected abstract void innerParse(String response);

	public static MsgGenerator getMsgGenerator(){
		return defaultGenerator;
	}

	public static void setMsgGenerator(MsgGenerator msgGenerator){
		defaultGenerator = msgGenerator;
	}

	private static class DefaultMsgGenerator implements MsgGenerator{
		@Override
		public String getMessage(String msg) {
			return null;
		}
	}
}
