package device;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * The home screen that hosts the app's widgets, for tests that use
 * {@code @Config(shadows = HomeScreen.class)}: Robolectric's widget host (ShadowAppWidgetManager:
 * createWidget, full updates, getViewFor) with what a launcher also does: a partial update is applied
 * to the widget's shown views, a list's rows are the RemoteViews of its RemoteViewsFactory, and the
 * data-changed notices of the lists are counted (a launcher then has the factory reload).
 */
@Implements(AppWidgetManager.class)
public class HomeScreen extends ShadowAppWidgetManager {

    /**
     * Keyed by "appWidgetId/viewId".
     */
    private final Map<String, Integer> dataChanged = new HashMap<>();

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int id : appWidgetIds) {
            partiallyUpdateAppWidget(id, views);
        }
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
        // reapply() runs only this update's actions on the views already shown, so views that the
        // update does not touch keep their state.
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
        // Only counted: no factory is reloaded here.
        dataChanged.merge(appWidgetId + "/" + viewId, 1, Integer::sum);
    }

    /**
     * Shows the rows of a widget's list as the home screen does: each row is the factory's
     * RemoteViews for its position, applied in the widget's list view, which is laid out.
     */
    public ListView showList(int appWidgetId, int listViewId, final RemoteViewsService.RemoteViewsFactory factory) {
        // getViewFor only has views for a widget already created and updated.
        ListView list = getViewFor(appWidgetId).findViewById(listViewId);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return factory.getCount();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return factory.getItemId(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews row = factory.getViewAt(position);
                // marked as a list row, as RemoteViewsService hands the rows on
                ReflectionHelpers.callInstanceMethod(row, "addFlags", ReflectionHelpers.ClassParameter.from(int.class,
                        ReflectionHelpers.getStaticField(RemoteViews.class, "FLAG_WIDGET_IS_COLLECTION_CHILD")));
                // convertView is ignored, so every row is a fresh view.
                return row.apply(parent.getContext(), parent);
            }
        });
        View root = getViewFor(appWidgetId);
        // A ListView makes its rows only when measured and laid out. The widget is given an exact
        // 1080 × 1920 size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return list;
    }

    /** How often the widget's collection view viewId was told that its data changed. */
    public int dataChangedCount(int appWidgetId, int viewId) {
        return dataChanged.getOrDefault(appWidgetId + "/" + viewId, 0);
    }
}
