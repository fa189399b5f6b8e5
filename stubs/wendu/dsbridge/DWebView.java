// Stand-in for the DSBridge web view: a WebView whose Java objects are exposed to the page by namespace.
// Objects are kept by namespace ("" for null) and added with addJavascriptInterface, under the
// namespace name, or "_dsbridge" for the null namespace.
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {

    private final Map<String, Object> javascriptObjects = new HashMap<>();

    public DWebView(Context context) {
        super(context);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addJavascriptObject(Object obj, String namespace) {
        if (obj == null) return;
        javascriptObjects.put(namespace == null ? "" : namespace, obj);
        addJavascriptInterface(obj, namespace == null ? "_dsbridge" : namespace);
    }

    public Object getJavascriptObject(String namespace) {
        return javascriptObjects.get(namespace == null ? "" : namespace);
    }
}
