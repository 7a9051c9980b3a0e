/*
 * Holds one parsed page of file-list results: the items on that page, which is null when the page
 * had none, and the server's marker for requesting the following page.
 */
package com.android.masterchecklist.model;

import java.util.ArrayList;

public class MasterBaseContainer {

    private String nextpage;
    private ArrayList<MasterItem> masterList;

    public String getNextpage() {
        return nextpage;
    }

    public void setNextpage(String nextpage) {
        this.nextpage = nextpage;
    }

    public ArrayList<MasterItem> getMasterList() {
        return masterList;
    }

    public void setMasterList(ArrayList<MasterItem> masterList) {
        this.masterList = masterList;
    }
}
