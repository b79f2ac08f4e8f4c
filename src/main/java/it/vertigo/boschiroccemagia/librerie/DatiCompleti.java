/*
 * Gson target for the stored JSON: key strings plus descriptors by key.
 */
package it.vertigo.boschiroccemagia.librerie;

import it.vertigo.boschiroccemagia.beans.Data;

import java.util.HashMap;

public class DatiCompleti {
	String[] keys = {};

	HashMap<String, Data.DataDescriptor> data = new HashMap<>();
}
