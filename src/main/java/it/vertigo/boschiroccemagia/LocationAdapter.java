/*
 * Binds a list of places to RecyclerView rows. Each row shows a title in the chosen language, the
 * straight-line distance from the last known location, a walking-time estimate and a rounded cover
 * picture. The list, location and language arrive together through swapItems, and the map can be
 * attached later through setMap. Tapping a row asks the hosting InternalActivity to show the
 * place's details, centres its map on the place and opens the matching marker's info window. The
 * row's button hands the coordinates to Google Maps for walking navigation.
 */
package it.vertigo.boschiroccemagia;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import it.vertigo.boschiroccemagia.beans.Data;
import it.vertigo.boschiroccemagia.customcontrols.CustomTextView;

import java.util.ArrayList;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.Holder> {
    private GoogleMap map;
    private ArrayList<Data.DataDescriptor> data;
    private String lang;
    /**
     * Stays null until swapItems supplies a location; while it is null, onBindViewHolder sets no
     * distance or time text on the row.
     */
    private Location mCurrentLocation;
    /**
     * Taken from the parent in onCreateViewHolder, so click handlers and image loads use the
     * RecyclerView's context, which the row click casts to InternalActivity.
     */
    private Context context;
    LocationAdapter(ArrayList<Data.DataDescriptor> data, String lang, GoogleMap map){
        this.data=data;
        this.lang=lang;
        this.map=map;
    }
    /**
     * Position of m in the current list, found by equals; -1 when the place is not in it.
     */
    int getItemSelected(Data.DataDescriptor m){
        return data.indexOf(m);
    }
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        context=parent.getContext();
        LayoutInflater inflater=LayoutInflater.from(parent.getContext());
        View view =inflater.inflate(R.layout.item, parent, false);
        return new Holder(view);
    }

    class Holder extends RecyclerView.ViewHolder {
        ImageView imgItemPreview;
        CustomTextView txtItemDistanza, txtItemTempoDettaglio;
        CustomTextView txtItemTitolo;
        ImageButton btnNaviga;

        Holder(View rowView) {
            super(rowView);
            imgItemPreview=rowView.findViewById(R.id.imgItemPreview);
            txtItemDistanza=rowView.findViewById(R.id.txtItemDistanza);
            txtItemTempoDettaglio=rowView.findViewById(R.id.txtItemTempoDettaglio);
            txtItemTitolo=rowView.findViewById(R.id.txtItemTitolo);
            btnNaviga=rowView.findViewById(R.id.btnNaviga);
            rowView.setOnClickListener(v -> {
                // getAdapterPosition gives the row's position at click time, not the one it had
                // when it was bound.
                Data.DataDescriptor item= getItem(getAdapterPosition());
                InternalActivity activity=(InternalActivity) context;

                activity.showDettaglio(item,false);
                // The camera moves only after a map has been given to the constructor or to
                // setMap.
                if (map!=null){
                    CameraUpdate center =
                            CameraUpdateFactory.newLatLng( item.getLatLng());
                    activity.map.animateCamera(center);
                }
                // Markers are looked up by uuid, major and minor joined with "|"; a place with no
                // marker under that key gets no info window.
                Marker marker = activity.allmarkers.get(String.format("%s|%s|%s", item.uuid, item.major, item.minor));
                if (marker!=null)marker.showInfoWindow();
            });
            btnNaviga.setOnClickListener(v -> {
                Data.DataDescriptor item= getItem(getAdapterPosition());
                // mode=w asks for walking directions to the place's latitude and longitude.
                Uri navigation = Uri.parse(String.format("google.navigation:q=%s,%s&mode=w",  item.getLatLng().latitude,  item.getLatLng().longitude));
                Intent navigationIntent = new Intent(Intent.ACTION_VIEW, navigation);
                navigationIntent.setPackage("com.google.android.apps.maps");
                // Restricting the intent to the Maps package means it may have no handler, so
                // resolveActivity is checked first and startActivity is skipped when Maps is
                // missing.
                if (navigationIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(navigationIntent);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Data.DataDescriptor m=getItem(position);
        // Only "eng", in any case, selects title_en; every other language value shows title.
        if (lang.equalsIgnoreCase("eng")){
            holder.txtItemTitolo.setText(m.title_en);
        }else{
            holder.txtItemTitolo.setText(m.title);
        }
        int distance=0;
        if (mCurrentLocation!=null){
            Location b = new Location("currentItem");
            b.setLatitude(m.getLatLng().latitude);
            b.setLongitude(m.getLatLng().longitude);

            // distanceTo gives metres as a float; rounding up means 0.2 m shows as 1 m.
            distance = (int)Math.ceil(mCurrentLocation.distanceTo(b));
            // Under 1000 m whole metres are shown; otherwise the value is rounded up to tenths of
            // a km, e.g. 2345 → ceil(23.45)=24 → 24/10 → "2.4km".
            holder.txtItemDistanza.setText(distance<1000?distance+"m":(Math.ceil(distance/100.0)/10.0)+"km");

            double tempoMedioSecondali2=(distance/1.4); // walking speed of 1.4 m/s
            // Example: 70 m gives 50 s, shown as "50 sec"; 700 m gives 500 s, and ceil(8.33) shows
            // "9 min".
            String tempoMedioSecondali = tempoMedioSecondali2<60?(int)Math.ceil(tempoMedioSecondali2)+" sec":(int)Math.ceil(tempoMedioSecondali2/60)+" min";
            holder.txtItemTempoDettaglio.setText(tempoMedioSecondali);
        }
        // A recycled row drops the previous place's picture and any load still on its way.
        Glide.with(context).clear(holder.imgItemPreview);
        holder.imgItemPreview.setImageDrawable(null);
        if (m.cover.size()>0){
            // Only one cover image is used, the entry under the first key that the map's key set
            // yields.
            Data.ImageDescriptor id=m.cover.get(m.cover.keySet().iterator().next());
            String url=null;
            // The application's online flag picks the URL form; offline, the lookup also gets the
            // role "cover" and the place's uuid, major and minor.
            if (((MyApplicationName)context.getApplicationContext()).online){
                if (id!=null)url=id.getUrl(context);
            }else{
                if (id!=null)url=id.getUrl(context,"cover", m.uuid, m.major, m.minor);
            }
            // RoundedCorners takes its radius in pixels, so the corners are 14 px.
            if (url!=null)Glide.with(context)
                    .load(url)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(14)))
                    .into(holder.imgItemPreview);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
    private Data.DataDescriptor getItem(int position) {
        return data.get(position);
    }


    /**
     * The list reference is stored as given, not copied; notifyDataSetChanged redraws every row so
     * the new distances and language show.
     */
    void swapItems(ArrayList<Data.DataDescriptor> newMarkers, Location mCurrentLocation, String lang) {
        this.data = newMarkers;
        this.mCurrentLocation=mCurrentLocation;
        this.lang=lang;
        this.notifyDataSetChanged();
    }

    void setMap(GoogleMap map) {
        this.map=map;
    }
}
