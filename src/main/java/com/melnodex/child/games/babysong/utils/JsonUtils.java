/*
 * Converts JSON response text into model objects with fastjson. The simple helpers parse a whole
 * string or the value under one key. The model parsers first read into generic wrappers, then turn
 * each nested list back into text and parse it again with the concrete element class, since the
 * type variable inside the TypeReference gives fastjson no element type. Most model parsers then
 * call setCDNHost on the result.
 */
package com.melnodex.child.games.babysong.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.melnodex.child.games.babysong.model.BaseListModel;
import com.melnodex.child.games.babysong.model.BaseListModel2;
import com.melnodex.child.games.babysong.model.BaseModel;
import com.melnodex.child.games.babysong.model.ListModel;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils {

    public static String getStringValue(String s, String key) {
        JSONObject jsonObject = JSON.parseObject(s);
        return jsonObject.getString(key);
    }

    public static <T> T getObject(String s, Class<T> clazz) {
        return JSON.parseObject(s, clazz);
    }

    public static <T> List<T> getObjects(String s, Class<T> clazz) {
        return JSON.parseArray(s, clazz);
    }

    public static <T> T getObject(String s, String key, Class<T> clazz) {
        JSONObject jsonObject = JSON.parseObject(s);
        T ent = jsonObject.getObject(key, clazz);
        return ent;
    }

    public static <T> List<T> getObjects(String s, String key, Class<T> clazz) {

        JSONObject jsonObject = JSON.parseObject(s);
        String ss = jsonObject.getString(key);
        return JSON.parseArray(ss, clazz);

    }

    public static <T> BaseListModel<T> getBaseListModel(String s, Class<T> clazz) {
        BaseListModel<T> baseListModel = JSON.parseObject(s, new TypeReference<BaseListModel<T>>() {
        });
        //  需要再次解析
        List<T> dataList = JSON.parseArray(baseListModel.list.toString(), clazz);
        baseListModel.list = dataList;
        return baseListModel;
    }

    /**
     * 解析json到model中
     *
     * @param s     响应的字符串
     * @param clazz 转换成的类型
     * @param <T>   前向方法传来的类型
     */
    @SuppressWarnings("unchecked")
    public static <T> BaseListModel2<T> parseBaseListModel(String s, Class<T> clazz) {
        BaseListModel2<T> baseListModel = JSON.parseObject(s, new TypeReference<BaseListModel2<T>>() {
        });
        // Only a present, non-empty list is re-parsed. When parseArray returns null the data
        // becomes an empty list, so whenever list exists its data is non-null.
        if (baseListModel.list != null && !baseListModel.list.isEmpty()) {
            List<T> dataList = JSON.parseArray(baseListModel.list.data.toString(), clazz);
            if (dataList == null) {
                baseListModel.list.data = new ArrayList<T>();
            } else {
                baseListModel.list.data = dataList;
            }

        }
        // decode and setCDNHost run on every result, including one whose list was absent or empty,
        // and only after the data has its concrete type.
        baseListModel.decode();
        baseListModel.setCDNHost();
        return baseListModel;
    }

    public static <N, L> BaseModel<N, L> parseBaseModel(String s, Class<N> navClass, Class<L> listClass) {
        BaseModel<N, L> baseModel = JSON.parseObject(s, new TypeReference<BaseModel<N, L>>() {
        });
        // list and nav are each re-parsed into their own classes. parseListModel turns missing
        // parts into empty lists.
        baseModel.list = parseListModel(baseModel.list, listClass);
        baseModel.nav = parseListModel(baseModel.nav, navClass);
        baseModel.setCDNHost(baseModel.cdnhost);
        return baseModel;
    }

    // 只解析了nav
    public static <N> ListModel<N> parseNavMode(String s, Class<N> navClass,String host) {
        // Unlike parseBaseModel, the CDN host comes from the host argument rather than the
        // payload, and a null parse result is returned as null.
        ListModel<N> baseModel = JSON.parseObject(s, new TypeReference<ListModel<N>>() {
        });
        if (baseModel != null && baseModel.data != null) {
            baseModel.data = JSON.parseArray(baseModel.data.toString(), navClass);
        }
        if (baseModel != null) {
            baseModel.setCDNHost(host);
        }
        return baseModel;
    }


    public static <N, L> BaseModel<N, L> parseBaseModel(String s, Class<L> listClass) {
        BaseModel<N, L> baseModel = JSON.parseObject(s, new TypeReference<BaseModel<N, L>>() {
        });
        // Only list is typed here; nav stays as fastjson produced it in the first pass.
        baseModel.list = parseListModel(baseModel.list, listClass);
        baseModel.setCDNHost(baseModel.cdnhost);
        return baseModel;
    }

    /**
     * Never returns null: a missing model becomes a new ListModel and missing data an empty list,
     * which prints as [] and re-parses to an empty list of clazz.
     */
    public static <T> ListModel<T> parseListModel(ListModel baseListModel, Class<T> clazz) {
        if (baseListModel == null) {
            baseListModel = new ListModel<>();
        }

        if (baseListModel.data == null) {
            baseListModel.data = new ArrayList<T>();
        }
        if (baseListModel != null && baseListModel.data != null) {
            //  需要再次解析
            baseListModel.data = JSON.parseArray(baseListModel.data.toString(), clazz);
        }

        return baseListModel;
    }
}
