package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.PagedList;

import org.json.JSONArray;
import org.json.JSONObject;

import callback.BeanFilter;
import callback.Callback2;

/**
 * Reads a server list page. The items are the array under listKey, or the "data" array of the
 * object there; "hasmore" (1/true) and the page number ("page", "pg" or "curpage") are read from
 * that object or else from the root. A ParserFactory without a CDN host gets the root "cdnhost".
 * Each item can be dropped by the filter or rewritten by the pager (given the root object).
 */
public class ListParser<T> implements ListParser2<T> {

    @Override
    public PagedList<T> parseList(JSONObject object, String listKey, JsonParser<T> parser,
                                  BeanFilter<T> filter, Callback2<T> pager) {
        PagedList<T> list = new PagedList<T>();
        if (object == null) {
            return list;
        }
        JSONObject pageObj = object;
        JSONArray arr = object.optJSONArray(listKey);
        if (arr == null) {
            JSONObject inner = object.optJSONObject(listKey);
            if (inner != null) {
                pageObj = inner;
                arr = inner.optJSONArray("data");
            }
        }
        list.setHasMore(readHasMore(pageObj.has("hasmore") ? pageObj : object));
        list.setCurPage(readPage(pageObj, readPage(object, 0)));
        if (parser instanceof ParserFactory && ((ParserFactory) parser).getCdnHost() == null) {
            parser = (JsonParser<T>) (JsonParser<?>) ParserFactory.create(object.optString("cdnhost", null));
        }
        if (arr == null) {
            return list;
        }
        for (int i = 0; i < arr.length(); i++) {
            JSONObject item = arr.optJSONObject(i);
            T bean = item == null ? null : parser.parse(item);
            if (bean == null || (filter != null && !filter.accept(bean))) {
                continue;
            }
            if (pager != null) {
                bean = pager.onResult(bean, object);
                if (bean == null) {
                    continue;
                }
            }
            list.add(bean);
        }
        return list;
    }

    /** Same as parseList. */
    public PagedList<T> parse(JSONObject object, String listKey, JsonParser<T> parser,
                              BeanFilter<T> filter, Callback2<T> pager) {
        return parseList(object, listKey, parser, filter, pager);
    }

    @Override
    public JSONObject serializeList(PagedList<T> list, JsonParser<T> parser) {
        JSONObject obj = JsonListHelper.serializeList(list, parser);
        try {
            obj.put("hasmore", list.HasMore() ? 1 : 0);
            obj.put("page", list.getCurPage());
        } catch (Exception e) {
            // keys are constant; cannot fail
        }
        return obj;
    }

    private static boolean readHasMore(JSONObject o) {
        Object v = o.opt("hasmore");
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return o.optInt("hasmore", 0) == 1;
    }

    private static int readPage(JSONObject o, int def) {
        for (String k : new String[]{"page", "pg", "curpage"}) {
            if (o.has(k)) {
                return o.optInt(k, def);
            }
        }
        return def;
    }
}
