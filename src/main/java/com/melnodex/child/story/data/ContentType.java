package com.melnodex.child.story.data;

/** Display styles of a content node (CommonBean.style). */
public enum ContentType {
    CARTOON(21);

    private final int style;

    ContentType(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }
}
