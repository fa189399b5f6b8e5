// Stand-in for DSBridge's answer channel: a bridge method hands its (possibly later) result to the page
// through it.
package wendu.dsbridge;

public interface CompletionHandler<T> {

    void complete(T retValue);

    void complete();

    void setProgressData(T value);
}
