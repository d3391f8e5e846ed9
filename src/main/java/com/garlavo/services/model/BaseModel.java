/*
 * Empty serializable base type for model classes.
 */
package com.garlavo.services.model;

import java.io.Serializable;

public class BaseModel implements Serializable {

}
