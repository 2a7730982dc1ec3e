/*
 * Downloads files over plain URL streams. fetch copies into a .tmp sibling and then renames it, so
 * the final name never holds a half-written file. download runs fetch on a shared cached thread
 * pool and reports through the caller's Handler. It sends one message code on success, and another
 * on failure while the item has failed fewer than three times; after the third failure it sends
 * nothing.
 */
package com.zenrovik.ads.internal.core;

import android.os.Handler;
import android.os.Message;

import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.model.DownloadItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {
    /**
     * A failure count reaching this value stops the retry message, so an item is fetched at most
     * three times when the handler retries each time.
     */
    private static final int MAX_TRIES = 3;

    public static final ExecutorService executors = Executors.newCachedThreadPool();

    public static void download(final DownloadItem item, final Handler handler) {
        executors.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(item.getUrl(), new File(item.getStoragePath()));
                    // The handler tells success from retry only by these two what codes; the item
                    // travels as the message's obj.
                    handler.sendMessage(Message.obtain(handler, 594177, item));
                } catch (Exception e) {
                    Log.printStackTrace(e);
                    // addFailure returns the new count: counts 1 and 2 send the retry message, and
                    // count 3 sends nothing.
                    if (item.addFailure() < MAX_TRIES) {
                        handler.sendMessage(Message.obtain(handler, 594180, item));
                    }
                }
            }
        });
    }

    public static void fetch(String url, File file) throws IOException {
        final File temp = new File(file.getPath() + ".tmp");
        // Creates parent directories, such as wudi_ad under the cache directory, before the first
        // write.
        temp.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream()) {
            // REPLACE_EXISTING overwrites a .tmp file left by an earlier failed attempt.
            Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // renameTo reports failure by returning false, so the result is checked and turned into an
        // IOException.
        if (!temp.renameTo(file)) {
            throw new IOException("Cannot move " + temp + " to " + file);
        }
    }
}
