/*
 * Three callbacks: show a loading dialog, dismiss it, and reset.
 */
package listeners;

/**
 * The steps a fragment hands to its activity: the next step, the previous one, and a refresh.
 */
public interface StateListener {
    void onDismissLoadingDialog();

    void onReset();

    void onShowLoadingDialog();
}
