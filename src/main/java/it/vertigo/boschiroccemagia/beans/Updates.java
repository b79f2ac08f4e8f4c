package it.vertigo.boschiroccemagia.beans;

/**
 * Gson target of the server's version JSON: the data build date ("yyyy-MM-dd HH:mm:ss"), the data
 * version number as an integer string, and the archive's size in bytes.
 */
public class Updates {
    String buildDate;
    String number;
    int dimensioni;

    public String getBuildDate() {
        return buildDate;
    }

    public String getNumber() {
        return number;
    }

    public int getDimensioni() {
        return dimensioni;
    }
}
