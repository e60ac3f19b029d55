/*
 * Shows the gallery's photos as a grid of asset thumbnails, opens a viewer activity when one is
 * tapped, and offers a long-press menu to set a photo as wallpaper or share it. onCreate sizes
 * square columns from the display and builds PhotoGridAdapter, whose view holders send taps to
 * openPhotoViewer and build context menus. onContextItemSelected dispatches the menu choice by
 * group id. The wallpaper choice stores the item in pendingItemIndex and may wait for a storage
 * permission result before setAsWallpaper runs. setAsWallpaper either streams the asset to
 * WallpaperManager or exports it and opens a "set as" chooser. The wallpaperPending flag is shared
 * with WallpaperChangeReceiver, which onCreate registers and onDestroy unregisters.
 */
package com.garderia.iphoneelevenwallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Activity that shows the photo index as a grid of thumbnails in a
 * RecyclerView, with context menu actions to set a photo as wallpaper
 * or to share it.
 */
public class Gallery222951 extends AndromoActivity implements PhotoClickListener {
    
    /** This class implements the recycler view adapter used
     * to display thumbnails in the photo index view.
     */
    public static final class PhotoGridAdapter extends RecyclerView.Adapter {

        /**
         * Shared loader from ImageLoader.getInstance; onBindViewHolder asks it for a cached
         * thumbnail and passes a load task for it to use.
         */
        private ImageLoader imageCache = null;
        Resources resources;
        /**
         * Holds the thumbnail file names. The full-size names come from a separate array read in
         * getPhotoAssetPath, and both arrays are indexed by the same position.
         */
        int photoFilesArrayId = R.array.Gallery222951_photo_index_files;
        String[] photoFiles;
        
        /**
         * Side length in pixels of each square thumbnail; onCreate passes in its computed
         * columnWidth.
         */
        private int thumbnailSize;
        
        private final LayoutInflater inflater;
        private PhotoClickListener clickListener;
        
        /** Static class that handles a photo item in the recycler view, along with
         * its associated click/long-click listener support.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            /**
             * Stays null when the inflated layout has no thumbnail view, and both the constructor
             * and onBindViewHolder check for that.
             */
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;
            
            /**
             * Save the click listener and create a handler for a layout
             * containing a single small thumbnail.
             * 
             * @param itemView the layout for the selected item 
             * @param tbSize the width and height of the thumbnail
             * @param clickListener the listener that handles clicks on the item
             */
            public PhotoViewHolder(View itemView, int tbSize, PhotoClickListener clickListener) {
                super(itemView);
                
                this.clickListener = clickListener;
                
                itemView.setOnClickListener(this);
                
                // The two flags are static fields of the enclosing activity. The menu listener is
                // attached only when at least one action exists, so a long press never opens a
                // menu with nothing but a header.
                if (wallpaperEnabled || shareEnabled) {
                	itemView.setOnCreateContextMenuListener(this);
                }
                
                thumbnail = itemView.findViewById(R.id.thumbnail);
                
                if (thumbnail != null) {
                	// Makes the thumbnail a square of tbSize by tbSize pixels, so each image fills
                	// exactly one grid column.
                	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tbSize, tbSize);
                	thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // The position is read at click time rather than bind time, so it reflects the
                    // item's current place in the adapter.
                    int position = getAdapterPosition();
                    clickListener.openPhotoViewer(position);
                }
            }
            
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            	int position = getAdapterPosition();
            	menu.setHeaderTitle(R.string.photo_context_menu_title);
            	if (wallpaperEnabled) {
            		// The item id carries the adapter position and the group id carries the
            		// action: 1 for wallpaper, 3 for share. onContextItemSelected reads both
            		// values back.
            		menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
            	}
            	if (shareEnabled) {
            		menu.add(3, position, 0, R.string.photo_context_menu_share);
            	}
            }
            
        }

        /**
         * Store the adapter context and click listener.  Also save the
         * list of photo resources in a string array.
         * 
         * @param context adapter context used to create view
         * @param thumbnailSize the width and height of each thumbnail
         * @param clickListener click listener for handling events
         */
        public PhotoGridAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageLoader.getInstance(context);
            resources = context.getResources();
            // Read once at construction; getItemCount and every bind depend on this array's length
            // and order.
            photoFiles = resources.getStringArray(photoFilesArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            PhotoViewHolder vh = (PhotoViewHolder) viewHolder;
            if (vh != null && vh.thumbnail != null) {
                // This folder prefix must match the one in getPhotoAssetPath. The thumbnail array
                // and the full-size array are indexed by the same position, so both must list
                // photos in the same order and length.
                String fileName = "Gallery222951/gallery_1052599_611001_222951/" + photoFiles[position];
                ImageLoadTask task = new ImageLoadTask(vh.thumbnail, fileName);
                vh.thumbnail.setTag(fileName);
                BitmapDrawable drawable = imageCache.loadThumbnail(fileName, task);
                if (drawable != null) {
                    vh.thumbnail.setImageDrawable(drawable);
                    vh.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Passes false for attachToRoot because RecyclerView attaches item views itself; the
            // parent is supplied only so layout params are resolved.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
            return new PhotoViewHolder(v, thumbnailSize, clickListener);
        }
        
    }
    
    /**
     * Set to 2 before a storage permission request, and matched by case 2 in
     * onRequestPermissionsResult.
     */
    int permissionRequestCode;
    /**
     * Carries the chosen photo position across the permission dialog, so setAsWallpaper can still
     * find it once permission is granted.
     */
    private int pendingItemIndex;
    /**
     * The value -1 means the layout id has not been read yet, so onCreate reads LayoutPreferences
     * only once per instance.
     */
    int cachedLayoutId = -1;
    
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoGridAdapter photoAdapter;
    
    private int lastIndex = -1;
    
    /**
     * These flags are evaluated once when the class loads. They are static so the static nested
     * view holder can read them.
     */
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private static boolean shareEnabled = true;
    
    /**
     * Set to true only just before a direct WallpaperManager.setStream call.
     * WallpaperChangeReceiver uses it to decide whether to show the success toast.
     */
    private boolean wallpaperPending = false;
    
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    
    private int columnWidth = 0;
    private int spanCount = 0;
    
    private static AndromoActivity.ConsentHelper consentHelper = new AndromoActivity.ConsentHelper();
    
    /**
     * Fixed at 1 here, so onCreate always builds a GridLayoutManager and adds grid spacing.
     */
    private int layoutType = 1;  // 0 = list, 1 = grid
    
    private Uri exportPhotoUri(int photoIndex, boolean forWallpaper) {
        String photoFile = getPhotoAssetPath(photoIndex);
        if (photoFile != "") {
            Uri assetUri = Uri.parse(photoFile);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                String extension = fileName.substring(fileName.lastIndexOf("."));
                if (forWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }
                File dstDir;
                // API level 8 added getExternalStoragePublicDirectory; on earlier levels the same
                // Pictures path is built from the external storage root.
                if (Build.VERSION.SDK_INT >= 8) {
                    dstDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpaper for iPhone 11");
                } else {
                    // older version, manually construct path
                    dstDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpaper for iPhone 11");
                }
                if (!dstDir.exists()) {
                    dstDir.mkdirs();
                }
                String dstPath = dstDir.getAbsolutePath();
                if (dstPath != null) {
                    dstPath = uniqueFileUrl(dstPath, fileName, extension);
                }
                Uri dstUri = null;
                File dstFile = null;
                if (dstPath != null) {
                    dstUri = Uri.parse(dstPath);
                    if (dstUri != null) {
                        dstFile = new File(dstUri.getPath());
                    }
                }
                if (dstFile != null) {
                    try {
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // package. Otherwise it throws FileNotFoundException, which the
                        // IOException handler catches.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(photoFile);
                        copyAssetToFile(afd, dstFile);
                        // let the media scanner pick up the new file
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dstUri);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return dstUri;
            }
        }
        return null;
    } 
    
    /**
    * Create a unique URL from a path/fileName/extension combination.
    *
    * The method checks the path to be sure a file with that name does
    * not already exist.  If it does, then it adds an incrementing integer
    * to it "fileNameN.extension" and retries.
    *
    * @param path the absolute path for the file.
    * @param fileName the file name part (without the final ".xyz" extension).
    * @param extension the file extension (i.e., ".xyz").
    * @return String containing the file:// URL of the unique file name.
    */

    private static String uniqueFileUrl(String path, String fileName, String extension) {
        // Counts up from 1 until a free name is found. If wallpaper.jpg exists, the method tries
        // wallpaper1.jpg, then wallpaper2.jpg, and so on. Names are only tested for existence, not
        // reserved.
        int appendix = 0;
        String newFile = fileName + extension;
        File tester = new File(path, newFile);
        while (tester.exists()) {
            newFile = fileName + (++appendix) + extension;
            tester = new File(path, newFile);
        }
        return "file://" + path + File.separator + newFile;
    }

    /** Copies the contents of an asset to the given file. */
    private static void copyAssetToFile(AssetFileDescriptor descriptor, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            // Copies in 8 KB chunks; each write uses the byte count actually read, so the last
            // partial chunk is written without padding.
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(descriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output stream flushes its remaining bytes to the file. Without
            // it, up to one buffer of data could be lost.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
    
    /** This class implements the logic for the broadcast receiver that
     * is triggered when the system wallpaper has been updated.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Shows the toast only for wallpaper changes that follow a direct setStream call from
            // this activity. Changes made from the chooser or by other apps show nothing. Clearing
            // the flag limits each request to one toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
    
    /**
     * Returns the asset-relative path of a full-size photo, or an empty string when that array
     * entry is blank; callers test for that empty value. The index comes from thumbnail positions,
     * so it must also be in range for this array.
     */
    private String getPhotoAssetPath(int photoIndex) {
        int fileNamesArrayId = R.array.Gallery222951_photo_files;
        Resources resources = getResources();
        String[] photoFiles = resources.getStringArray(fileNamesArrayId);
        if (!photoFiles[photoIndex].equals("")) {
            return "Gallery222951/gallery_1052599_611001_222951/" + photoFiles[photoIndex];
        } else {
            return "";
        }
    }

    private void setAsWallpaper(int photoIndex) {
        if (wallpaperEnabled) {
            // Below API 9, with no chooser support reported by LegacyWallpaperHelper, the asset
            // stream goes straight to WallpaperManager without any export.
            if (Build.VERSION.SDK_INT < 9 && !LegacyWallpaperHelper.supportsChooser()) {
                // older API: set the wallpaper stream directly
                String photoFile = getPhotoAssetPath(photoIndex);
                if (photoFile != "") {
                    try {
                        // The flag is raised before setStream so that it is already true when the
                        // wallpaper-changed broadcast arrives.
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(photoFile);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        manager.setStream(stream);
                        stream.close();
                        // success is reported by the wallpaper change receiver
                    } catch (IOException ioEx) {
                        wallpaperPending = false;  // no update is pending after a failure
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // use chooser on later versions
                if (wallpaperEnabled) {
                    String photoFile = getPhotoAssetPath(photoIndex);
                    if (photoFile != "") {
                        // wallpaperEnabled is always true on this branch, so the export uses the
                        // "wallpaper" base name.
                        Uri photoUri = exportPhotoUri(photoIndex, wallpaperEnabled);
                        Uri contentUri = null;
                        File photoFileHandle = new File(photoUri.getPath());
                        String filePath = photoFileHandle.getAbsolutePath();
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { filePath }, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else {
                            // If no row is found yet, for example because the scan broadcast has
                            // not been handled, a row is inserted directly for the file as long as
                            // it exists on disk.
                            if (photoFileHandle.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, filePath);
                                contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (contentUri != null) {
                            // ACTION_ATTACH_DATA with an image type lets the user pick any app
                            // that can use the image, such as a wallpaper setter. The grant flags
                            // give that app access to the content URI.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK starts the chooser in its own task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException anfEx) {
                                // no set-as app exists
                                if (LegacyWallpaperHelper.isAvailable()) {
                                    LegacyWallpaperHelper.launch(this);
                                } else {
                                    // set directly with the old API
                                    try {
                                        if (photoFile != "") {
                                            try {
                                                wallpaperPending = true;                                            	
                                                InputStream stream = getResources().getAssets().open(photoFile);
                                                WallpaperManager manager = WallpaperManager.getInstance(this);
                                                manager.setStream(stream);
                                                stream.close();
                                                // success is reported by the wallpaper change receiver
                                            } catch (IOException ioEx) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npeEx) {
                                        // ignored
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    /** Called when an image in the photo index is selected. */
    public final void openPhotoViewer(int photoIndex) {
        Intent intent;
        // The viewer class is resolved by name at run time. If it cannot be found, the tap does
        // nothing.
        String intentClass = "com.garderia.iphoneelevenwallpaper.Gallery222951_Content";
        Class nextActivity = null;
        try {
            nextActivity = Class.forName(intentClass);
            intent = new Intent(this, nextActivity);
            // CLEAR_TOP reuses an existing viewer instance in the back stack instead of stacking a
            // new one. The tapped position is sent under the key index_position.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", photoIndex);
            ActivityLauncher.start(this, intent);
        } catch (ClassNotFoundException cnfEx) {
            // ignore
        }
    }

    @Override
    protected final boolean isNavigationEnabled() {
        // Returning false turns off the base activity's navigation for this screen.
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getScreenName() {
        return "Photo Index";
    }
    
    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery222951_activity_title);
    }
    
    @Override
    protected final boolean hasConsent() {
        // Consent is checked through the shared static helper using the key "none".
        return consentHelper.hasConsent(this, "none");
    }

    @Override
    protected final void setMainLayout() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public final void initAdLayout() {
        // Runs the base ad setup first, then loads an ad into this screen's contentAdLayout
        // container.
        super.initAdLayout();
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdManager.loadAd(this, adLayout);
    }
    
    @Override public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean itemClaimed = false;
        // The item id is the adapter position stored by onCreateContextMenu, so it is used
        // directly as the photo index.
        int objectIndex = item.getItemId();
        if (objectIndex != -1) {
            switch (item.getGroupId()) {
                case 1:
                    itemClaimed = true;
                    if (wallpaperEnabled) {
                        // The request code and photo index are stored before any permission
                        // request, because the result arrives later in onRequestPermissionsResult.
                        permissionRequestCode = 2;
                        pendingItemIndex = objectIndex;
                        // Write access to external storage is needed because setAsWallpaper may
                        // export the photo into the public Pictures folder.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // request the permission
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // show an explanation first, then request the permission if the user agrees
                                String message = getString(R.string.file_save_permission_request);
                                // The same listener serves both dialog buttons. Only the positive
                                // button sends the permission request; cancel leaves the wallpaper
                                // action unfinished.
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch (which){
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery222951.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                        }
                                    }
                                };
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        } else {
                            // permission already granted
                            setAsWallpaper(pendingItemIndex);
                        }
                    }
                    break;
                // This class's menu never adds group 2, but the item is still claimed if it
                // arrives.
                case 2:
                    itemClaimed = true;
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (shareEnabled) {
                            intent = new Intent(Intent.ACTION_SEND);
                            // The image is shared through a content URI on the app's
                            // FileAssetProvider with the asset path appended. No file is exported
                            // and no storage permission is requested on this path. The type is
                            // always image/jpeg.
                            intent.setType("image/jpeg");
                            String photoFile = getPhotoAssetPath(objectIndex);
                            if (photoFile != "") {
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.garderia.iphoneelevenwallpaper.provider.FileAssetProvider/" + photoFile));
                                intent = Intent.createChooser(intent, getString(R.string.share_using));
                            } else {
                                intent = null;
                            }
                        } else {
                            intent = null;
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    itemClaimed = true;
                    break;
                // Groups that are not recognised go to the base activity without being claimed.
                default:
                    return super.onContextItemSelected(item);
            }
        }
        // An item id of -1 skips the switch, leaves itemClaimed false, and falls through to the
        // base activity.
        if (itemClaimed) {
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here for the activity's whole lifetime and unregistered in
        // onDestroy, so wallpaper broadcasts reach it even while the activity is paused.
        IntentFilter changeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, changeFilter);

        // cache the current layout id before the title is set up
        if (cachedLayoutId == -1) {
            cachedLayoutId = LayoutPreferences.getLayoutId(this);
        }
        setupTitle(R.string.Gallery222951_activity_title);
        
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            
            WindowManager winMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display dispObj = winMgr.getDefaultDisplay();
            columnWidth = Math.min(dispObj.getWidth() / 3, dispObj.getHeight() / 3);  // choose smallest dimension
            spanCount = dispObj.getWidth() / columnWidth;
            // The comparison uses doubles to detect a remainder left by the integer division. Only
            // an exact fit keeps the lower count; for example, 1080/360 = 3 stays 3.
            if (spanCount < ((double)dispObj.getWidth()) / ((double)columnWidth)) {
                spanCount++;
            }
            // Recomputes the width from the final span so the columns exactly share the display
            // width; this value becomes the thumbnail size.
            columnWidth = dispObj.getWidth() / spanCount;
            
            // Let the view know that the size of items will not change . . .
            // this improves performance if you know that changes in content do
            // not change the layout size of the RecyclerView.
            recyclerView.setHasFixedSize(true);
            
            switch (layoutType) {
                case 0:
                    // list layout
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    // grid layout
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    // unknown value - default to list layout
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            
            recyclerView.setLayoutManager(layoutManager);
            
            // The activity is passed as the click listener, so thumbnail taps come back to
            // openPhotoViewer.
            photoAdapter = new PhotoGridAdapter(this, columnWidth, this);
            
            if (layoutType == 1) {
                // Spacing is added only in grid mode, with a value of 4.0 passed to
                // SpacingItemDecoration.
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            }
            
            // Set the adapter
            recyclerView.setAdapter(photoAdapter);

        }
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdManager.loadAd(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate. Without it, the receiver would outlive the
        // activity.
        unregisterReceiver(wallpaperChangeReceiver);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // gallery asset permissions
        switch (requestCode) {
            case 2:
                // Android can return an empty results array when the request is interrupted. If
                // permission is denied or the array is empty, nothing happens; if it is granted,
                // the stored pendingItemIndex is used.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingItemIndex);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
        
}
