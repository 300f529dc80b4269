/*
 * Pairs a success message and an error string for reporting an outcome.
 */
package unnamed;

public interface TrackerCallback {
    void onSuccess(String message);

    void onFailure(String error);
}
