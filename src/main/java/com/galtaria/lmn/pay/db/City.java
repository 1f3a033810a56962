/*
 * Holds a code and a location name as two public fields set by the constructor.
 */
package com.galtaria.lmn.pay.db;

public class City {

    public String code;
    public String location;

    public City(String code, String location) {
        this.code = code;
        this.location = location;
    }
}
