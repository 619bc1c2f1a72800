package com.mimero.healthrecord.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.JsonParser;
import com.mimero.healthrecord.model.HealthClub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Array/list conversions, reading saved photos and reading upload replies.
 */
public class Tools {

    private static Tools tools;

    private Tools() {
    }

    public static Tools getInstance() {
        if (tools == null) {
            tools = new Tools();
        }
        return tools;
    }

    /**
     * A null array gives an empty list, since callers iterate the result directly.
     */
    public List<String> array2List(String[] array) {
        List<String> list = new ArrayList<String>();
        if (array != null) {
            list.addAll(Arrays.asList(array));
        }
        return list;
    }

    public String[] list2Array_String(List<String> list) {
        return list.toArray(new String[list.size()]);
    }

    /**
     * A null array gives an empty list, since adapters call size() on the result.
     */
    public List<HealthClub> array2List_HealthClub(HealthClub[] array) {
        List<HealthClub> list = new ArrayList<HealthClub>();
        if (array != null) {
            list.addAll(Arrays.asList(array));
        }
        return list;
    }

    /**
     * 从SD卡读取图片; null when the file is missing or cannot be decoded.
     */
    public Bitmap getPhotoFromSDCard(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The file upload replies {"id":"<file id>"}.
     */
    public String getPhotoId(String result) {
        return JsonParser.parseString(result).getAsJsonObject().get("id").getAsString();
    }
}
