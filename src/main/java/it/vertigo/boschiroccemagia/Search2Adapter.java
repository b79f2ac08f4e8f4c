/*
 * Shows earlier search strings in a RecyclerView. A tap writes the tapped string into the given
 * search field and puts the cursor at its end. The adapter works on its own copy of the list,
 * which swapItems replaces as a whole.
 */
package it.vertigo.boschiroccemagia;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import it.vertigo.boschiroccemagia.customcontrols.CustomEditText;
import it.vertigo.boschiroccemagia.customcontrols.CustomTextView;

import java.util.ArrayList;

/**
 * Lists the earlier queries; tapping one puts it back into the search field.
 */
public class Search2Adapter extends RecyclerView.Adapter<Search2Adapter.Holder> {
    private ArrayList<String> data;
    private CustomEditText txtSearch;

    Search2Adapter(ArrayList<String> data, CustomEditText txtSearch) {
        // The list is copied, so changes to the caller's list show up only through swapItems.
        this.data = new ArrayList<>(data);
        this.txtSearch = txtSearch;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ricerca, parent, false);
        return new Holder(view);
    }

    class Holder extends RecyclerView.ViewHolder {
        CustomTextView txtRicerca;

        Holder(View rowView) {
            super(rowView);
            txtRicerca = rowView.findViewById(R.id.txtRicerca);
            rowView.setOnClickListener(v -> {
                // The position is read at click time because a holder is reused for other rows.
                // The data is read then too, so a tap after swapItems uses the new list.
                String query = data.get(getAdapterPosition());
                txtSearch.setText(query);
                txtSearch.setSelection(query.length());
            });
        }
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.txtRicerca.setText(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    void swapItems(ArrayList<String> newItems) {
        // The new items are not compared with the old, so the whole list is redrawn.
        this.data = new ArrayList<>(newItems);
        this.notifyDataSetChanged();
    }
}
