/*
 * Plays genre playlists of streamed tracks from string-array resources inside one activity, which
 * has a list screen, a full player screen and a small card player. A drawer item loads a genre's
 * title, source and image arrays into a list adapter. Tapping a row copies those arrays into the
 * static current* arrays and calls playCurrentTrack, which either shows a loaded interstitial ad
 * first or goes straight to preparePlayback and updateCurrentTrack; onPrepared then starts the
 * MediaPlayer and the once-a-second seek bar updates. The static playStates, currentIndex,
 * nextIndex and prevIndex values are shared by the buttons, onCompletion and the list adapter.
 * Favorites live in a SQLite table that is reopened for each operation and mirrored in static
 * lists. A background thread fetches a remote text page and parses its version and promotion tags,
 * and messageHandler turns them into update, recommendation or gift dialogs.
 */
package tw.com.obderen.tsguitar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener,MediaPlayer.OnPreparedListener ,MediaPlayer.OnErrorListener ,MediaPlayer.OnCompletionListener {

	/**
	 * Parallel arrays for the list now being played, indexed by the same track position. They are
	 * set on a row click and read by playback, navigation and the favorite button.
	 */
	public static String[] currentTitles;
	public static String[] currentSources;
	public static String[] currentImages;
	/**
	 * -1 means no track has been chosen yet. The drawer handler shows the card player only once
	 * this is not -1, and updateCurrentTrack treats -1 as slot 0 when it clears the old play
	 * state.
	 */
	public static int currentIndex = -1;
	/**
	 * Per-row play state indexed by track position, as written here: 0 idle, 1 playing, 2 paused.
	 * The adapter is refreshed after every change so it can redraw the rows; 1024 slots bound the
	 * length of any list.
	 */
	public static int [] playStates = new int[1024];
	/**
	 * Genre key of the track now playing, copied from currentGenreKey in updateCurrentTrack. Next,
	 * previous and shuffle reuse it, so the genre label stays the same when moving within a list,
	 * and addFavorite stores it with the row.
	 */
	public static String currentTrackGenreKey;
	/**
	 * 1 to 3 for the genre lists and 0 for favorites. It is set on a row click and handed to
	 * playNextTrack, which picks tracks from the current* arrays.
	 */
	public static int currentGenre;
	/**
	 * Which list the drawer last opened: 0 for favorites, 1 to 3 for genres. The favorite button
	 * rebuilds the visible list only when this is 0, so an unstarred row disappears at once.
	 */
	public static int currentMenuId;
	/**
	 * The tapped row is kept in a field because, when an interstitial is shown, playback starts
	 * later in onAdClosed, which must still know which track was chosen.
	 */
	static int selectedIndex;
	static String currentGenreKey = "genre0001";
	/**
	 * Neighbours of currentIndex, clamped to the list bounds by updateCurrentTrack. At either end
	 * they equal currentIndex, which is how the next and previous buttons and onCompletion detect
	 * the last or first track.
	 */
	public static int nextIndex;
	public static int prevIndex;
	// 0 in order, 1 shuffle
	public static int  playMode ;
	public static String favoriteTitles[];
	public static String favoriteSources[];
	public static String favoriteImages[];
	/**
	 * Genre key of each favorite row, in table order, passed to the favorites adapter.
	 */
	public static ArrayList<String> favoriteGenres;
	/**
	 * Source URLs of all favorites; the star state is a membership test on this list.
	 * loadFavorites replaces it, and the favorite button adds and removes entries in place so the
	 * star updates without reloading the table.
	 */
	public static ArrayList<String> favoriteIds;
	/**
	 * Opened by the OK button of the update dialog; parseVersionInfo replaces it when the fetched
	 * page has an updateUrl tag.
	 */
	public static String updateUrl = "market://details?id=tw.com.obderen.tsguitar";
	/**
	 * Page fetched by checkForUpdates; its text is parsed by parseVersionInfo.
	 */
	public static String updatePageUrl = "https://updates.example/Android/TSGuitar.html";
	/**
	 * Raw text of the fetched page. fetchText returns an empty string on any failure, and
	 * parseVersionInfo then leaves every setting at its default.
	 */
	private static String updateXml;
	/**
	 * versionCode of this installed package, read in onCreate and compared with the remote version
	 * number.
	 */
	private static int localVersionCode;
	/**
	 * The activity itself, kept statically so that the static handler and isPackageInstalled can
	 * reach it. messageHandler casts it back to Activity to check isFinishing.
	 */
	private static Context appContext;
	private SeekBar seekBar;
	private TextView titleText;
	private TextView subtitleText;
	private TextView statusText;
	private ProgressBar progressBar;
	private TextView elapsedText;
	private TextView totalText;
	private ImageView playPauseButton;
	private ImageView prevButton;
	private ImageView nextButton;
	private ImageView loopButton;
	private ImageView orderButton;
	private ImageView backButton;
	private ImageView favoriteButton;
	private Drawable pauseIcon;
	private Drawable playIcon;
	private Drawable listModeIcon;
	private Drawable loopModeIcon;
	private Drawable shuffleModeIcon;
	private Drawable singleModeIcon;
	private Drawable starOnIcon;
	private Drawable starOffIcon;
	/**
	 * Also passed to setLooping in preparePlayback, so a new track keeps the chosen loop mode.
	 * While it is true the player repeats the track and onCompletion does nothing.
	 */
	private Boolean loopEnabled = false;
	/**
	 * Tracks the order toggle; playMode is switched together with it (1 shuffle, 0 in order).
	 */
	private Boolean shuffleEnabled = false;
	private ImageView backgroundImage;
	/**
	 * Compact player shown over the list once a track exists; tapping it opens the full player.
	 */
	LinearLayout cardPlayer;
	ImageView cardImage;
	TextView cardName;
	TextView cardGenre;
	ImageButton cardPlayPauseButton;
	/**
	 * Arrays of the genre list now displayed. They are copied into the current* arrays only on a
	 * row click, so browsing another genre does not change what is playing.
	 */
	String[] titles;
	String[] sources;
	String[] images;

	private ScheduledFuture<?> progressTask;	// 排定執行音樂進度列的task
	/**
	 * Runs on the UI thread through uiHandler. The scheduler thread only posts it, because the
	 * seek bar must be touched on the main thread.
	 */
	private final Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			updateSeekBar();
		}
	};
	private final Handler uiHandler = new Handler();	// 讓執行緒可在UI上顯示
	private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();	// 用來定時排程task
	/**
	 * Opened and closed again by each favorite method rather than held open between calls.
	 */
	SQLiteDatabase database;
	TextView errorText;
	LinearLayout headerLayout;
	RelativeLayout playlistLayout;
	RelativeLayout playerLayout;
	ListView playlistView;
	private InterstitialAd interstitialAd;
	/**
	 * Rebuilt for every drawer choice. notifyDataSetChanged is called after each playStates change
	 * so the row icons follow the player.
	 */
	MediaListAdapter adapter;
	MediaPlayer mediaPlayer;


	/**
	 * Each genre branch loads its three arrays, builds an adapter and installs a row listener that
	 * copies the arrays into the current* state before playing. The favorites branch first reloads
	 * from the database so the list matches the table. Every item, including share and suggest,
	 * then falls through to the common screen switch at the end.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();
		if (id == R.id.nav_genre0001) {
			setTitle(R.string.genre0001);
			currentMenuId = 1;
			titles = getResources().getStringArray(R.array.MusicTitle0001);
			sources = getResources().getStringArray(R.array.MusicSource0001);
			images = getResources().getStringArray(R.array.MusicImage0001);

			adapter = new MediaListAdapter(this,R.layout.media_list_item, titles,1,"genre0001");
			playlistView.setAdapter(adapter);

			playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowid)
				{
					// Hides the error header unless the device is offline, in which case the
					// header is shown with the no-connection text.
					showConnectionStatus(false);
					currentTitles = titles;
					currentSources = sources;
					currentImages = images;
					currentGenre = 1;
					currentGenreKey = "genre0001";
					selectedIndex = position;
					playCurrentTrack();
				}
			});

		} else if (id == R.id.nav_genre0002) {
			setTitle(R.string.genre0002);
			currentMenuId = 2;
			titles = getResources().getStringArray(R.array.MusicTitle0002);
			sources= getResources().getStringArray(R.array.MusicSource0002);
			images= getResources().getStringArray(R.array.MusicImage0002);

			adapter = new MediaListAdapter(this,R.layout.media_list_item, titles,2,"genre0002");
			playlistView.setAdapter(adapter);

			playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowid)
				{
					showConnectionStatus(false);
					currentTitles = titles;
					currentSources = sources;
					currentImages = images;
					currentGenre = 2;
					currentGenreKey = "genre0002";
					selectedIndex = position;
					playCurrentTrack();
				}
			});

		} else if (id == R.id.nav_genre0003) {
			setTitle(R.string.genre0003);
			currentMenuId = 3;
			titles = getResources().getStringArray(R.array.MusicTitle0003);
			sources= getResources().getStringArray(R.array.MusicSource0003);
			images= getResources().getStringArray(R.array.MusicImage0003);
			adapter = new MediaListAdapter(this,R.layout.media_list_item, titles,3,"genre0003");
			playlistView.setAdapter(adapter);

			playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowid)
				{
					showConnectionStatus(false);
					currentTitles = titles;
					currentSources = sources;
					currentImages = images;
					currentGenre = 3;
					currentGenreKey = "genre0003";
					selectedIndex = position;
					playCurrentTrack();
				}
			});

		} else if (id == R.id.nav_myFavorite) {
			setTitle(R.string.myFavorite);
			currentMenuId = 0;
			loadFavorites();
			adapter = new MediaListAdapter(this,R.layout.media_list_item, favoriteTitles,0,"MyFavorite",favoriteGenres);
			playlistView.setAdapter(adapter);

			playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowid)
				{
					showConnectionStatus(false);
					currentTitles = favoriteTitles;
					currentSources = favoriteSources;
					currentImages = favoriteImages;
					currentGenre = 0;//myFavorite
					// currentIndex is set to 0 before playing, so updateCurrentTrack clears state
					// slot 0 when the favorites list takes over.
					currentIndex = 0;
					currentGenreKey = "myFavorite";
					selectedIndex = position;

					playCurrentTrack();
				}
			});

		}
		 else if (id == R.id.nav_share) {
			// Opens the system share chooser with a plain-text recommendation; any failure to
			// start it is ignored.
			try{
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_SUBJECT, "Relax Music");
				String sAux = "\nLet me recommend you this application \n\n";
				sAux = sAux + "https://play.google.com/store/apps/details?id=tw.com.obderen.tsguitar \n\n";
				i.putExtra(Intent.EXTRA_TEXT, sAux);
				startActivity(Intent.createChooser(i, "choose one"));
			}
			catch(Exception e)
			{
				e.toString();
			}

		} else if (id == R.id.nav_suggest) {
			// Opens the developer's store page; a failure to start the viewer is ignored.
			try{
				Intent myIntent = new Intent(Intent.ACTION_VIEW);
				myIntent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Obderen"));
				startActivity(myIntent);
			}
			catch(Exception e)
			{
				e.toString();
			}

		}

		// Runs after every drawer item: the list is shown, the full player and the cover page are
		// hidden, and the drawer is closed.
		showPlaylist();
		hidePlayer();
		RelativeLayout coverLayout = findViewById(R.id.coverpage);
		coverLayout.setVisibility(View.GONE);

		// The card player appears only after a track has been chosen at least once.
		if(currentIndex != -1){
			showCardPlayer();
		}


		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(Gravity.START);
		return true;
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(Gravity.START)) {
			drawer.closeDrawer(Gravity.START);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// In order mode, when nextIndex equals currentIndex the last track has ended. The player
		// is paused and rewound and its state set to 2 instead of wrapping around. Example: 5
		// tracks, currentIndex 4, nextIndex = min(5, 4) = 4, so playback stops. Shuffle always
		// picks another random row.
		if(!loopEnabled){
			if (playMode == 0) {
				if (nextIndex == currentIndex) {
					mediaPlayer.pause();
					mediaPlayer.seekTo(0);
					cardPlayPauseButton.setImageResource(R.drawable.ic_play_arrow_black_36dp);
					playPauseButton.setImageDrawable(playIcon);
					playStates[currentIndex] = 2;
				} else {
					playNextTrack(currentGenre, 1);
				}
			} else if (playMode == 1) {
				playNextTrack(currentGenre, 3);
			} else
				Log.d("MusicCollection", "UnKnow playlistSequence");

			adapter.notifyDataSetChanged();
		}
	}

    /**
     * Builds the whole screen once: the drawer, favorites from the database, one reusable
     * MediaPlayer with this activity as its listener, every button handler, ads, the version
     * version check and two delayed promotion messages. appContext is set before any static code
     * can use it.
     */
    @SuppressLint("SetTextI18n")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Locks the screen to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Keeps the display on while this activity is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_main);

        appContext = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();
		// The drawer starts open so the user first picks a list.
		drawer.openDrawer(Gravity.START);

		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		// Create the favorite database and table, then load the saved favorites
		createFavoriteTable(FavoriteDatabase.databaseName);
		// The table is created just before this call because the query here needs it to exist.
		loadFavorites();

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnCompletionListener(this);

		backButton = findViewById(R.id.imgGoBack);
		playlistLayout = findViewById(R.id.layout_playlist);
		playerLayout = findViewById(R.id.layout_player);

		playlistView = findViewById(R.id.lvPlaylist);

		backgroundImage = findViewById(R.id.background_image);

		loopButton = findViewById(R.id.playloop);
		// Toggles single-track repeat and applies it to the current player at once; the
		// single-mode icon marks repeat as on.
		loopButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SetTextI18n")
			@Override
			public void onClick(View v) {
				if (!loopEnabled) {
					loopEnabled = true;
					mediaPlayer.setLooping(true);
					loopButton.setImageDrawable(singleModeIcon);
				} else {
					loopEnabled = false;
					mediaPlayer.setLooping(false);
					loopButton.setImageDrawable(loopModeIcon);
				}
			}
		});

		orderButton = findViewById(R.id.playOrder);
		// Switches between in-order (playMode 0) and shuffle (playMode 1), which the next,
		// previous and completion handlers read.
		orderButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SetTextI18n")
			@Override
			public void onClick(View v) {
				if (!shuffleEnabled) {
					shuffleEnabled = true;
					playMode = 1;
					orderButton.setImageDrawable(shuffleModeIcon);
				}else {
					shuffleEnabled = false;
					playMode = 0;
					orderButton.setImageDrawable(listModeIcon);
				}
			}
		});

		titleText = findViewById(R.id.line1);
		subtitleText = findViewById(R.id.line2);
		statusText = findViewById(R.id.line3);
		progressBar = findViewById(R.id.progressBar1);
		elapsedText = findViewById(R.id.startText);
		totalText = findViewById(R.id.endText);

		seekBar = findViewById(R.id.seekBar1);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress is in milliseconds because onPrepared sets the maximum to the duration,
				// while formatElapsedTime takes seconds. Example: 75000 ms becomes 75 s, shown as
				// 01:15.
				elapsedText.setText(DateUtils.formatElapsedTime(progress / 1000));
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				// Scheduled updates are stopped while the user drags, so the timer does not pull
				// the thumb back to the playing position.
				stopProgressUpdates();
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks only on release, then restarts the once-a-second updates.
				mediaPlayer.seekTo(seekBar.getProgress());
				startProgressUpdates();
			}
		});

		nextButton = findViewById(R.id.next);
		prevButton = findViewById(R.id.prev);
		playPauseButton = findViewById(R.id.play_pause);

		pauseIcon = ContextCompat.getDrawable(this,R.drawable.ic_pause);
		playIcon = ContextCompat.getDrawable(this,R.drawable.ic_play);
		listModeIcon = ContextCompat.getDrawable(this,R.drawable.ic_play_mode_list);
		loopModeIcon = ContextCompat.getDrawable(this,R.drawable.ic_play_mode_loop);
		shuffleModeIcon = ContextCompat.getDrawable(this,R.drawable.ic_play_mode_shuffle);
		singleModeIcon = ContextCompat.getDrawable(this,R.drawable.ic_play_mode_single);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the list while keeping the card player visible for the current track.
				showPlaylist();
				hidePlayer();
				showCardPlayer();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showConnectionStatus(false);
				// In order mode, nextIndex equal to currentIndex means this is the last track, so
				// a toast is shown and nothing plays. In shuffle mode a random row is played.
				if(playMode == 0) {
					if (nextIndex == currentIndex) {

						Toast.makeText(MainActivity.this, "This is the last Music",Toast.LENGTH_SHORT).show();

					} else {
						playNextTrack(currentGenre, 1);
					}
				}else if(playMode == 1){
					playNextTrack(currentGenre,3);
				}else {
					Log.d("MusicCollection", "UnKnow playlistSequence");
				}
				adapter.notifyDataSetChanged();
			}
		});

		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showConnectionStatus(false);
				if(playMode == 0){
					// prevIndex is clamped to 0, so it equals currentIndex only on the first
					// track.
					if (prevIndex == currentIndex) {

						Toast.makeText(MainActivity.this, "This is the first Music",Toast.LENGTH_SHORT).show();

					} else {
						playNextTrack(currentGenre,2);
					}
				}else if(playMode == 1){
					playNextTrack(currentGenre,3);
				}else {
					Log.d("MusicCollection", "UnKnow playlistSequence");
				}

				adapter.notifyDataSetChanged();
			}
		});

		playPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showConnectionStatus(false);
				// Toggles pause and play, keeping both play icons, the progress timer and
				// playStates[currentIndex] in step.
				if(mediaPlayer.isPlaying())
				{
					mediaPlayer.pause();
					stopProgressUpdates();
					cardPlayPauseButton.setImageResource(R.drawable.ic_play_arrow_black_36dp);
					playPauseButton.setImageDrawable(playIcon);
					playStates[currentIndex] = 2;
				}
				else
				{
					mediaPlayer.start();
					startProgressUpdates();
					cardPlayPauseButton.setImageResource(R.drawable.ic_pause_black_36dp);
					playPauseButton.setImageDrawable(pauseIcon);
					playStates[currentIndex] = 1;
				}
				adapter.notifyDataSetChanged();

				adapter.notifyDataSetChanged();
			}
		});

		cardPlayer = findViewById(R.id.cardplayer);
		// Tapping the card swaps the list for the full player.
		cardPlayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hidePlaylist();
				showPlayer();
				hideCardPlayer();
			}
		});

		cardImage = findViewById(R.id.cardImg);
		cardName = findViewById(R.id.cardMusicName);
		cardGenre = findViewById(R.id.cardMusicGenre);

		cardPlayPauseButton = findViewById(R.id.cardPlayPause);
		cardPlayPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same toggle as the full player's button, so either control leaves both icons
				// consistent.
				if(mediaPlayer.isPlaying())
				{
					mediaPlayer.pause();
					stopProgressUpdates();
					cardPlayPauseButton.setImageResource(R.drawable.ic_play_arrow_black_36dp);
					playPauseButton.setImageDrawable(playIcon);
					playStates[currentIndex] = 2;
				}
				else
				{
					mediaPlayer.start();
					startProgressUpdates();
					cardPlayPauseButton.setImageResource(R.drawable.ic_pause_black_36dp);
					playPauseButton.setImageDrawable(pauseIcon);
					playStates[currentIndex] = 1;
				}
				adapter.notifyDataSetChanged();

				adapter.notifyDataSetChanged();
			}
		});

		starOnIcon = ContextCompat.getDrawable(this, R.drawable.ic_star_on);
		starOffIcon = ContextCompat.getDrawable(this, R.drawable.ic_star_off);

		//====== favorite the selected music ======
		favoriteButton = findViewById(R.id.imgMyfavorite);
		// Membership is decided by source URL. The table row and the in-memory favoriteIds are
		// changed together, so the star stays right without a reload. When the favorites list is
		// the one shown, it is reloaded and rebuilt so the rows match the table.
		favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (favoriteIds.contains(currentSources[currentIndex])) {
					removeFavorite();
					favoriteIds.remove(currentSources[currentIndex]);
					favoriteButton.setImageDrawable(starOffIcon);
				} else {
					addFavorite();
					favoriteIds.add(currentSources[currentIndex]);
					favoriteButton.setImageDrawable(starOnIcon);
				}

				if (currentMenuId == 0)	{
					loadFavorites();
					adapter = new MediaListAdapter(getBaseContext(),R.layout.media_list_item, favoriteTitles,0,"MyFavorite",favoriteGenres);
					playlistView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
		});

		headerLayout = findViewById(R.id.layout_header);
		errorText = findViewById(R.id.error_message);

		// Initialises the ads SDK with the app id resource before any ad is requested.
		MobileAds.initialize(this, getString(R.string.ad_app_id));

		AdView mAdView = findViewById(R.id.adView);

		AdRequest.Builder tempBuilder = new AdRequest.Builder();
		// Requests from the listed device ids receive test ads.
		tempBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
		tempBuilder.addTestDevice("580B737D0CF6A7632FA03FB6E955E904");
		tempBuilder.addTestDevice("CD822E9D8D2B45FD5AEF37F0F219E6C9");
		AdRequest tempAdRequest = tempBuilder.build();

		mAdView.loadAd(tempAdRequest);

		// Create the interstitial.
		interstitialAd = new InterstitialAd(this);
		// The interstitial is reused for every track choice and preloaded again after each close.
		interstitialAd.setAdUnitId(getString(R.string.its_ad_unit_id));

		// Set the AdListener.
		interstitialAd.setAdListener(new AdListener() {
			// When an ad closes, the track chosen in playCurrentTrack starts here, repeating that
			// method's direct steps with selectedIndex, and then the next ad is requested.
			@Override
			public void onAdClosed() {

				preparePlayback(currentGenreKey, currentTitles[selectedIndex], currentSources[selectedIndex]);

				updateCurrentTrack(currentGenreKey, selectedIndex, currentSources.length - 1);

				adapter.notifyDataSetChanged();

				showPlayer();
				hidePlaylist();
				hideCardPlayer();

				loadAd();
			}
		});

		loadAd();

		// The local versionCode stays 0 if the package lookup fails, so any positive remote
		// version counts as newer.
		try{
			PackageInfo pInfo;
			pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			localVersionCode = pInfo.versionCode;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		// A null bundle lets the update thread post message 1001 whenever the remote version is
		// newer.
		checkForUpdates(null);

		// The delay is read when this line runs: by default 60000 ms, or 60 s, after which the
		// recommendation message is sent.
		new Handler().postDelayed(new Runnable() {

			public void run() {

				messageHandler.sendEmptyMessage(1000);
			}
		}, recommendDelay);

		// Fires after giftDelay (by default 180000 ms, 3 minutes). showOnline is checked only when
		// it fires, so a fetch that has finished by then decides whether the gift dialog appears.
		new Handler().postDelayed(new Runnable() {

			public void run() {
				if(showOnline.equals("yes")) {
					messageHandler.sendEmptyMessage(1002);
				}
			}
		}, giftDelay);
    }

	/**
	 * The card is labelled at once and a loading state is shown. reset is needed before a new data
	 * source can be set on a player that was already used. prepareAsync returns immediately and
	 * onPrepared starts playback; if an exception is thrown it is only printed and the loading
	 * text remains.
	 */
	private void preparePlayback(String currentGenreKey, String trackName, String ClipUrl) {
		cardName.setText(trackName);

		cardGenre.setText(getStringByName(currentGenreKey));

		progressBar.setVisibility(View.VISIBLE);
		statusText.setText("Loading...");

		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(ClipUrl);
			mediaPlayer.setLooping(loopEnabled);
			mediaPlayer.prepareAsync();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void showCardPlayer(){
		cardPlayer.setVisibility(View.VISIBLE);
	}

	public void hideCardPlayer(){
		cardPlayer.setVisibility(View.GONE);
	}

	public void showPlaylist(){
		playlistLayout.setVisibility(View.VISIBLE);
		getSupportActionBar().show();
	}

	public void hidePlaylist(){
		playlistLayout.setVisibility(View.INVISIBLE);
	}


	/**
	 * Reads currentSources[currentIndex] to set the star, so it must run after a track has been
	 * chosen.
	 */
	public void showPlayer(){
		playerLayout.setVisibility(View.VISIBLE);
		getSupportActionBar().hide();
		if (favoriteIds.contains(currentSources[currentIndex])) {
			favoriteButton.setImageDrawable(starOnIcon);
		} else {
			favoriteButton.setImageDrawable(starOffIcon);
		}
	}

	public void hidePlayer(){
		playerLayout.setVisibility(View.INVISIBLE);
	}


	/**
	 * Settings that parseVersionInfo may overwrite; until then these defaults apply.
	 */
	private static String latestVersion = "";
	public static int remoteVersionCode = 1;
	public static int giftDelay = 180000;
	/**
	 * The gift dialog is posted only when this equals "yes".
	 */
	public static String showOnline = "";
	public static String recTitle = "";
	public static String recUrl = "";
	public static String recPackage = "";
	public static int recommendDelay = 60000;
	public static String recMarketUrl = "market://details?id=tw.com.obderen.mymusicplayer";
	public static String recPackageName = "tw.com.obderen.mymusicplayer";
	/**
	 * Static, so the recommendation is offered at most once while the process lives.
	 */
	public static boolean recommendShown = false;
	/**
	 * Message codes as handled below: 1001 update offer, 1000 recommendation of another app, 1002
	 * gift offer. Dialogs are built on the activity kept in appContext.
	 */
	public static Handler messageHandler = new Handler()
	{
		@SuppressLint("RestrictedApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (((Activity) MainActivity.getAppContext()).isFinishing()) {
				return;	// the user has left: no dialog on a closed screen
			}
			switch(msg.what){
				case 1001:
					// An empty version means the page was not fetched or had no version tag, so no
					// update dialog is shown.
					if(latestVersion.length() == 0)	{
						break;
					}

					// Compared again here because this message can be sent from the update thread.
					// Example: remote "12" against local 11 shows the update dialog.
					remoteVersionCode = Integer.parseInt(latestVersion);

					if(remoteVersionCode > localVersionCode){
						// Update dialog view
						View view = LayoutInflater.from(MainActivity.getAppContext()).inflate(R.layout.recommend, null);

						ImageView image = view.findViewById(R.id.imageRecommend1);
						image.setImageResource(R.drawable.ic_launcher);
						image.setBackgroundColor(Color.LTGRAY);

						TextView text = view.findViewById(R.id.textRecommend);
						text.setText(R.string.app_name);

						TextView textTip = view.findViewById(R.id.textRecommendTip);
						textTip.setText(MainActivity.getAppContext().getResources().getString(R.string.e_string_market1));

						String titleBar = MainActivity.getAppContext().getResources().getString(R.string.e_string_update);

						AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.getAppContext(), R.style.AlertDialogCustom ) );
						builder
								.setTitle(titleBar)
								.setView(view)
								.setPositiveButton(MainActivity.getAppContext().getResources().getString(R.string.e_menu_ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(updateUrl));
										MainActivity.getAppContext().startActivity(intent);
									}
								})
								.setNegativeButton(MainActivity.getAppContext().getResources().getString(R.string.e_string_search_exit), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
						builder.create().show();
					}

					break;

				case 1000:

					// Offered only when the recommended package is not installed and the dialog
					// has not been shown; the flag is set either way, so the check happens once.
					if(!isPackageInstalled(recPackageName)){
						if(!recommendShown) {
							// Recommendation dialog view
							View view = LayoutInflater.from(MainActivity.getAppContext()).inflate(R.layout.recommend, null);

							ImageView image = view.findViewById(R.id.imageRecommend1);
								image.setImageResource(R.drawable.icon_new);
								image.setBackgroundColor(Color.LTGRAY);

							TextView text = view.findViewById(R.id.textRecommend);
							text.setText(R.string.MainRecommend);

							TextView textTip = view.findViewById(R.id.textRecommendTip);
							textTip.setText(R.string.e_string_market1);

							AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.getAppContext(), R.style.AlertDialogCustom ) );
							builder
									.setTitle(R.string.e_otherapp)
									.setView(view)
									.setPositiveButton(MainActivity.getAppContext().getResources().getString(R.string.e_menu_ok), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(recMarketUrl));
											MainActivity.getAppContext().startActivity(intent);
										}
									})
									.setNegativeButton(MainActivity.getAppContext().getString(R.string.e_string_search_exit), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									});
							builder.create().show();
						}

					}
					// make sure it only shows once
					recommendShown = true;

					break;

				case 1002://giftShown
					// Shown only when the package named by the fetched page is not installed;
					// title and target URL also come from that page.
					if(!isPackageInstalled(recPackage)){

						// Gift dialog view
						View view = LayoutInflater.from(MainActivity.getAppContext()).inflate(R.layout.recommend, null);

						ImageView image = view.findViewById(R.id.imageRecommend1);
						image.setBackgroundColor(Color.LTGRAY);
						image.setImageResource(R.drawable.icon_gift);

						TextView text = view.findViewById(R.id.textRecommend);
						text.setText(recTitle);

						TextView textTip = view.findViewById(R.id.textRecommendTip);
						textTip.setText(R.string.e_string_market1);

						AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.getAppContext(), R.style.AlertDialogCustom ) );
						builder
								.setTitle(R.string.e_otherapp)
								.setView(view)
								.setPositiveButton(MainActivity.getAppContext().getResources().getString(R.string.e_menu_ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(recUrl));
										MainActivity.getAppContext().startActivity(intent);
									}
								})
								.setNegativeButton(MainActivity.getAppContext().getString(R.string.e_string_search_exit), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
						builder.create().show();
					}

					break;
			}
		}
	};


	/**
	 * Makes a GET request with a 5 s connect timeout. It reads the body in 10240-byte chunks into
	 * a buffer and decodes it with the platform default charset. Any status other than 200, or any
	 * exception, yields an empty string.
	 */
	public static String fetchText(String urlv) {
		String textData = "";
		URL url = null;
		HttpURLConnection connection = null;
		InputStream stream = null;
		try {
			url = new URL(urlv);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5000);

			connection.setDoInput(true);
			connection.setRequestMethod("GET");
			connection.getRequestProperty("location");

			connection.connect();

			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				stream = connection.getInputStream();

				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				byte[] aux = new byte[10240];
				for (;;) {
					int nread = stream.read(aux);
					if (nread == -1) {
						break;
					}
					bo.write(aux, 0, nread);
				}

				textData = new String(bo.toByteArray());

				stream.close();

			}
			connection.disconnect();
		} catch (Exception ex) {
		}
		return textData;
	}



	/**
	 * Scans the page with plain string searches rather than an XML parser. After each opening tag
	 * is found, the text is cut to what follows it, so later tags are looked for only after
	 * earlier ones and must appear in this order. Example:
	 * "<version>12</version><showOnline>yes</showOnline>" gives latestVersion "12" and then
	 * showOnline "yes". A missing version tag returns early; a missing closing tag makes substring
	 * throw, and checkForUpdates catches that.
	 */
	private static void parseVersionInfo(){
		String startTag;
		// This local copy is the one cut down step by step; the static text stays whole.
		String updateXml = MainActivity.updateXml;
		int posStart;
		int posComma;
		String updateInfo;

		if(updateXml.length()==0)return;

		startTag = "<version>";
		posStart = updateXml.indexOf(startTag);
		if(posStart==-1)return;
		updateXml = updateXml.substring(posStart+startTag.length());
		latestVersion = updateXml.substring(0, updateXml.indexOf("</version>"));

		startTag = "<updateUrl>";
		posStart = updateXml.indexOf(startTag);
		if(posStart!=-1) {
			updateXml = updateXml.substring(posStart + startTag.length());
			updateUrl = updateXml.substring(0, updateXml.indexOf("</updateUrl>"));
		}

		startTag = "<showOnline>";
		posStart = updateXml.indexOf(startTag);
		if(posStart!=-1) {
			updateXml = updateXml.substring(posStart + startTag.length());
			showOnline = updateXml.substring(0, updateXml.indexOf("</showOnline>"));
		}

		startTag = "<RecTitleOnline>";
		posStart = updateXml.indexOf(startTag);
		if(posStart!=-1) {
			updateXml = updateXml.substring(posStart + startTag.length());
			recTitle = updateXml.substring(0, updateXml.indexOf("</RecTitleOnline>"));
		}

		startTag = "<RecUrlOnline>";
		posStart = updateXml.indexOf(startTag);
		if(posStart!=-1) {
			updateXml = updateXml.substring(posStart + startTag.length());
			recUrl = updateXml.substring(0, updateXml.indexOf("</RecUrlOnline>"));
		}

		startTag = "<RecPkgOnline>";
		posStart = updateXml.indexOf(startTag);
		if(posStart!=-1) {
			updateXml = updateXml.substring(posStart + startTag.length());
			recPackage = updateXml.substring(0, updateXml.indexOf("</RecPkgOnline>"));
		}

		startTag = "<recommendFlag>";
		posStart = updateXml.indexOf(startTag);
		if(posStart!=-1) {
			updateXml = updateXml.substring(posStart + startTag.length());
			updateInfo = updateXml.substring(0, updateXml.indexOf("</recommendFlag>"));

		}

		startTag = "<recommend2>";
		posStart = updateXml.indexOf(startTag);
		if(posStart!=-1) {
			updateXml = updateXml.substring(posStart + startTag.length());
			updateInfo = updateXml.substring(0, updateXml.indexOf("</recommend2>"));

			// Format: package,title,marketUrl; only the market URL is used
			posComma = updateInfo.indexOf(",");
			if(posComma!=-1) {
				updateInfo = updateInfo.substring(posComma + 1);

				posComma = updateInfo.indexOf(",");
				if (posComma != -1) {
					recMarketUrl = updateInfo.substring(posComma + 1);
				}
			}

		}


		startTag = "<adtime>";
		posStart = updateXml.indexOf(startTag);
		if(posStart!=-1) {
			updateXml = updateXml.substring(posStart + startTag.length());
			updateInfo = updateXml.substring(0, updateXml.indexOf("</adtime>"));

			// An empty adtime keeps the default recommendDelay; non-numeric text throws and is
			// caught by the caller.
			if(updateInfo.length()>0){
				recommendDelay = Integer.parseInt(updateInfo);
			}
		}


		startTag = "<share1>";
		posStart = updateXml.indexOf(startTag);
		if(posStart!=-1) {
			updateXml = updateXml.substring(posStart + startTag.length());
			updateInfo = updateXml.substring(0, updateXml.indexOf("</share1>"));
		}
	}


	/**
	 * Runs on a new thread because network access is not allowed on the main thread. Parsing
	 * errors are printed, and the version comparison still runs on whatever latestVersion holds.
	 */
	public static void checkForUpdates(final Bundle savedInstanceState){
		new Thread() {
			public void run() {
				try{
					updateXml = fetchText(updatePageUrl);
					parseVersionInfo();
				}
				catch(Exception e){
					e.printStackTrace();
				}

				// Only a fresh start (null bundle) may trigger the update message; onCreate always
				// passes null.
				if (savedInstanceState == null) {
					if(!latestVersion.equals("")) {
						remoteVersionCode = Integer.parseInt(latestVersion) ;

						if(remoteVersionCode > localVersionCode) {
							messageHandler.sendEmptyMessage(1001);
						}
					}
				}
			}
		}.start();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public static Context getAppContext() {
		return appContext;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is stopped and the scheduler shut down before the player is released, so no
		// tick reads a released player; startProgressUpdates checks isShutdown for the same
		// reason.
		stopProgressUpdates();
		scheduler.shutdown();
		mediaPlayer.release();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back always opens the exit dialog. When the drawer is open the key is also passed on, so
		// onBackPressed closes the drawer.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			DrawerLayout drawer = findViewById(R.id.drawer_layout);
			if (!drawer.isDrawerOpen(Gravity.START)) {
				return true;	// the exit dialog decides; passed on, back would finish the activity
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each time the activity leaves the foreground a notification with id 10 is posted, replacing
	 * the previous one, and tapping it opens the intent that started this activity. From Android O
	 * on, a low-importance channel "10" is created first, because notifications there need a
	 * channel; creating it again with the same id adds no duplicate.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		int id=10;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

			NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this , "10");
			mBuilder.setSmallIcon(R.drawable.ic_notification);
			mBuilder.setContentTitle(getString(R.string.app_name));
			mBuilder.setContentText(getString(R.string.click_to_come_back));
			Intent resultIntent = new Intent(this, MainActivity.class);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			stackBuilder.addParentStack(MainActivity.class);
			stackBuilder.addNextIntent(resultIntent);
			PendingIntent resultPendingIntent =
					PendingIntent.getActivity(
							this,
							0,
							getIntent(),
							PendingIntent.FLAG_UPDATE_CURRENT
					);
			mBuilder.setContentIntent(resultPendingIntent);

			if (notificationManager == null) {
				return;
			}
			notificationManager.notify(id , mBuilder.build() );

		}else{

			@SuppressLint("ServiceCast") NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			CharSequence name = "Notification Head";
			int importance = NotificationManager.IMPORTANCE_LOW;

			NotificationChannel mChannel = new NotificationChannel("10", name, importance);

			if (notificationManager != null) {
				notificationManager.createNotificationChannel(mChannel);
			}

			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(this , "10");
			mBuilder.setSmallIcon(R.drawable.ic_notification);
			mBuilder.setContentTitle(getString(R.string.app_name));
			mBuilder.setContentText(getString(R.string.click_to_come_back));

			Intent resultIntent = new Intent(this, MainActivity.class);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			stackBuilder.addParentStack(MainActivity.class);
			stackBuilder.addNextIntent(resultIntent);
			PendingIntent resultPendingIntent =
					PendingIntent.getActivity(
							this,
							0,
							getIntent(),
					PendingIntent.FLAG_UPDATE_CURRENT
					);

			mBuilder.setContentIntent(resultPendingIntent);

			if (notificationManager == null) {
				return;
			}
			notificationManager.notify(id , mBuilder.build() );

		}

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Clears the loading state, sizes the seek bar to the track and starts playing, with both
		// pause icons shown.
		progressBar.setVisibility(View.INVISIBLE);
		statusText.setText("");
		// 設定歌曲長度等資訊
		int duration = mediaPlayer.getDuration();
		// getDuration is in milliseconds and becomes the seek bar maximum. Example: 215000 ms
		// shows as 03:35.
		elapsedText.setText("00:00");
		totalText.setText(DateUtils.formatElapsedTime(duration / 1000));
		seekBar.setMax(duration);
		// 播放
		mediaPlayer.start();
		// Progress polling starts only once the track is actually playing.
		startProgressUpdates();
		playPauseButton.setImageDrawable(pauseIcon);
		cardPlayPauseButton.setImageResource(R.drawable.ic_pause_black_36dp);
	}

	/**
	 * 啟動進度列更新排程
	 */
	private void startProgressUpdates() {
		// 先關閉舊的在啟動
		stopProgressUpdates();
		// 每秒執行進度列更新
		if (!scheduler.isShutdown()) {
			// The first tick comes after 100 ms and then one every 1000 ms; the earlier stop call
			// keeps two tasks from running at once.
			progressTask = scheduler.scheduleAtFixedRate( new Runnable() {
				@Override
				public void run() {
					uiHandler.post(progressRunnable);
				}
	        }, 100, 1000, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * 關閉進度列更新排程
	 */
	private void stopProgressUpdates() {
		// cancel(false) lets a tick that is already running finish; a task that was never started
		// leaves progressTask null.
		if (progressTask != null) {
        	progressTask.cancel(false);
        }
	}

	/**
	 * 更新音樂進度
	 */
	private void updateSeekBar() {
		int position = mediaPlayer.getCurrentPosition();
		// setProgress also fires onProgressChanged, which refreshes the elapsed-time text.
		seekBar.setProgress(position);
	}

	/**
	 * Looks up a drawable by resource name; getIdentifier returns 0 when there is none, and the
	 * default art is used instead.
	 */
	public Drawable getDrawableByName(String name){
		int drawableResourceId;
		Drawable drawable;
		drawableResourceId = this.getResources().getIdentifier(name, "drawable", getPackageName());

		if(drawableResourceId == 0){
			drawable = ContextCompat.getDrawable(this,R.drawable.art_default);
		}else{
			drawable = ContextCompat.getDrawable(this,drawableResourceId);
		}

		return drawable;
	}

	/**
	 * Resolves a genre key to its string resource. Unknown keys are returned as they are, so a key
	 * without a resource is displayed literally.
	 */
	public String getStringByName(String name){

		String stringName;
		int stringResourceId;

		stringResourceId = this.getResources().getIdentifier(name, "string", this.getPackageName());

		if(stringResourceId == 0){
			stringName = name;
		}else{
			stringName = this.getString(stringResourceId);
		}

		return stringName;
	}

	/**
	 * Moves the playing marker from the old slot to i, records the genre and works out clamped
	 * neighbours, then refreshes the titles, artwork and star. Example with maxIndex 4: i = 0
	 * gives next 1 and prev 0; i = 4 gives next 4 and prev 3.
	 */
	private void updateCurrentTrack(String currentGenreKey, int i, int maxIndex){

		int tem;

		tem = (currentIndex == -1) ? 0 : currentIndex;
		playStates[tem] = 0;
		currentIndex = i;
		playStates[currentIndex] = 1;
		currentTrackGenreKey = currentGenreKey;
		tem = i+1;
		nextIndex =(tem > maxIndex) ? maxIndex : tem;
		tem = i-1;
		prevIndex =(tem < 0) ? 0 : tem;
		titleText.setText(currentTitles[i]);
		subtitleText.setText(getStringByName(currentTrackGenreKey));
		backgroundImage.setImageDrawable(getDrawableByName(currentImages[currentIndex]));
		cardImage.setImageDrawable(getDrawableByName(currentImages[currentIndex]));

		if(favoriteIds.contains(currentSources[currentIndex])) {
			favoriteButton.setImageDrawable(starOnIcon);
		}
		else {
			favoriteButton.setImageDrawable(starOffIcon);
		}

	}

	private void createFavoriteTable(String databaseName){
		database = openOrCreateDatabase(databaseName, MODE_PRIVATE, null);
		// IF NOT EXISTS lets this run on every launch without error. The four named columns hold
		// genre, title, source URL and image name, in the order insertFavorite writes them.
		String createTableCmd = "CREATE TABLE IF NOT EXISTS "	+ FavoriteDatabase.tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ FavoriteDatabase.columnNames[0] + " VARCHAR(50), " + FavoriteDatabase.columnNames[1] + " VARCHAR(50), "
				+ FavoriteDatabase.columnNames[2] + " VARCHAR(500), " + FavoriteDatabase.columnNames[3] + " VARCHAR(50)   ) ";
		database.execSQL(createTableCmd);
		database.close();
	}

	private void addFavorite(){
		// The database must be open before insertFavorite, which writes through the shared
		// database field.
		database = openOrCreateDatabase(FavoriteDatabase.databaseName, MODE_PRIVATE, null);
		insertFavorite(currentTrackGenreKey, currentTitles[currentIndex], currentSources[currentIndex], currentImages[currentIndex]);
		database.close();
		Toast.makeText(this, currentTitles[currentIndex] + " : " + getString(R.string.addFavorite), Toast.LENGTH_SHORT).show();
	}

	private void removeFavorite(){
		database = openOrCreateDatabase(FavoriteDatabase.databaseName, MODE_PRIVATE, null);
		// Deletes by source URL with a bound parameter, so every row for that track goes,
		// duplicates included.
		String sqlCommand = "delete from " + FavoriteDatabase.tableName + " where " + FavoriteDatabase.columnNames[2] + " = ?";
		database.execSQL(sqlCommand, new Object[]{currentSources[currentIndex]});
		database.close();
		Toast.makeText(this, currentTitles[currentIndex] + " : " + getString(R.string.removeFavorite), Toast.LENGTH_SHORT).show();
		Log.d("MusicCollection", "delete->" + currentTitles[currentIndex] );
		Log.d("MusicCollection", "delete->" + currentSources[currentIndex] );
	}

	private void insertFavorite(String genre, String musicName, String musicSource, String sourceImg) {
		ContentValues cv = new ContentValues(3);
		cv.put(FavoriteDatabase.columnNames[0], genre);
		cv.put(FavoriteDatabase.columnNames[1], musicName);
		cv.put(FavoriteDatabase.columnNames[2], musicSource);
		cv.put(FavoriteDatabase.columnNames[3], sourceImg);
		database.insert(FavoriteDatabase.tableName, null, cv);
	}

	/**
	 * Reads every row into four parallel lists in table order; an empty table yields empty arrays.
	 * favoriteIds is the same list object that favoriteSources is copied from, so later in-place
	 * edits to favoriteIds do not change the arrays.
	 */
	private void loadFavorites() {
		database = openOrCreateDatabase(FavoriteDatabase.databaseName, MODE_PRIVATE, null);
		ArrayList<String> genreList = new ArrayList<String>();
		ArrayList<String> titleList = new ArrayList<String>();
		ArrayList<String> sourceList = new ArrayList<String>();
		ArrayList<String> imageList = new ArrayList<String>();

		Cursor cursor = database.rawQuery("Select  *  from " + FavoriteDatabase.tableName, null);
		if (cursor.moveToFirst()) {
			do {
				String genreItem = cursor.getString(cursor.getColumnIndex(FavoriteDatabase.columnNames[0]));
				String titleItem = cursor.getString(cursor.getColumnIndex(FavoriteDatabase.columnNames[1]));
				String sourceItem = cursor.getString(cursor.getColumnIndex(FavoriteDatabase.columnNames[2]));
				String imageItem = cursor.getString(cursor.getColumnIndex(FavoriteDatabase.columnNames[3]));

				genreList.add(genreItem);
				titleList.add(titleItem);
				sourceList.add(sourceItem);
				imageList.add(imageItem);

			} while (cursor.moveToNext());
		}

		favoriteGenres = genreList;
		favoriteIds = sourceList;
		favoriteTitles = titleList.toArray( new String[0] );
		favoriteSources = sourceList.toArray( new String[0] );
		favoriteImages = imageList.toArray( new String[0] );
		cursor.close();
		database.close();
	}

	public static boolean isPackageInstalled(String packagename) {
		// Relies on appContext, so it works only after onCreate has run.
		PackageManager pm = getAppContext().getPackageManager();

		try {
			// NameNotFoundException means the package is not installed.
			pm.getPackageInfo(packagename,PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {

			return false;
		}
		return true;
	}

	/**
	 * Offers three choices: OK ends the process at once, cancel dismisses the dialog, and the
	 * neutral button opens the rating page, ignoring any failure to start it.
	 */
	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom ) );
		builder.setMessage(getString(R.string.confirmExit));
		builder.setTitle(getString(R.string.ExitTitle));

		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				android.os.Process.killProcess(android.os.Process.myPid());
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			}
		});

		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setNeutralButton(R.string.give5stars, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.URLgive5Stars)));
					startActivity(intent);
				} catch (Exception ee) {
					ee.toString();
				}
			}
		});

		builder.create().show();
	}

	private void loadAd() {
		// Requests an ad only when none is loading or waiting, so repeated calls from onCreate and
		// onAdClosed do not stack requests.
		if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
			AdRequest.Builder interstitialbuilder = new AdRequest.Builder();
			interstitialbuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
			interstitialbuilder.addTestDevice("580B737D0CF6A7632FA03FB6E955E904");
			interstitialbuilder.addTestDevice("CD822E9D8D2B45FD5AEF37F0F219E6C9");
			AdRequest ad_request = interstitialbuilder.build();

			interstitialAd.loadAd(ad_request);
		}
	}

	/**
	 * When an ad is ready it is shown and playback starts in onAdClosed; otherwise the same steps
	 * run here directly. Either way preparePlayback comes before updateCurrentTrack, and
	 * showPlayer runs after currentIndex is set.
	 */
	private void playCurrentTrack() {
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {

			preparePlayback(currentGenreKey, currentTitles[selectedIndex], currentSources[selectedIndex]);

			updateCurrentTrack(currentGenreKey, selectedIndex, currentSources.length - 1);

			adapter.notifyDataSetChanged();

			showPlayer();
			hidePlaylist();
			hideCardPlayer();

		}
	}

	private void showConnectionStatus(boolean visible) {
		// Being offline overrides the argument: the error text is set and the header is shown even
		// when false was passed.
		if (!NetworkUtils.isOnline(getBaseContext()))
		{
			errorText.setText(R.string.error_no_connection);
			visible = true;
		}

		headerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Chooses the track by sequence code and then runs the same prepare-and-update pair as a row
	 * click, keeping currentTrackGenreKey. Codes 1 and 2 use the clamped nextIndex or prevIndex,
	 * so callers check the list ends first.
	 */
	private void playNextTrack(int currentGenre, int playlistSequence){
		int randomIndex;
		switch(playlistSequence){
			case 1://  next track
				preparePlayback(currentTrackGenreKey, currentTitles[nextIndex], currentSources[nextIndex]);
				updateCurrentTrack(currentTrackGenreKey, nextIndex, currentSources.length - 1);
				break;

			case 2:// previous
				preparePlayback(currentTrackGenreKey, currentTitles[prevIndex], currentSources[prevIndex]);
				updateCurrentTrack(currentTrackGenreKey, prevIndex, currentSources.length - 1);
				break;

			case 3:// random
				// Any row may be picked, including the one now playing. Example: with 5 tracks,
				// nextInt returns 0 to 4.
				randomIndex = new Random().nextInt(currentSources.length);
				preparePlayback(currentTrackGenreKey, currentTitles[randomIndex], currentSources[randomIndex]);
				updateCurrentTrack(currentTrackGenreKey, randomIndex, currentSources.length - 1);
				break;


			default:
				Log.d("MusicCollection", "UnKnow playMode");
				break;
		}

	}
}
