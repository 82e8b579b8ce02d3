/*
 * Parses a response into an object of type V through GsonUtil and returns the TagCode, with hooks
 * that run before and after. The target class is read at runtime from the generic superclass, so V
 * can only be recovered when a subclass fixes the type argument. onPreParse always runs, while
 * onParsed runs only when mapping succeeds.
 */
package com.galmeto.kkcommon.sns.parser;

import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.kkcommon.util.Logger;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * 通用解析器
 * @param <V> 想要的最终类型
 */
public class GenericParser<V> extends ResponseParser {

    V data;

    @SuppressWarnings("unused")
    public V getData() {
        return data;
    }

    public V getResult() {
        return data;
    }

    @Override
    public long parse(String jsonString) {
        onPreParse(jsonString);

        long code = -1;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.has("TagCode")) {
                String errorString = jsonObject.getString("TagCode");
                if (errorString != null)
                    code = Long.parseLong(errorString);
            }

            //获取自己对象上泛型V的真实类型
            Type type = getClass().getGenericSuperclass();

            //V的class
            Class<?> clazz = (type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0] : null);

            data = (V) GsonUtil.fromJson(jsonString, clazz);

            onParsed(data);
        } catch (Exception e) {
            e.printStackTrace();
            // -2 separates a failed JSON or mapping step from the -1 of a missing TagCode, and
            // onParsed is skipped in that case.
            code = -2;
            Logger.error("hsw", "data parse error=" + e.toString());
        }
        return code;
    }

    /**
     * 解析前回调
     */
    protected void onPreParse(String jsonString){}

    /**
     * 解析后 可以使用data
     */
    protected void onParsed(V data){}

    @Override
    public long getCode() {
        return super.getCode();
    }

}
