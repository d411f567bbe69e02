package com.obmevia.photo.moments;

/**
 * A photo chosen for publishing: a Photo under its own name (id -1 marks the add tile).
 */
public class PublishPhoto extends Photo {
}
