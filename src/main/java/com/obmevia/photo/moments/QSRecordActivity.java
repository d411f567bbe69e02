package com.obmevia.photo.moments;

/**
 * 求赏短视频 (qiushangpublishtask://qsshortvideo): records the video and opens
 * QSRecordPublishActivity, as QSRecordActivity3 does.
 */
public class QSRecordActivity extends QSRecordActivity3 {
}
