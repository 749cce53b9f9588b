package com.mirifen.basedevss.base.util.json;

import org.codehaus.jackson.JsonGenerator;

/**
 * Names selects which fields to write.
 */
public interface Jsonable {

	/**
	 * 生成 json
	 * 
	 * @param generator
	 * @param names
	 */
	void generateJson(JsonGenerator generator, String[] names);

}
