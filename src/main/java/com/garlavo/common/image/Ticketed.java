/*
 * Exposes the LoadTicket that governs an object's image loads.
 */
package com.garlavo.common.image;

public interface Ticketed {

	LoadTicket getTicket();

}
