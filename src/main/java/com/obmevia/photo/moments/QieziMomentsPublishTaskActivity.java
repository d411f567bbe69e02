package com.obmevia.photo.moments;

/**
 * 发布快赏任务 for the types other than 1 (momentspublishtask://type/money/eventid): the same
 * screen as QieziMomentsPublishTaskActivity2, which sends the "type" extra with the task.
 */
public class QieziMomentsPublishTaskActivity extends QieziMomentsPublishTaskActivity2 {
}
