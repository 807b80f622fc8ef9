package com.melnodex.child.games.babysong.model;

import java.io.Serializable;

/** A list response whose list is a page object: {"cdnhost":"...","list":{"data":[...],"hasmore":1}}. */
public class BaseListModel2<T> implements Serializable {
    public String cdnhost;
    public ListModel<T> list;

    /** Hook run after parsing; the items need no further decoding. */
    public void decode() {
    }

    /** Prefixes this response's CDN host to the items. */
    public void setCDNHost() {
        if (list != null && cdnhost != null && cdnhost.length() > 0) {
            list.setCDNHost(cdnhost);
        }
    }
}
