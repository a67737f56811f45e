/*
 * Interface receiving a Drawable when it is loaded or cleared.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
    public void onDrawableLoaded(Drawable drawable);
    public void onDrawableCleared(Drawable drawable);
}
