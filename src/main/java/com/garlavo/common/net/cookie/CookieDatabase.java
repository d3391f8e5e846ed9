/*
 * Keeps HTTP client cookies in an app-private SQLite table, one row per name and domain, and
 * rebuilds them as BasicClientCookie objects on read. getInstance opens the database once,
 * deleting and recreating the file if opening fails, and creates or rebuilds the table whenever
 * the stored schema version differs. The save methods skip expired cookies and those a
 * CookieScorer scores 0, then write rows through the prebuilt REPLACE statement; the query methods
 * build SELECT statements and turn each cursor row into a cookie. Data access runs under one
 * static lock around the single shared SQLiteDatabase handle, and with a null handle the methods
 * return null, zero or false, or do nothing.
 */
package com.garlavo.common.net.cookie;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public final class CookieDatabase
{
    /**
     * Opened with MODE_PRIVATE, so the file is readable only by this app.
     */
    private static final String COOKIE_DB_NAME = "garlavo_library_cookie.db";

    // schema versions
    private static final int SCHEMA_VERSION = 1;

    /**
     * Score that marks a cookie as persistent.
     */
    private static final int PERSIST_STATE_PERSISTENT = 0x0002;

    private static final String TABLE = "CookieCache";

    /**
     * Name and domain together form the table's unique key; path is not part of a row's identity.
     */
    private static final String
    COLUMN_NAME = "name",
            COLUMN_DOMAIN = "domain",
            COLUMN_PATH = "path",
            COLUMN_VALUE = "value",
            COLUMN_COMMENT = "comment",
            COLUMN_VERSION = "version",
            COLUMN_SECURE = "secure",
            COLUMN_EXPIRATION = "expiration",
            COLUMN_PERSISTENT = "persistent";

    private static final String selectQuery;
    private static final String selectByDomainQuery;
    private static final String insertQuery;
    private static final String expiredWhereClause;
    private static final String nonPersistentWhereClause;

    /**
     * The statements are built once at class load. The order of columns in selectQuery does not
     * matter because rows are read by column name, but insertQuery's column order must match the
     * nine slots filled by bindCookie.
     */
    static
    {
        StringBuilder builder = new StringBuilder(122);
        builder.append("SELECT ");
        builder.append(COLUMN_NAME).append(',');
        builder.append(COLUMN_DOMAIN).append(',');
        builder.append(COLUMN_PATH).append(',');
        builder.append(COLUMN_VALUE).append(',');
        builder.append(COLUMN_COMMENT).append(',');
        builder.append(COLUMN_SECURE).append(',');
        builder.append(COLUMN_VERSION).append(',');
        builder.append(COLUMN_EXPIRATION).append(" FROM ").append(TABLE);
        selectQuery = builder.toString();

        builder.setLength(0);
        builder.append(" WHERE ").append(COLUMN_DOMAIN).append("=?;");
        // Matches the stored domain exactly, unlike queryCookies, which also matches parent
        // domains.
        selectByDomainQuery = selectQuery + builder.toString();

        builder.setLength(0);
        builder.append("REPLACE INTO ").append(TABLE).append(" (");
        builder.append(COLUMN_NAME).append(',');
        builder.append(COLUMN_DOMAIN).append(',');
        builder.append(COLUMN_PATH).append(',');
        builder.append(COLUMN_VALUE).append(',');
        builder.append(COLUMN_COMMENT).append(',');
        builder.append(COLUMN_SECURE).append(',');
        builder.append(COLUMN_PERSISTENT).append(',');
        builder.append(COLUMN_VERSION).append(',');
        builder.append(COLUMN_EXPIRATION).append(") VALUES (?,?,?,?,?,?,?,?,?);");
        insertQuery = builder.toString();

        builder.setLength(0);
        // The lower bound skips rows stored with -1 (no expiry date), so deleteExpired never
        // removes session cookies; a cutoff of 1000 removes rows whose expiration is between 0 and
        // 1000 inclusive.
        builder.append(COLUMN_EXPIRATION).append(" >= 0 AND ");
        builder.append(COLUMN_EXPIRATION).append(" <= ?;");
        expiredWhereClause = builder.toString();

        builder.setLength(0);
        // Yields "persistent == 0;", selecting rows whose scorer result was not
        // PERSIST_STATE_PERSISTENT.
        nonPersistentWhereClause = builder.append(COLUMN_PERSISTENT).append(" == ")
                .append(booleanToInt(false)).append(';').toString();
    }

    private static final Object lock = new Object();

    /**
     * Set once and never cleared; if opening failed, later calls return this same instance with a
     * null database and do not retry.
     */
    private static CookieDatabase instance = null;

    private SQLiteDatabase database;

    private CookieDatabase()
    {
    }

    /**
     * The class-level synchronization makes creation, opening and schema setup happen once, even
     * when several threads call this concurrently.
     */
    public static synchronized CookieDatabase getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new CookieDatabase();
            try
            {
                instance.database = openDatabase(context);
            }
            catch (SQLiteException exception)
            {
                Log.e("SQLiteCookieDatabase", "Failed to open cookie database.", exception);
            }
            // Don't use lock when using a single database instance.
            if (instance.database != null)
            {
                // A fresh file reports version 0, and any mismatch runs createOrUpgradeSchema in a
                // transaction, so a failing create also rolls back the drop.
                if (instance.database.getVersion() != SCHEMA_VERSION)
                {
                    instance.database.beginTransaction();
                    try
                    {
                        createOrUpgradeSchema(instance.database);
                        instance.database.setTransactionSuccessful();
                    }
                    finally
                    {
                        endTransactionQuietly(instance.database);
                    }
                }
                // Turns off SQLiteDatabase's internal locking; the static lock taken in each data
                // method serializes access instead.
                instance.database.setLockingEnabled(false);
            }
        }
        return instance;
    }

    /**
     * With no domain or path, queryCookies adds no WHERE clause and returns every row, or null
     * when the table is empty.
     */
    public ArrayList<Cookie> getAllCookies()
    {
        return getCookies(null);
    }

    public ArrayList<Cookie> getCookies(String domain)
    {
        return queryCookies(domain, null);
    }

    public ArrayList<Cookie> queryCookies(String domain, String path)
    {
        String rawQuery = selectQuery;
        domain = normalizeDomain(domain);
        final boolean validDomain = domain != null;
        path = normalizePath(path);
        final boolean validPath = path != null;

        String[] bindArgs = null;
        if (validDomain || validPath)
        {
            StringBuilder builder = new StringBuilder(100);
            builder.append(" WHERE ");
            if (validDomain)
            {
                // Quotes are doubled so the domain stays inside its SQL literals.
                domain = domain.replace("'", "''");
                builder.append('(');
                if (domain.charAt(0) == '.')
                {
                    builder.append(COLUMN_DOMAIN).append(" GLOB '*").append(domain).append("' OR ");
                }
                builder.append(COLUMN_DOMAIN).append(" IN (");
                for (int i = domain.length() - 1; i > 0; i--)
                {
                    if (domain.charAt(i) == '.')
                    {
                        builder.append('\'').append(domain.substring(i)).append("', ");
                    }
                }
                builder.append('\'').append(domain).append("'))");
            }
            if (validDomain && validPath)
            {
                builder.append(" AND ");
            }
            if (validPath)
            {
                // The bound request path is matched against each stored path followed by '*', so a
                // row matches when its path is a prefix: request "/a/b" becomes "/a/b/" and
                // matches a stored "/a/". A stored NULL path makes the concatenation NULL, so that
                // row never matches.
                builder.append('?').append(" GLOB ").append(COLUMN_PATH).append(" || '*'");
                bindArgs = new String[] {path};
            }
            rawQuery += builder.toString();
        }
        // Skipping both filters still yields a complete statement, such as the bare SELECT plus
        // ';'.
        rawQuery += ';';
        return runQuery(rawQuery, bindArgs);
    }

    public ArrayList<Cookie> getCookiesByDomain(String domain)
    {
        return runQuery(selectByDomainQuery, new String[] {normalizeDomain(domain)});
    }

    /**
     * Returns true only when the REPLACE ran without error; expired cookies, a score of 0 or a
     * null database give false. An existing row with the same name and domain is overwritten even
     * if its path differs.
     */
    public boolean saveCookie(final Cookie cookie, final CookieScorer policy)
    {
        boolean result = false;
        if (cookie != null && !cookie.isExpired(new Date()))
        {
            final int state = getPersistence(cookie, policy);
            if (state != 0 && database != null)
            {
                // A fresh array per call, because it is filled before the lock is taken.
                final Object[] bindArgs = new Object[9];
                bindCookie(bindArgs, cookie, state);
                synchronized (lock)
                {
                    try
                    {
                        database.execSQL(insertQuery, bindArgs);
                        result = true;
                    }
                    catch (Exception exception)
                    {
                        Log.e("SQLiteCookieDatabase", "Failed to insert cookie.", exception);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Writes the whole batch in one transaction, opened only when the first storable cookie is
     * found. An exception from any insert, including a null element, rolls back every row in the
     * batch. Returns false when nothing was storable, even though nothing failed.
     */
    public boolean saveCookies(final Collection<Cookie> newCookies, final CookieScorer policy)
    {
        boolean result = false;
        if (newCookies != null && !newCookies.isEmpty())
        {
            if (database != null)
            {
                // Reused across the loop because bindCookie overwrites all nine slots for every
                // cookie.
                final Object[] bindArgs = new Object[9];
                synchronized (lock)
                {
                    // Compute the current date only once.
                    boolean inTransaction = false;
                    boolean success = false;
                    final Date now = new Date();
                    try
                    {
                        for (final Cookie cookie : newCookies)
                        {
                            if (cookie.isExpired(now))
                            {
                                continue;
                            }
                            final int state = getPersistence(cookie, policy);
                            if (state != 0)
                            {
                                if (!inTransaction)
                                {
                                    database.beginTransaction();
                                    inTransaction = true;
                                }
                                bindCookie(bindArgs, cookie, state);
                                database.execSQL(insertQuery, bindArgs);
                            }
                        }
                        // Reached only if every insert succeeded, so marking success here commits
                        // the batch and any earlier exception leaves it unmarked.
                        if (inTransaction)
                        {
                            database.setTransactionSuccessful();
                            success = true;
                        }
                    }
                    catch (Exception exception)
                    {
                        Log.e("SQLiteCookieDatabase", "Failed to insert cookies.", exception);
                    }
                    finally
                    {
                        if (inTransaction)
                        {
                            // endTransaction commits when the transaction was marked successful
                            // and rolls back otherwise.
                            endTransactionQuietly(database);
                            // Save the result.
                            result = success;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * A null date converts to -1 and deletes nothing, returning 0. Otherwise returns the number of
     * rows removed, or 0 after a logged failure.
     */
    public int deleteExpired(Date date)
    {
        int count = 0;
        int seconds = dateToSeconds(date);
        if (seconds >= 0 && database != null)
        {
            synchronized (lock)
            {
                try
                {
                    count = database.delete(TABLE, expiredWhereClause,
                            new String[] {String.valueOf(seconds)});
                }
                catch (Exception exception)
                {
                    Log.e("SQLiteCookieDatabase", "Failed to delete expired cookies.", exception);
                }
            }
        }
        return count;
    }

    public void deleteCookies(boolean includePersistent)
    {
        if (database != null)
        {
            // A null where clause makes delete remove every row.
            final String whereClause = includePersistent ? null : nonPersistentWhereClause;
            synchronized (lock)
            {
                try
                {
                    database.delete(TABLE, whereClause, null);
                }
                catch (Exception exception)
                {
                    Log.e("SQLiteCookieDatabase", "Failed to delete cookies.", exception);
                }
            }
        }
    }

    /**
     * Returns null, not an empty list, when the query finds no rows, fails or has no database, so
     * callers must handle null.
     */
    private ArrayList<Cookie> runQuery(String rawQuery, String[] bindArgs)
    {
        ArrayList<Cookie> cookies = null;
        if (database != null)
        {
            Cursor cursor = null;
            synchronized (lock)
            {
                try
                {
                    cursor = database.rawQuery(rawQuery, bindArgs);
                    if (cursor.moveToFirst())
                    {
                        cookies = new ArrayList<Cookie>();
                        // Column positions are resolved once per query instead of once per row.
                        CookieColumnIndexes indexes = new CookieColumnIndexes(cursor);
                        do
                        {
                            cookies.add(readCookie(cursor, indexes));
                        }
                        while (cursor.moveToNext());
                    }
                }
                catch (Exception exception)
                {
                    Log.e("SQLiteCookieDatabase", "Failed to query cookie.", exception);
                }
                finally
                {
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                }
            }
        }
        return cookies;
    }

    /**
     * If opening throws, the file is deleted and opened once more, losing stored cookies; a second
     * failure, or a failed delete, propagates to getInstance, which logs it.
     */
    private static SQLiteDatabase openDatabase(Context context)
    {
        SQLiteDatabase database;
        try
        {
            database = context.openOrCreateDatabase(COOKIE_DB_NAME, Context.MODE_PRIVATE, null);
        }
        catch (SQLiteException exception)
        {
            if (context.deleteDatabase(COOKIE_DB_NAME))
            {
                database = context.openOrCreateDatabase(COOKIE_DB_NAME, Context.MODE_PRIVATE, null);
            }
            else
            {
                throw exception;
            }
        }
        if (database == null)
        {
            throw new SQLiteException("Instance of database is null.");
        }
        return database;
    }

    /**
     * Version 0 means no table exists yet, so nothing is dropped. Any other version drops the
     * table and its data before creating it. setVersion at the end makes the next getInstance skip
     * this step.
     */
    private static void createOrUpgradeSchema(SQLiteDatabase database)
    {
        StringBuilder builder = new StringBuilder(251);
        int currentVersion = database.getVersion();
        if (currentVersion != 0)
        {
            builder.append("Upgrading database from version ").append(currentVersion);
            builder.append(" to ").append(SCHEMA_VERSION);
            builder.append(", which will destroy all old data.");
            Log.w("SQLiteCookieDatabase", builder.toString());
            builder.setLength(0);
            builder.append("DROP TABLE IF EXISTS ").append(TABLE).append(';');
            database.execSQL(builder.toString());
            builder.setLength(0);
        }
        builder.append("CREATE TABLE ").append(TABLE).append('(');
        builder.append(COLUMN_NAME).append(" TEXT NOT NULL,");
        builder.append(COLUMN_DOMAIN).append(" TEXT,");
        builder.append(COLUMN_PATH).append(" TEXT,");
        builder.append(COLUMN_VALUE).append(" TEXT,");
        builder.append(COLUMN_COMMENT).append(" TEXT,");
        builder.append(COLUMN_SECURE).append(" TINYINT DEFAULT '").append(booleanToInt(false)).append("',");
        builder.append(COLUMN_PERSISTENT).append(" TINYINT DEFAULT '").append(booleanToInt(false)).append("',");
        builder.append(COLUMN_VERSION).append(" INTEGER DEFAULT '0',");
        builder.append(COLUMN_EXPIRATION).append(" INTEGER DEFAULT '-1', UNIQUE (");
        builder.append(COLUMN_NAME).append(',').append(COLUMN_DOMAIN);
        // Combined with REPLACE INTO, a second cookie with the same name and domain replaces the
        // first instead of failing.
        builder.append(") ON CONFLICT REPLACE);");
        database.execSQL(builder.toString());
        database.setVersion(SCHEMA_VERSION);
    }

    /**
     * The persistent column is neither selected nor read, so rebuilt cookies do not carry it.
     */
    private static Cookie readCookie(Cursor cursor, CookieColumnIndexes indexes)
    {
        BasicClientCookie cookie = new BasicClientCookie(cursor.getString(indexes.nameColumn),
                cursor.getString(indexes.valueColumn));
        cookie.setDomain(cursor.getString(indexes.domainColumn));
        cookie.setPath(cursor.getString(indexes.pathColumn));
        cookie.setComment(cursor.getString(indexes.commentColumn));
        cookie.setVersion(cursor.getInt(indexes.versionColumn));
        cookie.setSecure(intToBoolean(cursor.getInt(indexes.secureColumn)));
        // A stored -1 becomes a null expiry date, restoring a cookie that never expires by date.
        cookie.setExpiryDate(secondsToDate(cursor.getInt(indexes.expirationColumn)));
        return cookie;
    }

    /**
     * Slot order must match insertQuery: name, domain, path, value, comment, secure, persistent,
     * version, expiration.
     */
    private static void bindCookie(Object[] bindArgs, Cookie cookie, int state)
    {
        bindArgs[0] = cookie.getName();
        // Domains are stored trimmed and lowercased so they compare equal to the normalized
        // domains used in queries.
        bindArgs[1] = normalizeDomain(cookie.getDomain());
        bindArgs[2] = cookie.getPath();
        bindArgs[3] = cookie.getValue();
        bindArgs[4] = cookie.getComment();
        bindArgs[5] = booleanToInt(cookie.isSecure());
        bindArgs[6] = booleanToInt(isPersistentLevel(state));
        bindArgs[7] = cookie.getVersion();
        bindArgs[8] = dateToSeconds(cookie.getExpiryDate());
    }

    /**
     * Checks inTransaction first, and logs rather than throws, so a failure here inside a finally
     * block does not replace an exception already being raised.
     */
    private static void endTransactionQuietly(SQLiteDatabase database)
    {
        if (database != null && database.inTransaction())
        {
            try
            {
                database.endTransaction();
            }
            catch (Exception exception)
            {
                Log.e("SQLiteCookieDatabase", "Failed to end transaction during inserting.",
                        exception);
            }
        }
    }

    /**
     * Any nonzero score stores the cookie; only a score equal to PERSIST_STATE_PERSISTENT sets the
     * persistent column to 1.
     */
    private static int getPersistence(Cookie cookie, CookieScorer policy)
    {
        // Without a policy the cookie is saved, but not as persistent.
        return policy == null ? 1 : policy.score(cookie);
    }

    /**
     * Null or blank gives null, meaning no path filter; "/a" becomes "/a/" and "/" is unchanged,
     * so a request for "/a" matches a stored "/a/" prefix.
     */
    private static String normalizePath(String path)
    {
        String result = null;
        if (path != null)
        {
            path = path.trim();
            final int length = path.length();
            if (length != 0)
            {
                // Make sure the path ends with a '/' character.
                result = path.charAt(length - 1) == '/' ? path : path + '/';
            }
        }
        return result;
    }

    private static String normalizeDomain(String domain)
    {
        String result = null;
        if (domain != null)
        {
            domain = domain.trim();
            if (domain.length() != 0)
            {
                // Locale.US keeps lowercasing independent of the device locale, where some locales
                // map 'I' to a different lowercase letter.
                result = domain.toLowerCase(Locale.US);
            }
        }
        return result;
    }

    private static boolean isPersistentLevel(int level)
    {
        return level == PERSIST_STATE_PERSISTENT;
    }

    private static int booleanToInt(boolean value)
    {
        return value ? 1 : 0;
    }

    private static boolean intToBoolean(int value)
    {
        return value != 0;
    }

    /**
     * Integer division drops the milliseconds: 90,500 ms becomes 90 seconds. Null becomes -1, the
     * value meaning no expiry date.
     */
    private static int dateToSeconds(Date date)
    {
        return date == null ? -1 : (int) (date.getTime() / 1000L);
    }

    private static Date secondsToDate(int seconds)
    {
        // Multiplying by 1000L in long arithmetic avoids int overflow for large second counts; 90
        // becomes 90,000 ms.
        return seconds < 0 ? null : new Date(seconds * 1000L);
    }

    /**
     * Holds cursor positions for the eight selected columns; getColumnIndex returns -1 for a
     * column absent from the query, and persistent is absent.
     */
    private static final class CookieColumnIndexes
    {
        private final int nameColumn;
        private final int domainColumn;
        private final int pathColumn;
        private final int valueColumn;
        private final int commentColumn;
        private final int secureColumn;
        private final int versionColumn;
        private final int expirationColumn;

        CookieColumnIndexes(Cursor cursor)
        {
            nameColumn = cursor.getColumnIndex(COLUMN_NAME);
            domainColumn = cursor.getColumnIndex(COLUMN_DOMAIN);
            pathColumn = cursor.getColumnIndex(COLUMN_PATH);
            valueColumn = cursor.getColumnIndex(COLUMN_VALUE);
            commentColumn = cursor.getColumnIndex(COLUMN_COMMENT);
            secureColumn = cursor.getColumnIndex(COLUMN_SECURE);
            versionColumn = cursor.getColumnIndex(COLUMN_VERSION);
            expirationColumn = cursor.getColumnIndex(COLUMN_EXPIRATION);
        }
    }
}
