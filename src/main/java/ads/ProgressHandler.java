package ads;

import com.ralvatro.WelmeVik.activities.MainActivity;

/**
 * MainActivity only keeps this instance; nothing calls into it.
 */
public class ProgressHandler {
    MainActivity activity;

    public ProgressHandler(MainActivity activity) {
        this.activity = activity;
    }
}
