package unnamed;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * Colours every match of a search query in a list row's title.
 */
public class SearchHighlighter {

    /**
     * Matching ignores case the same way the picker's search does (Locale.ENGLISH). An empty query
     * returns the text as it is.
     */
    public static CharSequence highlight(String text, String query, int color) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(query)) {
            return text;
        }
        SpannableString result = new SpannableString(text);
        String lowerText = text.toLowerCase(Locale.ENGLISH);
        String lowerQuery = query.toLowerCase(Locale.ENGLISH);
        for (int i = lowerText.indexOf(lowerQuery); i >= 0 && i + lowerQuery.length() <= text.length();
             i = lowerText.indexOf(lowerQuery, i + lowerQuery.length())) {
            result.setSpan(new ForegroundColorSpan(color), i, i + lowerQuery.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }
}
