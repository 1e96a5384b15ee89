/*
 * Shows the Bible locations linked to a set of verses as markers on a Google map inside a
 * left-side drawer layout. onCreate reads the DisplayContext extra, collects verse references from
 * the matching source, and groups them by location with LocationCache into verseGroupsByLocation.
 * It then checks Play services and requests the map. onMapReady adds one marker per location, red
 * and zoomed to when the location also holds a verse from the SelectedVerseList extra. Tapping
 * markers reports distances, an info window opens that location's verses in MainActivity, and the
 * drawer switches the map type or opens a location list whose pick pans the map.
 */
package com.lorrovio.biblebookmarkfree.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BaseFragment;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.MainActivity;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.bookmark2.Bookmark;
import com.lorrovio.biblebookmarkfree.bookmark2.TagGroup;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRange;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;
import com.lorrovio.biblebookmarkfree.search.VerseRangeSearch;
import com.lorrovio.biblebookmarkfree.util.LocaleContextWrapper;
import com.lorrovio.biblebookmarkfree.util.SearchFilter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class BibleMapActivity extends BaseFragment implements
		OnMapReadyCallback {

	/**
	 * Created in onCreate only after BibleRepository.init succeeds; it hosts both the map layout
	 * and the selection menu.
	 */
	private MenuDrawer menuDrawer;
	/**
	 * Null until onMapReady; the map-type actions check for that before using it.
	 */
	private GoogleMap googleMap;
	/**
	 * Reverse lookup from a clicked marker to its location. onMapReady clears and refills it, and
	 * onActivityResult scans its values to find the marker for a chosen place.
	 */
	private HashMap<Marker, BibleLocation> locationByMarker = new HashMap<Marker, BibleLocation>();
	/**
	 * Set in onCreate by the DisplayContext branch, and empty when the branch finds no verses.
	 * onMapReady places one marker per key.
	 */
	private Map<BibleLocation, Set<PlaceToLocation>> verseGroupsByLocation = new HashMap<BibleLocation, Set<PlaceToLocation>>();
	/**
	 * Grouping of the SelectedVerseList extra; onMapReady only tests its keys, to color and zoom
	 * to those locations.
	 */
	private Map<BibleLocation, Set<PlaceToLocation>> selectedVerseGroups;
	/**
	 * Display names keyed by location and place keys, loaded in onCreate. The name helpers below
	 * expect every key they look up to be present.
	 */
	private Map<String, PlaceName> placeNames = null;
	/**
	 * The last marker the user tapped, used as the starting point for the next distance message.
	 */
	private Marker selectedMarker = null;

	/**
	 * Both helpers turn a record's key into its display name through placeNames.
	 */
	private String getLocationName(BibleLocation locationRecord) {
		PlaceName pn = placeNames.get(locationRecord.getName());
		return pn.getName();
	}

	private String getPlaceName(PlaceToLocation placeLocation) {
		PlaceName pn = placeNames.get(placeLocation.getPlace());
		return pn.getName();
	}

	/**
	 * Splits on a literal bar, escaped because split takes a regex. For example, "K1|K2|K1" yields
	 * two refs, since the set drops the repeat, and null or empty input yields an empty set.
	 */
	private Set<VerseRef> parseVerseKeys(String verseKeys) {
		Set<VerseRef> verseList = new HashSet<VerseRef>();
		if ((verseKeys != null) && !verseKeys.equals("")) {

			String[] verses = verseKeys.split("\\|");
			for (String verseKey : verses) {
				VerseRef vs = VerseRef.parse(verseKey);
				verseList.add(vs);
			}
		}
		return verseList;
	}

	/**
	 * Opens MainActivity in its LocationVerses context, passing the location's key and its display
	 * name.
	 */
	private void openLocationVerses(Marker marker) {
		BibleLocation locationRecord = locationByMarker.get(marker);
		String locationKey = locationRecord.getName();
		String locationName = getLocationName(locationRecord);
		Set<VerseRef> verseRanges = LocationCache
				.getVersesAtLocation(locationRecord.getName());
		String sb = "";
		for (VerseRef verseRange : verseRanges) {
			sb += verseRange.toVerseKey() + "|";
		}

		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.putExtra("DisplayContext",
				MainActivity.DisplayContext.LocationVerses.toString());
		intent.putExtra("LocationKey", locationKey);
		intent.putExtra("LocationNameWithLanguage", locationName);
		startActivity(intent);
	}

	/**
	 * Flattens every place record of every shown location into one list, tagging each PlaceName
	 * with its location's display name as alias. Request code 1 brings the chosen place key back
	 * to onActivityResult.
	 */
	private void openLocationList() {
		Intent intent = new Intent(getApplicationContext(),
				LocationListActivity.class);
		ArrayList<PlaceName> placeList = new ArrayList<PlaceName>();
		for (Map.Entry<BibleLocation, Set<PlaceToLocation>> entry : verseGroupsByLocation
				.entrySet()) {
			String locationName = getLocationName(entry.getKey());
			Set<PlaceToLocation> placeLocations = entry.getValue();
			for (PlaceToLocation placeLocation : placeLocations) {
				PlaceName place = placeNames.get(placeLocation.getPlace());
				place.setAlias(locationName);
				placeList.add(place);
			}
		}
		intent.putParcelableArrayListExtra("LocationList", placeList);
		startActivityForResult(intent, 1);
	}

	/**
	 * Closes the drawer without animation, then runs the action for the tapped view's id.
	 */
	final View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			menuDrawer.closeMenu(false);
			applySelectionAction(v.getId());
		}
	};

	/**
	 * Returns true only when Play services report SUCCESS. A user-resolvable error shows the
	 * platform dialog with request code 900, whose result returns to onActivityResult. Any other
	 * error returns false, and the map is not requested.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		if (googleAPI != null) {

			int result = googleAPI.isGooglePlayServicesAvailable(this);
			if (result == ConnectionResult.SUCCESS) {
				return true;
			} else {
				if (googleAPI.isUserResolvableError(result)) {
					googleAPI.getErrorDialog(this, result,
							900 /* PLAY_SERVICES_RESOLUTION_REQUEST */).show();
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Always returns true, even for unknown ids. The map-type cases do nothing until onMapReady
	 * sets googleMap.
	 */
	public boolean applySelectionAction(int menuItemId) {
		switch (menuItemId) {
		case R.id.list_selection:
			openLocationList();
			break;
		case R.id.map_type_hybrid:
			if (googleMap != null)
				googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			break;
		case R.id.map_type_terrain:
			if (googleMap != null)
				googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			break;
		case R.id.map_type_satellite:
			if (googleMap != null)
				googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			break;
		case R.id.map_type_normal:
			if (googleMap != null)
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleContextWrapper.wrapWithSavedLocale(base));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 900 /*
								 * PLAY_SERVICES_RESOLUTION_REQUEST
								 */) {
			// After the user resolves the Play services problem, services are checked again before
			// the map is requested; declining closes the activity.
			if (resultCode == RESULT_OK) {

				if (checkPlayServices()) {
					SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(
							R.id.map);
					fm.getMapAsync(this);
				}
			} else {
				finish();
			}
		} else if (requestCode == 1) {
			// The returned place key leads to its location record. The first marker holding an
			// equal record gets its info window shown, and the camera pans to it over 2000 ms.
			if (resultCode == RESULT_OK) {
				String placeKey = data.getStringExtra("Ret_PlaceKey");
				BibleLocation locRecord = LocationCache.getBibleLocation(
						LocationCache.getPlaceLocation(placeKey).getLocation());
				for (Map.Entry<Marker, BibleLocation> entry : locationByMarker
						.entrySet()) {
					if (entry.getValue().equals(locRecord)) {
						Marker marker = entry.getKey();
						marker.showInfoWindow();
						CameraUpdate cameraUpdate = CameraUpdateFactory
								.newLatLng(locRecord.toLatLng());
						if (cameraUpdate != null) {
							googleMap.animateCamera(cameraUpdate, 2000, null);
						}
						break;
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// If repository setup fails, the error dialog is shown and the rest of setup, drawer and
		// map included, is skipped.
		try {
			super.onCreate(savedInstanceState);
			BibleRepository.init(this);
		} catch (Exception ex) {
			dialog = AppUtils.createErrorDialog(this, ex);
			dialog.show();
			return;
		}

		// Create menu drawer.
		menuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND,
				Position.LEFT, MenuDrawer.MENU_DRAG_WINDOW);

		// Set the menu drawer content.
		menuDrawer.setContentView(R.layout.activity_map);
		// The selection buttons looked up below belong to this menu layout, so it is set before
		// their listeners are attached.
		menuDrawer.setMenuView(R.layout.selection_menu);

		// Attach button click events to the menu drawer.
		findViewById(R.id.list_selection).setOnClickListener(menuClickListener);
		findViewById(R.id.map_type_normal).setOnClickListener(
				menuClickListener);
		findViewById(R.id.map_type_satellite).setOnClickListener(
				menuClickListener);
		findViewById(R.id.map_type_hybrid).setOnClickListener(
				menuClickListener);
		findViewById(R.id.map_type_terrain).setOnClickListener(
				menuClickListener);

		try {
			// The cache is loaded before any grouping or name lookup below uses it.
			LocationCache.loadAll();
			placeNames = LocationCache.loadPlaceNames(getBaseContext());

			// Computed for every display context; a missing extra parses to an empty verse set.
			selectedVerseGroups = LocationCache
					.groupByLocation(parseVerseKeys(getIntent()
							.getStringExtra("SelectedVerseList")));

			// valueOf throws on a missing or unknown name. The catch at the end of this method
			// reports it, and the map is not requested.
			MainActivity.DisplayContext dc = MainActivity.DisplayContext.valueOf(getIntent()
					.getStringExtra("DisplayContext"));
			switch (dc) {
			case AllNotes: {
				verseGroupsByLocation = LocationCache
						.groupByLocation(BibleRepository.profileVerses);
				break;
			}
			case AllPhotos: {
				verseGroupsByLocation = LocationCache
						.groupByLocation(BibleRepository.imageVerses);
				break;
			}
			case Bookmark: {
				String tagPath = getIntent().getStringExtra(
						"Bookmark");
				TagGroup tagGroup = TagGroup.findByPath(tagPath);
				if (tagGroup != null) {
					Collection<VerseRange> verseList = tagGroup
							.getBookmarks();
					// Each range expands into its verses. Merging them into a set keeps each verse
					// only once.
					Set<VerseRef> expandedList = new HashSet<VerseRef>();
					for (VerseRange verse : verseList) {
						expandedList.addAll(verse.expand());
					}
					verseGroupsByLocation = LocationCache
							.groupByLocation(expandedList);
				} else {
					// finish only schedules closing; execution leaves the switch and still
					// requests the map, with no locations grouped.
					finish();
				}
				break;
			}
			case SearchResult:
			case LocationVerses: {
				String searchParams = getIntent().getStringExtra(
						"SearchCriteria");
				boolean searchNotes = getIntent().getBooleanExtra(
						"SearchNotes", false);

				SearchFilter searchFilter = new SearchFilter();
				ArrayList<VerseRef> verseList = new ArrayList<VerseRef>();

				// SearchCriteria has the form "firstBook,lastBook|query". For example,
				// "GEN,REV|love" gives firstBook "GEN", lastBook "REV" and query "love". If
				// parseQuery fails, no locations are grouped and the map shows no markers.
				String[] searchParts = searchParams.split("\\|");
				String bookRange = searchParts[0];
				String searchQuery = searchParts[1];
				String[] bookRangeParts = bookRange.split(",");
				String firstBook = bookRangeParts[0];
				String lastBook = bookRangeParts[1];
				if (searchFilter.parseQuery(searchQuery)) {
					// Note searches collect into a list, which is turned into a set to drop
					// duplicates. Verse searches load matches into a sorted map whose keys are the
					// matching verses.
					if (searchNotes) {
						verseList = new ArrayList<VerseRef>();
						VerseRangeSearch.searchVerses(
								firstBook, lastBook, searchFilter, verseList);
						verseGroupsByLocation = LocationCache
								.groupByLocation(new HashSet<VerseRef>(verseList));
					} else {
						Map<VerseRef, Bookmark> bookmarkMap = new TreeMap<VerseRef, Bookmark>();
						BibleRepository.getCurrentBible().loadVerses(
								firstBook, lastBook, searchFilter, bookmarkMap);
						verseGroupsByLocation = LocationCache
								.groupByLocation(bookmarkMap.keySet());
					}
				}
				break;
			}
			case SelectCompare: {
				verseGroupsByLocation = LocationCache
						.groupByLocation(BibleRepository.selectedVerses);
				break;
			}
			case BookChapter:
			case BookHeader: {
				// Here LocationCache groups the book's locations directly, with no verse list
				// built.
				verseGroupsByLocation = LocationCache.getLocationsForBook(
						getIntent().getStringExtra("Book"));
				break;
			}
			case StrongNumberDictionary:
			case TreasuryOfScriptureKnowledge: {
				Set<VerseRef> verseList = parseVerseKeys(getIntent()
						.getStringExtra("VerseList"));
				verseGroupsByLocation = LocationCache
						.groupByLocation(verseList);
				break;
			}
			// Expands the references attached to the current verse, the same way as the Bookmark
			// case.
			case SideBySideReference: {
				VerseRef currentVerse = VerseRef
						.parse(getIntent().getStringExtra(
								"VerseKey"));
				Collection<VerseRange> verseList = BibleRepository
						.getContentReferences(currentVerse);
				Set<VerseRef> expandedList = new HashSet<VerseRef>();
				for (VerseRange verse : verseList) {
					expandedList.addAll(verse.expand());
				}
				verseGroupsByLocation = LocationCache
						.groupByLocation(expandedList);
				break;
			}
			// Unlisted contexts leave the initial empty map, so no markers are placed.
			default:
				break;

			}

			// The map is requested last, after verseGroupsByLocation is set, because onMapReady
			// reads it.
			if (checkPlayServices()) {
				SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.map);
				fm.getMapAsync(this);
			}
		} catch (Exception ex) {
			// Any failure is reported, and the activity stays open with whatever setup had
			// finished.
			AppUtils.reportException(ex);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_map, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key opens the drawer. Back closes the drawer while it is open or opening,
		// instead of passing the key on.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			menuDrawer.openMenu(true);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			final int drawerState = menuDrawer.getDrawerState();
			if (drawerState == MenuDrawer.STATE_OPEN
					|| drawerState == MenuDrawer.STATE_OPENING) {
				menuDrawer.closeMenu();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Keeping the map lets the menu actions and the location-list result use it later.
		this.googleMap = googleMap;
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		googleMap.setInfoWindowAdapter(new MarkerInfoAdapter(
				getLayoutInflater()));
		CameraUpdate cfout = null;
		// Cleared so the lookup holds only markers added by this call, since the map can be
		// requested again after Play services are resolved.
		locationByMarker.clear();
		for (Map.Entry<BibleLocation, Set<PlaceToLocation>> entry : verseGroupsByLocation
				.entrySet()) {
			BibleLocation locationRecord = entry.getKey();
			Set<PlaceToLocation> placeLocations = entry.getValue();

			float color = BitmapDescriptorFactory.HUE_GREEN;

			String locationName = getLocationName(locationRecord);

			// With several selected locations, cfout ends at whichever comes last in the HashMap's
			// iteration, and that order is unspecified.
			boolean verseSelected = selectedVerseGroups
					.containsKey(locationRecord);
			if (verseSelected) {
				color = BitmapDescriptorFactory.HUE_RED;
				cfout = CameraUpdateFactory.newLatLngZoom(
						locationRecord.toLatLng(), 5.0f);
			}

			// The snippet lists the location's place names that differ from its own name, one per
			// line, with the trailing separator removed. For a location named A with places A, B
			// and C, it shows B and C on two lines.
			StringBuilder sb = new StringBuilder();
			for (PlaceToLocation place : placeLocations) {
				String placeName = getPlaceName(place);
				if (!locationName.equals(placeName)) {
					sb.append(placeName + AppUtils.lineSeparator);
				}
			}
			String snippet = sb.toString();
			if (snippet.endsWith(AppUtils.lineSeparator)) {
				snippet = snippet.substring(0, snippet.length() - AppUtils.lineSeparator.length());
			}

			Marker marker = googleMap
					.addMarker(new MarkerOptions()
							.position(locationRecord.toLatLng())
							.title(locationName).snippet(snippet)
							.icon(BitmapDescriptorFactory.defaultMarker(color)));
			// Google Maps shows one info window at a time, so among several selected markers only
			// the last one added keeps its window open.
			if (verseSelected) {
				marker.showInfoWindow();
			}
			locationByMarker.put(marker, locationRecord);
		}

		googleMap
				.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

					@Override
					public void onInfoWindowClick(Marker marker) {
						openLocationVerses(marker);
					}

				});

		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				if (selectedMarker != null) {
					// The distance is taken in kilometres from the previously tapped marker.
					// "#.##" keeps at most two decimals, so 12.3456 becomes "12.35" and 3.0
					// becomes "3".
					double distance = LocationCache.distanceBetween(selectedMarker.getPosition(), marker.getPosition(), 'K');
					DecimalFormat df = new DecimalFormat("#.##"); 
					String formattedDistance = df.format(distance);
					String msg = getResources().getString(R.string.distance_between_markers, selectedMarker.getTitle(), marker.getTitle(), formattedDistance, "km");
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
				}
				selectedMarker = marker;
				marker.showInfoWindow();
				// Returning true suppresses the default centering and info window, which is why
				// the window is opened just above.
				return true;
			}

		});

		// Zoom out fully, then fly to the selected location if there is one.
		CameraUpdate cfin = CameraUpdateFactory.newLatLngZoom(new LatLng(
				31.777444, 35.234935), 1.0f);
		googleMap.animateCamera(cfin);
		// When a location is selected, this 2000 ms flight starts right after the zoom-out and
		// takes over from it.
		if (cfout != null) {
			googleMap.animateCamera(cfout, 2000, null);
		}
	}
}
