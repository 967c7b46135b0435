package com.solrevo.mua.bean;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the old model beans. Every table is keyed by the String objectId column.
 * additionalProperties carries the extra values the controls pass around (paging cursors,
 * counts); it is neither stored nor read from JSON.
 */
public class BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true, columnName = "objectId")
    private String objectId;

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public BaseBean() {
    }

    public String getObjectId() {
        return objectId;
    }

    /**
     * The server names the id "id"; it is read into objectId as well.
     */
    @JsonAlias("id")
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    public BaseBean withAdditionalProperty(String name, Object value) {
        additionalProperties.put(name, value);
        return this;
    }
}
