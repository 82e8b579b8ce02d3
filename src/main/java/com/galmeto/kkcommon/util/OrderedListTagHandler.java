/*
 * Html.TagHandler that numbers items of custom nested list tags. "kkol" opens and closes a nesting
 * level, "kkli" appends a dotted multi-level number, and "kklabel" appends a parenthesized number
 * for the innermost level. All three advance the same per-level counters in ListCounter.
 */
package com.galmeto.kkcommon.util;

import android.text.Editable;
import android.text.Html;
import android.util.SparseArray;

import org.xml.sax.XMLReader;

public class OrderedListTagHandler implements Html.TagHandler {
    ListCounter counter = new ListCounter();

    @Override
    public void handleTag(boolean b, String s, Editable editable, XMLReader xmlReader) {
        if (s.equalsIgnoreCase("kkol")) {
            if (b) {
                counter.enter();
                Logger.debug("hsw", "ol opening");
            } else {
                Logger.debug("hsw", "ol close");
                // Closing a list adds a line break and drops that level's counter, so a later list
                // at the same depth starts again at 1.
                editable.append("\n");
                counter.exit();
            }
        }
        if (s.equalsIgnoreCase("kkli") && b) {
            Logger.debug("hsw", "li opening");
            // Each item starts on a new line with tab indentation followed by its number.
            editable.append("\n" + counter.nextNumbering());
        }
        if (s.equalsIgnoreCase("kklabel") && b) {
            Logger.debug("hsw", "li opening");
            editable.append("\n" + counter.nextLabel());
        }
    }

    static class ListCounter {
        /**
         * Current nesting depth, 0 outside any list; counters hold, for each depth, the next
         * number to hand out.
         */
        int depth = 0;
        SparseArray<Integer> counters = new SparseArray<>();

        public void enter() {
            // A level starts at 1; if a counter for it already exists, that counter is incremented
            // instead.
            depth++;
            if (counters.get(depth) == null) {
                counters.put(depth, 1);
            } else {
                Integer current = counters.get(depth);
                counters.put(depth, current + 1);
            }
        }

        public void exit() {
            counters.remove(depth);
            depth--;
        }

        public String nextNumbering() {
            String numbering = "";
            for (int i = 1; i <= depth; i++) {
                Integer count = counters.get(i);
                // Outer counters already point past their current item, so one is subtracted: with
                // counters {1:3, 2:2} at depth 2 the result is two tabs followed by "2.2.", and
                // level 2 then moves to 3.
                if (i < depth) {
                    count -= 1;
                }
                numbering = "\t" + numbering;
                numbering = numbering + count + ".";
            }
            Integer count = counters.get(depth);
            counters.put(depth, count + 1);
            return numbering;
        }

        /**
         * Same indentation as nextNumbering but shows only the innermost number, e.g. two tabs and
         * "(2)" at depth 2, and it advances the same counter.
         */
        public String nextLabel() {
            String numbering = "";
            for (int i = 1; i <= depth; i++) {
                Integer count = counters.get(i);
                if (i < depth) {
                    count -= 1;
                }
                numbering = "\t" + numbering;
                if (i == depth) {
                    numbering = numbering + "(";
                    numbering = numbering + count;
                    numbering = numbering + ")";
                }
            }
            Integer count = counters.get(depth);
            counters.put(depth, count + 1);
            return numbering;
        }
    }
}
