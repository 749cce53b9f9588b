/*
 * Holds a target class and converts one string value into that type.
 */
package com.mirifen.repertory.channel.utils.sql;

abstract class Handler<T> {
	Class<T> clazz;
	Handler(Class<T> clazz){
		this.clazz = clazz;
	}

	abstract T handle(String value);
}
