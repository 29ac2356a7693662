package com.mivavel.tools;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * JSON 与 bean 互相转换。JSON 的键就是 bean 的属性名（来自 getter/setter，如 cID、countOfLables、
 * likeOrNot）；嵌套的 bean 和 List 字段按声明的元素类型填充，List 为 ArrayList。
 */
public class JsonTool {

	/**
	 * Unknown keys are skipped, so the server may send more than a bean holds. A bean with no
	 * properties is written as {}.
	 */
	private static final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

	public static String objectToJson(Object object) throws Exception {
		return mapper.writeValueAsString(object);
	}

	/**
	 * Returns null for a body that is not a JSON object of that type (e.g. "fail", "" or null);
	 * it never throws.
	 */
	public static <T> T jsonToObject(String json, Class<T> clazz) {
		try {
			return mapper.readValue(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
