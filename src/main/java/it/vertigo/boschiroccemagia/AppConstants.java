package it.vertigo.boschiroccemagia;

public class AppConstants {

    /**
     * Request code of the GPS settings dialog.
     */
    public static int GPS_REQUEST = 1381;



}
