/*
 * Parses HTML with android.text.Html and, when asked, makes sure the result can be edited.
 */
package android.text;

/**
 * HTML转为可编辑的SpannableStringBuilder，交给android.text.Html解析
 */
public class ShangXinHtml {

    /**
     * @param source    html
     * @param editable  结果是否需要可修改的SpannableStringBuilder(Html的结果本就是)
     */
    public static Spanned fromHtml(String source, boolean editable, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
        Spanned spanned = Html.fromHtml(source, imageGetter, tagHandler);
        // A new SpannableStringBuilder is built only when editable is wanted and the parsed result
        // is not one already; otherwise the parsed Spanned is returned unchanged.
        return editable && !(spanned instanceof SpannableStringBuilder) ? new SpannableStringBuilder(spanned) : spanned;
    }
}
