package com.zenrera.evropa.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Tool to check text for stop words
 */
public class StopWordsUtils {

    /**
     * Current stop words
     */
    private static Set<String> wordsSet = new HashSet<>();

    /**
     * Split comma-separated words and save them
     *
     * @param content comma-separated stop words
     */
    public static void initStopWords(String content) {
        // Words are not trimmed, so a space after a comma stays part of the word.
        wordsSet = new HashSet<>(Arrays.asList(content.split(",")));
        // The empty entry from consecutive commas must go, because every text contains the empty
        // string.
        wordsSet.remove("");
    }

    /**
     * Check if value has any stop word. Returns if has
     *
     * @param value to check
     * @return true - if has stop words, otherwice false
     */
    public static boolean isTextHasStopWords(String value) {
        boolean result = false;
        for (String stopWord : wordsSet) {
            // Only the text is lowercased, so stop words match only if they are stored in
            // lowercase.
            if (value.toLowerCase().contains(stopWord)) {
                result = true;
                break;
            }
        }
        return result;
    }
}
