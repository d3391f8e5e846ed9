/*
 * Wires up injection for NMTBaseApplication. initialize builds chains of members injectors from
 * the most general type down, so each subtype's injector runs its parent's first. The application
 * chain ends in ApplicationMembersInjector, which also gets a scoped APIManager provider.
 * Instances come only through the builder, which requires an ApplicationModule, and inject is the
 * entry point callers use.
 */
package com.garlavo.app.core.application;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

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

public final class DaggerApplicationComponent implements ApplicationComponent {
  private MembersInjector<AppModule> applicationProvider;
  private MembersInjector<BaseApplicationManager> managerFactoryProvider;
  private MembersInjector<APIManager> apiManagerProvider;
  private Provider<APIManager> apiManagerSupplier;
  private MembersInjector<NMTBaseApplication> nmtBaseApplicationMembersInjector;
  private MembersInjector<AdvertisementDelegate> fragmentFactoryProvider;
  private MembersInjector<Context> contextProvider;
  private MembersInjector<ContextWrapper> contextWrapperProvider;
  private MembersInjector<Application> androidApplicationProvider;
  private MembersInjector<BaseApplication> baseApplicationProvider;
  private MembersInjector<Fragment> fragmentProvider;
  private MembersInjector<BaseFragment> baseFragmentProvider;
  private MembersInjector<NMTBaseFragment> nmtBaseFragmentProvider;
  private MembersInjector<TeamAlertsFragment> teamAlertsFragmentProvider;
  private final ApplicationModule applicationModule;

  /**
   * Private, so builder() followed by build() is the only way in, and build has already checked
   * the module.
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
    // The AppModule, BaseApplicationManager and APIManager injectors all end in this no-op, so
    // injecting an APIManager's members sets nothing here.
    this.applicationProvider = MembersInjectors.noOp();
    this.managerFactoryProvider = MembersInjectors.delegatingTo(applicationProvider);
    this.apiManagerProvider = MembersInjectors.delegatingTo(managerFactoryProvider);
    // ScopedProvider keeps the first APIManager the factory makes and returns it on every later
    // get(), so repeated inject calls on this component receive the same instance.
    this.apiManagerSupplier = ScopedProvider.create(APIManager$$Factory.create(apiManagerProvider));
    // Context, ContextWrapper, Application and BaseApplication form the same kind of no-op chain.
    // Its end becomes the base injector of the application injector below.
    this.contextProvider = MembersInjectors.noOp();
    this.contextWrapperProvider = MembersInjectors.delegatingTo(contextProvider);
    this.androidApplicationProvider = MembersInjectors.delegatingTo(contextWrapperProvider);
    this.baseApplicationProvider = MembersInjectors.delegatingTo(androidApplicationProvider);
    this.nmtBaseApplicationMembersInjector =
        ApplicationMembersInjector.create(baseApplicationProvider, apiManagerSupplier);
    this.fragmentFactoryProvider = MembersInjectors.noOp();
    // Fragment, BaseFragment, NMTBaseFragment and TeamAlertsFragment follow the same pattern, each
    // delegating up to a no-op.
    this.fragmentProvider = MembersInjectors.noOp();
    this.baseFragmentProvider = MembersInjectors.delegatingTo(fragmentProvider);
    this.nmtBaseFragmentProvider = MembersInjectors.delegatingTo(baseFragmentProvider);
    this.teamAlertsFragmentProvider = MembersInjectors.delegatingTo(nmtBaseFragmentProvider);
  }

  /**
   * Returns its argument so the reflective caller in NMTBaseApplication gets the injected object
   * back. A null argument makes the application injector throw NullPointerException.
   */
  public NMTBaseApplication inject(NMTBaseApplication nmtBaseApplication) {
    nmtBaseApplicationMembersInjector.injectMembers(nmtBaseApplication);
    return nmtBaseApplication;
  }

  public static final class ApplicationComponentBuilder {
    private ApplicationModule applicationModule;

    private ApplicationComponentBuilder() {}

    public ApplicationComponent build() {
      // Fails fast rather than building a component without its module.
      if (applicationModule == null) {
        throw new IllegalStateException("nMTBaseModule must be set");
      }
      return new DaggerApplicationComponent(this);
    }

    public ApplicationComponentBuilder applicationModule(ApplicationModule applicationModule) {
      // Null is rejected here at the setter, so build only has to check that the setter was
      // called.
      if (applicationModule == null) {
        throw new NullPointerException("nMTBaseModule");
      }
      this.applicationModule = applicationModule;
      return this;
    }
  }
}
