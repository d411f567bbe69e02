/*
 * Holds the parsed front page as a tree that Gson fills by reflection: the top object carries the
 * background, a feed description and four lists, and each list element is one of the nested
 * classes. There are no setters, so every value comes from the JSON. A key that is absent leaves a
 * String or List null and a number 0. Callers read the tree only through getters and must check
 * each list for null before looping over it.
 */
package com.obmevia.photo.model;

import java.util.List;

/**
 * The newer front page (gson): background, texts with their animation steps, buttons, the
 * publish menu's colours and the news feed. Sizes and anchors are fractions of the screen.
 */
public class FrontPageBean {
	private String background;
	private String feeddes;
	/**
	 * The colours stay the strings the JSON sends; nothing here parses them into colour values.
	 */
	private List<MenuBean> menu;
	private List<TextBean> text;
	private List<ButtonBean> button;
	private List<FeedlistBean> feedlist;

	public String getBackground() {
		return background;
	}

	public String getFeeddes() {
		return feeddes;
	}

	public List<MenuBean> getMenu() {
		return menu;
	}

	public List<TextBean> getText() {
		return text;
	}

	public List<ButtonBean> getButton() {
		return button;
	}

	public List<FeedlistBean> getFeedlist() {
		return feedlist;
	}

	public static class MenuBean {
		private String backcolor;
		private String fontcolor;

		public String getBackcolor() {
			return backcolor;
		}

		public String getFontcolor() {
			return fontcolor;
		}
	}

	/**
	 * One text on the page: its string, colour, anchor, size and its list of animation steps. The
	 * float fields stay 0 when the JSON leaves them out.
	 */
	public static class TextBean {
		private String text;
		private String fontcolor;
		private float anchorx;
		private float anchory;
		private float fontsize;
		private List<ProcessBean> process;

		public String getText() {
			return text;
		}

		public String getFontcolor() {
			return fontcolor;
		}

		public float getAnchorx() {
			return anchorx;
		}

		public float getAnchory() {
			return anchory;
		}

		public float getFontsize() {
			return fontsize;
		}

		public List<ProcessBean> getProcess() {
			return process;
		}

		/** One step of a text's animation: from start to end over cost. */
		public static class ProcessBean {
			private float start;
			private float end;
			private float cost;

			public float getStart() {
				return start;
			}

			public float getEnd() {
				return end;
			}

			public float getCost() {
				return cost;
			}
		}
	}

	/**
	 * A button drawn from an image, placed by anchor and sized by width and height, with the link
	 * it opens. Gson sets every field, including count, straight from the JSON.
	 */
	public static class ButtonBean {
		private String img;
		private String uri;
		private float anchorx;
		private float anchory;
		private float width;
		private float height;
		private int count;

		public String getImg() {
			return img;
		}

		public String getUri() {
			return uri;
		}

		public float getAnchorx() {
			return anchorx;
		}

		public float getAnchory() {
			return anchory;
		}

		public float getWidth() {
			return width;
		}

		public float getHeight() {
			return height;
		}

		public int getCount() {
			return count;
		}
	}

	/** A news line: who did what, and the link it opens. */
	public static class FeedlistBean {
		private String uid;
		private String nick;
		private String face;
		private String msg;
		private String uri;

		public String getUid() {
			return uid;
		}

		public String getNick() {
			return nick;
		}

		public String getFace() {
			return face;
		}

		public String getMsg() {
			return msg;
		}

		public String getUri() {
			return uri;
		}
	}
}
