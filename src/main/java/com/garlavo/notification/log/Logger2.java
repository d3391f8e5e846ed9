/*
 * A minimal logging contract with a plain-message form and an argument-taking form for each of
 * info, warn and error.
 */
package com.garlavo.notification.log;

public interface Logger2
{
    void info(String message);
    void info(String message, Object... args);

    void warn(String message);
    void warn(String message, Object... args);

    void error(String message, Object... args);
    void error(String message);
}
