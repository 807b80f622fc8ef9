package com.melnodex.child.story.ui.adapter.ViewParser;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row view together with its view holder.
 */
public class ParsedView<T extends ItemViewParser> {
    private final View view;
    private final T parser;

    private ParsedView(View view, T parser) {
        this.view = view;
        this.parser = parser;
    }

    public View getView() {
        return view;
    }

    public T getParser() {
        return parser;
    }

    /** Reuses convertView when it was made by the same kind of holder, else makes a new row. */
    public static class ParsedViewBuilder<T extends ItemViewParser> {
        private T parser;

        public ParsedViewBuilder<T> setParser(T parser) {
            this.parser = parser;
            return this;
        }

        @SuppressWarnings("unchecked")
        public ParsedView<T> build(LayoutInflater inflater, View convertView, ViewGroup parent) {
            if (convertView != null && convertView.getTag() != null
                    && convertView.getTag().getClass() == parser.getClass()) {
                return new ParsedView<>(convertView, (T) convertView.getTag());
            }
            T holder = (T) parser.newHolder();
            View view = holder.createView(inflater, parent);
            holder.parse(view);
            view.setTag(holder);
            return new ParsedView<>(view, holder);
        }
    }
}
