/*
 * Thin static wrapper around one shared Gson instance. It reads answer envelopes and typed answers
 * from JSON and writes models as JSON.
 */
package ru.raldazo.socketcore;

import com.google.gson.Gson;

import ru.raldazo.socketcore.base.models.BaseAnswer;

public class GsonParser<T extends BaseAnswer> {
    static final Gson gson = new Gson();

    public static BaseAnswer parseBaseAnswer(String answer) {
        return gson.fromJson(answer, BaseAnswer.class);
    }

    public static <T extends BaseAnswer> T parse(String answer, Class<T> cls){
        return gson.fromJson(answer, cls);
    }

    public static String toString(Object model){
        return gson.toJson(model);
    }
}
