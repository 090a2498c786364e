package com.dormenix.kgteacher.utils;

/**
 * Receives the clicked folder's id, name and path prefix.
 */
public interface OnCollectFolderClickListener {

    void onItemClick(String folderId, String folderName, String pathPrefix);
}
