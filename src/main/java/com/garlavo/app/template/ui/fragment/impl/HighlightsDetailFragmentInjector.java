/*
 * Fills the injectable fields of a HighlightsDetailFragment. The base-class injector runs first.
 * Then each of six providers is asked for one object, which is written into a matching field on
 * the fragment. The providers are kept from construction and queried again on every injectMembers
 * call, so injecting the same fragment twice replaces its fields with whatever the providers
 * return the second time.
 */
package com.garlavo.app.template.ui.fragment.impl;

import dagger.MembersInjector;
import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.loader.AccessChecker;
import com.garlavo.app.core.loader.PptLoader;
import com.garlavo.app.core.helpers.DateFormatter;
import com.garlavo.app.core.tracking.TrackingParamsBuilder;
import com.garlavo.app.template.presenter.ProgramLoader;
import com.garlavo.app.template.ui.fragment.TigoBaseFragment;
import javax.inject.Provider;

public final class HighlightsDetailFragmentInjector implements MembersInjector<HighlightsDetailFragment> {
  private final MembersInjector<TigoBaseFragment> baseInjector;
  private final Provider<PptLoader> configProvider;
  private final Provider<AccessChecker> settingsProvider;
  private final Provider<DateFormatter> resourceProvider;
  private final Provider<ProgramLoader> dataProvider;
  private final Provider<APIManager> apiManagerProvider;
  private final Provider<TrackingParamsBuilder> sessionProvider;

  public HighlightsDetailFragmentInjector(
      MembersInjector<TigoBaseFragment> baseInjector,
      Provider<PptLoader> configProvider,
      Provider<AccessChecker> settingsProvider,
      Provider<DateFormatter> resourceProvider,
      Provider<ProgramLoader> dataProvider,
      Provider<APIManager> apiManagerProvider,
      Provider<TrackingParamsBuilder> sessionProvider) {
    // These assertions run only when the JVM has assertions enabled. Otherwise a null provider is
    // stored without complaint, and the failure shows up later as a NullPointerException inside
    // injectMembers.
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert configProvider != null;
    this.configProvider = configProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
    assert resourceProvider != null;
    this.resourceProvider = resourceProvider;
    assert dataProvider != null;
    this.dataProvider = dataProvider;
    assert apiManagerProvider != null;
    this.apiManagerProvider = apiManagerProvider;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
  }

  @Override public void injectMembers(HighlightsDetailFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The TigoBaseFragment injector goes first, so inherited fields are populated before the
    // subclass fields below are set.
    baseInjector.injectMembers(instance);
    // The assignments run in order, so if one provider throws, every field after it stays
    // unassigned.
    instance.pptLoader = configProvider.get();
    instance.accessChecker = settingsProvider.get();
    // The DateFormatter from resourceProvider lands in the field named contentLoader, and the
    // ProgramLoader on the next line goes into detailLoader. Keep each provider paired with its
    // field when changing this sequence.
    instance.contentLoader = resourceProvider.get();
    instance.detailLoader = dataProvider.get();
    instance.apiManager = apiManagerProvider.get();
    instance.trackingBuilder = sessionProvider.get();
  }

  /**
   * Static factory that forwards its seven arguments unchanged to the constructor and returns the
   * new injector typed as MembersInjector<HighlightsDetailFragment>.
   */
  public static MembersInjector<HighlightsDetailFragment> create(
      MembersInjector<TigoBaseFragment> baseInjector,
      Provider<PptLoader> configProvider,
      Provider<AccessChecker> settingsProvider,
      Provider<DateFormatter> resourceProvider,
      Provider<ProgramLoader> dataProvider,
      Provider<APIManager> apiManagerProvider,
      Provider<TrackingParamsBuilder> sessionProvider) {
    return new HighlightsDetailFragmentInjector(baseInjector, configProvider, settingsProvider, resourceProvider, dataProvider, apiManagerProvider, sessionProvider);
  }
}
