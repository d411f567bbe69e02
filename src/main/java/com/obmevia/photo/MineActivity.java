package com.obmevia.photo;

import com.obmevia.photo.mine.MineSettingActivity;

/** "My information" (myinfor://): the mine page with tasks, photos, follows, messages and settings. */
public class MineActivity extends MineSettingActivity {
}
