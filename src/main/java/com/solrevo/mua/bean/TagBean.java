package com.solrevo.mua.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A tag or brand title stored in mua_tag; type tells which kind it is.
 */
@DatabaseTable(tableName = "mua_tag")
public class TagBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    @DatabaseField
    private String title;
    @DatabaseField
    private int type;

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
