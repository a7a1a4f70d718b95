/*
 * Reads image records from the Android MediaStore through the Context's ContentResolver: thumbnail
 * paths, the full image list, file Uris for chosen ids, EXIF rotation and thumbnail bitmaps. Each
 * query opens a cursor, reads the DATA or _ID columns and closes the cursor before returning. The
 * list and Uri queries run synchronously at call time and wrap the finished result in an
 * Observable, so subscribing does no further work. No state is kept besides the injected Context.
 */
package com.zalvono.sylibx.imagepicker.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import androidx.exifinterface.media.ExifInterface;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class MediaDatabaseHelper {
	private final Context mContext;

	@Inject
	public MediaDatabaseHelper(Context context) {
		mContext = context;
	}

	/**
	 *
	 * @param imageId the image id in mediaStore
	 * @return thumb image url. null if no thumb image
	 */
	public String getThumbUri(long imageId)
	{	
		int fileId;
		String uri = null;
		String [] projection = { MediaStore.Images.Thumbnails.DATA };
		// Looks up the thumbnail row whose IMAGE_ID matches; only the first row's DATA path is
		// used, and a null cursor or no rows leaves the result null.
		Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, 
				MediaStore.Images.Thumbnails.IMAGE_ID + " = ?",
				new String[]{String.valueOf(imageId)}, null);
		
		if (cursor != null)
		{
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				
				fileId = cursor.getColumnIndexOrThrow(projection[0]);
				uri =cursor.getString(fileId);
			}
			cursor.close();
		}
		return uri;
	}

	/**
	 * Newest first by the datetaken column; shared by the list and Uri queries, so Uris come back
	 * in this order rather than the order of the requested ids.
	 */
	private static final String SORT_ORDER = "datetaken DESC";

	/**
	 * Get all images from MediaStore.
	 *
	 * @return observable emitting the images, newest first
	 */
	public Observable<List<MediaStoreImage>> getMediaStoreImages() {
		List<MediaStoreImage> list = new ArrayList<>();
		String[] projection = {MediaStore.Images.Media._ID , MediaStore.Images.Media.DATA};

		Cursor cursor =
				mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						projection, null, null, SORT_ORDER);
		try {
			// Ensure the cursor is not null
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Get the field values
					final int idCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
					final int pathCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					long id = cursor.getLong(idCol);
					String imagePath = cursor.getString(pathCol);
					// One MediaStoreImage per row, with its thumbnail rotation left unset.
					MediaStoreImage image = new MediaStoreImage(id, imagePath);
					list.add(image);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return Observable.just(list);
	}

	public Observable<ArrayList<Uri>> getMediaStoreImageUris(final List<Long> imageIds) {
		final ArrayList<Uri> results = new ArrayList<>();
		// An empty id list would produce an invalid "IN ()" clause
		if (imageIds.isEmpty()) {
			return Observable.just(results);
		}
		final String QUERY_COLUMNS[] = new String[] { MediaStore.Images.Media.DATA };
		// Builds one placeholder per id, e.g. ids [5, 9] give args ["5", "9"] and, once the
		// trailing comma is removed, the clause "_id IN (?,?) ".
		StringBuilder where = new StringBuilder();
		where.append(MediaStore.Images.Media._ID + " " + "IN (");
		String[] imageIdArgs = new String[imageIds.size()];
		for (int i = 0; i < imageIds.size(); i++) {
			imageIdArgs[i] = String.valueOf(imageIds.get(i));
			where.append("?,");
		}
		where.deleteCharAt(where.lastIndexOf(",")).append(") ");
		Cursor cursor = mContext.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				QUERY_COLUMNS,
				where.toString(),
				imageIdArgs,
				SORT_ORDER);

		try {
			// Ensure the cursor is not null
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Get the field values
					final int pathCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					String imagePath = cursor.getString(pathCol);
					// Turns the stored file path into a file-scheme Uri; ids with no matching row
					// add nothing, so the list can be shorter than imageIds.
					results.add(Uri.fromFile(new File(imagePath)));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return Observable.just(results);
	}

	/**
	 * get rotation of image
	 *
	 * @param imageId: image id
	 * @return rotation of the image.
	 */
	public int getImageRotation(long imageId)
	{
		// Stays 0 when there is no matching row, when reading EXIF throws IOException, or when the
		// orientation tag is missing or holds a value other than the four handled cases.
		int rotation = 0;

		String [] projection = {MediaStore.Images.Media.DATA};

		Cursor cursor = mContext.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection,
				MediaStore.Images.Media._ID + "=?",
				new String[]{String.valueOf(imageId)},
				null);

		if (cursor != null)
		{
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				// Column 0 is DATA, the only projected column, i.e. the file path that
				// ExifInterface reads.
				String dataPath = cursor.getString(0);

				ExifInterface ei;
				try
				{
					ei = new ExifInterface(dataPath);
					int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

					switch(orientation)
					{
						case ExifInterface.ORIENTATION_NORMAL:
							rotation = 0;
							break;
						case ExifInterface.ORIENTATION_ROTATE_90:
							rotation = 90;
							break;
						case ExifInterface.ORIENTATION_ROTATE_180:
							rotation = 180;
							break;
						case ExifInterface.ORIENTATION_ROTATE_270:
							rotation = 270;
							break;
					}
				}
				catch(IOException e) {}
			}
			cursor.close();
		}
		return rotation;
	}

	public Bitmap getThumbnail(long imageId)
	{	
		// Asks MediaStore for the MINI_KIND thumbnail of the image, with no decoding options.
		return MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), imageId,
				MediaStore.Images.Thumbnails.MINI_KIND, null);
	}
}
