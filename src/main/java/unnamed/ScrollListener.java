/*
 * Receives scroll-tracking callbacks: session end, vertical direction events and a new greatest
 * scroll percentage.
 */
package unnamed;

import android.os.Bundle;

public interface ScrollListener {

	void onSessionEnded(boolean isMaxDepthSentNow, Bundle scrollBundle);

	void onVerticalScrollEvent(boolean isDirectionUp, Bundle scrollBundle);

	void onGreatestScrollPercentageIncreased(int percentageScrolled, Bundle extras);
}
