/*
 * Keeps the DepureUse object parsed from the last JSON string in memory only; it writes nothing to
 * the database.
 */
package com.mimero.healthrecord.servicelayer.database;

import com.google.gson.Gson;
import com.mimero.healthrecord.model.DepureUse;

public class Depureuse_Data {
    private static Depureuse_Data depureuse_data;
    private DepureUse depureUse;

    private Depureuse_Data() {

    }

    public DepureUse getDepureUse() {
        return depureUse;
    }

    public void setDepureUse(String result) {
        Gson gson = new Gson();
        // Each call replaces the previous object. getDepureUse returns null until this has run,
        // and also after it is given null or empty input.
        this.depureUse = gson.fromJson(result, DepureUse.class);
    }

    public static Depureuse_Data getInstance() {
        if (depureuse_data == null) {
            depureuse_data = new Depureuse_Data();
        }
        return depureuse_data;
    }
}
