/*
 * Describes one piece of content and turns it into a Cast MediaInfo, then recognises that content
 * again on the receiver. buildMediaInfo combines the content id, a live or buffered stream type,
 * the content type, metadata from buildMetadata and custom JSON from buildJson, which nests team,
 * app and two parameter-map objects. matches reads the application and content ids back from the
 * custom metadata keys that buildMetadata writes, so those key strings must stay the same in both
 * places. The builders read fields through the getters, so a subclass overriding a getter changes
 * what is sent.
 */
package com.garlavo.android.chromecast.session;

import android.net.Uri;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.garlavo.android.chromecast.util.CastLog;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultCastProvider implements CastProvider
{
    private static final String TAG = CastLog.makeTag(DefaultCastProvider.class);
    private String packageName;
    private String deviceType;
    private String deviceId ;
    private String uid;
    private String applicationId;
    /**
     * Used both as the MediaInfo content id and as a metadata value that matches compares.
     */
    private String contentId;
    /**
     * Selects STREAM_TYPE_LIVE over STREAM_TYPE_BUFFERED in buildMediaInfo.
     */
    private boolean live;
    private String name;
    private String description;
    /**
     * Always becomes the first metadata image; a null value yields an image with an empty URI.
     */
    private String customImage;
    private String bigImage;
    private String jsessionId;
    private boolean sessionPoll;
    private String contentType;
    private boolean cc608;
    private String homeTeamId;
    private String homeTeamName;
    private String homeTeamLogo;
    private String awayTeamId;
    private String awayTeamName;
    private String awayTeamLogo;
    private String publishPoint;
    private boolean game;
    /**
     * Sent as "freetrial" in the custom data only when positive.
     */
    private int freeTrial;
    /**
     * String pairs copied into the "ppt" object of the custom data; a null or empty map leaves the
     * key out.
     */
    private Map<String, String> pptParams;
    private String dateTimeGmt;
    /**
     * String pairs copied into the "pptad" object of the custom data, with the same null and empty
     * rules as pptParams.
     */
    private Map<String, String> pptAdParams;


    public String getApplicationId()
    {
        return applicationId;
    }

    public String getContentId()
    {
        return contentId;
    }

    public boolean isLive()
    {
        return live;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public String getCustomImage()
    {
        return customImage;
    }

    public String getJsessionId()
    {
        return jsessionId;
    }

    public boolean isSessionPoll()
    {
        return sessionPoll;
    }

    public String getContentType()
    {
        return contentType;
    }

    public boolean isCc608()
    {
        return cc608;
    }

    public String getHomeTeamId()
    {
        return homeTeamId;
    }

    public String getHomeTeamName()
    {
        return homeTeamName;
    }

    public String getHomeTeamLogo()
    {
        return homeTeamLogo;
    }

    public String getAwayTeamId()
    {
        return awayTeamId;
    }

    public String getAwayTeamName()
    {
        return awayTeamName;
    }

    public String getAwayTeamLogo()
    {
        return awayTeamLogo;
    }

    public String getBigImage()
    {
        return bigImage;
    }

    public Map<String, String> getPptParams()
    {
        return pptParams;
    }

    public String getPublishPoint()
    {
        return publishPoint;
    }

    public boolean isGame()
    {
        return game;
    }

    public int getFreeTrial()
    {
        return freeTrial;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public String getDeviceType()
    {
        return deviceType;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public String getUid()
    {
        return uid;
    }

    public String getDateTimeGmt()
    {
        return dateTimeGmt;
    }

    public Map<String, String> getPptAdParams()
    {
        return pptAdParams;
    }

    /**
     * Lists every field by its raw value, including ids and session values; buildMediaInfo writes
     * this string to the log.
     */
    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("NLCastProvider{");
        sb.append("packageName='").append(packageName).append('\'');
        sb.append(", deviceType='").append(deviceType).append('\'');
        sb.append(", deviceId='").append(deviceId).append('\'');
        sb.append(", uid='").append(uid).append('\'');
        sb.append(", applicationId='").append(applicationId).append('\'');
        sb.append(", contentId='").append(contentId).append('\'');
        sb.append(", isLive=").append(live);
        sb.append(", name='").append(name).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", customImage='").append(customImage).append('\'');
        sb.append(", bigImage='").append(bigImage).append('\'');
        sb.append(", jsessionId='").append(jsessionId).append('\'');
        sb.append(", sessionpoll=").append(sessionPoll);
        sb.append(", contentType='").append(contentType).append('\'');
        sb.append(", cc608=").append(cc608);
        sb.append(", homeTeamId='").append(homeTeamId).append('\'');
        sb.append(", homeTeamName='").append(homeTeamName).append('\'');
        sb.append(", homeTeamLogo='").append(homeTeamLogo).append('\'');
        sb.append(", awayTeamId='").append(awayTeamId).append('\'');
        sb.append(", awayTeamName='").append(awayTeamName).append('\'');
        sb.append(", awayTeamLogo='").append(awayTeamLogo).append('\'');
        sb.append(", publishPoint='").append(publishPoint).append('\'');
        sb.append(", isGame=").append(game);
        sb.append(", freetrial=").append(freeTrial);
        sb.append(", pptParams=").append(pptParams);
        sb.append(", dateTimeGMT='").append(dateTimeGmt).append('\'');
        sb.append(", pptAdParams=").append(pptAdParams);
        sb.append('}');
        return sb.toString();
    }

    /**
     * The content id is passed to the builder constructor, and the stream type follows isLive;
     * CastPlayer later reads that type back from the receiver's MediaInfo. The JSON form of the
     * result and this provider are logged before returning.
     */
    @Override
    public MediaInfo buildMediaInfo()
    {
        MediaInfo.Builder builder =
                new MediaInfo.Builder(getContentId());
        builder.setMetadata(buildMetadata())
               .setCustomData(buildJson())
               .setStreamType(isLive() ?
                       MediaInfo.STREAM_TYPE_LIVE :
                       MediaInfo.STREAM_TYPE_BUFFERED)
               .setContentType(getContentType());
        MediaInfo mediaInfo = builder.build();

        CastLog.log(TAG, "MediaInfo Sent:" + (mediaInfo == null ? null : mediaInfo.toJson()));
        CastLog.log(TAG, "Current Provider:" + this);
        return mediaInfo;
    }

    /**
     * Uses MEDIA_TYPE_GENERIC; the application and content ids go under custom keys that matches
     * reads back, and title and subtitle are set only when non-null.
     */
    protected MediaMetadata buildMetadata()
    {
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);

        if (getApplicationId() != null)
        {
            mediaMetadata.putString("s_metadata_key_application_id", getApplicationId());
        }

        if (getContentId() != null)
        {
            mediaMetadata.putString("s_metadata_key_content_id", getContentId());
        }

        if (getName() != null)
        {
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, getName());
        }

        if (getDescription() != null)
        {
            mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, getDescription());
        }

        // The custom image is always added first, so the big image, when present, is the second
        // image.
        mediaMetadata.addImage(new WebImage(Uri.parse(getCustomImage() == null ? "" : getCustomImage())));

        if (getBigImage() != null)
        {
            mediaMetadata.addImage(new WebImage(Uri.parse(getBigImage())));
        }

        return mediaMetadata;
    }

    /**
     * True only when the info has metadata and each non-null id equals the value held under the
     * same key; a null id is not compared, so a provider with both ids null matches any info that
     * has metadata. Example: applicationId "a" and contentId "c" against stored "a" and "d" gives
     * false. CastPlayer uses this to skip reloading and to detect a replaced stream.
     */
    @Override
    public boolean matches(MediaInfo mediaInfo)
    {
        boolean ret = false;

        if (mediaInfo != null)
        {
            MediaMetadata metadata = mediaInfo.getMetadata();

            if (metadata != null)
            {
                ret = true;

                if (getApplicationId() != null && !getApplicationId().equals(metadata.getString
                        ("s_metadata_key_application_id")))
                {
                    ret = false;
                }

                if (getContentId() != null && !getContentId().equals(metadata.getString
                        ("s_metadata_key_content_id")))
                {
                    ret = false;
                }

            }
        }

        return ret;
    }

    /**
     * putOpt skips null values, so null strings and null nested objects leave their keys out,
     * while the three booleans are always present.
     */
    protected JSONObject buildJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.putOpt("publishPoint", getPublishPoint());
            json.putOpt("name", getName());
            json.putOpt("description", getDescription());
            json.putOpt("uid", getUid());
            json.putOpt("image", getCustomImage());
            json.putOpt("jsessionid", getJsessionId());
            json.putOpt("sessionpoll", isSessionPoll());
            json.putOpt("cc608", isCc608());
            json.putOpt("isGame", isGame());
            json.putOpt("dateTimeGMT", getDateTimeGmt());
            // The nested builders return null when they would be empty, so "ppt", "data",
            // "appdata" and "pptad" appear only when they hold at least one value.
            json.putOpt("ppt", buildPptJson(getPptParams()));
            json.putOpt("data", buildTeamJson());
            json.putOpt("appdata", buildAppJson());
            json.putOpt("pptad", buildPptAdJson(getPptAdParams()));

            int freeTrial = getFreeTrial();
            if (freeTrial > 0)
            {
                json.putOpt("freetrial", freeTrial);
            }

        }
        catch (JSONException e)
        {
            // A JSONException is printed and the object built so far is returned, so keys after
            // the failing one are missing.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Copies each non-null entry; putOpt skips an entry whose key or value is null. Returns null
     * for a null map or an empty result, for example a map whose values are all null, so buildJson
     * leaves "pptad" out.
     */
    protected JSONObject buildPptAdJson(Map<String, String> pptParams)
    {
        Set<Map.Entry<String, String>> pptEntries = pptParams == null ? null : pptParams.entrySet();
        if (pptEntries == null)
        {
            return null;
        }

        JSONObject ret = new JSONObject();

        for (Map.Entry<String, String> entry : pptEntries)
        {
            if (entry != null)
            {
                try
                {
                    ret.putOpt(entry.getKey(), entry.getValue());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return ret.length() <= 0 ? null : ret;
    }

    /**
     * With all six team values null the object stays empty and null is returned, so buildJson
     * leaves "data" out.
     */
    protected JSONObject buildTeamJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.putOpt("homeTeamId", getHomeTeamId());
            json.putOpt("homeTeamName", getHomeTeamName());
            json.putOpt("homeTeamLogo", getHomeTeamLogo());
            json.putOpt("awayTeamId", getAwayTeamId());
            json.putOpt("awayTeamName", getAwayTeamName());
            json.putOpt("awayTeamLogo", getAwayTeamLogo());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return json.length() <= 0 ? null : json;
    }

    /**
     * Returns null when package name, device type and device id are all null, so buildJson leaves
     * "appdata" out.
     */
    protected JSONObject buildAppJson()
    {
        JSONObject json = new JSONObject();

        try
        {
            json.putOpt("appPackage", getPackageName());
            json.putOpt("deviceType", getDeviceType());
            json.putOpt("deviceId", getDeviceId());

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return json.length() <= 0 ? null : json;
    }

    /**
     * Feeds the "ppt" key; copies entries with the same null-entry, null-value and empty-result
     * rules as buildPptAdJson.
     */
    protected JSONObject buildPptJson(Map<String, String> pptParams)
    {
        Set<Map.Entry<String, String>> pptEntries = pptParams == null ? null : pptParams.entrySet();
        if (pptEntries == null)
        {
            return null;
        }

        JSONObject ret = new JSONObject();

        for (Map.Entry<String, String> entry : pptEntries)
        {
            if (entry != null)
            {
                try
                {
                    ret.putOpt(entry.getKey(), entry.getValue());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return ret.length() <= 0 ? null : ret;
    }
}
