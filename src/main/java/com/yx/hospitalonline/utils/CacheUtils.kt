/*
 * Measures and empties the app's internal and external cache folders: getCacheSize sums the bytes
 * of every file below both folders recursively and formats the total, while clearCache deletes
 * everything inside them but keeps the folders themselves.
 */
package com.yx.hospitalonline.utils

import android.content.Context
import java.io.File
import java.util.Locale

/** Size of the app's cache folders (internal and external), e.g. "1.25MB". */
fun Context.getCacheSize(): String {
    var size = folderSize(cacheDir)
    externalCacheDir?.let { size += folderSize(it) }
    return formatSize(size)
}

/** Deletes everything inside the app's cache folders. */
fun clearCache(context: Context) {
    context.cacheDir?.let { deleteContents(it) }
    context.externalCacheDir?.let { deleteContents(it) }
}

private fun folderSize(file: File?): Long {
    if (file == null || !file.exists()) return 0L
    if (file.isFile) return file.length()
    // A folder that cannot be listed counts as 0 bytes.
    return file.listFiles()?.sumOf { folderSize(it) } ?: 0L
}

private fun deleteContents(dir: File) {
    dir.listFiles()?.forEach {
        // Emptied first, since File.delete cannot remove a non-empty folder.
        if (it.isDirectory) deleteContents(it)
        it.delete()
    }
}

private fun formatSize(bytes: Long): String {
    val kb = bytes / 1024.0
    return when {
        bytes <= 0L -> "0KB"
        // For example, 1310720 bytes is 1280 KB, which is not under 1024 KB, so the next branch
        // gives "1.25MB".
        kb < 1024 -> String.format(Locale.US, "%.2fKB", kb)
        kb < 1024 * 1024 -> String.format(Locale.US, "%.2fMB", kb / 1024)
        else -> String.format(Locale.US, "%.2fGB", kb / 1024 / 1024)
    }
}
