/*
 * Loads pages of the image file list over blocking network I/O: the default list, a list filtered
 * by category ids, or the next page of either. Each path reads the whole body and hands it to
 * parseContents. That method builds a fresh MasterBaseContainer, stores it in the
 * masterBaseContainer field and publishes it to ContentManager. Only the default list also writes
 * the raw response to the files directory, clears the master-list-call-needed flag and schedules
 * the next fetch. Every method returns the shared field, so a call that fails before parsing
 * returns an earlier container.
 */
package com.android.masterchecklist.parser;

import android.content.Context;
import android.text.TextUtils;

import com.android.masterchecklist.model.MasterBaseContainer;
import com.android.masterchecklist.model.MasterItem;
import com.android.masterchecklist.utils.AppConstants;
import com.android.masterchecklist.utils.AppUtils;
import com.ixvarix.in.ContentManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for getting parsed response of json.
 */
public class MasterParser {

    /* =================================== CONSTANTS ================================================= */


    public static final String DATA = "data";

    /**
     * Keys read from each object in the data array with getString, so any missing key makes
     * parseContents throw JSONException.
     */
    public static final String ID = "id";

    public static final String FILENAME = "file_name";

    public static final String PREVIEW = "preview";

    public static final String CATEGORY_NAME = "category_name";

    public static final String NEXT_PAGE = "next_page";

    public static final String VIEW = "view";

    public static final String DOWNLOAD = "download";

    public static final String VOTE = "vote";

    public static final String VOTE_TIMES = "vote_times";

    /**
     * In expressions URL means this key, while in type positions such as new URL(...) it still
     * names java.net.URL.
     */
    public static final String URL = "url";

    public static final String TIME = "time";

    /* ==================================== MEMBERS ====================================== */

    private Context mContext;

    /**
     * Items of the last page parsed. This is reset to null at the start of each non-empty parse.
     */
    private ArrayList<MasterItem> mMasterItemList;

    private MasterBaseContainer masterBaseContainer;

    /* ==================================== CONSTRUCTOR ==================================== */

    public MasterParser(Context ctxt) {
        mContext = ctxt;
    }

    /* ========================= PUBLIC ENVIRONMENT APIS ============================ */
    public MasterBaseContainer getMasterContainerFromResponse(String response) {

        try {
            // Parses a response already in hand, with no network step. An empty or null string
            // leaves the field unchanged, so an earlier container comes back.
            parseContents(response);
        } catch (Exception e) {
            e.printStackTrace();
            // A response that doesn't parse gives no container, not a half-built one.
            masterBaseContainer = null;
        }

        return masterBaseContainer;
    }

    /* ======================= PRIVATE ENVIRONMENT APIS ============================= */

    private MasterBaseContainer parseMasterBaseContent() {

        try {
            URL sourceUrl = new URL("http://www.imagehub.example/api/filelist");

            URLConnection connection = sourceUrl.openConnection();

            connection.setConnectTimeout(AppConstants.CONNECTION_TIMEOUT);

            InputStream is = connection.getInputStream();

            String responseStr = AppUtils.readStream(is);

            // Parsing, and publishing to ContentManager, happen before the file write. A response
            // that fails to parse is therefore never stored, the flag stays set and no next fetch
            // is scheduled.
            parseContents(responseStr);

            File ixvarixFile = new File(mContext.getFilesDir() + AppConstants.MASTERAPP_FILES_DIR);

            AppUtils.writeDataToFile(ixvarixFile, AppConstants.MASTERLIST_RESPONSE_FILENAME,
                    responseStr, true);

            ContentManager.getInstance().setMasterListCallNeeded(mContext, false);

            AppUtils.scheduleMasterListCall(mContext, AppUtils.getNextMasterCallAlarmTime());

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return masterBaseContainer;
    }

    /* ==================================== LOGIC FOR GETTING SPECIFIC FILES ==================================== */
    private MasterBaseContainer parseSpecificMasterBaseContent(String catIds) {
        try {
            // catIds goes into the query unencoded, so it must already be in the form the server
            // expects. This path neither stores the response nor reschedules.
            String specificURL = "http://www.imagehub.example/api/filelist?category=" + catIds;
            URL sourceUrl = new URL(specificURL);

            URLConnection connection = sourceUrl.openConnection();

            connection.setConnectTimeout(AppConstants.CONNECTION_TIMEOUT);

            InputStream is = connection.getInputStream();

            String responseStr = AppUtils.readStream(is);

            parseContents(responseStr);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return masterBaseContainer;
    }
    
    /* ==================================== LOGIC FOR GETTING NEXT CONTENT ==================================== */
    private MasterBaseContainer parseMasterNextBaseContent(String nextpage) {

        try {
            String nextURL = "http://www.imagehub.example/api/filelist?page=" + nextpage;
            // A list of the chosen categories goes on with their next page, as its first page was.
            if (!ContentManager.getInstance().isFirstTimeRun()) {
                // For example, a nextpage of "2" gives filelist?page=2 on the first run. On later
                // runs it gives page=2 followed by &category= and the selected ids.
                nextURL += "&category=" + ContentManager.getInstance().getSelectedCheckListIds();
            }
            URL sourceUrl = new URL(nextURL);

            URLConnection connection = sourceUrl.openConnection();

            connection.setConnectTimeout(AppConstants.CONNECTION_TIMEOUT);

            InputStream is = connection.getInputStream();

            String responseStr = AppUtils.readStream(is);

            boolean isSuccess = parseContents(responseStr);
            
            // An empty response means there is no next content.
            if(!isSuccess)
            {
                return null;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // After an exception this returns whatever the field held before, which may be an older
        // page.
        return masterBaseContainer;
    }


    /**
     * Returns true only when the input is non-empty and parsing finishes; empty or null input
     * returns false and touches no field. A new container is assigned before the JSON is read. A
     * parse failure therefore leaves the field holding an empty container with null page and list.
     * getMasterContainerFromResponse replaces that with null, but the fetch methods return it as
     * is.
     */
    private boolean parseContents(String responseJson) throws JSONException {
        MasterItem masterItem;
        boolean isSuccess = false;
        if (!TextUtils.isEmpty(responseJson)) {
            HashMap<String, Boolean> imagesUrlmap = new HashMap<String, Boolean>();

            masterBaseContainer = new MasterBaseContainer();

            JSONObject jsonBase = new JSONObject(responseJson);

            JSONArray dataArray = jsonBase.getJSONArray(DATA);

            // An empty page has no items, whatever an earlier page on this parser held.
            mMasterItemList = null;
            // With an empty data array the list stays null, yet next_page is still read and the
            // container is still published.
            if (dataArray != null && dataArray.length() > 0) {
                mMasterItemList = new ArrayList<MasterItem>();

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataJsonObject = (JSONObject)dataArray.get(i);
                    masterItem = new MasterItem();
                    masterItem.setId(dataJsonObject.getString(ID));

                    masterItem.setFilename(dataJsonObject.getString(FILENAME));
                    
                    // Check condition for preview URL
                    String previewURL = dataJsonObject.getString(PREVIEW);
                    // The share URL is built from the raw path, so it is set before the rewrite
                    // below. A preview of files/preview/a.jpg gives a share URL of the site root
                    // plus that path. The preview itself becomes the site root plus
                    // files/mpreview/files/preview/a.jpg.
                    masterItem.setshareURL("http://www.imagehub.example/" + previewURL);
                    
                    if(!TextUtils.isEmpty(previewURL))
                    {
                        // replace rewrites every occurrence. A path without files/preview/ is kept
                        // as sent, with no site prefix.
                        previewURL = previewURL.replace("files/preview/",
                                "http://www.imagehub.example/files/mpreview/files/preview/");
                    }
                    
                    masterItem.setPreview(previewURL);

                    masterItem.setCategoryname(dataJsonObject.getString(CATEGORY_NAME));

                    masterItem.setView(dataJsonObject.getString(VIEW));

                    masterItem.setDownload(dataJsonObject.getString(DOWNLOAD));

                    masterItem.setVote(dataJsonObject.getString(VOTE));

                    masterItem.setVotetimes(dataJsonObject.getString(VOTE_TIMES));

                    masterItem.setUrl("http://www.imagehub.example/" + dataJsonObject.getString(URL));
                    
                    masterItem.setTime(dataJsonObject.getString(TIME));

                    mMasterItemList.add(masterItem);

                    imagesUrlmap.put(masterItem.getPreview(), false);
                }
            }

            // A missing next_page throws after all items are built, so nothing is published for
            // that response.
            masterBaseContainer.setNextpage(jsonBase.getString(NEXT_PAGE));

            masterBaseContainer.setMasterList(mMasterItemList);

            // Shares the page with the rest of the app through ContentManager, which SearchParser
            // does not do.
            ContentManager.getInstance().setMasterBaseContainer(masterBaseContainer);
            
            isSuccess = true;
        }

        return isSuccess;
    }

    /* ================================= PUBLIC APIS ======================== */

    public MasterBaseContainer getDefaultMasterContents() {
        return parseMasterBaseContent();
    }

    /* ========================================================================= */

    public MasterBaseContainer getSpecificMasterContents(String catIds) {
        return parseSpecificMasterBaseContent(catIds);
    }
    
    /* ========================================================================= */
    
    public MasterBaseContainer getMasterNextContents(String nextpage) {
        
        // Returns null when the server sends an empty body, which is the only case that differs
        // from the other fetch methods.
        return parseMasterNextBaseContent(nextpage);
    }
}
