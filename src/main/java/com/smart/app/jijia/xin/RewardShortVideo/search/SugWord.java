/*
 * Holds one search suggestion parsed with Gson and @Keep. The id, text, link and event URLs come
 * from JSON under the names in SerializedName. The typed input, a styled version of the text and
 * two report flags are kept only in memory and are set through setters after parsing.
 */
package com.smart.app.jijia.xin.RewardShortVideo.search;

import android.support.annotation.Keep;
import android.text.SpannableStringBuilder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 类名称：SugWord<br>
 */
@Keep
public class SugWord {
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("text")
    private String text;
    @Expose
    @SerializedName("link")
    private String link;
    @Expose
    @SerializedName("show_event_url")
    private String showEventUrl;
    @Expose
    @SerializedName("click_event_url")
    private String clickEventUrl;

    /**
     * Not annotated for Gson, so it is filled in by callers rather than read from JSON.
     */
    private String inputWord;

    /**
     * Rendered form of the text, supplied from outside through setSpannable; null until then.
     */
    private SpannableStringBuilder spannable;
    /**
     * Both flags start false and change only through their setters, letting callers check whether
     * exposure or a click has already been reported for this entry.
     */
    private boolean hasReportedExp = false;
    private boolean hasReportedClick = false;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }

    public String getShowEventUrl() {
        return showEventUrl;
    }

    public String getClickEventUrl() {
        return clickEventUrl;
    }

    public SpannableStringBuilder getSpannable() {
        return spannable;
    }

    public boolean hasReportedExp() {
        return hasReportedExp;
    }

    public void setHasReportedExp(boolean hasReportedExp) {
        this.hasReportedExp = hasReportedExp;
    }

    public boolean hasReportedClick() {
        return hasReportedClick;
    }

    public void setHasReportedClick(boolean hasReportedClick) {
        this.hasReportedClick = hasReportedClick;
    }

    public String getInputWord() {
        return inputWord;
    }

    public void setInputWord(String inputWord) {
        this.inputWord = inputWord;
    }

    public void setSpannable(SpannableStringBuilder spannable) {
        this.spannable = spannable;
    }

    @Override
    public String toString() {
        // Lists only the JSON-backed fields; the input word, spannable and report flags are left
        // out.
        return "SugWord{" +
                "id='" + id + '\'' +
                ", text='" + text + '\'' +
                ", link='" + link + '\'' +
                ", showEventUrl='" + showEventUrl + '\'' +
                ", clickEventUrl='" + clickEventUrl + '\'' +
                '}';
    }
}
