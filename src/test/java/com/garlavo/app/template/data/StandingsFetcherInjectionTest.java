package com.garlavo.app.template.data;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garlavo.app.core.mapper.Converter;
import com.garlavo.app.template.bean.UIStanding;
import com.garlavo.app.template.bean.origin.standings.StandingTeam;
import com.garlavo.app.template.data.mapper.StandingTeamConverter;
import com.garlavo.app.template.data.mapper.StandingTeamConverter_Factory;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Builds the standings part of the object graph with the calls Dagger_TigoComponent makes and
 * checks that each provided fetcher comes out with its converter injected.
 */
@RunWith(RobolectricTestRunner.class)
public class StandingsFetcherInjectionTest {

    @Test
    public void providedFetcherHasItsOwnInjectedConverter() {
        // A no-op injector for the Converter supertype; delegatingTo forwards
        // StandingTeamConverter's injection to it, the chain the generated component builds.
        MembersInjector<Converter<StandingTeam, UIStanding>> base = MembersInjectors.noOp();
        MembersInjector<StandingTeamConverter> converterInjector = MembersInjectors.delegatingTo(base);
        // The factory is unscoped, so every get makes a new converter.
        Provider<StandingTeamConverter> converters = StandingTeamConverter_Factory.create(converterInjector);
        Provider<StandingsFetcher> fetchers =
                StandingsFetcher_Factory.create(StandingsFetcher_MembersInjector.create(converters));

        StandingsFetcher first = fetchers.get();
        StandingsFetcher second = fetchers.get();
        assertNotNull(first.converter);
        // Both providers are unscoped: every fetcher is new and gets a converter of its own.
        assertNotSame(first, second);
        assertNotSame(first.converter, second.converter);

        try {
            // Injecting into null must throw NullPointerException. The message check ties the test
            // to the wording of that exception.
            StandingsFetcher_MembersInjector.create(converters).injectMembers(null);
            fail("null target accepted");
        } catch (NullPointerException expected) {
            assertTrue(expected.getMessage().contains("null reference"));
        }
    }
}
