/*
 * Caches bitmaps decoded from app resources, keyed by resource id, behind one process-wide
 * instance from getInstance. getBitmap decodes on the first request for an id and reuses the
 * result afterwards. recycleBitmaps frees every cached bitmap and empties the map, so the next
 * request decodes again.
 */
package com.zenrador.clocknlock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BitmapManager {

	/**
	 * Shared instance made on the first getInstance call; later calls return it and ignore their
	 * context argument.
	 */
	public static BitmapManager manager = null;

	private Context mContext;
	
    // When false, getBitmap returns null
    private boolean mActive = true;

    // Decoded bitmaps cached by resource id
    public HashMap<Integer, Bitmap> mBitmaps = new HashMap<Integer, Bitmap>();

    private HashMap<Integer, Drawable> mDrawables = new HashMap<Integer, Drawable>();

    public HashMap<Integer, Bitmap> mRealBitmaps = new HashMap<Integer, Bitmap>();

	public BitmapManager(Context context)
	{
		mContext = context;
	}
	
	public static BitmapManager getInstance(Context context)
	{
		if(manager == null)
			manager = new BitmapManager(context);
			
		return manager;
	}
		

    /**
     * Decodes through the stored Context's resources only on a cache miss, so repeated calls for
     * one id return the same Bitmap object.
     */
    public Bitmap getBitmap(int resId)
    {
        Bitmap bmp = null;
        if(mActive)
        {
        	if(!mBitmaps.containsKey(resId))
        	{
        		mBitmaps.put(resId,BitmapFactory.decodeResource(mContext.getResources(), resId));
        	}
        	
        	bmp = mBitmaps.get(resId);
        	
        	// Decode again if the cached bitmap was recycled
        	if(bmp.isRecycled())
        	{
        		mBitmaps.put(resId,BitmapFactory.decodeResource(mContext.getResources(), resId));
        		bmp = mBitmaps.get(resId);
        	}
        	
        	
        }    	        
    	return bmp;
    }

	/**
	 * Returns a filtered, scaled copy and leaves orgmap untouched; sizes are multiplied then
	 * truncated, so 101x50 at scale 0.5 gives 50x25.
	 */
	public Bitmap getBitmap(float scale, Bitmap orgmap)
	{
		Bitmap newmap = null;
        if(mActive)
        {
			newmap = Bitmap.createScaledBitmap(orgmap,
				(int)(orgmap.getWidth() * scale), (int)(orgmap.getHeight() * scale), true);
		}
		
		return newmap;
	}

    /**
     * Recycles each cached bitmap not yet recycled, then clears the map so getBitmap will decode
     * fresh copies.
     */
    public void recycleBitmaps()
    {
		Set<Map.Entry<Integer, Bitmap>> s = mBitmaps.entrySet();
		
		Iterator<Map.Entry<Integer, Bitmap>> itr = s.iterator();

		while(itr.hasNext())
		{
			Map.Entry<Integer, Bitmap> e = itr.next();
			
			Bitmap bmp = e.getValue();
			if(!bmp.isRecycled())
				bmp.recycle();
		}
		
        mBitmaps.clear();
    }
}
