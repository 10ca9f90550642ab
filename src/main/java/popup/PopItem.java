package popup;

import com.melsabex.assistant.dadapter.common.DataItem;

/**
 * One row of the bottom popup list; -1 in a resource field means none.
 */
public class PopItem extends DataItem {
    public String text;
    public int bgRes = -1;
    public int leftIconRes = -1;
    public int rightIconRes = -1;
    public int textColorRes = -1;
    public int textSize = -1;
}
