package util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import model.Exercise;

/**
 * Turns a session's exercises into JSON and back, as they travel between screens in extras.
 */
public class ExerciseParser {

    private static final Gson GSON = new Gson();

    public static List<Exercise> fromJson(String json) {
        return GSON.fromJson(json, new TypeToken<List<Exercise>>() { }.getType());
    }

    public static String toJson(List<Exercise> exercises) {
        return GSON.toJson(exercises);
    }
}
