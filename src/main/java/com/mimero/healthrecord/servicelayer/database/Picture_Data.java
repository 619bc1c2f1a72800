/*
 * Reads picture ids back from the Picture table, where each row ties one picId to an owner by
 * parentId and parentType. Callers pass in their own database handle, so this class opens none
 * itself.
 */
package com.mimero.healthrecord.servicelayer.database;

import com.mimero.healthrecord.model.Picture;
import com.mimero.healthrecord.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 查询图片数据
 */
public class Picture_Data {
    private static Picture_Data picture_data;

    private Picture_Data() {
    }

    public static Picture_Data getInstance() {
        if (picture_data == null) {
            picture_data = new Picture_Data();
        }
        return picture_data;
    }

    /**
     * 设置图片数据
     * @param id      id标志
     * @param db      db参数
     * @param idtype  类型标志
     */
    public String[] setPictures(DbManager db, Long id, String idtype) {
        List<String> picId = null;
        try {
            picId = new ArrayList<>();
            List<Picture> picture = db.selector(Picture.class).where("parentId", "=", id).and("parentType", "=", idtype).findAll();
            if (picture != null && !picture.isEmpty()) {
                for (Picture pic : picture) {
                    picId.add(pic.getPicId());
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return Tools.getInstance().list2Array_String(picId);
    }
}
