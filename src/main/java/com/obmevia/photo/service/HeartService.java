package com.obmevia.photo.service;

/**
 * The newer screens' name for the heartbeat service; the work is photo.HeartService's.
 */
public class HeartService extends com.obmevia.photo.HeartService {
}
