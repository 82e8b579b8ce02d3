package com.galmeto.kkcommon.room.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import com.galmeto.kkcommon.AppEnvironment;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoticons in chat text. An emoticon is written in the text as its name in square brackets,
 * such as "[name]", and shown as the image of that name: the still set from the emoticon
 * directory, the animated set from the emoji cache directory (each file named after its
 * emoticon). Text in brackets that names no loaded emoticon stays text.
 */
public class EmojiParser {
    private static final Pattern CODE = Pattern.compile("\\[([^\\[\\]]{1,16})\\]");
    /** Size of an emoticon in chat text, in dp. */
    private static final int TEXT_EMOJI_DP = 20;

    private static final Map<String, File> emojis = new ConcurrentHashMap<>();
    private static final Map<String, File> emotions = new ConcurrentHashMap<>();
    private static EmojiParser instance;
    private static EmojiParser animatedInstance;

    private final Context context;
    private final Map<String, File> images;

    private EmojiParser(Context context, Map<String, File> images) {
        this.context = context.getApplicationContext();
        this.images = images;
    }

    public static synchronized EmojiParser getInstance(Context context) {
        init(context);
        if (instance == null) {
            instance = new EmojiParser(context, emojis);
        }
        return instance;
    }

    /**
     * The parser of the animated set; a name missing there falls back to the still set.
     */
    public static synchronized EmojiParser getAnimatedInstance(Context context) {
        if (emotions.isEmpty()) {
            loadEmotions(context);
        }
        init(context);
        if (animatedInstance == null) {
            animatedInstance = new EmojiParser(context, emotions);
        }
        return animatedInstance;
    }

    /**
     * Loads the still set when it is not loaded yet.
     */
    public static void init(Context context) {
        if (emojis.isEmpty()) {
            loadEmojis(context);
        }
    }

    public static void loadEmojis(Context context) {
        scan(AppEnvironment.emoticonDir, emojis);
    }

    public static void loadEmotions(Context context) {
        scan(AppEnvironment.emojiCacheDir, emotions);
    }

    private static void scan(String dir, Map<String, File> into) {
        if (dir == null) {
            return;
        }
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (file.isFile() && dot > 0) {
                into.put(name.substring(0, dot), file);
            }
        }
    }

    /**
     * The code that puts the emoticon of the given name into text.
     */
    public String getEmojiCode(String name) {
        if (name == null) {
            return "";
        }
        if (CODE.matcher(name).matches()) {
            return name;
        }
        return "[" + name + "]";
    }

    /**
     * text in color, with its emoticons as images of the text's size.
     */
    public CharSequence parseText(String text, int color) {
        SpannableStringBuilder builder = parseEmoji(dpToPx(TEXT_EMOJI_DP), text);
        builder.setSpan(new ForegroundColorSpan(color), 0, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * text with its emoticons as images height pixels high.
     */
    public SpannableStringBuilder parseEmoji(int height, String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        Matcher matcher = CODE.matcher(builder);
        while (matcher.find()) {
            File image = findImage(matcher.group(1));
            if (image == null) {
                continue;
            }
            Drawable drawable = Drawable.createFromPath(image.getAbsolutePath());
            if (drawable == null) {
                continue;
            }
            int width = drawable.getIntrinsicHeight() > 0
                    ? drawable.getIntrinsicWidth() * height / drawable.getIntrinsicHeight() : height;
            drawable.setBounds(0, 0, width, height);
            builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private File findImage(String name) {
        File image = images.get(name);
        if (image == null && images != emojis) {
            image = emojis.get(name);
        }
        return image;
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * text without the codes of loaded emoticons.
     */
    public static CharSequence stripEmoji(CharSequence text) {
        if (text == null) {
            return null;
        }
        StringBuffer result = new StringBuffer();
        Matcher matcher = CODE.matcher(text);
        while (matcher.find()) {
            String name = matcher.group(1);
            boolean known = emojis.containsKey(name) || emotions.containsKey(name);
            matcher.appendReplacement(result, known ? "" : Matcher.quoteReplacement(matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * text as plain text, for places that show no images (notifications); codes are bracketed
     * names, which read as they are.
     */
    public static String convertToText(String text) {
        return text == null ? "" : text;
    }
}
