package app.consent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import listeners.StateListener;

/**
 * Forwards steps to the host activity when it implements StateListener: next goes to
 * onDismissLoadingDialog, previous to onReset, refresh to onShowLoadingDialog. Otherwise nothing
 * happens.
 */
public class BaseFragment extends Fragment {

    protected void onNextStep() {
        FragmentActivity a = getActivity();
        if (a instanceof StateListener) {
            ((StateListener)a).onDismissLoadingDialog();
        }
    }

    protected void onPreviousStep() {
        FragmentActivity a = getActivity();
        if (a instanceof StateListener) {
            ((StateListener)a).onReset();
        }
    }

    protected void onRefresh() {
        FragmentActivity a = getActivity();
        if (a instanceof StateListener) {
            ((StateListener)a).onShowLoadingDialog();
        }
    }
}
