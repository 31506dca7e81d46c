/*
 * Holds the data for sharing a check-in picture: picture URL, caption text, caption colour and
 * title. The values are set only through the constructors and read through getters.
 */
package com.lannolix.kailemarket.pojos;

public class ShareCheckinPic {

    private String picurl; //照片URL
    private String pictext; //照片文字
    private String textColor; //文字颜色
    private String title; //标题

    public ShareCheckinPic(String picurl , String pictext , String textColor , String title) {
        super();
        this.picurl = picurl;
        this.pictext = pictext;
        this.textColor = textColor;
        this.title = title;
    }


    /**
     * Used when only the caption and title are known: the URL becomes an empty string and the
     * caption colour defaults to the hex colour string "#FBC02D".
     */
    public ShareCheckinPic(String pictext , String title) {
        super();
        this.picurl = "";
        this.pictext = pictext;
        this.textColor = "#FBC02D";
        this.title = title;
    }

    public String getPicurl() {
        return picurl;
    }

    public String getPictext() {
        return pictext;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getTitle() {
        return title;
    }
}
