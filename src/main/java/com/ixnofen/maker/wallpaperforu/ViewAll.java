/*
 * Shows one scrolling list of photos collected by fetching web pages with Jsoup and picking image
 * addresses out of them, either for one of ten categories or for a search across four of the
 * sources. The intent's "URL" extra picks what loads: loadFirstPage starts a first-page AsyncTask
 * that refills that category's list and attaches its adapter, and the endless scroll listener's
 * onLoadMore starts the matching paging task, which appends. A search clears dailyUpdated_object
 * and refills it through a chain of four tasks, each started by the one before from onPostExecute
 * and tied to search_number so that a newer search stops the older chain. A confirmed tap on a
 * photo slides up a panel of up to four size buttons; each rewrites the photo's address and passes
 * it to WallpaperForU.CordDownloadManager with a time-stamped file name. The same screen also
 * holds a drawer menu, a search box with stored suggestions and voice input, and an offline banner
 * with retry buttons.
 */
package com.ixnofen.maker.wallpaperforu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnofen.maker.wallpaperforu.menu.MaterialMenuDrawable;
import com.ixnofen.maker.wallpaperforu.menu.MaterialMenuView;
import com.ixnofen.maker.wallpaperforu.object.BeautifulObject;
import com.ixnofen.maker.wallpaperforu.object.BreathtakingObject;
import com.ixnofen.maker.wallpaperforu.object.DailyUpdatedObject;
import com.ixnofen.maker.wallpaperforu.object.FoodiesObject;
import com.ixnofen.maker.wallpaperforu.object.HandPickedObject;
import com.ixnofen.maker.wallpaperforu.object.LandscapeObject;
import com.ixnofen.maker.wallpaperforu.object.PhotographyObject;
import com.ixnofen.maker.wallpaperforu.object.RealisticObject;
import com.ixnofen.maker.wallpaperforu.object.SnapObject;
import com.ixnofen.maker.wallpaperforu.object.SweetObject;
import com.ixnofen.maker.wallpaperforu.progress.NewProgressBar;
import com.ixnofen.maker.wallpaperforu.scrollview.ScrollState;
import com.ixnofen.maker.wallpaperforu.scrollview.ScrollUtils;
import com.ixnofen.maker.wallpaperforu.scrollview.ScrollViewCallbacks;
import com.ixnofen.maker.wallpaperforu.scrollview.ScrollViewRecycler;
import com.ixnofen.maker.wallpaperforu.viewall.adapter.BeautifulAdapter;
import com.ixnofen.maker.wallpaperforu.viewall.adapter.BreathtakingAdapter;
import com.ixnofen.maker.wallpaperforu.viewall.adapter.DailyUpdatedAdapter;
import com.ixnofen.maker.wallpaperforu.viewall.adapter.FoodiesAdapter;
import com.ixnofen.maker.wallpaperforu.viewall.adapter.HandPickedAdapter;
import com.ixnofen.maker.wallpaperforu.viewall.adapter.LandscapeAdapter;
import com.ixnofen.maker.wallpaperforu.viewall.adapter.PhotographyAdapter;
import com.ixnofen.maker.wallpaperforu.viewall.adapter.RealisticAdapter;
import com.ixnofen.maker.wallpaperforu.viewall.adapter.SnapAdapter;
import com.ixnofen.maker.wallpaperforu.viewall.adapter.SweetAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * As a ScrollViewCallbacks, the activity receives scroll motion from view_all_list. Only
 * onUpOrCancelMotionEvent acts on it, sliding the search box out of view on an upward scroll and
 * back in on a downward one.
 */
public class ViewAll extends BaseActivity implements ScrollViewCallbacks {
    /**
     * mRecyclerView, mAdapter and mLayoutManager drive the menu list inside the drawer, not the
     * photo list. The photos go in view_all_list, which has its own layout manager and adapters.
     */
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Opened with Gravity.LEFT when material_menu is tapped. It is closed by any handled menu tap,
     * and by the back button when nothing else is showing.
     */
    DrawerLayout Drawer;
    /**
     * The menu icon is animated to ARROW while the suggestion list is up and back to BURGER
     * whenever the suggestions close, a search starts or a drawer item is handled.
     */
    MaterialMenuView materialMenu;

    /**
     * url holds a category key, "searchimage" while search results are shown, or, until the first
     * load, the raw search term passed in the intent. url2 is the next page's address: onLoadMore
     * sets it just before starting a paging task, and that task reads it in the background.
     */
    String url, url2;
    /**
     * The photo list. A first-page task swaps its adapter for the current category's adapter, and
     * a paging task only notifies the adapter already attached.
     */
    ScrollViewRecycler view_all_list;
    /**
     * There is one adapter per category, each built once in onCreate on the matching backing list
     * below and on view_all_list. Search results use dailyUpdatedAdapter because every search
     * source stores DailyUpdatedObjects.
     */
    DailyUpdatedAdapter dailyUpdatedAdapter;
    RealisticAdapter realisticAdapter;
    LandscapeAdapter landscapeAdapter;
    FoodiesAdapter foodiesAdapter;
    BeautifulAdapter beautifulAdapter;
    BreathtakingAdapter breathtakingAdapter;
    HandPickedAdapter hand_pickedAdapter;
    PhotographyAdapter photographyAdapter;
    SnapAdapter snapAdapter;
    SweetAdapter sweetAdapter;


    /**
     * Every touch on view_all_list is fed to this detector by an item touch listener that never
     * claims the gesture. Its listener opens the description panel on a confirmed single tap.
     */
    GestureDetectorCompat view_all_detector;

    /**
     * Every task shows this bar in onPreExecute and hides it in onPostExecute. In a search chain,
     * each link shows it again as it starts, so it comes and goes once per source.
     */
    NewProgressBar view_all_progress;
    /**
     * image_description_layout is the panel that slides up with the tapped photo and its size
     * buttons. onCreate pushes it 400 dp down, and hideImageDescription returns it there.
     * material_menu is the frame whose tap opens the drawer.
     */
    FrameLayout image_description_layout, material_menu;
    ImageView image_description;
    /**
     * The two buttons trade places as the box changes: any text shows action_empty and hides
     * action_voice, and an empty box does the reverse.
     */
    ImageButton action_voice, action_empty;
    EditText searchText;

    /**
     * searchbox is VISIBLE from the start of a show slide until the end of a hide slide.
     * onUpOrCancelMotionEvent reads that visibility to choose between hiding and showing it.
     */
    RelativeLayout searchbox;
    private View mToolbarView;

    /**
     * One backing list per category. The tasks only clear these instances and add to them, never
     * reassign them, because the adapters below are built on these same lists; they do so in
     * onPostExecute, on the UI thread that the list reads them on. Search results from every source
     * go into dailyUpdated_object.
     */
    List<DailyUpdatedObject> dailyUpdated_object = new ArrayList<>();
    List<RealisticObject> realistic_object = new ArrayList<>();
    List<LandscapeObject> landscape_object = new ArrayList<>();
    List<FoodiesObject> foodies_object = new ArrayList<>();
    List<BeautifulObject> beautiful_object = new ArrayList<>();
    List<BreathtakingObject> breathtaking_object = new ArrayList<>();
    List<HandPickedObject> hand_picked_object = new ArrayList<>();
    List<SnapObject> snap_object = new ArrayList<>();
    List<PhotographyObject> photography_object = new ArrayList<>();
    List<SweetObject> sweet_object = new ArrayList<>();

    /**
     * Each download is named from the moment of the tap. The quoted parts are literal, so a name
     * is the prefix, then year, month, day, 24-hour hour, minute and second joined by dashes, then
     * the .jpeg suffix. Two downloads started in the same second therefore get the same name.
     * Locale.US keeps the digits and separators fixed whatever the device locale. The formatter is
     * used only from click handlers on the UI thread, which matters because a SimpleDateFormat
     * instance is not thread-safe.
     */
    private final DateFormat imagefileFormat = new SimpleDateFormat("'WallpaperForU_'yyyy-MM-dd-HH-mm-ss'.jpeg'", Locale.US);

    TextView refresh;
    /**
     * internet_connect is the offline banner. onCreate, refresh and the delayed Wi-Fi retry each
     * show it when NetworkUtil reports "Not", or hide it and load the first page otherwise.
     */
    LinearLayout internet_connect, wifi, mobile;
    WifiManager wifiManager;

    /**
     * The suggestion list shows the terms SearchDatabase returned when onCreate ran. array_list is
     * read once there and handed to arrayAdapter.
     */
    ListView search_suggestion_list;
    ArrayAdapter arrayAdapter;
    ArrayList array_list;
    SearchDatabase mySearchDatabase;
    /**
     * The current search term. A typed search, a suggestion tap, a voice result, or loadFirstPage
     * with a raw term in url sets it. StartSearchNext reads it again for every later page.
     */
    String query;

    /**
     * NAME, EMAIL and PROFILE go with TITLES and ICONS to RecycleAdapter to build the drawer menu.
     */
    String NAME = "Background For U";
    String EMAIL = "contact@mail.example";
    int PROFILE = R.drawable.ic_launcher;
    /**
     * Search page addresses. StartSearch or StartSearchNext sets them, and the chained search
     * tasks copy them when that call makes the chain.
     */
    String daily_updated_url, daily_updated_url_next, snap_images_url, snap_images_url_next, sweet_image_url, sweet_image_url_next, beautiful_images_url, beautiful_images_url_next;
    /** Counts the searches StartSearch starts. The chains of an earlier search add nothing more. */
    int search_number;
    /**
     * TITLES and ICONS are parallel arrays of seven entries each, passed together to
     * RecycleAdapter. The touch listener below acts on the adapter positions it is given, not on
     * these indices.
     */
    String[] TITLES = {"Favourite", "Share", "Rate this App", "Like Us on Facebook", "Help Us Translate", "Give us Suggestions","About"};
    int[] ICONS = {R.drawable.ic_favourite, R.drawable.ic_share, R.drawable.ic_rate, R.drawable.ic_facebook, R.drawable.ic_translate,R.drawable.ic_suggestion,R.drawable.ic_about};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_all);

        // The "URL" extra picks what loads. A category key picks that category, and any other
        // string is treated by loadFirstPage as a search term.
        url = getIntent().getStringExtra("URL");

        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        internet_connect = (LinearLayout) findViewById(R.id.internet_connect);
        wifi = (LinearLayout) findViewById(R.id.wifi);
        // Enabling Wi-Fi does not connect at once. The click turns the radio on, shows a toast,
        // then after 3000 ms runs the same connectivity check as refresh.
        wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiManager.setWifiEnabled(true);
                Toast.makeText(ViewAll.this, getResources().getString(R.string.refresh_in), Toast.LENGTH_LONG).show();
                // The Handler is made in a click callback on the UI thread, so it posts to the
                // main looper and the delayed Runnable may touch views.
                Handler handler = new Handler();
                // give the connection a moment to come up before retrying
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // NetworkUtil reports "Not" when offline. In that case the banner stays;
                        // otherwise the first page loads again and the banner hides.
                        String network_connect = NetworkUtil.getConnectivityStatusString(ViewAll.this);
                        if (network_connect.equals("Not")){
                            internet_connect.setVisibility(View.VISIBLE);
                        }else{
                            loadFirstPage();
                            internet_connect.setVisibility(View.GONE);
                        }
                    }
                }, 3000);
            }
        });

        mobile = (LinearLayout) findViewById(R.id.mobile);
        mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system wireless settings screen through its action string. Nothing
                // reloads on return; the user taps refresh afterwards.
                Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
                startActivity(intent);
            }
        });
        refresh = (TextView) findViewById(R.id.refresh);
        // Runs the same check as the end of onCreate. Offline keeps the banner and loads nothing;
        // otherwise the current url or search loads from its first page.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String network_connect = NetworkUtil.getConnectivityStatusString(ViewAll.this);
                if (network_connect.equals("Not")){
                    internet_connect.setVisibility(View.VISIBLE);
                }else{
                    loadFirstPage();
                    internet_connect.setVisibility(View.GONE);
                }
            }
        });

        action_voice = (ImageButton) findViewById(R.id.action_voice);
        action_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1 matches the only case in onActivityResult. EXTRA_MAX_RESULTS of 1
                // asks the recognizer for a single candidate, which onActivityResult reads as
                // result.get(0).
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                startActivityForResult(intent, 1);
            }
        });

        action_empty = (ImageButton) findViewById(R.id.action_empty);
        action_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting null empties the box. The TextWatcher then swaps action_empty back to
                // action_voice.
                searchText.setText(null);
            }
        });

        // SearchDatabase keeps past search terms. A typed search and a voice result insert their
        // term; a suggestion tap only reuses one that is already stored.
        mySearchDatabase = new SearchDatabase(this);
        array_list = mySearchDatabase.getAllImageName();
        // Each row inflates the search_suggestion_list layout and puts one string from array_list
        // into its suggestion_text view.
        arrayAdapter = new ArrayAdapter<String>(this, R.layout.search_suggestion_list, R.id.suggestion_text, array_list);
        search_suggestion_list = (ListView) findViewById(R.id.search_suggestion_list);
        search_suggestion_list.setAdapter(arrayAdapter);

        search_suggestion_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The term is read from the tapped row's own text view, not looked up in
                // array_list by index, so it is whatever that row shows.
                TextView suggestion_text = (TextView) view.findViewById(R.id.suggestion_text);
                query = suggestion_text.getText().toString();
                Toast.makeText(getApplicationContext(), query, Toast.LENGTH_SHORT).show();
                // url must become "searchimage" before StartSearch, so that onLoadMore takes its
                // StartSearchNext branch and a photo tap reads dailyUpdated_object.
                url = "searchimage";
                search_suggestion_list.setVisibility(View.GONE);
                materialMenu.animateState(MaterialMenuDrawable.IconState.BURGER);
                // Hides the soft keyboard using the focused view's window token. If there is no
                // focused view, the failure is caught inside closeKeyboard and nothing happens.
                closeKeyboard(ViewAll.this);
                searchText.setText(query);
                searchText.clearFocus();
                StartSearch(query);
            }
        });

        searchbox = (RelativeLayout) findViewById(R.id.searchbox);

        view_all_progress = (NewProgressBar) findViewById(R.id.view_all_progress);

        mRecyclerView = (RecyclerView) findViewById(R.id.RecyclerView);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);

        // Tells RecyclerView that the list's size does not depend on its content, so adapter
        // changes need not re-measure it.
        mRecyclerView.setHasFixedSize(true);

        // The drawer menu's adapter, built from the titles, icons, name, email and profile image.
        // Taps on its rows are handled by the item touch listener further down.
        mAdapter = new RecycleAdapter(TITLES, ICONS, NAME, EMAIL, PROFILE, ViewAll.this);
        mRecyclerView.setAdapter(mAdapter);


        materialMenu = (MaterialMenuView) findViewById(R.id.material_menu_button);

        material_menu = (FrameLayout) findViewById(R.id.material_menu);
        material_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the drawer from the left edge; back or any handled menu item closes it.
                Drawer.openDrawer(Gravity.LEFT);
            }
        });

        searchText = (EditText) findViewById(R.id.searchText);
        // Runs for any editor action, as actionId and event are not checked. It saves the term,
        // closes suggestions and keyboard, then searches. Nothing checks the text, so an empty box
        // is saved and searched too. Returning true consumes the action.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                query = searchText.getText().toString();
                // The term is stored before the search starts, so it is in SearchDatabase even if
                // the fetches fail.
                mySearchDatabase.insertImageName(query);
                search_suggestion_list.setVisibility(View.GONE);
                materialMenu.animateState(MaterialMenuDrawable.IconState.BURGER);
                closeKeyboard(ViewAll.this);
                url = "searchimage";
                searchText.clearFocus();
                // Re-sets the same text after clearing focus. This fires onTextChanged, which
                // keeps action_empty showing for a non-empty term.
                searchText.setText(query);
                StartSearch(query);
                return true;
            }
        });
        // Only onTextChanged acts. It keeps the clear and voice buttons in step with whether the
        // box holds any text.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the box's current content rather than the charSequence argument; both hold
                // the new text at this point.
                CharSequence text = searchText.getText();

                boolean hasText = !TextUtils.isEmpty(text);

                if (hasText) {
                    action_empty.setVisibility(View.VISIBLE);
                    action_voice.setVisibility(View.GONE);
                } else {
                    action_empty.setVisibility(View.GONE);
                    action_voice.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // A tap on the box raises the stored suggestions over the other views and turns the menu
        // icon into an arrow. Back, a suggestion tap or any search hides them again.
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search_suggestion_list.setVisibility(View.VISIBLE);
                search_suggestion_list.bringToFront();
                materialMenu.animateState(MaterialMenuDrawable.IconState.ARROW);

            }
        });
        // Serves only the drawer menu. onSingleTapUp returns true, so onTouchEvent is true only on
        // the up event of a tap. The interceptor below therefore acts once per tap, not on a down
        // or during a drag.
        final GestureDetector gestureDetector = new GestureDetector(ViewAll.this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

        });
        // Dispatches drawer menu taps by the adapter position of the row under the finger. Each
        // handled row closes the drawer and resets the menu icon before its action runs.
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                // findChildViewUnder is null when the touch lands outside every row; then the else
                // branch returns false and RecyclerView handles the event as usual.
                View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (child != null && gestureDetector.onTouchEvent(motionEvent)) {
                    // Row 0 opens a chooser for a plain-text ACTION_SEND addressed to the contact
                    // address. The Throwable catch keeps a failure to start the chooser from
                    // leaving the callback; rows 5 and 6 do the same.
                    if (recyclerView.getChildPosition(child) == 0) {
                        Drawer.closeDrawers();
                        materialMenu.animateState(MaterialMenuDrawable.IconState.BURGER);
                        try {
                            final String email = "contact@mail.example";
                            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            emailIntent.setType("text/plain");
                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
                            ViewAll.this.startActivity(Intent.createChooser(emailIntent, "Sending email..."));
                        } catch (Throwable t) {

                        }
                    }
                    // Row 1 starts the DashBoard activity, leaving this one on the back stack.
                    if (recyclerView.getChildPosition(child) == 1) {
                        Drawer.closeDrawers();
                        materialMenu.animateState(MaterialMenuDrawable.IconState.BURGER);
                        Intent intent = new Intent(ViewAll.this, DashBoard.class);
                        startActivity(intent);
                    }

                    // Row 2 shares the app's store page link as plain text through ACTION_SEND,
                    // without a chooser.
                    if (recyclerView.getChildPosition(child) == 2) {
                        Drawer.closeDrawers();
                        materialMenu.animateState(MaterialMenuDrawable.IconState.BURGER);
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.ixnofen.maker.wallpaperforu&hl=en");
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                    }
                    // Row 3 opens a market: link with ACTION_VIEW. Unlike the email rows, no catch
                    // surrounds this startActivity.
                    if (recyclerView.getChildPosition(child) == 3) {
                        Drawer.closeDrawers();
                        materialMenu.animateState(MaterialMenuDrawable.IconState.BURGER);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixnofen.maker.wallpaperforu"));
                        startActivity(browserIntent);
                    }
                    // Row 4 opens a web page with ACTION_VIEW.
                    if (recyclerView.getChildPosition(child) == 4) {
                        Drawer.closeDrawers();
                        materialMenu.animateState(MaterialMenuDrawable.IconState.BURGER);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage/"));
                        startActivity(browserIntent);
                    }
                    // Row 5 repeats row 0's email chooser.
                    if (recyclerView.getChildPosition(child) == 5) {
                        Drawer.closeDrawers();
                        materialMenu.animateState(MaterialMenuDrawable.IconState.BURGER);
                        try {
                            final String email = "contact@mail.example";
                            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            emailIntent.setType("text/plain");
                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
                            ViewAll.this.startActivity(Intent.createChooser(emailIntent, "Sending email..."));
                        } catch (Throwable t) {

                        }
                    }
                    // Row 6 repeats row 0's email chooser as well.
                    if (recyclerView.getChildPosition(child) == 6) {
                        Drawer.closeDrawers();
                        materialMenu.animateState(MaterialMenuDrawable.IconState.BURGER);
                        try {
                            final String email = "contact@mail.example";
                            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            emailIntent.setType("text/plain");
                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
                            ViewAll.this.startActivity(Intent.createChooser(emailIntent, "Sending email..."));
                        } catch (Throwable t) {

                        }
                    }
                    // Row 7 shows the about layout in a dialog. Its OK button has an empty
                    // listener, so pressing it only dismisses the dialog.
                    if (recyclerView.getChildPosition(child) == 7) {
                        Drawer.closeDrawers();
                        materialMenu.animateState(MaterialMenuDrawable.IconState.BURGER);
                        new AlertDialog.Builder(ViewAll.this)
                                .setView(R.layout.about)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                })
                                .show();
                    }
                    // Returning true claims the rest of this gesture for the listener, whose
                    // onTouchEvent is empty, so a handled tap does no further work in the menu
                    // list.
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        });

        image_description_layout = (FrameLayout) findViewById(R.id.image_description_layout);
        // Starts the panel 400 dp below its place, so the first showImageDescription slides it up
        // from off-screen. At density 2.0 that is 800 px.
        ViewPropertyAnimator.animate(image_description_layout).translationY(dpToPx(400));
        image_description = (ImageView) findViewById(R.id.image_description);


        mToolbarView = findViewById(R.id.start_toolbar);
        // The toolbar background is colorPrimary given an alpha of 0 through
        // ScrollUtils.getColorWithAlpha.
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.colorPrimary)));

        view_all_list = (ScrollViewRecycler) findViewById(R.id.view_all_list);
        // Registers this activity for the scroll callbacks, which drive the search box slide.
        view_all_list.setScrollViewCallbacks(this);

        // The same manager is handed to the endless scroll listener below, which reads it to tell
        // when the end of the list nears.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        view_all_list.setLayoutManager(linearLayoutManager);

        // Builds the tap detector for the photo list, using the inner listener that opens the
        // panel for the tapped photo.
        view_all_detector = new GestureDetectorCompat(this, new ViewAllImagesOnGestureListener());
        view_all_list.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                // Every event reaches the detector, but false is returned so the list keeps
                // scrolling and its rows keep their own touch handling; the detector only watches.
                view_all_detector.onTouchEvent(motionEvent);
                return false;
            }
        });

        // Each adapter holds its backing list object from here on. This is why the tasks change
        // those lists in place instead of assigning new ones.
        dailyUpdatedAdapter = new DailyUpdatedAdapter(this, dailyUpdated_object, view_all_list);
        realisticAdapter = new RealisticAdapter(this, realistic_object, view_all_list);
        landscapeAdapter = new LandscapeAdapter(this, landscape_object, view_all_list);
        foodiesAdapter = new FoodiesAdapter(this, foodies_object, view_all_list);
        beautifulAdapter = new BeautifulAdapter(this, beautiful_object, view_all_list);
        breathtakingAdapter = new BreathtakingAdapter(this, breathtaking_object, view_all_list);
        hand_pickedAdapter = new HandPickedAdapter(this, hand_picked_object, view_all_list);
        photographyAdapter = new PhotographyAdapter(this, photography_object, view_all_list);
        snapAdapter = new SnapAdapter(this, snap_object, view_all_list);
        sweetAdapter = new SweetAdapter(this, sweet_object, view_all_list);

        // EndlessRecyclerViewScrollListener supplies page. Each branch builds that page's address
        // into url2 and then starts the matching append task.
        view_all_list.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Each category builds the page's address from the page number supplied by the
                // listener, then starts its append task. For example, page 2 for "breathtaking"
                // makes the path end in "s2/recent", and for "landscape" in "/page/2". An unknown
                // url value falls through every branch and loads nothing.
                if (url.equals("dailyupdated")) {
                    url2 = "https://www.pexels.com/?page=" + page;
                    new GetDailyUpdatedImages2().execute();
                } else if (url.equals("realistic")) {
                    url2 = "http://realisticshots.com/page/" + page;
                    new GetRealisticImages2().execute();
                } else if (url.equals("landscape")) {
                    url2 = "http://jaymantri.com/page/" + page;
                    new GetLandscapeImages2().execute();
                } else if (url.equals("foodies")) {
                    url2 = "https://foodiesfeed.com/page/" + page + "/";
                    new GetFoodiesImages2().execute();
                } else if (url.equals("beautiful")) {
                    url2 = "http://isorepublic.com/page/" + page + "/";
                    new GetBeautifulImages2().execute();
                } else if (url.equals("breathtaking")) {
                    url2 = "http://kaboompics.com/s" + page + "/recent";
                    new GetBreathtakingImages2().execute();
                } else if (url.equals("snap")) {
                    url2 = "https://stocksnap.io/page-" + page;
                    new GetSnapImages2().execute();
                } else if (url.equals("handpicked")) {
                    url2 = "http://magdeleine.co/license/cc0/page/" + page + "/";
                    new GetHandPickedImages2().execute();
                } else if (url.equals("photography")) {
                    url2 = "http://www.lifeofpix.com/free-high-resolution-photos/page/" + page + "/";
                    new GetPhotographyImages2().execute();
                } else if (url.equals("sweet")) {
                    url2 = "https://picjumbo.com/page/" + page + "/";
                    new GetSweetImages2().execute();
                } else if (url.equals("searchimage")) {
                    // A search pages through all four of its sources at once. StartSearchNext
                    // builds their next-page addresses from query and starts a chain that appends.
                    StartSearchNext(page);
                }

            }
        });
        // The first load waits for this check. When NetworkUtil reports "Not", only the banner
        // shows; any other status hides it and loads.
        String network_connect = NetworkUtil.getConnectivityStatusString(ViewAll.this);
        if (network_connect.equals("Not")){
            internet_connect.setVisibility(View.VISIBLE);
        }else{
            loadFirstPage();
            internet_connect.setVisibility(View.GONE);
        }


    }

    /**
     * Loads the first page for url: the category key picks the first-page task, and "searchimage"
     * searches query again. onCreate's first load, refresh, the Wi-Fi retry and
     * checkInternetConnection call it.
     */
    void loadFirstPage() {
        // Each call makes a new task, since an AsyncTask can execute only once. Repeated refreshes
        // therefore refetch, and each first-page task replaces its list rather than adding to it.
        if (url.equals("dailyupdated")) {
            new GetDailyUpdatedImages().execute();
        } else if (url.equals("realistic")) {
            new GetRealisticImages().execute();
        } else if (url.equals("landscape")) {
            new GetLandscapeImages().execute();
        } else if (url.equals("foodies")) {
            new GetFoodiesImages().execute();
        } else if (url.equals("beautiful")) {
            new GetBeautifulImages().execute();
        } else if (url.equals("breathtaking")) {
            new GetBreathtakingImages().execute();
        } else if (url.equals("snap")) {
            new GetSnapImages().execute();
        } else if (url.equals("handpicked")) {
            new GetHandPickedImages().execute();
        } else if (url.equals("photography")) {
            new GetPhotographyImages().execute();
        } else if (url.equals("sweet")) {
            new GetSweetImages().execute();
        } else if (url.equals("searchimage")) {
            // Reruns the whole chain for query from its first page, which clears the earlier
            // results.
            StartSearch(query);
        } else {
            // Any other value is taken as the search term itself. It becomes query, and url
            // "searchimage", as for a search typed here, so paging and taps follow the results.
            query = url;
            url = "searchimage";
            StartSearch(query);
        }
    }

    @Override
    public void onScrollChanged(int i, boolean b, boolean b2) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (scrollState == ScrollState.UP) {
            if (searchbox.getVisibility() == View.VISIBLE) {
                hideSearchBar();
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (searchbox.getVisibility() == View.GONE) {
                showSearchBar();
            }
        }
    }

    /**
     * Converts with the system display density and truncates toward zero. For example, 400 dp at
     * density 2.0 gives 800 px, and 70 dp at 2.75 gives 192.5, kept as 192.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density);
        return px;
    }

    /**
     * Cancels any running slide first, so only one animation moves the box. It then slides back to
     * translation 0 over 200 ms, becoming VISIBLE as the slide starts so it is seen moving in.
     */
    private void showSearchBar() {
        ViewPropertyAnimator.animate(searchbox).cancel();
        ViewPropertyAnimator.animate(searchbox).translationY(0).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                searchbox.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        }).start();
    }

    private void hideSearchBar() {
        ViewPropertyAnimator.animate(searchbox).cancel();
        // Slides the box up by 70 dp over 200 ms. It turns GONE only when the slide ends, so it is
        // seen leaving. Being GONE then makes the next DOWN choose showSearchBar.
        ViewPropertyAnimator.animate(searchbox).translationY(-dpToPx(70)).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                searchbox.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        }).start();
    }

    /**
     * Cancels any running slide of the panel, then moves it to translation 0 over 200 ms and makes
     * it VISIBLE as it starts. The tap listener also sets it VISIBLE directly.
     */
    private void showImageDescription() {
        ViewPropertyAnimator.animate(image_description_layout).cancel();
        ViewPropertyAnimator.animate(image_description_layout).translationY(0).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                image_description_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        }).start();
    }

    private void hideImageDescription() {
        ViewPropertyAnimator.animate(image_description_layout).cancel();
        // Slides the panel back down by the same 400 dp it started at, then hides it when the
        // slide ends. Until then onBackPressed still sees it as VISIBLE.
        ViewPropertyAnimator.animate(image_description_layout).translationY(dpToPx(400)).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                image_description_layout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        if (image_description_layout.getVisibility() == View.VISIBLE) {
            hideImageDescription();
        }else if (search_suggestion_list.getVisibility() == View.VISIBLE) {
            search_suggestion_list.setVisibility(View.GONE);
            materialMenu.animateState(MaterialMenuDrawable.IconState.BURGER);
        } else if (Drawer.isDrawerOpen(Gravity.START)) {
            Drawer.closeDrawers();

        } else {
            finish();

        }
    }
    /**
     * Static, taking the activity, so it can be called from the listeners. getCurrentFocus is null
     * when no view has focus, and the resulting exception is caught, so the call then does
     * nothing.
     */
    public static void closeKeyboard(ViewAll activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    /**
     * Sets the four search addresses, then starts the first task of the chain: daily-updated,
     * beautiful, snap, sweet. Each task appends to dailyUpdated_object; only the first clears it.
     * For example, the query sea gives ".../search/sea/" for the first source. The query is
     * percent-encoded, so "sea & sky" gives ".../search/sea%20%26%20sky/".
     */
    public void StartSearch(String query) {
        daily_updated_url = "https://www.pexels.com/search/" + Uri.encode(query) + "/";
        beautiful_images_url = "http://isorepublic.com/?s=" + Uri.encode(query);
        snap_images_url = "https://stocksnap.io/search/" + Uri.encode(query) + "/sort/relevance/desc";
        sweet_image_url = "https://picjumbo.com/?s=" + Uri.encode(query);
        search_suggestion_list.setVisibility(View.GONE);
        materialMenu.animateState(MaterialMenuDrawable.IconState.BURGER);
        // The number must change before the chain head is made, because the head and each link it
        // builds copy search_number on construction. The links of an earlier search then see a
        // different number and stop.
        search_number++;
        new StartSearchDailyUpdatedImages().execute();
    }
    /**
     * Called by onLoadMore with the next page number. It rebuilds all four addresses for that page
     * from query; page 2, for example, gives "?page=2" on the first source and "page/2/" paths on
     * the next two. search_number is left alone, so these pages belong to the current search, and
     * the head used appends instead of clearing.
     */
    public void StartSearchNext(int page) {
        daily_updated_url = "https://www.pexels.com/search/" + Uri.encode(query) + "/?page=" + page;
        beautiful_images_url = "http://isorepublic.com/page/" + page + "/?s=" + Uri.encode(query);
        snap_images_url = "https://stocksnap.io/search/" + Uri.encode(query) + "/sort/relevance/desc/page-" + page;
        sweet_image_url = "https://picjumbo.com/page/" + page + "/?s=" + Uri.encode(query);
        new StartSearchDailyUpdatedImages2().execute();
    }

    /**
     * Turns a confirmed single tap on a photo into the description panel. It picks the tapped item
     * from the current category's list and sets the preview and each size button's download
     * address by rewriting that item's stored address.
     */
    private class ViewAllImagesOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            View view = view_all_list.findChildViewUnder(e.getX(), e.getY());
            // position indexes the list of the current category, since each adapter shows its own
            // list. A tap on no photo (view is null) gives NO_POSITION, and opens nothing.
            final int position = view_all_list.getChildPosition(view);
            if (position == RecyclerView.NO_POSITION) {
                return false;
            }
            // The panel is shown before the branches. Search results are DailyUpdatedObjects in
            // dailyUpdated_object, so "searchimage" takes the daily-updated branch.
            showImageDescription();
            if (url.equals("dailyupdated") || url.equals("searchimage")) {
                // Search results from other sources share this branch. String.replace leaves an
                // address without "-medium" unchanged, so for those photos every button downloads
                // the address that is shown.
                final DailyUpdatedObject dailyUpdatedObject = dailyUpdated_object.get(position);
                image_description_layout.setVisibility(View.VISIBLE);
                image_description_layout.bringToFront();
                final String imageUrl = dailyUpdatedObject.geturl();
                Uri uri = Uri.parse(imageUrl);
                Picasso.with(ViewAll.this).load(uri).into(image_description);
                final TextView res_1920x1277 = (TextView) findViewById(R.id.res_1920x1277);
                final TextView res_800x1200 = (TextView) findViewById(R.id.res_800x1200);
                final TextView res_890x592 = (TextView) findViewById(R.id.res_890x592);
                final TextView res_526x350 = (TextView) findViewById(R.id.res_526x350);
                // All four buttons are made visible again because the breathtaking and snap
                // branches hide some of them, and the same views are reused on every tap.
                res_1920x1277.setVisibility(View.VISIBLE);
                res_800x1200.setVisibility(View.VISIBLE);
                res_890x592.setVisibility(View.VISIBLE);
                res_526x350.setVisibility(View.VISIBLE);
                // The listeners are replaced on every tap, so each button always captures the
                // imageUrl of the photo tapped last.
                res_1920x1277.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The stored address is the "-medium" variant. Removing the marker gives
                        // the 1920 download, and a name ending "x-medium.jpg" becomes "x.jpg". The
                        // next buttons use "-portrait" and "-large", and 526 keeps the shown one.
                        String newurl = imageUrl.replace("-medium", "");
                        // Both the id and the file name come from the current moment; the id is in
                        // milliseconds, the name to the second.
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
                    }
                });
                res_800x1200.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newurl = imageUrl.replace("-medium", "-portrait");
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
                    }
                });
                res_890x592.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newurl = imageUrl.replace("-medium", "-large");
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));

                    }
                });
                res_526x350.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(imageUrl, id, imagefileFormat.format(new Date()));

                    }
                });
            } else if (url.equals("realistic")) {
                final RealisticObject realisticobject = realistic_object.get(position);
                image_description_layout.setVisibility(View.VISIBLE);
                image_description_layout.bringToFront();
                // The stored address is the 1280 version; the preview swaps it to 250.jpg. The
                // buttons swap back: 1920 and 800 both give 1280, 890 gives 500, and 526 downloads
                // the 250 preview itself.
                final String imageUrl = realisticobject.geturl().replace("1280.jpg", "250.jpg");
                Uri uri = Uri.parse(imageUrl);
                Picasso.with(ViewAll.this).load(uri).into(image_description);
                final TextView res_1920x1277 = (TextView) findViewById(R.id.res_1920x1277);
                final TextView res_800x1200 = (TextView) findViewById(R.id.res_800x1200);
                final TextView res_890x592 = (TextView) findViewById(R.id.res_890x592);
                final TextView res_526x350 = (TextView) findViewById(R.id.res_526x350);
                res_1920x1277.setVisibility(View.VISIBLE);
                res_800x1200.setVisibility(View.VISIBLE);
                res_890x592.setVisibility(View.VISIBLE);
                res_526x350.setVisibility(View.VISIBLE);
                res_1920x1277.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newurl = imageUrl.replace("250.jpg", "1280.jpg");
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
                    }
                });
                res_800x1200.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newurl = imageUrl.replace("250.jpg", "1280.jpg");
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
                    }
                });
                res_890x592.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newurl = imageUrl.replace("250.jpg", "500.jpg");
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));

                    }
                });
                res_526x350.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(imageUrl, id, imagefileFormat.format(new Date()));

                    }
                });
            } else if (url.equals("landscape")) {
                final LandscapeObject landscapeobject = landscape_object.get(position);
                image_description_layout.setVisibility(View.VISIBLE);
                image_description_layout.bringToFront();
                // The stored address ends in 500.jpg and the preview uses 250.jpg. The buttons
                // give 1280 for both 1920 and 800, 500 for 890, and the 250 preview for 526.
                final String imageUrl = landscapeobject.geturl().replace("500.jpg","250.jpg");
                Uri uri = Uri.parse(imageUrl);
                Picasso.with(ViewAll.this).load(uri).into(image_description);
                final TextView res_1920x1277 = (TextView) findViewById(R.id.res_1920x1277);
                final TextView res_800x1200 = (TextView) findViewById(R.id.res_800x1200);
                final TextView res_890x592 = (TextView) findViewById(R.id.res_890x592);
                final TextView res_526x350 = (TextView) findViewById(R.id.res_526x350);
                res_1920x1277.setVisibility(View.VISIBLE);
                res_800x1200.setVisibility(View.VISIBLE);
                res_890x592.setVisibility(View.VISIBLE);
                res_526x350.setVisibility(View.VISIBLE);
                res_1920x1277.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newurl = imageUrl.replace("250.jpg","1280.jpg" );
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
                    }
                });
                res_800x1200.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newurl = imageUrl.replace("250.jpg","1280.jpg" );
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
                    }
                });
                res_890x592.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newurl = imageUrl.replace("250.jpg","500.jpg" );
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));

                    }
                });
                res_526x350.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(imageUrl, id, imagefileFormat.format(new Date()));

                    }
                });
            } else if (url.equals("foodies")) {
                final FoodiesObject foodiesobject = foodies_object.get(position);
                image_description_layout.setVisibility(View.VISIBLE);
                image_description_layout.bringToFront();
                // The preview is the stored 660x440 address. 1920 drops "-660x440", so
                // "dish-660x440.jpg" becomes "dish.jpg". 800 asks for 1024x683, 890 for 768x512,
                // and 526 downloads the preview unchanged.
                final String imageUrl = foodiesobject.geturl();
                Uri uri = Uri.parse(imageUrl);
                Picasso.with(ViewAll.this).load(uri).into(image_description);
                final TextView res_1920x1277 = (TextView) findViewById(R.id.res_1920x1277);
                final TextView res_800x1200 = (TextView) findViewById(R.id.res_800x1200);
                final TextView res_890x592 = (TextView) findViewById(R.id.res_890x592);
                final TextView res_526x350 = (TextView) findViewById(R.id.res_526x350);
                res_1920x1277.setVisibility(View.VISIBLE);
                res_800x1200.setVisibility(View.VISIBLE);
                res_890x592.setVisibility(View.VISIBLE);
                res_526x350.setVisibility(View.VISIBLE);
                res_1920x1277.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newurl = imageUrl.replace("-660x440.jpg", ".jpg");
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
                    }
                });
                res_800x1200.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newurl = imageUrl.replace("660x440.jpg", "1024x683.jpg");
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
                    }
                });
                res_890x592.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newurl = imageUrl.replace("660x440.jpg", "768x512.jpg");
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));

                    }
                });
                res_526x350.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(imageUrl, id, imagefileFormat.format(new Date()));

                    }
                });
            } else if (url.equals("beautiful")) {
                final BeautifulObject beautifulobject = beautiful_object.get(position);
                image_description_layout.setVisibility(View.VISIBLE);
                image_description_layout.bringToFront();
                // The stored address is the 700x467 size. 1920 swaps in 1500x1000 and 800 swaps in
                // 1040x693; 890 downloads the stored one, and 526 swaps in 468x312.
                final String imageUrl = beautifulobject.geturl();
                Uri uri = Uri.parse(imageUrl);
                Picasso.with(ViewAll.this).load(uri).into(image_description);
                final TextView res_1920x1277 = (TextView) findViewById(R.id.res_1920x1277);
                final TextView res_800x1200 = (TextView) findViewById(R.id.res_800x1200);
                final TextView res_890x592 = (TextView) findViewById(R.id.res_890x592);
                final TextView res_526x350 = (TextView) findViewById(R.id.res_526x350);
                res_1920x1277.setVisibility(View.VISIBLE);
                res_800x1200.setVisibility(View.VISIBLE);
                res_890x592.setVisibility(View.VISIBLE);
                res_526x350.setVisibility(View.VISIBLE);
                res_1920x1277.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newurl = imageUrl.replace("700x467.jpg", "1500x1000.jpg");
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
                    }
                });
                res_800x1200.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newurl = imageUrl.replace("700x467.jpg", "1040x693.jpg");
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
                    }
                });
                res_890x592.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(imageUrl, id, imagefileFormat.format(new Date()));

                    }
                });
                res_526x350.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newurl = imageUrl.replace("700x467.jpg", "468x312.jpg");
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));

                    }
                });
            } else if (url.equals("breathtaking")) {
                final BreathtakingObject breathtakingobject = breathtaking_object.get(position);
                image_description_layout.setVisibility(View.VISIBLE);
                image_description_layout.bringToFront();
                // The stored value came from a div's rel attribute. Only two sizes are offered:
                // 1920 removes "_new", turning "a_new.jpg" into "a.jpg", and 800 downloads the
                // value as stored.
                final String imageUrl = breathtakingobject.geturl();
                Uri uri = Uri.parse(imageUrl);
                Picasso.with(ViewAll.this).load(uri).into(image_description);
                final TextView res_1920x1277 = (TextView) findViewById(R.id.res_1920x1277);
                final TextView res_800x1200 = (TextView) findViewById(R.id.res_800x1200);
                final TextView res_890x592 = (TextView) findViewById(R.id.res_890x592);
                final TextView res_526x350 = (TextView) findViewById(R.id.res_526x350);
                // The two smaller buttons are hidden here and shown again by any other category's
                // tap.
                res_890x592.setVisibility(View.GONE);
                res_526x350.setVisibility(View.GONE);
                res_1920x1277.setVisibility(View.VISIBLE);
                res_800x1200.setVisibility(View.VISIBLE);
                res_1920x1277.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newurl = imageUrl.replace("_new.jpg", ".jpg");
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
                    }
                });
                res_800x1200.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(imageUrl, id, imagefileFormat.format(new Date()));
                    }
                });
            } else if (url.equals("snap")) {
                final SnapObject snapobject = snap_object.get(position);
                image_description_layout.setVisibility(View.VISIBLE);
                image_description_layout.bringToFront();
                // The stored value is the link path, not an image. Removing "/photo/" leaves the
                // photo id, and the preview is built from it as the 280h thumbnail address.
                final String photoId = snapobject.geturl().replace("/photo/", "");
                Uri uri = Uri.parse("https://snap-photos.s3.amazonaws.com/img-thumbs/280h/" + photoId + ".jpg");
                Picasso.with(ViewAll.this).load(uri).into(image_description);
                final TextView res_1920x1277 = (TextView) findViewById(R.id.res_1920x1277);
                final TextView res_800x1200 = (TextView) findViewById(R.id.res_800x1200);
                final TextView res_890x592 = (TextView) findViewById(R.id.res_890x592);
                final TextView res_526x350 = (TextView) findViewById(R.id.res_526x350);
                // Only two sizes exist for this source: 800 downloads the 960w image and 526
                // downloads the 280h one shown.
                res_1920x1277.setVisibility(View.GONE);
                res_890x592.setVisibility(View.GONE);
                res_800x1200.setVisibility(View.VISIBLE);
                res_526x350.setVisibility(View.VISIBLE);
                res_800x1200.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newurl = "https://snap-photos.s3.amazonaws.com/img-thumbs/960w/" + photoId + ".jpg";
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
                    }
                });
                res_526x350.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newurl = "https://snap-photos.s3.amazonaws.com/img-thumbs/280h/" + photoId + ".jpg";
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));

                    }
                });
            } else if (url.equals("handpicked")) {
                final HandPickedObject hand_pickedobject = hand_picked_object.get(position);
                image_description_layout.setVisibility(View.VISIBLE);
                image_description_layout.bringToFront();
                // The stored address is the "-500x375" size. 1920 removes the marker, 800 asks for
                // -1400x935, 890 downloads the stored one, and 526 asks for -360x270.
                final String imageUrl = hand_pickedobject.geturl();
                Uri uri = Uri.parse(imageUrl);
                Picasso.with(ViewAll.this).load(uri).into(image_description);
                final TextView res_1920x1277 = (TextView) findViewById(R.id.res_1920x1277);
                final TextView res_800x1200 = (TextView) findViewById(R.id.res_800x1200);
                final TextView res_890x592 = (TextView) findViewById(R.id.res_890x592);
                final TextView res_526x350 = (TextView) findViewById(R.id.res_526x350);
                res_1920x1277.setVisibility(View.VISIBLE);
                res_800x1200.setVisibility(View.VISIBLE);
                res_890x592.setVisibility(View.VISIBLE);
                res_526x350.setVisibility(View.VISIBLE);
                res_1920x1277.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newurl = imageUrl.replace("-500x375", "");
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
                    }
                });
                res_800x1200.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newurl = imageUrl.replace("-500x375", "-1400x935");
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
                    }
                });
                res_890x592.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(imageUrl, id, imagefileFormat.format(new Date()));

                    }
                });
                res_526x350.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newurl = imageUrl.replace("-500x375", "-360x270");
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));

                    }
                });
            } else if (url.equals("photography")) {
                final PhotographyObject photographyobject = photography_object.get(position);
                image_description_layout.setVisibility(View.VISIBLE);
                image_description_layout.bringToFront();
                // The stored address is the "-150x150" thumbnail. 1920 removes the marker, and
                // 800, 890 and 526 ask for the 470, 360 and 276 square sizes.
                final String imageUrl = photographyobject.geturl();
                Uri uri = Uri.parse(imageUrl);
                Picasso.with(ViewAll.this).load(uri).into(image_description);
                final TextView res_1920x1277 = (TextView) findViewById(R.id.res_1920x1277);
                final TextView res_800x1200 = (TextView) findViewById(R.id.res_800x1200);
                final TextView res_890x592 = (TextView) findViewById(R.id.res_890x592);
                final TextView res_526x350 = (TextView) findViewById(R.id.res_526x350);
                res_1920x1277.setVisibility(View.VISIBLE);
                res_800x1200.setVisibility(View.VISIBLE);
                res_890x592.setVisibility(View.VISIBLE);
                res_526x350.setVisibility(View.VISIBLE);
                res_1920x1277.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newurl = imageUrl.replace("-150x150", "");
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
                    }
                });
                res_800x1200.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newurl = imageUrl.replace("-150x150", "-470x470");
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
                    }
                });
                res_890x592.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newurl = imageUrl.replace("-150x150", "-360x360");
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));

                    }
                });
                res_526x350.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newurl = imageUrl.replace("-150x150", "-276x276");
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));

                    }
                });
            } else if (url.equals("sweet")) {
                final SweetObject sweetobject = sweet_object.get(position);
                image_description_layout.setVisibility(View.VISIBLE);
                image_description_layout.bringToFront();
                // The source address is cut at its first "?", so "p?x" keeps only "p"; a value
                // without "?" is kept whole. The preview and each button prepend "http:" and ask
                // for one width: 540 for the preview, then 1920, 800, 890 and 526.
                final String urlWithoutQuery = sweetobject.geturl().split("[?]")[0];
                Uri uri = Uri.parse("http:" + urlWithoutQuery + "?q=40&w=540&sharp=10");
                Picasso.with(ViewAll.this).load(uri).into(image_description);
                final TextView res_1920x1277 = (TextView) findViewById(R.id.res_1920x1277);
                final TextView res_800x1200 = (TextView) findViewById(R.id.res_800x1200);
                final TextView res_890x592 = (TextView) findViewById(R.id.res_890x592);
                final TextView res_526x350 = (TextView) findViewById(R.id.res_526x350);
                res_1920x1277.setVisibility(View.VISIBLE);
                res_800x1200.setVisibility(View.VISIBLE);
                res_890x592.setVisibility(View.VISIBLE);
                res_526x350.setVisibility(View.VISIBLE);
                res_1920x1277.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newurl = "http:" + urlWithoutQuery + "?q=40&w=1920&sharp=10";
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
                    }
                });
                res_800x1200.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newurl = "http:" + urlWithoutQuery + "?q=40&w=800&sharp=10";
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
                    }
                });
                res_890x592.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newurl = "http:" + urlWithoutQuery + "?q=40&w=890&sharp=10";
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));

                    }
                });
                res_526x350.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newurl = "http:" + urlWithoutQuery + "?q=40&w=526&sharp=10";
                        long id = System.currentTimeMillis();
                        WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));

                    }
                });
            }
            // The detector's result is ignored by the list's interceptor, so returning the
            // superclass value changes nothing for the tap.
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    // Holds the recognizer's candidates; with EXTRA_MAX_RESULTS of 1, index 0 is
                    // the one the code uses.
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    Toast.makeText(this, result.get(0), Toast.LENGTH_SHORT).show();
                    query = result.get(0);
                    mySearchDatabase.insertImageName(query);
                    search_suggestion_list.setVisibility(View.GONE);
                    materialMenu.animateState(MaterialMenuDrawable.IconState.BURGER);
                    searchText.clearFocus();
                    closeKeyboard(ViewAll.this);
                    url = "searchimage";
                    searchText.clearFocus();
                    searchText.setText(query);
                    StartSearch(query);
                }
                break;

            }
        }
    }
    /**
     * Walks every network the ConnectivityManager reports. For each one in CONNECTED state it
     * shows a toast and calls loadFirstPage. The "not connected" toast appears only when the
     * manager itself is null.
     */
    private void checkInternetConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        Toast.makeText(this, "Internet is connected", Toast.LENGTH_SHORT).show();
                        loadFirstPage();
                    }
                }

            }
        } else {
            Toast.makeText(this, "Not conencted to internet", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * First page of the daily-updated category. Every Get*Images task follows this pattern:
     * onPreExecute shows the progress bar; doInBackground fetches the root page and returns one
     * object per matched element; onPostExecute puts them in place of the list's items, attaches
     * the adapter and hides the progress bar.
     */
    class GetDailyUpdatedImages extends AsyncTask<String ,Integer,List<DailyUpdatedObject>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view_all_progress.showNow();
        }

        @Override
        protected List<DailyUpdatedObject> doInBackground(String... strings) {
            // On IOException the page stays empty, so the list is cleared and the empty list is
            // shown.
            List<DailyUpdatedObject> page = new ArrayList<>();
            org.jsoup.nodes.Document doc=null;
            try {
                // Sends a fixed desktop browser user agent. timeout(50000) allows up to 50 seconds
                // for the connection and the read before Jsoup throws.
                doc = Jsoup.connect("https://www.pexels.com/")
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
                // Matches every img whose height attribute is exactly 350. Each src is stored as
                // written in the page, and the tap branch later rewrites its "-medium" marker.
                Elements mainSection = doc.select("img[height=350]");
                for (Element mainClass : mainSection) {
                    DailyUpdatedObject dailyUpdatedObject = new DailyUpdatedObject();
                    String image_url = mainClass.attr("src");
                    dailyUpdatedObject.seturl(image_url);
                    page.add(dailyUpdatedObject);
                }
                return page;
            }catch (IOException e) {
            }

            return page;
        }

        @Override
        protected void onPostExecute(List<DailyUpdatedObject> dailyUpdatedObjects) {
            // The list is cleared and refilled in place because dailyUpdatedAdapter holds this
            // object. The adapter is attached after filling, so it reads the full page the first
            // time.
            dailyUpdated_object.clear();
            dailyUpdated_object.addAll(dailyUpdatedObjects);
            view_all_list.setAdapter(dailyUpdatedAdapter);
            view_all_progress.hideNow();
        }
    }
    /**
     * Paging counterpart for the daily-updated category. It fetches url2, which onLoadMore set,
     * and appends. The adapter already attached is notified rather than reattached.
     */
    class GetDailyUpdatedImages2 extends AsyncTask<String ,Integer,List<DailyUpdatedObject>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view_all_progress.showNow();
        }

        @Override
        protected List<DailyUpdatedObject> doInBackground(String... strings) {
            List<DailyUpdatedObject> page = new ArrayList<>();
            org.jsoup.nodes.Document doc=null;
            try {
                doc = Jsoup.connect(url2)
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
                Elements mainSection = doc.select("img[height=350]");
                for (Element mainClass : mainSection) {
                    DailyUpdatedObject dailyUpdatedObject = new DailyUpdatedObject();
                    String image_url = mainClass.attr("src");
                    dailyUpdatedObject.seturl(image_url);
                    page.add(dailyUpdatedObject);
                }
                // Returns just the new page, which onPostExecute appends.
                return page;
            }catch (IOException e) {
            }

            return page;
        }

        @Override
        protected void onPostExecute(List<DailyUpdatedObject> dailyUpdatedObjects) {
            // Appending and notifying here, on the UI thread, keeps the list from changing while
            // the list reads it.
            view_all_progress.hideNow();
            dailyUpdated_object.addAll(dailyUpdatedObjects);
            dailyUpdatedAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Head of a first-page search chain. It fetches the daily-updated search page, replaces the
     * results with it, attaches dailyUpdatedAdapter and then starts next. Because each link starts
     * the next only from onPostExecute, the four fetches run one after another, and results arrive
     * in the fixed order daily-updated, beautiful, snap, sweet.
     */
    class StartSearchDailyUpdatedImages extends AsyncTask<String, Integer, List<DailyUpdatedObject>>{
        // The whole chain is made with its head, so each task keeps the address that StartSearch
        // or StartSearchNext set for it, whatever page a later scroll sets, and the number of its
        // search: once StartSearch starts another, the chain adds nothing more.
        final String address = daily_updated_url;
        final int search = search_number;
        /**
         * An AsyncTask may execute only once. Each chain therefore owns fresh link instances, and
         * each next is executed at most once, from this task's onPostExecute.
         */
        final StartSearchBeautifulImages next = new StartSearchBeautifulImages();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view_all_progress.showNow();
        }

        @Override
        protected List<DailyUpdatedObject> doInBackground(String... strings) {
            List<DailyUpdatedObject> page = new ArrayList<>();
            Document doc=null;
            try {
                doc = Jsoup.connect(address)
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
                Elements mainSection = doc.select("img[height=350]");
                for (Element mainClass : mainSection) {
                    DailyUpdatedObject dailyUpdatedObject = new DailyUpdatedObject();
                    String image_url = mainClass.attr("src");
                    dailyUpdatedObject.seturl(image_url);
                    page.add(dailyUpdatedObject);
                }
                return page;
            } catch (IOException e) {
            }
            return page;
        }

        @Override
        protected void onPostExecute(List<DailyUpdatedObject> dailyUpdatedObjects) {
            // The check runs before the list is touched. For example, a search for one term
            // (number 1) is still fetching when a second starts (number 2); the first head then
            // finishes, sees 1 differ from 2 and returns. It neither clears the new results nor
            // starts its next link.
            if (search != search_number) {
                return;
            }
            dailyUpdated_object.clear();
            dailyUpdated_object.addAll(dailyUpdatedObjects);
            view_all_list.setAdapter(dailyUpdatedAdapter);
            view_all_progress.hideNow();
            next.execute();
        }
    }
    /**
     * Head of a paging search chain, built by StartSearchNext. Like the first-page head, it copies
     * its address and search number on construction, but it appends instead of clearing and leaves
     * the adapter attached. Its next link is built now too, so it carries the page address
     * StartSearchNext just set.
     */
    class StartSearchDailyUpdatedImages2 extends AsyncTask<String, Integer, List<DailyUpdatedObject>>{
        final String address = daily_updated_url;
        final int search = search_number;
        final StartSearchBeautifulImages next = new StartSearchBeautifulImages();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view_all_progress.showNow();
        }

        @Override
        protected List<DailyUpdatedObject> doInBackground(String... strings) {
            List<DailyUpdatedObject> page = new ArrayList<>();
            Document doc=null;
            try {
                doc = Jsoup.connect(address)
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
                Elements mainSection = doc.select("img[height=350]");
                for (Element mainClass : mainSection) {
                    DailyUpdatedObject dailyUpdatedObject = new DailyUpdatedObject();
                    String image_url = mainClass.attr("src");
                    dailyUpdatedObject.seturl(image_url);
                    page.add(dailyUpdatedObject);
                }
                return page;
            } catch (IOException e) {
            }
            return page;
        }

        @Override
        protected void onPostExecute(List<DailyUpdatedObject> dailyUpdatedObjects) {
            if (search != search_number) {
                return;
            }
            view_all_progress.hideNow();
            dailyUpdated_object.addAll(dailyUpdatedObjects);
            dailyUpdatedAdapter.notifyDataSetChanged();
            next.execute();
        }
    }

    /**
     * Second link. It fetches the beautiful-source search page and stores each image as a
     * DailyUpdatedObject, so its results share the search list and adapter. It appends them and
     * starts the snap link.
     */
    class StartSearchBeautifulImages extends AsyncTask<String ,Integer,List<DailyUpdatedObject>> {
        final String address = beautiful_images_url;
        final int search = search_number;
        final StartSearchSnapImages next = new StartSearchSnapImages();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view_all_progress.showNow();
        }

        @Override
        protected List<DailyUpdatedObject> doInBackground(String... strings) {
            List<DailyUpdatedObject> page = new ArrayList<>();
            Document doc=null;
            try {
                doc = Jsoup.connect(address)
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
                // Jsoup's [attr=value] compares the whole class attribute with this string. An img
                // whose classes are in another order, or include one more word, is not matched.
                Elements mainSection = doc.select("img[class=attachment-standard size-standard wp-post-image]");
                for (Element mainClass : mainSection) {
                    DailyUpdatedObject beautifulObject = new DailyUpdatedObject();
                    String image_url = mainClass.attr("src");
                    beautifulObject  .seturl(image_url);
                    page.add(beautifulObject);
                }

                return page;
            } catch (IOException e) {
            }
            return page;
        }

        @Override
        protected void onPostExecute(List<DailyUpdatedObject> beautifulObjects) {
            if (search != search_number) {
                return;
            }
            view_all_progress.hideNow();
            dailyUpdated_object.addAll(beautifulObjects);
            dailyUpdatedAdapter.notifyDataSetChanged();
            next.execute();
        }
    }
    /**
     * Third link. It fetches the snap search page and turns each photo link into a thumbnail
     * address before appending; then it starts the sweet link.
     */
    class StartSearchSnapImages extends AsyncTask<String ,Integer,List<DailyUpdatedObject>> {
        final String address = snap_images_url;
        final int search = search_number;
        final StartSearchSweetImages next = new StartSearchSweetImages();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view_all_progress.showNow();
        }

        @Override
        protected List<DailyUpdatedObject> doInBackground(String... strings) {
            List<DailyUpdatedObject> page = new ArrayList<>();
            Document doc=null;
            try {
                doc = Jsoup.connect(address)
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
                Elements mainSection = doc.select("a[class=photo-link]");
                for (Element mainClass : mainSection) {
                    DailyUpdatedObject snapObject = new DailyUpdatedObject();
                    // A link path "/photo/ID" becomes "ID", and the thumbnail address is built
                    // from that id. The 280h form matches the preview the snap category's tap
                    // branch builds.
                    String photoId = mainClass.attr("href").replace("/photo/", "");
                    String image_url = "https://snap-photos.s3.amazonaws.com/img-thumbs/280h/" + photoId + ".jpg";
                    snapObject.seturl(image_url);
                    page.add(snapObject);
                }

                return page;
            } catch (IOException e) {
            }

            return page;
        }

        @Override
        protected void onPostExecute(List<DailyUpdatedObject> snapObjects) {
            if (search != search_number) {
                return;
            }
            view_all_progress.hideNow();
            dailyUpdated_object.addAll(snapObjects);
            dailyUpdatedAdapter.notifyDataSetChanged();
            next.execute();
        }
    }
    /**
     * Last link, so it starts nothing; its onPostExecute is the final hide of the progress bar for
     * this page of the search.
     */
    class StartSearchSweetImages extends AsyncTask<String ,Integer,List<DailyUpdatedObject>> {
        final String address = sweet_image_url;
        final int search = search_number;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view_all_progress.showNow();
        }

        @Override
        protected List<DailyUpdatedObject> doInBackground(String... strings) {
            List<DailyUpdatedObject> page = new ArrayList<>();
            org.jsoup.nodes.Document doc=null;
            try {
                doc = Jsoup.connect(address)
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
                Elements mainSection = doc.select("img[class=image]");
                for (Element mainClass : mainSection) {
                    DailyUpdatedObject sweetObject = new DailyUpdatedObject();
                    // As in the sweet category's tap branch, the src is cut at its first "?" and
                    // given "http:" with the 540-width query. The stored address is therefore
                    // ready to display directly.
                    String urlWithoutQuery = mainClass.attr("src").split("[?]")[0];
                    String image_url = "http:"+urlWithoutQuery+"?q=40&w=540&sharp=10";
                    sweetObject  .seturl(image_url);
                    page.add(sweetObject);
                }

                return page;
            } catch (IOException e) {
            }

            return page;
        }

        @Override
        protected void onPostExecute(List<DailyUpdatedObject> sweetObjects) {
            if (search != search_number) {
                return;
            }
            view_all_progress.hideNow();
            dailyUpdated_object.addAll(sweetObjects);
            dailyUpdatedAdapter.notifyDataSetChanged();
        }
    }


    /**
     * First page of the realistic category. Each lightbox-button anchor's href is stored, and the
     * tap branch expects "1280.jpg" in it when it builds the 250 preview.
     */
    class GetRealisticImages extends AsyncTask<String ,Integer,List<RealisticObject>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view_all_progress.showNow();
        }

        @Override
        protected List<RealisticObject> doInBackground(String... strings) {
            List<RealisticObject> page = new ArrayList<>();
            org.jsoup.nodes.Document doc=null;
            try {
                doc = Jsoup.connect("http://realisticshots.com/")
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
                Elements mainSection = doc.select("a[class=lightbox-button]");
                for (Element mainClass : mainSection) {
                    RealisticObject realisticObject = new RealisticObject();
                    String image_url = mainClass.attr("href");
                    realisticObject.seturl(image_url);
                    page.add(realisticObject);
                }
                return page;
            }catch (IOException e) {
            }

            return page;
        }

        @Override
        protected void onPostExecute(List<RealisticObject> realisticObjects) {
            realistic_object.clear();
            realistic_object.addAll(realisticObjects);
            view_all_list.setAdapter(realisticAdapter);
            view_all_progress.hideNow();
        }
    }
    /**
     * Paging counterpart for realistic. It fetches url2 and appends to realistic_object, notifying
     * the attached adapter.
     */
    class GetRealisticImages2 extends AsyncTask<String ,Integer,List<RealisticObject>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view_all_progress.showNow();
        }

        @Override
        protected List<RealisticObject> doInBackground(String... strings) {
            List<RealisticObject> page = new ArrayList<>();
            org.jsoup.nodes.Document doc=null;
            try {
                doc = Jsoup.connect(url2)
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
                Elements mainSection = doc.select("a[class=lightbox-button]");
                for (Element mainClass : mainSection) {
                    RealisticObject realisticObject = new RealisticObject();
                    String image_url = mainClass.attr("href");
                    realisticObject.seturl(image_url);
                    page.add(realisticObject);
                }
                return page;
            }catch (IOException e) {
            }

            return page;
        }

        @Override
        protected void onPostExecute(List<RealisticObject> realisticObjects) {
            view_all_progress.hideNow();
            realistic_object.addAll(realisticObjects);
            realisticAdapter.notifyDataSetChanged();
        }
    }

    /**
     * First page of the landscape category. It stores the src of every img with class mobPhoto;
     * the tap branch reads "500.jpg" in it.
     */
    class GetLandscapeImages extends AsyncTask<String ,Integer,List<LandscapeObject>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view_all_progress.showNow();
        }

        @Override
        protected List<LandscapeObject> doInBackground(String... strings) {
            List<LandscapeObject> page = new ArrayList<>();
            org.jsoup.nodes.Document doc=null;
            try {
                doc = Jsoup.connect("http://jaymantri.com/")
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
                Elements mainSection = doc.select("img[class=mobPhoto]");
                for (Element mainClass : mainSection) {
                    LandscapeObject landscapeobject = new LandscapeObject();
                    String image_url = mainClass.attr("src");
                    landscapeobject.seturl(image_url);
                    page.add(landscapeobject);
                }
                return page;
            }catch (IOException e) {
            }

            return page;
        }

        @Override
        protected void onPostExecute(List<LandscapeObject> landscapeObjects) {
            landscape_object.clear();
            landscape_object.addAll(landscapeObjects);
            view_all_list.setAdapter(landscapeAdapter);
            view_all_progress.hideNow();
        }
    }
    /**
     * Paging counterpart for landscape. It fetches url2 and appends with the same selector.
     */
    class GetLandscapeImages2 extends AsyncTask<String ,Integer,List<LandscapeObject>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view_all_progress.showNow();
        }

        @Override
        protected List<LandscapeObject> doInBackground(String... strings) {
            List<LandscapeObject> page = new ArrayList<>();
            org.jsoup.nodes.Document doc=null;
            try {
                doc = Jsoup.connect(url2)
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
                Elements mainSection = doc.select("img[class=mobPhoto]");
                for (Element mainClass : mainSection) {
                    LandscapeObject landscapeobject = new LandscapeObject();
                    String image_url = mainClass.attr("src");
                    landscapeobject.seturl(image_url);
                    page.add(landscapeobject);
                }
                return page;
            }catch (IOException e) {
            }

            return page;
        }

        @Override
        protected void onPostExecute(List<LandscapeObject> landscapeObjects) {
            view_all_progress.hideNow();
            landscape_object.addAll(landscapeObjects);
            landscapeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * First page of the foodies category. It stores the src of each img whose class is exactly
     * this slider string; the tap branch rewrites its "660x440" size.
     */
    class GetFoodiesImages extends AsyncTask<String ,Integer,List<FoodiesObject>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view_all_progress.showNow();
        }

        @Override
        protected List<FoodiesObject> doInBackground(String... strings) {
            List<FoodiesObject> page = new ArrayList<>();
            org.jsoup.nodes.Document doc=null;
            try {
                doc = Jsoup.connect("https://foodiesfeed.com/")
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
                Elements mainSection = doc.select("img[class=attachment-slider size-slider wp-post-image]");
                for (Element mainClass : mainSection) {
                    FoodiesObject foodiesObject = new FoodiesObject();
                    String image_url = mainClass.attr("src");
                    foodiesObject.seturl(image_url);
                    page.add(foodiesObject);
                }
                return page;
            }catch (IOException e) {
            }

            return page;
        }

        @Override
        protected void onPostExecute(List<FoodiesObject> foodiesObjects) {
            foodies_object.clear();
            foodies_object.addAll(foodiesObjects);
            view_all_list.setAdapter(foodiesAdapter);
            view_all_progress.hideNow();
        }
    }
    /**
     * Paging counterpart for foodies. It fetches url2 and appends to foodies_object.
     */
    class GetFoodiesImages2 extends AsyncTask<String ,Integer,List<FoodiesObject>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view_all_progress.showNow();
        }

        @Override
        protected List<FoodiesObject> doInBackground(String... strings) {
            List<FoodiesObject> page = new ArrayList<>();
            org.jsoup.nodes.Document doc=null;
            try {
                doc = Jsoup.connect(url2)
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
                Elements mainSection = doc.select("img[class=attachment-slider size-slider wp-post-image]");
                for (Element mainClass : mainSection) {
                    FoodiesObject foodiesObject = new FoodiesObject();
                    String image_url = mainClass.attr("src");
                    foodiesObject.seturl(image_url);
                    page.add(foodiesObject);
                }
                return page;
            }catch (IOException e) {
            }

            return page;
        }

        @Override
        protected void onPostExecute(List<FoodiesObject> foodiesObjects) {
            view_all_progress.hideNow();
            foodies_object.addAll(foodiesObjects);
            foodiesAdapter.notifyDataSetChanged();
        }
    }



    /**
     * First page of the beautiful category. It uses the same selector as the beautiful search
     * link, but stores BeautifulObjects in their own list.
     */
    class GetBeautifulImages extends AsyncTask<String ,Integer,List<BeautifulObject>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view_all_progress.showNow();
        }

        @Override
        protected List<BeautifulObject> doInBackground(String... strings) {
            List<BeautifulObject> page = new ArrayList<>();
            org.jsoup.nodes.Document doc=null;
            try {
                doc = Jsoup.connect("http://isorepublic.com/")
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
                Elements mainSection = doc.select("img[class=attachment-standard size-standard wp-post-image]");
                for (Element mainClass : mainSection) {
                    BeautifulObject beautifulObject = new BeautifulObject();
                    String image_url = mainClass.attr("src");
                    beautifulObject  .seturl(image_url);
                    page.add(beautifulObject);
                }

                return page;
            } catch (IOException e) {
            }

            return page;
        }

        @Override
        protected void onPostExecute(List<BeautifulObject> beautifulObjects) {
            beautiful_object.clear();
            beautiful_object.addAll(beautifulObjects);
            view_all_list.setAdapter(beautifulAdapter);
            view_all_progress.hideNow();
        }
    }
    /**
     * Paging counterpart for beautiful. It fetches url2 and appends to beautiful_object.
     */
    class GetBeautifulImages2 extends AsyncTask<String ,Integer,List<BeautifulObject>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view_all_progress.showNow();
        }

        @Override
        protected List<BeautifulObject> doInBackground(String... strings) {
            List<BeautifulObject> page = new ArrayList<>();
            org.jsoup.nodes.Document doc=null;
            try {
                doc = Jsoup.connect(url2)
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
                Elements mainSection = doc.select("img[class=attachment-standard size-standard wp-post-image]");
                for (Element mainClass : mainSection) {
                    BeautifulObject beautifulObject = new BeautifulObject();
                    String image_url = mainClass.attr("src");
                    beautifulObject  .seturl(image_url);
                    page.add(beautifulObject);
                }

                return page;
            } catch (IOException e) {
            }

            return page;
        }

        @Override
        protected void onPostExecute(List<BeautifulObject> beautifulObjects) {
            view_all_progress.hideNow();
            beautiful_object.addAll(beautifulObjects);
            beautifulAdapter.notifyDataSetChanged();
        }
    }
    /**
     * First page of the breathtaking category. The address comes from the rel attribute of each
     * div with class img, not from an img tag.
     */
    class GetBreathtakingImages extends AsyncTask<String ,Integer,List<BreathtakingObject>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view_all_progress.showNow();
        }

        @Override
        protected List<BreathtakingObject> doInBackground(String... strings) {
            List<BreathtakingObject> page = new ArrayList<>();
            org.jsoup.nodes.Document doc=null;
            try {
                doc = Jsoup.connect("http://kaboompics.com/")
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
                Elements mainSection = doc.select("div[class=img]");
                for (Element mainClass : mainSection) {
                    BreathtakingObject breathtakingObject = new BreathtakingObject();
                    String image_url = mainClass.attr("rel");
                    breathtakingObject.seturl(image_url);
                    page.add(breathtakingObject);
                }
                return page;
            }catch (IOException e) {
            }

            return page;
        }

        @Override
        protected void onPostExecute(List<BreathtakingObject> breathtakingObjects) {
            breathtaking_object.clear();
            breathtaking_object.addAll(breathtakingObjects);
            view_all_list.setAdapter(breathtakingAdapter);
            view_all_progress.hideNow();
        }
    }
    /**
     * Paging counterpart for breathtaking. onLoadMore puts the page number in the path as "s" plus
     * the number.
     */
    class GetBreathtakingImages2 extends AsyncTask<String ,Integer,List<BreathtakingObject>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view_all_progress.showNow();
        }

        @Override
        protected List<BreathtakingObject> doInBackground(String... strings) {
            List<BreathtakingObject> page = new ArrayList<>();
            org.jsoup.nodes.Document doc=null;
            try {
                doc = Jsoup.connect(url2)
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
                Elements mainSection = doc.select("div[class=img]");
                for (Element mainClass : mainSection) {
                    BreathtakingObject breathtakingObject = new BreathtakingObject();
                    String image_url = mainClass.attr("rel");
                    breathtakingObject.seturl(image_url);
                    page.add(breathtakingObject);
                }
                return page;
            }catch (IOException e) {
            }

            return page;
        }

        @Override
        protected void onPostExecute(List<BreathtakingObject> breathtakingObjects) {
            view_all_progress.hideNow();
            breathtaking_object.addAll(breathtakingObjects);
            breathtakingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * First page of the snap category. It stores each photo link's href rather than an image
     * address; the tap branch builds the image addresses from the id in it.
     */
    class GetSnapImages extends AsyncTask<String ,Integer,List<SnapObject>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view_all_progress.showNow();
        }

        @Override
        protected List<SnapObject> doInBackground(String... strings) {
            List<SnapObject> page = new ArrayList<>();
            org.jsoup.nodes.Document doc=null;
            try {
                doc = Jsoup.connect("https://stocksnap.io/")
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
                Elements mainSection = doc.select("a[class=photo-link]");
                for (Element mainClass : mainSection) {
                    SnapObject snapObject = new SnapObject();
                    String image_url = mainClass.attr("href");
                    snapObject.seturl(image_url);
                    page.add(snapObject);
                }
                return page;
            }catch (IOException e) {
            }

            return page;
        }

        @Override
        protected void onPostExecute(List<SnapObject> snapObjects) {
            snap_object.clear();
            snap_object.addAll(snapObjects);
            view_all_list.setAdapter(snapAdapter);
            view_all_progress.hideNow();
        }
    }
    /**
     * Paging counterpart for snap. It fetches url2 and appends the hrefs.
     */
    class GetSnapImages2 extends AsyncTask<String ,Integer,List<SnapObject>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view_all_progress.showNow();
        }

        @Override
        protected List<SnapObject> doInBackground(String... strings) {
            List<SnapObject> page = new ArrayList<>();
            org.jsoup.nodes.Document doc=null;
            try {
                doc = Jsoup.connect(url2)
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
                Elements mainSection = doc.select("a[class=photo-link]");
                for (Element mainClass : mainSection) {
                    SnapObject snapObject = new SnapObject();
                    String image_url = mainClass.attr("href");
                    snapObject.seturl(image_url);
                    page.add(snapObject);
                }
                return page;
            }catch (IOException e) {
            }

            return page;
        }

        @Override
        protected void onPostExecute(List<SnapObject> snapObjects) {
            view_all_progress.hideNow();
            snap_object.addAll(snapObjects);
            snapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * First page of the handpicked category. It stores thumbnail srcs carrying the "-500x375"
     * marker that the tap branch rewrites.
     */
    class GetHandPickedImages extends AsyncTask<String ,Integer,List<HandPickedObject>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view_all_progress.showNow();
        }

        @Override
        protected List<HandPickedObject> doInBackground(String... strings) {
            List<HandPickedObject> page = new ArrayList<>();
            org.jsoup.nodes.Document doc=null;
            try {
                doc = Jsoup.connect("http://magdeleine.co/license/cc0/")
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
                Elements mainSection = doc.select("img[class=attachment-photo-thumb size-photo-thumb wp-post-image]");
                for (Element mainClass : mainSection) {
                    HandPickedObject hand_pickedObject = new HandPickedObject();
                    String image_url = mainClass.attr("src");
                    hand_pickedObject.seturl(image_url);
                    page.add(hand_pickedObject);
                }
                return page;
            }catch (IOException e) {
            }

            return page;
        }

        @Override
        protected void onPostExecute(List<HandPickedObject> handPickedObjects) {
            hand_picked_object.clear();
            hand_picked_object.addAll(handPickedObjects);
            view_all_list.setAdapter(hand_pickedAdapter);
            view_all_progress.hideNow();
        }
    }
    /**
     * Paging counterpart for handpicked. It fetches url2 and appends to hand_picked_object.
     */
    class GetHandPickedImages2 extends AsyncTask<String ,Integer,List<HandPickedObject>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view_all_progress.showNow();
        }

        @Override
        protected List<HandPickedObject> doInBackground(String... strings) {
            List<HandPickedObject> page = new ArrayList<>();
            org.jsoup.nodes.Document doc=null;
            try {
                doc = Jsoup.connect(url2)
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
                Elements mainSection = doc.select("img[class=attachment-photo-thumb size-photo-thumb wp-post-image]");
                for (Element mainClass : mainSection) {
                    HandPickedObject hand_pickedObject = new HandPickedObject();
                    String image_url = mainClass.attr("src");
                    hand_pickedObject.seturl(image_url);
                    page.add(hand_pickedObject);
                }
                return page;
            }catch (IOException e) {
            }

            return page;
        }

        @Override
        protected void onPostExecute(List<HandPickedObject> handPickedObjects) {
            view_all_progress.hideNow();
            hand_picked_object.addAll(handPickedObjects);
            hand_pickedAdapter.notifyDataSetChanged();
        }
    }


    /**
     * First page of the photography category. It stores the "-150x150" thumbnail srcs that the tap
     * branch rewrites into larger squares.
     */
    class GetPhotographyImages extends AsyncTask<String ,Integer,List<PhotographyObject>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view_all_progress.showNow();
        }

        @Override
        protected List<PhotographyObject> doInBackground(String... strings) {
            List<PhotographyObject> page = new ArrayList<>();
            org.jsoup.nodes.Document doc=null;
            try {
                doc = Jsoup.connect("http://www.lifeofpix.com/free-high-resolution-photos/")
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
                Elements mainSection = doc.select("img[class=attachment-thumbnail size-thumbnail wp-post-image]");
                for (Element mainClass : mainSection) {
                    PhotographyObject photographyObject = new PhotographyObject();
                    String image_url = mainClass.attr("src");
                    photographyObject.seturl(image_url);
                    page.add(photographyObject);
                }
                return page;
            }catch (IOException e) {
            }

            return page;
        }

        @Override
        protected void onPostExecute(List<PhotographyObject> photographyObjects) {
            photography_object.clear();
            photography_object.addAll(photographyObjects);
            view_all_list.setAdapter(photographyAdapter);
            view_all_progress.hideNow();
        }
    }
    /**
     * Paging counterpart for photography. It fetches url2 and appends to photography_object.
     */
    class GetPhotographyImages2 extends AsyncTask<String ,Integer,List<PhotographyObject>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view_all_progress.showNow();
        }

        @Override
        protected List<PhotographyObject> doInBackground(String... strings) {
            List<PhotographyObject> page = new ArrayList<>();
            org.jsoup.nodes.Document doc=null;
            try {
                doc = Jsoup.connect(url2)
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
                Elements mainSection = doc.select("img[class=attachment-thumbnail size-thumbnail wp-post-image]");
                for (Element mainClass : mainSection) {
                    PhotographyObject photographyObject = new PhotographyObject();
                    String image_url = mainClass.attr("src");
                    photographyObject.seturl(image_url);
                    page.add(photographyObject);
                }
                return page;
            }catch (IOException e) {
            }

            return page;
        }

        @Override
        protected void onPostExecute(List<PhotographyObject> photographyObjects) {
            view_all_progress.hideNow();
            photography_object.addAll(photographyObjects);
            photographyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * First page of the sweet category. The raw src, query included, is stored; the tap branch
     * cuts the query off and adds its own width.
     */
    class GetSweetImages extends AsyncTask<String ,Integer,List<SweetObject>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view_all_progress.showNow();
        }

        @Override
        protected List<SweetObject> doInBackground(String... strings) {
            List<SweetObject> page = new ArrayList<>();
            org.jsoup.nodes.Document doc=null;
            try {
                doc = Jsoup.connect("https://picjumbo.com/")
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
                Elements mainSection = doc.select("img[class=image]");
                for (Element mainClass : mainSection) {
                    SweetObject sweetObject = new SweetObject();
                    String image_url = mainClass.attr("src");
                    sweetObject.seturl(image_url);
                    page.add(sweetObject);
                }
                return page;
            }catch (IOException e) {
            }

            return page;
        }

        @Override
        protected void onPostExecute(List<SweetObject> sweetObjects) {
            sweet_object.clear();
            sweet_object.addAll(sweetObjects);
            view_all_list.setAdapter(sweetAdapter);
            view_all_progress.hideNow();
        }
    }
    /**
     * Paging counterpart for sweet. It fetches url2 and appends the raw srcs.
     */
    class GetSweetImages2 extends AsyncTask<String ,Integer,List<SweetObject>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view_all_progress.showNow();
        }

        @Override
        protected List<SweetObject> doInBackground(String... strings) {
            List<SweetObject> page = new ArrayList<>();
            org.jsoup.nodes.Document doc=null;
            try {
                doc = Jsoup.connect(url2)
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
                Elements mainSection = doc.select("img[class=image]");
                for (Element mainClass : mainSection) {
                    SweetObject sweetObject = new SweetObject();
                    String image_url = mainClass.attr("src");
                    sweetObject.seturl(image_url);
                    page.add(sweetObject);
                }
                return page;
            }catch (IOException e) {
            }

            return page;
        }

        @Override
        protected void onPostExecute(List<SweetObject> sweetObjects) {
            view_all_progress.hideNow();
            sweet_object.addAll(sweetObjects);
            sweetAdapter.notifyDataSetChanged();
        }
    }
}
