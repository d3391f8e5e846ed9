/*
 * Customizes the cast controller dialog so it shows the remote media's title, subtitle and
 * artwork, or a pair of away and home team logos when the media's custom data names them. After
 * the base class refreshes metadata, updateMetadata reads the current remote media from the cast
 * manager and passes it to bindTextViews and bindLogos, which fill the views found in loadViews.
 * Loaded image URIs are cached in fields so the same image is not fetched again on each refresh.
 * Clicking an icon opens the target activity only when the optional close callback reports ready;
 * otherwise the dialog is cancelled.
 */
package com.garlavo.android.chromecast.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.dialog.video.VideoMediaRouteControllerDialog;
import com.garlavo.android.chromecast.R;
import com.garlavo.android.chromecast.checks.ReadyCheck;

import org.json.JSONObject;

public class CastControllerDialog extends VideoMediaRouteControllerDialog{

    /**
     * Last URIs handed to loadImage for each icon slot; bindLogos compares against them and
     * reloads only when the new URI differs or the cached one is null.
     */
    protected Uri artUri;
    protected Uri awayLogoUri;
    protected Uri homeLogoUri;
    private  View iconContainerIcon;
    private  View textContainer;
    private View awayHomeContainer;
    private  View iconContainer;

    public CastControllerDialog(Context context) {
        super(context);
    }

    private ReadyCheck closeCallback;
    /**
     * Wraps the optional close callback so callers always get an answer: with no callback set it
     * reports ready, so the target activity opens as usual.
     */
    private final ReadyCheck closeChecker = new ReadyCheck() {
        @Override
        public boolean isReady() {
            return closeCallback == null ? true : closeCallback.isReady();
        }
    };

    public void setCloseCallback(ReadyCheck closeCallback){
        this.closeCallback = closeCallback;
    }

    @Override
    protected void hideControls(boolean artIsDisplayed, int type) {
        super.hideControls(artIsDisplayed, type);
        int visibility = artIsDisplayed ? View.GONE : View.VISIBLE;
        iconContainer.setVisibility(visibility);
    }

    @Override
    protected void updateMetadata() {
        // Both lookup failures are only logged; in that case the text views and logos keep
        // whatever they showed before.
        super.updateMetadata();
        MediaInfo mediaInfo;
        try {
            mediaInfo = VideoCastManager.getInstance().getRemoteMediaInformation();
            bindTextViews(textContainer, mediaInfo);
            bindLogos(iconContainerIcon, awayHomeContainer, mediaInfo);
        } catch (TransientNetworkDisconnectionException e) {
            e.printStackTrace();
        } catch (NoConnectionException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setIcon(Uri uri) {

    }

    /**
     * Fills the title and subtitle views from the media metadata. A blank subtitle falls back to a
     * "casting to" string built with the connected device's name. A blank title leaves the title
     * view unchanged, and a missing view is skipped, so a metadata refresh never overwrites text
     * with an empty value.
     */
    protected void bindTextViews(View container, MediaInfo mediaInfo){

        if (mediaInfo != null) {
            String title = "";
            String text = "";
            MediaMetadata metadata = mediaInfo.getMetadata();
            if (metadata != null) {
                title = metadata.getString(MediaMetadata.KEY_TITLE);
                text = metadata.getString(MediaMetadata.KEY_SUBTITLE);
            }
            if (isBlank(text)) {
                text = getContext().getResources()
                                    .getString(R.string.ccl_casting_to_device,
                                            VideoCastManager.getInstance().getDeviceName());
            }
            TextView txtView = (TextView) container.findViewById(R.id.titleView);
            if (txtView != null && !isBlank(title)) {
                txtView.setText(title);
            }

            txtView = (TextView) container.findViewById(R.id.subTitleView);
            if (txtView != null && !isBlank(text)) {
                txtView.setText(text);
            }
        }
    }

    /**
     * Returns true for null or for text that is empty after trimming, so "   " counts as blank and
     * " a " does not.
     */
    final public static boolean isBlank(final String s) {
        return s == null ? true : s.trim().length() <= 0;
    }

    // Shows the team logos from the custom data when present, otherwise the media's first image.
    protected void bindLogos(View singleIcon, View splitIcon, MediaInfo mediaInfo){
        if (mediaInfo != null) {
            MediaMetadata metadata = mediaInfo.getMetadata();
            if (metadata != null) {
                JSONObject customJson = mediaInfo.getCustomData();
                // Logo URLs come from the "data" object inside the custom data; a missing object
                // or key yields null, which sends control to the single-image branch.
                JSONObject dataJson = customJson == null ? null : customJson.optJSONObject("data");

                String awayUrl = dataJson == null? null : dataJson.optString("awayTeamLogo",null);
                String homeUrl = dataJson == null? null : dataJson.optString("homeTeamLogo",null);

                // One logo URL is enough to switch to the split view; the other slot then gets a
                // null URI and shows only the placeholder.
                if (awayUrl != null || homeUrl != null) {
                    singleIcon.setVisibility(View.GONE);
                    splitIcon.setVisibility(View.VISIBLE);
                    ImageView iconView = null;
                    iconView = (ImageView) splitIcon.findViewById(R.id.iconView_away);
                    ImageView homeIconView = (ImageView) splitIcon.findViewById(R.id.iconView_home);
                    if (iconView != null && homeIconView != null){
                        splitIcon.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(android.view.View v){
                                showTargetActivity();
                            }
                        });
                        Uri awayUri, homeUri;
                        awayUri = awayUrl == null ? null : Uri.parse(awayUrl);
                        homeUri = homeUrl == null ? null : Uri.parse(homeUrl);
                        // A null cached URI always triggers a load, so a slot whose URL stays null
                        // reloads the placeholder on each refresh.
                        if ((awayLogoUri == null || !awayLogoUri.equals(awayUri))) {
                            awayLogoUri = awayUri;
                            loadImage(iconView, awayUri);
                        }
                        if ((homeLogoUri == null || !homeLogoUri.equals(homeUri))) {
                            homeLogoUri = homeUri;
                            loadImage(homeIconView, homeUri);
                        }
                    }
                } else {
                    singleIcon.setVisibility(View.VISIBLE);
                    splitIcon.setVisibility(View.GONE);
                    ImageView iconView = (ImageView) singleIcon.findViewById(R.id.iconView);
                    if (iconView != null) {
                        Uri uri = null;
                        // Only the first image of the metadata is used; without images the URI
                        // stays null and loadImage leaves the placeholder in place.
                        if (metadata.hasImages()){
                            uri = metadata.getImages().get(0).getUrl();
                        }
                        iconView.setOnClickListener(new android.view.View.OnClickListener(){
                            @Override
                            public void onClick(android.view.View v){
                                showTargetActivity();
                            }
                        });
                        if (artUri == null || !artUri.equals(uri)) {
                            artUri = uri;
                            loadImage(iconView, uri);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the placeholder bitmap right away and, for a non-null URI, starts a background fetch
     * whose result replaces it. A failed fetch returns null and keeps the placeholder. The fetch
     * is not cancelled, so a late result still lands on the given view.
     */
    protected void loadImage(final ImageView iconView, Uri uri){
        iconView.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.album_art_placeholder));

        if (uri != null) {
            new com.google.android.libraries.cast.companionlibrary.utils.FetchBitmapTask() {

                @Override
                protected void onPostExecute(Bitmap result) {
                    setBitmap((Bitmap)result);
                }

                protected void setBitmap(Bitmap bitmap){
                    if (bitmap != null) {
                        iconView.setImageBitmap(bitmap);
                    }
                }
            }.execute(uri);
        }
    }

    @Override
    protected void showTargetActivity() {
        // With no close callback set this always opens the target activity; a callback that is not
        // ready cancels the dialog instead.
        if(closeChecker.isReady()){
            super.showTargetActivity();
        }else{
            cancel();
        }
    }

    @Override
    protected void loadViews(View view){
        // hideControls, updateMetadata and bindLogos use these container fields, so they rely on
        // this lookup having run first.
        super.loadViews(view);
        textContainer = view.findViewById(R.id.textContainer);
        iconContainer = view.findViewById(R.id.iconContainer);
        iconContainerIcon = view.findViewById(R.id.iconContainer_icon);
        awayHomeContainer = view.findViewById(R.id.iconContainer_away_home);
    }
}
