/*
 * Gson model of the suggestion reply: a message and a DataDTO whose "words" array becomes a list
 * of SugWord. Only data has a getter, so no method here reads message.
 */
package com.smart.app.jijia.xin.RewardShortVideo.search.api;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.smart.app.jijia.xin.RewardShortVideo.search.SugWord;

import java.io.Serializable;
import java.util.List;

@Keep
public class SuggestWordsResponse implements Serializable {

    public DataDTO getData() {
        return data;
    }


    @Keep
    public static class DataDTO {
        @SerializedName("words")
        @Expose
        private List<SugWord> words;

        public DataDTO(List<SugWord> words) {
            this.words = words;
        }

        public List<SugWord> getWords() {
            return words;
        }
    }

    @Expose
    @SerializedName("data")
    private DataDTO data;
    @SerializedName("message")
    @Expose
    private String message;
}
