/*
 * Turns text marked with <b> and </b> into styled text. The tags are removed, and each bold run is
 * made bold, enlarged 1.2 times and coloured with textColor.
 */
package com.sollario.readersdk.components;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

public class RichTextHelper {
	public static SpannableStringBuilder getRichText(String summary, int textColor) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		
		String start = summary;
		boolean isDone = false;
		
        while(!isDone) {
            // indexOf returns -1 when "</b>" is missing, so an opening tag with no closing tag
            // fails this test.
            if (start.indexOf("<b>") >= 0 && start.indexOf("<b>") < start.indexOf("</b>")) {
	           //we have a start tag open	 
	           int index = start.indexOf("<b>");
	           ssb.append(start.substring(0, index));
	           // Skips the three characters of "<b>".
	           start = start.substring(index + 3);
            } else if(start.indexOf("</b>") >= 0) {
                //we have a closing tag
                int index = start.indexOf("</b>");
                ssb.append(start.substring(0, index));
                start = start.substring(index + 4);

                // index is the length of the text just appended, so bStart marks where that text
                // begins. For example, "a<b>bc</b>d" leaves "a" and then appends "bc", giving a
                // length of 3 and bold from 1 to 3.
                int bStart = ssb.length() - index;
                int bEnd = ssb.length();

                // An empty pair "<b></b>" makes bStart equal the length, so no span is added.
                if(bStart >=0 && ssb.length() > bStart) {
                    ssb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), bStart, bEnd, 0);
                    ssb.setSpan(new RelativeSizeSpan(1.2f), bStart, bEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new ForegroundColorSpan(textColor), bStart, bEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
            	if(start.contains("</b>")) {
            		start = start.replace("</b>", "");
            	}
            	// Remaining text is added as plain text. An unmatched "<b>" is kept literally.
            	ssb.append(start);
            	isDone = true;
            }
        }
	
		return ssb;
	}
}
