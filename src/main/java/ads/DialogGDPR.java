/*
 * Asks for ad-data consent once and stores the answer in default shared preferences under the
 * "DialogGDPR" key. A missing value (-1) means unanswered, 0 is stored on consent or when the
 * device locale is not in a fixed list, and 1 is stored on refusal. The constructor reads the
 * stored value and uses getLocation to decide whether to show the dialog or to store 0 at once.
 * Each stored answer is followed by an empty message 0 to the caller's handler, so the caller
 * learns when it can go on. Once any answer exists, construction does nothing and sends no
 * message.
 */
package ads;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvatro.WelmeVik.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class DialogGDPR {
    SharedPreferences prefs;
    /**
     * Body text of the consent dialog, placed into textViewConsent by showDialogConsent.
     */
    String consentText="We care about your privacy and data security.\nWe keep this app free by showing ads.\nOur partners will collect data and use a unique identifier on your device to show you personalized ads.\nCan we continue to use your data to tailor ads for you?\n";
    public  DialogGDPR(final Context context,Handler handler) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int typeConsent = prefs.getInt("DialogGDPR",-1);
        // Only the unanswered state leads anywhere; a stored 0 or 1 leaves the dialog unshown and
        // the handler without a message.
        if(typeConsent==-1) { // Not answered yet
            if(getLocation(context)) {
                showDialogConsent(context,handler);
            } else {
                // A locale outside the list skips the dialog and is recorded as consent (0), with
                // the same handler message the consent button sends.
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("DialogGDPR", 0);
                // commit writes synchronously, so the value is stored before the handler message
                // goes out.
                editor.commit();
                handler.sendEmptyMessage(0);
            }
        }


    }
    /**
     * Reads the whole stream as UTF-8 text in 1024-char chunks until read returns -1. A null
     * stream yields an empty string instead of throwing.
     */
    public static String StreamToString(InputStream in) throws IOException {
        if(in == null) {
            return "";
        }
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        Reader reader;
        reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        int n;
        while ((n = reader.read(buffer)) != -1) {
            writer.write(buffer, 0, n);
        }
        return writer.toString();
    }
    /**
     * Compares the full default locale string, such as "de_DE", against a fixed list, ignoring
     * case. A bare language such as "de", or a string with extra parts after the country, matches
     * nothing and gives false.
     */
    public Boolean getLocation(Context context) {
        String locale = Locale.getDefault().toString();
        Log.d("Welmevik", "Locale:"+locale);
        String[] locations={"fr_BE","fr_FR","fr_CH","cs_CZ","de_DE","de_LI","de_AT","de_CH","da_DK","es_ES","ca_ES","fi_FI","el_GR","hr_HR","hu_HU","it_IT","it_CH","lt_LT","lv_LV","nl_BE","nl_NL","nb_NO","pl_PL","pt_PT","ro_RO","sr_RS","sv_SE","sk_SK","uk_UA","bg_BG","en_IE","en_GB"};
        for(int i=0;i<locations.length;i++){
            if(locale.equalsIgnoreCase(locations[i])){
                Log.d("Welmevik", "Locale is EEUA:"+locale);
                return true;
            }
        }
        return false;
    }
    public void showDialogConsent(final Context context, final Handler handler){

        // The consent and refusal handlers share one editor, and each commits its own value.
        final SharedPreferences.Editor editor = prefs.edit();
        final Dialog dialog;


        dialog = new Dialog(context);
        dialog.setContentView(R.layout.gdpr_dialog);
        TextView textViewConsent = (TextView) dialog.findViewById(R.id.textViewConsent);
        textViewConsent.setText(consentText);
        Button buttonShowProviders = (Button) dialog.findViewById(R.id.buttonShowProviders);
        Button buttonConsent= (Button) dialog.findViewById(R.id.buttonConsent);
        Button buttonNotConsent = (Button) dialog.findViewById(R.id.buttonNotConsent);
        Button buttonExitAppNotAds= (Button) dialog.findViewById(R.id.buttonExitAppNotAds);

        // Shows the asset "providers.txt" in a scrollable alert. A missing asset or a read error
        // is caught and only printed, and the consent dialog stays open.
        buttonShowProviders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AssetManager assetManager = context.getAssets();
                    InputStream ims = assetManager.open("providers.txt");
                    AlertDialog alert = new AlertDialog.Builder(context).create();
                    alert.setTitle("Ad providers");
                    LinearLayout ll = new LinearLayout(context);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    TextView tv = new TextView(context);
                    tv.setText(StreamToString(ims));
                    ll.addView(tv);
                    ScrollView sv = new ScrollView(context);
                    sv.addView(ll);
                    alert.setView(sv);
                    alert.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        buttonConsent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consent stores 0, the same value recorded for locales that are never asked.
                dialog.dismiss();
                editor.putInt("DialogGDPR", 0);
                editor.commit();
                handler.sendEmptyMessage(0);
            }
        });
        buttonNotConsent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Refusal stores 1. Both answer buttons dismiss the dialog, then write, then
                // message the handler.
                editor.putInt("DialogGDPR", 1);
                editor.commit();
                handler.sendEmptyMessage(0);
            }
        });
        buttonExitAppNotAds.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Exiting stores nothing, so the key stays unanswered and the dialog is shown
                // again on the next construction.
                dialog.dismiss();
                System.exit(0);
            }
        });
        // The dialog cannot be cancelled, so back or outside taps cannot close it without one of
        // the four buttons.
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setTitle("DialogGDPR Consent.");
        dialog.show();

    }
}
