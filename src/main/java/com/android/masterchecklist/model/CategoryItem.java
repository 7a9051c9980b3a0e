/*
 * Holds one checklist category: its id, its display name, its file count as text, and whether it
 * is ticked.
 */
package com.android.masterchecklist.model;

public class CategoryItem {

    /**
     * The ids of ticked items are what saveSelection joins and stores in order to compare
     * selections.
     */
    private String id;
    private String name;
    /**
     * Kept as text; the adapter shows it exactly as given.
     */
    private String files;
    /**
     * A new category starts selected, so every category counts until the user unticks it.
     */
    private boolean selected = true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
