/*
 * Fetches the category list over blocking network I/O, parses the JSON data array into
 * CategoryItem objects and saves them through AppUtils.saveSelection. After a successful fetch and
 * parse it writes the raw response into the app's files directory, clears the category-call-needed
 * flag and schedules the next fetch. getCategoryListFromResponse runs the same parsing on a
 * response already in hand, with no network step. Both paths go through parseResponse, which
 * overwrites the shared mCategoryItemList on each call.
 */
package com.android.masterchecklist.parser;

import android.content.Context;
import android.text.TextUtils;

import com.android.masterchecklist.model.CategoryItem;
import com.android.masterchecklist.utils.AppConstants;
import com.android.masterchecklist.utils.AppUtils;
import com.ixvarix.in.ContentManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for getting parsed response of json.
 */
public class CategoryParser {

    /* ==================================== CONSTANTS ================================ */

    public static final String DATA = "data";

    /**
     * Keys read from every object in the data array. Each is read with getString, so an object
     * that lacks one makes the whole parse throw JSONException.
     */
    public static final String ID = "id";

    public static final String NAME = "name";

    public static final String FILES = "files";

    /* ==================================== MEMBERS ================================== */

    private ArrayList<CategoryItem> mCategoryItemList;

    private Context mContext;

    /* ================================= PUBLIC APIS ================================ */

    public CategoryParser(Context ctxt) {
        mContext = ctxt;
    }

    /* =========================== PUBLIC ENVIRONMENT APIS ============================ */

    public ArrayList<CategoryItem> getCategoryListFromResponse(String jsonString) {
        ArrayList<CategoryItem> categoryItemList = null;
        try {
            // A JSONException from malformed JSON or a missing key yields null here, even if some
            // items were parsed before the failure.
            categoryItemList = parseResponse(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return categoryItemList;
    }

    /* ========================= PRIVATE ENVIRONMENT APIS ============================= */

    private ArrayList<CategoryItem> parseCategoryList() {

        try {
            URL sourceUrl = new URL("http://www.imagehub.example/api/category");

            URLConnection connection = sourceUrl.openConnection();

            connection.setConnectTimeout(AppConstants.CONNECTION_TIMEOUT);

            InputStream is = connection.getInputStream();

            String responseStr = AppUtils.readStream(is);

            File ixvarixFile = new File(
                    mContext.getFilesDir() + AppConstants.MASTERAPP_FILES_DIR);

            // Parsing comes before writing. A response that fails to parse is therefore never
            // stored, the call-needed flag stays set and no next fetch is scheduled.
            mCategoryItemList = parseResponse(responseStr);

            AppUtils.writeDataToFile(ixvarixFile, AppConstants.CATEGORY_RESPONSE_FILENAME,
                    responseStr, true);
            
            ContentManager.getInstance().setCategoryCallNeeded(mContext, false);

            AppUtils.scheduleCategoryListCall(mContext, AppUtils.getNextCategoryCallAlarmTime());


        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After any exception this returns the list left by an earlier call on this parser, or
        // null if there was none.
        return mCategoryItemList;
    }

    private ArrayList<CategoryItem> parseResponse(String responseJson) throws JSONException {
        CategoryItem categoryItem;
        if (!TextUtils.isEmpty(responseJson)) {
            JSONArray dataArray = new JSONObject(responseJson).getJSONArray(DATA);
            // An empty list has no items, whatever an earlier list on this parser held.
            mCategoryItemList = null;
            if (dataArray != null && dataArray.length() > 0) {
                mCategoryItemList = new ArrayList<CategoryItem>();

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataJsonObject = (JSONObject)dataArray.get(i);
                    categoryItem = new CategoryItem();
                    categoryItem.setId(dataJsonObject.getString(ID));
                    // Only the name is trimmed, so " Nature " is stored as "Nature", while id and
                    // files keep any spaces the server sent.
                    categoryItem.setName(dataJsonObject.getString(NAME).trim());
                    categoryItem.setFiles(dataJsonObject.getString(FILES));

                    mCategoryItemList.add(categoryItem);
                }
            }
        }
        // This runs on every call. For an empty response string it saves the list this parser held
        // before, and for an empty data array it saves null.
        AppUtils.saveSelection(mContext, mCategoryItemList);
        return mCategoryItemList;
    }

    public ArrayList<CategoryItem> getCategoryList() {
        return parseCategoryList();
    }

}
