package com.ixvafen.imagepicker.event;

/**
 * Posted by FileUtils.saveImageToGallery once every filtered image is written.
 */
public class SaveEndEvent {
}
