package com.galmeto.basic.text;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 敏感词过滤：词按字符存进一棵前缀树，containsWord 检查文本里是否出现任意一个词。
 * mode 为 MODE_IGNORE_CASE 时不区分大小写。
 */
public class WordFilter {

    public static final int MODE_EXACT = 0;
    public static final int MODE_IGNORE_CASE = 1;

    private final Node root = new Node();
    private int mode = MODE_EXACT;

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 空串不加入（否则任何文本都会匹配）
     */
    public synchronized void addWord(String word) {
        if (word == null || word.length() == 0) {
            return;
        }
        String w = normalize(word);
        Node node = root;
        for (int i = 0; i < w.length(); i++) {
            char c = w.charAt(i);
            Node next = node.children.get(c);
            if (next == null) {
                next = new Node();
                node.children.put(c, next);
            }
            node = next;
        }
        node.end = true;
    }

    public synchronized boolean containsWord(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        String t = normalize(text);
        for (int start = 0; start < t.length(); start++) {
            Node node = root;
            for (int i = start; i < t.length(); i++) {
                node = node.children.get(t.charAt(i));
                if (node == null) {
                    break;
                }
                if (node.end) {
                    return true;
                }
            }
        }
        return false;
    }

    private String normalize(String s) {
        return mode == MODE_IGNORE_CASE ? s.toLowerCase(Locale.ROOT) : s;
    }

    private static class Node {
        final Map<Character, Node> children = new HashMap<>();
        boolean end;
    }
}
