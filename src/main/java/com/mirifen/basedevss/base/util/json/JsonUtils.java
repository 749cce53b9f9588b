package com.mirifen.basedevss.base.util.json;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

import com.mirifen.basedevss.ServerException;

/**
 * JSON 工具（Jackson 1）
 * <p>
 * Record and RecordSet are written as plain JSON objects and arrays. Unknown properties are
 * ignored when reading into a bean. Malformed JSON throws ServerException.
 */
public class JsonUtils {

	/**
	 * One mapper shared by every call; it is set up only in the static block below, before first
	 * use.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();
	static {
		MAPPER.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// A bean with no properties is written as {} instead of failing.
		MAPPER.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
	}

	/**
	 * 对象转 json
	 * 
	 * @param obj
	 * @param pretty 是否缩进排版
	 * @return
	 */
	public static String toJson(Object obj, boolean pretty) {
		return toJson(obj, pretty, false);
	}

	/**
	 * 对象转 json
	 * 
	 * @param obj
	 * @param pretty 是否缩进排版
	 * @param escapeNonAscii 是否把非 ASCII 字符写成 unicode 转义
	 * @return
	 */
	public static String toJson(Object obj, boolean pretty, boolean escapeNonAscii) {
		try {
			StringWriter w = new StringWriter();
			JsonGenerator g = MAPPER.getJsonFactory().createJsonGenerator(w);
			if (pretty) {
				g.useDefaultPrettyPrinter();
			}
			if (escapeNonAscii) {
				g.enable(JsonGenerator.Feature.ESCAPE_NON_ASCII);
			}
			MAPPER.writeValue(g, obj);
			// Closing the generator flushes what it buffered into w; reading w before this could
			// give cut-off text.
			g.close();
			return w.toString();
		} catch (IOException e) {
			throw new ServerException("JSON write error: " + e.getMessage());
		}
	}

	/**
	 * json 转对象
	 */
	public static <T> T fromJson(String json, Class<T> clazz) {
		try {
			return MAPPER.readValue(json, clazz);
		} catch (IOException e) {
			throw new ServerException("JSON parse error: " + e.getMessage());
		}
	}

	/**
	 * json 数组转对象列表
	 */
	public static <T> List<T> getListByArray(Class<T> clazz, String json) {
		try {
			// The collection type carries the element class, so items come back as clazz rather
			// than as maps.
			return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
		} catch (IOException e) {
			throw new ServerException("JSON parse error: " + e.getMessage());
		}
	}

	/**
	 * json 转树
	 */
	public static JsonNode parse(String json) {
		try {
			return MAPPER.readTree(json);
		} catch (IOException e) {
			throw new ServerException("JSON parse error: " + e.getMessage());
		}
	}

	/**
	 * 生成器没有 codec 时设置，使 writeObject 可写任意对象
	 */
	public static void ensureCodec(JsonGenerator generator) {
		// A codec already on the generator is left as it is.
		if (generator.getCodec() == null) {
			generator.setCodec(MAPPER);
		}
	}
}
