/*
 * Process-wide singleton that holds the category lists and the current master container, and hands
 * parsing and fetching to the category, master and search parsers. Lists are passed in and out as
 * item-by-item copies through getUpdatedCategoryList, so a caller's changes reach the stored state
 * only through the setters. Refresh flags for the category and master calls are read and written
 * through AppUtils with a Context. storeImages and storeImageOnMemory download image URLs and
 * write them as files under <filesDir>/Ixvarix/, named after the URL.
 */
package com.ixvarix.in;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.masterchecklist.model.CategoryItem;
import com.android.masterchecklist.model.MasterBaseContainer;
import com.android.masterchecklist.parser.CategoryParser;
import com.android.masterchecklist.parser.MasterParser;
import com.android.masterchecklist.parser.SearchParser;
import com.android.masterchecklist.utils.AppConstants;
import com.android.masterchecklist.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ContentManager {
	/**
	 * Eagerly created. getInstance rebuilds it if the public field is ever set to null.
	 */
	public volatile static ContentManager contentManager = new ContentManager();
	/**
	 * Last list set through setCategoryList or loaded by getCategoryList(Context). Selected IDs
	 * and the first-run check are read from it.
	 */
	private ArrayList<CategoryItem> mCategoryList;
	/**
	 * When non-empty, it takes precedence over mCategoryList in getCategoryList().
	 */
	private ArrayList<CategoryItem> newCategoryList;
	private boolean isFirstTimeRun;
	private boolean isCategoryCallNeeded = true;
	private boolean isMasterListCallNeeded;
	private MasterBaseContainer masterBaseContainer;
	private CategoryParser categoryParser;
	private boolean isCategoryChanged = false;

	private ContentManager() {

	}

	public static ContentManager getInstance() {
		if (contentManager == null) {
			contentManager = new ContentManager();
		}
		return contentManager;
	}

	public void setNewCategoryList(ArrayList<CategoryItem> newCategoryList) {
		// Stored as copies, so later changes to the argument's items do not reach it.
		this.newCategoryList = getUpdatedCategoryList(newCategoryList);
	}

	public boolean isCategoryChanged() {
		return isCategoryChanged;
	}

	public void setCategoryChanged(boolean isCategoryChanged) {
		this.isCategoryChanged = isCategoryChanged;
	}

	/**
	 * Returns null for null or empty input, so callers must check for null. Otherwise it returns a
	 * new list of copies in the same order.
	 */
	public ArrayList<CategoryItem> getUpdatedCategoryList(
			ArrayList<CategoryItem> list) {
		ArrayList<CategoryItem> newList = null;
		if (list != null && list.size() > 0) {
			newList = new ArrayList<CategoryItem>();
			Iterator<CategoryItem> iterator = list.iterator();
			while (iterator.hasNext()) {
				CategoryItem categoryItem = iterator.next();

				// A fresh item is built for each entry, so toggling selection on the result leaves
				// the source untouched. Only files, id, selection and name are carried over.
				CategoryItem newItem = new CategoryItem();
				newItem.setFiles(categoryItem.getFiles());
				newItem.setId(categoryItem.getId());
				newItem.setSelected(categoryItem.isSelected());
				newItem.setName(categoryItem.getName());
				newList.add(newItem);
			}
		}
		return newList;

	}

	public void setCategoryList(ArrayList<CategoryItem> list) {
		this.mCategoryList = getUpdatedCategoryList(list);
	}

	public ArrayList<CategoryItem> getCategoryList() {
		// newCategoryList wins when it has items, and otherwise mCategoryList is returned even if
		// it is null.
		if (newCategoryList != null && newCategoryList.size() > 0) {
			return newCategoryList;
		} else {
			return mCategoryList;
		}
	}

	public void printStatus() {
		// getCategoryList() is called again on each pass and throws if it returns null.
		for (int i = 0; i < getCategoryList().size(); i++) {
			final CategoryItem itemNew = getCategoryList().get(i);
			Log.d("TEST",
					"Title :" + itemNew.getName() + " : "
							+ itemNew.isSelected());
		}
	}

	/**
	 * Compares selection flags position by position, as far as the shorter list goes. It returns
	 * true at the first difference and false when either list is null or empty.
	 */
	public boolean isCategoryChangedLocal(ArrayList<CategoryItem> oldList,
			ArrayList<CategoryItem> newList) {
		boolean result = false;
		if (oldList != null && oldList.size() > 0 && newList != null
				&& newList.size() > 0) {
			for (int i = 0; i < newList.size() && i < oldList.size(); i++) {
				final CategoryItem itemNew = newList.get(i);
				final CategoryItem itemOld = oldList.get(i);

				if (itemNew.isSelected() != itemOld.isSelected()) {
					return true;
				} else {
					result = false;
				}

			}
		}
		return result;
	}

	public ArrayList<CategoryItem> getNewCategoryList() {
		return this.newCategoryList;
	}

	public boolean isCategoryCallNeeded(Context context) {
		 return (AppUtils.getCategoryCallStatus(context));
	}

	public void setCategoryCallNeeded(Context context, boolean isCategoryCallNeeded) {
		AppUtils.setCategoryCallStatus(context, isCategoryCallNeeded);
	}

	public boolean isMasterListCallNeeded(Context context) {
		 return (AppUtils.getMasterCallStatus(context));
	}

	public void setMasterListCallNeeded(Context context, boolean isMasterListCallNeeded) {
		AppUtils.setMasterCallStatus(context, isMasterListCallNeeded);
	}

	public String getSelectedCheckListIds() {
		// Selected IDs are joined with "|", and the trailing separator is removed afterwards. For
		// example, IDs 3 and 7 selected give "3|7", and none gives "".
		String catIds = "";
		if (mCategoryList != null && mCategoryList.size() > 0) {
			for (CategoryItem item : mCategoryList) {
				if (item.isSelected()) {
					catIds = catIds + item.getId() + "|";
				}
			}
		}
		if (!TextUtils.isEmpty(catIds)) {
			if (catIds.endsWith("|")) {
				catIds = catIds.substring(0, catIds.length() - 1);
			}
		}
		return catIds;
	}

	public boolean isFirstTimeRun() {
		// Returns false as soon as any item is unselected. If every item is selected, the value
		// from the previous call is returned unchanged. For example, a call with an empty list
		// sets true, and a later call with all items selected still returns true.
		if (mCategoryList != null && mCategoryList.size() > 0) {
			for (CategoryItem item : mCategoryList) {
				if (!item.isSelected()) {
					isFirstTimeRun = false;
					break;
				}
			}
		} else {
			isFirstTimeRun = true;
		}
		return isFirstTimeRun;
	}

	public MasterBaseContainer getMasterContainerFromResponse(Context context,String response) {
		MasterParser parser = new MasterParser(context);
		return parser.getMasterContainerFromResponse(response);
	}

	public ArrayList<CategoryItem> getCategoryListFromResponse(Context context, String response) {
		CategoryParser parser = new CategoryParser(context);
		ArrayList<CategoryItem> list = parser.getCategoryListFromResponse(response);
		// An empty parsed list also comes back as null, because getUpdatedCategoryList returns
		// null for empty input.
		if(list!=null){
			return getUpdatedCategoryList(list);
		}
		else{
			return null;
		}
	}

	public ArrayList<CategoryItem> getCategoryList(Context context) {
		CategoryParser parser = new CategoryParser(context);
		// Replaces the stored list with the parser's result. The returned ArrayList is a new list
		// but shares its items with mCategoryList.
		mCategoryList = parser.getCategoryList();
		if (mCategoryList != null)
			return new ArrayList<CategoryItem>(mCategoryList);
		else
			return null;

	}

	public void setMasterBaseContainer(MasterBaseContainer masterBaseContainer) {
		this.masterBaseContainer = masterBaseContainer;
	}

	public MasterBaseContainer getSearchContents(Context context,
			String searchText) {
		SearchParser parser = new SearchParser(context);
		return parser.getSearchContents(searchText);
	}

	public MasterBaseContainer getDefaultMasterContents(Context context) {
		MasterParser parser = new MasterParser(context);
		return parser.getDefaultMasterContents();
	}

	public MasterBaseContainer getMasterBaseContainer() {
		return masterBaseContainer;
	}

	public MasterBaseContainer getSearchNextContents(Context context,
			String searchText, String nextpage) {
		SearchParser parser = new SearchParser(context);
		return parser.getSearchNextContents(searchText, nextpage);
	}

	public MasterBaseContainer getMasterNextContents(Context con, String nextpage) {
		MasterParser parser = new MasterParser(con);
		return parser.getMasterNextContents(nextpage);
	}

	public MasterBaseContainer getSpecificMasterContents(Context context,
			String catIds) {
		MasterParser parser = new MasterParser(context);
		return parser.getSpecificMasterContents(catIds);
	}

	public void storeImages(Context con, HashMap<String, Boolean> imageMap) {
		// Only map entries whose value is false are downloaded. Connectivity is checked again for
		// each entry, and the map's values are not updated afterwards.
		if (imageMap.size() > 0) {
			File fileDir = con.getFileStreamPath(AppConstants.DOWNLOADS_DIR_NAME);
			if (!fileDir.exists()) {
				// getFileStreamPath resolves to <filesDir>/Ixvarix, the same folder the image
				// files are written into.
				con.getFileStreamPath(AppConstants.DOWNLOADS_DIR_NAME).mkdirs();
			}

			Iterator<Entry<String, Boolean>> entries = imageMap.entrySet().iterator();
			while (entries.hasNext()) {
				Entry<String, Boolean> entry = entries.next();
				if (AppUtils.isInternetConnected(con)) {
					if (!entry.getValue()) {
						try {
							String url = entry.getKey();
							String fileName = url.replace("://", "_").replace("/", "_");
							File file = new File(String.format(con.getFilesDir() + AppConstants.MASTERAPP_FILES_DIR + "%s", fileName));
							if (file == null || !file.exists()) {
								// //download if file is not present
								storeImageOnMemory(con, entry.getKey());
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}

			}
		}
	}

	public boolean storeImageOnMemory(Context con, String url) {
		boolean result = false;
		InputStream ins = null;
		ByteArrayOutputStream out = null;
		// An empty URL skips all network work and returns false.
		if (!TextUtils.isEmpty(url)) {
			try {
				HttpGet httpRequest = new HttpGet(url);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(httpRequest);
				HttpEntity entity = response.getEntity();
				// BufferedHttpEntity reads the whole response body into memory before it is
				// copied.
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
				ins = bufHttpEntity.getContent();

				if (ins != null) {
					out = new ByteArrayOutputStream();
					byte[] byteData = new byte[2048];
					// Copies in 2048-byte chunks until read returns -1. The buffered bytes are
					// then written to the file in one call.
					int byteRead = ins.read(byteData);

					while (byteRead >= 0) {
						out.write(byteData, 0, byteRead);
						byteRead = ins.read(byteData);
					}

					byteData = null;
					String fileName = url.replace("://", "_").replace("/", "_");
					// Uses the same URL-to-name rule as storeImages, so both methods agree on
					// whether an image is already stored.
					FileOutputStream outStream = new FileOutputStream(String.format(con.getFilesDir() + AppConstants.MASTERAPP_FILES_DIR + "%s", fileName));
					outStream.write(out.toByteArray());
					outStream.close();
					// true is returned only after the file write completes. Any exception leaves
					// it false.
					result = true;

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// Both streams are closed whether the download succeeded or failed.
				try {
					if (out != null) {
						out.close();
					}
					if (ins != null) {
						ins.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
