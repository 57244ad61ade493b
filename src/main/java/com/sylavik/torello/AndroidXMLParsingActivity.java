/*
 * Downloads the notices XML for the configured user in a background task, turns every comunicat
 * element into a map of date, description and optional image address, and shows those maps as list
 * rows. onCreate starts the task and registers the row click handler. The task's onPostExecute
 * installs the adapter on the UI thread, so clicks only arrive once rows exist. A click reads the
 * texts back from the row's views, not from the maps, and passes them to SingleMenuItemActivity
 * under the same keys used for the XML tags. The request also carries the GCM registration id that
 * MainActivity stores in shared preferences.
 */
package com.sylavik.torello;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Shows the list of notices (comunicats) downloaded as XML. It extends ListActivity, so it consists of a list of items to show in a ListView.
 */
public class AndroidXMLParsingActivity extends ListActivity {
	// All static variables
	//XML node keys
	static final String KEY_ITEM = "comunicat"; // parent node
	/**
	 * Each tag name is also used as a map key, an adapter column and an intent extra name, so
	 * renaming one changes all three uses.
	 */
	static final String KEY_DATA = "data";
	static final String KEY_DESC = "desc";
    static final String KEY_URLIMG = "img";
    /**
     * This is not an XML tag but a map key that holds the label shown when a notice has an image
     * attached.
     */
    static final String KEY_URLTXT = "txt_imatgeadjunta";

    static final String URL = CommonUtilities.XML_URL + "?usu_pk=" + CommonUtilities.USU_PK;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// The task runs off the UI thread, so the list stays empty until onPostExecute sets the
		// adapter.
		new loadmore().execute();

		// selecting single ListView item
		ListView lv = getListView();
		// listening to single listitem click
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				// getting values from selected ListItem
				String desc = ((TextView) view.findViewById(R.id.descripcio))
						.getText().toString();
				// The values come from the row's TextViews. A row without an image has an empty
				// url_img text, so urlimg arrives as an empty string rather than null.
				String datanot = ((TextView) view.findViewById(R.id.data)).getText().toString();
                String urlimg = ((TextView) view.findViewById(R.id.url_img)).getText().toString();

                // Starting single item activity
				Intent in = new Intent(getApplicationContext(),SingleMenuItemActivity.class);
				in.putExtra(KEY_DATA, datanot);
				in.putExtra(KEY_DESC, desc);
                in.putExtra(KEY_URLIMG, urlimg);
				startActivity(in);

			}
		});
	}

    /**
     * The class loadmore extends AsyncTask.
     *
     * It downloads and parses the XML in the background and fills the list on the UI thread.
     */
	private class loadmore extends AsyncTask<Void, Integer, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... unused) {
			ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();

			XMLParser parser = new XMLParser();
            // Clau registration_id
            SharedPreferences prefs = getSharedPreferences(MainActivity.class.getSimpleName(),Context.MODE_PRIVATE);
            // Recuperar registration_id del GCM
            String X_REGID = prefs.getString("registration_id", "");
            //Enviam
            String uri = CommonUtilities.XML_URL + "?usu_pk=" + CommonUtilities.USU_PK + "&reg_id=" + X_REGID;

			String xml = parser.getXmlFromUrl(uri); // getting XML from URL

			try {
				// Turns each char into one byte with ISO-8859-1 and rebuilds the string from those
				// bytes with the platform default charset (UTF-8 on Android), reinterpreting
				// multi-byte sequences before parsing.
				xml = new String(xml.getBytes("ISO-8859-1"));
			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			Document doc = parser.getDomElement(xml); // getting DOM element

			NodeList nl = doc.getElementsByTagName(KEY_ITEM);
			// looping through all <comunicat> nodes
			for (int i = 0; i < nl.getLength(); i++) {
				// creating new HashMap
				HashMap<String, String> map = new HashMap<String, String>();
				Element e = (Element) nl.item(i);
				// adding each child node to HashMap key => value
				map.put(KEY_DATA, parser.getValue(e, KEY_DATA));
				map.put(KEY_DESC, parser.getValue(e, KEY_DESC));
                // Avisar si hi ha imatge adjunta al comunicat
                if (parser.getValue(e, KEY_URLIMG).length() > 0) {
                    // Only notices with a non-empty img tag get the label and the address. For the
                    // rest both keys are absent, and SimpleAdapter binds an empty text to those
                    // views.
                    map.put(KEY_URLTXT, "(imatge adjunta)");
                    map.put(KEY_URLIMG, parser.getValue(e, KEY_URLIMG));
                }
				// adding HashList to ArrayList
				Log.i("DADES",parser.getValue(e, KEY_DATA)+" "+parser.getValue(e, KEY_DESC)+" "+parser.getValue(e, KEY_URLIMG));
				menuItems.add(map);
			}
			return menuItems;
		}

		protected void onPostExecute(ArrayList<HashMap<String, String>> menuItems) {
			super.onPostExecute(menuItems);
			try {
				// adding menuItems to listview
				ListAdapter adapter = new SimpleAdapter(AndroidXMLParsingActivity.this, menuItems, R.layout.list_item, new String[] { KEY_DESC, KEY_DATA, KEY_URLIMG, KEY_URLTXT}, new int[] { R.id.descripcio, R.id.data, R.id.url_img, R.id.txt_imatgeadjunta });
				setListAdapter(adapter);
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}
		}
	}
}
