package com.lanravo.model;

import com.google.gson.annotations.Expose;

/**
 * One server game setting: a GameSetting key and its value as text.
 */
public class SettingCell {

    @Expose
    private String key;
    @Expose
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
