package com.obmevia.photo.ui.mine.aboutus;

import com.obmevia.photo.SettingAdviseActivity;

/**
 * 意见反馈: the advice form of the settings (SettingAdviseActivity) under this screen's name.
 */
public class FeedbackActivity extends SettingAdviseActivity {
}
