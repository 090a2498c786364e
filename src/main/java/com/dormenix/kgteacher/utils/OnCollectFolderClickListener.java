package com.dormenix.kgteacher.utils;

/**
 * Receives the chosen folder's name, id and cover image address; a new folder comes with an empty
 * id and no cover.
 */
public interface OnCollectFolderClickListener {

    void onItemClick(String folderName, String folderId, String cover);
}
