package com.mirifen.basedevss.base.util.json;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;

/**
 * Writes JSON straight to the given generator.
 */
public interface JsonGenerateHandler {

	/**
	 * 生成 json
	 * 
	 * @param generator
	 * @throws IOException
	 */
	void generate(JsonGenerator generator) throws IOException;
}
