package com.melnodex.child.games.babysong.model;

import java.io.Serializable;
import java.util.List;

/** One page of items: {"data":[...],"hasmore":1}. */
public class ListModel<T> implements Serializable {
    public List<T> data;
    public boolean hasmore;

    public boolean hasData() {
        return data != null && !data.isEmpty();
    }

    public boolean isEmpty() {
        return !hasData();
    }

    public T get(int index) {
        return data.get(index);
    }

    /** Prefixes the host to every item that has relative paths. */
    public void setCDNHost(String host) {
        if (data == null) {
            return;
        }
        for (T item : data) {
            if (item instanceof ICDN) {
                ((ICDN) item).setCDNHost(host);
            }
        }
    }
}
