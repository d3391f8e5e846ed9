package com.garlavo.app.core.application;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.Fragment;

import com.garlavo.app.core.application.manager.BaseApplicationManager;
import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.application.manager.impl.APIManager$$Factory;
import com.garlavo.app.core.ui.fragment.AdvertisementDelegate;
import com.garlavo.app.core.ui.fragment.NMTBaseFragment;
import com.garlavo.app.core.ui.fragment.impl.TeamAlertsFragment;
import com.garlavo.engine.application.AppModule;
import com.garlavo.engine.application.BaseApplication;
import com.garlavo.engine.ui.fragment.BaseFragment;

import javax.inject.Provider;

/**
 * The providers are wired in dependency order, and each one takes the one built just before it as
 * input.
 */
public final class DaggerApplicationComponent implements ApplicationComponent {
  private b.b_2<AppModule> applicationProvider;
  private b.b_2<BaseApplicationManager> managerFactoryProvider;
  private b.b_2<APIManager> apiManagerProvider;
  private Provider<APIManager> apiManagerSupplier;
  private b.b_2<NMTBaseApplication> nmtBaseApplicationMembersInjector;
  private b.b_2<AdvertisementDelegate> fragmentFactoryProvider;
  private b.b_2<Context> contextProvider;
  private b.b_2<ContextWrapper> contextWrapperProvider;
  private b.b_2<Application> androidApplicationProvider;
  private b.b_2<BaseApplication> baseApplicationProvider;
  private b.b_2<Fragment> fragmentProvider;
  private b.b_2<BaseFragment> baseFragmentProvider;
  private b.b_2<NMTBaseFragment> nmtBaseFragmentProvider;
  private b.b_2<TeamAlertsFragment> teamAlertsFragmentProvider;
  private final ApplicationModule applicationModule;

  /**
   * The builder guarantees a non-null module before this constructor runs.
   */
  private DaggerApplicationComponent(ApplicationComponentBuilder builder) {
    assert builder != null;
    applicationModule = builder.applicationModule;
    initialize();
  }

  public static ApplicationComponentBuilder builder() {
    return new ApplicationComponentBuilder();
  }

  private void initialize() {
    this.applicationProvider = b.a.a_2.a();
    this.managerFactoryProvider = b.a.a_2.a(applicationProvider);
    this.apiManagerProvider = b.a.a_2.a(managerFactoryProvider);
    // Wraps the APIManager factory so the members injector can take it as a Provider.
    this.apiManagerSupplier = b.a.b_2.a(APIManager$$Factory.create(apiManagerProvider));
    this.contextProvider = b.a.a_2.a();
    this.contextWrapperProvider = b.a.a_2.a(contextProvider);
    this.androidApplicationProvider = b.a.a_2.a(contextWrapperProvider);
    this.baseApplicationProvider = b.a.a_2.a(androidApplicationProvider);
    // Needs both the base application injector and the APIManager supplier, so it has to come
    // after both chains.
    this.nmtBaseApplicationMembersInjector =
        ApplicationMembersInjector.create(baseApplicationProvider, apiManagerSupplier);
    // The fragment providers depend on nothing from the application chain.
    this.fragmentFactoryProvider = b.a.a_2.a();
    this.fragmentProvider = b.a.a_2.a();
    this.baseFragmentProvider = b.a.a_2.a(fragmentProvider);
    this.nmtBaseFragmentProvider = b.a.a_2.a(baseFragmentProvider);
    this.teamAlertsFragmentProvider = b.a.a_2.a(nmtBaseFragmentProvider);
  }

  public static final class ApplicationComponentBuilder {
    private ApplicationModule applicationModule;

    private ApplicationComponentBuilder() {}

    public ApplicationComponent build() {
      // Building without a module fails here, not later during injection.
      if (applicationModule == null) {
        throw new IllegalStateException("nMTBaseModule must be set");
      }
      return new DaggerApplicationComponent(this);
    }

    public ApplicationComponentBuilder applicationModule(ApplicationModule applicationModule) {
      // Null is rejected at once, so build() can only fail when this setter was never called.
      if (applicationModule == null) {
        throw new NullPointerException("nMTBaseModule");
      }
      this.applicationModule = applicationModule;
      return this;
    }
  }
}
