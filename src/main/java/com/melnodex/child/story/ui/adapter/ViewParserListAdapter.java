/*
 * Generic list adapter that builds each row with a ParsedView around one shared parser, then
 * passes the parser, item and position to bindItem. bindItem does nothing here, so subclasses
 * override it to fill the row. When the list is empty, the built row is returned unbound.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.ui.adapter.ViewParser.ItemBinder;
import com.melnodex.child.story.ui.adapter.ViewParser.ItemViewParser;
import com.melnodex.child.story.ui.adapter.ViewParser.ParsedView;

public class ViewParserListAdapter<T extends ItemViewParser, D> extends BaseListAdapter<D>
        implements ItemBinder<T, D> {
    private T parser;

    public ViewParserListAdapter(Context context, T parser) {
        super(context);
        this.parser = parser;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ParsedView<T> parsedView = new ParsedView.ParsedViewBuilder<T>()
                .setParser(parser).build(inflater, convertView, parent);
        if (items == null || items.size() == 0) {
            return parsedView.getView();
        }
        D bean = getItem(position);
        bindItem(parsedView.getParser(), bean, position);
        return parsedView.getView();
    }

    protected T getParser() {
        return parser;
    }

    /**
     * Left empty; rows stay as the parser built them unless a subclass fills them.
     */
    @Override
    public void bindItem(T viewHolder, D item, int position) {

    }
}
