/*
 * Holds one master list item as plain strings, including its counts and vote figures. Every field
 * except shareURL has a matching TEXT column in the Favorite table, so shareURL has no place in a
 * stored favourite.
 */
package com.android.masterchecklist.model;

public class MasterItem {

    /**
     * The item's own id. The Favorite table keeps it in the COLUMN_ID text column, separate from
     * the table's row key.
     */
    private String id;
    /**
     * scheduleDownload passes this to DownloadService as the filename extra.
     */
    private String filename;
    private String preview;
    private String categoryname;
    private String view;
    private String download;
    private String votetimes;
    private String vote;
    private String url;
    private String time;
    /**
     * Set and read only through getshareURL and setshareURL.
     */
    private String shareURL;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getCategoryname() {
        return categoryname;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getVotetimes() {
        return votetimes;
    }

    public void setVotetimes(String votetimes) {
        this.votetimes = votetimes;
    }

    public String getVote() {
        return vote;
    }

    public void setVote(String vote) {
        this.vote = vote;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getshareURL() {
        return shareURL;
    }

    public void setshareURL(String shareURL) {
        this.shareURL = shareURL;
    }
}
