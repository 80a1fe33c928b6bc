/*
 * Lists every .jpg, .jpeg and .png file under external storage as a grid of square thumbnails and
 * lets the user toggle which ones are picked. findImages fills items once in onCreate, marking a
 * file as picked when its absolute path is in the incoming array. The adapter reads items by
 * position and redraws the blue frames after each tap. The OK button and the back key both end in
 * finishWithSelection, which joins the picked paths in grid order.
 */
package com.renlevo.photoanimatedallpapers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Grid of the photos on external storage. The picked paths go back to the settings, comma
 * separated in the "path" extra.
 */
public class CustomGalleryActivity extends Activity {

	/**
	 * Grid positions are indices into this list, so it must not change after findImages has filled
	 * it.
	 */
	private final ArrayList<CustomGallery> items = new ArrayList<CustomGallery>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);

		// The launching intent must carry this array, and an entry only counts when it equals a
		// file's absolute path exactly.
		List<String> picked = Arrays.asList(getIntent().getStringArrayExtra(
				GalleryWallpaperSettings.FOLDER_KEY));
		findImages(Environment.getExternalStorageDirectory(), picked);

		adapter = new BaseAdapter() {
			public int getCount() {
				return items.size();
			}

			public Object getItem(int position) {
				return items.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView view = (ImageView) convertView;
				if (view == null) {
					view = new ImageView(CustomGalleryActivity.this);
					// Three cells per row: on a 1080-pixel-wide screen each cell is 360 by 360,
					// with 8 pixels of padding left for the frame.
					int size = getResources().getDisplayMetrics().widthPixels / 3;
					view.setLayoutParams(new AbsListView.LayoutParams(size, size));
					view.setScaleType(ImageView.ScaleType.CENTER_CROP);
					view.setCropToPadding(true);
					view.setPadding(8, 8, 8, 8);
				}
				CustomGallery item = items.get(position);
				// a tap redraws the grid; a view that already shows this photo keeps its thumbnail
				if (view.getTag() != item) {
					// This decodes on the UI thread each time a view is bound to a different
					// photo.
					view.setImageBitmap(thumbnail(item.sdcardPath));
					view.setTag(item);
				}
				// a picked photo is framed in blue
				view.setBackgroundColor(item.isSelected ? Color.BLUE : Color.TRANSPARENT);
				return view;
			}
		};
		GridView grid = findViewById(R.id.gridGallery);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				items.get(position).isSelected = !items.get(position).isSelected;
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.btnGalleryOk).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishWithSelection();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finishWithSelection();
	}

	/**
	 * Hands back the picked paths; with nothing picked there is no "path", so the settings keep
	 * their old selection.
	 */
	private void finishWithSelection() {
		StringBuilder paths = new StringBuilder();
		for (CustomGallery item : items) {
			if (item.isSelected) {
				// Paths join in list order, not tap order: picking b and then a still gives "a,b".
				paths.append(paths.length() == 0 ? "" : ",").append(item.sdcardPath);
			}
		}
		Intent data = new Intent();
		if (paths.length() > 0) {
			data.putExtra("path", paths.toString());
		}
		setResult(RESULT_OK, data);
		finish();
	}

	private void findImages(File dir, List<String> picked) {
		// listFiles gives null for a directory it cannot read, and that directory is then skipped.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		// File sorts by pathname, so at the storage root DCIM comes before Pictures, and both come
		// before c.jpeg because upper case sorts before lower case.
		Arrays.sort(files);
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				findImages(file, picked);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				CustomGallery item = new CustomGallery();
				item.sdcardPath = file.getAbsolutePath();
				item.isSelected = picked.contains(item.sdcardPath);
				items.add(item);
			}
		}
	}

	// decodes a small copy of the photo, about 200 pixels on its longer side
	private Bitmap thumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// For a 4000 by 3000 photo the ratio is 4000 / 200 = 20. Anything under 400 pixels on its
		// longer side gives 1 and decodes at full size.
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 200);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
