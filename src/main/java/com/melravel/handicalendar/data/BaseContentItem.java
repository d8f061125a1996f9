/*
 * Describes a serializable content item with an id, name, optional icon, sort order and
 * visibility, which may be a group or a timer.
 */
package com.melravel.handicalendar.data;

import java.io.Serializable;

public interface BaseContentItem extends Serializable{
    final long NO_ID = -1;
    final long NO_GROUP = -1;
    
    long getBaseItemId();
    void setBaseItemId(long baseItemId);
    boolean isGroup();
    boolean isTimer();
    
    String getName();
    String getIcon();
    boolean hasIcon();
    
    int getSortOrder();
    void setSortOrder(int sortOrder);
    boolean isVisible();
    void setVisible(boolean visible);
}
