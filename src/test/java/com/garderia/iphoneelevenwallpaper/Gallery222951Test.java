/*
 * Drives the wallpaper gallery end to end under Robolectric on a 360x640 dp xxhdpi screen. Each
 * test starts from the home page, follows its app link into the gallery, then checks one area: the
 * thumbnail grid and its cache, the viewer, set-as and share from the context menu, or the storage
 * permission flow. A fake MediaStore provider records inserted file paths, so a set-as intent's
 * URI can be traced back to the exported copy. TextureLimits is reset after each test, since a
 * limit set by one test would otherwise shrink another's photo.
 */
package com.garderia.iphoneelevenwallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * xxhdpi is density 3, so the default screen is 1080x1920 pixels, the size the grid's numbers
 * below are worked from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Gallery222951Test {
    /**
     * The asset folder holding the gallery's photos and thumbnails; the helpers append file names
     * such as wallpaper_01.jpg and wallpaper_01_thumb.jpg.
     */
    private static final String FOLDER = "Gallery222951/gallery_1052599_611001_222951/";
    /**
     * The expected centre colours of the three photos, RGB without alpha, in the order of the
     * photo list.
     */
    private static final int[] COLORS = {0xC62828, 0x2E7D32, 0x1565C0};

    private Gallery222951 gallery;
    private RecyclerView recycler;
    /**
     * Registered under the MediaStore authority; its paths list is read back to find which file a
     * content URI's id names.
     */
    private LegacyMediaStore mediaStore;

    @Before
    public void startGalleryFromStartPage() {
        // thumbnails load on the calling thread and reach their views at the next idle
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Set up before any activity starts, so every MediaStore call the gallery makes reaches
        // this fake.
        mediaStore = Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        Html158537 home = Robolectric.buildActivity(Html158537.class).setup().get();
        // Reaches the gallery the way the home page's link does, then starts the gallery from the
        // intent that link produced.
        shadowOf(home.webView).getWebViewClient().shouldOverrideUrlLoading(home.webView, "andromo://Gallery222951");
        gallery = Robolectric.buildActivity(Gallery222951.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Runs posted main-thread work, including each thumbnail task's onPostExecute, so the grid
        // holds its pictures before any test looks.
        shadowOf(Looper.getMainLooper()).idle();
        recycler = (RecyclerView) gallery.findViewById(R.id.recycler);
    }

    @After
    public void resetTextureLimits() {
        // Static state outlives the activity, so the 100 px limits of
        // viewerDecodesWithinRecordedTextureLimits would otherwise carry into later tests.
        TextureLimits.maxWidth = 0;
        TextureLimits.maxHeight = 0;
    }

    @Test
    public void showsEveryThumbnailInGridAndRebindsFromCache() {
        assertEquals("Wallpapers", gallery.getSupportActionBar().getTitle());
        // 1080 px wide: a third of the shorter side is 360, so 3 columns of 360
        assertEquals(3, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        // Three photos fit in one row of three, so every cell is laid out as a child.
        assertEquals(3, recycler.getChildCount());
        for (int i = 0; i < COLORS.length; i++) {
            ImageView thumbnail = (ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail);
            // Each thumbnail's width equals one column: 1080 / 3 = 360.
            assertEquals(360, thumbnail.getLayoutParams().width);
            // Each cell shows its own photo's colour, so the cells follow the photo list's order.
            assertColor(COLORS[i], ((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
        }
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(0);
        ImageView thumbnail = (ImageView) holder.itemView.findViewById(R.id.thumbnail);
        BitmapDrawable loaded = (BitmapDrawable) thumbnail.getDrawable();
        // Clears the picture so the rebind below has to supply it again.
        thumbnail.setImageDrawable(null);
        gallery.photoAdapter.onBindViewHolder(holder, 0);
        // The same drawable object, not an equal one: a fresh decode would make a new drawable, so
        // this came from the cache.
        assertSame(loaded, thumbnail.getDrawable());
        // A cache hit leaves no tag, so no pending ImageLoadTask can match this view and replace
        // its picture.
        assertNull(thumbnail.getTag());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-xxhdpi")
    public void widthNotAMultipleOfTheColumnAddsAColumn() {
        // 1920 / 360 = 5.33 columns: 6 columns of 320
        assertEquals(6, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        // Each column gets 1920 / 6 = 320 px.
        assertEquals(320, recycler.getChildAt(0).findViewById(R.id.thumbnail).getLayoutParams().width);
    }

    @Test
    public void loadedThumbnailSkipsViewRecycledForAnotherRow() {
        // A bare view stands for a recycled cell whose tag now names another row's thumbnail.
        ImageView view = new ImageView(gallery);
        view.setTag(FOLDER + "wallpaper_02_thumb.jpg");
        // Decodes at once on this thread because of the overridden executor; only onPostExecute
        // waits for the idle below.
        new ImageLoadTask(view, FOLDER + "wallpaper_01_thumb.jpg").execute();
        shadowOf(Looper.getMainLooper()).idle();
        // The tag names wallpaper_02, not this task's asset, so the decoded picture is not set,
        // though it is still cached.
        assertNull(view.getDrawable());
    }

    @Test
    public void tapOpensViewerWithThatFullSizePhoto() {
        // The second cell, so the viewer should open index 1.
        recycler.getChildAt(1).performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("index_position", -1));
        Gallery222951_Content viewer = Robolectric.buildActivity(Gallery222951_Content.class, intent).setup().get();
        assertEquals("Wallpapers", viewer.getSupportActionBar().getTitle());
        Bitmap photo = ((BitmapDrawable) viewer.photoView.getDrawable()).getBitmap();
        // With no limits recorded, the photo decodes at its full width, 270 px.
        assertEquals(270, photo.getWidth());
        assertColor(COLORS[1], photo);
    }

    @Test
    public void viewerDecodesWithinRecordedTextureLimits() {
        // Any limit below the photo's size forces sampling: 270 px wide needs a sample size of at
        // least 4, since 270 / 2 = 135 is still over 100.
        TextureLimits.maxWidth = 100;
        TextureLimits.maxHeight = 100;
        Intent intent = new Intent(gallery, Gallery222951_Content.class).putExtra("index_position", 2);
        Gallery222951_Content viewer = Robolectric.buildActivity(Gallery222951_Content.class, intent).setup().get();
        Bitmap photo = ((BitmapDrawable) viewer.photoView.getDrawable()).getBitmap();
        // Both sides must fit, since decodePhoto doubles the sample size until width and height
        // are each within their limit.
        assertTrue(photo.getWidth() <= 100 && photo.getHeight() <= 100);
        // Subsampling keeps the centre colour, which shows the right photo, index 2, was decoded.
        assertColor(COLORS[2], photo);
    }

    @Test
    public void setAsWallpaperCopiesPhotoAndStartsChooser() throws IOException {
        // Granted up front so set-as goes straight to copying the photo, without a permission
        // request.
        shadowOf(gallery).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ContextMenuBuilder menu = contextMenu(1);
        // The tests pick these entries by position: item 0 is set-as and item 1 is share.
        assertEquals("Set as wallpaper", menu.getItem(0).getTitle());
        assertEquals("Share", menu.getItem(1).getTitle());
        gallery.onContextItemSelected(menu.getItem(0));
        // The first copy gets the plain name.
        assertSetAsStarted("wallpaper.jpg", 1);
        gallery.onContextItemSelected(menu.getItem(0));
        // A second set-as of the same photo finds that name taken and writes wallpaper1.jpg beside
        // it.
        assertSetAsStarted("wallpaper1.jpg", 1);
    }

    @Test
    public void setAsWallpaperAsksForStorageFirst() throws IOException {
        MenuItem setItem = contextMenu(0).getItem(0);
        gallery.onContextItemSelected(setItem);
        // Without the permission, the action requests it with code 2, which the result below has
        // to echo.
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        gallery.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        // A denial writes no copy and starts no chooser.
        assertFalse(exported("wallpaper.jpg").exists());
        assertNull(nextChooser());

        // when Android asks for a rationale, the dialog's OK makes the request
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // Kept to show that the next tap shows the rationale dialog instead of requesting again.
        ShadowActivity.PermissionsRequest denied = shadowOf(gallery).getLastRequestedPermission();
        gallery.onContextItemSelected(setItem);
        // The same request object, so the tap requested nothing and only showed the dialog.
        assertSame(denied, shadowOf(gallery).getLastRequestedPermission());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button click, where the new request is made.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's OK made a new request with the same code 2.
        assertNotSame(denied, shadowOf(gallery).getLastRequestedPermission());
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        shadowOf(gallery).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gallery.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The granted result resumes the action for photo 0, whose menu item started it.
        assertSetAsStarted("wallpaper.jpg", 0);
    }

    @Test
    public void setAsWallpaperWithoutChooserAppSetsItDirectly() {
        shadowOf(gallery).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // From here startActivity throws when no installed activity resolves the intent, so the
        // set-as chooser cannot start and the wallpaper is set through WallpaperManager instead.
        shadowOf(gallery.getApplication()).checkActivities(true);
        gallery.onContextItemSelected(contextMenu(2).getItem(0));
        // The system wallpaper now holds photo 2's pixels.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertColor(COLORS[2], wallpaper);
        // No toast yet; success is only announced once the wallpaper-changed broadcast arrives.
        assertNull(ShadowToast.getLatestToast());
        // Sends the broadcast the system sends after a change; the receiver runs at the idle
        // below.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareStreamsThePhotoFromTheAssetProvider() throws IOException {
        gallery.onContextItemSelected(contextMenu(0).getItem(1));
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        // The chooser wraps the real SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The streamed bytes equal the asset's own, so the provider serves the asset unchanged.
        assertArrayEquals(readAll(gallery.getAssets().open(FOLDER + "wallpaper_01.jpg")),
                readAll(gallery.getContentResolver().openInputStream(stream)));
        try {
            // A path naming no asset reaches the caller as FileNotFoundException, which
            // FileAssetProvider turns every IOException into.
            gallery.getContentResolver().openInputStream(Uri.withAppendedPath(stream, "missing.jpg"));
            throw new AssertionError("a URI naming no asset opened");
        } catch (FileNotFoundException expected) {
        }
    }

    /**
     * Builds the context menu a long press on the cell would show, without performing a long
     * press.
     */
    private ContextMenuBuilder contextMenu(int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
        recycler.getChildAt(position).createContextMenu(menu);
        return menu;
    }

    /**
     * Where set-as copies photos: a subfolder of the shared Pictures directory.
     */
    private File exported(String name) {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(new File(pictures, "Wallpaper for iPhone 11"), name);
    }

    /**
     * Checks one set-as run: a chooser started, the copy holds the photo's exact bytes, and the
     * ATTACH_DATA URI's id maps back to the copy's path in the fake MediaStore.
     */
    private void assertSetAsStarted(String copy, int photoIndex) throws IOException {
        Intent chooser = nextChooser();
        // Assets are numbered from 1, so photoIndex 1 reads wallpaper_02.jpg.
        assertArrayEquals(readAll(gallery.getAssets().open(FOLDER + "wallpaper_0" + (photoIndex + 1) + ".jpg")),
                readAll(new FileInputStream(exported(copy))));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(exported(copy).getAbsolutePath(),
                mediaStore.paths.get((int) ContentUris.parseId(attach.getData()) - 1));
    }

    /** Skips the permission controller's intents that Robolectric records beside the app's own. */
    private Intent nextChooser() {
        Intent intent;
        do {
            intent = shadowOf(gallery).getNextStartedActivity();
        } while (intent != null && !Intent.ACTION_CHOOSER.equals(intent.getAction()));
        return intent;
    }

    /**
     * The MediaStore of a device on which the app keeps legacy storage, where a row is keyed by
     * its file's path: Robolectric's MediaStore takes no path from an app.
     */
    public static final class LegacyMediaStore extends ContentProvider {
        /**
         * A row's id is its index here plus one; only insert adds to the list, and it adds a path
         * again even if it is already there.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes the caller's projection, and each row below holds one value, so the
            // projection has to name exactly one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            // args[0] is taken as the file path being looked up; a known path returns one row with
            // its id, and an unknown one returns an empty cursor.
            if (paths.contains(args[0])) {
                cursor.addRow(new Object[] {paths.indexOf(args[0]) + 1});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The first insert returns the URI with id 1, the same id query later reports for that
            // path.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void assertColor(int expected, Bitmap bitmap) {
        // Samples only the centre pixel, so edges changed by scaling or compression do not count.
        int actual = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Each channel may be off by up to 7, which leaves room for lossy JPEG encoding.
        assertTrue(String.format("#%06X is not #%06X", actual & 0xFFFFFF, expected),
                Math.abs(Color.red(actual) - Color.red(expected)) < 8
                        && Math.abs(Color.green(actual) - Color.green(expected)) < 8
                        && Math.abs(Color.blue(actual) - Color.blue(expected)) < 8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // Closes the stream it was given, even when a read fails.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream; only the n bytes just read are copied.
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
