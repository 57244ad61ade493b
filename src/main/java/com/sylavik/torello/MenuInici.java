/*
 * Main menu where each public method takes a View and opens one destination. Server pages and some
 * profiles open inside the app in WebViewDialogActivity, with the address in the "URL" extra.
 * Others go through ACTION_VIEW to whichever app handles web addresses. The registration, section
 * and survey pages first read the stored GCM registration id from MainActivity's preferences and
 * append it as the regid query parameter.
 */
package com.sylavik.torello;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class MenuInici extends Activity {
    /**
     * Must equal MainActivity's key, because the registration pages read it to fill regid.
     */
    private static final String PROPERTY_REG_ID = "registration_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);

    }

    public void MostraComunicats(View view) {
        Intent in = new Intent(MenuInici.this, AndroidXMLParsingActivity.class);

        startActivity(in);
    }

    public void MostraAgenda(View view) {
        Intent in = new Intent(MenuInici.this, AndroidXMLParsingActivityAgenda.class);

        startActivity(in);
    }

    public void MostraNotis(View view){

        // Pages opened inside the app are passed to WebViewDialogActivity in the "URL" extra.
        String uri = "http://server.example/app_town/notis.php";

        Intent in = new Intent(MenuInici.this, WebViewDialogActivity.class);

        in.putExtra("URL",uri);

        startActivity(in);

    }

    public void MostraTelefons(View view){

        String uri = "http://server.example/app_town/telefons.php";

        Intent in = new Intent(MenuInici.this, WebViewDialogActivity.class);

        in.putExtra("URL",uri);

        startActivity(in);

    }

    public void MostraETram(View view){

        String uri = "http://server.example/app_town/etram.php";

        // ACTION_VIEW leaves the page to whichever installed app handles web addresses, usually a
        // browser.
        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

        startActivity(in);

    }

    public void MostraNatura(View view){

        String uri = "http://server.example/app_town/natura.php";

        Intent in = new Intent(MenuInici.this, WebViewDialogActivity.class);

        in.putExtra("URL",uri);

        startActivity(in);

    }

    public void MostraReserves(View view){

        String uri = "https://server.example/apps/app_town/form_reserva.php";

        Intent in = new Intent(MenuInici.this, WebViewDialogActivity.class);

        in.putExtra("URL",uri);

        startActivity(in);

    }

    public void MostraRegistre(View view){

        SharedPreferences prefs = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        // This is empty when registration has not succeeded yet, which produces "regid=" with no
        // value.
        String X_REGID = prefs.getString(PROPERTY_REG_ID, "");

        String uri = "http://server.example/app_town/register_menu.php?regid="+X_REGID;

        Intent in = new Intent(MenuInici.this, WebViewDialogActivity.class);

        in.putExtra("URL",uri);

        startActivity(in);

    }

    public void MostraEnquestes(View view){

        SharedPreferences prefs = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        // Same lookup as the registration page. It yields an empty regid until MainActivity has
        // stored an id.
        String X_REGID = prefs.getString(PROPERTY_REG_ID, "");

        String uri = "https://server.example/apps/app_town/enquestes.php?regid="+X_REGID;

        Intent in = new Intent(MenuInici.this, WebViewDialogActivity.class);

        in.putExtra("URL",uri);

        startActivity(in);

    }

    public void MostraRegistreSeccio(View view){

        SharedPreferences prefs = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        // Same stored id, passed to the section registration page.
        String X_REGID = prefs.getString(PROPERTY_REG_ID, "");

        String uri = "http://server.example/app_town/register_seccio.php?regid="+X_REGID;

        Intent in = new Intent(MenuInici.this, WebViewDialogActivity.class);

        in.putExtra("URL",uri);

        startActivity(in);

    }

    public void MostraContacta(View view){

        String uri = "http://server.example/app_town/contacta.php";

        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

        startActivity(in);

    }

    public void MostraFacebook(View view){

        // The external profile pages below open outside the app through ACTION_VIEW.
        String uri = "https://www.facebook.com/ExampleTownCouncil";

        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

        startActivity(in);

    }

    public void MostraTwitter(View view){

        String uri = "https://twitter.com/ExampleTownCouncil";

        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

        startActivity(in);

    }

    public void MostraYoutube(View view){

        String uri = "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID";

        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

        startActivity(in);

    }

    public void MostraInstagram(View view){

        String uri = "https://www.instagram.com/exampletown/";

        // Unlike the other social profiles, this one opens inside the app.
        Intent in = new Intent(MenuInici.this, WebViewDialogActivity.class);

        in.putExtra("URL",uri);

        startActivity(in);

    }

    public void MostraWeb(View view){

        String uri = "http://www.town.example/";

        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

        startActivity(in);

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

}
