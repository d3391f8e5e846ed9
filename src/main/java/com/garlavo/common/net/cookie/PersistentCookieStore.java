package com.garlavo.common.net.cookie;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * Provides persistence for cookies.
 * <p/>
 * This cookie store uses {@link CookieDatabase} to save cookies to a database,
 * and use {@link CookieDatabase} to query cookies to return.
 *
 */
public class PersistentCookieStore implements CookieStore
{
    private final static List<Cookie> EMPTY_COOKIES =
            Collections.unmodifiableList(new ArrayList<Cookie>());

    private final CookieDatabase database;

    /**
     * Volatile so that a policy set on one thread is used by adds on others. It is read once per
     * call.
     */
    private volatile CookieScorer persistencePolicy;

    /**
     * Construct a persistent cookie store.
     *
     * @param context The context to retrieve database from.
     */
    public PersistentCookieStore(Context context)
    {
        // Every store shares the same database and table.
        database = CookieDatabase.getInstance(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addCookie(Cookie cookie)
    {
        database.saveCookie(cookie, persistencePolicy);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Cookie> getCookies()
    {
        // Never returns null: an empty result becomes one shared list that cannot be modified.
        final List<Cookie> cookies = database.getAllCookies();
        return cookies == null ? EMPTY_COOKIES : cookies;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean clearExpired(Date date)
    {
        // True only if at least one row was removed; a null date removes nothing.
        return database.deleteExpired(date) > 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear()
    {
        deleteCookies(true);
    }

    public void setPersistencePolicy(CookieScorer policy)
    {
        this.persistencePolicy = policy;
    }

    public void addCookies(Collection<Cookie> cookies)
    {
        database.saveCookies(cookies, persistencePolicy);
    }

    public void deleteCookies(boolean includePersistent)
    {
        database.deleteCookies(includePersistent);
    }

    /**
     * Unlike getCookies, this may return null when nothing matches.
     */
    public List<Cookie> getCookiesByDomain(String domain)
    {
        return database.getCookiesByDomain(domain);
    }
}
