/*
 * Two callbacks: one takes an int size, the other the finished File.
 */
package com.jalretor.homeblinddate.brokeupgrade;

import java.io.File;

public interface DownloadProgressListener {
    void onDownloadSize(int size);
    void onDownloadComplete(File file);
}
