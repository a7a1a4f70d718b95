/*
 * Shows a list of email addresses as their names joined by comma and space, with each separator
 * coloured from its own colour resource. setEmailList copies the given list and builds the joined
 * text. It then works out the offset of each separator and puts a foreground colour span on each
 * before handing the text to the view.
 */
package com.zalvono.dsmail.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.model.data.address.EmailAddress;

import java.util.ArrayList;
import java.util.List;

public class EmailListTextView extends TextView {

	/**
	 * The view's own copy of the addresses, refilled on every setEmailList call. Later additions
	 * or removals in the caller's list do not reach it.
	 */
	private List<EmailAddress> mEmailAddressList = new ArrayList<>();

	public EmailListTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

	}

	public EmailListTextView(Context context) {
		this(context, null);
	}

	public EmailListTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setEmailList(List<EmailAddress> emailAddressList) {
		mEmailAddressList.clear();
		// A null list leaves the copy empty, so the view shows empty text.
		if (emailAddressList != null) {
			mEmailAddressList.addAll(emailAddressList);
		}

		final List<SpanInfo> spanInfoList = new ArrayList<>();
		final List<String> nameList = getNameList();
		SpannableStringBuilder textSpannable = new SpannableStringBuilder(TextUtils.join(", ", nameList));
		if (nameList.size() > 0) {
			// Separators start right after the preceding name: for names Ann and Bo the text is
			// "Ann, Bo", and the only separator span covers offsets 3 to 5.
			int spanStartPos = nameList.get(0).length();
			int spanColor = getResources().getColor(R.color.mail_info_to_addr_comma);

			// Starts at the second name because n names have n minus 1 separators. The offset then
			// advances by that name's length plus the two separator characters, so after Bo it
			// moves from 3 to 7.
			for (int i = 1; i < nameList.size(); ++i) {
				String name = nameList.get(i);
				SpanInfo spanInfo = new SpanInfo(spanStartPos, spanStartPos + 2, spanColor);
				spanStartPos += (name.length() + 2);
				spanInfoList.add(spanInfo);
			}
		}

		for (SpanInfo span : spanInfoList) {
			textSpannable.setSpan(span.spannable, span.start, span.end, span.flags);
		}

		setText(textSpannable);
	}

	private List<String> getNameList() {
		final List<String> nameList = new ArrayList<>();
		for (EmailAddress emailAddress : mEmailAddressList) {
			nameList.add(emailAddress.getName());
		}
		return nameList;
	}

	/**
	 * Holds one separator range together with the colour span to set over it.
	 */
	private static class SpanInfo {
		int start;
		int end;
		Object spannable;
		int flags;

		SpanInfo(int start, int end, int color) {
			this.start = start;
			this.end = end;
			this.spannable = new ForegroundColorSpan(color);
			this.flags = 0;
		}
	}
}
