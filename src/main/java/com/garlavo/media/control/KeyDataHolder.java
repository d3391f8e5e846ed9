/*
 * Serializable holder whose key data is read only through a package-private getter.
 */
package com.garlavo.media.control;

import com.garlavo.media.core.DataType;

import java.io.Serializable;

public class KeyDataHolder implements Serializable {

    private DataType.KeyData keyData;

    DataType.KeyData getKeyData() {
        return keyData;
    }
}
