/*
 * Serializable type with no fields or methods, so its instances carry no state.
 */
package com.mirifen.entity.meishisong;

import java.io.Serializable;

public class Garnish implements Serializable {
}
