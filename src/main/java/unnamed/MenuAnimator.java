package unnamed;

import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

import java.lang.reflect.Field;

/**
 * Makes a shown popup menu draw its items' icons, which PopupMenu leaves out by default.
 */
public class MenuAnimator {

    @SuppressWarnings("RestrictedApi")
    public static void apply(PopupMenu popup, boolean showIcons) {
        try {
            Field field = PopupMenu.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            ((MenuPopupHelper) field.get(popup)).setForceShowIcon(showIcons);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
