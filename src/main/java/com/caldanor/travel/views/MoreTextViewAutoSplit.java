/*
 * Splits the view's text into lines that each fit the view's width, then trims the result to the
 * getMaxLines2 limit, adding a trailing "..." and showing or hiding the more view. autoSplit
 * breaks each paragraph into measured lines and stores them in contentList. getSplitContent joins
 * those lines with line breaks, and formatContent reads contentList by index to build the shown
 * text. Splitting happens at once in setMoreTextContent when the width is known, or later in
 * onGlobalLayout once layout gives a width.
 */
package com.caldanor.travel.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.caldanor.travel.utils.LogX;

import java.util.ArrayList;

/**
 * 自动分割文字
 * @ClassName: MoreTextViewAutoSplit
 */
public class MoreTextViewAutoSplit extends MoreTextView {
	/**
	 * Only onGlobalLayout reads this; when false, the text is set again unsplit. No shown code
	 * changes it.
	 */
	private boolean isAutoSplit = true;// 是否需要分割文字

	/**
	 * Holds the lines from the latest autoSplit call. formatContent indexes into it, so it must
	 * match the current text and width before formatting.
	 */
	private ArrayList<String> contentList = new ArrayList<String>();// 分割完成的文字list

	public MoreTextViewAutoSplit(Context context) {
		this(context, null);
	}

	public MoreTextViewAutoSplit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onGlobalLayout() {
		LogX.getInstance().e("test", "onGlobalLayout--" + contentList.size());
		// Returns while still registered when the width is 0 or the text is empty, so the next
		// layout pass tries again.
		int viewWidth = getWidth();
		if (viewWidth == 0 || TextUtils.isEmpty(getText())) {
			return;
		}
		onGlobalLayout = true;
		if (isAutoSplit) {
			setText(getSplitContent(getText().toString()));
		} else {
			setText(getText());
		}
		// Removing the listener after the first successful pass stops later layouts from splitting
		// again text that already holds the inserted breaks. API 16 renamed the removal method,
		// hence the version branch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			getViewTreeObserver().removeOnGlobalLayoutListener(this);
		} else {
			getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
	}

	@Override
	protected CharSequence formatContent(CharSequence content, int viewWidth) {
		LogX.getInstance().e("test", "formatContent--" + contentList.size());
		String formatContent = "";
		Paint txtPaint = getPaint();
		String originalText = (String) content;// 原文
		// Each glyph width is truncated to int before scaling. For example, a 14.6 px glyph with
		// moreLength 3 gives 14 * 3 = 42.
		float moreWidth = (int) txtPaint.measureText("爱") * moreLength; // 更多三个字的宽度

		float textWidth = (int) txtPaint.measureText(originalText);// 原文宽度

		float txtRow = getRows(originalText, viewWidth);// TextView实际占用多少行

		// Three cases: more rows than the limit, exactly the limit, or fewer. Only the first
		// always shows the more view.
		if (txtRow > getMaxLines2()) { // 文字行数大于设置的数
			formatContent = "";
			int showMaxLine = getMaxLines2();// 显示行数
			for (int i = 0; i < showMaxLine - 1; i++) { // 文字行数大于设置的行数处理
				formatContent += contentList.get(i) + "\n";
			}
			if (contentList != null && contentList.size() > 0 && !TextUtils.isEmpty(contentList.get(showMaxLine - 1))) {
				float lastLineWidth = txtPaint.measureText(contentList.get(showMaxLine - 1));// 最后显示一行的文字宽度
				// The room left on a line is the view width minus the more width minus a 5 px
				// margin. With viewWidth 300 and moreWidth 42, a last line under 253 px is kept
				// whole.
				if (lastLineWidth < viewWidth - moreWidth - 5) { // 最后一行能放下“更多”，则完整显示该行
					formatContent += contentList.get(showMaxLine - 1) + "...";// 末尾显示"..."
				} else {
					String temp = contentList.get(showMaxLine - 1);
					String tempStr = "";
					if (temp.length() > 1) {
						tempStr = temp.substring(0, 1);
					}
					// Grows a prefix one character at a time. It stops at the first prefix wider
					// than the room left, or one character short of the full line.
					for (int j = 0; j + 1 <= temp.length() - 1; j++) {
						tempStr = temp.substring(0, j + 1);
						if (txtPaint.measureText(tempStr) > viewWidth - moreWidth - 5) {
							break;
						}
					}
					formatContent = formatContent + tempStr + "...";
				}
			}

			setMoreViewVisibility(View.VISIBLE);
			return formatContent;
		} else if (txtRow == getMaxLines2()) { // 文字行数等于设置的数
			formatContent = "";
			int maxLine = getMaxLines2();
			for (int i = 0; i < maxLine - 1; i++) {
				formatContent += contentList.get(i) + "\n";
			}

			if (contentList != null && contentList.size() > 0 && !TextUtils.isEmpty(contentList.get(maxLine - 1))) {
				float lastLineWidth = txtPaint.measureText(contentList.get(maxLine - 1));
				if (lastLineWidth < viewWidth - moreWidth - 5) { // 最后一行文字宽度小于（TextView的宽度-three字的宽度-5）不显示“...”
					formatContent += contentList.get(maxLine - 1);
					setMoreViewVisibility(View.GONE);
				} else {
					String temp = contentList.get(maxLine - 1);
					String tempStr = "";
					if (temp.length() > 1) {
						tempStr = temp.substring(0, 1);
					}
					for (int j = 0; j + 1 <= temp.length() - 1; j++) {
						tempStr = temp.substring(0, j + 1); // 截取字符串
						if (txtPaint.measureText(tempStr) > viewWidth - moreWidth - 5) {
							break;
						}
					}
					formatContent += tempStr + "...";// 末尾显示"..."
					setMoreViewVisibility(View.VISIBLE);
				}
			}
			return formatContent;
		} else {// 文字行数小于设置的行数
			// The text fits, so the original is shown unchanged. A newline is appended only to
			// push the more area onto its own row.
			setMoreViewVisibility(View.GONE);
			formatContent = originalText;
			if (contentList != null && contentList.size() > 0 && !TextUtils.isEmpty(contentList.get(contentList.size() - 1))) {
				float lastLineWidth = txtPaint.measureText(contentList.get(contentList.size() - 1));
				if ((viewWidth - lastLineWidth) < moreWidth + 5) { // 判断“more”是否能放在同一行，如果不能，就换行
					formatContent += "\n";
				}
			} else {
				// Fallback when contentList is empty. For example, 2 rows at width 300 with text
				// 560 px wide leaves 40 px, which is under 42 + 5, so a newline is added.
				double moreLeft = Math.ceil(txtRow) * viewWidth - textWidth;// 原文占多出的宽度
				if (moreLeft < moreWidth + 5) { // more按钮是否能与内容同行
					formatContent += "\n";
				}
			}
			return formatContent;
		}
	}

	/**
	 * 判断每行内容的长度，是否需要分割此行内容
	 * @param contentOriga
	 * @param p
	 * @param width
	 */
	private void autoSplit(String contentOriga, Paint p, float width) {
		contentList.clear();
		// String.split drops trailing empty strings, so trailing newlines add no lines. Blank
		// lines in between add no entries either, as the shown text drops them.
		String[] temStr = contentOriga.split("\n");
		for (int i = 0; i < temStr.length; i++) {
			String content = temStr[i];
			if (TextUtils.isEmpty(content)) {
				continue;
			}
			int nSize = content.length();
			float w = p.measureText(content);
			if (w <= width) { // 整行文字的宽度小于要显示的宽度，则不需要分割
				contentList.add(content);
				continue;
			}

			// Example at width 100 with 30 px glyphs: "abcdefg" gives "abc", "def", "g". Each time
			// a measured span overflows, nEnd steps back one character before the cut.
			int nPos = 0;
			int nEnd = 1;
			while (nPos < nSize) { // 从第1个字开始一个字一个字测量相加，如果其宽度大于控件宽度，则在这里分割
				float wInner = p.measureText(content, nPos, nEnd);
				if (wInner > width) {
					nEnd--;
					contentList.add((String) content.subSequence(nPos, nEnd));
					nPos = nEnd;
				}

				if (nEnd == nSize) { // 不足一个字符组的剩余字符组成一行
					contentList.add((String) content.subSequence(nPos, nEnd));
					break;
				}
				nEnd++;
			}
		}
	}

	/**
	 * 设置显示的文字内容
	 * @param originalStr 要显示的文字
	 */
	public void setMoreTextContent(String originalStr) {
		// When the width is still 0, the raw text is set, and a later onGlobalLayout pass does the
		// split.
		contentList.clear();
		int viewWidth = getWidth();
		if (viewWidth > 0) {
			setText(getSplitContent(originalStr));
		} else {
			setText(originalStr);
		}

		LogX.getInstance().e("test", "setMoreTextContent--" + contentList.size());
	}

	/**
	 * Returns "" for empty input and the input unchanged when the width is 0. Otherwise it returns
	 * the split lines joined as, for example, "abc\ndef\ng".
	 */
	private String getSplitContent(String originalStr) {
		String formatContent = "";
		if (TextUtils.isEmpty(originalStr)) { // 原文为空时，返回“”
			return formatContent;
		}
		int viewWidth = getWidth();
		if (viewWidth > 0) { // 控件的宽度大这0时，对每一行文字进行分割，再组成一个段落
			autoSplit(originalStr, getPaint(), viewWidth);
			int itemSize = contentList.size();
			for (int i = 0; i < itemSize; i++) {
				String item = contentList.get(i);
				// autoSplit adds no entries for blank source lines, so blank lines are dropped
				// from the result.
				if (TextUtils.isEmpty(item)) {
					continue;
				}


				if (i < itemSize - 1) { // 最后一行文字末尾不加换行
					formatContent += item + "\n";
				} else {
					formatContent += item;
				}
			}
		} else {
			return originalStr;
		}
		return formatContent;
	}

	/**
	 * 获取原文实际占用的行数
	 * @param content
	 * @param viewWidth
	 * @return
	 */
	private float getRows(String content, int viewWidth) {
		// This uses the same wrapping as autoSplit, and an empty paragraph adds no row. At a wide
		// width "ab\n\ncd" counts 2 rows and autoSplit makes 2 entries. The value is always
		// whole despite the float type.
		float tempRow = 0; // 原文实际占用行数
		Paint txtPaint = getPaint();
		String[] temStr = content.split("\n");
		for (int i = 0; i < temStr.length; i++) {
			String item = temStr[i];
			int nSize = item.length();
			int nPos = 0;
			int nEnd = 1;
			while (nPos < nSize) { // 一个字符一个字符的测量，当测量的宽度大于控件宽度，则增加一行
				float wInner = txtPaint.measureText(item, nPos, nEnd);
				if (wInner > viewWidth) {
					nEnd--;
					tempRow++;
					nPos = nEnd;
				}

				if (nEnd == nSize) { // 不足一个字符组的剩余字符组成一行
					tempRow++;
					break;
				}
				nEnd++;
			}
		}
		return tempRow;
	}
}
