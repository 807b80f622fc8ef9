package com.melnodex.child.story.ui.adapter.ViewParser;

/**
 * Fills a row's view holder with an item.
 */
public interface ItemBinder<T extends ItemViewParser, D> {
    void bindItem(T viewHolder, D item, int position);
}
