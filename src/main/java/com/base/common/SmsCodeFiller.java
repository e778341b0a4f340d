/*
 * Fills a text view with the first run of six digits found in an incoming SMS body, acting as the
 * callback given to SmsReceiver.
 */
package com.base.common;

import android.telephony.SmsMessage;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsCodeFiller implements SmsReceiver.SmsCallBack {

	private TextView	codeView;

	public SmsCodeFiller(TextView codeView) {
		this.codeView = codeView;
	}

	/**
	 * 显示验证码
	 * 
	 * @param code
	 */
	public void showCode(String code) {
		if (codeView != null) {
			codeView.setText(code);
		}
	}

	@Override
	public String getPhoneNum() {
		// Returns null, giving the receiver no phone number.
		return null;
	}

	@Override
	public void message(SmsMessage msg) {
		if (msg != null && msg.getMessageBody() != null) {
			try {
				String message = msg.getMessageBody();
				// 创建一个Pattern，一个Matcher
				Pattern pattern = Pattern.compile("\\d{6}");
				Matcher matcher = pattern.matcher(message);
				// find() takes the first six-digit window, so "code 12345678" yields "123456"; any
				// exception is swallowed.
				if (matcher.find()) {
					int start = matcher.start();
					int end = matcher.end();
					String code = message.substring(start, end);
					if (code != null && code.length() == 6) {
						showCode(code);
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
