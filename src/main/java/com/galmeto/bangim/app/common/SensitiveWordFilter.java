/*
 * Checks text against a word list. The list starts with a comma-separated string resource and is
 * extended with words fetched from the server. The constructor adds the default words and starts
 * the first fetch. getInstance returns the holder's instance, which is created when the holder
 * class loads.
 */
package com.galmeto.bangim.app.common;

import com.galmeto.bangim.R;
import com.galmeto.bangim.app.common.model.GetOperateSensitiveReq;
import com.galmeto.basic.text.WordFilter;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.ResourceUtil;

public class SensitiveWordFilter {
    static SensitiveWordFilter instance;
    WordFilter filter;
    boolean wordsLoaded = false;

    static class SensitiveWordFilterHolder {
        static SensitiveWordFilter INSTANCE = new SensitiveWordFilter();
    }

    public SensitiveWordFilter() {
        filter = new WordFilter();
        filter.setMode(1);
        String wordsStr = ResourceUtil.getStringRes(R.string.bang_default_operate_sensitive);
        addWords(wordsStr);
        loadWords();
    }

    public static SensitiveWordFilter getInstance() {
        if (instance == null)
            instance = SensitiveWordFilterHolder.INSTANCE;
        return instance;
    }

    private void addWords(String wordsStr) {
        // Words are split on commas only, so any surrounding spaces stay part of each word.
        final String[] array = wordsStr.split(",");
        for (int i = 0; i < array.length; i++) {
            filter.addWord(array[i]);
        }
    }

    public void loadWords() {
        if (!wordsLoaded) {
            GetOperateSensitiveReq req = new GetOperateSensitiveReq(response -> {
                if (response.isSuccess()) {
                    addWords(response.getData().getWords());
                    // The flag is set only on success, so a later loadWords call retries after a
                    // failure. Fetched words are added to the defaults rather than replacing them.
                    wordsLoaded = true;
                }
            });
            TaskQueue.getInstance().add(req);
        }
    }

    public boolean isSensitive(String word) {
        return filter.containsWord(word);
    }
}
