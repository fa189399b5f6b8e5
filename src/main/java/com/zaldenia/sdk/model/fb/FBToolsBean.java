package com.zaldenia.sdk.model.fb;

/**
 * One Facebook activity as the server lists it: type "1" share, "2" like, "3" invite; status 0
 * open, 1 done, 2 awarded.
 */
public class FBToolsBean {
    private int id;
    private String type;
    private int status;
    private String pageId;
    private String url;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getPageId() {
        return pageId;
    }

    public String getUrl() {
        return url;
    }
}
