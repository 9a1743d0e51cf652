/*
 * Mirrors the OCR response: words_result holds one Words entry per recognised line, whose text is
 * read through getWords.
 */
package com.company.cuobuliao.model;

import java.util.List;

/**
 * The OCR general-basic result.
 */
public class Sao {
    private List<Words> words_result;

    public List<Words> getWords_result() {
        return words_result;
    }

    /**
     * One recognised line.
     */
    public static class Words {
        private String words;

        public String getWords() {
            return words;
        }
    }
}
