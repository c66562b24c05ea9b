package device;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.UserHandle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's search manager for Robolectric (whose own answers no searchable info): the searchable
 * info of an activity is read from its manifest meta-data android.app.searchable, as a device reads it.
 */
@Implements(SearchManager.class)
public class DeviceSearchManager {

    @Implementation
    protected SearchableInfo getSearchableInfo(ComponentName componentName) {
        Context context = RuntimeEnvironment.getApplication();
        try {
            ActivityInfo info = context.getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);
            // An activity that is not in the manifest gives null.
            return SearchableInfo.getActivityMetaData(context, info, UserHandle.myUserId());
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
