/*
 * Holds the download state for one item keyed by vid: a progress count and two display strings.
 */
package com.beltenor.aicam.http.downloadManager;

public class ApkStatus {
    private String vid;
    private int progress;
    private String dec;
    private String bttext;

    /**
     * Takes bttext before dec, so swapping the two string arguments still compiles.
     */
    public ApkStatus(String vid,int  progress, String bttext, String dec) {
        this.vid = vid;
        this.progress = progress;
        this.bttext = bttext;
        this.dec = dec;
    }

    /**
     * Leaves bttext null, so getBttext returns null until setBttext is called.
     */
    public ApkStatus(String vid, int progress, String dec) {
        this.vid = vid;
        this.progress = progress;
        this.dec = dec;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getBttext() {
        return bttext;
    }

    public void setBttext(String bttext) {
        this.bttext = bttext;
    }

    public String getDec() {
        return dec;
    }

    public void setDec(String dec) {
        this.dec = dec;
    }
}
