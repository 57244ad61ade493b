/*
 * Holds fixed strings shared across the app: the notification title, the user id sent as usu_pk,
 * the server endpoints for registration, notices and agenda XML, and the sender id given to GCM
 * registration.
 */
package com.sylavik.torello;

public final class CommonUtilities {

    static final String TITOL_NOTIFICACIONS = "EXAMPLE TOWN";

    // user id at the server
    static final String USU_PK = "680";

    // give your server registration url here
    static final String SERVER_URL = "http://server.example/app_town/register.php";

    /**
     * The callers build query strings onto these endpoints by appending ?usu_pk= and further
     * parameters.
     */
    static final String XML_URL = "http://server.example/app_town/xml_notificacions.php";
    static final String XML_AGENDA_URL = "http://server.example/app_town/xml_agenda.php";
    static final String WEB_URL = "http://www.town.example/";

    // Google project id
    static final String SENDER_ID = "YOUR_SENDER_ID";

}
