// Stand-in for the DSBridge web view: a WebView whose Java objects are exposed to the page by namespace.
// Objects are kept by namespace ("" for null); the view itself is added with addJavascriptInterface,
// under the namespace name, or "_dsbridge" for the null namespace, and the page reaches the objects
// through its call().
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {

    private final Map<String, Object> javascriptObjects = new HashMap<>();

    public DWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    public void addJavascriptObject(Object obj, String namespace) {
        if (obj == null) return;
        javascriptObjects.put(namespace == null ? "" : namespace, obj);
        addJavascriptInterface(this, namespace == null ? "_dsbridge" : namespace);
    }

    public Object getJavascriptObject(String namespace) {
        return javascriptObjects.get(namespace == null ? "" : namespace);
    }

    /**
     * The page's entry: calls the @JavascriptInterface method ("name", or "namespace.name") of the
     * registered object with the JSON argument. A plain method's return value goes back to the
     * page; a method that takes a CompletionHandler answers later by calling the page's function
     * named callback with the value. An unknown method answers null.
     */
    @JavascriptInterface
    public String call(String method, String argument, final String callback) throws JSONException {
        int dot = method.lastIndexOf('.');
        Object target = javascriptObjects.get(dot < 0 ? "" : method.substring(0, dot));
        if (target == null) {
            return null;
        }
        String name = method.substring(dot + 1);
        Object value = new JSONTokener(argument == null ? "null" : argument).nextValue();
        for (Method m : target.getClass().getMethods()) {
            if (!m.getName().equals(name) || !m.isAnnotationPresent(JavascriptInterface.class)) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            Object[] args = types.length == 0 ? new Object[0] : types.length == 1 ? new Object[]{value}
                    : new Object[]{value, new CompletionHandler<Object>() {
                        public void complete(Object retValue) {
                            evaluateJavascript(callback + "(" + JSONObject.quote(String.valueOf(retValue)) + ")", null);
                        }

                        public void complete() {
                            evaluateJavascript(callback + "()", null);
                        }

                        public void setProgressData(Object progress) {
                            complete(progress);
                        }
                    }};
            try {
                Object result = m.invoke(target, args);
                return result == null ? null : String.valueOf(result);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(e.getCause());
            }
        }
        return null;
    }
}
