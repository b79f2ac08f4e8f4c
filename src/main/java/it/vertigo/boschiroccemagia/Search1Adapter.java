/*
 * Shows search results as rows with a title in the chosen language and a pin icon picked by the
 * place's category. Tapping a row serialises the place to JSON with Gson and returns it to the
 * hosting SearchActivity as RESULT_OK under the extra "luogo". That activity is then finished.
 * Results are copied into the adapter's own list at construction and in swapItems.
 */
package it.vertigo.boschiroccemagia;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import it.vertigo.boschiroccemagia.beans.Data;
import it.vertigo.boschiroccemagia.customcontrols.CustomTextView;

import java.util.ArrayList;
import java.util.Collection;

public class Search1Adapter extends RecyclerView.Adapter<Search1Adapter.Holder> {
    /**
     * Set in onCreateViewHolder; the click handler casts it to SearchActivity.
     */
    private Context context;
    private ArrayList<Data.DataDescriptor> data;
    private String lang;


    Search1Adapter(Collection<Data.DataDescriptor> newMarkers, String lang){
        // Copying means later changes to the caller's collection do not reach the rows until
        // swapItems is called.
        this.data=new ArrayList<>(newMarkers);
        this.lang=lang;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        context=parent.getContext();
        LayoutInflater inflater=LayoutInflater.from(parent.getContext());
        View view =inflater.inflate(R.layout.item_search, parent, false);
        return new Holder(view);
    }

    class Holder extends RecyclerView.ViewHolder {
        ImageView imgItemPreview;
        CustomTextView txtItemTitolo;

        Holder(View rowView) {
            super(rowView);
            imgItemPreview=rowView.findViewById(R.id.imgItemPreview);
            txtItemTitolo=rowView.findViewById(R.id.txtItemTitolo);

            rowView.setOnClickListener(v -> {
                // The position is read at click time, so the item matches the place the row shows
                // now.
                Data.DataDescriptor item= getItem(getAdapterPosition());
                SearchActivity activity=((SearchActivity) context);
                Intent a=new Intent();
                a.putExtra("luogo",new Gson().toJson(item));
                activity.setResult(SearchActivity.RESULT_OK,a);
                activity.finish();
            });
        }
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Data.DataDescriptor m=getItem(position);

        // Only "eng", in any case, chooses title_en; every other value shows title.
        if (lang.equalsIgnoreCase("eng")){
            holder.txtItemTitolo.setText(m.title_en);
        }else{
            holder.txtItemTitolo.setText(m.title);
        }

        String categoria=m.categoria;
        // Category matching ignores case; "ascolta" and any unknown category both get the green
        // pin.
        if (categoria.equalsIgnoreCase("mangia")){
            holder.imgItemPreview.setImageResource(R.drawable.ic_yellowpin);
        }else if(categoria.equalsIgnoreCase("attrazioni")){
            holder.imgItemPreview.setImageResource(R.drawable.ic_orangepin);
        }else if(categoria.equalsIgnoreCase("bagni")){
            holder.imgItemPreview.setImageResource(R.drawable.ic_bluepin);
        }else if(categoria.equalsIgnoreCase("dormi")){
            holder.imgItemPreview.setImageResource(R.drawable.ic_redpin);
        }else if(categoria.equalsIgnoreCase("visita")){
            holder.imgItemPreview.setImageResource(R.drawable.ic_graypin);
        }else if(categoria.equalsIgnoreCase("ascolta")){
            holder.imgItemPreview.setImageResource(R.drawable.ic_greenpin);
        }else{
            holder.imgItemPreview.setImageResource(R.drawable.ic_greenpin);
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
     * mCurrentLocation is accepted but not used here; lang replaces the previous language and
     * every row is redrawn.
     */
    void swapItems(Collection<Data.DataDescriptor> newMarkers, Location mCurrentLocation, String lang) {
        this.data = new ArrayList<>(newMarkers);
        this.lang=lang;
        this.notifyDataSetChanged();
    }

}
