package com.obmevia.photo.ui.mine.aboutus;

import com.obmevia.photo.AboutServiceActivity;

/**
 * 隐私政策: shown on the user service terms page (AboutServiceActivity), the only terms page the
 * app has.
 */
public class PrivacyPolicyActivity extends AboutServiceActivity {
}
