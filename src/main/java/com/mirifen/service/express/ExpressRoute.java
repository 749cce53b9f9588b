/*
 * Declares a serializable class that has no members.
 */
package com.mirifen.service.express;

import java.io.Serializable;

public class ExpressRoute implements Serializable {
}
