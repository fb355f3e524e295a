package com.wellaren;

import com.wellaren.activity.MainActivity;

import org.junit.Test;

/** The start (README): the app's launcher activity against the forum server stand-in; prints what the screen shows. */
public class Start extends AppTest {
    @Test
    public void start() {
        MainActivity activity = main();
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }
}
