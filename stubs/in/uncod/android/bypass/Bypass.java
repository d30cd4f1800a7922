// Stand-in for the Bypass markdown library (in.uncod.android.bypass), which is not served here.
// It hands the markdown to org.commonmark, which renders HTML, and the HTML to
// android.text.Html.fromHtml, which makes the styled text.
package in.uncod.android.bypass;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

/**
 * Markdown to styled text. One instance can be reused for any number of texts.
 */
public class Bypass {

    private final Parser parser;
    private final HtmlRenderer renderer;

    public Bypass(Context context) {
        parser = Parser.builder().build();
        renderer = HtmlRenderer.builder().build();
    }

    /**
     * Bold, italics, links, code and the like become spans. Trailing line breaks, which the
     * closing paragraph leaves, are dropped, so the caller decides the spacing after the text. A
     * null text gives an empty one.
     */
    public CharSequence markdownToSpannable(String markdown) {
        if (markdown == null) {
            return "";
        }
        String html = renderer.render(parser.parse(markdown));
        Spanned spanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(html);
        }
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        text.delete(end, text.length());
        return text;
    }
}
