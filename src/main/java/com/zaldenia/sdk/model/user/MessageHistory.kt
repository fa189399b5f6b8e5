/*
 * Shows the stored messages for the current app as a fixed list. On setup it reads every message
 * row for the configured app ID from the local database and hands them to MessageHistoryAdapter.
 * It then turns off pull-to-refresh and load-more, so the screen shows one snapshot taken when it
 * opens. The back button closes it through ActivityStack.
 */
package com.zaldenia.sdk.model.user

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import message.MessageItem
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.model.CommonPresenter
import util.ActivityStack
import app.ui.MessageHistoryAdapter

class MessageHistory : CommonActivity<CommonPresenter>() {
    lateinit var backButton : ImageView
    lateinit var messageList: XRecyclerView
    override fun getLayoutViewId(): Any {
        return R.layout.message_history_activity
    }

    override fun baseInit() {
        backButton= findViewById(R.id.fl_back)
        messageList = findViewById(R.id.message_list)
        setListener(backButton)
        // Read once during setup, so messages stored while the screen is open appear only the next
        // time it is opened.
        val msgList: List<MessageItem> =  SPGameSdk.GAME_SDK.getDb().messageDao().getMessages(ConfigManager.CONFIG_MANAGER.getSdkParam().getmAppID())
        messageList.layoutManager = LinearLayoutManager(this)
        val adapter = MessageHistoryAdapter(this, msgList)
        messageList.adapter = adapter
        messageList.setLoadingMoreEnabled(false)
        messageList.setPullRefreshEnabled(false)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.fl_back -> ActivityStack.getInstance().finishActivity(this)
        }
    }

    override fun subscribeEvent(`object`: Any?) {
    }

    override fun createPresenter(): CommonPresenter { return CommonPresenter(this,this)}
}
