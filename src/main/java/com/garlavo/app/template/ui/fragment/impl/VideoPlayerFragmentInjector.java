/*
 * Injects a VideoPlayerFragment. After the TigoBaseFragment injector runs, three providers are
 * each asked once, for a PptLoader, an APIManager and a TrackingParamsBuilder, which go into
 * pptLoader, apiManager and trackingBuilder. HighlightsDetailFragmentInjector sets the same three
 * dependencies under the same field names, alongside its AccessChecker, DateFormatter and
 * ProgramLoader.
 */
package com.garlavo.app.template.ui.fragment.impl;

import dagger.MembersInjector;
import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.loader.PptLoader;
import com.garlavo.app.core.tracking.TrackingParamsBuilder;
import com.garlavo.app.template.ui.fragment.TigoBaseFragment;
import javax.inject.Provider;

public final class VideoPlayerFragmentInjector implements MembersInjector<VideoPlayerFragment> {
  private final MembersInjector<TigoBaseFragment> baseInjector;
  private final Provider<PptLoader> configProvider;
  private final Provider<APIManager> apiManagerProvider;
  private final Provider<TrackingParamsBuilder> sessionProvider;

  public VideoPlayerFragmentInjector(
      MembersInjector<TigoBaseFragment> baseInjector,
      Provider<PptLoader> configProvider,
      Provider<APIManager> apiManagerProvider,
      Provider<TrackingParamsBuilder> sessionProvider) {
    // These null checks are assertions only. With assertions off, a null provider is kept and
    // fails at its get() call in injectMembers.
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert configProvider != null;
    this.configProvider = configProvider;
    assert apiManagerProvider != null;
    this.apiManagerProvider = apiManagerProvider;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
  }

  @Override public void injectMembers(VideoPlayerFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);
    // The three assignments run in order after base injection. If one provider throws, the fields
    // after it stay unassigned.
    instance.pptLoader = configProvider.get();
    instance.apiManager = apiManagerProvider.get();
    instance.trackingBuilder = sessionProvider.get();
  }

  /**
   * Forwards the four arguments to the constructor in the same order and returns the new injector.
   */
  public static MembersInjector<VideoPlayerFragment> create(
      MembersInjector<TigoBaseFragment> baseInjector,
      Provider<PptLoader> configProvider,
      Provider<APIManager> apiManagerProvider,
      Provider<TrackingParamsBuilder> sessionProvider) {
    return new VideoPlayerFragmentInjector(baseInjector, configProvider, apiManagerProvider, sessionProvider);
  }
}
