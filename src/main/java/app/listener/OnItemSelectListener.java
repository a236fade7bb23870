/*
 * Callback receiving the position of a chosen item.
 */
package app.listener;

public interface OnItemSelectListener {
    public void onSelect(int position);
}
