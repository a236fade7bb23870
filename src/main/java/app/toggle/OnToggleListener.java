/*
 * Callback told whether a toggle is now selected or not.
 */
package app.toggle;

public interface OnToggleListener {

	void onToggle(boolean isSelect);
}
