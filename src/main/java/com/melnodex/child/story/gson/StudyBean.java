package com.melnodex.child.story.gson;

/** A bought study item, as listed by the pay server. */
public class StudyBean {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
