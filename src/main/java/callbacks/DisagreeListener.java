/*
 * A one-method callback with no arguments for the disagree choice.
 */
package callbacks;

public interface DisagreeListener {
    void onDisagree();
}
