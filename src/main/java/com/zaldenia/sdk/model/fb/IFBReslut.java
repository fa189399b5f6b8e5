package com.zaldenia.sdk.model.fb;

import java.util.List;

/**
 * Results of the Facebook activities: the failures of share, like, invite and award, and the
 * activity list.
 */
public interface IFBReslut {

    void reslutFacebookShareFail();

    void relutFacebookLikeFail();

    void reslutFacebookInviteFail();

    void reslutActivityList(List<ActivityBean> activityBeen);

    void reslutFBData(List<FBToolsBean> myDatas);

    void reslutAwardFail();
}
