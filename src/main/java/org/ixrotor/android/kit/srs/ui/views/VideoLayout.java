/*
 * Stacks two full-size image views in a frame: a centre-cropped content image and, above it, a
 * mask with a translucent black background that shows an optional cover drawable centred. The
 * cover is read as the first entry of the styled attributes obtained with MenuIds.menuIds. Both
 * views are exposed through getters so callers can fill them.
 */
package org.ixrotor.android.kit.srs.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.menu.MenuIds;

public class VideoLayout extends FrameLayout {

	public final ImageView contentImageView;
	public final ImageView maskImageView;
	public Drawable coverDrawable;

	public VideoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Without XML attributes the cover stays null and the mask shows only its dark background.
		if(attrs != null){
			final TypedArray ta = context.obtainStyledAttributes(attrs, MenuIds.menuIds);
			coverDrawable = ta.getDrawable(0);
			ta.recycle();
		}
		
		ImageView contentImageView = new ImageView(context);
		contentImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.FILL_PARENT,
				android.widget.FrameLayout.LayoutParams.FILL_PARENT);
		addView(contentImageView, lp);
		this.contentImageView = contentImageView;

		ImageView maskImageView = new ImageView(context);
		maskImageView.setBackgroundColor(0x55000000);
		maskImageView.setScaleType(ImageView.ScaleType.CENTER);
		
		if (coverDrawable != null) {
			maskImageView.setImageDrawable(coverDrawable);
		}
		
		lp = new FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.FILL_PARENT,
				android.widget.FrameLayout.LayoutParams.FILL_PARENT);
		// The mask is added after the content view, so it is drawn on top of it.
		addView(maskImageView, lp);
		this.maskImageView = maskImageView;

	}

	public ImageView getContentImageView() {
		return contentImageView;
	}

	public ImageView getMaskImageView() {
		return maskImageView;
	}
}
