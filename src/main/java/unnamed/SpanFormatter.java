/*
 * Replaces each "%s" in turn with the next argument, keeping the argument's spans; extra arguments
 * are ignored.
 */
package unnamed;

import android.text.SpannableStringBuilder;

/** String.format's "%s" for CharSequences: each argument goes in with its spans. */
public class SpanFormatter {

    public static CharSequence format(String format, CharSequence... args) {
        SpannableStringBuilder out = new SpannableStringBuilder(format);
        int at = 0;
        for (CharSequence arg : args) {
            at = out.toString().indexOf("%s", at);
            if (at < 0) break;
            out.replace(at, at + 2, arg == null ? "null" : arg);
            // The search resumes after the inserted text, so a "%s" inside an argument is left as
            // it is.
            at += arg == null ? 4 : arg.length();
        }
        return out;
    }
}
