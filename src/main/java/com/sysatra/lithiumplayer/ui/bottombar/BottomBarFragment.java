/*
 * Hosts a horizontal row of image buttons that other screens fill, swap, show and hide through
 * static helpers that take the Activity. Each helper finds the fragment through the activity's
 * support fragment manager and does nothing when none is found; setButtons, show and hide also do
 * nothing until onCreateView has set container. The current BottomBarButton list lives in buttons,
 * and pushButtons/popButtons save and restore whole lists on backStack so a screen can replace the
 * bar and later bring the previous set back. Hiding is finished by BottomBarHideListener, which
 * sets the container GONE when the fade-out ends or is cancelled.
 */
package com.sysatra.lithiumplayer.ui.bottombar;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.sysatra.lithiumplayer.activities.BaseMenuActivity;
import com.sysatra.lithiumplayer.group.LibraryTab;
import com.sysatra.lithiumplayer.group.PreservedFragment;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class BottomBarFragment extends PreservedFragment {
    public LinearLayout container;
    public Stack backStack;
    public ArrayList buttons;

    public static void pushButtons(Activity activity) {
        BottomBarFragment bottomBarFragment = findFragment(activity);
        if (bottomBarFragment != null) {
            // Pushes a shallow copy because the next setButtons calls clearButtons, which empties
            // buttons in place; pushing the list itself would leave an empty entry on the stack.
            bottomBarFragment.backStack.push(bottomBarFragment.buttons.clone());
        }
    }

    public static void setButtons(Activity activity, List newButtons) {
        if (activity != null) {
            BottomBarFragment bottomBarFragment = findFragment(activity);
            if (bottomBarFragment != null && bottomBarFragment.container != null) {
                bottomBarFragment.clearButtons();
                Iterator iterator;
                if (newButtons != null) {
                    bottomBarFragment.buttons = new ArrayList(newButtons);
                    // Every added button has weight 1, so a sum equal to the count gives each an
                    // equal share: three buttons give a sum of 3 and each takes a third of the
                    // width, and null entries still count toward the sum though addButton draws
                    // nothing for them.
                    bottomBarFragment.container.setWeightSum(newButtons.size());
                    iterator = bottomBarFragment.buttons.iterator();

                    while (iterator.hasNext()) {
                        BottomBarButton button = (BottomBarButton) iterator.next();
                        bottomBarFragment.addButton(button);
                    }
                } else {
                    bottomBarFragment.container.setWeightSum(0.0F);
                    bottomBarFragment.buttons.clear();
                }

            }
        }
    }

    public static void popButtons(Activity activity) {
        BottomBarFragment bottomBarFragment = findFragment(activity);
        if (bottomBarFragment != null) {
            // Restores the latest pushButtons snapshot, so each pop needs an earlier push:
            // Stack.pop throws on an empty stack.
            setButtons(activity, (ArrayList) bottomBarFragment.backStack.pop());
        }

    }

    public static void show(Activity activity) {
        BottomBarFragment bottomBarFragment = findFragment(activity);
        if (bottomBarFragment != null && bottomBarFragment.container != null) {
            bottomBarFragment.show();
        }
    }

    public static void hide(Activity activity) {
        BottomBarFragment bottomBarFragment = findFragment(activity);
        if (bottomBarFragment != null && bottomBarFragment.container != null) {
            bottomBarFragment.hide();
        }
    }

    private static BottomBarFragment findFragment(Activity activity) {
        BottomBarFragment bottomBarFragment = null;
        if (null != activity) {
            // The cast requires the activity to be a BaseMenuActivity; findFragmentById gives null
            // when no fragment is registered under that id.
            bottomBarFragment = (BottomBarFragment) ((BaseMenuActivity) activity).getSupportFragmentManager().findFragmentById(R.id.bottomBar);
        }
        return bottomBarFragment;
    }

    @Override
    public void enableActionMode() {
    }

    @Override
    public void showTab(LibraryTab tab) {
    }

    public void addButton(BottomBarButton bottomBarButton) {
        if (bottomBarButton != null) {
            // Inflated against container without attaching, so the view is added exactly once by
            // addView below, after its layout params are replaced with a weight of 1.
            ImageButton imageButton = (ImageButton) LayoutInflater.from(this.getActivity()).inflate(R.layout.button_bottom_menu, this.container, false);
            imageButton.setImageResource(bottomBarButton.iconRes);
            imageButton.setOnClickListener(bottomBarButton.clickListener);
            imageButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
            this.container.addView(imageButton);
        }

    }

    @Override
    public void requestRestore() {
    }

    /**
     * Rebuilds the button views from the current list.
     */
    public void refresh() {
        if (this.container != null) {
            this.container.removeAllViews();
            this.container.setWeightSum(this.buttons.size());
            for (Object button : this.buttons) {
                addButton((BottomBarButton) button);
            }
        }
    }

    public void clearButtons() {
        // Needs onCreateView to have run first, because container and buttons are created there.
        this.container.removeAllViews();
        this.buttons.clear();
    }

    public void show() {
        // Cancelling first matters: a running hide's listener sets the container GONE on cancel,
        // and if that happened after setVisibility the bar would stay hidden.
        this.container.animate().cancel();
        this.container.setAlpha(0.0F);
        this.container.setVisibility(View.VISIBLE);
        // The view's animator is shared between calls, so setListener(null) removes the hide
        // listener that may still be attached; otherwise the end of this fade-in would make the
        // bar GONE.
        this.container.animate().alpha(1.0F).setListener(null).setDuration(200L).start();
    }

    public void hide() {
        this.container.setAlpha(1.0F);
        this.container.animate().cancel();
        // Cancelling an earlier hide fires its listener, which sets GONE; the new 200 ms fade then
        // runs and its own listener sets GONE again when it ends.
        this.container.animate().alpha(0.0F).setDuration(200L).setListener(new BottomBarHideListener(this)).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_bar, parent, false);
        this.container = (LinearLayout) view.findViewById(R.id.container);
        this.backStack = new Stack();
        this.buttons = new ArrayList();
        // Starts hidden and fully transparent, so the bar appears only after show() fades it in.
        this.container.setVisibility(View.GONE);
        this.container.setAlpha(0.0F);
        return view;
    }
}
