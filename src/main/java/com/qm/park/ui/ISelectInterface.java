/*
 * Declares a selection contract keyed by string ids: entering select mode, selecting or clearing
 * items one by one or all at once, and deleting the selected ones.
 */
package com.qm.park.ui;

public interface ISelectInterface {
    public boolean isSelected(String id);
    public boolean changeSelected(String id);
    public boolean selectAll();
    public boolean clearSelected();
    public boolean isAllSelected();
    public boolean hasSeleted();
    public boolean deleteSelected();
    public void setSelectMode(boolean isSelectMode);
    public boolean hasData();
    public boolean isSelectMode();
}
