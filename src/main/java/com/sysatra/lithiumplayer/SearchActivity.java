/*
 * Opens and searches music from outside intents. A VIEW intent whose data is a MediaStore album or
 * artist URI starts the matching loader with the id parsed from the URI. A track URI is inserted
 * into the playback queue and played, and then the activity closes; any other VIEW data just
 * closes it. A SEARCH intent with a non-empty query starts the search loader. Loader ids 12321,
 * 12322 and 12323 map to search, artist and album loaders in onCreateLoader, and their cursor
 * becomes the result list; tapping a row replaces the queue with all results and plays that row.
 */
package com.sysatra.lithiumplayer;

import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;

import com.sysatra.lithiumplayer.activities.BaseMenuActivity;
import com.sysatra.lithiumplayer.adapters.SearchResultAdapter;
import com.sysatra.lithiumplayer.loader.LoaderFactory;
import com.sysatra.lithiumplayer.loader.LoaderType;
import com.sysatra.lithiumplayer.model.MediaCollection;
import com.sysatra.lithiumplayer.model.MediaType;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.playback.MediaStoreQueries;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayer.util.DisplayUtils;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;

public class SearchActivity extends BaseMenuActivity implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

    private SearchResultAdapter adapter;
    private View emptyImage;
    private ListView listView;
    private ProgressBar progressBar;

    /**
     * Matches by substring against the external album, artist and media content URIs in that
     * order, and the first hit wins; null or empty data, or any other URI, gives INVALID.
     */
    private ContentType parseDataType(String dataString) {
        ContentType contentType = ContentType.INVALID;
        if (!TextUtils.isEmpty(dataString)) {
            if (dataString.contains(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI.toString())) {
                contentType = ContentType.ALBUM;
            } else if (dataString.contains(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI.toString())) {
                contentType = ContentType.ARTIST;
            } else if (dataString.contains(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString())) {
                contentType = ContentType.TRACK;
            }
        }
        return contentType;
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String dataString = intent.getDataString();
            ContentType contentType = parseDataType(dataString);
            switch (contentType) {
                case ALBUM:
                    Bundle albumArgs = new Bundle();
                    // ContentUris.parseId reads the last path segment, so a URI ending in /42
                    // yields id 42.
                    albumArgs.putLong(LoaderFactory.KEY_MEDIA_ID, ContentUris.parseId(Uri.parse(dataString)));
                    // initLoader reuses an existing loader with the same id and ignores new
                    // arguments, so the old one is destroyed first to force a load for this URI.
                    if (getSupportLoaderManager().getLoader(12323) != null) {
                        getSupportLoaderManager().destroyLoader(12323);
                    }
                    getSupportLoaderManager().initLoader(12323, albumArgs, this);
                    break;

                case ARTIST:
                    Bundle artistArgs = new Bundle();
                    artistArgs.putLong(LoaderFactory.KEY_MEDIA_ID, ContentUris.parseId(Uri.parse(dataString)));
                    if (getSupportLoaderManager().getLoader(12322) != null) {
                        getSupportLoaderManager().destroyLoader(12322);
                    }
                    getSupportLoaderManager().initLoader(12322, artistArgs, this);
                    break;

                case TRACK:
                    Track track = MediaStoreQueries.getTrackFromUri(this, Uri.parse(dataString));
                    // A track no longer in MediaStore is not queued.
                    if (track == null) {
                        finish();
                        break;
                    }
                    ArrayList tracks = new ArrayList();
                    tracks.add(track);
                    // The queue position is read before the insert and is what playAt receives
                    // afterwards.
                    int position = PlaybackQueue.getPosition();
                    PlaybackQueue.getInstance().insertTracks(tracks);
                    PlaybackQueue.getInstance().playAt(position);
                    finish();
                    break;

                default:
                    // INVALID lands here, closing the activity.
                    finish();
                    break;
            }
        } else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // A null or empty query starts nothing and leaves the activity as it is.
            if (!TextUtils.isEmpty(query)) {
                Bundle bundle = new Bundle();
                bundle.putString(LoaderFactory.KEY_SEARCH_QUERY, query);
                // Same destroy-then-init step as above, so a new query replaces the previous
                // search rather than returning its cached result.
                if (getSupportLoaderManager().getLoader(12321) != null) {
                    getSupportLoaderManager().destroyLoader(12321);
                }
                getSupportLoaderManager().initLoader(12321, bundle, this);
            }
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Runs synchronously inside initLoader, so these views must already be found, which is why
        // onCreate looks them up before calling handleIntent.
        progressBar.setVisibility(View.VISIBLE);
        emptyImage.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        AsyncTaskLoader loader;
        LoaderType loaderType;
        if (id == 12321) {
            loaderType = LoaderType.SEARCH_QUERY;
        } else if (id == 12322) {
            loaderType = LoaderType.SINGLE_ARTIST;
        } else if (id == 12323) {
            loaderType = LoaderType.SINGLE_ALBUM;
        } else {
            // Any other id yields a null loader.
            loaderType = null;
        }
        if (loaderType != null) {
            loader = LoaderFactory.create(this, loaderType, args);
        } else {
            loader = null;
        }
        return loader;
    }

    public void a() {
    }

    public void a(int i) {
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    public void showResults(Loader loader, Cursor cursor) {
        // A null cursor changes no views, so the progress bar stays visible.
        if (cursor != null) {
            progressBar.setVisibility(View.GONE);
            MediaCollection mediaCollection = MediaCollection.fromCursor(cursor, MediaType.TRACK);
            if (mediaCollection != null) {
                adapter = new SearchResultAdapter(this, mediaCollection);
                listView.setVisibility(View.VISIBLE);
                listView.setAdapter(adapter);
            } else {
                emptyImage.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Each of the three loaders is expected to deliver a Cursor, and the cast throws on
        // anything else.
        showResults(loader, (Cursor) data);
    }

    @Override
    protected void setupToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void applyTopFrameInset(View topFrame, boolean statusBarShown) {
        // Ignores both arguments and always applies the inset to the topFrame view, with the
        // status bar treated as hidden.
        super.applyTopFrameInset(findViewById(R.id.topFrame), false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        listView = (ListView) findViewById(R.id.listView1);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        emptyImage = findViewById(R.id.imageView1);
        listView.setFastScrollEnabled(false);
        listView.setOnItemClickListener(this);
        listView.setEmptyView(findViewById(R.id.emptyText));
        listView.setSelector(R.drawable.selector_list);
        listView.setDrawSelectorOnTop(true);
        // Bottom padding grows by the navigation bar height so the last rows can scroll above it.
        listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop(), listView.getPaddingRight(), listView.getPaddingBottom() + DisplayUtils.getNavigationBarHeight(this));
        // Hidden until results arrive. It still takes up layout space.
        findViewById(R.id.emptyText).setVisibility(View.INVISIBLE);
        Intent intent = getIntent();
        // With no intent the activity finishes, but the toolbar setup below still runs.
        if (intent == null) {
            finish();
        } else {
            handleIntent(intent);
        }
        setupToolbar((Toolbar) findViewById(R.id.my_awesome_toolbar));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.search, menu);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_item_search).getActionView();
        if (searchView == null) {
            // A SearchView created here is not attached to the menu item; it is only configured.
            searchView = new SearchView(this);
        }
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setFocusable(true);
        // The flag is added to the existing IME options.
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | searchView.getImeOptions());
        // Expanded straight away and focused so typing can start without tapping the search icon.
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();
        return true;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The bound check ignores clicks on positions past the adapter's count.
        if (adapter != null && adapter.getCount() > position) {
            PlaybackQueue.getInstance().replaceWith(adapter.copyItems(), true);
            // The adapter translates the clicked row position into the index that playAt uses on
            // the copied items.
            PlaybackQueue.getInstance().playAt(adapter.getPositionWithoutHeaders(position));
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is handled directly without setIntent, so getIntent still returns the one
        // the activity started with.
        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The toolbar's up button closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
