/*
 * Checks three things in Utils under Robolectric: two-digit time text, the pixel sizes of the icon
 * and button bitmaps, and album-art lookup by track. The art test first looks up art with no
 * provider registered, then registers MediaStore under the authority "media" and looks up again,
 * so the order of those two steps matters. MediaStore answers every query with track 7 of album 3,
 * but serves an image file only for album "3".
 */
package com.pribeza.shortalarmp.deskclock;

import static com.pribeza.shortalarmp.deskclock.Fixture.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.pribeza.shortalarmp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

/** Utils' time text, bitmaps and album art. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /** A device's media store holding track 7 of album 3, whose art is a PNG. */
    public static class MediaStore extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * The row holds two values, so the asked projection must name exactly two columns or
         * addRow throws.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor tracks = new MatrixCursor(projection);
            tracks.addRow(new Object[] { 7, 3 });
            return tracks;
        }

        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            if (!uri.getLastPathSegment().equals("3")) {
                throw new FileNotFoundException(uri.toString());
            }
            try {
                // createTempFile already makes an empty file, so the copy needs REPLACE_EXISTING
                // or it would fail with FileAlreadyExistsException.
                File art = File.createTempFile("art", ".png");
                Files.copy(getContext().getResources().openRawResource(R.drawable.ic_launcher_alarmclock), art.toPath(),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                return ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (java.io.IOException e) {
                // openFile may throw only FileNotFoundException, so any copy or open failure is
                // rewrapped as one.
                throw new FileNotFoundException(e.toString());
            }
        }

        // A media store the app only reads.
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void timeTextAndBitmapsHaveTheirSizes() {
        // A single digit is padded with a leading zero, for example 5 becomes "05".
        assertEquals("05", Utils.transferTime(5));
        Bitmap icon = Utils.createIconBitmap(app().getDrawable(R.drawable.ic_launcher_alarmclock));
        assertEquals(80, icon.getWidth());
        assertEquals(80, icon.getHeight());
        Bitmap button = Utils.createButtonBitmap(app(), R.drawable.ic_indicator_on, Color.RED);
        assertEquals(32, button.getWidth());
        assertEquals(32, button.getHeight());
    }

    @Test
    public void albumArtOfAKnownTrackComesAtTheAskedSizeLessOne() {
        // With no media provider registered yet, the lookup yields null instead of failing.
        assertNull(Utils.getArtworkQuick(app(), 7, 50, 40));
        Robolectric.setupContentProvider(MediaStore.class, "media");
        Bitmap art = Utils.getArtworkQuick(app(), 7, 50, 40);
        // Asked for 50 by 40, the art comes back one pixel smaller each way: 49 by 39.
        assertEquals(49, art.getWidth());
        assertEquals(39, art.getHeight());
        // The album id from the query row is recorded as the first entry of the list.
        assertEquals("3", Utils.mAlbumartIDList.get(0));
        // A track other than 7 yields no art.
        assertNull(Utils.getArtworkQuick(app(), 8, 50, 40));
    }
}
