package com.obmevia.photo.ui.mine.aboutus;

import com.obmevia.photo.AboutServiceActivity;

/**
 * 用户协议: the user service terms page (AboutServiceActivity) under this screen's name.
 */
public class AgreementActivity extends AboutServiceActivity {
}
