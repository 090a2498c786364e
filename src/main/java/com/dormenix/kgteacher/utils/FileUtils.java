package com.dormenix.kgteacher.utils;

/**
 * File helpers of the app: the gallery, the caches and the downloads.
 */
public class FileUtils {
}
