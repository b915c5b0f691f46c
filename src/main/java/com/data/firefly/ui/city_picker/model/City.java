/*
 * Immutable city record, Serializable so that it can be passed as an Intent extra between the
 * picker, the home screen and its popup.
 */
package com.data.firefly.ui.city_picker.model;

import java.io.Serializable;
public class City implements Serializable {
    private final String name;
    private final String pinyin;
    private final String code;

    public City(String name, String pinyin, String code) {
        this.name = name;
        this.pinyin = pinyin;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
