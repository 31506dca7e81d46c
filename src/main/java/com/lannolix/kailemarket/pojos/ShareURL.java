/*
 * Holds a link share: target URL, title, description and thumbnail URL, set once by the
 * constructor and read through getters. No null checks are made, so any field may be null.
 */
package com.lannolix.kailemarket.pojos;

public class ShareURL {

    private String url;
    private String title;
    private String descrip;
    private String thumbUrl;

    public ShareURL(String url , String title , String descrip , String thumbUrl) {
        super();
        this.url = url;
        this.title = title;
        this.descrip = descrip;
        this.thumbUrl = thumbUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescrip() {
        return descrip;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
