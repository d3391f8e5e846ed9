/*
 * Declares cell type codes 0, 1 and 2 and a type() method reporting one.
 */
package com.garlavo.app.core.bean;

public interface UICell {

    /**
     * Dynamic leads
     */
    int TYPE_DYNAMIC_LEADS = 0;

    /**
     * News
     */
    int TYPE_NEWS = 1;

    /**
     * Game
     */
    int TYPE_GAME = 2;


    int type();

}
