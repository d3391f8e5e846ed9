/*
 * Unlinks a device by POSTing either a token or the device ID and type to
 * /service/prefupdate/unlinkdevice. It overrides isSecure, so NLSClient uses the plain server base
 * while keeping the POST inherited from ParamRequest. Unlike most requests here, it sends no
 * format parameter.
 */
package com.garlavo.services.request;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.services.NLSValidationException;
import com.garlavo.services.response.NLSDeviceUnlinkResponse;
import com.garlavo.services.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for unlinking the user and his device.
 */
public class DeviceUnlinkRequest extends ParamRequest<NLSDeviceUnlinkResponse> {

	private String deviceId;
	private String deviceType;
	
	private boolean useToken;
	private String token;
	
    public DeviceUnlinkRequest(Context context) {
        super();
    	// Same fixed device type "8" as DeviceLinkRequest; the token constructor leaves both
    	// device fields null.
    	deviceType = "8";
        this.deviceId = DeviceUtils.getDeviceId(context);
        this.useToken = false;
    }
    
    public DeviceUnlinkRequest(String token) {
        super();
        this.token = token;
        this.useToken = true;
    }
    
	@Override
	public boolean isSecure() {
		return false;
	}
	
	@Override
	public String getPath() {
		return "/service/prefupdate/unlinkdevice";
	}

	@Override
	public Class<NLSDeviceUnlinkResponse> getResponseClass() {
		return NLSDeviceUnlinkResponse.class;
	}
   	
    @Override
    public void validate() throws NLSValidationException {
        // Token mode needs a non-empty token; device mode needs a non-empty device ID from
        // DeviceUtils.
        if(this.useToken){
        	if(TextUtils.isEmpty(this.token)){
                throw new NLSValidationException("Token must not be empty");
        	}
        }else{
            if(TextUtils.isEmpty(this.deviceId)) {
                throw new NLSValidationException("Device Id must not be empty");
            }  
        }
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<String, String>();
 
        // Only one mode's keys are sent, chosen by the constructor that was used.
        if(this.useToken){
            params.put("token", this.token);
        }else{
            params.put("deviceid", this.deviceId);
            params.put("devicetype", this.deviceType);
        }

        return params;
    }
    
}
