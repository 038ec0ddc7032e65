/*
 * Carries the quote filter lists, display mode and sort order, with a shared DEFAULT and enums
 * that convert between constants and their display text.
 */
package com.talretra.everydayenglish.database;

import java.util.List;

public class QuoteSetting {

    /**
     * DEFAULT leaves all four lists null and gets mode ID and sort ASC in the static block. Its
     * fields are public, so any write to them is seen by every user of DEFAULT.
     */
    public static final QuoteSetting DEFAULT = new QuoteSetting();

    static {
        DEFAULT.mode = Mode.ID;
        DEFAULT.sort = Sort.ASC;
    }

    public List<String> category;
    public List<String> author;
    public List<String> from;
    public List<String> manager;
    public Mode mode;
    public Sort sort;

    public enum Mode {
        Random("随机显示"),
        Content("按名言内容排序显示"),
        ID("按名言搜集排序显示");
        public String text;

        private Mode(String text) {
            this.text = text;
        }

        /**
         * Unknown or null text falls back to Random, not to the ID used by DEFAULT.
         */
        public static Mode valueText(String text) {
            if (Mode.Random.text.equals(text)) {
                return Mode.Random;
            }
            if (Mode.Content.text.equals(text)) {
                return Mode.Content;
            }
            if (Mode.ID.text.equals(text)) {
                return Mode.ID;
            }
            return Mode.Random;
        }
    }

    public enum Sort {
        ASC("顺序"),
        DESC("倒序");
        public String text;

        private Sort(String text) {
            this.text = text;
        }

        /**
         * Unknown or null text falls back to ASC.
         */
        public static Sort valueText(String text) {
            if (Sort.ASC.text.equals(text)) {
                return Sort.ASC;
            }
            if (Sort.DESC.text.equals(text)) {
                return Sort.DESC;
            }
            return Sort.ASC;
        }
    }

}
