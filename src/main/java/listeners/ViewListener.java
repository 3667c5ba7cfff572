package listeners;

import com.nifcloud.mbaas.core.NCMBException;

/**
 * Told when push registration is needed (onRelease) and when it has finished (onBind).
 */
public interface ViewListener {
    void onBind(NCMBException exception);

    void onRelease();
}
