/*
 * Asynchronous storage contract: readData hands the stored object to a ReadListener, and writeData
 * reports success through a WriteListener.
 */
package com.garlavo.notification.provider;

import java.io.Serializable;

public interface DataProvider {

    public interface ReadListener {
        void onRead(Object data);
    }

    public interface WriteListener {
        void onWritten(boolean success);
    }

    public void readData(ReadListener readListener);

    public void writeData(Serializable object, WriteListener writeListener);
}
