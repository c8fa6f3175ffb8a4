package com.apps.managers;

/** One forecast slot of a day as the server sends it (all values are strings). */
public class Cd {
    /**
     * All fields stay strings as sent; parse them where they are used. Any field the server omits
     * is null.
     */
    private String hr;
    private String cd;
    private String tp;
    private String hm;
    private String uv;
    private String sp;
    private String dir;
    private String p;
    private String qpf;
    private String alrt;
    private String wh;
    private String wt;
    private String sm;

    public String getHr() {
        return hr;
    }

    public String getCd() {
        return cd;
    }

    public String getTp() {
        return tp;
    }

    public String getHm() {
        return hm;
    }

    public String getUv() {
        return uv;
    }

    public String getSp() {
        return sp;
    }

    public String getDir() {
        return dir;
    }

    public String getP() {
        return p;
    }

    public String getQpf() {
        return qpf;
    }

    public String getAlrt() {
        return alrt;
    }

    public String getWh() {
        return wh;
    }

    public String getWt() {
        return wt;
    }

    public String getSm() {
        return sm;
    }
}
