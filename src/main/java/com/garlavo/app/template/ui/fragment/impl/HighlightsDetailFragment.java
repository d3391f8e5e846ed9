/*
 * Shows the details page for one program, with a cover image that can be swapped for an inline
 * video player. The program arrives serialized in the arguments and is bound to DetailPageHolder
 * at once. It is then refreshed through detailLoader, whose result is bound again and copied into
 * the held program. Pressing play sends a content request to accessChecker; on ACCESS the video is
 * shown and pptLoader fetches playback parameters, which startPlayback turns into a tracked
 * MediaRequest. Login requirements and denials go to the host's AccessListener. accessChecker,
 * apiManager, pptLoader, trackingBuilder and detailLoader are not assigned here and must be set
 * before onViewCreated, which already calls detailLoader.
 */
package com.garlavo.app.template.ui.fragment.impl;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.garlavo.android.tracking.core.TrackingManager;
import com.garlavo.android.tracking.core.params.TrackingParams;
import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.bean.PPTParameters;
import com.garlavo.app.core.bean.UIProgram;
import com.garlavo.app.core.helpers.DateFormatter;
import com.garlavo.app.core.loader.AccessChecker;
import com.garlavo.app.core.loader.PptLoader;
import com.garlavo.app.core.tracking.TrackingEvents;
import com.garlavo.app.core.tracking.TrackingParamsBuilder;
import com.garlavo.app.core.ui.widget.media.NMTVideoController;
import com.garlavo.app.template.R;
import com.garlavo.app.template.assist.TigoDcAdView;
import com.garlavo.app.template.presenter.ProgramLoader;
import com.garlavo.app.template.ui.fragment.TigoBaseFragment;
import com.garlavo.app.template.ui.holder.DetailPageHolder;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.application.config2.DateManager;
import com.garlavo.engine.ui.task.ResultCallback;
import com.garlavo.engine.ui.task.TaskState;
import com.garlavo.engine.ui.util.FragmentUtils;
import com.garlavo.engine.ui.util.ViewUtils;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.PlayerControl;
import com.garlavo.media.control.impl.CommonVideoView;

import java.util.Locale;
import java.util.regex.Pattern;

public class HighlightsDetailFragment extends TigoBaseFragment
{

    private UIProgram program;

    private DetailPageHolder detailView;

    private CommonVideoView videoView;

    private NMTVideoController videoController;

    private FrameLayout coverLayout;

    private ImageView playButton;

    AccessChecker accessChecker;

    private AccessListener fragmentListener;

    APIManager apiManager;

    private APIManager.OnDeviceLinkingChangedListener deviceLinkingListener;

    /**
     * Set when an access check returns NOT_LOGIN. onHiddenChanged consumes it the next time the
     * fragment is shown and retries the play click.
     */
    private boolean autoPlayPending;

    PptLoader pptLoader;

    TrackingParamsBuilder trackingBuilder;

    ProgramLoader detailLoader;

    DateFormatter contentLoader;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host found here receives the login-required and access-denied events. The access
        // callback calls it directly, so the host must implement AccessListener.
        fragmentListener = FragmentUtils.findHost(this, AccessListener.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);

        if (!hidden && autoPlayPending)
        {
            // Cleared before retrying, so one pending login leads to at most one automatic replay.
            autoPlayPending = !autoPlayPending;
            // The click is replayed only if device linking is active. Otherwise the flag is still
            // cleared and nothing plays.
            if (APIManager.getDefault().isDeviceLinking() && playButton != null)
            {
                playButton.performClick();
            }
        }
    }

    private void startPlayback(PPTParameters parameters)
    {
        if (parameters != null)
        {
            MediaRequest request = new MediaRequest(parameters.getPath());
            // Tracking params built from the program, the fullscreen state, the request and the
            // parameters' getJs value are attached before the media opens.
            TrackingParams tParams = trackingBuilder.buildParams(program,
                    videoController.isFullScreen(), request, parameters.getJs());

            TrackingManager.getInstance().attachParams(request, tParams);
            TigoDcAdView.setContentId(program.getId());
            // The content id is set before caching is chosen. The request is cacheable only when
            // TigoDcAdView reports support.
            request.setCacheable(TigoDcAdView.isSupported());
            videoController.openMedia(request);
        }
    }

    private void bindProgram(UIProgram program)
    {
        Pattern timePattern = Pattern.compile("[\\s]*[0][:][0][0][\\s]*|"
                + "[\\s]*[0][.][0][0][\\s]*");

        if (program != null)
        {
            detailView.setTitle(program.getName());
            // A null release date shows an empty string. Otherwise the date is formatted as
            // weekday, day, month, year and 24-hour time in the device locale.
            detailView.setTime(program.getReleaseDate() == null ? "" : DateManager.DateFacade
                    .formatDate(program.getReleaseDate(), "EEE, dd MMM yyyy HH:mm", Locale
                            .getDefault()));
            detailView.setDescription(program.getDescription());
            detailView.loadImage(program.getBigImageUrl(), getTicket());
        }
    }

    // === PUBLIC METHODS ==================================================================

    public static HighlightsDetailFragment newInstance(UIProgram program)
    {
        HighlightsDetailFragment fragment = new HighlightsDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("ArgumentProgram", program);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        return getActivity().getLayoutInflater().inflate(R.layout.fragment_videos_detail,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null)
        {
            // program must be non-null by the loadProgram call below, so the arguments are
            // expected to carry it.
            program = (UIProgram) getArguments().getSerializable("ArgumentProgram");
        }

        bindViews(view);
        bindProgram(program);
        // The first bind uses the copy from the arguments. programCallback later binds the loaded
        // version over it.
        detailLoader.loadProgram(programCallback, program.getId());

        // The page starts with the cover shown and the video hidden.
        setVideoVisible(false);
    }

    /**
     * Requires both the current and the given program to be non-null, because IDs are compared
     * with equals.
     */
    public void setProgram(UIProgram program) {
        // Only reload when a different program is given.
        if (!this.program.getId().equals(program.getId()))
        {
            // Switching programs releases the current media and returns to the cover before
            // rebinding and reloading, so the old video does not keep playing under the new
            // details.
            this.program = program;
            if (videoView != null)
            {
                videoView.releaseMedia();
            }
            setVideoVisible(false);
            bindProgram(this.program);
            detailLoader.loadProgram(programCallback, this.program.getId());
        }
    }

    /**
     * Copies the fields into the held instance instead of replacing it. If either side is null,
     * nothing changes.
     */
    public void updateProgram(UIProgram program)
    {
        if (this.program != null && program != null)
        {
            this.program.setId(program.getId());
            this.program.setName(program.getName());
            this.program.setDescription(program.getDescription());
            this.program.setBigImageUrl(program.getBigImageUrl());
            this.program.setImageUrl(program.getImageUrl());
            this.program.setReleaseDate(program.getReleaseDate());

        }
    }

    private void bindViews(View view)
    {
        coverLayout = (FrameLayout) view.findViewById(R.id.page_detail_video_cover);
        videoView = (CommonVideoView) view.findViewById(R.id.video);
        videoController = (NMTVideoController) view.findViewById(R.id.video_controller);

        if (videoController != null)
        {
            videoController.setMediaAnalytics(TrackingManager.getInstance()
                    .createMediaInfoBuilder());
        }

        playButton = (ImageView) view.findViewById(R.id.page_detail_play);
        detailView = new DetailPageHolder(view, getActivity());
        // Play only starts an access check; what happens next depends on accessCallback.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (program != null) {
                    AccessChecker.ContentRequest request = buildPlaybackRequest();
                    accessChecker.checkAccess(request, accessCallback);
                }
            }
        });

        // When playback completes, the media is released and the cover comes back.
        videoController.setOnCompletionListener(new PlayerControl.CompletionListener() {
            @Override
            public void onCompletion() {
                videoController.releaseMedia();
                setVideoVisible(false);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        deviceLinkingListener = new APIManager.OnDeviceLinkingChangedListener()
        {
            @Override
            public void onDeviceLinkingChanged(boolean deviceLinkingSuccessful, String shortMvpd)
            {
                // Only a failed linking while the video is on screen stops playback; a successful
                // change leaves it running.
                if (!deviceLinkingSuccessful && videoView.isShown())
                {
                    videoController.releaseMedia();
                    setVideoVisible(false);
                }
            }

            @Override
            public void onSessionKickoff()
            {
                // A session kickoff always stops playback and restores the cover.
                videoController.releaseMedia();
                setVideoVisible(false);
            }
        };
        // Paired with the unregister call in onDestroyView.
        apiManager.registerOnDeviceLinkingChangedListener(deviceLinkingListener);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if (program != null)
        {
            // START and STOP events tagged HIGHLIGHT bracket each started period of the fragment.
            TrackingEvents.trackProgram(program, "START", "HIGHLIGHT");
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        if (program != null)
        {
            TrackingEvents.trackProgram(program, "STOP", "HIGHLIGHT");
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (videoController != null)
        {
            videoController.releaseMedia();
        }

        apiManager.unregisterOnDeviceLinkingChangedListener(deviceLinkingListener);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        fragmentListener = null;
        // Each loader is released and nulled on detach, so this instance cannot check access,
        // fetch playback parameters or reload the program afterwards.
        pptLoader.release();
        pptLoader = null;
        accessChecker.release();
        accessChecker = null;
        detailLoader.release();
        detailLoader = null;
    }

    /**
     * Update cover and video view visibility.
     */
    public void setVideoVisible(boolean isVideoVisible)
    {
        if (isVideoVisible)
        {
            ViewUtils.crossFade(videoView, coverLayout, true);
        }
        else
        {
            ViewUtils.crossFade(coverLayout, videoView, true);
        }
    }

    @Override
    public boolean isReady()
    {
        boolean handled;
        // Back first leaves fullscreen and consumes the event. The base class decides only when
        // there is no controller or it is not fullscreen.
        if (videoController == null || !videoController.isFullScreen())
        {
            handled = super.isReady();
        }
        else
        {
            videoController.setFullScreen(false);
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean isAdvertisementEnabled()
    {
        // Always opts this page into advertising.
        return true;
    }

    /**
     * Use {@link AccessChecker} to detect whether the user can playback the program.
     */
    private ResultCallback<AccessChecker.AccessState> accessCallback = new ResultCallback<AccessChecker.AccessState>()
    {
        // Holds the dialog from onStart2 so that onResult and onError can dismiss it. This relies
        // on onStart2 running before either of them.
        private Dialog dialog;

        @Override
        public void onStart2(TaskState taskState)
        {
            dialog = showLoadingDialog();
        }

        @Override
        public void onResult(AccessChecker.AccessState state, TaskState taskState)
        {
            dialog.dismiss();
            switch (state)
            {
                // The video area is shown before the playback parameters are fetched. pptCallback
                // then shows loading inside the player.
                case ACCESS:
                    if (program != null)
                    {
                        setVideoVisible(true);
                        pptLoader.loadPpt(pptCallback, program, null);
                    }
                    break;

                // autoPlayPending lets onHiddenChanged retry when this fragment is shown again.
                // The host receives ArgumentAutoPlayAfterLogin set to true.
                case NOT_LOGIN:
                    if (program != null)
                    {
                        autoPlayPending = true;
                    }
                    Bundle arguments = new Bundle();
                    arguments.putBoolean("ArgumentAutoPlayAfterLogin", true);
                    fragmentListener.onLoginRequired(arguments);
                    break;

                case NOACCESS:
                    fragmentListener.onAccessDenied();
                    break;

                // A blackout only shows a localized toast; the cover stays in place.
                case BLACKOUT:
                    Toast.makeText(getActivity(), ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.message.contentunavailable"),
                            Toast.LENGTH_LONG)
                            .show();
                    break;
            }
        }

        @Override
        public void onError(TaskState taskState)
        {
            dialog.dismiss();
        }
    };

    /**
     * Use {@link PptLoader} to fetch the ppt url.
     *
     * @see #accessCallback
     */
    private ResultCallback<PPTParameters> pptCallback = new ResultCallback<PPTParameters>()
    {
        @Override
        public void onStart2(TaskState taskState)
        {
            // Any current media is released before the loading indicator is shown, so each fetch
            // starts from an empty player.
            videoController.releaseMedia();
            videoController.showLoading();
        }

        @Override
        public void onResult(PPTParameters parameters, TaskState taskState)
        {
            // startPlayback ignores null parameters, leaving the player as onStart2 set it.
            startPlayback(parameters);
        }

        @Override
        public void onError(TaskState taskState)
        {
            // On a fetch error the player is emptied and shows a localized message instead of the
            // video.
            videoController.releaseMedia();
            videoController.showMessage(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.message.fetchppterror"));
        }
    };


    private ResultCallback<UIProgram> programCallback = new ResultCallback<UIProgram>()
    {
        @Override
        public void onStart2(TaskState taskState)
        {

        }

        @Override
        public void onResult(UIProgram result, TaskState taskState)
        {
            // The loaded program is bound first and then copied into the held instance. A null
            // result changes neither the views nor the program.
            bindProgram(result);
            updateProgram(result);
        }

        @Override
        public void onError(TaskState taskState)
        {

        }
    };

    /**
     * Builds a VOD request keyed by the program id and SEO name, so program must be non-null.
     */
    public AccessChecker.ContentRequest buildPlaybackRequest()
    {
        return new AccessChecker.ContentRequest(AccessChecker.ContentRequest.ContentType.VOD,
                program.getId(), program.getSeoName());
    }

    // === UTILS ===========================================================================

    // === DIALOG ==========================================================================

    private Dialog showLoadingDialog()
    {
        Dialog dialog = new Dialog(getActivity(), R.style.ProgressDialogStyle);
        // Cancelable, so the user can dismiss it before the access result arrives.
        dialog.setCancelable(true);

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_mvpd_info_loading,
                null, false);
        dialog.setContentView(view);
        dialog.show();

        return dialog;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        detailView.inflateMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Passes the menu handler the program name, a path built from the id, the release date and
        // the image URL. For example, id 42 gives "program?programId=42".
        return detailView.onMenuItemSelected(
                item,
                getLoaderState(),
                program.getName(),
                "program?programId=" + program.getId(),
                program.getReleaseDate(),
                program.getImageUrl());
    }

    /**
     * Implemented by the host. onLoginRequired receives arguments that ask for autoplay after
     * login.
     */
    public interface AccessListener
    {
        void onLoginRequired(Bundle arguments);

        void onAccessDenied();
    }

}
