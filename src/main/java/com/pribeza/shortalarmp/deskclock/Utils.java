/*
 * Keeps up to four countdown end times in the "musicalarm" preferences under the keys "time" and
 * "time1" to "time3", where 0 means no end time is set. When a countdown ends, showEndPopup clears
 * the main slot, refreshes widgets, turns Wi-Fi and Bluetooth off according to saved flags, and
 * asks for music to stop. Other helpers draw drawables into bitmaps and load album art for a
 * MediaStore track id. The art lookup uses two static parallel lists that getMusicInfo refills on
 * each getArtworkQuick call.
 */
package com.pribeza.shortalarmp.deskclock;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class Utils {
	public static final String WIDGET_UPDATE = "com.pribeza.shortalarmp.widget_update";
	public static final String BROADCAST_CHANGE_SETTING = "com.pribeza.shortalarmp.changeSetting";
	/**
	 * Reused by every getArtworkQuick call, which rewrites inJustDecodeBounds and inSampleSize
	 * each time; the out sizes hold whatever the last decode produced.
	 */
	public static final BitmapFactory.Options sBitmapOptionsCache = new BitmapFactory.Options();
    public static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
    public static final int ICON_SIZE = 80;
    public static final int USE_COUNT = 5;
	
    /**
     * Parallel to mMusicIDList: index i holds the album id of the track at index i there. Both
     * lists are replaced together by getMusicInfo.
     */
    public static ArrayList<String> mAlbumartIDList;
	public static ArrayList<String> mMusicIDList;
	
	public static final boolean IS_GOOGLE = true;
	public static final String ADMIX_KEY = "4ll8uixb";
	
	/**
	 * Values below 10 get a leading zero, so 7 gives "07" and 12 gives "12".
	 */
	public static String transferTime(int aTime){
		String sTemp;
		if (aTime < 10) {
			sTemp = "0" + aTime;
		} else {
			sTemp = aTime + "";
		}
		return sTemp;
	}

	/**
	 * Because initEndTime writes 0, this returns false once the slot has been cleared.
	 */
	public static boolean isTimerPlayed(Context context) {
    	return getEndTime(context) != 0;
    }
	
	/**
	 * Slots 1 to 3 follow the same 0-means-unset rule, each under its own key.
	 */
	public static boolean isTimerPlayed1(Context context) {
    	return getEndTime1(context) != 0;
    }
	
	public static boolean isTimerPlayed2(Context context) {
    	return getEndTime2(context) != 0;
    }
	
	public static boolean isTimerPlayed3(Context context) {
    	return getEndTime3(context) != 0;
    }
	
	/**
	 * Only the "time" slot is cleared, before the widget broadcast, so any receiver that reads
	 * getEndTime sees 0. Slots 1 to 3 are left as they are.
	 */
	public static void showEndPopup(Context context){
		initEndTime(context);
		updateWidget(context);
		wifiOff(context);
		blueToothOff(context);
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The stop broadcast is sent only when AudioManager reports that music is active.
		if (am.isMusicActive())
		{
			Intent intent = new Intent(MusicButtonReceiver.KEY_STOP);
			context.sendBroadcast(intent);
		}
 }
	
	public static void wifiOff(Context context){
		//「WifiManager」クラスの取得
		WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// Defaults to false, so Wi-Fi is left on unless the "wifi" preference has been set to
		// true.
		boolean isWifiOff = context.getSharedPreferences("musicalarm", Context.MODE_PRIVATE).getBoolean("wifi", false);
		
		//設定されていれば Wifi を無効にする
		if(wifiMgr.isWifiEnabled() && isWifiOff) wifiMgr.setWifiEnabled(false);
	}
	
	public static void blueToothOff(Context context){
		//「BluetoothAdapter」クラスの取得
	    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	    // The "bluetooth" flag also defaults to false. getDefaultAdapter returns null on devices
	    // without Bluetooth, which is why the adapter is null-checked below.
	    boolean isBluetoothOff = context.getSharedPreferences("musicalarm", Context.MODE_PRIVATE).getBoolean("bluetooth", false);

	    //設定されていれば Bluetooth を無効にする
		if(bluetoothAdapter != null && bluetoothAdapter.isEnabled() && isBluetoothOff) bluetoothAdapter.disable();
	}
	
	public static long getEndTime(Context context){
		return context.getSharedPreferences("musicalarm", Context.MODE_PRIVATE).getLong("time", 0);
	}
	
	/**
	 * commit writes synchronously before returning, so a getEndTime call right after this one
	 * reads the new value.
	 */
	public static void setEndTime(Context context, long time){
		SharedPreferences settings = context.getSharedPreferences("musicalarm", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("time", time);
		editor.commit();
	}
	
	public static void initEndTime(Context context){
		SharedPreferences settings = context.getSharedPreferences("musicalarm", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("time", 0);
		editor.commit();
	}
	
	public static long getEndTime1(Context context){
		return context.getSharedPreferences("musicalarm", Context.MODE_PRIVATE).getLong("time1", 0);
	}
	
	public static void setEndTime1(Context context, long time){
		SharedPreferences settings = context.getSharedPreferences("musicalarm", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("time1", time);
		editor.commit();
	}
	
	public static void initEndTime1(Context context){
		SharedPreferences settings = context.getSharedPreferences("musicalarm", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("time1", 0);
		editor.commit();
	}
	
	public static long getEndTime2(Context context){
		return context.getSharedPreferences("musicalarm", Context.MODE_PRIVATE).getLong("time2", 0);
	}
	
	public static void setEndTime2(Context context, long time){
		SharedPreferences settings = context.getSharedPreferences("musicalarm", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("time2", time);
		editor.commit();
	}
	
	public static void initEndTime2(Context context){
		SharedPreferences settings = context.getSharedPreferences("musicalarm", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("time2", 0);
		editor.commit();
	}
	
	public static long getEndTime3(Context context){
		return context.getSharedPreferences("musicalarm", Context.MODE_PRIVATE).getLong("time3", 0);
	}
	
	public static void setEndTime3(Context context, long time){
		SharedPreferences settings = context.getSharedPreferences("musicalarm", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("time3", time);
		editor.commit();
	}
	
	public static void initEndTime3(Context context){
		SharedPreferences settings = context.getSharedPreferences("musicalarm", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("time3", 0);
		editor.commit();
	}
	
	public static void updateWidget(Context context){
		Intent updateIntent = new Intent(WIDGET_UPDATE);
		context.sendBroadcast(updateIntent);
	}
	
    /**
     * Draws the drawable stretched into a fixed 80x80 ARGB bitmap, whatever its intrinsic size.
     */
    public static Bitmap createIconBitmap(Drawable aDrawable){
    	Bitmap sBitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas sCanvas = new Canvas(sBitmap);

        aDrawable.setBounds(0, 0, ICON_SIZE, ICON_SIZE);
        aDrawable.draw(sCanvas);
    	return sBitmap;
    }
	
    /**
     * SRC_ATOP paints the color only over the drawable's non-transparent pixels. The bitmap takes
     * the drawable's minimum size, and createBitmap throws if either side is 0.
     */
    public static Bitmap createButtonBitmap(Context context, int id, int color){
		Drawable sDrawable = context.getResources().getDrawable(id);
    	sDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    	int sW = sDrawable.getMinimumWidth();
    	int sH = sDrawable.getMinimumHeight();
		Bitmap sBitmap = Bitmap.createBitmap(sW, sH, Bitmap.Config.ARGB_8888);
        Canvas sCanvas = new Canvas(sBitmap);

        sDrawable.setBounds(0, 0, sW, sH);
        sDrawable.draw(sCanvas);
    	return sBitmap;
    }
    
    public static Bitmap getArtworkQuick(Context context, long id, int w, int h) {
        // The output is one pixel smaller on each side than requested: asking for 100x100 returns
        // 99x99.
        w -= 1; h -= 1;
        long album_id = 0;
        // Rescans the whole external audio table on every call to rebuild the lookup lists.
        getMusicInfo(context);
        
        //リストが空の場合はnullを返す
        if(mMusicIDList == null || mMusicIDList.size() == 0) return null;
        //該当する曲が見つからない場合はalbum_id 0のまま検索する
        for(String musicID : mMusicIDList){
        	if(musicID.equals(String.valueOf(id))){
        		// indexOf finds the first matching entry, which is at the same index as its album
        		// id in the parallel list.
        		album_id = Long.valueOf(mAlbumartIDList.get(mMusicIDList.indexOf(musicID)));
        		break;
        	}
        }
        ContentResolver res = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
        if (uri != null) {
            ParcelFileDescriptor fd = null;
            try {
                fd = res.openFileDescriptor(uri, "r");
                int sampleSize = 1;
                // The first pass reads only the image dimensions, without allocating pixels.
                sBitmapOptionsCache.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(
                        fd.getFileDescriptor(), null, sBitmapOptionsCache);
                int nextWidth = sBitmapOptionsCache.outWidth >> 1;
                int nextHeight = sBitmapOptionsCache.outHeight >> 1;
                // Halves until either side would fall to the target or below, so the decoded image
                // is never smaller than the target. For a 1000x1000 image with a 99x99 target,
                // next goes 500, 250, 125, 62, and sampleSize ends at 8, which decodes to about
                // 125x125.
                while (nextWidth>w && nextHeight>h) {
                    sampleSize <<= 1;
                    nextWidth >>= 1;
                    nextHeight >>= 1;
                }

                sBitmapOptionsCache.inSampleSize = sampleSize;
                sBitmapOptionsCache.inJustDecodeBounds = false;
                Bitmap b = BitmapFactory.decodeFileDescriptor(
                        fd.getFileDescriptor(), null, sBitmapOptionsCache);

                if (b != null) {
                    // After the full decode, outWidth and outHeight give the sampled size. Any
                    // mismatch is scaled exactly to w by h with filtering, and the larger bitmap
                    // is recycled.
                    if (sBitmapOptionsCache.outWidth != w || sBitmapOptionsCache.outHeight != h) {
                        Bitmap tmp = Bitmap.createScaledBitmap(b, w, h, true);
                        b.recycle();
                        b = tmp;
                    }
                }
                return b;
            } catch (FileNotFoundException e) {
            } finally {
                // The finally block closes the descriptor even after the successful return above.
                try {
                    if (fd != null)
                        fd.close();
                } catch (IOException e) {
                }
            }
        }
        
        return null;
    }
    
	/**
	 * Queries every external audio row, with no filter or sort, reading both ids as strings. The
	 * lists are always replaced, so a null or empty cursor leaves them empty.
	 */
	public static void getMusicInfo(Context context){
		String where = null;
		//条件なし
		String[] selectionArgs = null;
		String sortOrder = null;
		String[] proj = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID};
		mMusicIDList = new ArrayList<String>();
		mAlbumartIDList = new ArrayList<String>();
		//項目の取得
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, where, selectionArgs, sortOrder);
	
		if(null != cursor && cursor.moveToFirst()){
			//各項目のカラム位置を取得
			int musicIDCol = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
			int albumIDCol = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
	
			//カーソルから一行ずつ読み出しリストに追加
			do{
				String musicID = cursor.getString(musicIDCol);
				String albumID = cursor.getString(albumIDCol);
				mMusicIDList.add(musicID);
				mAlbumartIDList.add(albumID);
			} while(cursor.moveToNext());
		}
		// The cursor is closed whether or not any rows were read.
		if(null != cursor) cursor.close();
	}
	
}
