/*
 * Holds one image folder's data for the picker: its path, a display name derived from that path,
 * the first image path used as its cover, an image count, and a selected flag that the folder list
 * shows as a check mark.
 */
package com.obmevia.photo.picker;

public class ImageFolder
{
	// 当前文件夹的路径
	private String path;
	// 第一张图片的路径
	private String firstImagePath;
	// 文件夹的名称
	private String name;
	// 文件夹中图片的数量
	private int count;
	// 选中状态
	private boolean selected;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean isSelected) {
		this.selected = isSelected;
	}

	public String getPath() {
		return path;
	}

	/**
	 * The name is cut at the last slash and keeps that slash, so /sdcard/DCIM gives /DCIM; a path
	 * with no slash makes substring(-1) throw.
	 */
	public void setPath(String dir) {
		this.path = dir;
		int lastIndexOf = this.path.lastIndexOf("/");
		this.name = this.path.substring(lastIndexOf);
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImgPath) {
		this.firstImagePath = firstImgPath;
	}

	public String getName() {
		return name;
	}


	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
