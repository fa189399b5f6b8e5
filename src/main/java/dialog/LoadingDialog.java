/*
 * Inflates sp_dialog_loading in a title-less dialog with the SDK's transparent, dimmed style.
 */
package dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.zaldenia.sdk.R;

/**
 * The spinner shown while a request runs; not cancelable unless setCancelable(true).
 */
public class LoadingDialog extends DialogFragment {

    public LoadingDialog() {
        setCancelable(false);
        setStyle(STYLE_NO_TITLE, R.style.QGTransparentbackgroundDimEnabled);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sp_dialog_loading, container, false);
    }

    @Override
    public void dismiss() {
        // Dismissing does nothing when no fragment manager is attached. Otherwise it dismisses
        // without throwing, even after state was saved.
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }
}
