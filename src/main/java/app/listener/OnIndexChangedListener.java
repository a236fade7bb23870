package app.listener;

/**
 * Called when a gift's tick changes: acknowledged is 1 when ticked, 0 when not.
 */
public interface OnIndexChangedListener {

    public void onIndexChanged(int giftId, int acknowledged);
}
