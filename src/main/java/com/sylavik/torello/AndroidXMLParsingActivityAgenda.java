/*
 * Lists agenda entries fetched as XML the same way as the notices list, except that each download
 * also sends a text filter typed by the user. The first load in onCreate sends an empty filter.
 * After that, both the keyboard Done action and Buscador copy the field's text into txt_search,
 * start a new loadmore with it and hide the keyboard. loadmore URL-encodes the filter as
 * ISO-8859-1, downloads the agenda elements and parses them into maps. onPostExecute then replaces
 * the list adapter, so each finished search discards the previous rows. A clicked row opens
 * SingleMenuItemActivity2 with its date, description and image address.
 */
package com.sylavik.torello;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class works like AndroidXMLParsingActivity and it's used for showing the Agenda, with a search filter.
 */
public class AndroidXMLParsingActivityAgenda extends ListActivity {
	// All static variables
	//XML node keys
	static final String KEY_ITEM = "agenda"; // parent node
	/**
	 * The tag names are reused as map keys, adapter columns and intent extra names.
	 * txt_imatgeadjunta is only a map key for the attachment label.
	 */
	static final String KEY_DATA = "data";
	static final String KEY_DESC = "desc";
	static final String KEY_URLIMG = "img";
	static final String KEY_URLTXT = "txt_imatgeadjunta";

	static final String URL = CommonUtilities.XML_AGENDA_URL + "?usu_pk=" + CommonUtilities.USU_PK;

	// Search field
	EditText txtSearch;

	/**
	 * Holds the last filter submitted. It stays null until the first search, because the initial
	 * load passes a literal empty string without setting it.
	 */
	private String txt_search;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main2);

		// at the beginning, no search filter
		new loadmore().execute("");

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
				String datanot = ((TextView) view.findViewById(R.id.data)).getText().toString();
				String urlimg = ((TextView) view.findViewById(R.id.url_img)).getText().toString();

				// Starting single item activity

				Intent in = new Intent(getApplicationContext(),SingleMenuItemActivity2.class);

				in.putExtra(KEY_DATA, datanot);
				in.putExtra(KEY_DESC, desc);
				in.putExtra(KEY_URLIMG, urlimg);
				startActivity(in);

			}
		});

		// Looked up after setContentView, since the field belongs to the main2 layout.
		txtSearch = findViewById(R.id.txtSearch);
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the Done action runs a search, and it returns true to consume the event.
				// Any other action returns false, so the default handling still runs.
				if (actionId==EditorInfo.IME_ACTION_DONE){
					txt_search = txtSearch.getText().toString();
			
					// new search, with filter arriving from txt_search
					new loadmore().execute(txt_search);
			
					// Ocultar teclado
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);				
					imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);				
					return true;
				} 
				return false;
			}
		});
	}

	/**
	 * Returns the filter of the latest search, or null if none has been submitted yet.
	 */
	public String gettxtSearch(){
		return txt_search;
	}

	// Button pressed (search)
	public void Buscador(View v) {
		// Repeats the steps of the Done action. The field is looked up again here, and the View
		// argument is not read.
		txtSearch = findViewById(R.id.txtSearch);
		txt_search = txtSearch.getText().toString();
		Log.i("txt_search",txt_search);

		// new search, with filter arriving from txt_search
		new loadmore().execute(txt_search);

		// Ocultar teclado
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);				
		imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);			
	}


	/**
	 * The class loadmore extends AsyncTask.
	 * 
	 * It downloads and parses the filtered agenda XML in the background
	 * and fills the list on the UI thread.
	 *
	 */
	private class loadmore extends AsyncTask<String, Integer, ArrayList<HashMap<String, String>>> {

		/**
		 * Holds the filter for this run. Each search creates its own task, so the value never
		 * mixes between searches.
		 */
		private String parameter;

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... params) {

			// filter field used as parameter
			this.parameter = params[0];
			Log.i("AQUIIII",this.parameter);

			ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();

			XMLParser parser = new XMLParser();

			// Clau registration_id
			SharedPreferences prefs = getSharedPreferences(MainActivity.class.getSimpleName(),Context.MODE_PRIVATE);
			// Recuperar registration_id del GCM
			String X_REGID = prefs.getString("registration_id", "");

			// filter field encoded for URI (accents as web)
			String params_finals = null;
			try {
				// For example, "plaça major" becomes "pla%E7a+major": ç is the single byte E7 in
				// ISO-8859-1, and the space becomes +. An empty filter encodes to "", which leaves
				// the txt_search parameter empty.
				params_finals = URLEncoder.encode(parameter, "ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();					
			}		

			String uri = CommonUtilities.XML_AGENDA_URL + "?usu_pk=" + CommonUtilities.USU_PK + "&reg_id=" + X_REGID +"&txt_search="+params_finals;

			String xml = parser.getXmlFromUrl(uri); // getting XML from URL
			Log.i("CRIDA",uri);

			try {
				// Same re-decoding as in the notices list: the chars are turned into ISO-8859-1
				// bytes and read back with the platform default charset.
				xml = new String(xml.getBytes("ISO-8859-1"));
			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			Document doc = parser.getDomElement(xml); // getting DOM element

			NodeList nl = doc.getElementsByTagName(KEY_ITEM);
			// looping through all <agenda> nodes
			for (int i = 0; i < nl.getLength(); i++) {
				// creating new HashMap
				HashMap<String, String> map = new HashMap<String, String>();
				Element e = (Element) nl.item(i);
				// adding each child node to HashMap key => value
				map.put(KEY_DATA, parser.getValue(e, KEY_DATA));
				map.put(KEY_DESC, parser.getValue(e, KEY_DESC));
				// Avisar si hi ha imatge adjunta al comunicat
				if (parser.getValue(e, KEY_URLIMG).length() > 0) {
					// The label and the address are stored only when img is non-empty. Otherwise
					// those row views get an empty text, and a click passes an empty image
					// address.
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
				ListAdapter adapter = new SimpleAdapter(AndroidXMLParsingActivityAgenda.this, menuItems, R.layout.list_item2, new String[] { KEY_DESC, KEY_DATA, KEY_URLIMG, KEY_URLTXT}, new int[] { R.id.descripcio, R.id.data, R.id.url_img, R.id.txt_imatgeadjunta });

				// Each completed task installs a fresh adapter, so the list shows the rows of
				// whichever search finished last.
				setListAdapter(adapter);
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}
		}
	}
}
