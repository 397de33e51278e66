/*
 * Only the inflation constructor exists. It sets a single line, marquee ellipsis and a repeat
 * limit of -1, which repeats the scroll without end.
 */
package com.playVideo.media.musicView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 单行文字，放不下时一直滚动（跑马灯）
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		// the marquee only runs on a focused view
		return true;
	}
}
