/*
 * Builds the main screen: a parallax header image, eleven horizontal rows of wallpaper thumbnails
 * scraped from web pages with jsoup, a search box with stored suggestions and voice input, a
 * navigation drawer, and a panel that slides up to offer download sizes for a tapped thumbnail.
 * Each row has its own list, adapter, RecyclerView, progress bar, placeholder view, next-page
 * address and gesture detector, and a pair of AsyncTasks: one fetches the first page, clears the
 * list and reveals the row, and the other appends a later page that an endless scroll listener
 * asks for. A connectivity check in onCreate, or the refresh and Wi-Fi buttons, starts the daily
 * row's task and the new row's task; each first-page task in the daily chain launches the next
 * row's from its onPostExecute. Scroll callbacks fade the toolbar in, move the header at half
 * speed and hide or show the search box, and Back closes the panel, the suggestions and the drawer
 * before leaving the screen.
 */
package com.ixnofen.maker.wallpaperforu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnofen.maker.wallpaperforu.adapter.BeautifulAdapter;
import com.ixnofen.maker.wallpaperforu.adapter.BreathtakingAdapter;
import com.ixnofen.maker.wallpaperforu.adapter.DailyUpdatedAdapter;
import com.ixnofen.maker.wallpaperforu.adapter.FoodiesAdapter;
import com.ixnofen.maker.wallpaperforu.adapter.HandPickedAdapter;
import com.ixnofen.maker.wallpaperforu.adapter.LandscapeAdapter;
import com.ixnofen.maker.wallpaperforu.adapter.NewAdapter;
import com.ixnofen.maker.wallpaperforu.adapter.PhotographyAdapter;
import com.ixnofen.maker.wallpaperforu.adapter.RealisticAdapter;
import com.ixnofen.maker.wallpaperforu.adapter.SnapAdapter;
import com.ixnofen.maker.wallpaperforu.adapter.SweetAdapter;
import com.ixnofen.maker.wallpaperforu.manager.DownloadManager;
import com.ixnofen.maker.wallpaperforu.manager.DownloadManagerImpl;
import com.ixnofen.maker.wallpaperforu.menu.MaterialMenuDrawable;
import com.ixnofen.maker.wallpaperforu.menu.MaterialMenuView;
import com.ixnofen.maker.wallpaperforu.object.BeautifulObject;
import com.ixnofen.maker.wallpaperforu.object.BreathtakingObject;
import com.ixnofen.maker.wallpaperforu.object.DailyUpdatedObject;
import com.ixnofen.maker.wallpaperforu.object.FoodiesObject;
import com.ixnofen.maker.wallpaperforu.object.HandPickedObject;
import com.ixnofen.maker.wallpaperforu.object.LandscapeObject;
import com.ixnofen.maker.wallpaperforu.object.NewObject;
import com.ixnofen.maker.wallpaperforu.object.PhotographyObject;
import com.ixnofen.maker.wallpaperforu.object.RealisticObject;
import com.ixnofen.maker.wallpaperforu.object.SnapObject;
import com.ixnofen.maker.wallpaperforu.object.SweetObject;
import com.ixnofen.maker.wallpaperforu.progress.NewProgressBar;
import com.ixnofen.maker.wallpaperforu.scrollview.NewScrollView;
import com.ixnofen.maker.wallpaperforu.scrollview.ScrollState;
import com.ixnofen.maker.wallpaperforu.scrollview.ScrollUtils;
import com.ixnofen.maker.wallpaperforu.scrollview.ScrollViewCallbacks;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Registers itself with the NewScrollView in onCreate as its ScrollViewCallbacks, so
 * onScrollChanged and onUpOrCancelMotionEvent below are driven by that scroll view's movement and
 * gestures.
 */
public class StartPage extends BaseActivity implements ScrollViewCallbacks
{	
	/**
	 * Header view that onScrollChanged shifts down by half the scroll offset; it is looked up by
	 * the same id that Picasso later loads the random header picture into.
	 */
	private View mImageView;
    private NewScrollView mScrollView;
    /**
     * Toolbar whose background alpha follows the scroll position; onCreate sets it fully
     * transparent before the first scroll.
     */
    private View mToolbarView;
    /**
     * Scroll distance in pixels, read from a dimension resource, over which the toolbar goes from
     * transparent to opaque; it is set in onCreate before any scroll callback can divide by it.
     */
    private int mParallaxImageHeight;
	
    /**
     * Names downloads for most rows: the quoted parts are literal, so the result is the prefix, a
     * dash-separated year, month, day, hour, minute and second, then a .jpeg extension. Locale.US
     * keeps the digits ASCII whatever the device language. Two downloads started within the same
     * second get the same name. SimpleDateFormat is not thread-safe, and here it is only used
     * inside click handlers on the UI thread.
     */
    private final DateFormat imagefileFormat = new SimpleDateFormat("'BackgroundForU_'yyyy-MM-dd-HH-mm-ss'.jpeg'", Locale.US);
    
    RecyclerView mRecyclerView;                           // Declaring RecyclerView
	RecyclerView.Adapter mAdapter;                        // Declaring Adapter For Recycler View
	RecyclerView.LayoutManager mLayoutManager;            // Declaring Layout Manager as a linear layout manager
	/**
	 * Assigned near the end of onCreate, after the listeners that use it are registered; those
	 * listeners only run on later user input, by which time the field is set.
	 */
	DrawerLayout Drawer;                                  
	/**
	 * Menu icon that the search code animates to ARROW when the suggestions open and back to
	 * BURGER whenever they close or a search starts.
	 */
	MaterialMenuView materialMenu;
	TextView refresh;
	
	/**
	 * Stores past search queries; typed and spoken searches are inserted into it, and its names
	 * fill the suggestion list when the activity is created.
	 */
	SearchDatabase mySearchDatabase;
	ArrayAdapter	arrayAdapter;
	/**
	 * Raw list returned by the search database and handed to the suggestion ArrayAdapter, which
	 * shows each element as a line of text.
	 */
	ArrayList array_list;
	EditText searchText;
	ImageButton	action_empty;
	ImageButton	action_voice;
	FrameLayout	material_menu;
	RelativeLayout	searchbox;
	/**
	 * Bottom panel holding a preview image and four download-size buttons; it starts pushed 400 dp
	 * down and is slid in and out by showImageDescription and hideImageDescription.
	 */
	FrameLayout image_description_layout;
	ImageView	image_description;
	ListView	search_suggestion_list;
	/**
	 * Kept for the Wi-Fi button, which switches Wi-Fi on directly instead of sending the user to
	 * settings.
	 */
	WifiManager wifiManager;
	/**
	 * Offline banner: shown whenever the connectivity status string equals "Not", and hidden once
	 * a check finds a connection and loading starts.
	 */
	LinearLayout internet_connect;
	LinearLayout wifi;
	LinearLayout mobile;
	
	/**
	 * Next-page address for each row. A row's onLoadMore writes it just before starting that row's
	 * paging task, which reads it on the background thread; each row has its own field so page
	 * loads for different rows never share an address.
	 */
	String new_url;
	String realistic_url;
	String landscape_url;
	String foodies_url;
	String beautiful_url;
	String breathtaking_url;
	String snap_url;
	String hand_picked_url;
	String photography_url;
	String dailyUpdated_url;
	String sweet_url;
	
    
	/**
	 * Backing list for the new row. The adapter is built over this same list object, so the tasks
	 * change it in place with clear and addAll in onPostExecute, on the UI thread, rather than
	 * replacing it.
	 */
	List<NewObject> new_object = new ArrayList<NewObject>();
	NewAdapter newAdapter;
	/**
	 * Placeholder shown until the first page arrives; the first-page task hides it and makes the
	 * list visible in the same step.
	 */
	View new_view;
	/**
	 * Shown by onPreExecute and hidden by onPostExecute of both of the row's tasks, so it also
	 * appears while a later page is loading.
	 */
	NewProgressBar new_progress;
	RecyclerView new_list;
	/**
	 * Receives every touch event from the row's item-touch listener and reports confirmed single
	 * taps to NewImagesOnGestureListener.
	 */
	GestureDetectorCompat new_detector; 
	
	List<RealisticObject> realistic_object = new ArrayList<RealisticObject>();
	RealisticAdapter realisticAdapter;
	View realistic_view;
	NewProgressBar realistic_progress;
	RecyclerView realistic_list;
	GestureDetectorCompat realistic_detector; 
	
	List<LandscapeObject> landscape_object = new ArrayList<LandscapeObject>();
	LandscapeAdapter landscapeAdapter;
	View landscape_view;
	NewProgressBar landscape_progress;
	RecyclerView landscape_list;
	GestureDetectorCompat landscape_detector; 
	
	
	List<FoodiesObject> foodies_object = new ArrayList<FoodiesObject>();
	FoodiesAdapter foodiesAdapter;
	View foodies_view;
	NewProgressBar foodies_progress;
	RecyclerView foodies_list;
	GestureDetectorCompat foodies_detector;
	
	List<BeautifulObject> beautiful_object = new ArrayList<BeautifulObject>();
	BeautifulAdapter beautifulAdapter;
	View beautiful_view;
	NewProgressBar beautiful_progress;
	RecyclerView beautiful_list;
	GestureDetectorCompat beautiful_detector;
	
	List<BreathtakingObject> breathtaking_object = new ArrayList<BreathtakingObject>();
	BreathtakingAdapter breathtakingAdapter;
	View breathtaking_view;
	NewProgressBar breathtaking_progress;
	RecyclerView breathtaking_list;
	GestureDetectorCompat breathtaking_detector;
	
	List<HandPickedObject> hand_picked_object = new ArrayList<HandPickedObject>();
	HandPickedAdapter hand_pickedAdapter;
	View hand_picked_view;
	NewProgressBar hand_picked_progress;
	RecyclerView hand_picked_list;
	GestureDetectorCompat hand_picked_detector;
	
	List<SnapObject> snap_object = new ArrayList<SnapObject>();
	SnapAdapter snapAdapter;
	View snap_view;
	NewProgressBar snap_progress;
	RecyclerView snap_list;
	GestureDetectorCompat snap_detector;
	
	List<PhotographyObject> photography_object = new ArrayList<PhotographyObject>();
	PhotographyAdapter photographyAdapter;
	View photography_view;
	NewProgressBar photography_progress;
	RecyclerView photography_list;
	GestureDetectorCompat photography_detector;
	
	/**
	 * Daily row; its first-page task heads the loading chain and is started together with the new
	 * row's task.
	 */
	List<DailyUpdatedObject> dailyUpdated_object = new ArrayList<DailyUpdatedObject>();
	DailyUpdatedAdapter dailyUpdatedAdapter;
	View daily_updated_view;
	NewProgressBar daily_updated_progress;
	RecyclerView dailyUpdated_list;
	GestureDetectorCompat dailyUpdated_detector;
	
	/**
	 * Sweet row, the end of the chain: its first-page task starts no further task.
	 */
	List<SweetObject> sweet_object = new ArrayList<SweetObject>();
	SweetAdapter sweetAdapter;
	View sweet_view;
	NewProgressBar sweet_progress;
	RecyclerView sweet_list;
	GestureDetectorCompat sweet_detector;
	
	/**
	 * Each of these frames opens ViewAll with a fixed category key in the "URL" extra; the search
	 * paths put free text under that same extra.
	 */
	FrameLayout view_all_realistic;
	FrameLayout view_all_landscape;
	FrameLayout view_all_foodies;
	FrameLayout view_all_beautiful;
	FrameLayout view_all_breathtaking;
	FrameLayout view_all_snap;
	FrameLayout view_all_hand_picked;
	FrameLayout view_all_photography;
	FrameLayout view_all_daily_updated;
	FrameLayout view_all_sweet;
	
	/**
	 * Download manager built in onCreate around the download directory stored in Settings.
	 */
	DownloadManager mManager;
	
	// Declaring Your View and Variables  
	
			String TITLES[] = { "Favourite", "Share", "Rate this App", "Like Us on Facebook", "Help Us Translate", "Give us Suggestions", "About"};
			/**
			 * Parallel to TITLES: the icon at index i belongs to the title at index i, so both
			 * arrays must change together and keep the same length.
			 */
			int ICONS[]     = { R.drawable.ic_favourite, R.drawable.ic_share, R.drawable.ic_rate, R.drawable.ic_facebook, R.drawable.ic_translate, R.drawable.ic_suggestion, R.drawable.ic_about};
		
			/**
			 * Header values handed with TITLES and ICONS to RecycleAdapter, which builds the
			 * drawer list from them.
			 */
			String NAME 	= "Background For U";
			String EMAIL 	= "help@mail.example";
			int 	PROFILE 		= R.drawable.ic_launcher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// setContentView must run before any findViewById below; without the layout in place every
		// lookup returns null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_page);	
		
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		internet_connect = (LinearLayout) findViewById(R.id.internet_connect);
		
		wifi = (LinearLayout) findViewById(R.id.wifi);
		// Switches Wi-Fi on, then checks connectivity again after a delay, giving the radio time
		// to join a network before deciding whether to load.
		wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// Enabling Wi-Fi only starts the radio; the connection itself is not there yet,
            	// which is why the check below is delayed rather than immediate.
            	wifiManager.setWifiEnabled(true);
        		Toast.makeText(StartPage.this, getResources().getString(R.string.refresh_in), Toast.LENGTH_LONG).show();
            	// A Handler created here is bound to the main thread's looper, so the delayed
            	// runnable may touch views directly.
            	final Handler handler = new Handler();
        		// Runs 3000 ms (3 s) later: if still offline the banner is shown, otherwise it is
        		// hidden and both loads start as they do in onCreate.
        		handler.postDelayed(new Runnable() {
        			public void run() {
        				String status = NetworkUtil.getConnectivityStatusString(StartPage.this);
        				if (status.equals("Not")) {
        					internet_connect.setVisibility(View.VISIBLE);
        				}
        				else
        				{
        					internet_connect.setVisibility(View.GONE);
        					// Starts the chained row loads from the daily row; GetNewImages runs
        					// alongside as a separate task.
        					new GetDailyUpdatedImages().execute();
        					new GetNewImages().execute();
        				}
        			}
        		}, 3000);
            }
        });
		
		mobile = (LinearLayout) findViewById(R.id.mobile);
		// Opens the system wireless settings by action string instead of changing mobile data from
		// the app.
		mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
    			startActivity(intent);
            }
        });
		
		refresh = (TextView) findViewById(R.id.refresh);
		// Manual retry with the same connectivity rule as onCreate; each tap while online starts
		// fresh tasks, and every first-page task clears its row before refilling it, so repeated
		// taps do not duplicate thumbnails.
		refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	String status = NetworkUtil.getConnectivityStatusString(StartPage.this);
				if (status.equals("Not")) {
					internet_connect.setVisibility(View.VISIBLE);
				}
				else
				{
					new GetDailyUpdatedImages().execute();
					new GetNewImages().execute();
					internet_connect.setVisibility(View.GONE);
				}
            }
        });
		
		// Placeholder views, one per row, shown until that row's first page arrives.
		new_view = findViewById(R.id.new_view);
		daily_updated_view = findViewById(R.id.daily_updated_view);
		realistic_view = findViewById(R.id.realistic_view);
		landscape_view = findViewById(R.id.landscape_view);
		foodies_view = findViewById(R.id.foodies_view);
		beautiful_view = findViewById(R.id.beautiful_view);
		breathtaking_view = findViewById(R.id.breathtaking_view);
		snap_view = findViewById(R.id.snap_view);
		hand_picked_view = findViewById(R.id.hand_picked_view);
		photography_view = findViewById(R.id.photography_view);
		sweet_view = findViewById(R.id.sweet_view);
		
		view_all_daily_updated = (FrameLayout) findViewById(R.id.view_all_daily_updated);
		// Every view-all handler follows this pattern, differing only in the key string passed
		// under "URL".
		view_all_daily_updated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	Intent intent = new Intent(StartPage.this, ViewAll.class);
            	intent.putExtra("URL", "dailyupdated");
            	startActivity(intent);
            }
        });
		
		view_all_realistic = (FrameLayout) findViewById(R.id.view_all_realistic);
		view_all_realistic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	Intent intent = new Intent(StartPage.this, ViewAll.class);
            	intent.putExtra("URL", "realistic");
            	startActivity(intent);
            }
        });
		view_all_landscape = (FrameLayout) findViewById(R.id.view_all_landscape);
		view_all_landscape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	Intent intent = new Intent(StartPage.this, ViewAll.class);
            	intent.putExtra("URL", "landscape");
            	startActivity(intent);
            }
        });
		view_all_foodies = (FrameLayout) findViewById(R.id.view_all_foodies);
		view_all_foodies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	Intent intent = new Intent(StartPage.this, ViewAll.class);
            	intent.putExtra("URL", "foodies");
            	startActivity(intent);
            }
        });
		view_all_beautiful = (FrameLayout) findViewById(R.id.view_all_beautiful);
		view_all_beautiful.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	Intent intent = new Intent(StartPage.this, ViewAll.class);
            	intent.putExtra("URL", "beautiful");
            	startActivity(intent);
            }
        });
		view_all_breathtaking = (FrameLayout) findViewById(R.id.view_all_breathtaking);
		view_all_breathtaking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	Intent intent = new Intent(StartPage.this, ViewAll.class);
            	intent.putExtra("URL", "breathtaking");
            	startActivity(intent);
            }
        });
		view_all_snap = (FrameLayout) findViewById(R.id.view_all_snap);
		view_all_snap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	Intent intent = new Intent(StartPage.this, ViewAll.class);
            	intent.putExtra("URL", "snap");
            	startActivity(intent);
            }
        });
		view_all_hand_picked = (FrameLayout) findViewById(R.id.view_all_hand_picked);
		view_all_hand_picked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	Intent intent = new Intent(StartPage.this, ViewAll.class);
            	intent.putExtra("URL", "handpicked");
            	startActivity(intent);
            }
        });
		view_all_photography = (FrameLayout) findViewById(R.id.view_all_photography);
		view_all_photography.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	Intent intent = new Intent(StartPage.this, ViewAll.class);
            	intent.putExtra("URL", "photography");
            	startActivity(intent);
            }
        });
		view_all_sweet = (FrameLayout) findViewById(R.id.view_all_sweet);
		view_all_sweet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	Intent intent = new Intent(StartPage.this, ViewAll.class);
            	intent.putExtra("URL", "sweet");
            	startActivity(intent);
            }
        });
		
		// The suggestion list is filled from the database here, when the activity is created.
		mySearchDatabase = new SearchDatabase(this);
		array_list = mySearchDatabase.getAllImageName();
		// Each suggestion row inflates search_suggestion_list and writes the string into the
		// suggestion_text view, which the click handler reads back.
		arrayAdapter = new ArrayAdapter<String>(this, R.layout.search_suggestion_list, R.id.suggestion_text, array_list);
		search_suggestion_list = (ListView) findViewById(R.id.search_suggestion_list);
		search_suggestion_list.setAdapter(arrayAdapter);
		search_suggestion_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The query is read back from the tapped row's text view rather than looked up in
				// the list by position.
				TextView suggestionText = (TextView) arg1.findViewById(R.id.suggestion_text);
				String query = suggestionText.getText().toString();
				Intent intent = new Intent(StartPage.this, ViewAll.class);
            	intent.putExtra("URL", query);
            	startActivity(intent);
				// After ViewAll is launched the suggestions are hidden, the icon returns to BURGER
				// and focus leaves the search field, the same reset the keyboard action and the
				// voice result perform.
				search_suggestion_list.setVisibility(View.GONE);
				materialMenu.animateState(MaterialMenuDrawable.IconState.BURGER);
				searchText.clearFocus();
			}
		});
		
		image_description_layout = (FrameLayout) findViewById(R.id.image_description_layout);
		// Pushes the panel 400 dp down at start; hideImageDescription returns it to this same
		// offset and showImageDescription animates it back to 0.
		ViewPropertyAnimator.animate(image_description_layout).translationY(dpToPx(400));
		image_description = (ImageView) findViewById(R.id.image_description);
		
		searchbox = (RelativeLayout) findViewById(R.id.searchbox);
		material_menu = (FrameLayout) findViewById(R.id.material_menu);
		
		mImageView = findViewById(R.id.header_image);
		mToolbarView = findViewById(R.id.start_toolbar);
        // Alpha 0 makes the toolbar start fully transparent over the header; onScrollChanged
        // raises the alpha as the page scrolls.
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.colorPrimary)));
        mScrollView = (NewScrollView) findViewById(R.id.scroll);
        // From here on, scrolling the page calls this activity's ScrollViewCallbacks methods.
        mScrollView.setScrollViewCallbacks(this);
        mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);
        
		// The download directory comes from Settings under "download_directory", with a fixed
		// fallback path when nothing is stored.
		if (mManager == null) {
			String path = Settings.getInstance(StartPage.this).getString(
					"download_directory",
					"/storage/sdcard0/WallpaperForU");
			mManager = new DownloadManagerImpl(StartPage.this, path);
		}
		
		// Drawer list; setHasFixedSize tells RecyclerView that changes to its items do not alter
		// its own size, so it can skip a full relayout.
		mRecyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
		mRecyclerView.setHasFixedSize(true);
		mAdapter = new RecycleAdapter(TITLES,ICONS,NAME,EMAIL,PROFILE,this);
		mRecyclerView.setAdapter(mAdapter);
		
		materialMenu = (MaterialMenuView) findViewById(R.id.material_menu_button);
		// The whole menu frame, not only the icon inside it, opens the drawer from the left edge.
		material_menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Drawer.openDrawer(Gravity.LEFT);
			}
		});
		
		searchText = (EditText) findViewById(R.id.searchText);
		// Fires on the keyboard's action key; returning true marks the action as handled. An empty
		// query is still saved and still opens ViewAll.
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String query = searchText.getText().toString();
				// The query is stored before anything else, so it can show up as a suggestion
				// later.
				mySearchDatabase.insertImageName(query);
				search_suggestion_list.setVisibility(View.GONE);
				materialMenu.animateState(MaterialMenuDrawable.IconState.BURGER);
				searchText.clearFocus();
				// Hides the soft keyboard; closeKeyboard ignores the failure when no view holds
				// focus.
				closeKeyboard(StartPage.this);
				Intent intent = new Intent(StartPage.this, ViewAll.class);
            	intent.putExtra("URL", query);
            	startActivity(intent);
				return true;
			}
		});
		
		action_voice = (ImageButton) findViewById(R.id.action_voice);
		action_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// Asks the platform speech recognizer for input tuned for web-search phrases.
            	Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
                // Only one result is requested, and onActivityResult reads index 0 of the returned
                // list.
                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);

                // Request code 1 is the only case onActivityResult handles; a result with any
                // other code is ignored there.
                startActivityForResult(intent, 1);
            }
        });
		
		action_empty = (ImageButton) findViewById(R.id.action_empty);
		action_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// Setting null empties the field, which fires the text watcher below and swaps the
            	// clear button back to the voice button.
            	searchText.setText(null);
            }
        });
		
		searchText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Editable text = searchText.getText();
				// TextUtils.isEmpty treats null and zero length alike, so an empty field shows the
				// voice button and any text at all shows the clear button.
				boolean hasText = !TextUtils.isEmpty(text);
				if(hasText)
				{
					action_empty.setVisibility(View.VISIBLE);
					action_voice.setVisibility(View.GONE);
				}
				else
				{
					action_empty.setVisibility(View.GONE);
					action_voice.setVisibility(View.VISIBLE);
				}
			}
		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// A click on the field opens the suggestion list above the other views and turns the menu
		// icon into an arrow.
		searchText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				search_suggestion_list.setVisibility(View.VISIBLE);
				search_suggestion_list.bringToFront();
				materialMenu.animateState(MaterialMenuDrawable.IconState.ARROW);
			}
		});
		
		
		// Single-tap detector for the drawer list; returning true from onSingleTapUp is what makes
		// its onTouchEvent report the up event of a tap.
		final GestureDetector gestureDetector = new GestureDetector(StartPage.this, new GestureDetector.SimpleOnGestureListener() {
		    @Override public boolean onSingleTapUp(MotionEvent e) {
		        return true;
		    }
		});
		
		
		mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
		    @Override
		    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
		        View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
		        // gestureDetector returns true only for the up event that ends a single tap. Down
		        // and move events fall through as false, so the drawer list keeps scrolling. A
		        // touch over empty space (child is null) is never intercepted.
		        if(child!=null && gestureDetector.onTouchEvent(motionEvent)) {
		            // Position 0 closes the drawer and opens a chooser for a plain-text email to a
		            // fixed address; any Throwable while launching is caught and ignored, so the
		            // tap then does nothing visible.
		            if(mRecyclerView.getChildPosition(child)==0)
		    		{
		    			Drawer.closeDrawers();
		    			materialMenu.animateState(MaterialMenuDrawable.IconState.BURGER);
		    			try {
		    				String emailAddress = "help@mail.example";
		    				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
		    				emailIntent.setType("text/plain"); 
		    				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailAddress }); 
		    				StartPage.this.startActivity(Intent.createChooser(emailIntent, "Sending email...")); 
		    			} catch (Throwable t) { 
		    			  
		    			}
		    		}
		    		// Position 1 closes the drawer and opens the DashBoard activity.
		    		if(mRecyclerView.getChildPosition(child)==1)
		    		{
		    			Drawer.closeDrawers();
		    			materialMenu.animateState(MaterialMenuDrawable.IconState.BURGER);
		    			Intent intent = new Intent(StartPage.this, DashBoard.class);
						startActivity(intent);
		    		}
		    		// Position 2 shares the app's listing address as plain text through
		    		// ACTION_SEND, without a chooser.
		    		if(mRecyclerView.getChildPosition(child)==2)
		    		{	
		    			Drawer.closeDrawers();
		    			materialMenu.animateState(MaterialMenuDrawable.IconState.BURGER);
		    			Intent sendIntent = new Intent();
		    		    sendIntent.setAction(Intent.ACTION_SEND);
		    		    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.ixnofen.maker.wallpaperforu&hl=en");
		    		    sendIntent.setType("text/plain");
		    		    startActivity(sendIntent);
		    		}
		    		
		    		// Position 3 views the app's listing through a market: URI.
		    		if(mRecyclerView.getChildPosition(child)==3)
		    		{
		    			Drawer.closeDrawers();
		    			materialMenu.animateState(MaterialMenuDrawable.IconState.BURGER);
		    			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixnofen.maker.wallpaperforu"));
						startActivity(browserIntent);
		    		}
		    		
		    		// Position 4 opens a web page in whatever app handles ACTION_VIEW for that
		    		// address.
		    		if(mRecyclerView.getChildPosition(child)==4)
		    		{
		    			Drawer.closeDrawers();
		    			materialMenu.animateState(MaterialMenuDrawable.IconState.BURGER);
		    			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example-page-0000000000/?fref=ts"));
						startActivity(browserIntent);
		    		}
		    		
		    		// Positions 5 and 6 send the same email intent as position 0, with the same
		    		// swallowed failure.
		    		if(mRecyclerView.getChildPosition(child)==5)
		    		{
		    			Drawer.closeDrawers();
		    			materialMenu.animateState(MaterialMenuDrawable.IconState.BURGER);
		    			try {
		    				String emailAddress = "help@mail.example";
		    				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
		    				emailIntent.setType("text/plain"); 
		    				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailAddress }); 
		    				StartPage.this.startActivity(Intent.createChooser(emailIntent, "Sending email..."));  
		    			} catch (Throwable t) { 
		    			  
		    			}
		    		}
		    		
		    		if(mRecyclerView.getChildPosition(child)==6)
		    		{
		    			Drawer.closeDrawers();
		    			materialMenu.animateState(MaterialMenuDrawable.IconState.BURGER);
		    			try {
		    				String emailAddress = "help@mail.example";
		    				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
		    				emailIntent.setType("text/plain"); 
		    				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailAddress }); 
		    				StartPage.this.startActivity(Intent.createChooser(emailIntent, "Sending email..."));  
		    			} catch (Throwable t) { 
		    			  
		    			}
		    		}
		    		
		    		// Position 7 shows an about dialog built from R.layout.about; its OK button
		    		// only dismisses it.
		    		if(mRecyclerView.getChildPosition(child)==7)
		    		{
		    			Drawer.closeDrawers();
		    			materialMenu.animateState(MaterialMenuDrawable.IconState.BURGER);
		    			new AlertDialog.Builder(StartPage.this)
		    		    .setView(R.layout.about)
		    		    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}}).show();
		    		}
		    		
		            // Returning true claims the gesture, so RecyclerView routes the rest of it to
		            // the empty onTouchEvent instead of the item views.
		            return true;
		        }
		        // Events that are not the end of a tap pass on, so the drawer list can still
		        // scroll.
		        return false;
		    }
		
		    @Override
		    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
		    }
		
			@Override
			public void onRequestDisallowInterceptTouchEvent(boolean arg0) {
			}	
		});
		
		// The drawer list gets its vertical LinearLayoutManager only here, after the adapter and
		// touch listener; RecyclerView lays out no items until a layout manager is set.
		mRecyclerView.setAdapter(mAdapter); 	
		mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);  
		// From here the drawer handlers registered above can reach the DrawerLayout.
		Drawer = (DrawerLayout)findViewById(R.id.DrawerLayout);
		
		
		// Every row repeats this wiring: the item-touch listener feeds each event to the row's
		// detector and returns false, so the RecyclerView keeps scrolling while the detector picks
		// out single taps.
		new_list = (RecyclerView) findViewById(R.id.new_list);
		new_detector = new GestureDetectorCompat(StartPage.this, new NewImagesOnGestureListener());
		new_list.addOnItemTouchListener(new RecyclerView.OnItemTouchListener(){
			
		      @Override
		      public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		        new_detector.onTouchEvent(e);
		        return false;
		      }
			
		      @Override
		      public void onTouchEvent(RecyclerView rv, MotionEvent e) { }
			
			public void onRequestDisallowInterceptTouchEvent(boolean arg0) {
			}  });
		
		// Runs loadStartPrefs only while firstTimeKey does not hold "available", which
		// loadStartPrefs writes last.
		if (!WallpaperForU.sharedpreferences.getString("firstTimeKey", "").equals("available")) {
			loadStartPrefs();
		}
		
		realistic_list = (RecyclerView) findViewById(R.id.realistic_list);
		realistic_detector = new GestureDetectorCompat(StartPage.this, new RealisticOnGestureListener());
		realistic_list.addOnItemTouchListener(new RecyclerView.OnItemTouchListener(){
			
		      @Override
		      public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		    	  	
		        realistic_detector.onTouchEvent(e);
		        return false;
		      }
			
		      @Override
		      public void onTouchEvent(RecyclerView rv, MotionEvent e) { }
			
			public void onRequestDisallowInterceptTouchEvent(boolean arg0) {
			}  });
		
		
		landscape_list = (RecyclerView) findViewById(R.id.landscape_list);
		landscape_detector = new GestureDetectorCompat(StartPage.this, new LandscapeOnGestureListener());
		landscape_list.addOnItemTouchListener(new RecyclerView.OnItemTouchListener(){
			
		      @Override
		      public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		    	  	
		        landscape_detector.onTouchEvent(e);
		        return false;
		      }
			
		      @Override
		      public void onTouchEvent(RecyclerView rv, MotionEvent e) { }
			
			public void onRequestDisallowInterceptTouchEvent(boolean arg0) {
			}  });
		
		foodies_list = (RecyclerView) findViewById(R.id.foodies_list);
		foodies_detector = new GestureDetectorCompat(StartPage.this, new FoodiesOnGestureListener());
		foodies_list.addOnItemTouchListener(new RecyclerView.OnItemTouchListener(){
			
		      @Override
		      public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		    	  	
		        foodies_detector.onTouchEvent(e);
		        return false;
		      }
			
		      @Override
		      public void onTouchEvent(RecyclerView rv, MotionEvent e) { }
			
			public void onRequestDisallowInterceptTouchEvent(boolean arg0) {
			}  });
		
		beautiful_list = (RecyclerView) findViewById(R.id.beautiful_list);
		beautiful_detector = new GestureDetectorCompat(StartPage.this, new BeautifulOnGestureListener());
		beautiful_list.addOnItemTouchListener(new RecyclerView.OnItemTouchListener(){
			
		      @Override
		      public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		    	  	
		        beautiful_detector.onTouchEvent(e);
		        return false;
		      }
			
		      @Override
		      public void onTouchEvent(RecyclerView rv, MotionEvent e) { }
			
			public void onRequestDisallowInterceptTouchEvent(boolean arg0) {
			}  });
		
		breathtaking_list = (RecyclerView) findViewById(R.id.breathtaking_list);
		breathtaking_detector = new GestureDetectorCompat(StartPage.this, new BreathtakingOnGestureListener());
		breathtaking_list.addOnItemTouchListener(new RecyclerView.OnItemTouchListener(){
			
		      @Override
		      public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		    	  	
		        breathtaking_detector.onTouchEvent(e);
		        return false;
		      }
			
		      @Override
		      public void onTouchEvent(RecyclerView rv, MotionEvent e) { }
			
			public void onRequestDisallowInterceptTouchEvent(boolean arg0) {
			}  });
		
		snap_list = (RecyclerView) findViewById(R.id.snap_list);
		snap_detector = new GestureDetectorCompat(StartPage.this, new SnapOnGestureListener());
		snap_list.addOnItemTouchListener(new RecyclerView.OnItemTouchListener(){
			
		      @Override
		      public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		    	  	
		        snap_detector.onTouchEvent(e);
		        return false;
		      }
			
		      @Override
		      public void onTouchEvent(RecyclerView rv, MotionEvent e) { }
			
			public void onRequestDisallowInterceptTouchEvent(boolean arg0) {
			}  });
		
		hand_picked_list = (RecyclerView) findViewById(R.id.hand_picked_list);
		hand_picked_detector = new GestureDetectorCompat(StartPage.this, new HandPickedOnGestureListener());
		hand_picked_list.addOnItemTouchListener(new RecyclerView.OnItemTouchListener(){
			
		      @Override
		      public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		    	  	
		        hand_picked_detector.onTouchEvent(e);
		        return false;
		      }
			
		      @Override
		      public void onTouchEvent(RecyclerView rv, MotionEvent e) { }
			
			public void onRequestDisallowInterceptTouchEvent(boolean arg0) {
			}  });
		
		photography_list = (RecyclerView) findViewById(R.id.photography_list);
		photography_detector = new GestureDetectorCompat(StartPage.this, new PhotographyOnGestureListener());
		photography_list.addOnItemTouchListener(new RecyclerView.OnItemTouchListener(){
			
		      @Override
		      public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		    	  	
		        photography_detector.onTouchEvent(e);
		        return false;
		      }
			
		      @Override
		      public void onTouchEvent(RecyclerView rv, MotionEvent e) { }
			
			public void onRequestDisallowInterceptTouchEvent(boolean arg0) {
			}  });
		
		dailyUpdated_list = (RecyclerView) findViewById(R.id.daily_updated_list);
		dailyUpdated_detector = new GestureDetectorCompat(StartPage.this, new DailyUpdatedOnGestureListener());
		dailyUpdated_list.addOnItemTouchListener(new RecyclerView.OnItemTouchListener(){
			
		      @Override
		      public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		    	  	
		        dailyUpdated_detector.onTouchEvent(e);
		        return false;
		      }
			
		      @Override
		      public void onTouchEvent(RecyclerView rv, MotionEvent e) { }
			
			public void onRequestDisallowInterceptTouchEvent(boolean arg0) {
			}  });
		
		// The sweet row's detector is the last one; every row now routes taps to its own listener
		// class below.
		sweet_list = (RecyclerView) findViewById(R.id.sweet_list);
		sweet_detector = new GestureDetectorCompat(StartPage.this, new SweetOnGestureListener());
		sweet_list.addOnItemTouchListener(new RecyclerView.OnItemTouchListener(){
			
		      @Override
		      public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		    	  	
		        sweet_detector.onTouchEvent(e);
		        return false;
		      }
			
		      @Override
		      public void onTouchEvent(RecyclerView rv, MotionEvent e) { }
			
			public void onRequestDisallowInterceptTouchEvent(boolean arg0) {
			}  });
		
		// Progress bars are looked up before any task can start, since each task's onPreExecute
		// calls showNow on its row's bar.
		new_progress = (NewProgressBar) findViewById(R.id.new_progress);
		realistic_progress = (NewProgressBar) findViewById(R.id.realistic_progress);
		landscape_progress = (NewProgressBar) findViewById(R.id.landscape_progress);
		foodies_progress = (NewProgressBar) findViewById(R.id.foodies_progress);
		beautiful_progress = (NewProgressBar) findViewById(R.id.beautiful_progress);
		breathtaking_progress = (NewProgressBar) findViewById(R.id.breathtaking_progress);
		snap_progress = (NewProgressBar) findViewById(R.id.snap_progress);
		hand_picked_progress = (NewProgressBar) findViewById(R.id.hand_picked_progress);
		photography_progress = (NewProgressBar) findViewById(R.id.photography_progress);
		daily_updated_progress = (NewProgressBar) findViewById(R.id.daily_updated_progress);
		sweet_progress = (NewProgressBar) findViewById(R.id.sweet_progress);
		
		// A random header picture is loaded with Picasso; the spinner is hidden only in onSuccess,
		// so after a failed load it stays visible.
		Uri uri = Uri.parse("https://source.unsplash.com/random");
		ImageView headerImage = (ImageView) findViewById(R.id.header_image);
		final ProgressBar	header_image_progressBar = (ProgressBar) findViewById(R.id.header_image_progressBar);
		Picasso.with(WallpaperForU.context)
		.load(uri)
	    .into(headerImage, new com.squareup.picasso.Callback() {

	        @Override
	        public void onSuccess() {
	        	header_image_progressBar.setVisibility(View.GONE);
	        }

	        @Override
	        public void onError() {
	        	
	        }
	    });
		
		
		
	    // Each row scrolls horizontally; its adapter is created over the row list now, but
	    // attached to the RecyclerView only in the first-page task's onPostExecute.
	    LinearLayoutManager newLayoutManager = new LinearLayoutManager(StartPage.this, LinearLayoutManager.HORIZONTAL, false);
	    new_list.setLayoutManager(newLayoutManager);
	    newAdapter = new NewAdapter(StartPage.this, new_object, new_list);
	    // The endless scroll listener calls onLoadMore with a page number; the handler builds that
	    // page's address in new_url and starts GetNewImages2, which appends the results.
	    new_list.addOnScrollListener(new EndlessRecyclerViewScrollListener(newLayoutManager) {
	        @Override
	        public void onLoadMore(int page, int totalItemsCount) {
	        	new_url = "https://unsplash.com/?page="+page;
	            new GetNewImages2().execute();
	        }
	    });
	    
	    
	    LinearLayoutManager realisticLayoutManager = new LinearLayoutManager(StartPage.this, LinearLayoutManager.HORIZONTAL, false);
	    realistic_list.setLayoutManager(realisticLayoutManager);
	    realisticAdapter = new RealisticAdapter(StartPage.this, realistic_object, realistic_list);
	    realistic_list.addOnScrollListener(new EndlessRecyclerViewScrollListener(realisticLayoutManager) {
	        @Override
	        public void onLoadMore(int page, int totalItemsCount) {
	        	// The realistic row pages through a /page/N path, so page 2 reads the same site
	        	// with "/page/2" appended.
	        	realistic_url = "http://realisticshots.com/page/"+page;
	            new GetRealisticImages2().execute();
	        }
	    });
	    
	    
	    LinearLayoutManager landscapeLayoutManager = new LinearLayoutManager(StartPage.this, LinearLayoutManager.HORIZONTAL, false);
	    landscape_list.setLayoutManager(landscapeLayoutManager);
	    landscapeAdapter = new LandscapeAdapter(StartPage.this, landscape_object, landscape_list);
	    landscape_list.addOnScrollListener(new EndlessRecyclerViewScrollListener(landscapeLayoutManager) {
	        @Override
	        public void onLoadMore(int page, int totalItemsCount) {
	        	// Landscape pages follow the same /page/N form as the realistic row.
	        	landscape_url = "http://landscape-photos.example/page/"+page;
	            new GetLandscapeImages2().execute();
	        }
	    });
	    
	    
	    LinearLayoutManager foodiesLayoutManager = new LinearLayoutManager(StartPage.this, LinearLayoutManager.HORIZONTAL, false);
	    foodies_list.setLayoutManager(foodiesLayoutManager);
	    foodiesAdapter = new FoodiesAdapter(StartPage.this, foodies_object, foodies_list);
	    foodies_list.addOnScrollListener(new EndlessRecyclerViewScrollListener(foodiesLayoutManager) {
	        @Override
	        public void onLoadMore(int page, int totalItemsCount) {
	        	// Foodies pages add a trailing slash after the number, "/page/2/" for page 2.
	        	foodies_url = "https://foodiesfeed.com/page/"+page+"/";
	            new GetFoodiesImages2().execute();
	        }
	    });
	    
	    
	    LinearLayoutManager beautifulLayoutManager = new LinearLayoutManager(StartPage.this, LinearLayoutManager.HORIZONTAL, false);
	    beautiful_list.setLayoutManager(beautifulLayoutManager);
	    beautifulAdapter = new BeautifulAdapter(StartPage.this, beautiful_object, beautiful_list);
	    beautiful_list.addOnScrollListener(new EndlessRecyclerViewScrollListener(beautifulLayoutManager) {
	        @Override
	        public void onLoadMore(int page, int totalItemsCount) {
	        	// Beautiful pages use the same /page/N/ form with a trailing slash.
	        	beautiful_url = "http://isorepublic.com/page/"+page+"/";
	            new GetBeautifulImages2().execute();
	        }
	    });
	    
	    
	    LinearLayoutManager breathtakingLayoutManager = new LinearLayoutManager(StartPage.this, LinearLayoutManager.HORIZONTAL, false);
	    breathtaking_list.setLayoutManager(breathtakingLayoutManager);
	    breathtakingAdapter = new BreathtakingAdapter(StartPage.this, breathtaking_object, breathtaking_list);
	    breathtaking_list.addOnScrollListener(new EndlessRecyclerViewScrollListener(breathtakingLayoutManager) {
	        @Override
	        public void onLoadMore(int page, int totalItemsCount) {
	        	// Here the number is joined to a letter in the path, so page 2 gives "/s2/recent"
	        	// rather than a /page/ segment.
	        	breathtaking_url = "http://kaboompics.com/s"+page+"/recent";
	            new GetBreathtakingImages2().execute();
	        }
	    });
	    
	    
	    LinearLayoutManager snapLayoutManager = new LinearLayoutManager(StartPage.this, LinearLayoutManager.HORIZONTAL, false);
	    snap_list.setLayoutManager(snapLayoutManager);
	    snapAdapter = new SnapAdapter(StartPage.this, snap_object, snap_list);
	    snap_list.addOnScrollListener(new EndlessRecyclerViewScrollListener(snapLayoutManager) {
	        @Override
	        public void onLoadMore(int page, int totalItemsCount) {
	        	// Snap pages join the number with a dash, "/page-2" for page 2.
	        	snap_url = "https://stocksnap.io/page-"+page;
	            new GetSnapImages2().execute();
	        }
	    });
	    
	    
	    LinearLayoutManager handPickedLayoutManager = new LinearLayoutManager(StartPage.this, LinearLayoutManager.HORIZONTAL, false);
	    hand_picked_list.setLayoutManager(handPickedLayoutManager);
	    hand_pickedAdapter = new HandPickedAdapter(StartPage.this, hand_picked_object, hand_picked_list);
	    hand_picked_list.addOnScrollListener(new EndlessRecyclerViewScrollListener(handPickedLayoutManager) {
	        @Override
	        public void onLoadMore(int page, int totalItemsCount) {
	        	// Hand-picked pages sit under the license path with a /page/N/ suffix.
	        	hand_picked_url = "http://magdeleine.co/license/cc0/page/"+page+"/";
	            new GetHandPickedImages2().execute();
	        }
	    });
	    
	    
	    LinearLayoutManager photographyLayoutManager = new LinearLayoutManager(StartPage.this, LinearLayoutManager.HORIZONTAL, false);
	    photography_list.setLayoutManager(photographyLayoutManager);
	    photographyAdapter = new PhotographyAdapter(StartPage.this, photography_object, photography_list);
	    photography_list.addOnScrollListener(new EndlessRecyclerViewScrollListener(photographyLayoutManager) {
	        @Override
	        public void onLoadMore(int page, int totalItemsCount) {
	        	// Photography pages add /page/N/ under the photos path.
	        	photography_url = "http://www.lifeofpix.com/free-high-resolution-photos/page/"+page+"/";
	            new GetPhotographyImages2().execute();
	        }
	    });
	    
	    
	    LinearLayoutManager dailyUpdatedLayoutManager = new LinearLayoutManager(StartPage.this, LinearLayoutManager.HORIZONTAL, false);
	    dailyUpdated_list.setLayoutManager(dailyUpdatedLayoutManager);
	    dailyUpdatedAdapter = new DailyUpdatedAdapter(StartPage.this, dailyUpdated_object, dailyUpdated_list);
	    dailyUpdated_list.addOnScrollListener(new EndlessRecyclerViewScrollListener(dailyUpdatedLayoutManager) {
	        @Override
	        public void onLoadMore(int page, int totalItemsCount) {
	        	// This row pages through a query parameter, "?page=2" for page 2, like the new
	        	// row.
	        	dailyUpdated_url = "https://www.pexels.com/?page="+page;
	            new GetDailyUpdatedImages2().execute();
	        }
	    });
	    
	    
	    LinearLayoutManager sweetLayoutManager = new LinearLayoutManager(StartPage.this, LinearLayoutManager.HORIZONTAL, false);
	    sweet_list.setLayoutManager(sweetLayoutManager);
	    sweetAdapter = new SweetAdapter(StartPage.this, sweet_object, sweet_list);
	    sweet_list.addOnScrollListener(new EndlessRecyclerViewScrollListener(sweetLayoutManager) {
	        @Override
	        public void onLoadMore(int page, int totalItemsCount) {
	        	// Sweet pages use /page/N/; its paging task appends to the last row in the chain.
	        	sweet_url = "https://picjumbo.com/page/"+page+"/";
	            new GetSweetImages2().execute();
	        }
	    });
	    
	    
	    // Initial load: offline shows the banner and starts nothing, online starts the daily chain
	    // and the new row; without a connection loading waits for the refresh or Wi-Fi button.
	    String status = NetworkUtil.getConnectivityStatusString(StartPage.this);
		if (status.equals("Not")) {
			internet_connect.setVisibility(View.VISIBLE);
		}
		else
		{
			new GetDailyUpdatedImages().execute();
			new GetNewImages().execute();
		}
	}
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The scroll view has restored its position by now, so the toolbar alpha and header offset
        // are recomputed from it; firstScroll and dragging are passed as false.
        super.onRestoreInstanceState(savedInstanceState);
        onScrollChanged(mScrollView.getCurrentScrollY(), false, false);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    	// Example: with mParallaxImageHeight 400 px and scrollY 200, alpha is 0.5; at scrollY 600
    	// the ratio 1.5 is clamped to 1, and it stays opaque from then on.
    	int baseColor = getResources().getColor(R.color.colorPrimary);
        float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);
        // The toolbar fades in over the header, fully opaque once the header has scrolled away.
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
        
        // Integer division halves the offset, so the header moves at half the scroll speed:
        // scrollY 201 gives 100 px.
        ViewHelper.setTranslationY(mImageView, scrollY / 2);
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // UP hides the search box and DOWN shows it; each branch checks visibility first, so a box
        // already GONE is not hidden again and a visible one is not shown again. Other states
        // change nothing.
        if(scrollState==ScrollState.UP)
            {
            if (searchbox.getVisibility() ==  View.VISIBLE) {
			hideSearchBar();
	            }
            }
            else if (scrollState==ScrollState.DOWN)
            {
            	if (searchbox.getVisibility() ==  View.GONE) 
        	    {
        	    	showSearchBar();
        	    }
            }
    }
    
    public int dpToPx(int dp) 
    {
	     // Uses the system display density: density 2.0 turns 400 dp into 800 px, and the cast
	     // truncates, so 70 dp at density 0.75 gives 52 px rather than 52.5.
	     return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
    
    private void showSearchBar()
    {
    	// Any slide still running on the box is cancelled first, so two animations do not compete
    	// over translationY.
    	ViewPropertyAnimator.animate(searchbox).cancel();
		ViewPropertyAnimator.animate(searchbox).translationY(0).setDuration(200)
				.setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator arg0) { 
					// Visibility is set as the slide starts, so the box can be seen while it moves
					// back to 0.
					searchbox.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animator arg0) {
				}
				
				@Override
				public void onAnimationEnd(Animator arg0) {
					
					
				}
				@Override
				public void onAnimationCancel(Animator arg0) { }
			}).start();
    }
    
    private void hideSearchBar()
    {
    	ViewPropertyAnimator.animate(searchbox).cancel();
		// Slides the box 70 dp up over 200 ms; visibility changes only when the slide ends.
		ViewPropertyAnimator.animate(searchbox).translationY(-dpToPx(70)).setDuration(200)
				.setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator arg0) { 
				}
				
				@Override
				public void onAnimationRepeat(Animator arg0) {
				}
				
				@Override
				public void onAnimationEnd(Animator arg0) {
					// GONE is the state onUpOrCancelMotionEvent checks before showing the box
					// again, so it is set only after the slide has finished.
					searchbox.setVisibility(View.GONE);
				}
				@Override
				public void onAnimationCancel(Animator arg0) { }
			}).start();
    }
    
    private void showImageDescription()
    {
    	ViewPropertyAnimator.animate(image_description_layout).cancel();
    	// Slides the panel to its resting place in 200 ms and makes it visible as the slide
    	// starts.
    	ViewPropertyAnimator.animate(image_description_layout).translationY(0).setDuration(200)
				.setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator arg0) { 
					image_description_layout.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animator arg0) {
				}
				
				@Override
				public void onAnimationEnd(Animator arg0) {
				}
				@Override
				public void onAnimationCancel(Animator arg0) { }
			}).start();
    }
    
    private void hideImageDescription()
    {
    	ViewPropertyAnimator.animate(image_description_layout).cancel();
    	// Returns the panel to its 400 dp starting offset and marks it GONE at the end, the state
    	// onBackPressed tests.
    	ViewPropertyAnimator.animate(image_description_layout).translationY(dpToPx(400)).setDuration(200)
				.setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator arg0) { 
				}
				
				@Override
				public void onAnimationRepeat(Animator arg0) {
				}
				
				@Override
				public void onAnimationEnd(Animator arg0) {
					image_description_layout.setVisibility(View.GONE);
				}
				@Override
				public void onAnimationCancel(Animator arg0) { }
			}).start();
    }
    
    /**
     * Returns true when the string parses as a URL with a known protocol and a connection object
     * can be created; MalformedURLException and IOException both give false.
     */
    private boolean checkURL(String url){
        boolean urlExists;
        try
        {
                URL u= new URL(url);
                // openConnection only creates the URLConnection object and does not contact the
                // server, so a true result does not depend on the host answering.
                u.openConnection();
                urlExists = true;
        } catch (MalformedURLException e) {
                urlExists = false;
        } catch (IOException e) {
                urlExists = false;
        }
        return urlExists;
    }
    
    /**
     * First page of the daily row: fetched from a fixed address on a background thread, then put
     * into the row on the UI thread.
     */
    class GetDailyUpdatedImages extends AsyncTask<String, Integer, List<DailyUpdatedObject>>
	{
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// onPreExecute runs on the UI thread before doInBackground, so the bar is showing
			// before the request goes out.
			daily_updated_progress.showNow();
		}
		
		@Override
		protected List<DailyUpdatedObject> doInBackground(String... arg0) 
		{
			// The page is collected here and put in the list by onPostExecute, on the UI thread
			// that the row reads it on. There the list is cleared first, so a refresh replaces the
			// row instead of duplicating it. The paging task below appends and does not clear.
			List<DailyUpdatedObject> page = new ArrayList<DailyUpdatedObject>();
			try 
			{
				// Requests present a desktop browser user agent with a 50000 ms (50 s) jsoup
				// timeout. A timeout or network error surfaces as an IOException, and the task
				// then returns the empty page.
				org.jsoup.nodes.Document doc = Jsoup.connect("https://www.pexels.com/")
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
				// Selects img elements whose height attribute is exactly 350 and keeps each one's
				// src as the thumbnail address; a page with no match gives an empty list.
				Elements mainSection = doc.select("img[height="+350+"]");
		        for (Element media : mainSection)
		        {
		            DailyUpdatedObject	object = new DailyUpdatedObject();
		            object.seturl(media.attr("src"));
		            page.add(object);
		        }

				return page;
			}
			
			catch (IOException e) 
			{
				return page;
			}
		}
		
		protected void onPostExecute(List<DailyUpdatedObject> result) 
		{
			dailyUpdated_object.clear();
			dailyUpdated_object.addAll(result);
			// The adapter is attached here rather than in onCreate, so the list first binds when
			// it already holds data.
			dailyUpdated_list.setAdapter(dailyUpdatedAdapter);
			daily_updated_view.setVisibility(View.GONE);
			dailyUpdated_list.setVisibility(View.VISIBLE);
			daily_updated_progress.hideNow();
			// Categories load one after another rather than all at once. Each first-page task
			// starts the next one from its onPostExecute, in this order: daily, realistic,
			// landscape, foodies, beautiful, breathtaking, snap, hand-picked, photography, sweet.
			// A fetch that fails returns an empty page, yet its row is still revealed (empty,
			// since the list was cleared above) and the chain still moves on.
			new GetRealisticImages().execute();
		}
	}
    
    
    /**
     * Appends a later page of the daily row; it is started only from the row's onLoadMore, after
     * dailyUpdated_url is set.
     */
    class GetDailyUpdatedImages2 extends AsyncTask<String, Integer, List<DailyUpdatedObject>>
	{
		protected void onPreExecute() 
		{
			super.onPreExecute();
			daily_updated_progress.showNow();
		}
		
		@Override
		protected List<DailyUpdatedObject> doInBackground(String... arg0) 
		{
			List<DailyUpdatedObject> page = new ArrayList<DailyUpdatedObject>();
			try 
			{
				// Reads dailyUpdated_url on the background thread; onLoadMore set it on the UI
				// thread just before calling execute.
				org.jsoup.nodes.Document doc = Jsoup.connect(dailyUpdated_url)
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
				Elements mainSection = doc.select("img[height="+350+"]");
		        for (Element media : mainSection)
		        {
		            DailyUpdatedObject	 object = new DailyUpdatedObject();
		            object.seturl(media.attr("src"));
		            // onPostExecute appends the page to the same list the first-page task filled,
		            // so a new page extends the row, and its notifyDataSetChanged redraws it.
		            page.add(object);
		        }

				return page;
			}
			
			catch (IOException e) 
			{
				return page;
			}
		}
		
		protected void onPostExecute(List<DailyUpdatedObject> result) 
		{
			// Unlike the first-page task this neither clears the list nor reattaches the adapter,
			// so an empty or failed page leaves the row as it was.
			daily_updated_progress.hideNow();
			dailyUpdated_object.addAll(result);
			dailyUpdatedAdapter.notifyDataSetChanged();
		}
	}
	
    
    /**
     * First page of the realistic row, started by the daily task; it starts the landscape task in
     * turn.
     */
    class GetRealisticImages extends AsyncTask<String, Integer, List<RealisticObject>>
	{
		protected void onPreExecute() 
		{
			super.onPreExecute();
			realistic_progress.showNow();
		}
		
		@Override
		protected List<RealisticObject> doInBackground(String... arg0) 
		{
			List<RealisticObject> page = new ArrayList<RealisticObject>();
			try 
			{
				org.jsoup.nodes.Document doc = Jsoup.connect("http://realisticshots.com/")
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
				// Keeps the href of anchors whose class is exactly lightbox-button;
				// RealisticOnGestureListener later swaps a 1280.jpg ending in these for a smaller
				// preview.
				Elements mainSection = doc.select("a[class=lightbox-button]");
		        for (Element media : mainSection)
		        {
		            RealisticObject	object = new RealisticObject();
		            object.seturl(media.attr("href"));
		            page.add(object);
		        }

				return page;
			}
			
			catch (IOException e) 
			{
				return page;
			}
		}
		
		protected void onPostExecute(List<RealisticObject> result) 
		{
			realistic_object.clear();
			realistic_object.addAll(result);
			realistic_list.setAdapter(realisticAdapter);
			realistic_view.setVisibility(View.GONE);
			realistic_list.setVisibility(View.VISIBLE);
			realistic_progress.hideNow();
			// Next link in the chain, started whether or not this page loaded any thumbnails.
			new GetLandscapeImages().execute();
		}
	}
    
    /**
     * Paging task for the realistic row: same selector as the first page, results appended in
     * onPostExecute.
     */
    class GetRealisticImages2 extends AsyncTask<String, Integer, List<RealisticObject>>
	{
		protected void onPreExecute() 
		{
			super.onPreExecute();
			realistic_progress.showNow();
		}
		
		@Override
		protected List<RealisticObject> doInBackground(String... arg0) 
		{
			List<RealisticObject> page = new ArrayList<RealisticObject>();
			try 
			{
				org.jsoup.nodes.Document doc = Jsoup.connect(realistic_url)
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
				Elements mainSection = doc.select("a[class=lightbox-button]");
		        for (Element media : mainSection)
		        {
		            RealisticObject	object = new RealisticObject();
		            object.seturl(media.attr("href"));
		            page.add(object);
		        }

				return page;
			}
			
			catch (IOException e) 
			{
				return page;
			}
		}
		
		protected void onPostExecute(List<RealisticObject> result) 
		{
			realistic_progress.hideNow();
			realistic_object.addAll(result);
			realisticAdapter.notifyDataSetChanged();
		}
	}
    
    
    
    /**
     * Landscape first page; started by the realistic task, and hands off to the foodies task.
     */
    class GetLandscapeImages extends AsyncTask<String, Integer, List<LandscapeObject>>
	{
		protected void onPreExecute() 
		{
			super.onPreExecute();
			landscape_progress.showNow();
		}
		
		@Override
		protected List<LandscapeObject> doInBackground(String... arg0) 
		{
			List<LandscapeObject> page = new ArrayList<LandscapeObject>();
			try 
			{
				org.jsoup.nodes.Document doc = Jsoup.connect("http://landscape-photos.example/")
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
				// Keeps the src of images whose class is exactly mobPhoto; the landscape tap
				// handler expects a 500.jpg ending in these to swap for smaller or larger files.
				Elements mainSection = doc.select("img[class=mobPhoto]");
		        for (Element media : mainSection)
		        {
		            LandscapeObject	object = new LandscapeObject();
		            object.seturl(media.attr("src"));
		            page.add(object);
		        }

				return page;
			}
			
			catch (IOException e) 
			{
				return page;
			}
		}
		
		protected void onPostExecute(List<LandscapeObject> result) 
		{
			landscape_object.clear();
			landscape_object.addAll(result);
			landscape_list.setAdapter(landscapeAdapter);
			landscape_view.setVisibility(View.GONE);
			landscape_list.setVisibility(View.VISIBLE);
			landscape_progress.hideNow();
			new GetFoodiesImages().execute();
		}
	}
    
    /**
     * Landscape paging task, reading pages addressed by landscape_url and appending them.
     */
    class GetLandscapeImages2 extends AsyncTask<String, Integer, List<LandscapeObject>>
	{
		protected void onPreExecute() 
		{
			super.onPreExecute();
			landscape_progress.showNow();
		}
		
		@Override
		protected List<LandscapeObject> doInBackground(String... arg0) 
		{
			List<LandscapeObject> page = new ArrayList<LandscapeObject>();
			try 
			{
				org.jsoup.nodes.Document doc = Jsoup.connect(landscape_url)
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
				Elements mainSection = doc.select("img[class=mobPhoto]");
		        for (Element media : mainSection)
		        {
		            LandscapeObject	object = new LandscapeObject();
		            object.seturl(media.attr("src"));
		            page.add(object);
		        }

				return page;
			}
			
			catch (IOException e) 
			{
				return page;
			}
		}
		
		protected void onPostExecute(List<LandscapeObject> result) 
		{
			landscape_progress.hideNow();
			landscape_object.addAll(result);
			landscapeAdapter.notifyDataSetChanged();
		}
	}
    
    
    /**
     * Foodies first page; started by the landscape task and followed by the beautiful task.
     */
    class GetFoodiesImages extends AsyncTask<String, Integer, List<FoodiesObject>>
	{
		protected void onPreExecute() 
		{
			super.onPreExecute();
			foodies_progress.showNow();
		}
		
		@Override
		protected List<FoodiesObject> doInBackground(String... arg0) 
		{
			List<FoodiesObject> page = new ArrayList<FoodiesObject>();
			try 
			{
				org.jsoup.nodes.Document doc = Jsoup.connect("https://foodiesfeed.com/")
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
				// jsoup's [class=...] compares the whole attribute value, ignoring case, so an
				// image matches only if its class attribute holds exactly these three names in
				// this order.
				Elements mainSection = doc.select("img[class=attachment-slider size-slider wp-post-image]");
		        for (Element media : mainSection)
		        {
		            FoodiesObject	object = new FoodiesObject();
		            object.seturl(media.attr("src"));
		            page.add(object);
		        }

				return page;
			}
			
			catch (IOException e) 
			{
				return page;
			}
		}
		
		protected void onPostExecute(List<FoodiesObject> result) 
		{
			foodies_object.clear();
			foodies_object.addAll(result);
			foodies_list.setAdapter(foodiesAdapter);
			foodies_view.setVisibility(View.GONE);
			foodies_list.setVisibility(View.VISIBLE);
			foodies_progress.hideNow();
			// Hands off to the beautiful row even when this page was empty.
			new GetBeautifulImages().execute();
		}
	}
    
    /**
     * Foodies paging task with the same whole-value class selector as its first page.
     */
    class GetFoodiesImages2 extends AsyncTask<String, Integer, List<FoodiesObject>>
	{
		protected void onPreExecute() 
		{
			super.onPreExecute();
			foodies_progress.showNow();
		}
		
		@Override
		protected List<FoodiesObject> doInBackground(String... arg0) 
		{
			List<FoodiesObject> page = new ArrayList<FoodiesObject>();
			try 
			{
				org.jsoup.nodes.Document doc = Jsoup.connect(foodies_url)
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
				Elements mainSection = doc.select("img[class=attachment-slider size-slider wp-post-image]");
		        for (Element media : mainSection)
		        {
		            FoodiesObject	object = new FoodiesObject();
		            object.seturl(media.attr("src"));
		            page.add(object);
		        }

				return page;
			}
			
			catch (IOException e) 
			{
				return page;
			}
		}
		
		protected void onPostExecute(List<FoodiesObject> result) 
		{
			foodies_progress.hideNow();
			foodies_object.addAll(result);
			foodiesAdapter.notifyDataSetChanged();
		}
	}
    
    
    /**
     * Beautiful first page; started by the foodies task and followed by the breathtaking task.
     */
    class GetBeautifulImages extends AsyncTask<String, Integer, List<BeautifulObject>>
	{
		protected void onPreExecute() 
		{
			super.onPreExecute();
			beautiful_progress.showNow();
		}
		
		@Override
		protected List<BeautifulObject> doInBackground(String... arg0) 
		{
			List<BeautifulObject> page = new ArrayList<BeautifulObject>();
			try 
			{
				org.jsoup.nodes.Document doc = Jsoup.connect("http://isorepublic.com/")
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
				// Same whole-value class rule as the foodies selector, with a different set of
				// three names.
				Elements mainSection = doc.select("img[class=attachment-standard size-standard wp-post-image]");
		        for (Element media : mainSection)
		        {
		            BeautifulObject	object = new BeautifulObject();
		            object.seturl(media.attr("src"));
		            page.add(object);
		        }

				return page;
			}
			
			catch (IOException e) 
			{
				return page;
			}
		}
		
		protected void onPostExecute(List<BeautifulObject> result) 
		{
			beautiful_object.clear();
			beautiful_object.addAll(result);
			beautiful_list.setAdapter(beautifulAdapter);
			beautiful_view.setVisibility(View.GONE);
			beautiful_list.setVisibility(View.VISIBLE);
			beautiful_progress.hideNow();
			// Next link: the breathtaking row.
			new GetBreathtakingImages().execute();
		}
	}
    
    /**
     * Beautiful paging task, appending pages addressed by beautiful_url.
     */
    class GetBeautifulImages2 extends AsyncTask<String, Integer, List<BeautifulObject>>
	{
		protected void onPreExecute() 
		{
			super.onPreExecute();
			beautiful_progress.showNow();
		}
		
		@Override
		protected List<BeautifulObject> doInBackground(String... arg0) 
		{
			List<BeautifulObject> page = new ArrayList<BeautifulObject>();
			try 
			{
				org.jsoup.nodes.Document doc = Jsoup.connect(beautiful_url)
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
				Elements mainSection = doc.select("img[class=attachment-standard size-standard wp-post-image]");
		        for (Element media : mainSection)
		        {
		            BeautifulObject	object = new BeautifulObject();
		            object.seturl(media.attr("src"));
		            page.add(object);
		        }

				return page;
			}
			
			catch (IOException e) 
			{
				return page;
			}
		}
		
		protected void onPostExecute(List<BeautifulObject> result) 
		{
			beautiful_progress.hideNow();
			beautiful_object.addAll(result);
			beautifulAdapter.notifyDataSetChanged();
		}
	}
    
    /**
     * Breathtaking first page; started by the beautiful task and followed by the snap task.
     */
    class GetBreathtakingImages extends AsyncTask<String, Integer, List<BreathtakingObject>>
	{
		protected void onPreExecute() 
		{
			super.onPreExecute();
			breathtaking_progress.showNow();
		}
		
		@Override
		protected List<BreathtakingObject> doInBackground(String... arg0) 
		{
			List<BreathtakingObject> page = new ArrayList<BreathtakingObject>();
			try 
			{
				org.jsoup.nodes.Document doc = Jsoup.connect("http://kaboompics.com/")
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
				// Matches div elements whose class is exactly img and stores their rel attribute,
				// not a src, as the image address; jsoup's attr gives an empty string when rel is
				// missing.
				Elements mainSection = doc.select("div[class=img]");
		        for (Element media : mainSection)
		        {
		            BreathtakingObject	object = new BreathtakingObject();
		            object.seturl(media.attr("rel"));
		            page.add(object);
		        }

				return page;
			}
			
			catch (IOException e) 
			{
				return page;
			}
		}
		
		protected void onPostExecute(List<BreathtakingObject> result) 
		{
			breathtaking_object.clear();
			breathtaking_object.addAll(result);
			breathtaking_list.setAdapter(breathtakingAdapter);
			breathtaking_view.setVisibility(View.GONE);
			breathtaking_list.setVisibility(View.VISIBLE);
			breathtaking_progress.hideNow();
			// Next link: the snap row.
			new GetSnapImages().execute();
		}
	}
    
    /**
     * Breathtaking paging task reading the same rel attribute from later pages.
     */
    class GetBreathtakingImages2 extends AsyncTask<String, Integer, List<BreathtakingObject>>
	{
		protected void onPreExecute() 
		{
			super.onPreExecute();
			breathtaking_progress.showNow();
		}
		
		@Override
		protected List<BreathtakingObject> doInBackground(String... arg0) 
		{
			List<BreathtakingObject> page = new ArrayList<BreathtakingObject>();
			try 
			{
				org.jsoup.nodes.Document doc = Jsoup.connect(breathtaking_url)
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
				Elements mainSection = doc.select("div[class=img]");
		        for (Element media : mainSection)
		        {
		            BreathtakingObject	object = new BreathtakingObject();
		            object.seturl(media.attr("rel"));
		            page.add(object);
		        }

				return page;
			}
			
			catch (IOException e) 
			{
				return page;
			}
		}
		
		protected void onPostExecute(List<BreathtakingObject> result) 
		{
			breathtaking_progress.hideNow();
			breathtaking_object.addAll(result);
			breathtakingAdapter.notifyDataSetChanged();
		}
	}
    
    
    /**
     * Snap first page; started by the breathtaking task and followed by the hand-picked task.
     */
    class GetSnapImages extends AsyncTask<String, Integer, List<SnapObject>>
	{
		protected void onPreExecute() 
		{
			super.onPreExecute();
			snap_progress.showNow();
		}
		
		@Override
		protected List<SnapObject> doInBackground(String... arg0) 
		{
			List<SnapObject> page = new ArrayList<SnapObject>();
			try 
			{
				org.jsoup.nodes.Document doc = Jsoup.connect("https://stocksnap.io/")
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
				// Stores each photo link's href, a site path that SnapOnGestureListener turns into
				// a photo id by removing "/photo/".
				Elements mainSection = doc.select("a[class=photo-link]");
		        for (Element media : mainSection)
		        {
		            SnapObject	object = new SnapObject();
		            object.seturl(media.attr("href"));
		            page.add(object);
		        }

				return page;
			}
			
			catch (IOException e) 
			{
				return page;
			}
		}
		
		protected void onPostExecute(List<SnapObject> result) 
		{
			snap_object.clear();
			snap_object.addAll(result);
			snap_list.setAdapter(snapAdapter);
			snap_view.setVisibility(View.GONE);
			snap_list.setVisibility(View.VISIBLE);
			snap_progress.hideNow();
			// Next link: the hand-picked row.
			new GetHandPickedImages().execute();
		}
	}
    
    /**
     * Snap paging task, appending the hrefs of later pages.
     */
    class GetSnapImages2 extends AsyncTask<String, Integer, List<SnapObject>>
	{
		protected void onPreExecute() 
		{
			super.onPreExecute();
			snap_progress.showNow();
		}
		
		@Override
		protected List<SnapObject> doInBackground(String... arg0) 
		{
			List<SnapObject> page = new ArrayList<SnapObject>();
			try 
			{
				org.jsoup.nodes.Document doc = Jsoup.connect(snap_url)
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
				Elements mainSection = doc.select("a[class=photo-link]");
		        for (Element media : mainSection)
		        {
		            SnapObject	object = new SnapObject();
		            object.seturl(media.attr("href"));
		            page.add(object);
		        }

				return page;
			}
			
			catch (IOException e) 
			{
				return page;
			}
		}
		
		protected void onPostExecute(List<SnapObject> result) 
		{
			snap_progress.hideNow();
			snap_object.addAll(result);
			snapAdapter.notifyDataSetChanged();
		}
	}
    
    
    /**
     * Hand-picked first page; started by the snap task and followed by the photography task.
     */
    class GetHandPickedImages extends AsyncTask<String, Integer, List<HandPickedObject>>
	{
		protected void onPreExecute() 
		{
			super.onPreExecute();
			hand_picked_progress.showNow();
		}
		
		@Override
		protected List<HandPickedObject> doInBackground(String... arg0) 
		{
			List<HandPickedObject> page = new ArrayList<HandPickedObject>();
			try 
			{
				org.jsoup.nodes.Document doc = Jsoup.connect("http://magdeleine.co/license/cc0/")
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
				// The images matched here carry a -500x375 size suffix in their src, which
				// HandPickedOnGestureListener rewrites for other sizes.
				Elements mainSection = doc.select("img[class=attachment-photo-thumb size-photo-thumb wp-post-image]");
		        for (Element media : mainSection)
		        {
		            HandPickedObject	object = new HandPickedObject();
		            object.seturl(media.attr("src"));
		            page.add(object);
		        }

				return page;
			}
			
			catch (IOException e) 
			{
				return page;
			}
		}
		
		protected void onPostExecute(List<HandPickedObject> result) 
		{
			hand_picked_object.clear();
			hand_picked_object.addAll(result);
			hand_picked_list.setAdapter(hand_pickedAdapter);
			hand_picked_view.setVisibility(View.GONE);
			hand_picked_list.setVisibility(View.VISIBLE);
			hand_picked_progress.hideNow();
			// Next link: the photography row.
			new GetPhotographyImages().execute();
		}
	}
    
    /**
     * Hand-picked paging task with the same selector.
     */
    class GetHandPickedImages2 extends AsyncTask<String, Integer, List<HandPickedObject>>
	{
		protected void onPreExecute() 
		{
			super.onPreExecute();
			hand_picked_progress.showNow();
		}
		
		@Override
		protected List<HandPickedObject> doInBackground(String... arg0) 
		{
			List<HandPickedObject> page = new ArrayList<HandPickedObject>();
			try 
			{
				org.jsoup.nodes.Document doc = Jsoup.connect(hand_picked_url)
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
				Elements mainSection = doc.select("img[class=attachment-photo-thumb size-photo-thumb wp-post-image]");
		        for (Element media : mainSection)
		        {
		            HandPickedObject	object = new HandPickedObject();
		            object.seturl(media.attr("src"));
		            page.add(object);
		        }

				return page;
			}
			
			catch (IOException e) 
			{
				return page;
			}
		}
		
		protected void onPostExecute(List<HandPickedObject> result) 
		{
			hand_picked_progress.hideNow();
			hand_picked_object.addAll(result);
			hand_pickedAdapter.notifyDataSetChanged();
		}
	}
    
    
    /**
     * Photography first page; started by the hand-picked task and followed by the sweet task.
     */
    class GetPhotographyImages extends AsyncTask<String, Integer, List<PhotographyObject>>
	{
		protected void onPreExecute() 
		{
			super.onPreExecute();
			photography_progress.showNow();
		}
		
		@Override
		protected List<PhotographyObject> doInBackground(String... arg0) 
		{
			List<PhotographyObject> page = new ArrayList<PhotographyObject>();
			try 
			{
				org.jsoup.nodes.Document doc = Jsoup.connect("http://www.lifeofpix.com/free-high-resolution-photos/")
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
				// Thumbnails matched here carry a -150x150 suffix that
				// PhotographyOnGestureListener swaps for larger sizes.
				Elements mainSection = doc.select("img[class=attachment-thumbnail size-thumbnail wp-post-image]");
		        for (Element media : mainSection)
		        {
		            PhotographyObject	object = new PhotographyObject();
		            object.seturl(media.attr("src"));
		            page.add(object);
		        }

				return page;
			}
			
			catch (IOException e) 
			{
				return page;
			}
		}
		
		protected void onPostExecute(List<PhotographyObject> result) 
		{
			photography_object.clear();
			photography_object.addAll(result);
			photography_list.setAdapter(photographyAdapter);
			photography_view.setVisibility(View.GONE);
			photography_list.setVisibility(View.VISIBLE);
			photography_progress.hideNow();
			// Next link: the sweet row, the last one in the chain.
			new GetSweetImages().execute();
		}
	}
    
    /**
     * Photography paging task, appending pages addressed by photography_url.
     */
    class GetPhotographyImages2 extends AsyncTask<String, Integer, List<PhotographyObject>>
	{
		protected void onPreExecute() 
		{
			super.onPreExecute();
			photography_progress.showNow();
		}
		
		@Override
		protected List<PhotographyObject> doInBackground(String... arg0) 
		{
			List<PhotographyObject> page = new ArrayList<PhotographyObject>();
			try 
			{
				org.jsoup.nodes.Document doc = Jsoup.connect(photography_url)
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
				Elements mainSection = doc.select("img[class=attachment-thumbnail size-thumbnail wp-post-image]");
		        for (Element media : mainSection)
		        {
		            PhotographyObject	object = new PhotographyObject();
		            object.seturl(media.attr("src"));
		            page.add(object);
		        }

				return page;
			}
			
			catch (IOException e) 
			{
				return page;
			}
		}
		
		protected void onPostExecute(List<PhotographyObject> result) 
		{
			photography_progress.hideNow();
			photography_object.addAll(result);
			photographyAdapter.notifyDataSetChanged();
		}
	}
    
    
    
    /**
     * Sweet first page, started by the photography task.
     */
    class GetSweetImages extends AsyncTask<String, Integer, List<SweetObject>>
	{
		protected void onPreExecute() 
		{
			super.onPreExecute();
			sweet_progress.showNow();
		}
		
		@Override
		protected List<SweetObject> doInBackground(String... arg0) 
		{
			List<SweetObject> page = new ArrayList<SweetObject>();
			try 
			{
				org.jsoup.nodes.Document doc = Jsoup.connect("https://picjumbo.com/")
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
				// Keeps the src of images whose class is exactly image; SweetOnGestureListener
				// strips the query string from these before adding its own.
				Elements mainSection = doc.select("img[class=image]");
		        for (Element media : mainSection)
		        {
		            SweetObject	object = new SweetObject();
		            object.seturl(media.attr("src"));
		            page.add(object);
		        }

				return page;
			}
			
			catch (IOException e) 
			{
				return page;
			}
		}
		
		protected void onPostExecute(List<SweetObject> result) 
		{
			sweet_object.clear();
			sweet_object.addAll(result);
			sweet_list.setAdapter(sweetAdapter);
			sweet_view.setVisibility(View.GONE);
			sweet_list.setVisibility(View.VISIBLE);
			// Last first-page task: it starts nothing, so the chain ends once the sweet row is
			// shown.
			sweet_progress.hideNow();
		}
	}
    
    /**
     * Sweet paging task, appending pages addressed by sweet_url.
     */
    class GetSweetImages2 extends AsyncTask<String, Integer, List<SweetObject>>
	{
		protected void onPreExecute() 
		{
			super.onPreExecute();
			sweet_progress.showNow();
		}
		
		@Override
		protected List<SweetObject> doInBackground(String... arg0) 
		{
			List<SweetObject> page = new ArrayList<SweetObject>();
			try 
			{
				org.jsoup.nodes.Document doc = Jsoup.connect(sweet_url)
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
				Elements mainSection = doc.select("img[class=image]");
		        for (Element media : mainSection)
		        {
		            SweetObject	object = new SweetObject();
		            object.seturl(media.attr("src"));
		            page.add(object);
		        }

				return page;
			}
			
			catch (IOException e) 
			{
				return page;
			}
		}
		
		protected void onPostExecute(List<SweetObject> result) 
		{
			sweet_progress.hideNow();
			sweet_object.addAll(result);
			sweetAdapter.notifyDataSetChanged();
		}
	}
    
    
	/**
	 * First page of the new row; started next to the daily task rather than inside the chain, and
	 * starts nothing itself.
	 */
	class GetNewImages extends AsyncTask<String, Integer, List<NewObject>>
	{
		protected void onPreExecute() 
		{
			super.onPreExecute();
			new_progress.showNow();
		}
		
		@Override
		protected List<NewObject> doInBackground(String... arg0) 
		{
			List<NewObject> page = new ArrayList<NewObject>();
			try 
			{
				org.jsoup.nodes.Document doc = Jsoup.connect("https://unsplash.com")
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
				// Stores the href of each photo anchor; NewImagesOnGestureListener derives a photo
				// id from it.
				Elements mainSection = doc.select("a[class=photo__image-container]");
		        for (Element media : mainSection)
		        {
		            NewObject	object = new NewObject();
		            object.seturl(media.attr("href"));
		            page.add(object);
		        }

				return page;
			}
			
			catch (IOException e) 
			{
				return page;
			}
		}
		
		protected void onPostExecute(List<NewObject> result) 
		{
			new_object.clear();
			new_object.addAll(result);
			new_list.setAdapter(newAdapter);
			new_view.setVisibility(View.GONE);
			new_list.setVisibility(View.VISIBLE);
			// The new row ends its own load and does not hand off to any other row.
			new_progress.hideNow();
		}
	}
	
	/**
	 * New row paging task, reading new_url set by onLoadMore.
	 */
	class GetNewImages2 extends AsyncTask<String, Integer, List<NewObject>>
	{
		protected void onPreExecute() 
		{
			super.onPreExecute();
			new_progress.showNow();
		}
		
		@Override
		protected List<NewObject> doInBackground(String... arg0) 
		{
			List<NewObject> page = new ArrayList<NewObject>();
			try 
			{
				org.jsoup.nodes.Document doc = Jsoup.connect(new_url)
                        .userAgent("Mozilla/5.0 (Windows NT 5.1; rv:32.0) Gecko/20100101 Firefox/32.0")
                        .timeout(50000)
                        .get();
				Elements mainSection = doc.select("a[class=photo__image-container]");
		        for (Element media : mainSection)
		        {
		            NewObject	object = new NewObject();
		            object.seturl(media.attr("href"));
		            page.add(object);
		        }

				return page;
			}
			
			catch (IOException e) 
			{
				return page;
			}
		}
		
		protected void onPostExecute(List<NewObject> result) 
		{
			// The bar is hidden before the list grows, and notifyDataSetChanged redraws the whole
			// row.
			new_progress.hideNow();
			new_object.addAll(result);
			newAdapter.notifyDataSetChanged();
		}
	}
    
    /**
     * Back removes one layer per press: the description panel first, then the suggestion list,
     * then the open drawer, and only then finishes the activity.
     */
    @Override
    public void onBackPressed() 
    {
        // The panel stays VISIBLE until its hide animation ends, so a second Back during the 200
        // ms slide calls hideImageDescription again rather than moving on.
        if (image_description_layout.getVisibility() == View.VISIBLE) {
        	hideImageDescription();
	    } else {
	    	
	    	if (search_suggestion_list.getVisibility() == View.VISIBLE) {
				search_suggestion_list.setVisibility(View.GONE);
				materialMenu.animateState(MaterialMenuDrawable.IconState.BURGER);
		    } 
	    	else 
	    	{
	    		// Closes the drawer if it is open; otherwise nothing else is open and the activity
	    		// finishes.
	    		if (Drawer.isDrawerOpen(Gravity.START)) {
					Drawer.closeDrawers();
				} else {
					finish();
				}
		    }
        }
    }
    
    /**
     * Writes twenty numbered keys with the value "available", then firstTimeKey. Each value gets
     * its own editor and commit, which writes to storage synchronously on the calling thread, here
     * the UI thread during onCreate.
     */
    private void loadStartPrefs() 
	{
		SharedPreferences.Editor editorone = WallpaperForU.sharedpreferences.edit();
		editorone.putString("cordDownloadManageroneKey", "available");
		editorone.commit();
		
		SharedPreferences.Editor editortwo = WallpaperForU.sharedpreferences.edit();
		editortwo.putString("cordDownloadManagertwoKey", "available");
		editortwo.commit();
		
		SharedPreferences.Editor editorthree = WallpaperForU.sharedpreferences.edit();
		editorthree.putString("cordDownloadManagerthreeKey", "available");
		editorthree.commit();
		
		SharedPreferences.Editor editorfour = WallpaperForU.sharedpreferences.edit();
		editorfour.putString("cordDownloadManagerfourKey", "available");
		editorfour.commit();
		
		SharedPreferences.Editor editorfive = WallpaperForU.sharedpreferences.edit();
		editorfive.putString("cordDownloadManagerfiveKey", "available");
		editorfive.commit();
		
		SharedPreferences.Editor editorsix = WallpaperForU.sharedpreferences.edit();
		editorsix.putString("cordDownloadManagersixKey", "available");
		editorsix.commit();
		
		SharedPreferences.Editor editorseven = WallpaperForU.sharedpreferences.edit();
		editorseven.putString("cordDownloadManagersevenKey", "available");
		editorseven.commit();
		
		SharedPreferences.Editor editoreight = WallpaperForU.sharedpreferences.edit();
		editoreight.putString("cordDownloadManagereightKey", "available");
		editoreight.commit();
		
		SharedPreferences.Editor editornine = WallpaperForU.sharedpreferences.edit();
		editornine.putString("cordDownloadManagernineKey", "available");
		editornine.commit();
		
		SharedPreferences.Editor editorten = WallpaperForU.sharedpreferences.edit();
		editorten.putString("cordDownloadManagertenKey", "available");
		editorten.commit();
		
		SharedPreferences.Editor editoreleven = WallpaperForU.sharedpreferences.edit();
		editoreleven.putString("cordDownloadManagerelevenKey", "available");
		editoreleven.commit();
		
		SharedPreferences.Editor editortwelve = WallpaperForU.sharedpreferences.edit();
		editortwelve.putString("cordDownloadManagertwelveKey", "available");
		editortwelve.commit();
		
		SharedPreferences.Editor editorthirteen = WallpaperForU.sharedpreferences.edit();
		editorthirteen.putString("cordDownloadManagerthirteenKey", "available");
		editorthirteen.commit();
		
		SharedPreferences.Editor editorfourteen = WallpaperForU.sharedpreferences.edit();
		editorfourteen.putString("cordDownloadManagerfourteenKey", "available");
		editorfourteen.commit();
		
		SharedPreferences.Editor editorfifteen = WallpaperForU.sharedpreferences.edit();
		editorfifteen.putString("cordDownloadManagerfifteenKey", "available");
		editorfifteen.commit();
		
		SharedPreferences.Editor editorsixteen = WallpaperForU.sharedpreferences.edit();
		editorsixteen.putString("cordDownloadManagersixteenKey", "available");
		editorsixteen.commit();
		
		SharedPreferences.Editor editorseventeen = WallpaperForU.sharedpreferences.edit();
		editorseventeen.putString("cordDownloadManagerseventeenKey", "available");
		editorseventeen.commit();
		
		SharedPreferences.Editor editoreighteen = WallpaperForU.sharedpreferences.edit();
		editoreighteen.putString("cordDownloadManagereighteenKey", "available");
		editoreighteen.commit();
		
		SharedPreferences.Editor editornineteen = WallpaperForU.sharedpreferences.edit();
		editornineteen.putString("cordDownloadManagernineteenKey", "available");
		editornineteen.commit();
		
		SharedPreferences.Editor editortwenty = WallpaperForU.sharedpreferences.edit();
		editortwenty.putString("cordDownloadManagertwentyKey", "available");
		editortwenty.commit();
		
		
		// firstTimeKey is written last, so if the process stops partway through, the check in
		// onCreate still finds no marker and the whole method runs again on the next start.
		SharedPreferences.Editor FirstTime = WallpaperForU.sharedpreferences.edit();
		FirstTime.putString("firstTimeKey", "available");
		FirstTime.commit();
	}
	
	/**
	 * Static helper that hides the soft keyboard for whatever view in the given activity holds
	 * focus.
	 */
	public static void closeKeyboard(StartPage mainActivity) {
		try {
			InputMethodManager inputManager = (InputMethodManager) mainActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus returns null when no view has focus; the resulting exception is
			// caught and ignored, so the call then does nothing.
			inputManager.hideSoftInputFromWindow(mainActivity
					.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Handles the voice search started with request code 1; a recognition that does not return
	 * RESULT_OK changes nothing.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 1: {
                    ArrayList<String> result = 
                            data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Shows the recognized text in a toast, then runs the same save-and-search
                    // steps as the keyboard action.
                    Toast.makeText(this, result.get(0), Toast.LENGTH_SHORT).show();
                    String query = result.get(0);
                    mySearchDatabase.insertImageName(query);
    				search_suggestion_list.setVisibility(View.GONE);
    				materialMenu.animateState(MaterialMenuDrawable.IconState.BURGER);
    				searchText.clearFocus();
    				closeKeyboard(StartPage.this);
    				Intent intent = new Intent(StartPage.this, ViewAll.class);
                	intent.putExtra("URL", query);
                	startActivity(intent);
                } break;
            }
        }
    }
	
	
	/**
	 * Tap handler for the new row. Unlike the other rows, it builds every address from a photo id
	 * and skips the download when a file with the target name already exists.
	 */
	private class NewImagesOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			
			View view = new_list.findChildViewUnder(e.getX(), e.getY());
			int position = new_list.getChildPosition(view);
			// A tap on no photo (view is null) gives -1, and opens nothing.
			if (position == RecyclerView.NO_POSITION) {
				return false;
			}
			// The panel is animated in, then made visible and brought in front of the rows so it
			// is not covered by them.
			showImageDescription();
            NewObject imageobject = new_object.get(position);
			
			image_description_layout.setVisibility(View.VISIBLE);
			image_description_layout.bringToFront();
			
			String href = imageobject.geturl();
			// replace removes every "/photos/" occurrence, so "/photos/abc123" becomes "abc123";
			// an href without that text is used unchanged.
			String photoId = href.replace("/photos/", "");
			
			// The preview asks the image service for a small rendition by appending a 248x140 size
			// segment to the photo id.
			Uri uri = Uri.parse("https://source.unsplash.com/"+photoId+"/248x140");
			Picasso.with(WallpaperForU.context)
			.load(uri)
		    .into(image_description);
			
			// The four size buttons are shared by every row's listener; each tap sets their
			// visibility and replaces their click listeners, so the visible buttons act on the
			// photo tapped most recently.
			final TextView res_1920x1277 = (TextView) findViewById(R.id.res_1920x1277);
			final TextView res_800x1200 = (TextView) findViewById(R.id.res_800x1200);
			final TextView res_890x592 = (TextView) findViewById(R.id.res_890x592);
			final TextView res_526x350 = (TextView) findViewById(R.id.res_526x350);
			
			// All four sizes are offered for this row, undoing any buttons hidden by an earlier
			// tap on another row.
			res_1920x1277.setVisibility(View.VISIBLE);
			res_800x1200.setVisibility(View.VISIBLE);
			res_890x592.setVisibility(View.VISIBLE);
			res_526x350.setVisibility(View.VISIBLE);
			
			res_1920x1277.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The file name is taken from the last path segment of the URL, cut at a '?'
					// only when the '?' comes after that last slash. Example: with photoId = "abc123"
					// the URL ends in "/abc123", so fileName is "abc123" and the file is saved as
					// "abc123_1920x1277.jpg".
					String fullURL = "https://source.unsplash.com/"+photoId;
					String urlString = fullURL; // URL to call
					String fileName = null;

					if (!urlString.equals("")) {
						int lastSlashPos = urlString.lastIndexOf("/");
						if (lastSlashPos > 0) {
							int nextQPos = urlString.lastIndexOf("?");
							if (nextQPos < lastSlashPos) {
								nextQPos = urlString.length();
							}
							fileName = urlString.substring(lastSlashPos + 1,
									nextQPos);
						}
					}
					
					// The path is plain concatenation of dir_Download and the name, with no
					// separator added between them.
					File f = new File(WallpaperForU.dir_Download + fileName
							+ "_1920x1277.jpg");

					// An existing file short-circuits with an "exists" toast; otherwise the
					// download is handed to CordDownloadManager.
					if (f.exists()) {
						Toast.makeText(StartPage.this, "exists",
								Toast.LENGTH_SHORT).show();
					} else {
						// The current time in milliseconds serves as the download id, so two
						// clicks in the same millisecond share one.
						long id = System.currentTimeMillis();
						WallpaperForU.CordDownloadManager(fullURL, id, fileName + "_1920x1277.jpg");
					}
				}
			});
			
			// Same naming as the full-size button, but the requested URL carries an extra size
			// segment while the name is cut from the bare address: photoId "abc123" saves as
			// "abc123_800x1200.jpg".
			res_800x1200.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String fullURL = "https://source.unsplash.com/"+photoId+"/1200x800";
					String urlString = "https://source.unsplash.com/"+photoId; // the name is cut from the photo's address
					String fileName = null;

					if (!urlString.equals("")) {
						int lastSlashPos = urlString.lastIndexOf("/");
						if (lastSlashPos > 0) {
							int nextQPos = urlString.lastIndexOf("?");
							if (nextQPos < lastSlashPos) {
								nextQPos = urlString.length();
							}
							fileName = urlString.substring(lastSlashPos + 1,
									nextQPos);
						}
					}
					
					File f = new File(WallpaperForU.dir_Download + fileName
							+ "_800x1200.jpg");

					if (f.exists()) {
						Toast.makeText(StartPage.this, "exists",
								Toast.LENGTH_SHORT).show();
					} else {
						long id = System.currentTimeMillis();
						WallpaperForU.CordDownloadManager(fullURL, id, fileName + "_800x1200.jpg");
					}
				}
			});
			
			// 890x592 button: the requested URL ends in "/890x592" and the saved file in
			// "_890x592.jpg".
			res_890x592.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String fullURL = "https://source.unsplash.com/"+photoId+"/890x592";
					String urlString = "https://source.unsplash.com/"+photoId; // the name is cut from the photo's address
					String fileName = null;

					if (!urlString.equals("")) {
						int lastSlashPos = urlString.lastIndexOf("/");
						if (lastSlashPos > 0) {
							int nextQPos = urlString.lastIndexOf("?");
							if (nextQPos < lastSlashPos) {
								nextQPos = urlString.length();
							}
							fileName = urlString.substring(lastSlashPos + 1,
									nextQPos);
						}
					}
					
					File f = new File(WallpaperForU.dir_Download + fileName
							+ "_890x592.jpg");

					if (f.exists()) {
						Toast.makeText(StartPage.this, "exists",
								Toast.LENGTH_SHORT).show();
					} else {
						long id = System.currentTimeMillis();
						WallpaperForU.CordDownloadManager(fullURL, id, fileName + "_890x592.jpg");
					}
				}
			});
			
			// 526x350 button, same pattern with its own size segment and file suffix.
			res_526x350.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String fullURL = "https://source.unsplash.com/"+photoId+"/526x350";
					String urlString = "https://source.unsplash.com/"+photoId; // the name is cut from the photo's address
					String fileName = null;

					if (!urlString.equals("")) {
						int lastSlashPos = urlString.lastIndexOf("/");
						if (lastSlashPos > 0) {
							int nextQPos = urlString.lastIndexOf("?");
							if (nextQPos < lastSlashPos) {
								nextQPos = urlString.length();
							}
							fileName = urlString.substring(lastSlashPos + 1,
									nextQPos);
						}
					}
					
					File f = new File(WallpaperForU.dir_Download + fileName
							+ "_526x350.jpg");

					if (f.exists()) {
						Toast.makeText(StartPage.this, "exists",
								Toast.LENGTH_SHORT).show();
					} else {
						long id = System.currentTimeMillis();
						WallpaperForU.CordDownloadManager(fullURL, id, fileName + "_526x350.jpg");
					}
				}
			});
			
			// super returns false, so the tap is reported as not consumed; the item-touch listener
			// ignores the detector's result anyway.
			return super.onSingleTapConfirmed(e);
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}
	}
	
	
	
	/**
	 * Realistic row: the stored address names the large file, and a smaller rendition is swapped
	 * in by file-name ending for the preview and some downloads.
	 */
	private class RealisticOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			
			View view = realistic_list.findChildViewUnder(e.getX(), e.getY());
			int position = realistic_list.getChildPosition(view);
			if (position == RecyclerView.NO_POSITION) {
				return false;
			}
			showImageDescription();
            RealisticObject realisticobject = realistic_object.get(position);
			
			image_description_layout.setVisibility(View.VISIBLE);
			image_description_layout.bringToFront();
			
			// Example: "pic1280.jpg" previews as "pic250.jpg"; an address without "1280.jpg" is
			// loaded unchanged.
			String imageUrl = realisticobject.geturl().replace("1280.jpg", "250.jpg");
			Uri uri = Uri.parse(imageUrl);
			Picasso.with(WallpaperForU.context)
			.load(uri)
		    .into(image_description);
			
			final TextView res_1920x1277 = (TextView) findViewById(R.id.res_1920x1277);
			final TextView res_800x1200 = (TextView) findViewById(R.id.res_800x1200);
			final TextView res_890x592 = (TextView) findViewById(R.id.res_890x592);
			final TextView res_526x350 = (TextView) findViewById(R.id.res_526x350);
			
			res_1920x1277.setVisibility(View.VISIBLE);
			res_800x1200.setVisibility(View.VISIBLE);
			res_890x592.setVisibility(View.VISIBLE);
			res_526x350.setVisibility(View.VISIBLE);
			
			// The two largest buttons both turn the preview address back into the 1280 ending;
			// these downloads are named with imagefileFormat from the click time rather than after
			// the photo.
			res_1920x1277.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String newurl = imageUrl.replace("250.jpg", "1280.jpg");
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
				}
			});
			
			res_800x1200.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String newurl = imageUrl.replace("250.jpg", "1280.jpg");
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
				}
			});
			
			res_890x592.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Middle size swaps the 250.jpg ending for 500.jpg.
					String newurl = imageUrl.replace("250.jpg", "500.jpg");
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
				}
			});
			
			res_526x350.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The smallest button downloads the preview address itself.
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(imageUrl, id, imagefileFormat.format(new Date()));
				}
			});
			
			return super.onSingleTapConfirmed(e);
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}
	}
	
	
	
	
	/**
	 * Landscape row: stored addresses end in 500.jpg, and the preview uses the 250.jpg rendition.
	 */
	private class LandscapeOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			
			View view = landscape_list.findChildViewUnder(e.getX(), e.getY());
			int position = landscape_list.getChildPosition(view);
			if (position == RecyclerView.NO_POSITION) {
				return false;
			}
			showImageDescription();
            LandscapeObject landscapeobject = landscape_object.get(position);
			
			image_description_layout.setVisibility(View.VISIBLE);
			image_description_layout.bringToFront();
			
			// Example: "x500.jpg" becomes "x250.jpg"; the buttons then map 250.jpg to 1280.jpg or
			// 500.jpg, so the 890x592 button fetches the stored size again.
			String imageUrl = landscapeobject.geturl().replace("500.jpg", "250.jpg");
			Uri uri = Uri.parse(imageUrl);
			Picasso.with(WallpaperForU.context)
			.load(uri)
		    .into(image_description);
			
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
				public void onClick(View arg0) {
					String newurl = imageUrl.replace("250.jpg", "1280.jpg");
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
				}
			});
			
			res_800x1200.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String newurl = imageUrl.replace("250.jpg", "1280.jpg");
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
				}
			});
			
			res_890x592.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String newurl = imageUrl.replace("250.jpg", "500.jpg");
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
				}
			});
			
			res_526x350.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(imageUrl, id, imagefileFormat.format(new Date()));
				}
			});
			
			return super.onSingleTapConfirmed(e);
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}
	}
	
	
	/**
	 * Foodies row: the preview is the scraped address as it is, and the buttons rewrite its size
	 * suffix.
	 */
	private class FoodiesOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			
			View view = foodies_list.findChildViewUnder(e.getX(), e.getY());
			int position = foodies_list.getChildPosition(view);
			if (position == RecyclerView.NO_POSITION) {
				return false;
			}
			showImageDescription();
            FoodiesObject foodiesobject = foodies_object.get(position);
			
			image_description_layout.setVisibility(View.VISIBLE);
			image_description_layout.bringToFront();
			
			final String imageUrl = foodiesobject.geturl();
			Uri uri = Uri.parse(imageUrl);
			Picasso.with(WallpaperForU.context)
			.load(uri)
		    .into(image_description);
			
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
				public void onClick(View arg0) {
					// Removing "-660x440" leaves the plain file name: "pic-660x440.jpg" becomes
					// "pic.jpg".
					String newurl = imageUrl.replace("-660x440.jpg", ".jpg");
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
				}
			});
			
			res_800x1200.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Same rewrite to the 1024x683 suffix, giving "pic-1024x683.jpg".
					String newurl = imageUrl.replace("660x440.jpg", "1024x683.jpg");
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
				}
			});
			
			res_890x592.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Same rewrite to the 768x512 suffix, giving "pic-768x512.jpg".
					String newurl = imageUrl.replace("660x440.jpg", "768x512.jpg");
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
				}
			});
			
			res_526x350.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Smallest button downloads the scraped rendition itself.
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(imageUrl, id, imagefileFormat.format(new Date()));
				}
			});
			
			return super.onSingleTapConfirmed(e);
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}
	}
	
	
	
	/**
	 * Beautiful row: the scraped src carries a 700x467 suffix that three buttons rewrite.
	 */
	private class BeautifulOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			
			View view = beautiful_list.findChildViewUnder(e.getX(), e.getY());
			int position = beautiful_list.getChildPosition(view);
			if (position == RecyclerView.NO_POSITION) {
				return false;
			}
			showImageDescription();
            BeautifulObject beautifulobject = beautiful_object.get(position);
			
			image_description_layout.setVisibility(View.VISIBLE);
			image_description_layout.bringToFront();
			
			final	String imageUrl = beautifulobject.geturl();
			Uri uri = Uri.parse(imageUrl);
			Picasso.with(WallpaperForU.context)
			.load(uri)
		    .into(image_description);
			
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
				public void onClick(View arg0) {
					// Example: "pic-700x467.jpg" becomes "pic-1500x1000.jpg"; an address without
					// the suffix downloads unchanged.
					String newurl = imageUrl.replace("700x467.jpg", "1500x1000.jpg");
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
				}
			});
			
			res_800x1200.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Second size swaps in 1040x693 the same way.
					String newurl = imageUrl.replace("700x467.jpg", "1040x693.jpg");
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
				}
			});
			
			res_890x592.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The 890x592 button downloads the scraped 700x467 rendition itself.
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(imageUrl, id, imagefileFormat.format(new Date()));
				}
			});
			
			res_526x350.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Smallest size swaps in 468x312, giving "pic-468x312.jpg".
					String newurl = imageUrl.replace("700x467.jpg", "468x312.jpg");
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
				}
			});
			
			return super.onSingleTapConfirmed(e);
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}
	}
	
	
	/**
	 * Breathtaking row: only two sizes are offered, so the two smaller buttons are hidden for this
	 * photo.
	 */
	private class BreathtakingOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			
			View view = breathtaking_list.findChildViewUnder(e.getX(), e.getY());
			int position = breathtaking_list.getChildPosition(view);
			if (position == RecyclerView.NO_POSITION) {
				return false;
			}
			showImageDescription();
            BreathtakingObject breathtakingobject = breathtaking_object.get(position);
			
			image_description_layout.setVisibility(View.VISIBLE);
			image_description_layout.bringToFront();
			
			final	String imageUrl = breathtakingobject.geturl();
			Uri uri = Uri.parse(imageUrl);
			Picasso.with(WallpaperForU.context)
			.load(uri)
		    .into(image_description);
			
			final TextView res_1920x1277 = (TextView) findViewById(R.id.res_1920x1277);
			final TextView res_800x1200 = (TextView) findViewById(R.id.res_800x1200);
			final TextView res_890x592 = (TextView) findViewById(R.id.res_890x592);
			final TextView res_526x350 = (TextView) findViewById(R.id.res_526x350);
			
			// Hidden buttons keep listeners from an earlier tap, but while GONE they cannot be
			// clicked until another row's listener shows them again with new listeners.
			res_890x592.setVisibility(View.GONE);
			res_526x350.setVisibility(View.GONE);
			res_1920x1277.setVisibility(View.VISIBLE);
			res_800x1200.setVisibility(View.VISIBLE);
			
			res_1920x1277.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Dropping "_new" gives the full file: "pic_new.jpg" becomes "pic.jpg".
					String newurl = imageUrl.replace("_new.jpg", ".jpg");
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
				}
			});
			
			res_800x1200.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The smaller button downloads the rel address as scraped.
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(imageUrl, id, imagefileFormat.format(new Date()));
				}
			});
			
			return super.onSingleTapConfirmed(e);
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}
	}
	
	
	/**
	 * Snap row: the stored value is a site path, and a photo id cut from it builds thumbnail
	 * addresses on a separate image host.
	 */
	private class SnapOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			
			View view = snap_list.findChildViewUnder(e.getX(), e.getY());
			int position = snap_list.getChildPosition(view);
			if (position == RecyclerView.NO_POSITION) {
				return false;
			}
			showImageDescription();
            SnapObject snapobject = snap_object.get(position);
			
			image_description_layout.setVisibility(View.VISIBLE);
			image_description_layout.bringToFront();
			
			String href = snapobject.geturl();
			// Example: "/photo/ABC" gives photoId "ABC", used in both the preview and the download
			// addresses.
			String photoId = href.replace("/photo/", "");
			
			// The preview uses the 280h thumbnail folder; the 526x350 button downloads that same
			// file.
			Uri uri = Uri.parse("https://snap-photos.s3.amazonaws.com/img-thumbs/280h/"+photoId+".jpg");
			Picasso.with(WallpaperForU.context)
			.load(uri)
		    .into(image_description);
			
			final TextView res_1920x1277 = (TextView) findViewById(R.id.res_1920x1277);
			final TextView res_800x1200 = (TextView) findViewById(R.id.res_800x1200);
			final TextView res_890x592 = (TextView) findViewById(R.id.res_890x592);
			final TextView res_526x350 = (TextView) findViewById(R.id.res_526x350);
			
			// Only the 800x1200 and 526x350 buttons are shown for this row.
			res_1920x1277.setVisibility(View.GONE);
			res_890x592.setVisibility(View.GONE);
			res_800x1200.setVisibility(View.VISIBLE);
			res_526x350.setVisibility(View.VISIBLE);
			
			res_800x1200.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The larger download swaps the folder from 280h to 960w, keeping the same
					// photo id.
					String newurl = "https://snap-photos.s3.amazonaws.com/img-thumbs/960w/"+photoId+".jpg";
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
				}
			});
			
			res_526x350.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String newurl = "https://snap-photos.s3.amazonaws.com/img-thumbs/280h/"+photoId+".jpg";
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
				}
			});
			
			return super.onSingleTapConfirmed(e);
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}
	}
	
	
	/**
	 * Hand-picked row: the scraped src carries a -500x375 size suffix that the buttons rewrite.
	 */
	private class HandPickedOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			
			View view = hand_picked_list.findChildViewUnder(e.getX(), e.getY());
			int position = hand_picked_list.getChildPosition(view);
			if (position == RecyclerView.NO_POSITION) {
				return false;
			}
			showImageDescription();
            HandPickedObject hand_pickedobject = hand_picked_object.get(position);
			
			image_description_layout.setVisibility(View.VISIBLE);
			image_description_layout.bringToFront();
			
			final	String imageUrl = hand_pickedobject.geturl();
			Uri uri = Uri.parse(imageUrl);
			Picasso.with(WallpaperForU.context)
			.load(uri)
		    .into(image_description);
			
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
				public void onClick(View arg0) {
					// Removing the suffix names the original upload: "pic-500x375.jpg" becomes
					// "pic.jpg".
					String newurl = imageUrl.replace("-500x375", "");
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
				}
			});
			
			res_800x1200.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Second size swaps in -1400x935, giving "pic-1400x935.jpg".
					String newurl = imageUrl.replace("-500x375", "-1400x935");
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
				}
			});
			
			res_890x592.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The 890x592 button downloads the scraped rendition itself.
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(imageUrl, id, imagefileFormat.format(new Date()));
				}
			});
			
			res_526x350.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Smallest size swaps in -360x270.
					String newurl = imageUrl.replace("-500x375", "-360x270");
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
				}
			});
			
			return super.onSingleTapConfirmed(e);
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}
	}
	
	
	/**
	 * Photography row: thumbnails carry -150x150, and each button swaps it for another size or
	 * removes it.
	 */
	private class PhotographyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			
			View view = photography_list.findChildViewUnder(e.getX(), e.getY());
			int position = photography_list.getChildPosition(view);
			if (position == RecyclerView.NO_POSITION) {
				return false;
			}
			showImageDescription();
            PhotographyObject photographyobject = photography_object.get(position);
			
			image_description_layout.setVisibility(View.VISIBLE);
			image_description_layout.bringToFront();
			
			final	String imageUrl = photographyobject.geturl();
			Uri uri = Uri.parse(imageUrl);
			Picasso.with(WallpaperForU.context)
			.load(uri)
		    .into(image_description);
			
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
				public void onClick(View arg0) {
					// Removing the suffix gives the full file: "pic-150x150.jpg" becomes
					// "pic.jpg".
					String newurl = imageUrl.replace("-150x150", "");
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
				}
			});
			
			res_800x1200.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Swaps in -470x470, giving "pic-470x470.jpg".
					String newurl = imageUrl.replace("-150x150", "-470x470");
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
				}
			});
			
			res_890x592.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Swaps in -360x360 for the middle size.
					String newurl = imageUrl.replace("-150x150", "-360x360");
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
				}
			});
			
			res_526x350.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Swaps in -276x276 for the smallest size; every button here downloads
					// something other than the preview.
					String newurl = imageUrl.replace("-150x150", "-276x276");
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
				}
			});
			
			return super.onSingleTapConfirmed(e);
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}
	}
	
	
	/**
	 * Daily row: addresses contain a -medium marker, and the buttons remove it or replace it with
	 * -portrait or -large.
	 */
	private class DailyUpdatedOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			
			View view = dailyUpdated_list.findChildViewUnder(e.getX(), e.getY());
			int position = dailyUpdated_list.getChildPosition(view);
			if (position == RecyclerView.NO_POSITION) {
				return false;
			}
			showImageDescription();
            DailyUpdatedObject	dailyUpdatedobject = dailyUpdated_object.get(position);
			
			image_description_layout.setVisibility(View.VISIBLE);
			image_description_layout.bringToFront();
			
			final	String imageUrl = dailyUpdatedobject.geturl();
			Uri uri = Uri.parse(imageUrl);
			Picasso.with(WallpaperForU.context)
			.load(uri)
		    .into(image_description);
			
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
				public void onClick(View arg0) {
					// Example: "pic-medium.jpg" becomes "pic.jpg"; an address without "-medium"
					// downloads unchanged.
					String newurl = imageUrl.replace("-medium", "");
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
				}
			});
			
			res_800x1200.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Swaps the marker for -portrait, giving "pic-portrait.jpg".
					String newurl = imageUrl.replace("-medium", "-portrait");
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
				}
			});
			
			res_890x592.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Swaps the marker for -large, giving "pic-large.jpg".
					String newurl = imageUrl.replace("-medium", "-large");
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
				}
			});
			
			res_526x350.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Smallest button downloads the -medium address as scraped.
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(imageUrl, id, imagefileFormat.format(new Date()));
				}
			});
			
			return super.onSingleTapConfirmed(e);
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}
	}
	
	
	
	/**
	 * Sweet row: the query string of the scraped src is replaced by width parameters for the
	 * preview and for each download.
	 */
	private class SweetOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			
			View view = sweet_list.findChildViewUnder(e.getX(), e.getY());
			int position = sweet_list.getChildPosition(view);
			if (position == RecyclerView.NO_POSITION) {
				return false;
			}
			showImageDescription();
			SweetObject	sweetobject = sweet_object.get(position);
			
			image_description_layout.setVisibility(View.VISIBLE);
			image_description_layout.bringToFront();
			
			final	String imageUrl = sweetobject.geturl();
			
			// split takes a regex, so the '?' is bracketed to match it literally; parts[0] is the
			// text before the first '?', or the whole address when there is none.
			final	String[] parts = imageUrl.split("[?]"); 
			final	String url = parts[0]; 
			
			// Prefixing "http:" turns an address that begins with "//" into an absolute one; the
			// preview asks for width 540.
			Uri uri = Uri.parse("http:"+url+"?q=40&w=540&sharp=10");
			Picasso.with(WallpaperForU.context)
			.load(uri)
		    .into(image_description);
			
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
				public void onClick(View arg0) {
					// Each button asks for its own width, 1920, 800, 890 or 526, with the same
					// quality and sharpen values.
					String newurl = "http:"+url+"?q=40&w=1920&sharp=10";
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
				}
			});
			
			res_800x1200.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String newurl = "http:"+url+"?q=40&w=800&sharp=10";
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
				}
			});
			
			res_890x592.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String newurl = "http:"+url+"?q=40&w=890&sharp=10";
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
				}
			});
			
			res_526x350.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String newurl = "http:"+url+"?q=40&w=526&sharp=10";
					long id = System.currentTimeMillis();
					WallpaperForU.CordDownloadManager(newurl, id, imagefileFormat.format(new Date()));
				}
			});
			
			// As in the other rows, the tap is not reported as consumed, and the list keeps
			// handling the gesture.
			return super.onSingleTapConfirmed(e);
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}
	}
}
