/*
 * Opens BibleMapActivity with a cross-reference intent listing three verses, MAT 2:13 selected,
 * then waits for getMapAsync to hand over the map and indexes its markers by title. The tests
 * check marker colours, snippets, the open info window and the camera, then the distance toast for
 * two taps and the MainActivity intent from an info window. They also check the round trip through
 * LocationListActivity that filters places and moves the camera, the map type buttons, and the
 * early finish for a bookmark tag that cannot be found.
 */
package com.lorrovio.biblebookmarkfree.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.lorrovio.biblebookmarkfree.MainActivity;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BibleMapActivityTest {
    /**
     * Built fresh for each test in setUp.
     */
    private BibleMapActivity activity;
    private GoogleMap map;
    /**
     * Keyed by marker title, so a second marker with the same title would replace the first.
     */
    private final Map<String, Marker> markers = new HashMap<>();

    /**
     * Opened from the cross references of Matthew 2:1 as MainActivity sends them, with 2:13 selected.
     */
    @Before
    public void setUp() {
        TestSupport.freshStart();
        Intent intent = new Intent().setClassName("com.lorrovio.biblebookmarkfree", BibleMapActivity.class.getName())
                .putExtra("DisplayContext", MainActivity.DisplayContext.TreasuryOfScriptureKnowledge.toString())
                .putExtra("VerseList", "MAT:2:1|MAT:2:13|JHN:2:1|")
                .putExtra("SelectedVerseList", "MAT:2:13|");
        activity = Robolectric.buildActivity(BibleMapActivity.class, intent).setup().get();
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        // The callback only stores the map; nothing runs until the looper is idled.
        fragment.getMapAsync(googleMap -> map = googleMap);
        // Runs the map callback and the marker placing, without which map is still null in the
        // loop below.
        shadowOf(Looper.getMainLooper()).idle();
        for (Marker marker : map.getMarkers()) markers.put(marker.getTitle(), marker);
    }

    @Test
    public void marksThePlacesOfTheVersesAndTheSelectedOneInRed() {
        // Three verses give four markers, so one verse brings two places.
        assertEquals(4, map.getMarkers().size());
        // Egypt is the marker expected in red, for the selected MAT 2:13; the other places are
        // green.
        assertEquals(BitmapDescriptorFactory.HUE_RED, markers.get("Egypt").getHue(), 0);
        for (String green : new String[] {"Bethlehem", "Jerusalem", "Cana"}) {
            assertEquals(BitmapDescriptorFactory.HUE_GREEN, markers.get(green).getHue(), 0);
        }
        assertEquals("Bethlehem of Judea", markers.get("Bethlehem").getSnippet());
        assertTrue(markers.get("Egypt").isInfoWindowShown());
        assertEquals("Egypt", ((TextView) map.getInfoWindow().findViewById(R.id.mTitle)).getText().toString());
        // The camera is centred on the selected marker at zoom 5.
        assertEquals(markers.get("Egypt").getPosition(), map.getCameraPosition().target);
        assertEquals(5.0f, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void tapsShowTheDistanceAndTheInfoWindowOpensTheVerses() {
        map.clickMarker(markers.get("Bethlehem"));
        map.clickMarker(markers.get("Jerusalem"));
        // Two taps in a row give a toast with the distance from the first place to the second,
        // here 8 point something km; the toast text is also the message if the match fails.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("Bethlehem to Jerusalem: 8\\.\\d+ km"));
        assertTrue(markers.get("Jerusalem").isInfoWindowShown());

        // Tapping an info window starts MainActivity with the LocationVerses context for that
        // place.
        map.clickInfoWindow(markers.get("Cana"));
        Intent verses = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), verses.getComponent().getClassName());
        assertEquals("LocationVerses", verses.getStringExtra("DisplayContext"));
        assertEquals("Cana", verses.getStringExtra("LocationKey"));
        assertEquals("Cana", verses.getStringExtra("LocationNameWithLanguage"));
    }

    @Test
    public void theLocationListFiltersAndMovesTheCameraToThePickedPlace() {
        activity.findViewById(R.id.list_selection).performClick();
        // The list button starts LocationListActivity for a result, and that request's intent is
        // used to build it.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        LocationListActivity list = Robolectric.buildActivity(LocationListActivity.class, request.intent).setup().get();
        ListView places = list.findViewById(android.R.id.list);
        assertEquals(4, places.getAdapter().getCount());

        ((EditText) list.findViewById(R.id.pSearchBox)).setText("Beth");
        assertEquals(1, places.getAdapter().getCount());
        TextView row = (TextView) places.getAdapter().getView(0, null, places);
        // Each row reads as title and snippet; typing "Beth" narrows the four places to Bethlehem.
        assertEquals("Bethlehem (Bethlehem of Judea)", row.getText().toString());
        places.performItemClick(row, 0, 0);
        // The returned key is the snippet value, "Bethlehem of Judea", not the marker title.
        assertEquals("Bethlehem of Judea", shadowOf(list).getResultIntent().getStringExtra("Ret_PlaceKey"));

        // Feeding the result back makes the map centre on the picked place and open its info
        // window.
        shadowOf(activity).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(markers.get("Bethlehem").getPosition(), map.getCameraPosition().target);
        assertTrue(markers.get("Bethlehem").isInfoWindowShown());
    }

    @Test
    public void theMenuChangesTheMapType() {
        activity.findViewById(R.id.map_type_satellite).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
    }

    /**
     * A bookmark tag that is no longer found gives no verses, and a map type picked before the map is
     * ready does nothing.
     */
    @Test
    public void aMissingTagAndAnEarlyMapTypeDoNotCrash() {
        Intent intent = new Intent().setClassName("com.lorrovio.biblebookmarkfree", BibleMapActivity.class.getName())
                .putExtra("DisplayContext", MainActivity.DisplayContext.Bookmark.toString())
                .putExtra("Bookmark", RuntimeEnvironment.getApplication().getString(R.string.ttl_eng) + "/Gone");
        // Only create() is run, so the map is not ready when the hybrid button is clicked, and the
        // tag named "Gone" is not found, so the activity is expected to finish.
        ActivityController<BibleMapActivity> gone = Robolectric.buildActivity(BibleMapActivity.class, intent).create();
        gone.get().findViewById(R.id.map_type_hybrid).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gone.get().isFinishing());
    }
}
