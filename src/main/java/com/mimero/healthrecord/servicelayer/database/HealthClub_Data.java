/*
 * Turns a JSON response into a list of HealthClub items on each call; nothing is cached or written
 * to the database.
 */
package com.mimero.healthrecord.servicelayer.database;

import com.google.gson.Gson;
import com.mimero.healthrecord.dto.Dto_HealthClub;
import com.mimero.healthrecord.model.HealthClub;
import com.mimero.healthrecord.tools.Tools;

import java.util.List;

/**
 * 健康汇获取字符串将其转换为 List<HealthClub>
 */
public class HealthClub_Data {

    private static HealthClub_Data healthClub_data;

    private HealthClub_Data() {

    }

    public static HealthClub_Data getInstance() {
        if (healthClub_data == null) {
            healthClub_data = new HealthClub_Data();
        }
        return healthClub_data;
    }

    public List<HealthClub> getHealthClub(String result) {
        Gson gson = new Gson();
        Dto_HealthClub dtoHealthClub = gson.fromJson(result, Dto_HealthClub.class);
        // The DTO's item array is passed to a Tools helper to build the list. The method itself
        // keeps nothing between calls.
        return Tools.getInstance().array2List_HealthClub(dtoHealthClub.getItems());
    }
}
