package com.obmevia.photo.mine;

import com.obmevia.photo.SettingActivity;

/** Own settings (showsetting://): header, nickname, sex, phone, password and logout, as SettingActivity. */
public class MineInfoActivity extends SettingActivity {
}
