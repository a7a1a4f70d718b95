/*
 * Holds one MediaStore image id and its file path, plus a thumbnail rotation that starts unset;
 * setThumbRotation stores the angle and sets the flag, so callers can tell a stored 0 from no
 * value.
 */
package com.zalvono.sylibx.imagepicker.data;

public class MediaStoreImage {
	private long imageId;
	private String imageUrl;

	private int thumbRotation;
	private boolean isSetThumbRotation; 

	public MediaStoreImage(long imageId, String imageUrl)
	{
		this.imageId = imageId;
		this.imageUrl = imageUrl;
		
		isSetThumbRotation = false;
	}

	public long getImageId()
	{
		return imageId;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public void setThumbRotation(int thumbRotation)
	{
		this.thumbRotation = thumbRotation;
		
		isSetThumbRotation = true;
	}

	public int getThumbRotation()
	{
		return thumbRotation;
	}

	public boolean isSetThumbRotation()
	{
		return isSetThumbRotation;
	}
}
