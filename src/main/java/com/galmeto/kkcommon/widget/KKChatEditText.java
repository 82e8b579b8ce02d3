/*
 * Chat input that treats inserted @mentions as whole tokens. insertMention appends a coloured
 * "@nickname " and records the "@nickname" key in idMap (user id) and counts (occurrences); both
 * maps are keyed the same way and are added to and removed from together. Every cursor move goes
 * through adjustSelection, which snaps a cursor inside a mention to its nearer end. A delete
 * key-down goes through deleteMention, which removes a mention in one step when the cursor is
 * right after it. getResultString rewrites tracked mentions as "[@_id]", and setting empty text
 * clears both maps.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class KKChatEditText extends EditText{
    HashMap<String, Integer> counts = new HashMap<String, Integer>();

    HashMap<String, Long> idMap = new HashMap<String, Long>();

    public KKChatEditText(Context context) {
        super(context);
        setupKeyListener();
    }

    public KKChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupKeyListener();
    }

    public KKChatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupKeyListener();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        Logger.debug("hsw","kk==="+selStart+","+selEnd);
        // setSelection calls from adjustSelection come back through here, but they land on a
        // mention boundary, so the strictly-inside test does not fire again.
        adjustSelection(selStart,selEnd);
    }

    //光标跳到@昵称的头或尾
    private void adjustSelection(int selStart , int selEnd){
        String text = getText().toString();
        if(counts == null || counts.size() == 0){

        }else{
            // Checks occurrences 1..num of each key and acts on the first one that strictly
            // contains selStart; selEnd is not used. Example: "@ann" found at 5 (length 4):
            // selStart 6 or 7 is at most 5+2, so the cursor goes to 5; selStart 8 goes to 9.
            for(String key:counts.keySet()){
                int num = counts.get(key);
                for(int i=1;i<=num;i++){
                    int positon = CommonUtil.indexOfNth(text,key,i);
                    // An occurrence counted in counts may have been edited away, so a -1 result is
                    // skipped rather than treated as a position.
                    if(positon == -1){
                        continue;
                    }else{
                        if(selStart>positon&&selStart<(positon+key.length())){
                            if(selStart<=positon+(key.length()/2)){
                                setSelection(positon);
                            }else{
                                setSelection(positon+key.length());
                            }
                            return;
                        }
                    }
                }//for
            }//for
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // The null check matters because the superclass constructor can call setText before this
        // class's field initializers have run. Non-empty text, such as the shortened text set by
        // deleteMention, leaves the maps untouched.
        if(counts != null && (text == null || text.length() == 0) ){
            //文本被清空时一并清除提及数据
            counts.clear();
            idMap.clear();
        }
    }

    /**
     * Returns true only when the cursor is exactly at the end of a tracked occurrence. That
     * consumes the key event, so the normal one-character delete does not also run. The trailing
     * space added by insertMention is not part of the key, so the cursor must sit right after the
     * name, e.g. once that space is deleted.
     */
    private boolean deleteMention(){
        int selectionStart = getSelectionStart();
        String text = getText().toString();
        Iterator<String> iterator = counts.keySet().iterator();
        while(iterator.hasNext()){
            String key = iterator.next();
            int num = counts.get(key);
            for(int i=1;i<=num;i++){
                int positon = CommonUtil.indexOfNth(text,key,i);
                if(positon == -1){
                    continue;
                }else{
                    if(selectionStart == positon+ key.length()){
                        // Decrements a repeated mention; the last one leaves both maps, which lets
                        // insertMention add that nickname again.
                        if(num > 1){
                            counts.put(key,num-1);
                        }else{
                            idMap.remove(key);
                            iterator.remove();

                        }
                        // If the mention was the whole text, the result is empty and this setText
                        // also clears both maps.
                        setText(getText().replace(positon,selectionStart,""));
                        setSelection(positon);
                        return true;
                    }
                }
            }//for
        }//while

        return false;
    }

    private void setupKeyListener(){
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only delete key-down is intercepted; every other key returns false so EditText
                // handles it normally.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return deleteMention();
                }
                return false;
            }
        });
    }

    public void insertMention(String nickname,Long id){
        // Because of this check addMention is reached only for untracked nicknames, so each new
        // key enters counts at 1. The token is always appended at the end of the text, not at the
        // cursor.
        if(idMap.get("@"+nickname) == null){
            addMention("@"+nickname,id);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append("@"+nickname+" ");
            // The colour covers name and trailing space. EXCLUSIVE_EXCLUSIVE keeps text typed at
            // either edge from taking the colour.
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#D3870B")), 0 , ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            append(ssb);
        }
    }

    static String MENTION_PREFIX = "[@_";
    static String MENTION_SUFFIX = "]";
    public String getResultString(){
        String text = getText().toString();
        List<String> keys = new ArrayList<String>(idMap.keySet());
        // Longest keys are replaced first so "@an" cannot replace part of "@ann" before "@ann"
        // itself is handled.
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return b.length() - a.length();
            }
        });
        for(String key:keys){
            // replaceAll takes a regex, so the key is escaped; every matching text is replaced,
            // including text typed by hand.
            text = text.replaceAll(escapeRegex(key),MENTION_PREFIX+String.valueOf(idMap.get(key))+MENTION_SUFFIX);
        }
        return text;
    }

    public HashMap<String,Long> getIdList(){
        // Returns the live map, so changes by a caller alter mention tracking here.
        return idMap;
    }

    private void addMention(String nickname,Long userId){
        //放入idmap
        idMap.put(nickname,userId);
        //加入counts
        if(counts.containsKey(nickname)){
            Integer i = counts.get(nickname);
            counts.put(nickname,i+1);
        }else{
            counts.put(nickname,1);
        }

    }

    /**
     * Backslash is first in the list so backslashes added for later characters are not escaped
     * again; e.g. "a.b" becomes "a\.b". null is returned unchanged.
     */
    public static String escapeRegex(String str) {
        if(str == null) {
            return str;
        }
        String[] fbsArr = {"\\", "$", "(", ")", "*", "+", ".", "[", "]", "?", "^", "{", "}", "|"};
        for(String key: fbsArr){
            if(str.contains(key)){
                str = str.replace(key, "\\" + key);
            }
        }
        return str;
    }
}
