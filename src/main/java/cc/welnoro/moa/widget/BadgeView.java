/*
 * Badge is a hidden TextView pinned to the top-right of a target view. The constructor attaches
 * it: directly inside a FrameLayout target, in place of an earlier badge at child index 1 of the
 * target's container, or inside a new FrameLayout that takes the target's place in its parent.
 * show and hide only switch visibility.
 */
package cc.welnoro.moa.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：显示在目标控件右上角的小文字（如未读数）。目标是FrameLayout时直接叠加在其中，
 * 否则用一个FrameLayout替换目标在父控件中的位置，把目标和角标一起放进去；目标已在角标的容器中时，
 * 新角标替换旧角标。初始隐藏。
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		setVisibility(View.GONE);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
		// A FrameLayout target can hold the badge itself, so no wrapper is needed.
		if (target instanceof FrameLayout) {
			((FrameLayout) target).addView(this, lp);
		} else if (target.getParent() instanceof FrameLayout
				&& ((FrameLayout) target.getParent()).getChildAt(1) instanceof BadgeView) {
			FrameLayout container = (FrameLayout) target.getParent();
			container.removeViewAt(1);
			container.addView(this, 1, lp);
		} else if (target.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) target.getParent();
			// Index and layout params are saved before removal so the new container takes the
			// target's exact slot; a target with no parent gets no badge attached.
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams targetLp = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout container = new FrameLayout(context);
			container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(this, lp);
			parent.addView(container, index, targetLp);
		}
	}

	/** 显示角标 */
	public void show() {
		setVisibility(View.VISIBLE);
	}

	/** 隐藏角标 */
	public void hide() {
		setVisibility(View.GONE);
	}
}
