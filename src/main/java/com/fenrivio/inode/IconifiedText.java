/*
 * Holds one list row's text and icon; compareTo orders rows by String.compareTo on the text, so
 * ordering is case-sensitive and a null text throws.
 */
package com.fenrivio.inode;

import android.graphics.drawable.Drawable;

/**
 * 列表中的一行：文字和图标，按文字排序
 */
public class IconifiedText implements Comparable<IconifiedText> {
	private String text;
	private Drawable icon;

	public IconifiedText(String text, Drawable icon) {
		this.text = text;
		this.icon = icon;
	}

	public String getText() {
		return text;
	}

	public Drawable getIcon() {
		return icon;
	}

	public int compareTo(IconifiedText other) {
		return text.compareTo(other.getText());
	}
}
