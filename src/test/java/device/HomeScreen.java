package device;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The home screen that hosts the app's widgets, for tests that use
 * {@code @Config(shadows = HomeScreen.class)}: Robolectric's widget host (ShadowAppWidgetManager:
 * createWidget, full updates, getViewFor) with what a launcher also does: a partial update is applied
 * to the widget's shown views, and the data-changed notices of its collection views are counted (a
 * launcher then has the list's RemoteViewsFactory reload).
 */
@Implements(AppWidgetManager.class)
public class HomeScreen extends ShadowAppWidgetManager {

    private final Map<String, Integer> dataChanged = new HashMap<>();

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int id : appWidgetIds) {
            partiallyUpdateAppWidget(id, views);
        }
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
        views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
    }

    @Implementation
    protected void notifyAppWidgetViewDataChanged(int[] appWidgetIds, int viewId) {
        for (int id : appWidgetIds) {
            notifyAppWidgetViewDataChanged(id, viewId);
        }
    }

    @Implementation
    protected void notifyAppWidgetViewDataChanged(int appWidgetId, int viewId) {
        dataChanged.merge(appWidgetId + "/" + viewId, 1, Integer::sum);
    }

    /** How often the widget's collection view viewId was told that its data changed. */
    public int dataChangedCount(int appWidgetId, int viewId) {
        return dataChanged.getOrDefault(appWidgetId + "/" + viewId, 0);
    }
}
