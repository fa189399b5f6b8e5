package com.zaldenia.sdk.model.fb;

/**
 * One entry of an activity list, with the fields the server sends for a Facebook activity.
 */
public class ActivityBean {
    private int id;
    private String type;
    private int status;
    private String pageId;
    private String url;
}
