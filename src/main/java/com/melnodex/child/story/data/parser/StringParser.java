/*
 * Decodes response bytes to text with the platform default charset and encodes text back the same
 * way. Empty input yields null; parseResponse also runs the text through StringTransformer and
 * wraps it as a status-200 response.
 */
package com.melnodex.child.story.data.parser;

import com.melnodex.core.utils.StringUtils;

import codec.StringTransformer;
import response.ParsedResponse;
import response.ResponseParser;

/**
 * 把返回的字节按字符串解析
 */
public class StringParser implements ResponseParser<String> {
	private static StringParser instance = new StringParser();

	private StringParser() {
	}

	public static StringParser getInstance() {
		return instance;
	}

	@Override
	public ParsedResponse<String> parseResponse(final byte[] input) {
		ParsedResponse<String> response = new ParsedResponse<String>();
		String json = new String(input);
		if (StringUtils.isEmpty(json)) {
			return null;
		}
		// If the transform throws, the untransformed text is kept and still returned.
		try {
			json = StringTransformer.transform(json);
		} catch (Exception e) {
		}
		response.data = json;
		response.message = "";
		response.status = 200;
		return response;
	}

	@Override
	public String parseString(byte[] input) {
		String json = new String(input);
		if (StringUtils.isEmpty(json)) {
			return null;
		}
		return json;
	}

	@Override
	public byte[] toBytes(String object) {
		if (object == null) {
			return null;
		}
		byte[] bytes = null;
		try {
			bytes = object.getBytes();
		} catch (OutOfMemoryError e) {
		}
		return bytes;
	}
}
