/*
 * Authenticates a user and links the device through a secure POST to /secure/authenticate, in one
 * of two modes. The credentials constructor sends username, password, device ID and a fixed device
 * type; the token constructor sends only the token. Validation and parameter building both branch
 * on useToken, and format=xml is added in either mode.
 */
package com.garlavo.services.request;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.services.NLSValidationException;
import com.garlavo.services.response.NLSDeviceLinkResponse;
import com.garlavo.services.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for linking the user and his device.
 */
public class DeviceLinkRequest extends ParamRequest<NLSDeviceLinkResponse> {

	private String deviceId;
	private String deviceType;
	private String deviceName;
	
	private String username;
	private String password;
	
	private boolean useToken;
	private String token;
	
    public DeviceLinkRequest(Context context, String userName, String password) {
        super();
    	// The device type is fixed at "8" in credentials mode; the token constructor leaves it and
    	// the device ID null.
    	deviceType = "8";
        this.deviceId = DeviceUtils.getDeviceId(context);
        this.username = userName;
        this.password = password;
        this.useToken = false;
    }
    
    public DeviceLinkRequest(String token) {
        super();
        this.token = token;
        this.useToken = true;
    }

	@Override
	public String getPath() {
		return "/secure/authenticate";
	}

	@Override
	public Class<NLSDeviceLinkResponse> getResponseClass() {
		return NLSDeviceLinkResponse.class;
	}
   	
    @Override
    public void validate() throws NLSValidationException {
        // In credentials mode only username and password are checked; the device ID is sent as
        // returned by DeviceUtils.
        if(this.useToken){
        	if(TextUtils.isEmpty(this.token)){
                throw new NLSValidationException("Token must not be empty");
        	}
        }else{
            if(TextUtils.isEmpty(this.username)) {
                throw new NLSValidationException("Username Id must not be empty");
            } 
            
            if(TextUtils.isEmpty(this.password)) {
                throw new NLSValidationException("Password must not be empty");
            }  
        }
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<String, String>();
 
        if(this.useToken){
            params.put("token", this.token);
        }else{
            params.put("username", this.username);
            params.put("password", this.password);
            params.put("deviceid", this.deviceId);
            params.put("devicetype", this.deviceType);
            // The device name is optional and sent only when non-empty.
            if(!TextUtils.isEmpty(this.deviceName)){
            	params.put("devicename", this.deviceName);
            }
        }
        
        params.put("format", "xml");
              
        return params;
    }
    
}
