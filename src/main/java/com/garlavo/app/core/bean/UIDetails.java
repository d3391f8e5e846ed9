/*
 * Empty marker type that UIEntry.getDetails() returns for an entry's details.
 */
package com.garlavo.app.core.bean;

public interface UIDetails {

}
