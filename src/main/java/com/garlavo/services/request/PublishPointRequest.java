/*
 * Asks the plain, non-secure server by POST to /service/publishpoint for the publish point of a
 * video, channel or game. Each enum maps a choice to the string code sent for it. buildParams adds
 * a key only for fields that are set: non-null enums, non-empty strings, true flags and a camera
 * index of zero or more, followed by any extra parameters. The context constructor records the
 * network type at construction time. validate requires an ID and a point type, plus a stream type
 * for games, and toJsonString exposes the same parameters as a JSONObject.
 */
package com.garlavo.services.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.garlavo.services.NLSValidationException;
import com.garlavo.services.response.NLSPublishPointResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for a publish point.
 */
public class PublishPointRequest extends ParamRequest<NLSPublishPointResponse> {

	/**
	 * The point kind, sent as the type parameter.
	 */
	public static enum PublishPointType{
		
		VIDEO("video"),
		CHANNEL("channel"),
		GAME("game");
		
		private String code;
		
		PublishPointType(String code){
			this.code = code;
		}
		
		public String getCode(){
			return this.code;
		}
	}
	
	/**
	 * The game stream choice, sent as gt; each code is a distinct power of two, from "1" up to
	 * "1024", and setGameType stores one value per request.
	 */
	public static enum GameStreamType{
		
		BROADCAST("1"),
		HOME("2"),
		AWAY("4"),
		CONDENSED("8"),
		CONDENSED_HOME("16"),
		CONDENSED_AWAY("32"),
		CONTINUOUS_HIGHLIGHT("64"),
		HALFTIME_HIGHLIGHT("128"),
		AUDIO("256"),
		AUDIO_HOME("512"),
		AUDIO_AWAY("1024");
		
		private String code;
		
		GameStreamType(String code){
			this.code = code;
		}
		
		public String getCode(){
			return this.code;
		}
	}		
	
	/**
	 * The connection kind, sent as nt and filled in by detectNetworkType.
	 */
	public static enum NetworkType {
        
        WIFI("1"),
        CARRIER("2");             // cellular network
        
        private String code;
        
		NetworkType(String code){
			this.code = code;
		}
		
		public String getCode(){
			return this.code;
		}
        
    }
	
	/**
	 * The stream mode, sent under the gs key with codes "1" to "3".
	 */
	public static enum StreamMode {
	    
	    LIVE("1"),
        DVR_LIVE("2"),
        ARCHIVE("3");
	    
        private String code;
	    
        StreamMode(String code){
            this.code = code;
        }
        
        public String getCode(){
            return this.code;
        }
	}

	/**
	 * When true, the ID is sent as extid instead of id.
	 */
	private boolean useExternalId;						// optional
	private PublishPointType pointType;					// required
	private String id;                          		// required, Program/Channel Id

	private String profile;                             // optional
	private String bitrate;	                            // optional
	private String startTime;                           // optional
	private String duration;							// optional
	
	private GameStreamType gameType;                    // required for GAME
	
	private boolean trailer;                      		// optional
	
	private boolean audioOnly;                      	// optional.
	
	/**
	 * -1 means unset; any index of zero or more is sent as cam, so camera 0 is a real choice.
	 */
	private int cameraId = -1;    						// optional, camera index
	
	private NetworkType networkType;
	
	private String event;                               // optional
    
    private String token;                   	        // optional
    
	private StreamMode streamMode;                     	// optional
	
	private String apId;                           		// optional
	private String apToken;	                        	// optional
	private String apRidRss;	                        // optional

	/**
	 * Merged last in buildParams, so its entries override keys built from the fields above.
	 */
	private Map<String, String> extraParams;            // optional

	/**
	 * Leaves the ID and point type null, so validate rejects a request made this way.
	 */
	public PublishPointRequest() { }

	public PublishPointRequest(Context context, PublishPointType pointType, String pointId) {        
        this.pointType = pointType;
        this.id = pointId;

        // The network type is read once here from the active connection; it is not refreshed when
        // the request is sent later.
        this.networkType = detectNetworkType(context.getApplicationContext());
	}

	/**
	 * Returns a JSONObject of the same map buildParams gives, not a string, and does not call
	 * validate.
	 */
	public JSONObject toJsonString() {
        JSONObject json = null;
        Map<String, String> params = buildParams(); 
        
        for(Map.Entry<String, String> en : params.entrySet()) {

            // Created lazily, so an empty parameter map returns null rather than an empty object;
            // the no-argument constructor with nothing set is one such case.
            if(json == null) {
                json = new JSONObject();
            }
            
            try {
                json.put(en.getKey(), en.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return json;
	}
	
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setGameType(GameStreamType type) {
		this.gameType = type;
	}

	public void setStreamMode(StreamMode streamMode) {
        this.streamMode = streamMode;
    }
	
	public void setCameraId(int cameraId) {
		this.cameraId = cameraId;
	}

	public Map<String, String> getExtraParams() {
		return extraParams;
	}

	/**
	 * Identify the network type: wifi or carrier.
	 */
	private NetworkType detectNetworkType(Context context){
		
		NetworkType networkType = null;
		
    	// A null context yields null, which leaves nt out of the parameters.
    	if(context == null){ return null; }
    	
        ConnectivityManager connectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);          
        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        
        // With no active network, or a type other than Wi-Fi or mobile, the result stays null and
        // nt is omitted.
        if(info != null){
            
        	int type = info.getType();
            
            if(type == ConnectivityManager.TYPE_WIFI){
            	networkType = NetworkType.WIFI;
                
            }else if(type == ConnectivityManager.TYPE_MOBILE){

            	networkType = NetworkType.CARRIER;
                
            }
        }
        
        return networkType;
    }
		
	@Override
	public boolean isSecure() {
		return false;
	}

    @Override
    public String getPath() {
        return "/service/publishpoint";
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<String, String>();
        
        if(pointType != null) {
        	//	Required: Channel, game, or video
        	params.put("type", this.pointType.getCode());
        }
        
        // An empty ID adds neither id nor extid; validate rejects that case before the request is
        // sent through NLSClient.
        if(!TextUtils.isEmpty(id)){
        	// Required
        	
        	if(useExternalId){
        		params.put("extid", this.id);	
        	}else{
        		params.put("id", this.id);
        	}   	
        }
        
        if(!TextUtils.isEmpty(profile)){
            params.put("pp", this.profile);
        }
        
        if (!TextUtils.isEmpty(bitrate)) {
            params.put("bitrate", bitrate);
        }
 
        if (!TextUtils.isEmpty(startTime)) {
            params.put("st", this.startTime);
        }
 
        if (!TextUtils.isEmpty(duration)) {
            params.put("dur", this.duration);
        }
 
        if (gameType != null) {
            params.put("gt", this.gameType.getCode());
        }
        
        if (streamMode != null) {
            params.put("gs", this.streamMode.getCode());
        }
        
        // Flags are sent only as "true"; a false flag omits the key instead of sending "false".
        if (trailer) {
            params.put("trailer", String.valueOf("true"));
        }
 
        if (audioOnly) {
            params.put("audio", String.valueOf("true"));
        }
        
        // Index 2 gives cam=2; the default -1 is left out.
        if (cameraId >= 0) {
        	params.put("cam", String.valueOf(cameraId));
        }
        
        if (!TextUtils.isEmpty(event)) {
        	params.put("event", this.event);
        }
 
        if (!TextUtils.isEmpty(token)) {
        	params.put("token", this.token);
        }
        
        if (networkType != null) {
            params.put("nt", networkType.getCode());
        }
        
        if (!TextUtils.isEmpty(apId)) {
            params.put("aprid", this.apId);
        }
        
        if (!TextUtils.isEmpty(apToken)) {
            params.put("aptoken", this.apToken);
        }
        
        if (!TextUtils.isEmpty(apRidRss)) {
            params.put("apridrss", this.apRidRss);
        }
        
        // Extras are read through the getter and put last, so an extra "id" would replace the
        // built one.
        Map<String, String> extras = getExtraParams();
        if(extras != null && !extras.isEmpty()) {
            params.putAll(extras);
        }
         
        return params;
    }

    @Override
    public Class<NLSPublishPointResponse> getResponseClass() {
        return NLSPublishPointResponse.class;
    }

    @Override
    public void validate() throws NLSValidationException {
        if(TextUtils.isEmpty(this.id)) {
            throw new NLSValidationException("Publish Point Id must not be empty");
        }
        
        if(this.pointType == null) {
            throw new NLSValidationException("Publisn Point type must not be null");
        }
        
        // Only GAME adds a rule: it needs a stream type, so a game request without setGameType
        // fails here.
        switch(this.pointType) {
            case GAME:
                if(this.gameType == null) {
                    throw new NLSValidationException("Game Stream Type must not be null");
                }
                break;

            case CHANNEL:
                break;
                
            case VIDEO:
                break;
                
            default:
                break;
        }
    }
    
}
