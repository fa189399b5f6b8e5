/*
 * Shows an update notice whose button either opens the in-app download screen or sends the user to
 * a store link, depending on the download_link string in the fragment's arguments.
 */
package update

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.common.util.IntentTool
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.update.UpdateDownloadActivity

import util.ActivityStack

/***********
 * 更新提示
 */
class UpdateNoticeFragment(): CommonFragment<CommonPresenter>() {

    lateinit var bundle: Bundle
    lateinit var updateNowButton:TextView
    override fun getLayoutViewId(): Int {
        return R.layout.sp_dialog_update
    }
    override fun baseInit() {
        updateNowButton=rootView.findViewById(R.id.sp_btn_update_now)
        // Arguments must be set before baseInit runs, and the same bundle is later forwarded to
        // UpdateDownloadActivity.
        bundle = arguments!!
        setListener(updateNowButton)
    }

    override fun openNetUpdateData() {
    }
    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id){
            R.id.sp_btn_update_now-> {
                var url =bundle.getString("download_link")
                // An apk link is downloaded in-app, anything else goes to the store page
                val apkIndex = url!!.indexOf("apk")
                if (apkIndex>0){
                    IntentTool.setBundleIntent(getContext(), UpdateDownloadActivity::class.java,bundle)
                    // Only the download path closes the hosting activity; the store path leaves
                    // the notice open.
                    ActivityStack.getInstance().finishActivity(activity)
                }else{
                    IntentTool.doGooglePlayStoreUrl(context,bundle.getString("download_link"))
                }

            }
            else->{
            }
        }
    }

    override fun createPresenter(): CommonPresenter? {
        return null
    }


}
