package com.obmevia.photo.ui.mine.aboutus;

import com.obmevia.photo.AboutIntroduceActivity;

/**
 * 功能介绍: the introduction page (AboutIntroduceActivity) under this screen's name.
 */
public class IntroductionActivity extends AboutIntroduceActivity {
}
