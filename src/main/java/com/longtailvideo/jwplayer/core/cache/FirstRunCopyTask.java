/*
 * Installs the core bundled in the app's raw resources into coreDir/jw_core on a background
 * thread, then reports to a FirstRunListener. Leftover jw_tmp_ directories are deleted first. The
 * copy runs when forced by the build config, when the core directory is missing, or when the
 * stored version is absent or differs from this one. Files go into a fresh temporary directory,
 * which is then moved into place. Bit 0x01 in the reported flags marks that a copy was made.
 */
package com.longtailvideo.jwplayer.core.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.longtailvideo.jwplayer.BuildConfig;
import com.longtailvideo.jwplayer.R;
import com.longtailvideo.jwplayer.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class FirstRunCopyTask extends AsyncTask<Void, Void, UpdateError> {

    private Context context;
    private SharedPreferences prefs;
    private String coreDir;
    private String version;

    /**
     * Bit 0x01 does not overlap the manifest bits 0x02 and 0x04. On a fresh install that also
     * downloads new files, the combined flags become 0x07.
     */
    byte flags = 0;

    private FirstRunListener callback;

    public FirstRunCopyTask(Context context, String coreDir, SharedPreferences prefs, String version, FirstRunListener callback) {

        this.context = context;
        this.coreDir = coreDir;
        this.prefs = prefs;
        this.version = version;
        this.callback = callback;
    }

    @Override
    protected UpdateError doInBackground(Void... voids) {
        // delete pre-existing temporary directories
        File coreDirF = new File(coreDir);
        // Deletes only directories named with the jw_tmp_ prefix. These are left behind by
        // interrupted copies, and ManifestUpdateTask creates the same kind of directory in the
        // parent of jw_core.
        if(coreDirF.exists()) {
            for (File dir : coreDirF.listFiles()) {
                if (dir.isDirectory() && dir.getName().startsWith("jw_tmp_")) {
                    FileUtils.deleteRecursive(dir);
                }
            }
        }

        String storedCorePath = coreDir + "/jw_core";
        String storedVersion = prefs.getString("version", null);
        File storedCoreFile = new File(storedCorePath);
        // The stored "version" is written by ManifestUpdateTask after a successful update, not
        // here. Until then, every run with a mismatched or missing version copies the bundle
        // again.
        if(BuildConfig.forceCoreUpdate || !storedCoreFile.exists() || (storedVersion == null || !version.equals(storedVersion))) {
            // the bundled core gets copied
            flags |= 1;

            // new temporary directory
            String tempDir = coreDir + "/jw_tmp_" + System.currentTimeMillis();
            File tempCoreFile = new File(tempDir);
            File tempSkinDir = new File(tempDir + "/" + "skins");
            // The millisecond timestamp makes the directory name new. Creating the skins subfolder
            // too lets every "skins/..." target below be written without making more directories.
            if(!tempCoreFile.mkdirs() || !tempSkinDir.mkdirs()) {
                return new UpdateError(3, context.getString(R.string.first_run_file_copy_error));
            }

            Map<Integer, String> filesToCopy = new HashMap<>();
            filesToCopy.put(R.raw.manifest, "manifest");
            filesToCopy.put(R.raw.jwplayer_container, "jwplayer_container.html");
            filesToCopy.put(R.raw.mobile_workarounds, "mobile_workarounds.js");

            filesToCopy.put(R.raw.jwplayer, "jwplayer.js");
            filesToCopy.put(R.raw.jwplayer_controls, "jwplayer.controls.js");
            filesToCopy.put(R.raw.html5_provider_mobile, "html5_provider_mobile.js");
            filesToCopy.put(R.raw.jw_pings, "jw_pings.js");
            filesToCopy.put(R.raw.polyfills_intersection_observer, "polyfills.intersection-observer.js");
            filesToCopy.put(R.raw.polyfills_promise, "polyfills.promise.js");
            filesToCopy.put(R.raw.polyfills_vttrenderer, "polyfills.vttrenderer.js");
            filesToCopy.put(R.raw.vttparser, "vttparser.js");

            filesToCopy.put(R.raw.vast, "vast.js");
            filesToCopy.put(R.raw.related, "related.js");
            filesToCopy.put(R.raw.controlbar, "controlbar.js");
            filesToCopy.put(R.raw.jw_icons, "jw-icons.ttf");

            // skins
            filesToCopy.put(R.raw.beelden, "skins/beelden.css");
            filesToCopy.put(R.raw.bekle, "skins/bekle.css");
            filesToCopy.put(R.raw.controls, "skins/controls.css");
            filesToCopy.put(R.raw.five, "skins/five.css");
            filesToCopy.put(R.raw.glow, "skins/glow.css");
            filesToCopy.put(R.raw.roundster, "skins/roundster.css");
            filesToCopy.put(R.raw.seven, "skins/seven.css");
            filesToCopy.put(R.raw.six, "skins/six.css");
            filesToCopy.put(R.raw.stormtrooper, "skins/stormtrooper.css");
            filesToCopy.put(R.raw.vapor, "skins/vapor.css");

            // Each file goes to its own path, so HashMap iteration order does not matter. A single
            // failed copy removes the whole temp directory, so a partial core is never moved into
            // place.
            for(int key : filesToCopy.keySet()) {
                boolean copied = FileUtils.copyRawResource(context, key, tempDir + "/" + filesToCopy.get(key));
                if(!copied) {
                    FileUtils.deleteRecursive(tempCoreFile);
                    return new UpdateError(5, context.getString(R.string.first_run_file_copy_error));
                }
            }

            // Error codes used here: 3 when directories can't be created, 5 when a copy fails, 4
            // when the move fails.
            if(!FileUtils.moveDirectory(tempDir, storedCorePath)) {
                FileUtils.deleteRecursive(tempCoreFile);

                return new UpdateError(4, context.getString(R.string.first_run_file_copy_error));
            }
        }

        // Code -1 with an empty message means success, including the case where no copy was needed
        // and flags stay 0.
        return new UpdateError(-1, "");
    }

    @Override
    protected void onPostExecute(UpdateError result) {
        if(isCancelled()) {
            return;
        }

        // Success passes on the accumulated flags; any other code goes to onCopyFailed.
        if(result.code == -1) {
            callback.onCopied(flags);
        } else {
            callback.onCopyFailed(result);
        }
    }

    public interface FirstRunListener {
        void onCopied(byte argument);
        void onCopyFailed(UpdateError error);
    }
}
