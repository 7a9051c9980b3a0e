/*
 * Constants shared by the app: the folder name and file names for cached server responses, refresh
 * intervals in hours, and the network timeout.
 */
package com.android.masterchecklist.utils;

/**
 * class for maintaining all application related constants here
 */
public class AppConstants {

    public static final String MASTERAPP_FILES_DIR_NAME = "Ixvarix";
    /**
     * Wrapped in slashes so it can be put between a base directory and a file name.
     */
    public static final String MASTERAPP_FILES_DIR = "/" + MASTERAPP_FILES_DIR_NAME + "/";
    public static final long CATEGORY_CALL_HOUR = 4L;
    public static final long MASTER_CALL_HOUR = 24L;
    public static final String CATEGORY_RESPONSE_FILENAME = "CategoryList.txt";
    public static final String MASTERLIST_RESPONSE_FILENAME = "MasterList.txt";
    public static final String DOWNLOADS_DIR_NAME = "Ixvarix";
    public static final int CONNECTION_TIMEOUT = 15000;//15 seconds
    
}
