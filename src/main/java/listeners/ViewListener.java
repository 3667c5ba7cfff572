/*
 * Two callbacks around push registration; onInitializeFinish carries an NCMBException argument
 * from the push SDK.
 */
package listeners;

import com.nifcloud.mbaas.core.NCMBException;

/**
 * Told when push registration is needed (onInitializeStart) and when it has finished
 * (onInitializeFinish).
 */
public interface ViewListener {
    void onInitializeFinish(NCMBException exception);

    void onInitializeStart();
}
