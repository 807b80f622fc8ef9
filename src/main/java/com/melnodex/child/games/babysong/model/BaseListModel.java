/*
 * Holds a parsed list response; nothing here prefixes cdnhost, so item image paths stay as parsed.
 */
package com.melnodex.child.games.babysong.model;

import java.io.Serializable;
import java.util.List;

/** A list response: {"cdnhost":"...","hasmore":1,"list":[...]}. */
public class BaseListModel<T> implements Serializable {
    public String cdnhost;
    public boolean hasmore;
    public List<T> list;
}
