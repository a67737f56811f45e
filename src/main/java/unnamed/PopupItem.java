package unnamed;

/**
 * One entry of an ItemPopupMenu: the action it stands for and its label.
 */
public class PopupItem {

    private final int actionId;
    private final int titleRes;

    public PopupItem(int actionId, int titleRes) {
        this.actionId = actionId;
        this.titleRes = titleRes;
    }

    public int getActionId() {
        return actionId;
    }

    int getTitleRes() {
        return titleRes;
    }
}
