package com.obmevia.photo.ui.mine.message;

/**
 * The message template the app registers with the IM kit for its rich-content (link card)
 * messages; the kit's own card display is used.
 */
public class QZRichContentMessageItemProvider {
}
