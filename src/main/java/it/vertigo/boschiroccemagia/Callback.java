/*
 * Single-method hook through which tasks report a success flag and a string result.
 */
package it.vertigo.boschiroccemagia;

public interface Callback {
    void done(boolean esito, String s);
}
