/*
 * Plain data holders for the app's content: a top-level collection of place descriptors, and per
 * place its text in Italian and English, its category and address, its coordinates, and maps of
 * image, audio, video and related file entries. Image and file entries can build a local path
 * under the app's files directory or a remote address from the url_root string resource.
 */
package it.vertigo.boschiroccemagia.beans;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import it.vertigo.boschiroccemagia.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Data {

    public HashMap<String, DataDescriptor> data;
    public ArrayList<DataDescriptor> datalist;
    public ArrayList<String> keys;


    public static class ImageDescriptor {
        public int state;
        String desc;
        String title;
        String url;

        /**
         * Local layout is files/cat/zona/indirizzo/lang/url; e.g. cat "c", zona "z", indirizzo
         * "i", lang "ita" and url "a.jpg" give <filesDir>/c/z/i/ita/a.jpg.
         */
        public String getUrl(Context ctx,String lang,String cat,String zona,String indirizzo) {
            return ctx.getFilesDir().getAbsolutePath()+"/"+cat+"/"+zona+"/"+indirizzo+"/"+lang+"/"+url;
        }
        public String getUrl(Context ctx) {
            // Plain concatenation, so url has to be relative to the url_root resource value.
            return ctx.getString(R.string.url_root)+url;
        }
    }
    public static class FileDescriptor {
        public int state;
        public String desc;
        public String title;
        public String url;

        public String getUrl(Context ctx,String lang,String cat,String zona,String indirizzo) {
            // Same path shape as ImageDescriptor; the files directory File is turned into text by
            // string concatenation here.
            return ctx.getFilesDir()+"/"+cat+"/"+zona+"/"+indirizzo+"/"+lang+"/"+url;
        }
        public String getUrl(Context ctx) {
            return ctx.getString(R.string.url_root)+url;
        }

    }
    public static class DataDescriptor {
        public HashMap<String, ImageDescriptor> cover;
        public HashMap<String, ImageDescriptor> images;
        public HashMap<String, FileDescriptor> audio;
        public HashMap<String, FileDescriptor> audio_en;
        public HashMap<String, FileDescriptor> video;
        public HashMap<String, FileDescriptor> related;
        public String uuid;
        public String ordering;
        public String title_en;
        public String desc_en;
        public String audiodesc_en;
        public String title;
        public String desc;
        public String audiodesc;
        public String major;
        public String minor;
        public String categoria;
        public String categoria_en;
        public String indirizzo;

        /**
         * Coordinates are kept as text and only parsed when getLatLng is called.
         */
        String lat;
        String lng;
        /**
         * Double.parseDouble throws NumberFormatException on text that is not a number and
         * NullPointerException when the field is null.
         */
        public LatLng getLatLng() {
            return new LatLng(Double.parseDouble(lat),Double.parseDouble(lng));
        }
    }
}
