/*
 * A plain bean of five string attributes, each read and written only through its own getter and
 * setter. It does no validation and sets no defaults, so any attribute that was never set stays
 * null.
 */
package com.galtaria.lmn.pay.db;

public class Partner {
    private String busitype;
    private String cityc;
    private String compc;
    private String compn;
    private String proc;
    public String getProc() {
        return proc;
    }
    public void setProc(String proc) {
        this.proc = proc;
    }
    public String getCityc() {
        return cityc;
    }
    public void setCityc(String cityc) {
        this.cityc = cityc;
    }
    public String getCompc() {
        return compc;
    }
    public void setCompc(String compc) {
        this.compc = compc;
    }
    public String getBusitype() {
        return busitype;
    }
    public void setBusitype(String busitype) {
        this.busitype = busitype;
    }
    public String getCompn() {
        return compn;
    }
    public void setCompn(String compn) {
        this.compn = compn;
    }



}
