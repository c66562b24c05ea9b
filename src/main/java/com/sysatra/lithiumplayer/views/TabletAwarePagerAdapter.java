package com.sysatra.lithiumplayer.views;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.util.DisplayUtils;

//Extension to PagerAdapter that allows the pager in it to arrange tablet-mode pages
public abstract class TabletAwarePagerAdapter extends FragmentPagerAdapter {

    public TabletAwarePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){

        //get its page
        return getItem(position);

    }

    @Override
    public float getPageWidth(int position){
        float scale = 1f;

        switch (MainApp.deviceType){
            //Show two pages side by side on tablets
            case TABLET:
                // Tablet theme alone is not enough; the device must also be a tablet, otherwise
                // pages stay full width.
                if (DisplayUtils.isTablet(MainApp.getInstance())){
                    scale = 0.5f;
                }
                break;
        }

        return scale;

    }


}
