/*
 * Checks the update flow that SPGameSdk.init starts. initWith writes version_name and
 * download_link into the shared server's init config and starts a fresh game. When the version is
 * newer and a link is present, the SDK opens UpdateNoticeActivity. Clicking update now starts
 * UpdateDownloadActivity for a link on the server, or opens a Play Store page for other links.
 * resetConfig puts the version back to 1.0.0 with no link after each test.
 */
package update;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.taldalia.sdk.LuZhuUser;
import com.taldalia.sdk.TaldaLiaSDK;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.model.update.UpdateDownloadActivity;
import com.zaldenia.sdk.model.update.UpdateNoticeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import sdktest.SdkRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update notice SPGameSdk.init shows for a newer version, and the download it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateNoticeTest {

    @After
    public void resetConfig() {
        // The init config is shared by all tests, so these values must be reset or later inits
        // would show the notice.
        SdkRule.server().initConfig().addProperty("version_name", "1.0.0");
        SdkRule.server().initConfig().addProperty("download_link", "");
    }

    private static Activity initWith(String version, String link) {
        SdkRule.server().initConfig().addProperty("version_name", version);
        SdkRule.server().initConfig().addProperty("download_link", link);
        Activity game = SdkRule.gameActivity();
        new LuZhuUser(game);
        SdkRule.await(() -> TaldaLiaSDK.getInstance().records.contains("onResult 1 init success"));
        return game;
    }

    private static UpdateNoticeActivity updateNow(String link) {
        // 1.0.10 against the configured 1.0.0 counts as newer, so the notice is expected to start
        // from the game activity.
        UpdateNoticeActivity notice = SdkRule.startNext(initWith("1.0.10", link), UpdateNoticeActivity.class);
        notice.findViewById(R.id.sp_btn_update_now).performClick();
        return notice;
    }

    @Test
    public void updateNowDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        UpdateNoticeActivity notice = updateNow(SdkRule.server().baseUrl() + "/download/game.apk");
        // The notice finishes itself once the update starts.
        assertTrue(notice.isFinishing());
        UpdateDownloadActivity download = SdkRule.startNext(notice, UpdateDownloadActivity.class);
        // The download runs in the background; the wait ends when the install intent has been
        // started.
        SdkRule.await(() -> shadowOf(download).peekNextStartedActivity() != null);
        Intent install = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(UpdateDownloadActivity.APK_TYPE, install.getType());
        // The installer intent's data is a content URI, and reading it through the resolver checks
        // that the saved file holds the full download.
        byte[] apk = download.getContentResolver().openInputStream(install.getData()).readAllBytes();
        assertEquals(1024, apk.length);
        assertEquals((byte) 255, apk[255]);
    }

    @Test
    public void otherLinkOpensTheStorePage() {
        String store = "https://play.google.com/store/apps/details?id=com.example.game";
        UpdateNoticeActivity notice = updateNow(store);
        Intent intent = shadowOf(notice).getNextStartedActivity();
        assertEquals(store, intent.getDataString());
        // The intent is aimed at the Play Store app's package, not at any browser.
        assertEquals("com.android.vending", intent.getPackage());
    }

    @Test
    public void noNoticeForTheSameVersionOrWithoutALink() {
        // The same version with a link, and a newer version with an empty link, both start no
        // activity.
        assertNull(shadowOf(initWith("1.0.0", SdkRule.server().baseUrl() + "/download/game.apk")).getNextStartedActivity());
        assertNull(shadowOf(initWith("2.0", "")).getNextStartedActivity());
    }

    @Test
    public void failedDownloadSaysSo() {
        // Nothing answers at this address, so the download fails; the status text then shows the
        // failure string and no installer intent is started.
        UpdateNoticeActivity notice = updateNow("http://127.0.0.1:1/game.apk");
        UpdateDownloadActivity download = SdkRule.startNext(notice, UpdateDownloadActivity.class);
        TextView status = download.findViewById(R.id.update_status);
        SdkRule.await(() -> download.getString(R.string.sp_update_download_failed).contentEquals(status.getText()));
        assertNull(shadowOf(download).getNextStartedActivity());
    }
}
