/* Stand-in for Google Play services maps (stubs/, named in the README): the served library draws through the Play services app, which no machine here has. Only what the app calls, plus getters that show what the map holds. */
package com.google.android.gms.maps;

public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
