package com.garlavo.common.net.cookie;

import org.apache.http.cookie.Cookie;

/**
 * Decides how a cookie is stored: 0 drops it, 2 saves it as persistent, any other value saves it
 * for the session only.
 */
public interface CookieScorer {

    /**
     * Any value other than 0 and 2, negatives included, keeps the cookie for the session only.
     */
    int score(Cookie cookie);
}
