/*
 * Keeps one preferences-backed data provider for subclasses, built from the location and key each
 * subclass supplies through getDataUrl and getDataKey. Subclasses must call initDataProvider
 * before readData or loadData. Until then, both calls only log an error and never reach the
 * listener.
 */
package com.garlavo.notification.impl;

import android.content.Context;

import com.garlavo.notification.log.Logger2;
import com.garlavo.notification.log.NotificationLogger;
import com.garlavo.notification.provider.DataProvider;
import com.garlavo.notification.provider.PreferencesDataProvider;

import java.io.Serializable;

public abstract class NotificationImplBase{

    private static Logger2 logger;
    private static Logger2 getLogger(){
        if(logger == null){
            logger = new NotificationLogger(NotificationImplBase.class.getSimpleName());
        }
        return logger;
    }


    protected NotificationImplBase(){

    }



    /**
     * Null until initDataProvider runs, and calling initDataProvider again replaces it.
     */
    private DataProvider dataProvider;
    protected void initDataProvider(Context context){
        dataProvider = new PreferencesDataProvider(context, getDataUrl(), getDataKey(), true);
    }


    protected void readData(DataProvider.ReadListener listener){
        if(dataProvider == null){
            getLogger().error("the data provider is NULL !!!!!!!!!!!!!!!");
        }else {
            dataProvider.readData(listener);
        }
    }

    /**
     * Writes data through the provider's writeData and passes the listener on with it.
     */
    protected void loadData(Serializable data, DataProvider.WriteListener listener){
        if(dataProvider == null){
            getLogger().error("the data provider is NULL !!!!!!!!!!!!!!!");
        }else {
            dataProvider.writeData(data, listener);
        }
    }

    protected abstract String getDataUrl();
    protected abstract String getDataKey();
}
