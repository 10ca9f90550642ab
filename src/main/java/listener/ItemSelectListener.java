package listener;

/**
 * Receives the choice made in a bottom list popup (AppUtils.showBottomListPopWindow): the row
 * position, or -1 for the cancel row, with the tag and extra the popup was opened with.
 */
public interface ItemSelectListener {
    void onDialogResult(int which, String tag, Object extra);
}
