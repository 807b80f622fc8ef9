package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.PagedList;

import org.json.JSONObject;

import callback.BeanFilter;
import callback.Callback2;

/**
 * Implementations turn a named JSON array into a filtered, paged list, and serialize a list back
 * to JSON.
 */
public interface ListParser2<T> {
	/**
	 * 解析一个列表
	 * <br>
	 * 分页、过滤
	 * @param object 要转化的对象
	 * @param listKey 取列表的key
	 * @param parser 获取主对象的方法
	 * @param filter 过滤方法
	 * @param pager 分页器
	 * @return 列表
	 */
	public PagedList<T> parseList(JSONObject object, String listKey, JsonParser<T> parser, BeanFilter<T> filter, Callback2<T> pager);

	/**
	 * 序列化一个对象列表
	 * @param list 列表
	 * @param parser 单个对象的parser
	 * @return 列表json
	 */
	public JSONObject serializeList(PagedList<T> list, JsonParser<T> parser);
}
