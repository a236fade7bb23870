package app.listener;

/**
 * Called when the selected index moves from oldIndex to newIndex.
 */
public interface OnIndexChangedListener {

    public void onIndexChanged(int oldIndex, int newIndex);
}
