/*
 * Empty serializable base type that declares no fields or methods of its own.
 */
package com.renvebex.koshergator.common.models;

import java.io.Serializable;

public class BaseItem implements Serializable {

}
