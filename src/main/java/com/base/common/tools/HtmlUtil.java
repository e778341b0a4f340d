/*
 * Renders HTML into a TextView and lets the app intercept link taps. When a handler is passed, or
 * the static defaultClick is set, applyHtml swaps each URLSpan in the parsed text for one that
 * asks that handler first. setHtmlOrHide hides the view for empty text, and parseHtml returns the
 * parsed text without a view.
 */
package com.base.common.tools;

import android.text.ShangXinHtml;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.IdentityHashMap;

public class HtmlUtil {
    /**
     * Fallback handler, shared by every later call, used when a call passes no click handler of
     * its own.
     */
    public static HtmlClick defaultClick;

    public static CharSequence applyHtml(final TextView textView, String value, final HtmlClick click) {

        CharSequence spannedText = "";
        if (value == null) {
            spannedText = "";
            if (textView != null) {
                textView.setText(spannedText);
            }
        } else {
            // Pure white is replaced only as exactly "#ffffff" or "#FFFFFF"; mixed-case forms are
            // left as they are.
            value = value.replaceAll("#ffffff", "#fffffe");
            value = value.replaceAll("#FFFFFF", "#FFFFFE");
            SpannableStringBuilder spannable = (SpannableStringBuilder) ShangXinHtml.fromHtml(value, true, null, null);
            spannedText = spannable;
            boolean needClickMethod = false;
            try {
                if (click != null || defaultClick != null) {
                    if (textView != null) {
                        // Replace each URLSpan in place so clicks can be intercepted
                        Object objects[] = (Object[]) ReflectUtils.getFieldValue(SpannableStringBuilder.class, spannable, "mSpans");
                        IdentityHashMap identityHashMap = (IdentityHashMap) ReflectUtils.getFieldValue(SpannableStringBuilder.class, spannable, "mIndexOfSpan");
                        for (int i = objects.length - 1; i >= 0; i--) {
                            if (objects[i] instanceof URLSpan) {
                                objects[i] = new URLSpan(((URLSpan) objects[i]).getURL()) {
                                    @Override
                                    @Instrumented
                                    public void onClick(View widget) {
                                        VdsAgent.onClick(this, widget);
                                        boolean isInterceptClick = false;
                                        // The per-call handler takes precedence over defaultClick;
                                        // a true return skips URLSpan's own handling of the tap.
                                        if (click != null)
                                            isInterceptClick = click.onClick(getURL());
                                        else if (defaultClick != null)
                                            isInterceptClick = defaultClick.onClick(getURL());
                                        if (!isInterceptClick)
                                            super.onClick(widget);
                                    }
                                };
                                if (identityHashMap != null) {
                                    identityHashMap.put(objects[i], i);
                                }
                                needClickMethod = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (textView != null) {
                textView.setText(spannedText);
            }
            // LinkMovementMethod routes taps to the spans. needClickMethod is true only when a
            // span was replaced, which also means textView is not null.
            if (needClickMethod) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());

            }

        }
        return spannedText;
    }

    /**
     * With no view, no span is replaced, even when defaultClick is set.
     */
    public static CharSequence parseHtml(String value) {
        return applyHtml(null, value, null);
    }

    public static void setHtml(TextView textView, String value) {
        setHtmlOrHide(textView, value, null);
    }

    public static void setHtmlOrHide(TextView textView, String value, HtmlClick click) {
        if (TextUtils.isEmpty(value)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            applyHtml(textView, value, click);
        }
    }


    public interface HtmlClick {
        boolean onClick(String url);
    }

}
