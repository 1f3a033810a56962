/*
 * Pairs a code with a location name in two public fields filled by the constructor.
 */
package com.galtaria.lmn.pay.db;

public class Province {
    public Province(String code, String location) {
    	this.code = code;
    	this.location = location;
    }
    public String code;
    public String location;
}
