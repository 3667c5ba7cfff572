/*
 * A one-method callback with no arguments for the agree choice.
 */
package callbacks;

public interface AgreeListener {
    void onAgree();
}
