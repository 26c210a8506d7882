/* Stand-in for the Facebook SDK's result callback. */
package unnamed;

public interface FacebookCallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
