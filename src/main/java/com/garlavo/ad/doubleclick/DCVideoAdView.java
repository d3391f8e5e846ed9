/*
 * Shows IMA SDK video ads in a RelativeLayout that acts both as the SDK's video player, forwarding
 * each player call to a TrackingVideoView, and as the listener for loader, manager and error
 * events. requestAds builds the child views, creates a loader whose settings carry the PPID, and
 * sends the request. onAdsManagerLoaded keeps the manager and initializes it, the LOADED event
 * starts it, and STARTED is reported as PREPARED. When all ads complete, or on any error, release
 * tears everything down. Subclasses follow progress by overriding setPlaylistListener, which
 * receives STARTS, PREPARED, FAILS and COMPLETED.
 */
package com.garlavo.ad.doubleclick;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

/**
 * Plays DoubleClick for Publishers (DFP) video ads through the IMA SDK.
 */
public class DCVideoAdView extends RelativeLayout implements
        AdErrorEvent.AdErrorListener,
        AdEvent.AdEventListener,
        AdsLoader.AdsLoadedListener,
        VideoAdPlayer,
        TrackingVideoView.CompletionListener {

    /**
     * Created only in next(), so it is null until requestAds runs, and the player methods below
     * would throw NullPointerException before then. release removes it from the layout but leaves
     * this reference set.
     */
    public TrackingVideoView videoView;

    /**
     * Overlay handed to the display container as the ad UI container; it is added after the video
     * view, so it is drawn above it.
     */
    private FrameLayout uiContainer;
    private AdsLoader adsLoader;
    private AdsManager adsManager;
    private AdDisplayContainer adDisplayContainer;
    private ImaSdkSettings imaSdkSettings;

    private ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();

    private int pendingState = 0;

    public DCVideoAdView(Context context) {
        super(context);
    }

    public DCVideoAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DCVideoAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds the child views. The video view must exist before setCompletionCallback, which
     * dereferences it; the listener registered there is this view, whose onCompleted does nothing.
     */
    private void next(){
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView = new TrackingVideoView(getContext());
        setCompletionCallback(this);
        addView(videoView, layoutParams);
        uiContainer = new FrameLayout(getContext());
        addView(uiContainer, LayoutParams.MATCH_PARENT);
    }

    /**
     * Must run before the request is sent, because load results and errors arrive only through the
     * listeners registered here.
     */
    private void createAdsLoader(String ppid){
        adsLoader = sdkFactory.createAdsLoader(getContext(), initSettings(ppid));
        adsLoader.addAdErrorListener(this);
        adsLoader.addAdsLoadedListener(this);
    }

    private ImaSdkSettings getImaSdkSettings(){
        if (imaSdkSettings == null){
            imaSdkSettings = sdkFactory.createImaSdkSettings();
        }
        return imaSdkSettings;
    }

    /**
     * Creates the settings once. The PPID is checked and stored only on that first creation, and a
     * null or empty PPID throws IllegalArgumentException; later calls return the existing settings
     * and do not read the argument.
     */
    private ImaSdkSettings initSettings(String ppid){
        if (imaSdkSettings == null){
            imaSdkSettings = sdkFactory.createImaSdkSettings();
            if (TextUtils.isEmpty(ppid)){
                throw new IllegalArgumentException("PPID should be initialized");
            }
            imaSdkSettings.setPpid(ppid);
        }
        return imaSdkSettings;
    }

    private ViewGroup getUiContainer() {
        return uiContainer;
    }

    public void setCompletionCallback(TrackingVideoView.CompletionListener listener){
        videoView.setCompleteCallback(listener);
    }

    @Override
    public void playAd() {
        videoView.start();
    }

    @Override
    public void stopAd() {
        videoView.stopPlayback();
    }

    @Override
    public void loadAd(String s) {
        videoView.setVideoPath(s);
    }

    @Override
    public void pauseAd() {
        videoView.pause();
    }

    @Override
    public void resumeAd() {
        videoView.start();
    }

    @Override
    public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        videoView.addCallback(videoAdPlayerCallback);
    }

    @Override
    public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        videoView.removeCallback(videoAdPlayerCallback);
    }

    /**
     * Polled by the IMA SDK. A duration of zero or less means the video is not prepared yet;
     * otherwise position and duration are reported in milliseconds, for example 3000 of 15000.
     */
    @Override
    public VideoProgressUpdate getProgress() {
        int durationMs = videoView.getDuration();
        if (durationMs <= 0) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        } else {
            VideoProgressUpdate progressUpdate = new VideoProgressUpdate(videoView.getCurrentPosition(), durationMs);
            Log.i("PLAYER", progressUpdate.toString());
            return progressUpdate;
        }
    }

    /**
     * Order matters: next() creates the UI container that buildRequest attaches, and the loader
     * must exist before it can send the request.
     */
    public void requestAds(String adTagUrl, String ppid) {
        next();
        createAdsLoader(ppid);
        adsLoader.requestAds(buildRequest(adTagUrl));
    }

    /**
     * Reports STARTS, then points the display container at this view as the player and at the
     * overlay for ad UI; the overlay is null unless next() has already run.
     */
    public AdsRequest buildRequest(String adTagUrl){
        setPlaylistListener(AdState.STARTS);
        //Create an ad display container for ad rendering.
        adDisplayContainer = sdkFactory.createAdDisplayContainer();
        adDisplayContainer.setPlayer(this);
        adDisplayContainer.setAdContainer(getUiContainer());
        // Create an ad request to load the adsManager.
        System.out.println("Requesting ads");
        // Create the ad request.
        AdsRequest request = sdkFactory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        request.setAdDisplayContainer(adDisplayContainer);
        return request;
    }

    /**
     * 广告状态变化时调用, 子类可重写,
     * <br />
     * @param state {@link AdState}
     */
    protected void setPlaylistListener(AdState state){
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        System.out.println("Event:" + adEvent.getType());
        switch (adEvent.getType()) {
            case LOADED:
                System.out.println("Calling start.");
                adsManager.start();
                break;
            case STARTED:
                setPlaylistListener(AdState.PREPARED);
                break;
            case ALL_ADS_COMPLETED:
                release();
                break;
            case PAUSED:
                System.out.println("pause");
                break;
            case RESUMED:
                System.out.println("resume");
                break;
            default:
                break;
        }
    }

    /**
     * Listeners are removed before destroy so that no further callbacks reach this view, and the
     * fields are nulled so a second call skips those blocks. Playback is stopped only if it is
     * running, and all children are removed so the next requestAds rebuilds them. COMPLETED is
     * reported on every call, the error path included.
     */
    protected void release(){
        if (adsManager != null) {
            adsManager.removeAdErrorListener(this);
            adsManager.removeAdEventListener(this);
            adsManager.destroy();
            adsManager = null;
        }
        if (adsLoader != null){
            adsLoader.removeAdErrorListener(this);
            adsLoader.removeAdsLoadedListener(this);
            adsLoader = null;
        }
        if (videoView != null && videoView.isPlaying()){
            videoView.stopPlayback();
        }
        removeAllViews();
        setPlaylistListener(AdState.COMPLETED);
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        // Ads were successfully loaded, so get the adsManager.
        System.out.println("Ads loaded!");
        // Stored before the listeners are added and init is called, so the LOADED handler finds it
        // when it calls start.
        adsManager = adsManagerLoadedEvent.getAdsManager();
        // Attach event and error event listeners.
        adsManager.addAdErrorListener(this);
        adsManager.addAdEventListener(this);
        System.out.println("Calling init.");
        adsManager.init();
    }

    /**
     * Subscribers see FAILS immediately followed by COMPLETED, since release reports COMPLETED.
     */
    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        setPlaylistListener(AdState.FAILS);
        release();
    }

    /**
     * Nothing happens when the video view finishes; teardown is driven by the ALL_ADS_COMPLETED
     * event instead.
     */
    @Override
    public void onCompleted() {
    }
}
