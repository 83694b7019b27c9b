// Stand-in for the SlidingMenu library's fragment activity: the activity's window content is a
// SlidingMenu holding the content view (setContentView) and the menu view (setBehindContentView).
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Builds the SlidingMenu in onCreate, so the content, menu and toggle calls need onCreate to have
 * run first; the first content or menu call makes it the window content, and later calls only swap
 * views.
 */
public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;
    private boolean installed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
    }

    /** Makes the SlidingMenu the window content, once. */
    private SlidingMenu installedMenu() {
        if (!installed) {
            installed = true;
            super.setContentView(slidingMenu);
        }
        return slidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        SlidingMenu menu = installedMenu();
        menu.setContent(getLayoutInflater().inflate(layoutResID, menu, false));
    }

    @Override
    public void setContentView(View view) {
        installedMenu().setContent(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        installedMenu().setContent(view);
    }

    public void setBehindContentView(int layoutResID) {
        SlidingMenu menu = installedMenu();
        menu.setMenu(getLayoutInflater().inflate(layoutResID, menu, false));
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void toggle() {
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
        } else {
            slidingMenu.showMenu();
        }
    }
}
