/*
 * Runs text searches against the image server and parses the results into the same
 * MasterBaseContainer shape that MasterParser uses. It has entry points for a first search, a
 * category-filtered list and later search pages. Each fetch reads the whole body over blocking
 * network I/O and passes it to parseContents, which overwrites the shared masterBaseContainer and
 * mMasterItemList fields. Unlike MasterParser, it stores no response file, schedules nothing and
 * publishes nothing to ContentManager, so results reach callers only through return values. Every
 * method returns the shared field, so a call that fails before parsing returns an earlier
 * container.
 */
package com.android.masterchecklist.parser;

import android.content.Context;
import android.text.TextUtils;

import com.android.masterchecklist.model.MasterBaseContainer;
import com.android.masterchecklist.model.MasterItem;
import com.android.masterchecklist.utils.AppConstants;
import com.android.masterchecklist.utils.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for getting parsed response of json.
 */
public class SearchParser {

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

    public SearchParser(Context ctxt) {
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

    private MasterBaseContainer parseSearchContent(String searchText) {

        try {
            // URLEncoder applies form encoding with UTF-8, so a search for "red car" is sent as
            // text=red+car.
            URL sourceUrl = new URL("http://www.imagehub.example/api/search?text="
                    + URLEncoder.encode(searchText, "UTF-8"));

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

        // After an exception this returns whatever the field held before, which may be the results
        // of an earlier search.
        return masterBaseContainer;
    }

    /* ==================================== LOGIC FOR GETTING SPECIFIC FILES ==================================== */
    private MasterBaseContainer parseSpecificMasterBaseContent(String catIds) {
        try {
            // catIds goes into the query unencoded, so it must already be in the form the server
            // expects.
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
    private MasterBaseContainer parseSearchNextBaseContent(String searchText, String nextpage) {

        try {
            // Both values are encoded, so searchText "red car" with page "2" requests
            // search?text=red+car&page=2.
            String nextURL = "http://www.imagehub.example/api/search?text="
                    + URLEncoder.encode(searchText, "UTF-8")
                    + "&page=" + URLEncoder.encode(nextpage, "UTF-8");
            URL sourceUrl = new URL(nextURL);

            URLConnection connection = sourceUrl.openConnection();

            connection.setConnectTimeout(AppConstants.CONNECTION_TIMEOUT);

            InputStream is = connection.getInputStream();

            String responseStr = AppUtils.readStream(is);

            boolean isSuccess = parseContents(responseStr);
            
            // An empty response means there is no next content.
            if(!isSuccess)
            {
                // Null here means an empty body. An exception instead falls through and returns
                // the field's earlier container.
                return null;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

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
            // call still counts as a success.
            if (dataArray != null && dataArray.length() > 0) {
                mMasterItemList = new ArrayList<MasterItem>();

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataJsonObject = (JSONObject)dataArray.get(i);
                    masterItem = new MasterItem();
                    masterItem.setId(dataJsonObject.getString(ID));

                    masterItem.setFilename(dataJsonObject.getString(FILENAME));

                    // Check condition for preview URL
                    String previewURL = dataJsonObject.getString(PREVIEW);
                    
                    // The share URL is built from the raw preview path
                    masterItem.setshareURL("http://www.imagehub.example/" + previewURL);
                    
                    if(!TextUtils.isEmpty(previewURL))
                    {
                        // For a preview of files/preview/a.jpg, the share URL above is the site
                        // root plus that path. This rewrite makes the preview the site root plus
                        // files/mpreview/files/preview/a.jpg. replace hits every occurrence, and a
                        // path without that segment is kept as sent.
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

            // A missing next_page throws after all items are built, so the container stays without
            // a page marker or list.
            masterBaseContainer.setNextpage(jsonBase.getString(NEXT_PAGE));

            masterBaseContainer.setMasterList(mMasterItemList);
            
            // This is reached only when every key parsed, so a false return always means empty
            // input.
            isSuccess = true;
        }

        return isSuccess;
    }

    /* ================================= PUBLIC APIS ======================== */

    public MasterBaseContainer getSearchContents(String searchText) {
        return parseSearchContent(searchText);
    }

    /* ========================================================================= */

    public MasterBaseContainer getSpecificMasterContents(String catIds) {
        return parseSpecificMasterBaseContent(catIds);
    }
    
    /* ========================================================================= */

    public MasterBaseContainer getSearchNextContents(String searchText, String nextpageTo) {

        // nextpageTo is encoded the same way as searchText, so a next_page value from an earlier
        // container can be passed back unchanged.
        return parseSearchNextBaseContent(searchText, nextpageTo);
    }
}
