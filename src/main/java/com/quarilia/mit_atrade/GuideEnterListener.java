/*
 * Click handler for the guide's enter button. It opens AtyWelcome and closes the guide only when
 * the guide's currentPage is the last page.
 */
package com.quarilia.mit_atrade;

import android.content.Intent;
import android.view.View;

/**
 * 进入系统的按钮的OnClick事件
 */
final class GuideEnterListener implements android.view.View.OnClickListener {
	final AtyGuide guide;

	GuideEnterListener(AtyGuide atyGuide) {
		guide = atyGuide;
	}

	@Override
	public final void onClick(View view) {
		// 滑到最后一页，点击“进入系统”按钮，跳转到欢迎页
		if (guide.currentPage == AtyGuide.guideImages.length - 1) {
			// With four guide images only page 3 gets here; clicks on other pages do nothing.
			Intent intent = new Intent();
			intent.setClass(guide, AtyWelcome.class);
			guide.startActivity(intent);
			guide.finish();
		}
	}
}
