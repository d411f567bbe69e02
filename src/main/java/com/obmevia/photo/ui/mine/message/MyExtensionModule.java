package com.obmevia.photo.ui.mine.message;

import io.rong.imkit.DefaultExtensionModule;

/**
 * The chat input's extension module, registered in place of the IM kit's default one.
 */
public class MyExtensionModule extends DefaultExtensionModule {
}
