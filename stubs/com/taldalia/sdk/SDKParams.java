// Stand-in for the fusion framework host's channel info handed to the plug-in (channel and sub channel ids).
package com.taldalia.sdk;

public class SDKParams {

    private int currChannelId;
    private int subChannelId;

    public int getCurrChannelId() {
        return currChannelId;
    }

    public void setCurrChannelId(int currChannelId) {
        this.currChannelId = currChannelId;
    }

    public int getSubChannelId() {
        return subChannelId;
    }

    public void setSubChannelId(int subChannelId) {
        this.subChannelId = subChannelId;
    }
}
