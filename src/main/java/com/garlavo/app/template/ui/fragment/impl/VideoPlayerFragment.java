/*
 * Plays one video entry: the arguments carry VideoParameters, onViewCreated asks PptLoader for the
 * entry's playback parameters, and pptCallback either opens the media or shows an error. playMedia
 * builds a MediaRequest with tracking data, the ad content id, a caching choice and a cast
 * provider, then hands it to the controller. A device-linking listener is registered in
 * onActivityCreated and removed in onDestroyView, and on session kickoff it stops playback. When
 * playback completes, the activity is closed.
 */
package com.garlavo.app.template.ui.fragment.impl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.chromecast.NLCastManager;
import com.garlavo.android.chromecast.session.CastProvider;
import com.garlavo.android.chromecast.ui.widget.NLCommonCastControlBar;
import com.garlavo.android.tracking.core.TrackingManager;
import com.garlavo.android.tracking.core.params.TrackingParams;
import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.application.manager.impl.ChromecastManager;
import com.garlavo.app.core.bean.PPTParameters;
import com.garlavo.app.core.bean.VideoParameters;
import com.garlavo.app.core.chromecast.EntryCastProvider;
import com.garlavo.app.core.loader.PptLoader;
import com.garlavo.app.core.tracking.TrackingParamsBuilder;
import com.garlavo.app.core.ui.widget.media.NMTVideoController;
import com.garlavo.app.template.R;
import com.garlavo.app.template.assist.TigoDcAdView;
import com.garlavo.app.template.ui.fragment.TigoBaseFragment;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.ui.task.ResultCallback;
import com.garlavo.engine.ui.task.TaskState;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.PlayerControl;
import com.garlavo.media.control.VideoController;

public class VideoPlayerFragment extends TigoBaseFragment {

    /**
     * Built from the class name, which keeps it apart from keys built the same way in other
     * classes.
     */
    private static final String Intent_extra_VIDEO = VideoPlayerFragment.class.getName() + ".intent.extra.VIDEO";

    private NMTVideoController videoController;

    PptLoader pptLoader;

    APIManager apiManager;

    TrackingParamsBuilder trackingBuilder;

    ResultCallback<PPTParameters> pptCallback = new ResultCallback<PPTParameters>() {
        @Override
        public void onStart2(TaskState state) {
            videoController.showLoading();
        }

        @Override
        public void onResult(PPTParameters o, TaskState state) {
            playMedia(o);
        }

        @Override
        public void onError(TaskState state) {
            // The media is released before the localized error text is shown, so the error
            // replaces playback.
            videoController.releaseMedia();
            videoController.showMessage(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.message.fetchppterror"));
        }
    };

    private APIManager.OnDeviceLinkingChangedListener deviceLinkingListener;

    private final PlayerControl.CompletionListener completionListener = new PlayerControl.CompletionListener() {
        @Override
        public void onCompletion() {
            onCompleted();
        }
    };

    public static VideoPlayerFragment newInstance(VideoParameters parameters) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(Intent_extra_VIDEO, parameters);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_player, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        VideoParameters parameters = (VideoParameters) getArguments().getSerializable(Intent_extra_VIDEO);
        // The callback's start uses videoController, so bindViews has to run before this load.
        pptLoader.loadPpt(pptCallback, parameters.getEntry(), null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only session kickoff is acted on; linking changes are ignored.
        deviceLinkingListener = new APIManager.OnDeviceLinkingChangedListener() {
            @Override
            public void onDeviceLinkingChanged(boolean isLinked, String mvpd) {

            }

            @Override
            public void onSessionKickoff() {
                videoController.releaseMedia();
                videoController.showMessage(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.message.sessiontimeout"));
            }
        };
        apiManager.registerOnDeviceLinkingChangedListener(deviceLinkingListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released only if the controller was bound.
        if (videoController != null) {
            videoController.releaseMedia();
        }
        // Removes the listener that onActivityCreated registered, pairing the two lifecycle steps.
        apiManager.unregisterOnDeviceLinkingChangedListener(deviceLinkingListener);
    }

    /**
     * Playback ran to its end: the player screen closes.
     */
    private void onCompleted() {
        // getActivity returns null once the fragment is detached, so a completion after that does
        // nothing.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void bindViews(View view) {
        VideoController.ToggleableVisibility topBarPanel = (VideoController.ToggleableVisibility) view.findViewById(R.id.m_top_bar_panel);
        topBarPanel.setSupported(false);
        videoController = (NMTVideoController) view.findViewById(R.id.video_controller);
        videoController.setOnCompletionListener(completionListener);
        videoController.setMediaAnalytics(TrackingManager.getInstance().createMediaInfoBuilder());
        videoController.setSupportFullScreenControls(false);
        videoController.removeSupportedGestures(2);
        // While a cast session is open the video plays on the cast device; the cast button picks it.
        NLCastManager castManager = ChromecastManager.getInstance().getCastManager();
        // The controller plays through the cast manager's media connection, and the cast bar gets
        // that manager's route dialog factory and route selector.
        videoController.setMediaConnection(castManager.getMediaConnection());
        NLCommonCastControlBar castBar = (NLCommonCastControlBar) view.findViewById(R.id.m_cast_panel);
        castBar.setDialogFactory(castManager.getMediaRouteDialogFactory());
        castBar.setRouteSelector(castManager.getMediaRouteSelector());
    }

    private void playMedia(PPTParameters parameters) {
        VideoParameters videoParameters = (VideoParameters) getArguments().getSerializable(Intent_extra_VIDEO);
        // A null result opens nothing.
        if (parameters != null) {
            MediaRequest request = new MediaRequest(parameters.getPath());
            // Tracking is built from the entry, the current full-screen state, the request and the
            // js value from the PPT result.
            TrackingParams trackingParams = trackingBuilder.buildParams(videoParameters.getEntry(), videoController.isFullScreen(), request, parameters.getJs());
            TrackingManager.getInstance().attachParams(request, trackingParams);
            TigoDcAdView.setContentId(videoParameters.getEntry().getId());
            // The content id is set first, and caching is enabled only when the ad view reports
            // support.
            request.setCacheable(TigoDcAdView.isSupported());
            // The cast provider carries the entry, the path and the API manager's cast session id,
            // so a cast device can play the same content.
            request.putParameter(CastProvider.CLASS_NAME, new EntryCastProvider(getActivity(), videoParameters.getEntry(),
                    parameters.getPath(), apiManager.getCastSessionID()));
            videoController.openMedia(request);
        }
    }
}
