/*
 * A one-method callback with no arguments, so it can be written as a lambda.
 */
package listeners;

/**
 * Told when the user has agreed.
 */
public interface ActionListener {
    void onAgreed();
}
