package ads;

import com.ralvatro.WelmeVik.activities.MainActivity;

/**
 * MainActivity only keeps this instance; nothing calls into it.
 */
public class ToolsHandler {
    MainActivity activity;

    public ToolsHandler(MainActivity activity) {
        this.activity = activity;
    }
}
