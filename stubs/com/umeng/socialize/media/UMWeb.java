// Stand-in for the Umeng share SDK (not served by any registry here): the members the app calls.
// The share board shows the title and the thumbnail; url and description go nowhere.
package com.umeng.socialize.media;

public class UMWeb {
    public String title;
    public UMImage thumb;

    public UMWeb(String url) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setDescription(String description) {
    }
}
