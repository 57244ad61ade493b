/*
 * Entry screen that makes sure the device has a GCM registration id, then hands over to MenuInici.
 * onCreate checks Google Play Services and reads the stored id from the preferences file named
 * after this class. When no id exists, it starts TareaRegistroGCM, then opens the menu and
 * finishes. The task registers with GCM, and registroServidor posts the id and user id to the
 * server. The id is stored only if that post succeeds, so a failed attempt is retried on the next
 * launch. The list activities and the menu read the same key to pass the id on.
 */
package com.sylavik.torello;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MainActivity extends Activity {
    /**
     * Filled on the UI thread from preferences, then overwritten by TareaRegistroGCM on its worker
     * thread.
     */
    private String regid;
    static final String TAG = "APP GCM";
    /**
     * The other activities read this same key directly as the literal "registration_id", so it
     * must not change here alone.
     */
    private static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Request code handed to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private GoogleCloudMessaging gcm;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtenir el context de l'Activity
        context = getApplicationContext();

        // Comprovam que el dispositiu s'hagi registrat abans en el GCM (Google Cloud Messaging).
        // Comprovam que els Google Play Services siguin disponibles i actualitzats en el dispositiu:

        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);

            // Guardam l'identificador del registre (Registration Id) obtingut des de GCM en la Clau 'registration_id'
            regid = getRegistrationId(context);

            Log.i("REGID","REGID: "+regid);

            // Si no tenim cap registration id (regid encara no conté valor), registram encara la nostra App en els servidors GCM.
            if (regid.equals("")) {
                // The task outlives this activity, which finishes right afterwards. Registration
                // continues in the background while the menu opens.
                new TareaRegistroGCM().execute();
            }

            // The menu starts whether or not an id exists yet, so early list requests can go out
            // with an empty reg_id.
            Intent i = new Intent(this, MenuInici.class);
            startActivity(i);
            finish();
        } else {
            Log.i(TAG, "No se ha encontrado Google Play Services.");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the Play Services dialog again if the problem is still there when the user
        // returns.
        checkPlayServices();
    }

    /**
     * Returns true only when Play Services report SUCCESS. A recoverable problem shows the system
     * dialog, and an unsupported device finishes this activity. In onCreate, a false result keeps
     * the user on this screen without the menu.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "Dispositivo no soportado.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Obtenim el registration_id guardat dins les SharedPreferences
     *
     * @param context
     *            application's context.
     * @return registration_id o cadena buida si no existeix
     **/
    private String getRegistrationId(Context context) {

        SharedPreferences prefs = getSharedPreferences(MainActivity.class.getSimpleName(),Context.MODE_PRIVATE);

        // Recuperar registration_id del preferences
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");

        Log.i("X_REGID","X_REGID: "+registrationId);

        // Si no existeix el tag 'registration_id'...
        if (registrationId.length() == 0) {

            Log.d(TAG, "Registro GCM no encontrado.");
            return "";
        }

        return registrationId;
    }

    /**
     *
     * Registramos el dispositivo en nuestro servidor. Enviamos el REGID y el USU_PK
     *
     * @param regId
     *            registration ID
     */
    private boolean registroServidor(final String regId) {
        boolean registrado = false;

        Map<String, String> params = new HashMap<>();
        params.put("regId", regId);
        params.put("usu_pk", CommonUtilities.USU_PK);

        SharedPreferences prefs = getSharedPreferences(MainActivity.class.getSimpleName(),Context.MODE_PRIVATE);
        Log.d(TAG, "Guardem regId2:" + regId );

        try {
            // post throws IOException on network errors and on any status other than 200. In that
            // case registrado stays false and nothing is stored.
            post(CommonUtilities.SERVER_URL, params);
            registrado = true;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PROPERTY_REG_ID, regId);
            // commit writes synchronously, which is acceptable here because this runs on the
            // task's worker thread.
            editor.commit();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return registrado;
    }

    private static void post(String endpoint, Map<String, String> params)
            throws IOException {

        URL url;
        try {

            url = new URL(endpoint);

        } catch (MalformedURLException e) {
            // Rethrown as an unchecked exception, so registroServidor's IOException handler does
            // not catch it.
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }

        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

        // construim el cos del missatge (body)
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            // For example, {regId=abc, usu_pk=42} gives regId=abc&usu_pk=42, though HashMap
            // iteration may put usu_pk first. Values are appended exactly as given.
            bodyBuilder.append(param.getKey()).append('=')
                    .append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }

        String body = bodyBuilder.toString();

        Log.v(TAG, "Posting '" + body + "' to " + url);

        byte[] bytes = body.getBytes();

        HttpURLConnection conn = null;
        try {
            Log.e("URL", "> " + url);

            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // This must be set before getOutputStream, and the declared length equals what is
            // written because the same array is sent.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");

            // enviem les dades
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();

            // manejam l'estat de resposta
            int status = conn.getResponseCode();
            // Only 200 counts as success; any other code, including other 2xx codes, throws.
            if (status != 200) {

                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            // The connection is disconnected on both success and failure.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private class TareaRegistroGCM extends AsyncTask<String, Integer, String>
    {
        @Override
        protected String doInBackground(String... params) {
            try {
                if(gcm == null){
                    gcm = GoogleCloudMessaging.getInstance(context);
                }
                // Blocking network call, which is why it runs in doInBackground. On IOException,
                // registroServidor is skipped and nothing is stored.
                regid = gcm.register(CommonUtilities.SENDER_ID);

                Log.d(TAG, "Registrado en GCM: registration_id=" + regid);
                registroServidor(regid);
                Log.d(TAG, "Guardem dades POST: registration_id=" + regid);
            } catch (IOException ex) {
                Log.d(TAG, "Error registro en GCM:" + ex.getMessage());
            }
            // The result carries nothing, and no onPostExecute is defined.
            return "";
        }
    }
}
