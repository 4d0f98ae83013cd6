/*
 * Holds a subject's header as public fields: name, description, favourite flag, content type as
 * text, background, item count and posters.
 */
package com.melsadex.join.homed.entity;

public class SubjectInfo extends BaseResponse {
    public String name;
    public String desc;
    public int is_favorite;
    public String contenttype;
    /** Six hex digits, e.g. "1a2b3c". */
    public String background;
    public int subject_num;
    public PosterList poster_list;
}
