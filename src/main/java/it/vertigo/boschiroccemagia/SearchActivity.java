/*
 * Searches the place descriptors returned by DataHelper.getData for titles that contain the typed
 * text, limited to the category passed in the "paese" intent extra, and shows the matches in the
 * upper list. It also keeps a history of past queries, newest first and at most ten, stored as a
 * JSON array under "ricerche" in SharedPreferences and shown in the lower list. onCreate loads
 * that history and wires both buttons. Each search click rebuilds the result adapter and rewrites
 * the stored history.
 */
package it.vertigo.boschiroccemagia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.vertigo.boschiroccemagia.beans.Data;
import it.vertigo.boschiroccemagia.customcontrols.CustomEditText;
import it.vertigo.boschiroccemagia.customcontrols.CustomTextView;
import it.vertigo.boschiroccemagia.librerie.DataHelper;

import java.util.ArrayList;
import java.util.Collection;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView lista1;
    private CustomEditText txtSearch;
    /**
     * Replaced in onCreate by the "paese" extra, which is null if the intent lacks it;
     * equalsIgnoreCase(null) returns false, so no descriptor would match.
     */
    private String paese = "";
    private SharedPreferences preferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Same preferences file as the one opened again in onCreate for the "lang" key; both names
        // point at the same stored data.
        preferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        paese = getIntent().getStringExtra("paese");
        ImageButton btnSearch = findViewById(R.id.btnSearch);
        ImageButton btnBack = findViewById(R.id.btnBack);
        txtSearch = findViewById(R.id.txtSearch);
        lista1 = findViewById(R.id.lista1);
        RecyclerView lista2 = findViewById(R.id.lista2);

        CustomTextView txtRicerche = findViewById(R.id.txtRicerchePrecedente);
        // Reads the history as a JSON list; the "[]" default gives an empty list on first run.
        // This one list instance is handed to adapter2 and later changed in place by the search
        // handler.
        ArrayList<String> strings = new Gson().fromJson(preferences.getString("ricerche","[]"),new TypeToken<ArrayList<String>>() {}.getType());

        Search2Adapter adapter2 = new Search2Adapter(strings,
                txtSearch);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        lista2.setHasFixedSize(true);
        lista2.setLayoutManager(layoutManager2);
        lista2.setAdapter(adapter2);

        SharedPreferences preferences = getSharedPreferences(getString(R.string.app_name),MODE_PRIVATE);
        String mylang = preferences.getString("lang","ita");
        // Any stored language other than "eng" (ignoring case), including the "ita" default, gets
        // the Italian labels.
        txtRicerche.setText(mylang.equalsIgnoreCase("eng") ? "Previous searches" : "Ricerche precedenti");
        txtSearch.setHint(mylang.equalsIgnoreCase("eng") ? "Type text to search" : "Testo da ricercare");

        // Closes the screen with the slide animations.
        btnBack.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        });
        btnSearch.setOnClickListener(v -> {
            hideKeyboard(this);
            Editable ed = txtSearch.getText();
            // Lowercased so the title check in the predicate can match without regard to case; an
            // empty field skips the search and the history update, but text made only of spaces
            // still runs.
            String query = ed.toString().toLowerCase();
            if(query.length() > 0){
                // A descriptor matches when its categoria equals paese ignoring case and the
                // lowercased title contains the query (lastIndexOf > -1 means the text was found
                // somewhere). The Italian title is used only when the language is "ita"; any other
                // value, including "eng", checks title_en. Example: query "bosco" matches the
                // title "Il Bosco Antico".
                @SuppressLint("DefaultLocale") Predicate<Data.DataDescriptor> pdescriptor = descriptor -> descriptor.categoria.equalsIgnoreCase(paese) && (
                        mylang.equalsIgnoreCase("ita") ?
                        descriptor.title.toLowerCase().lastIndexOf(query) > -1
                                :
                                descriptor.title_en.toLowerCase().lastIndexOf(query) > -1
                        );
                // Guava's Collections2.filter returns a live filtered view of the source
                // collection rather than a copy.
                Collection<Data.DataDescriptor> result = Collections2.filter(DataHelper.getData(this), pdescriptor);
                Search1Adapter adapter1 = new Search1Adapter(result,mylang);
                LinearLayoutManager layoutManager1 = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
                lista1.setHasFixedSize(true);
                lista1.setLayoutManager(layoutManager1);
                lista1.setAdapter(adapter1);

                // Removing the query first moves a repeated search to the front instead of listing
                // it twice. Trimming to nine before inserting keeps ten at most: with ten entries
                // and a new query, the tail from index 9 is cleared, leaving 9, then the insert
                // brings it back to 10.
                strings.remove(query);
                if(strings.size() > 9)
                    strings.subList(9,strings.size()).clear();
                strings.add(0,query);
                adapter2.swapItems(strings);
                // apply() saves in the background, so the new history survives the next start of
                // the screen.
                preferences.edit().putString("ricerche",new Gson().toJson(strings)).apply();
            }

        });
    }

    @Override
    public void onClick(View v) {

    }
    /**
     * Hides the soft keyboard using a window token taken from the view that has focus.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // getSystemService can return null, so the hide call only runs when the service is
        // present.
        if (imm != null){
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }
}
