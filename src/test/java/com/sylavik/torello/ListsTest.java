/*
 * Tests the two list screens and the item screen against TownServer. Each test builds an activity
 * and calls Device.settle so the download task and its onPostExecute finish. It then reads the
 * adapter's row maps, the started intent or the views. The expected texts, dates and addresses
 * come from the XML TownServer serves.
 */
package com.sylavik.torello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

import java.util.Map;

/** The notices, the agenda with its search, and one item of either. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * The executor override must be in place before an activity starts its first AsyncTask, so
     * this runs before each test builds anything.
     */
    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    /**
     * Gives the row's Map, whose keys (desc, data, txt_imatgeadjunta) the asserts read; the cast
     * throws ClassCastException if the adapter holds something else.
     */
    private static Map<?, ?> item(ListActivity list, int position) {
        return (Map<?, ?>) list.getListAdapter().getItem(position);
    }

    /** Taps the item at position and gives the intent that the tap started. */
    private static Intent tap(ListActivity list, int position) {
        ListView lv = list.getListView();
        // populateItems lays out the rows first, so there is a row view at position for
        // performItemClick to click.
        shadowOf(lv).populateItems();
        shadowOf(lv).performItemClick(position);
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call would
        // give the next one or null.
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void noticesListEachNoticeAndOpenIt() throws Exception {
        AndroidXMLParsingActivity notices = Robolectric.buildActivity(AndroidXMLParsingActivity.class).setup().get();
        Device.settle();

        // Of the two notices only the first has a picture, so only its row carries the
        // txt_imatgeadjunta marker and the second row lacks the key.
        assertEquals(2, notices.getListAdapter().getCount());
        assertEquals("Tall d'aigua al carrer Major dimarts al matí", item(notices, 0).get("desc"));
        assertEquals("14/12/2026", item(notices, 0).get("data"));
        assertEquals("(imatge adjunta)", item(notices, 0).get("txt_imatgeadjunta"));
        assertNull(item(notices, 1).get("txt_imatgeadjunta"));

        Intent opened = tap(notices, 0);
        assertEquals(SingleMenuItemActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Tall d'aigua al carrer Major dimarts al matí", opened.getStringExtra("desc"));
        assertEquals("14/12/2026", opened.getStringExtra("data"));
        // The img extra carries the picture's address on to SingleMenuItemActivity, which
        // downloads it when non-empty.
        assertEquals("http://server.example/app_town/img/aigua.png", opened.getStringExtra("img"));
    }

    @Test
    public void agendaSearchesByButtonAndByDone() throws Exception {
        AndroidXMLParsingActivityAgenda agenda = Robolectric.buildActivity(AndroidXMLParsingActivityAgenda.class).setup().get();
        Device.settle();
        assertEquals(3, agenda.getListAdapter().getCount());

        EditText search = agenda.findViewById(R.id.txtSearch);
        search.setText("ESGLÉSIA");
        // Stands for the search button's tap; the new query is fetched in the background, so
        // settle must run before the count is read.
        agenda.Buscador(null);
        Device.settle();
        // The query is kept as typed, yet ESGLÉSIA matches església, because TownServer compares
        // lowercased texts.
        assertEquals("ESGLÉSIA", agenda.gettxtSearch());
        assertEquals(1, agenda.getListAdapter().getCount());
        assertEquals("Concert de Nadal a l'església", item(agenda, 0).get("desc"));

        search.setText("plaça");
        // IME_ACTION_DONE from the keyboard triggers the same search as the button.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Device.settle();
        assertEquals("plaça", agenda.gettxtSearch());
        assertEquals(1, agenda.getListAdapter().getCount());
        assertEquals("Fira d'artesania a la plaça", item(agenda, 0).get("desc"));

        search.setText("piscina");
        agenda.Buscador(null);
        Device.settle();
        // A query matching nothing leaves an empty adapter, not the previous results.
        assertEquals(0, agenda.getListAdapter().getCount());
    }

    @Test
    public void agendaItemOpensInItsOwnActivity() throws Exception {
        AndroidXMLParsingActivityAgenda agenda = Robolectric.buildActivity(AndroidXMLParsingActivityAgenda.class).setup().get();
        Device.settle();

        // An agenda row opens SingleMenuItemActivity2 rather than the notices'
        // SingleMenuItemActivity, with the same extra keys.
        Intent opened = tap(agenda, 0);
        assertEquals(SingleMenuItemActivity2.class.getName(), opened.getComponent().getClassName());
        assertEquals("Concert de Nadal a l'església", opened.getStringExtra("desc"));
        assertEquals("20/12/2026", opened.getStringExtra("data"));
        assertEquals("http://server.example/app_town/img/concert.png", opened.getStringExtra("img"));
    }

    @Test
    public void oneItemShowsItsTextAndPictureWhenItHasOne() throws Exception {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), SingleMenuItemActivity.class)
                .putExtra("data", "14/12/2026").putExtra("desc", "Tall d'aigua")
                .putExtra("img", "http://server.example/app_town/img/aigua.png");
        Activity withPicture = Robolectric.buildActivity(SingleMenuItemActivity.class, in).setup().get();
        // settle lets loadimage download and decode the picture and set it on the ImageView before
        // the drawable is checked.
        Device.settle();
        assertEquals("14/12/2026", ((TextView) withPicture.findViewById(R.id.data)).getText().toString());
        assertEquals("Tall d'aigua", ((TextView) withPicture.findViewById(R.id.descripcio)).getText().toString());
        assertNotNull(((ImageView) withPicture.findViewById(R.id.imatge)).getDrawable());

        // Reusing in with img set to an empty value takes the branch that starts no download, so
        // the view gets no drawable.
        Activity without = Robolectric.buildActivity(SingleMenuItemActivity.class, in.putExtra("img", "")).setup().get();
        Device.settle();
        assertNull(((ImageView) without.findViewById(R.id.imatge)).getDrawable());
    }

    @Test
    public void parserGivesEmptyTextForAMissingChild() {
        XMLParser parser = new XMLParser();
        Element item = (Element) parser.getDomElement("<comunicat><desc>Ple</desc></comunicat>").getDocumentElement();

        assertEquals("Ple", parser.getValue(item, "desc"));
        // The absent img child gives an empty string rather than null or an exception.
        assertEquals("", parser.getValue(item, "img"));
    }
}
