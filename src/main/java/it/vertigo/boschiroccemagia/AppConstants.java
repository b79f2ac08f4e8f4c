package it.vertigo.boschiroccemagia;

public class AppConstants {

    /**
     * Request code; evaluates to 1381.
     */
    public static int GPS_REQUEST =1380+1;



}
