package com.ixvarix.in;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

public class PhotoViewerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The path of the notification's own download, not the latest one's.
		String fullPath = getIntent().getStringExtra("image_path");
		
		File imageFile = new File(fullPath);
		try {
			Uri imageUri = Uri.fromFile(imageFile);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String mimeType = "*/*";
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			if (mime.hasExtension(MimeTypeMap.getFileExtensionFromUrl(imageUri
					.toString()))) {
				mimeType = mime.getMimeTypeFromExtension(MimeTypeMap
						.getFileExtensionFromUrl(imageUri.toString()));
			}
			intent.setDataAndType(imageUri, mimeType);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "No matching app found to view photo",
					Toast.LENGTH_SHORT).show();
		}
		// Finishes whether or not a viewer was found.
		finish();
	}

}
