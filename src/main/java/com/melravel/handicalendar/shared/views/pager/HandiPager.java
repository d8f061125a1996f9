/*
 * Supplies the page views and page count that a HandiPagerView shows through PagerExtender.
 */
package com.melravel.handicalendar.shared.views.pager;

import android.view.View;

public interface HandiPager {

    public View getPage(int pageNbr, View recycledView);

    public int getNbrOfPages();

}
