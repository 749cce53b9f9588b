/*
 * Empty class with no fields or methods of its own, usable only as a type.
 */
package com.beltabex.service.storage.web.bean;

public class OccupyBean {
}
