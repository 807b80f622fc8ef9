package com.melnodex.child.story.data.parser;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melnodex.child.story.data.PagedList;

import callback.BeanFilter;

public class JsonListHelper {

	/**
	 * 把JsonArray通过Parser转化为T的list
	 * <br>
	 * 过滤
	 * 
	 * @param arr
	 *            json数组
	 * @param parser
	 *            解析器
	 * @param filter
	 *            过滤方法
	 * @return 泛型列表
	 */
	public static <T, P extends JsonParser<T>> PagedList<T> parseArray(JSONArray arr, P parser, BeanFilter<T> filter) {
		PagedList<T> beans = new PagedList<T>();
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				try {
					// A non-object element throws and is skipped, so later elements still parse;
					// null parse results are dropped.
					T item = parser.parse(arr.getJSONObject(i));
					if (item != null) {
						// A null filter keeps every non-null item.
						if (filter != null) {
							if (filter.accept(item)) {
								beans.add(item);
							}
						} else {
							beans.add(item);
						}
					}
				} catch (JSONException e) {
				}
			}
		}
		return beans;
	}

	/**
	 * 从一个jsonObject中取出列表键值解析
	 * <br>
	 * 不做分页
	 * 
	 * @param object
	 *            需要解析的JsonObject
	 * @param listKey
	 *            数组的键值
	 * @param parser
	 *            解析器 Json-&gt;Bean
	 * @param filter
	 *            过滤器
	 * @return 范型列表
	 */
	public static <T, P extends JsonParser<T>> PagedList<T> parseNamedList(JSONObject object, String listKey, P parser,
			BeanFilter<T> filter) {
		JSONArray arr = null;
		try {
			// A missing key or non-array value leaves arr null, which yields an empty list, never
			// null. A null object is not caught.
			arr = object.getJSONArray(listKey);
		} catch (JSONException e) {
		}
		return parseArray(arr, parser, filter);
	}

	/**
	 * 从一个jsonObject中取出列表键值解析
	 * <br>
	 * 不做过滤、分页
	 * 
	 * @param object
	 *            需要解析的JsonObject
	 * @param listKey
	 *            数组的键值
	 * @param parser
	 *            解析器 Json-&gt;Bean
	 * @return 范型列表
	 */
	public static <T, P extends JsonParser<T>> PagedList<T> parseNamedListAll(JSONObject object, String listKey, P parser) {
		return parseNamedList(object, listKey, parser, null);
	}

	/**
	 * 把T的list列表，组合为jsonArray序列化出来
	 * <br>
	 * 不做过滤、分页
	 * 
	 * @param list 列表参数
	 * @param parser
	 *            解析器Bean-&gt;Json
	 * @return 列表
	 */
	public static <T, P extends JsonParser<T>> JSONObject serializeList(PagedList<T> list, P parser) {
		JSONObject obj = null;
		JSONArray arr = new JSONArray();
		// The list must not be null. Beans whose serialization is null are left out, so the array
		// can be shorter than the list.
		Iterator<T> beans = list.iterator();
		while (beans.hasNext()) {
			JSONObject beanObj = parser.serialize(beans.next());
			if (beanObj != null) {
				arr.put(beanObj);
			}
		}
		obj = new JSONObject();
		try {
			// The result is always {"list": [...]}, with an empty array for an empty list.
			obj.put("list", arr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
