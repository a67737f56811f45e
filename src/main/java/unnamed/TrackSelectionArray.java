/*
 * Fixed-length wrapper over an array of TrackSelection, compared element by element with
 * Arrays.equals, whose hash is computed lazily and cached.
 */
package unnamed;

import com.google.android.exoplayer2.trackselection.TrackSelection;

import java.util.Arrays;

public final class TrackSelectionArray {
    public final int length;
    private final TrackSelection[] formats;
    private int cachedHash;

    public TrackSelectionArray(TrackSelection... selections) {
        // The varargs array is stored as given, not copied.
        this.formats = selections;
        this.length = selections.length;
    }

    public TrackSelection getFormat(int index) {
        return this.formats[index];
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other != null && TrackSelectionArray.class == other.getClass()) {
            TrackSelectionArray that = (TrackSelectionArray) other;
            return Arrays.equals(this.formats, that.formats);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Zero means the hash is not yet computed; if 31*17 plus the array hash is itself 0, it is
        // recomputed on every call.
        if (this.cachedHash == 0) {
            int result = 17;
            result = 31 * result + Arrays.hashCode(this.formats);
            this.cachedHash = result;
        }

        return this.cachedHash;
    }
}
