/*
 * Settings screen built from R.xml.settings_headers, with a toolbar added above the preference
 * list in onPostCreate, after the framework has laid out its views. The toolbar's back arrow and
 * the home item both finish the activity. From Ice Cream Sandwich on, the toolbar becomes the
 * first child of the list's container. Older releases rebuild the content view and pad the list
 * down under the toolbar. In both cases the children turn transparent over a gradient.
 */
package com.sysatra.lithiumplayer.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sysatra.lithiumplayerlite.R;

import java.util.List;

public abstract class ToolbarPreferenceActivity extends PreferenceActivity {

	/**
	 * Set in onPostCreate and null before then, which is why setToolbarTitle checks for null.
	 */
	private Toolbar toolbar;

    /**
     * Replaces root's background with a vertical linear gradient, dark gray at the top to black at
     * the bottom; children must be transparent for it to show through.
     */
    private void applyGradientBackground(View root) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setColors(new int[]{Color.DKGRAY, Color.BLACK});
        gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        root.setBackground(gradientDrawable);
    }

    public void setToolbarTitle(final CharSequence title) {
		if (toolbar != null) {
			toolbar.setTitle(title);
		}
	}

    @Override
    public boolean isValidFragment(String fragmentName) {
        return true;
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.settings_headers, target);
        if (Build.VERSION.SDK_INT >= 21) {

        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		Toolbar toolbar = (Toolbar) this.findViewById(R.id.my_awesome_toolbar);
        if (toolbar != null) {
			toolbar.setTitle(R.string.settings);
			toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);

			toolbar.setNavigationOnClickListener(new ToolbarFinishListener(this));

		}
    }

	@Override
	public View onCreateView(final String name, final Context context, final AttributeSet attrs) {
		final View view = super.onCreateView(name, context, attrs);
		if (view == null) {
			return null;
		} else {
			return view;
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The home item finishes the activity; any other item returns false without consulting the
		// superclass.
		case android.R.id.home:
			this.finish();
			return true;
		default:
			return false;
		}
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);
		final ViewGroup root;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            // Relies on the framework's preference layout nesting the list three parents below a
            // LinearLayout; any other nesting makes this cast fail.
            root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
            // Inflated against root to get fitting layout parameters but not attached, so it can
            // be added at index 0 above the list.
            toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
            for (int i = 0; i < root.getChildCount(); i++) {
                root.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
            }
            this.applyGradientBackground(root);
            root.addView(toolbar, 0);
        } else {
            root = (ViewGroup) findViewById(android.R.id.content);
            ListView content = (ListView) root.getChildAt(0);
            content.setBackgroundColor(Color.TRANSPARENT);

            // The list is detached and added back first, so the toolbar, added last, is drawn over
            // it.
            root.removeAllViews();
            toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);

            int height;
            TypedValue tv = new TypedValue();
            // Uses the theme's action bar height as the list's top padding. If the attribute is
            // missing, the freshly inflated toolbar has not been measured yet, so getHeight gives
            // 0 and no padding is added.
            if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                height = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            } else {
                height = toolbar.getHeight();
            }

            content.setPadding(0, height, 0, 0);
            applyGradientBackground(root);

            root.addView(content);
            root.addView(toolbar);
        }
	    // The toolbar exists only from here on, so onCreate finds none to give its title and arrow.
	    toolbar.setTitle(R.string.settings);
	    toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
	    toolbar.setNavigationOnClickListener(new InflatedToolbarFinishListener(this));
    }

}
