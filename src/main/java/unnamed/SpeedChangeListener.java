/*
 * Receives the speed chosen in SpeedPopup and the popup's dismissal.
 */
package unnamed;

public interface SpeedChangeListener {
    void onSpeedChanged(float speed);

    void onDismissed();
}
