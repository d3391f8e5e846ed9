/*
 * Builds and holds the application's object graph: a Builder collects two modules, and the private
 * constructor stores them and then runs initializeCore followed by initializeFeatures, which fill
 * the injector and provider fields. Each inject method hands an application, activity, fragment or
 * view holder to its injector and returns that same object. A subclass injector is built on top of
 * its supertype's injector, so one injectMembers call covers both levels. Providers wrapped in
 * ScopedProvider keep one instance per component; the other providers are not cached here and are
 * asked again on every get.
 */
package com.garlavo.app.template.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.Dagger_TigoComponent__PackageProxy;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;

import com.garlavo.asyncload.LoaderState;
import com.garlavo.app.core.application.ApplicationModule;
import com.garlavo.app.core.application.ContextProvider;
import com.garlavo.app.core.application.ListenerProvider;
import com.garlavo.app.core.application.LoggerProvider;
import com.garlavo.app.core.application.ManagerProvider;
import com.garlavo.app.core.application.ConfigProvider;
import com.garlavo.app.core.application.RequestQueueProvider;
import com.garlavo.app.core.application.NMTBaseApplication;
import com.garlavo.app.core.application.ApplicationMembersInjector;
import com.garlavo.app.core.application.manager.BaseApplicationManager;
import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.application.manager.impl.APIManager$$Factory;
import com.garlavo.app.core.bean.UICategory;
import com.garlavo.app.core.bean.UIDynamicLead;
import com.garlavo.app.core.bean.UIGame;
import com.garlavo.app.core.bean.UIHeadLine;
import com.garlavo.app.core.bean.UIProgram;
import com.garlavo.app.core.bean.UISchedule;
import com.garlavo.app.core.bean.UITeam;
import com.garlavo.app.core.helpers.DateFormatter;
import com.garlavo.app.core.helpers.DateFormatterMembersInjector;
import com.garlavo.app.core.helpers.DateParser;
import com.garlavo.app.core.helpers.DateParserMembersInjector;
import com.garlavo.app.core.helpers.DateParserProvider;
import com.garlavo.app.core.helpers.ImagePathBuilder;
import com.garlavo.app.core.helpers.ImagePathBuilderMembersInjector;
import com.garlavo.app.core.injection.DeviceLinkServiceFactory;
import com.garlavo.app.core.injection.HeadlineService;
import com.garlavo.app.core.injection.HeadlineServiceFactory;
import com.garlavo.app.core.injection.HeadlineServiceMembersInjector;
import com.garlavo.app.core.injection.HomeService;
import com.garlavo.app.core.injection.HomeServiceFactory;
import com.garlavo.app.core.injection.HomeServiceMembersInjector;
import com.garlavo.app.core.injection.MvpdService;
import com.garlavo.app.core.injection.MvpdServiceMembersInjector;
import com.garlavo.app.core.injection.MvpdServiceFactory;
import com.garlavo.app.core.injection.ProgramService;
import com.garlavo.app.core.injection.ProgramServiceFactory;
import com.garlavo.app.core.injection.ProgramServiceMembersInjector;
import com.garlavo.app.core.injection.PublishPointFetcher;
import com.garlavo.app.core.injection.PublishPointFetcherFactory;
import com.garlavo.app.core.injection.PublishPointFetcherMembersInjector;
import com.garlavo.app.core.injection.ScheduleRepository;
import com.garlavo.app.core.injection.ScheduleRepositoryFactory;
import com.garlavo.app.core.injection.ScheduleRepositoryMembersInjector;
import com.garlavo.app.core.injection.SportsLeaguesFetcher;
import com.garlavo.app.core.injection.SportsLeaguesFetcherFactory;
import com.garlavo.app.core.injection.SportsLeaguesFetcherMembersInjector;
import com.garlavo.app.core.mapper.CategoryConverter;
import com.garlavo.app.core.mapper.CategoryProvider;
import com.garlavo.app.core.mapper.Converter;
import com.garlavo.app.core.mapper.DynamicLeadConverter;
import com.garlavo.app.core.mapper.DynamicLeadProvider;
import com.garlavo.app.core.mapper.DynamicLeadMembersInjector;
import com.garlavo.app.core.mapper.GameConverter;
import com.garlavo.app.core.mapper.GameProvider;
import com.garlavo.app.core.mapper.GameMembersInjector;
import com.garlavo.app.core.mapper.HeadLineConverter;
import com.garlavo.app.core.mapper.HeadLineProvider;
import com.garlavo.app.core.mapper.HeadLineMembersInjector;
import com.garlavo.app.core.mapper.ProgramConverter;
import com.garlavo.app.core.mapper.ProgramProvider;
import com.garlavo.app.core.mapper.ProgramMembersInjector;
import com.garlavo.app.core.mapper.ScheduleConverter;
import com.garlavo.app.core.mapper.ScheduleProvider;
import com.garlavo.app.core.mapper.ScheduleMembersInjector;
import com.garlavo.app.core.mapper.TeamConverter;
import com.garlavo.app.core.mapper.TeamProvider;
import com.garlavo.app.core.mapper.TeamMembersInjector;
import com.garlavo.app.core.loader.AccessChecker;
import com.garlavo.app.core.loader.AccessCheckerFactory;
import com.garlavo.app.core.loader.AccountLinkLoader;
import com.garlavo.app.core.loader.AccountLinkLoaderFactory;
import com.garlavo.app.core.loader.BaseLoader;
import com.garlavo.app.core.loader.ListLoader;
import com.garlavo.app.core.loader.ListLoaderFactory;
import com.garlavo.app.core.loader.ListLoaderMembersInjector;
import com.garlavo.app.core.loader.PptLoader;
import com.garlavo.app.core.loader.PptLoaderFactory;
import com.garlavo.app.core.loader.PptLoaderMembersInjector;
import com.garlavo.app.core.tracking.TrackingParamsBuilder;
import com.garlavo.app.core.tracking.TrackingParamsBuilderFactory;
import com.garlavo.app.core.tracking.TrackingParamsBuilderMembersInjector;
import com.garlavo.app.core.service.bean.V5HeadLine;
import com.garlavo.app.core.ui.activity.NMTBaseActivity;
import com.garlavo.app.core.ui.fragment.AdvertisementDelegate;
import com.garlavo.app.core.ui.fragment.NMTBaseFragment;
import com.garlavo.app.core.ui.fragment.NMTBaseMasterFragment;
import com.garlavo.app.core.ui.fragment.impl.AccountForgotPasswordFragment;
import com.garlavo.app.core.ui.fragment.impl.AccountForgotPasswordFragmentInjector;
import com.garlavo.app.core.ui.fragment.impl.AccountSignInFragment;
import com.garlavo.app.core.ui.fragment.impl.AccountSignInFragmentInjector;
import com.garlavo.app.core.ui.fragment.impl.TeamAlertsFragment;
import com.garlavo.app.core.ui.fragment.impl.TeamsFragment;
import com.garlavo.app.core.ui.widgets.TeamNotificationViewHolder;
import com.garlavo.app.core.ui.widgets.TeamViewHolderInjector;
import com.garlavo.app.template.bean.UIStanding;
import com.garlavo.app.template.bean.origin.standings.StandingTeam;
import com.garlavo.app.template.data.StandingsFetcher;
import com.garlavo.app.template.data.StandingsFetcher_Factory;
import com.garlavo.app.template.data.StandingsFetcher_MembersInjector;
import com.garlavo.app.template.data.mapper.StandingTeamConverter;
import com.garlavo.app.template.data.mapper.StandingTeamConverter_Factory;
import com.garlavo.app.template.presenter.SchedulePresenter;
import com.garlavo.app.template.presenter.SchedulePresenterFactory;
import com.garlavo.app.template.presenter.SchedulePresenterMembersInjector;
import com.garlavo.app.template.presenter.HomePresenter;
import com.garlavo.app.template.presenter.HomePresenterFactory;
import com.garlavo.app.template.presenter.HomePresenterMembersInjector;
import com.garlavo.app.template.presenter.LeaguesPresenter;
import com.garlavo.app.template.presenter.LeaguesPresenterFactory;
import com.garlavo.app.template.presenter.LeaguesPresenterMembersInjector;
import com.garlavo.app.template.presenter.MvpdSignInPresenter;
import com.garlavo.app.template.presenter.MvpdSignInPresenterFactory;
import com.garlavo.app.template.presenter.MvpdSignInPresenterMembersInjector;
import com.garlavo.app.template.presenter.GamesPresenter;
import com.garlavo.app.template.presenter.GamesPresenterFactory;
import com.garlavo.app.template.presenter.GamesPresenterMembersInjector;
import com.garlavo.app.template.presenter.ProgramLoader;
import com.garlavo.app.template.presenter.ProgramLoaderFactory;
import com.garlavo.app.template.presenter.ProgramLoaderMembersInjector;
import com.garlavo.app.template.presenter.EntryListPresenter;
import com.garlavo.app.template.presenter.EntryListPresenterFactory;
import com.garlavo.app.template.presenter.EntryListPresenterMembersInjector;
import com.garlavo.app.template.ui.activity.TigoBaseActivity;
import com.garlavo.app.template.ui.activity.impl.MainActivity;
import com.garlavo.app.template.ui.activity.impl.MainActivityMembersInjector;
import com.garlavo.app.template.ui.fragment.TigoBaseFragment;
import com.garlavo.app.template.ui.fragment.TigoBaseMasterFragment;
import com.garlavo.app.template.ui.fragment.impl.AdvertisementFragment;
import com.garlavo.app.template.ui.fragment.impl.BrowserFragment;
import com.garlavo.app.template.ui.fragment.impl.HighlightsDetailFragment;
import com.garlavo.app.template.ui.fragment.impl.HighlightsDetailFragmentInjector;
import com.garlavo.app.template.ui.fragment.impl.HighlightsFragment;
import com.garlavo.app.template.ui.fragment.impl.HighlightsFragmentInjector;
import com.garlavo.app.template.ui.fragment.impl.HighlightsMasterFragment;
import com.garlavo.app.template.ui.fragment.impl.HighlightsMasterFragmentInjector;
import com.garlavo.app.template.ui.fragment.impl.HomeFragment;
import com.garlavo.app.template.ui.fragment.impl.HomeFragmentInjector;
import com.garlavo.app.template.ui.fragment.impl.MenuFragment;
import com.garlavo.app.template.ui.fragment.impl.MenuMasterFragment;
import com.garlavo.app.template.ui.fragment.impl.MvpdOtherDetailFragment;
import com.garlavo.app.template.ui.fragment.impl.MvpdOtherDetailFragmentInjector;
import com.garlavo.app.template.ui.fragment.impl.MvpdPurchaseWebViewFragment;
import com.garlavo.app.template.ui.fragment.impl.MvpdPurchaseWebViewFragmentInjector;
import com.garlavo.app.template.ui.fragment.impl.MvpdSignInMasterFragment;
import com.garlavo.app.template.ui.fragment.impl.MvpdSignInMasterFragmentInjector;
import com.garlavo.app.template.ui.fragment.impl.MvpdSignInProviderFragment;
import com.garlavo.app.template.ui.fragment.impl.MvpdSignInProviderFragmentInjector;
import com.garlavo.app.template.ui.fragment.impl.MvpdSignInWebViewFragment;
import com.garlavo.app.template.ui.fragment.impl.MvpdSignInWebViewFragmentInjector;
import com.garlavo.app.template.ui.fragment.impl.NewsDetailFragment;
import com.garlavo.app.template.ui.fragment.impl.NewsDetailFragmentInjector;
import com.garlavo.app.template.ui.fragment.impl.NewsFragment;
import com.garlavo.app.template.ui.fragment.impl.NewsFragmentInjector;
import com.garlavo.app.template.ui.fragment.impl.ScheduleFragment;
import com.garlavo.app.template.ui.fragment.impl.ScheduleFragmentInjector;
import com.garlavo.app.template.ui.fragment.impl.ScheduleMasterFragment;
import com.garlavo.app.template.ui.fragment.impl.ScheduleMasterFragmentInjector;
import com.garlavo.app.template.ui.fragment.impl.SettingsFragment;
import com.garlavo.app.template.ui.fragment.impl.SlientLoginFragment;
import com.garlavo.app.template.ui.fragment.impl.SlientLoginFragmentInjector;
import com.garlavo.app.template.ui.fragment.impl.StandingsFragment;
import com.garlavo.app.template.ui.fragment.impl.StandingsFragmentInjector;
import com.garlavo.app.template.ui.fragment.impl.StandingsMasterFragment;
import com.garlavo.app.template.ui.fragment.impl.StandingsMasterFragmentInjector;
import com.garlavo.app.template.ui.fragment.impl.VideoPlayerFragment;
import com.garlavo.app.template.ui.fragment.impl.VideoPlayerFragmentInjector;
import com.garlavo.app.template.ui.holder.HeadLineViewHolder;
import com.garlavo.app.template.ui.holder.HeadLineViewHolder_MembersInjector;
import com.garlavo.app.template.ui.holder.LeadsPagerViewHolder;
import com.garlavo.app.template.ui.holder.ProgramViewHolder;
import com.garlavo.app.template.ui.holder.ProgramViewHolder_MembersInjector;
import com.garlavo.app.template.ui.holder.StandingHolder;
import com.garlavo.app.template.ui.holder.StandingHolderMembersInjector;
import com.garlavo.app.template.util.DateLabelFormatter;
import com.garlavo.app.template.util.DateLabelFormatterFactory;
import com.garlavo.app.template.util.ImageUrlBuilder;
import com.garlavo.app.template.util.ImageUrlBuilderFactory;
import com.garlavo.common.image.ImageFetcher;
import com.garlavo.common.image.LoadTicket;
import com.garlavo.engine.application.BaseApplication;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.ui.activity.BaseActionBarActivity;
import com.garlavo.engine.ui.activity.CommonActionBarActivity;
import com.garlavo.engine.ui.fragment.BaseFragment;
import com.garlavo.engine.ui.task.TaskContext;
import com.garlavo.services.bean.NLSCategory;
import com.garlavo.services.bean.NLSDynamicLead;
import com.garlavo.services.bean.NLSGame;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.bean.NLSTeam;
import com.garlavo.services.response.NLSGameScheduleResponse;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

import org.slf4j.Logger;

/**
 * Implements AppContract by holding one injector or provider per type it can fill or build. The
 * inject methods read these fields with no null checks, so an instance can only be used once the
 * constructor has finished both initialize passes.
 */
public final class Dagger_TigoComponent implements AppContract {
  /**
   * Supertype injectors for the activity hierarchy, one per level from FragmentActivity upward. A
   * subclass injector is built on the level below it; the support-library levels under
   * FragmentActivity live in packageProxy instead.
   */
  private MembersInjector<FragmentActivity> fragmentActivityMembersInjector;

  private MembersInjector<AppCompatActivity> appCompatActivityMembersInjector;

  private MembersInjector<ActionBarActivity> actionBarActivityMembersInjector;

  private MembersInjector<CommonActionBarActivity> commonActionBarActivityMembersInjector;

  private MembersInjector<BaseActionBarActivity> baseActionBarActivityMembersInjector;

  private MembersInjector<NMTBaseActivity> nMTBaseActivityMembersInjector;

  private MembersInjector<TigoBaseActivity> tigoBaseActivityMembersInjector;

  /**
   * Of the activity injectors, only this one receives its own dependency, the AccessChecker
   * provider. Every level beneath it reuses the no-op Context injector through delegatingTo.
   */
  private MembersInjector<MainActivity> mainActivityMembersInjector;

  /**
   * Base for most feature fragment injectors below. It reuses the NMTBaseFragment injector, which
   * in turn ends at the no-op Fragment injector, so the base levels add no members of their own.
   */
  private MembersInjector<TigoBaseFragment> tigoBaseFragmentMembersInjector;

  private MembersInjector<MenuFragment> menuFragmentMembersInjector;

  /**
   * Master fragments form their own branch. NMTBaseMasterFragment, its subclass level and
   * MenuMasterFragment each reuse the injector beneath them, down to the shared NMTBaseFragment
   * injector.
   */
  private MembersInjector<NMTBaseMasterFragment> nMTBaseMasterFragmentMembersInjector;

  private MembersInjector<TigoBaseMasterFragment> tigoBaseMasterFragmentMembersInjector;

  private MembersInjector<MenuMasterFragment> menuMasterFragmentMembersInjector;

  /**
   * Wrapped in ScopedProvider, so the ImagePathBuilder, DateParser and DateFormatter injectors
   * that take this provider all share one ConfigManager per component.
   */
  private Provider<ConfigManager> configManagerProvider;

  private MembersInjector<ImagePathBuilder> imagePathBuilderMembersInjector;

  private MembersInjector<ImageUrlBuilder> imageUrlBuilderMembersInjector;

  /**
   * Hands out ImageUrlBuilder objects. NewsDetailFragment, HeadLineViewHolder and StandingHolder
   * take this provider directly. The AppModule method behind imagePathBuilderProvider also takes
   * it.
   */
  private Provider<ImageUrlBuilder> imageUrlBuilderProvider;

  /**
   * Supplies ImagePathBuilder through an AppModule method that receives the ImageUrlBuilder
   * provider. The team, game, program, dynamic lead and headline converters, HomeService,
   * ProgramService and TeamNotificationViewHolder read this field rather than
   * imageUrlBuilderProvider.
   */
  private Provider<ImagePathBuilder> imagePathBuilderProvider;

  private MembersInjector<DateParser> dateParserMembersInjector;

  private Provider<DateParser> dateParserProvider;

  private MembersInjector<DateFormatter> dateFormatterMembersInjector;

  private MembersInjector<DateLabelFormatter> dateLabelFormatterMembersInjector;

  private Provider<DateLabelFormatter> dateLabelFormatterProvider;

  /**
   * Supplies DateFormatter through an AppModule method that receives the DateLabelFormatter
   * provider. The game and schedule converters and HighlightsDetailFragment read this field.
   */
  private Provider<DateFormatter> dateFormatterProvider;

  /**
   * Injector for the generic Converter supertype of TeamConverter. It is a no-op, so
   * TeamConverter's own injector sets all the members this component fills.
   */
  private MembersInjector<Converter<NLSTeam, UITeam>> teamConverterBaseMembersInjector;

  private Provider<HomePresenter> homePresenterProvider;

  private MembersInjector<HomeFragment> homeFragmentMembersInjector;

  /**
   * Typed for GamesPresenter. It is built with the HeadlineService provider, and the
   * GamesPresenter provider built on it is what NewsFragment's injector receives.
   */
  private MembersInjector<GamesPresenter> newsPresenterMembersInjector;

  private Provider<GamesPresenter> newsPresenterProvider;

  private MembersInjector<NewsFragment> newsFragmentMembersInjector;

  private MembersInjector<PublishPointFetcher> publishPointFetcherMembersInjector;

  private Provider<PublishPointFetcher> publishPointFetcherProvider;

  private MembersInjector<PptLoader> pptLoaderMembersInjector;

  private Provider<PptLoader> pptLoaderProvider;

  private MembersInjector<Converter<NLSCategory, UICategory>> categoryConverterBaseMembersInjector;

  private MembersInjector<CategoryConverter> categoryConverterMembersInjector;

  private Provider<CategoryConverter> categoryConverterProvider;

  private MembersInjector<ProgramService> programServiceMembersInjector;

  private Provider<ProgramService> programServiceProvider;

  /**
   * Typed for ProgramLoader, which gets the ProgramService provider. HighlightsDetailFragment is
   * the only injector that takes the matching provider.
   */
  private MembersInjector<ProgramLoader> programPresenterMembersInjector;

  private Provider<ProgramLoader> programPresenterProvider;

  /**
   * Read only by the TrackingParamsBuilder injector; no fragment takes a Logger from this
   * component directly.
   */
  private Provider<Logger> loggerProvider;

  private MembersInjector<TrackingParamsBuilder> playerLoggerMembersInjector;

  /**
   * Scoped TrackingParamsBuilder provider. HighlightsDetailFragment and VideoPlayerFragment
   * receive it, so both get the same instance within one component.
   */
  private Provider<TrackingParamsBuilder> playerLoggerProvider;

  private MembersInjector<HighlightsDetailFragment> highlightsDetailFragmentMembersInjector;

  private MembersInjector<ListLoader> listLoaderMembersInjector;

  private Provider<ListLoader> listLoaderProvider;

  private MembersInjector<HighlightsMasterFragment> highlightsMasterFragmentMembersInjector;

  private MembersInjector<HighlightsFragment> highlightsFragmentMembersInjector;

  private MembersInjector<SportsLeaguesFetcher> sportsLeaguesFetcherMembersInjector;

  private Provider<SportsLeaguesFetcher> sportsLeaguesFetcherProvider;

  private MembersInjector<TeamConverter> teamConverterMembersInjector;

  private Provider<TeamConverter> teamConverterProvider;

  private MembersInjector<Converter<NLSGame, UIGame>> gameConverterBaseMembersInjector;

  private MembersInjector<GameConverter> gameConverterMembersInjector;

  private Provider<GameConverter> gameConverterProvider;

  private MembersInjector<Converter<NLSProgram, UIProgram>> programConverterBaseMembersInjector;

  private MembersInjector<ProgramConverter> programConverterMembersInjector;

  private Provider<ProgramConverter> programConverterProvider;

  private MembersInjector<Converter<NLSDynamicLead, UIDynamicLead>> dynamicLeadConverterBaseMembersInjector;

  private MembersInjector<DynamicLeadConverter> dynamicLeadConverterMembersInjector;

  private Provider<DynamicLeadConverter> dynamicLeadConverterProvider;

  private MembersInjector<HomeService> homeServiceMembersInjector;

  private Provider<HomeService> homeServiceProvider;

  private MembersInjector<Converter<V5HeadLine, UIHeadLine>> headLineConverterBaseMembersInjector;

  private MembersInjector<HeadLineConverter> headLineConverterMembersInjector;

  private Provider<HeadLineConverter> headLineConverterProvider;

  private MembersInjector<HeadlineService> headlineServiceMembersInjector;

  private Provider<HeadlineService> headlineServiceProvider;

  private MembersInjector<Converter<NLSGameScheduleResponse, UISchedule>> scheduleConverterBaseMembersInjector;

  private MembersInjector<ScheduleConverter> scheduleConverterMembersInjector;

  private Provider<ScheduleConverter> scheduleConverterProvider;

  private MembersInjector<ScheduleRepository> scheduleRepositoryMembersInjector;

  private Provider<ScheduleRepository> scheduleRepositoryProvider;

  private MembersInjector<SchedulePresenter> gamesPresenterMembersInjector;

  /**
   * Typed for SchedulePresenter. Both the HomePresenter injector and the ScheduleFragment injector
   * receive this one provider.
   */
  private Provider<SchedulePresenter> gamesPresenterProvider;

  private MembersInjector<HomePresenter> homePresenterMembersInjector;

  private MembersInjector<StandingTeamConverter> standingTeamConverterMembersInjector;

  private Provider<StandingTeamConverter> standingTeamConverterProvider;

  private MembersInjector<StandingsFetcher> standingsFetcherMembersInjector;

  private Provider<StandingsFetcher> standingsFetcherProvider;

  private MembersInjector<EntryListPresenter> standingsPresenterMembersInjector;

  /**
   * Typed for EntryListPresenter, which is built with the StandingsFetcher provider. Only
   * StandingsFragment's injector takes it.
   */
  private Provider<EntryListPresenter> standingsPresenterProvider;

  private MembersInjector<StandingsFragment> standingsFragmentMembersInjector;

  private MembersInjector<StandingsMasterFragment> standingsMasterFragmentMembersInjector;

  private MembersInjector<StandingHolder> standingHolderMembersInjector;

  private MembersInjector<SlientLoginFragment> slientLoginFragmentMembersInjector;

  private MembersInjector<LeaguesPresenter> leaguesPresenterMembersInjector;

  private Provider<LeaguesPresenter> leaguesPresenterProvider;

  private MembersInjector<ScheduleMasterFragment> scheduleMasterFragmentMembersInjector;

  private MembersInjector<ScheduleFragment> scheduleFragmentMembersInjector;

  private MembersInjector<MvpdService> mvpdServiceMembersInjector;

  private Provider<MvpdService> mvpdServiceProvider;

  private MembersInjector<MvpdSignInPresenter> mvpdSignInPresenterMembersInjector;

  private Provider<MvpdSignInPresenter> mvpdSignInPresenterProvider;

  private MembersInjector<MvpdSignInProviderFragment> mvpdSignInProviderFragmentMembersInjector;

  private MembersInjector<MvpdOtherDetailFragment> mvpdOtherDetailFragmentMembersInjector;

  /**
   * Supplies LoadTicket objects through ListenerProvider. Only the ProgramViewHolder injector
   * reads it.
   */
  private Provider<LoadTicket> imageFetcherProvider;

  /**
   * Supplies ImageFetcher through a scoped ConfigProvider. Only the ProgramViewHolder injector
   * reads it.
   */
  private Provider<ImageFetcher> memoryCacheProvider;

  private MembersInjector<ProgramViewHolder> programViewHolderMembersInjector;

  private MembersInjector<MvpdSignInWebViewFragment> mvpdSignInWebViewFragmentMembersInjector;

  private MembersInjector<MvpdPurchaseWebViewFragment> mvpdPurchaseWebViewFragmentMembersInjector;

  private MembersInjector<MvpdSignInMasterFragment> mvpdSignInMasterFragmentMembersInjector;

  private MembersInjector<VideoPlayerFragment> videoPlayerFragmentMembersInjector;

  private MembersInjector<BrowserFragment> browserFragmentMembersInjector;

  private MembersInjector<AdvertisementFragment> advertisementFragmentMembersInjector;

  private MembersInjector<NewsDetailFragment> newsDetailFragmentMembersInjector;

  private MembersInjector<TeamNotificationViewHolder> teamNotificationViewHolderMembersInjector;

  private MembersInjector<TeamsFragment> teamsFragmentMembersInjector;

  private MembersInjector<HeadLineViewHolder> headLineViewHolderMembersInjector;

  private MembersInjector<LeadsPagerViewHolder> leadsPagerViewHolderMembersInjector;

  private MembersInjector<SettingsFragment> settingsFragmentMembersInjector;

  private MembersInjector<Converter<StandingTeam, UIStanding>> standingTeamConverterBaseMembersInjector;

  /**
   * Written with its full package because the unqualified AppModule in this class, used for
   * tigoModule, resolves to a different class in this package.
   */
  private MembersInjector<com.garlavo.engine.application.AppModule> baseManagerMembersInjector;

  private MembersInjector<BaseApplicationManager> baseApplicationManagerMembersInjector;

  private MembersInjector<APIManager> aPIManagerMembersInjector;

  /**
   * Scoped APIManager provider. Every service, fetcher, presenter and fragment injector that takes
   * it shares the one instance, as does the application injector.
   */
  private Provider<APIManager> aPIManagerProvider;

  private MembersInjector<Context> contextMembersInjector;

  private MembersInjector<ContextWrapper> contextWrapperMembersInjector;

  private MembersInjector<Application> applicationMembersInjector;

  private MembersInjector<BaseApplication> baseApplicationMembersInjector;

  private MembersInjector<NMTBaseApplication> nMTBaseApplicationMembersInjector;

  private MembersInjector<AdvertisementDelegate> advertisementDelegateMembersInjector;

  private MembersInjector<Fragment> fragmentMembersInjector;

  private MembersInjector<BaseFragment> baseFragmentMembersInjector;

  private MembersInjector<NMTBaseFragment> nMTBaseFragmentMembersInjector;

  private MembersInjector<TeamAlertsFragment> teamAlertsFragmentMembersInjector;

  /**
   * AccountLinkLoader provider used only by the account sign-in and forgot-password fragments.
   */
  private Provider<AccountLinkLoader> accountLinkLoaderProvider;

  private MembersInjector<AccountSignInFragment> accountSignInFragmentMembersInjector;

  private MembersInjector<AccountForgotPasswordFragment> accountForgotPasswordFragmentMembersInjector;

  private MembersInjector<TigoApplication> tigoApplicationMembersInjector;

  private Provider<Context> contextProvider;

  /**
   * Typed for LoaderState. Every loader and presenter factory receives it next to contextProvider.
   */
  private Provider<LoaderState> requestQueueProvider;

  private MembersInjector<TaskContext> taskContextMembersInjector;

  private MembersInjector<BaseLoader> baseLoaderMembersInjector;

  private MembersInjector<AccessChecker> accessCheckerMembersInjector;

  private Provider<AccessChecker> accessCheckerProvider;

  private MembersInjector<ContextThemeWrapper> contextThemeWrapperMembersInjector;

  private MembersInjector<Activity> activityMembersInjector;

  // Holds injectors for package-private support library activity classes.
  private final Dagger_TigoComponent__PackageProxy packageProxy =
      new Dagger_TigoComponent__PackageProxy();

  /**
   * Set once from the Builder. AppModule feeds only the two AppModule_ factories, which supply
   * ImagePathBuilder and DateFormatter.
   */
  private final AppModule tigoModule;

  /**
   * Set once from the Builder and never null after build. The context, LoaderState, ConfigManager,
   * Logger, LoadTicket and ImageFetcher providers all wrap this module.
   */
  private final ApplicationModule nMTBaseModule;

  /**
   * Stores both modules before the initialize passes, because the provider constructors there
   * capture the module fields. initializeCore must run first, since initializeFeatures reads
   * fields it sets, such as aPIManagerProvider, the base injectors, and the loader, presenter and
   * logger providers.
   */
  private Dagger_TigoComponent(Builder builder) {
    // Checked only when assertions are enabled. The Builder's build method is the only caller and
    // passes itself.
    assert builder != null;
    this.tigoModule = builder.tigoModule;
    this.nMTBaseModule = builder.nMTBaseModule;
    initializeCore();
    initializeFeatures();
  }

  /**
   * Callers must set nMTBaseModule before calling build, or build throws. Setting AppModule is
   * optional.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assigns fields in dependency order. Each create call or provider constructor receives a
   * field's current value, so moving an assignment below a line that reads it would hand null to
   * that factory.
   */
  private void initializeCore() {
    // APIManager's supertype injectors are no-ops chained through delegatingTo. As a result, the
    // APIManager factory sets no inherited members.
    this.baseManagerMembersInjector = MembersInjectors.noOp();
    this.baseApplicationManagerMembersInjector =
        MembersInjectors.delegatingTo(this.baseManagerMembersInjector);
    this.aPIManagerMembersInjector =
        MembersInjectors.delegatingTo(this.baseApplicationManagerMembersInjector);
    // ScopedProvider caches the first APIManager the factory builds, and later get calls on this
    // component return that same instance.
    this.aPIManagerProvider =
        ScopedProvider.create(APIManager$$Factory.create(this.aPIManagerMembersInjector));
    // Root of the application chain and, through ContextThemeWrapper, of the activity chain.
    // Because it is a no-op and the levels above reuse it, those supertypes add no members.
    this.contextMembersInjector = MembersInjectors.noOp();
    this.contextWrapperMembersInjector =
        MembersInjectors.delegatingTo(this.contextMembersInjector);
    this.applicationMembersInjector =
        MembersInjectors.delegatingTo(this.contextWrapperMembersInjector);
    this.baseApplicationMembersInjector =
        MembersInjectors.delegatingTo(this.applicationMembersInjector);
    // First level of the application chain that actually sets something: NMTBaseApplication
    // receives the scoped APIManager provider. The application subclass injector below reuses this
    // injector, so injecting either type sets the same members.
    this.nMTBaseApplicationMembersInjector =
        ApplicationMembersInjector.create(
            this.baseApplicationMembersInjector, this.aPIManagerProvider);
    // A no-op injector, so inject(AdvertisementDelegate) returns its argument without changing it.
    this.advertisementDelegateMembersInjector = MembersInjectors.noOp();
    // Root of every fragment chain. BaseFragment and NMTBaseFragment reuse it, and they are the
    // supertype injectors for all fragment injectors here.
    this.fragmentMembersInjector = MembersInjectors.noOp();
    this.baseFragmentMembersInjector =
        MembersInjectors.delegatingTo(this.fragmentMembersInjector);
    this.nMTBaseFragmentMembersInjector =
        MembersInjectors.delegatingTo(this.baseFragmentMembersInjector);
    // TeamAlertsFragment reuses the NMTBaseFragment chain, which ends at a no-op, so its inject
    // sets nothing.
    this.teamAlertsFragmentMembersInjector =
        MembersInjectors.delegatingTo(this.nMTBaseFragmentMembersInjector);
    this.tigoApplicationMembersInjector =
        MembersInjectors.delegatingTo(this.nMTBaseApplicationMembersInjector);
    // Unscoped Context provider wrapping the module. Every loader and presenter factory,
    // AccessChecker and ImagePathBuilder injector receives it.
    this.contextProvider = new ContextProvider(this.nMTBaseModule);
    // Also unscoped. Each loader and presenter factory below asks this provider for its
    // LoaderState when an instance is built.
    this.requestQueueProvider =
        new RequestQueueProvider(this.nMTBaseModule);
    // Supertype chain for loader-style objects. AccessChecker and every presenter or loader
    // injector use baseLoaderMembersInjector, which ends at this no-op TaskContext injector.
    this.taskContextMembersInjector = MembersInjectors.noOp();
    this.baseLoaderMembersInjector =
        MembersInjectors.delegatingTo(this.taskContextMembersInjector);
    this.accessCheckerMembersInjector =
        MembersInjectors.delegatingTo(this.baseLoaderMembersInjector);
    // Not scoped. MainActivity and HighlightsDetailFragment each take this provider, and each
    // AccessChecker it builds gets the context and LoaderState providers.
    this.accessCheckerProvider =
        AccessCheckerFactory.create(
            this.accessCheckerMembersInjector, this.contextProvider, this.requestQueueProvider);
    this.contextThemeWrapperMembersInjector =
        MembersInjectors.delegatingTo(this.contextWrapperMembersInjector);
    this.activityMembersInjector =
        MembersInjectors.delegatingTo(this.contextThemeWrapperMembersInjector);
    // The package proxy's two fields sit between Activity and FragmentActivity. Both must be set
    // here, before fragmentActivityMembersInjector reads the Honeycomb one.
    this.packageProxy.baseFragmentActivityDonutMembersInjector =
        MembersInjectors.delegatingTo(this.activityMembersInjector);
    this.packageProxy.baseFragmentActivityHoneycombMembersInjector =
        MembersInjectors.delegatingTo(this.packageProxy.baseFragmentActivityDonutMembersInjector);
    this.fragmentActivityMembersInjector =
        MembersInjectors.delegatingTo(
            this.packageProxy.baseFragmentActivityHoneycombMembersInjector);
    this.appCompatActivityMembersInjector =
        MembersInjectors.delegatingTo(this.fragmentActivityMembersInjector);
    this.actionBarActivityMembersInjector =
        MembersInjectors.delegatingTo(this.appCompatActivityMembersInjector);
    this.commonActionBarActivityMembersInjector =
        MembersInjectors.delegatingTo(this.actionBarActivityMembersInjector);
    this.baseActionBarActivityMembersInjector =
        MembersInjectors.delegatingTo(this.commonActionBarActivityMembersInjector);
    this.nMTBaseActivityMembersInjector =
        MembersInjectors.delegatingTo(this.baseActionBarActivityMembersInjector);
    this.tigoBaseActivityMembersInjector =
        MembersInjectors.delegatingTo(this.nMTBaseActivityMembersInjector);
    // The activity-side injector receives the AccessChecker provider on top of the activity
    // supertype chain.
    this.mainActivityMembersInjector =
        MainActivityMembersInjector.create(
            this.tigoBaseActivityMembersInjector, this.accessCheckerProvider);
    this.tigoBaseFragmentMembersInjector =
        MembersInjectors.delegatingTo(this.nMTBaseFragmentMembersInjector);
    this.menuFragmentMembersInjector =
        MembersInjectors.delegatingTo(this.tigoBaseFragmentMembersInjector);
    this.nMTBaseMasterFragmentMembersInjector =
        MembersInjectors.delegatingTo(this.nMTBaseFragmentMembersInjector);
    this.tigoBaseMasterFragmentMembersInjector =
        MembersInjectors.delegatingTo(this.nMTBaseMasterFragmentMembersInjector);
    this.menuMasterFragmentMembersInjector =
        MembersInjectors.delegatingTo(this.tigoBaseMasterFragmentMembersInjector);
    // ManagerProvider wraps the module and is made scoped here. It must be assigned before the
    // ImagePathBuilder, DateParser and DateFormatter injectors that take it.
    this.configManagerProvider =
        ScopedProvider.create(new ManagerProvider(this.nMTBaseModule));
    // ImagePathBuilder gets the context and ConfigManager providers. ImageUrlBuilder's injector
    // reuses this one, so an ImageUrlBuilder is filled the same way.
    this.imagePathBuilderMembersInjector =
        ImagePathBuilderMembersInjector.create(this.contextProvider, this.configManagerProvider);
    this.imageUrlBuilderMembersInjector =
        MembersInjectors.delegatingTo(this.imagePathBuilderMembersInjector);
    this.imageUrlBuilderProvider = ImageUrlBuilderFactory.create(this.imageUrlBuilderMembersInjector);
    // The AppModule method receives ImageUrlBuilder and returns an ImagePathBuilder. It depends on
    // imageUrlBuilderProvider, which is why that provider is assigned first.
    this.imagePathBuilderProvider =
        new AppModule_ProvideDelegateFactory(this.tigoModule, this.imageUrlBuilderProvider);
    this.dateParserMembersInjector = DateParserMembersInjector.create(this.configManagerProvider);
    // DateParser's injector needs only ConfigManager. The game, program, schedule converter and
    // ProgramService injectors take this provider.
    this.dateParserProvider = DateParserProvider.create(this.dateParserMembersInjector);
    this.dateFormatterMembersInjector =
        DateFormatterMembersInjector.create(this.configManagerProvider);
    this.dateLabelFormatterMembersInjector =
        MembersInjectors.delegatingTo(this.dateFormatterMembersInjector);
    this.dateLabelFormatterProvider =
        DateLabelFormatterFactory.create(this.dateLabelFormatterMembersInjector);
    // Mirrors the image path wiring. DateLabelFormatter reuses the DateFormatter injector, and
    // AppModule turns it into the DateFormatter the converters receive.
    this.dateFormatterProvider =
        new AppModule_ProvideCoreFactory(this.tigoModule, this.dateLabelFormatterProvider);
    this.teamConverterBaseMembersInjector = MembersInjectors.noOp();
    // TeamConverter gets only the ImagePathBuilder provider. The game converter injector below
    // takes the resulting TeamProvider.
    this.teamConverterMembersInjector =
        TeamMembersInjector.create(
            this.teamConverterBaseMembersInjector, this.imagePathBuilderProvider);
    this.teamConverterProvider = TeamProvider.create(this.teamConverterMembersInjector);
    this.gameConverterBaseMembersInjector = MembersInjectors.noOp();
    // Example: a GameConverter's injector is given four providers. The TeamConverter one leads to
    // its own ImagePathBuilder provider, and along every one of these paths ConfigManager is the
    // only object this component caches.
    this.gameConverterMembersInjector =
        GameMembersInjector.create(
            this.gameConverterBaseMembersInjector,
            this.dateParserProvider,
            this.dateFormatterProvider,
            this.imagePathBuilderProvider,
            this.teamConverterProvider);
    this.gameConverterProvider = GameProvider.create(this.gameConverterMembersInjector);
    this.programConverterBaseMembersInjector = MembersInjectors.noOp();
    this.programConverterMembersInjector =
        ProgramMembersInjector.create(
            this.programConverterBaseMembersInjector,
            this.dateParserProvider,
            this.imagePathBuilderProvider);
    this.programConverterProvider =
        ProgramProvider.create(this.programConverterMembersInjector);
    this.dynamicLeadConverterBaseMembersInjector = MembersInjectors.noOp();
    // DynamicLeadConverter builds on the game and program converter providers, so both must
    // already be assigned. Only HomeService's injector receives this provider.
    this.dynamicLeadConverterMembersInjector =
        DynamicLeadMembersInjector.create(
            this.dynamicLeadConverterBaseMembersInjector,
            this.imagePathBuilderProvider,
            this.gameConverterProvider,
            this.programConverterProvider);
    this.dynamicLeadConverterProvider =
        DynamicLeadProvider.create(this.dynamicLeadConverterMembersInjector);
    // HomeService combines the scoped APIManager with the ImagePathBuilder and
    // DynamicLeadConverter providers. Its injector has no supertype injector.
    this.homeServiceMembersInjector =
        HomeServiceMembersInjector.create(
            this.aPIManagerProvider,
            this.imagePathBuilderProvider,
            this.dynamicLeadConverterProvider);
    this.homeServiceProvider = HomeServiceFactory.create(this.homeServiceMembersInjector);
    this.headLineConverterBaseMembersInjector = MembersInjectors.noOp();
    this.headLineConverterMembersInjector =
        HeadLineMembersInjector.create(
            this.headLineConverterBaseMembersInjector, this.imagePathBuilderProvider);
    this.headLineConverterProvider =
        HeadLineProvider.create(this.headLineConverterMembersInjector);
    // HeadlineService pairs the shared APIManager with the headline converter. Both HomePresenter
    // and GamesPresenter take this service provider.
    this.headlineServiceMembersInjector =
        HeadlineServiceMembersInjector.create(
            this.aPIManagerProvider, this.headLineConverterProvider);
    this.headlineServiceProvider =
        HeadlineServiceFactory.create(this.headlineServiceMembersInjector);
    this.scheduleConverterBaseMembersInjector = MembersInjectors.noOp();
    // ScheduleConverter reuses the GameConverter provider set earlier, along with the date
    // formatter and parser providers.
    this.scheduleConverterMembersInjector =
        ScheduleMembersInjector.create(
            this.scheduleConverterBaseMembersInjector,
            this.dateFormatterProvider,
            this.dateParserProvider,
            this.gameConverterProvider);
    this.scheduleConverterProvider =
        ScheduleProvider.create(this.scheduleConverterMembersInjector);
    this.scheduleRepositoryMembersInjector =
        ScheduleRepositoryMembersInjector.create(
            this.aPIManagerProvider, this.scheduleConverterProvider);
    this.scheduleRepositoryProvider =
        ScheduleRepositoryFactory.create(this.scheduleRepositoryMembersInjector);
    // SchedulePresenter gets the base loader chain, the ScheduleRepository provider and the scoped
    // APIManager. The factory on the next assignment also adds context and LoaderState.
    this.gamesPresenterMembersInjector =
        SchedulePresenterMembersInjector.create(
            this.baseLoaderMembersInjector,
            this.scheduleRepositoryProvider,
            this.aPIManagerProvider);
    this.gamesPresenterProvider =
        SchedulePresenterFactory.create(
            this.gamesPresenterMembersInjector, this.contextProvider, this.requestQueueProvider);
    // HomePresenter holds a SchedulePresenter provider, not an instance. Each get() from it builds a
    // new SchedulePresenter, separate from the one ScheduleFragment receives.
    this.homePresenterMembersInjector =
        HomePresenterMembersInjector.create(
            this.baseLoaderMembersInjector,
            this.homeServiceProvider,
            this.headlineServiceProvider,
            this.gamesPresenterProvider);
    this.homePresenterProvider =
        HomePresenterFactory.create(
            this.homePresenterMembersInjector, this.contextProvider, this.requestQueueProvider);
    // HomeFragment's injector receives the HomePresenter provider rather than an instance.
    this.homeFragmentMembersInjector =
        HomeFragmentInjector.create(
            this.tigoBaseFragmentMembersInjector, this.homePresenterProvider);
    this.newsPresenterMembersInjector =
        GamesPresenterMembersInjector.create(
            this.baseLoaderMembersInjector, this.headlineServiceProvider);
    this.newsPresenterProvider =
        GamesPresenterFactory.create(
            this.newsPresenterMembersInjector, this.contextProvider, this.requestQueueProvider);
    // NewsFragment receives the GamesPresenter provider built from the HeadlineService provider.
    this.newsFragmentMembersInjector =
        NewsFragmentInjector.create(
            this.tigoBaseFragmentMembersInjector, this.newsPresenterProvider);
    this.publishPointFetcherMembersInjector =
        PublishPointFetcherMembersInjector.create(this.aPIManagerProvider);
    this.publishPointFetcherProvider =
        PublishPointFetcherFactory.create(this.publishPointFetcherMembersInjector);
    // PptLoader depends on PublishPointFetcher, which gets the shared APIManager.
    // HighlightsDetailFragment and VideoPlayerFragment both take this PptLoader provider.
    this.pptLoaderMembersInjector =
        PptLoaderMembersInjector.create(
            this.baseLoaderMembersInjector, this.publishPointFetcherProvider);
    this.pptLoaderProvider =
        PptLoaderFactory.create(
            this.pptLoaderMembersInjector, this.contextProvider, this.requestQueueProvider);
    this.categoryConverterBaseMembersInjector = MembersInjectors.noOp();
    // Both CategoryConverter levels are no-ops, so this component sets no members on a
    // CategoryConverter before ProgramService receives one.
    this.categoryConverterMembersInjector =
        MembersInjectors.delegatingTo(this.categoryConverterBaseMembersInjector);
    this.categoryConverterProvider =
        CategoryProvider.create(this.categoryConverterMembersInjector);
    // ProgramService uses the program and category converters, the date parser and the image path
    // builder, but not APIManager.
    this.programServiceMembersInjector =
        ProgramServiceMembersInjector.create(
            this.programConverterProvider,
            this.categoryConverterProvider,
            this.dateParserProvider,
            this.imagePathBuilderProvider);
    this.programServiceProvider = ProgramServiceFactory.create(this.programServiceMembersInjector);
    this.programPresenterMembersInjector =
        ProgramLoaderMembersInjector.create(
            this.baseLoaderMembersInjector, this.programServiceProvider);
    this.programPresenterProvider =
        ProgramLoaderFactory.create(
            this.programPresenterMembersInjector, this.contextProvider, this.requestQueueProvider);
    // One Logger is shared per component. TrackingParamsBuilder, which is scoped too, wraps that same
    // instance.
    this.loggerProvider =
        ScopedProvider.create(new LoggerProvider(this.nMTBaseModule));
    // TrackingParamsBuilder's injector needs only the Logger provider, which must be assigned just
    // above.
    this.playerLoggerMembersInjector = TrackingParamsBuilderMembersInjector.create(this.loggerProvider);
    this.playerLoggerProvider =
        ScopedProvider.create(TrackingParamsBuilderFactory.create(this.playerLoggerMembersInjector));
    // HighlightsDetailFragment gets the shared APIManager and TrackingParamsBuilder. Its loaders,
    // presenter, access checker and formatter are new objects from unscoped providers.
    this.highlightsDetailFragmentMembersInjector =
        HighlightsDetailFragmentInjector.create(
            this.tigoBaseFragmentMembersInjector,
            this.pptLoaderProvider,
            this.accessCheckerProvider,
            this.dateFormatterProvider,
            this.programPresenterProvider,
            this.aPIManagerProvider,
            this.playerLoggerProvider);
    this.listLoaderMembersInjector =
        ListLoaderMembersInjector.create(
            this.baseLoaderMembersInjector, this.programServiceProvider);
    // One ListLoader provider, built on ProgramService, is handed to both HighlightsMasterFragment
    // and HighlightsFragment.
    this.listLoaderProvider =
        ListLoaderFactory.create(
            this.listLoaderMembersInjector, this.contextProvider, this.requestQueueProvider);
    // This master fragment builds on the master-fragment branch, not the base-fragment branch used
    // by HighlightsFragment.
    this.highlightsMasterFragmentMembersInjector =
        HighlightsMasterFragmentInjector.create(
            this.tigoBaseMasterFragmentMembersInjector, this.listLoaderProvider);
    this.highlightsFragmentMembersInjector =
        HighlightsFragmentInjector.create(
            this.tigoBaseFragmentMembersInjector, this.listLoaderProvider);
  }

  /**
   * Wires leagues, schedule, MVPD sign-in, video, news detail, standings and account features. The
   * leagues presenter provider assigned near the start is read again by the standings master
   * injector near the end.
   */
  private void initializeFeatures() {
    this.sportsLeaguesFetcherMembersInjector =
        SportsLeaguesFetcherMembersInjector.create(this.aPIManagerProvider);
    this.sportsLeaguesFetcherProvider =
        SportsLeaguesFetcherFactory.create(this.sportsLeaguesFetcherMembersInjector);
    // LeaguesPresenter wraps SportsLeaguesFetcher. ScheduleMasterFragment and
    // StandingsMasterFragment both receive its provider.
    this.leaguesPresenterMembersInjector =
        LeaguesPresenterMembersInjector.create(
            this.baseLoaderMembersInjector, this.sportsLeaguesFetcherProvider);
    this.leaguesPresenterProvider =
        LeaguesPresenterFactory.create(
            this.leaguesPresenterMembersInjector, this.contextProvider, this.requestQueueProvider);
    this.scheduleMasterFragmentMembersInjector =
        ScheduleMasterFragmentInjector.create(
            this.tigoBaseFragmentMembersInjector, this.leaguesPresenterProvider);
    // ScheduleFragment gets the same SchedulePresenter provider that HomePresenter's injector
    // holds.
    this.scheduleFragmentMembersInjector =
        ScheduleFragmentInjector.create(
            this.tigoBaseFragmentMembersInjector, this.gamesPresenterProvider);
    this.mvpdServiceMembersInjector = MvpdServiceMembersInjector.create(this.aPIManagerProvider);
    this.mvpdServiceProvider = MvpdServiceFactory.create(this.mvpdServiceMembersInjector);
    // The MvpdSignInPresenter provider built on this injector is shared by six fragment injectors:
    // provider, other detail, sign-in web view, purchase web view, sign-in master and silent
    // login.
    this.mvpdSignInPresenterMembersInjector =
        MvpdSignInPresenterMembersInjector.create(
            this.baseLoaderMembersInjector, this.mvpdServiceProvider);
    this.mvpdSignInPresenterProvider =
        MvpdSignInPresenterFactory.create(
            this.mvpdSignInPresenterMembersInjector,
            this.contextProvider,
            this.requestQueueProvider);
    this.mvpdSignInProviderFragmentMembersInjector =
        MvpdSignInProviderFragmentInjector.create(
            this.tigoBaseFragmentMembersInjector, this.mvpdSignInPresenterProvider);
    this.mvpdOtherDetailFragmentMembersInjector =
        MvpdOtherDetailFragmentInjector.create(
            this.tigoBaseFragmentMembersInjector, this.mvpdSignInPresenterProvider);
    // LoadTicket is unscoped, while ImageFetcher is scoped. Every ProgramViewHolder therefore
    // shares one fetcher, but each may receive a fresh ticket.
    this.imageFetcherProvider = new ListenerProvider(this.nMTBaseModule);
    this.memoryCacheProvider =
        ScopedProvider.create(new ConfigProvider(this.nMTBaseModule));
    // ProgramViewHolder's injector has no supertype injector. It takes only the LoadTicket and
    // ImageFetcher providers.
    this.programViewHolderMembersInjector =
        ProgramViewHolder_MembersInjector.create(
            this.imageFetcherProvider, this.memoryCacheProvider);
    this.mvpdSignInWebViewFragmentMembersInjector =
        MvpdSignInWebViewFragmentInjector.create(
            this.tigoBaseFragmentMembersInjector, this.mvpdSignInPresenterProvider);
    this.mvpdPurchaseWebViewFragmentMembersInjector =
        MvpdPurchaseWebViewFragmentInjector.create(
            this.tigoBaseFragmentMembersInjector, this.mvpdSignInPresenterProvider);
    this.mvpdSignInMasterFragmentMembersInjector =
        MvpdSignInMasterFragmentInjector.create(
            this.tigoBaseMasterFragmentMembersInjector, this.mvpdSignInPresenterProvider);
    // VideoPlayerFragment receives the PptLoader provider, the scoped APIManager and the scoped
    // TrackingParamsBuilder. Within one component, it therefore shares the last two with
    // HighlightsDetailFragment.
    this.videoPlayerFragmentMembersInjector =
        VideoPlayerFragmentInjector.create(
            this.tigoBaseFragmentMembersInjector,
            this.pptLoaderProvider,
            this.aPIManagerProvider,
            this.playerLoggerProvider);
    // BrowserFragment adds nothing of its own; injecting it runs only the base fragment chain.
    // AdvertisementFragment does the same on the master branch.
    this.browserFragmentMembersInjector =
        MembersInjectors.delegatingTo(this.tigoBaseFragmentMembersInjector);
    this.advertisementFragmentMembersInjector =
        MembersInjectors.delegatingTo(this.tigoBaseMasterFragmentMembersInjector);
    // NewsDetailFragment takes ImageUrlBuilder directly, skipping the AppModule step that produces
    // ImagePathBuilder.
    this.newsDetailFragmentMembersInjector =
        NewsDetailFragmentInjector.create(
            this.tigoBaseFragmentMembersInjector, this.imageUrlBuilderProvider);
    // This view holder injector takes the ImagePathBuilder provider and has no supertype injector.
    this.teamNotificationViewHolderMembersInjector =
        TeamViewHolderInjector.create(this.imagePathBuilderProvider);
    // TeamsFragment reuses the NMTBaseFragment injector directly, not the one built on top of it
    // for feature fragments. Both end at the same no-op.
    this.teamsFragmentMembersInjector =
        MembersInjectors.delegatingTo(this.nMTBaseFragmentMembersInjector);
    this.headLineViewHolderMembersInjector =
        HeadLineViewHolder_MembersInjector.create(this.imageUrlBuilderProvider);
    // No-op, so inject(LeadsPagerViewHolder) leaves the holder unchanged.
    this.leadsPagerViewHolderMembersInjector = MembersInjectors.noOp();
    this.settingsFragmentMembersInjector =
        MembersInjectors.delegatingTo(this.tigoBaseFragmentMembersInjector);
    this.standingTeamConverterBaseMembersInjector = MembersInjectors.noOp();
    // Both StandingTeamConverter levels are no-ops. StandingsFetcher is the only consumer of its
    // provider.
    this.standingTeamConverterMembersInjector =
        MembersInjectors.delegatingTo(this.standingTeamConverterBaseMembersInjector);
    this.standingTeamConverterProvider =
        StandingTeamConverter_Factory.create(this.standingTeamConverterMembersInjector);
    this.standingsFetcherMembersInjector =
        StandingsFetcher_MembersInjector.create(this.standingTeamConverterProvider);
    this.standingsFetcherProvider =
        StandingsFetcher_Factory.create(this.standingsFetcherMembersInjector);
    this.standingsPresenterMembersInjector =
        EntryListPresenterMembersInjector.create(
            this.baseLoaderMembersInjector, this.standingsFetcherProvider);
    // EntryListPresenter for standings gets the base loader chain and the StandingsFetcher
    // provider, plus context and LoaderState from its factory.
    this.standingsPresenterProvider =
        EntryListPresenterFactory.create(
            this.standingsPresenterMembersInjector,
            this.contextProvider,
            this.requestQueueProvider);
    this.standingsFragmentMembersInjector =
        StandingsFragmentInjector.create(
            this.tigoBaseFragmentMembersInjector, this.standingsPresenterProvider);
    // Shares the LeaguesPresenter provider with ScheduleMasterFragment but builds on the
    // master-fragment branch.
    this.standingsMasterFragmentMembersInjector =
        StandingsMasterFragmentInjector.create(
            this.tigoBaseMasterFragmentMembersInjector, this.leaguesPresenterProvider);
    this.standingHolderMembersInjector =
        StandingHolderMembersInjector.create(this.imageUrlBuilderProvider);
    // The DeviceLinkServiceFactory is created inline and kept in no field. Neither it nor the
    // loader provider is wrapped in ScopedProvider.
    this.accountLinkLoaderProvider =
        AccountLinkLoaderFactory.create(DeviceLinkServiceFactory.create(this.aPIManagerProvider));
    // Both account fragments build on the NMTBaseFragment chain and share the AccountLinkLoader
    // provider.
    this.accountSignInFragmentMembersInjector =
        AccountSignInFragmentInjector.create(
            this.nMTBaseFragmentMembersInjector, this.accountLinkLoaderProvider);
    this.accountForgotPasswordFragmentMembersInjector =
        AccountForgotPasswordFragmentInjector.create(
            this.nMTBaseFragmentMembersInjector, this.accountLinkLoaderProvider);
    this.slientLoginFragmentMembersInjector =
        SlientLoginFragmentInjector.create(
            this.tigoBaseFragmentMembersInjector, this.mvpdSignInPresenterProvider);
  }

  /**
   * Each inject method runs its injector and returns the same object it was given. Here the object
   * receives the scoped APIManager.
   */
  public NMTBaseApplication inject(NMTBaseApplication nmtBaseApplication) {
    nMTBaseApplicationMembersInjector.injectMembers(nmtBaseApplication);
    return nmtBaseApplication;
  }

  public AdvertisementDelegate inject(AdvertisementDelegate advertisementDelegate) {
    advertisementDelegateMembersInjector.injectMembers(advertisementDelegate);
    return advertisementDelegate;
  }

  /**
   * Its injector is the NMTBaseFragment chain, which ends at a no-op, so this call returns the
   * fragment without changing it.
   */
  public TeamAlertsFragment inject(TeamAlertsFragment teamAlertsFragment) {
    teamAlertsFragmentMembersInjector.injectMembers(teamAlertsFragment);
    return teamAlertsFragment;
  }

  public AccountSignInFragment inject(AccountSignInFragment accountSignInFragment) {
    accountSignInFragmentMembersInjector.injectMembers(accountSignInFragment);
    return accountSignInFragment;
  }

  public AccountForgotPasswordFragment inject(AccountForgotPasswordFragment accountForgotPasswordFragment) {
    accountForgotPasswordFragmentMembersInjector.injectMembers(accountForgotPasswordFragment);
    return accountForgotPasswordFragment;
  }

  /**
   * Uses the injector that reuses NMTBaseApplication's, so this sets exactly what
   * inject(NMTBaseApplication) sets.
   */
  public TigoApplication inject(TigoApplication tigoApplication) {
    tigoApplicationMembersInjector.injectMembers(tigoApplication);
    return tigoApplication;
  }

  /**
   * Sets the AccessChecker provider's output on the activity; the supertype levels underneath add
   * nothing.
   */
  public MainActivity inject(MainActivity mainActivity) {
    mainActivityMembersInjector.injectMembers(mainActivity);
    return mainActivity;
  }

  public MenuFragment inject(MenuFragment menuFragment) {
    menuFragmentMembersInjector.injectMembers(menuFragment);
    return menuFragment;
  }

  public MenuMasterFragment inject(MenuMasterFragment menuMasterFragment) {
    menuMasterFragmentMembersInjector.injectMembers(menuMasterFragment);
    return menuMasterFragment;
  }

  /**
   * Receives a HomePresenter whose SchedulePresenter provider is the same one ScheduleFragment
   * gets.
   */
  public HomeFragment inject(HomeFragment homeFragment) {
    homeFragmentMembersInjector.injectMembers(homeFragment);
    return homeFragment;
  }

  public NewsFragment inject(NewsFragment newsFragment) {
    newsFragmentMembersInjector.injectMembers(newsFragment);
    return newsFragment;
  }

  /**
   * One of the two fragments that receive the scoped TrackingParamsBuilder.
   */
  public HighlightsDetailFragment inject(HighlightsDetailFragment highlightsDetailFragment) {
    highlightsDetailFragmentMembersInjector.injectMembers(highlightsDetailFragment);
    return highlightsDetailFragment;
  }

  public HighlightsMasterFragment inject(HighlightsMasterFragment highlightsMasterFragment) {
    highlightsMasterFragmentMembersInjector.injectMembers(highlightsMasterFragment);
    return highlightsMasterFragment;
  }

  public HighlightsFragment inject(HighlightsFragment highlightsFragment) {
    highlightsFragmentMembersInjector.injectMembers(highlightsFragment);
    return highlightsFragment;
  }

  public ScheduleMasterFragment inject(ScheduleMasterFragment scheduleMasterFragment) {
    scheduleMasterFragmentMembersInjector.injectMembers(scheduleMasterFragment);
    return scheduleMasterFragment;
  }

  public ScheduleFragment inject(ScheduleFragment scheduleFragment) {
    scheduleFragmentMembersInjector.injectMembers(scheduleFragment);
    return scheduleFragment;
  }

  public MvpdSignInProviderFragment inject(MvpdSignInProviderFragment mvpdSignInProviderFragment) {
    mvpdSignInProviderFragmentMembersInjector.injectMembers(mvpdSignInProviderFragment);
    return mvpdSignInProviderFragment;
  }

  public MvpdOtherDetailFragment inject(MvpdOtherDetailFragment mvpdOtherDetailFragment) {
    mvpdOtherDetailFragmentMembersInjector.injectMembers(mvpdOtherDetailFragment);
    return mvpdOtherDetailFragment;
  }

  /**
   * Receives the scoped ImageFetcher and an unscoped LoadTicket, so repeated calls across view
   * holders share the fetcher.
   */
  public ProgramViewHolder inject(ProgramViewHolder programViewHolder) {
    programViewHolderMembersInjector.injectMembers(programViewHolder);
    return programViewHolder;
  }

  public MvpdSignInWebViewFragment inject(MvpdSignInWebViewFragment mvpdSignInWebViewFragment) {
    mvpdSignInWebViewFragmentMembersInjector.injectMembers(mvpdSignInWebViewFragment);
    return mvpdSignInWebViewFragment;
  }

  public MvpdPurchaseWebViewFragment inject(
      MvpdPurchaseWebViewFragment mvpdPurchaseWebViewFragment) {
    mvpdPurchaseWebViewFragmentMembersInjector.injectMembers(mvpdPurchaseWebViewFragment);
    return mvpdPurchaseWebViewFragment;
  }

  public MvpdSignInMasterFragment inject(MvpdSignInMasterFragment mvpdSignInMasterFragment) {
    mvpdSignInMasterFragmentMembersInjector.injectMembers(mvpdSignInMasterFragment);
    return mvpdSignInMasterFragment;
  }

  public VideoPlayerFragment inject(VideoPlayerFragment videoPlayerFragment) {
    videoPlayerFragmentMembersInjector.injectMembers(videoPlayerFragment);
    return videoPlayerFragment;
  }

  /**
   * Runs only the base fragment chain, which ends at a no-op.
   */
  public BrowserFragment inject(BrowserFragment browserFragment) {
    browserFragmentMembersInjector.injectMembers(browserFragment);
    return browserFragment;
  }

  public AdvertisementFragment inject(AdvertisementFragment advertisementFragment) {
    advertisementFragmentMembersInjector.injectMembers(advertisementFragment);
    return advertisementFragment;
  }

  public NewsDetailFragment inject(NewsDetailFragment newsDetailFragment) {
    newsDetailFragmentMembersInjector.injectMembers(newsDetailFragment);
    return newsDetailFragment;
  }

  public TeamNotificationViewHolder inject(TeamNotificationViewHolder teamNotificationViewHolder) {
    teamNotificationViewHolderMembersInjector.injectMembers(teamNotificationViewHolder);
    return teamNotificationViewHolder;
  }

  public TeamsFragment inject(TeamsFragment teamsFragment) {
    teamsFragmentMembersInjector.injectMembers(teamsFragment);
    return teamsFragment;
  }

  public HeadLineViewHolder inject(HeadLineViewHolder headLineViewHolder) {
    headLineViewHolderMembersInjector.injectMembers(headLineViewHolder);
    return headLineViewHolder;
  }

  /**
   * Its injector is a no-op, so this simply returns the holder.
   */
  public LeadsPagerViewHolder inject(LeadsPagerViewHolder leadsPagerViewHolder) {
    leadsPagerViewHolderMembersInjector.injectMembers(leadsPagerViewHolder);
    return leadsPagerViewHolder;
  }

  public SettingsFragment inject(SettingsFragment settingsFragment) {
    settingsFragmentMembersInjector.injectMembers(settingsFragment);
    return settingsFragment;
  }

  public StandingsFragment inject(StandingsFragment standingsFragment) {
    standingsFragmentMembersInjector.injectMembers(standingsFragment);
    return standingsFragment;
  }

  public StandingsMasterFragment inject(StandingsMasterFragment standingsMasterFragment) {
    standingsMasterFragmentMembersInjector.injectMembers(standingsMasterFragment);
    return standingsMasterFragment;
  }

  public StandingHolder inject(StandingHolder standingHolder) {
    standingHolderMembersInjector.injectMembers(standingHolder);
    return standingHolder;
  }

  /**
   * Shares the MvpdSignInPresenter provider with the other MVPD fragments.
   */
  public SlientLoginFragment inject(SlientLoginFragment slientLoginFragment) {
    slientLoginFragmentMembersInjector.injectMembers(slientLoginFragment);
    return slientLoginFragment;
  }

  /**
   * Collects the two modules; its private constructor means instances come only from the outer
   * builder method.
   */
  public static final class Builder {
    private AppModule tigoModule;

    private ApplicationModule nMTBaseModule;

    private Builder() {}

    /**
     * Returns the AppContract interface. The AppModule is filled in with a default when absent,
     * while ApplicationModule has no default and must be supplied.
     */
    public AppContract build() {
      // Example: builder().nMTBaseModule(m).build() reaches here with no AppModule set, so a new
      // AppModule is created and used.
      if (tigoModule == null) {
        this.tigoModule = new AppModule();
      }
      if (nMTBaseModule == null) {
        // Thrown because the context, LoaderState, ConfigManager, Logger and image providers all
        // wrap this module and could not be built without it.
        throw new IllegalStateException("nMTBaseModule must be set");
      }
      return new Dagger_TigoComponent(this);
    }

    public Builder tigoModule(AppModule tigoModule) {
      // Rejects null right away, so build's default is used only when this setter was never
      // called.
      if (tigoModule == null) {
        throw new NullPointerException("tigoModule");
      }
      this.tigoModule = tigoModule;
      return this;
    }

    public Builder nMTBaseModule(
        ApplicationModule nMTBaseModule) {
      // Rejects null here; leaving this setter uncalled makes build throw IllegalStateException
      // instead.
      if (nMTBaseModule == null) {
        throw new NullPointerException("nMTBaseModule");
      }
      this.nMTBaseModule = nMTBaseModule;
      return this;
    }
  }
}
