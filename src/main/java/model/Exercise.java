package model;

/**
 * One exercise of a session. A positive duration is seconds; zero or negative is a repetition
 * count. videoUrl holds a YouTube video id, or null or "null" for none.
 */
public class Exercise {

    public String name;
    public long duration;
    public String videoUrl;
}
