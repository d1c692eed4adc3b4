/*
 * Keeps the cached core in step with a remote manifest listing the core's file URLs. Blank lines
 * and "#" lines in the manifest are ignored. A refresh happens when no fetch has been recorded,
 * when the last one is over a day old, or when the stored version differs. Files whose URL line is
 * unchanged are copied from the current core, and the rest are downloaded into a temp directory
 * that replaces the core. Each outcome is reported as file names plus an optional error.
 */
package com.longtailvideo.jwplayer.core.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.longtailvideo.jwplayer.R;
import com.longtailvideo.jwplayer.utils.FileDownloader;
import com.longtailvideo.jwplayer.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ManifestUpdateTask extends AsyncTask<Void, Void, ManifestUpdateTask.ManifestResult> {

    private Context context;
    private SharedPreferences prefs;
    private String coreDir;
    private String manifestUrl;
    private String version;
    private long maxAgeMillis;
    private ManifestListener listener;
    private byte flags;

    public ManifestUpdateTask(Context context, String manifestUrl, String coreDir, SharedPreferences prefs, String version, ManifestListener listener, byte flags) {
        this.context = context;
        this.prefs = prefs;
        this.manifestUrl = manifestUrl;
        this.coreDir = coreDir;
        this.version = version;
        // 24 * 60 * 60 * 1000 = 86,400,000 ms. A fetch made 25 hours ago, 90,000,000 ms, is stale.
        this.maxAgeMillis = 24 * 60 * 60 * 1000;
        this.listener = listener;
        this.flags = flags;
    }

    @Override
    protected ManifestResult doInBackground(Void... voids) {
        long lastManifestFetch = prefs.getLong("lastManifestFetch", -1);
        String coreVersion = prefs.getString("version", null);
        long now = System.currentTimeMillis();

        String manifestFileName = fileName(manifestUrl);

        String coreManifestPath = coreDir + "/" + manifestFileName;
        // currently stored manifest
        File file = new File(coreManifestPath);
        // These names describe the core now on disk. They are what every failure result reports,
        // so the listener can fall back to them.
        List<String> fileUrls = FileUtils.readLines(file);

        List<String> filteredFileUrls = skipComments(fileUrls);

        // The fetch time and version are written only after a successful move, so any failed
        // attempt is tried again on the next run.
        if(lastManifestFetch == -1 || now - lastManifestFetch > maxAgeMillis || coreVersion == null || !version.equals(coreVersion)) {
            flags |= ManifestListener.VERSION_UPDATED;

            // new temporary directory
            String tempDir = new File(coreDir).getParentFile().getAbsolutePath() + "/jw_tmp_" + System.currentTimeMillis();
            File tempDirectory = new File(tempDir);
            File tempSkinDirectory = new File(tempDir + "/" + "skins");
            // The temp directory sits beside jw_core, not inside it, because moveDirectory later
            // replaces jw_core with it.
            if (!tempDirectory.mkdirs() || !tempSkinDirectory.mkdirs()) {
                return new ManifestResult(toFileNames(filteredFileUrls), new UpdateError(3, context.getString(R.string.core_update_fs_error)));
            }

            String tempManifestPath = tempDir + "/" + manifestFileName;

            // download the manifest
            FileDownloader manifestDownloader = new FileDownloader(manifestUrl, tempManifestPath, context);
            UpdateError manifestDownloadError = manifestDownloader.download();

            // Code -1 marks a successful download; anything else is returned as the failure.
            if (manifestDownloadError.code != -1) {
                FileUtils.deleteRecursive(tempDirectory);
                return new ManifestResult(toFileNames(filteredFileUrls), manifestDownloadError);
            }

            // manifest contents
            File tempManifest = new File(tempManifestPath);
            List<String> tmpFileUrls = skipComments(FileUtils.readLines(tempManifest));


            List<String> unchangedUrls = new ArrayList<>();
            List<String> changedUrls = new ArrayList<>();
            // Manifest lines are compared as whole URL strings, so a file whose URL line changes
            // in any way is downloaded again.
            for(String newFileUrl : tmpFileUrls) {
                if(filteredFileUrls.contains(newFileUrl)) {
                    unchangedUrls.add(newFileUrl);
                } else {
                    changedUrls.add(newFileUrl);
                }
            }

            for(String oldFileUrl : unchangedUrls) {
                String fileName = fileName(oldFileUrl);

                // prefix css file paths
                String oldFilePath =  coreDir + "/" + (fileName.endsWith(".css") ? "skins/" + fileName : fileName);
                String newFilePath = tempDir + "/" + (fileName.endsWith(".css") ? "skins/" + fileName : fileName);
                FileUtils.copyFile(oldFilePath, newFilePath);

                // fetch the file again if it could not be copied from the current core
                File newFile = new File(newFilePath);
                // A copy counts as good only when the new file exists and has the same byte length
                // as the current one.
                if (!newFile.isFile() || newFile.length() != new File(oldFilePath).length()) {
                    changedUrls.add(oldFileUrl);
                }
            }

            if (changedUrls.size() > 0) {
                // the manifest lists new files
                flags |= ManifestListener.COMPONENT_UPDATE;
            }

            // download everything that changed
            for (String changedUrl : changedUrls) {
                String fileName = fileName(changedUrl);

                // prefix css file paths
                String filePath = tempDir + "/" + (fileName.endsWith(".css") ? "skins/" + fileName : fileName);
                FileDownloader downloader = new FileDownloader(changedUrl, filePath, context);

                UpdateError result = downloader.download();

                // One failed download aborts the whole update and keeps the current core
                // untouched.
                if (result.code != -1) {
                    // delete the temp directory
                    FileUtils.deleteRecursive(tempDirectory);

                    return new ManifestResult(toFileNames(filteredFileUrls), result);
                }
            }

            List<String> fileUrlsFiltered = toFileNames(tmpFileUrls);

            // The move happens only after every file is present in the temp directory, so jw_core
            // switches to the new set in one step.
            if(!FileUtils.moveDirectory(tempDir, coreDir)) {
                FileUtils.deleteRecursive(tempDirectory);

                return new ManifestResult(toFileNames(filteredFileUrls), new UpdateError(4, context.getString(R.string.core_update_fs_error)));
            }

            // apply() saves the preferences asynchronously; the success result does not wait for
            // the write to finish.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("lastManifestFetch", now);
            editor.putString("version", version);
            editor.apply();

            return new ManifestResult(fileUrlsFiltered);

        } else {
            // A fresh cache with a matching version needs no network access, and flags keep only
            // the bits passed in.
            return new ManifestResult(toFileNames(filteredFileUrls));
        }
    }

    private static List<String> toFileNames(List<String> fileUrls) {
        List<String> fileNames = new ArrayList<>();
        for(String fileUrl : fileUrls) {
            fileNames.add(fileName(fileUrl));
        }

        return fileNames;
    }

    private static String fileName(String fileUrl) {
        int directoryLength = fileUrl.lastIndexOf("/");
        if(directoryLength == -1) {
            return fileUrl;
        }
        return fileUrl.substring(directoryLength + 1);
    }

    private static List<String> skipComments(List<String> fileUrls) {
        List<String> result = new ArrayList<>();
        for(String fileUrl : fileUrls) {
            // A line holding only spaces is neither empty nor starts with "#", so it is kept.
            if(fileUrl.isEmpty() || fileUrl.startsWith("#")) {
                continue;
            }

            result.add(fileUrl);
        }

        return result;
    }

    @Override
    protected void onPostExecute(ManifestResult result) {
        if(isCancelled()) {
            return;
        }

        if(result.error != null) {
            listener.onFailure(result.error);
        }

        // Each result built in doInBackground carries a non-null list, so after onFailure,
        // onSuccess still follows with the core's file names and the current flags.
        if(result.files != null) {
            listener.onSuccess(result.files, flags);
        }
    }

    public interface ManifestListener {
        void onSuccess(List<String> files, byte flags);
        void onFailure(UpdateError error);

        byte VERSION_UPDATED = 0x02;
        byte COMPONENT_UPDATE = 0x04;
    }

    /**
     * The one-argument constructor leaves error null, which onPostExecute treats as success.
     */
    protected final class ManifestResult {
        List<String> files;
        @Nullable
        UpdateError error;

        public ManifestResult(List<String> fileNames) {
            this.files = fileNames;
        }

        public ManifestResult(List<String> fileNames, @Nullable UpdateError error) {
            this(fileNames);
            this.error = error;
        }
    }
}
