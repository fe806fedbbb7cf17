/*
 * Lets the user switch a per-account speed alert on or off and set its threshold. onCreateView
 * reads the account ID from SessionManager, opens the SharedPreferences file named after it, and
 * fills the checkbox and speed field from the stored flag and speed. Depending on the checkbox and
 * on whether an alarm was already stored, the confirm button does one of two things. It either
 * stores the flag and speed, enables the OnBootSpeedReceiver component and calls its setAlarm, or
 * it clears the flag, disables that component and calls cancelAlarm.
 */
package com.welrorex.mobile;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

public class AlarmSpeedFragment extends Fragment {

    private CheckBox checkBoxSpeed;
    private EditText speedAlert;
    private Button btnConfirmSpeed;
    private TextView txtvitesse, txtetatalarm;
    private Context context;
    private String accountID;
    private SessionManager session;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    /**
     * Key of the on/off flag; the threshold itself is stored under "speedalarm" in the same
     * preferences file.
     */
    public static final String KEY_ALARM_SPEED = "tgVitessePref";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_alarm_speed, container, false);

        checkBoxSpeed = (CheckBox) view.findViewById(R.id.checkBoxSpeed);
        speedAlert = (EditText) view.findViewById(R.id.speedAlert);
        btnConfirmSpeed = (Button) view.findViewById(R.id.btnConfirmSpeed);
        txtvitesse = (TextView) view.findViewById(R.id.txtvitesse);
        txtetatalarm = (TextView) view.findViewById(R.id.txtetatalarm);

        Typeface.createFromAsset(getActivity().getAssets(), "robotolight.ttf");

        context = getActivity();
        // session class instance
        session = new SessionManager(context);
        // get user data from session
        HashMap<String, String> user = session.getUserDetails();

        // When no user is logged in, accountID stays null and that null is passed as the
        // preferences file name below.
        if (session.isLoggedIn()) {
            accountID = user.get("accountID");
        }
        // There is one preferences file per account, so each account keeps its own alarm flag and
        // speed.
        pref = context.getSharedPreferences(accountID, Context.MODE_PRIVATE);
        editor = pref.edit();

        // The stored speed is shown only while the flag is set; otherwise the field is cleared,
        // even if an old speed is still stored.
        if (pref.getBoolean(KEY_ALARM_SPEED, false)) {
            checkBoxSpeed.setChecked(true);
            int speed = pref.getInt("speedalarm", 0);
            speedAlert.setText(speed + "");
        } else {
            checkBoxSpeed.setChecked(false);
            speedAlert.setText("");
        }

        btnConfirmSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This is read before any write, so exist tells whether an alarm was stored when
                // the button was pressed.
                boolean exist = pref.getBoolean(KEY_ALARM_SPEED, false);
                String speedLayout = speedAlert.getText().toString();
                int receiverState = 0;

                if (checkBoxSpeed.isChecked()) {
                    // Only an empty field matches here; text such as " " passes on and is refused
                    // by parseInt below.
                    if (speedLayout.matches("")) {
                        Toast.makeText(context, "Spécifier une vitesse", Toast.LENGTH_SHORT).show();
                    } else {
                        // Non-numeric or out-of-int-range text, for example "12a" or
                        // "99999999999", is refused with a message and nothing is stored.
                        int speedInt;
                        try {
                            speedInt = Integer.parseInt(speedAlert.getText().toString());
                        } catch (NumberFormatException e) {
                            Toast.makeText(context, "Spécifier une vitesse valide", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The read-back after this commit returns true, so on this path the
                        // receiver is always enabled and the alarm set.
                        editor.putBoolean(KEY_ALARM_SPEED, true);
                        editor.putInt("speedalarm", speedInt);
                        editor.commit();

                        boolean activate = pref.getBoolean(KEY_ALARM_SPEED, false);

                        if (activate)
                            receiverState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
                        else
                            receiverState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

                        ComponentName receiver = new ComponentName(context, OnBootSpeedReceiver.class);
                        PackageManager pm = context.getPackageManager();
                        // Enabling the manifest receiver lets it run again; DONT_KILL_APP keeps
                        // the app process alive while the component state changes.
                        pm.setComponentEnabledSetting(receiver,
                                receiverState, PackageManager.DONT_KILL_APP);

                        if (activate) {
                            Log.i("yes1", "set it");
                            // Schedules the alarm at once through the receiver class.
                            OnBootSpeedReceiver.setAlarm(context);
                        } else
                            OnBootSpeedReceiver.cancelAlarm(context);
                        Toast.makeText(context, "Vous avez activé l'Alerte de vitesse", Toast.LENGTH_SHORT).show();

                    }

                } else {
                    // The checkbox is cleared while an alarm is stored, so the alarm is switched
                    // off. The speed under "speedalarm" is left in place; only the flag becomes
                    // false.
                    if (exist) {
                        Toast.makeText(context, "Aucune alarme active", Toast.LENGTH_SHORT).show();
                        speedAlert.setText("");

                        editor.putBoolean(KEY_ALARM_SPEED, false);
                        editor.commit();

                        // This reads back false, so the component is disabled and cancelAlarm
                        // runs.
                        boolean activate = pref.getBoolean(KEY_ALARM_SPEED, false);

                        if (activate)
                            receiverState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
                        else
                            receiverState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

                        ComponentName receiver = new ComponentName(context, OnBootSpeedReceiver.class);
                        PackageManager pm = context.getPackageManager();
                        pm.setComponentEnabledSetting(receiver,
                                receiverState, PackageManager.DONT_KILL_APP);

                        if (activate) {
                            Log.i("yes1", "set it");
                            OnBootSpeedReceiver.setAlarm(context);
                        } else
                            OnBootSpeedReceiver.cancelAlarm(context);
                    } else {
                        // The checkbox is cleared and nothing is stored, so only a message is
                        // shown and no preference or component changes.
                        String message = getResources().getString(R.string.verifier_etat);
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        return view;
    }
}
