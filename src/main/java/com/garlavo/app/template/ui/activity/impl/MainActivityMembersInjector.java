/*
 * Dagger members injector for MainActivity. It first runs the TigoBaseActivity injector on the
 * instance. It then sets the activity's accessManager field from the AccessChecker provider. Both
 * collaborators are given once, through the constructor or the static create factory.
 */
package com.garlavo.app.template.ui.activity.impl;

import dagger.MembersInjector;

import com.garlavo.app.core.loader.AccessChecker;
import com.garlavo.app.template.ui.activity.TigoBaseActivity;

import javax.inject.Provider;

public final class MainActivityMembersInjector implements MembersInjector<MainActivity>
{

	private final MembersInjector<TigoBaseActivity> superMembersInjector;
	private final Provider<AccessChecker> managerProvider;

	public MainActivityMembersInjector(
			MembersInjector<TigoBaseActivity> superMembersInjector,
			Provider<AccessChecker> managerProvider)
	{
		// These asserts only run when Java assertions are enabled, so a null argument may
		// otherwise be caught only on first injection.
		assert superMembersInjector != null;
		this.superMembersInjector = superMembersInjector;
		assert managerProvider != null;
		this.managerProvider = managerProvider;
	}

	@Override
	public void injectMembers(MainActivity instance)
	{
		if (instance == null)
		{
			throw new NullPointerException("Cannot inject members into a null reference");
		}
		// Superclass members are injected before this class's own field, so the inherited fields
		// are already set when accessManager is assigned.
		superMembersInjector.injectMembers(instance);
		// A fresh get() is called on every injection, so whether instances are shared depends on
		// the provider's binding scope.
		instance.accessManager = managerProvider.get();
	}

	public static MembersInjector<MainActivity> create(
			MembersInjector<TigoBaseActivity> superMembersInjector,
			Provider<AccessChecker> managerProvider)
	{
		return new MainActivityMembersInjector(superMembersInjector, managerProvider);
	}
}
