/*
 * Shows a dimmed, full-screen list of sound names from array_sound and records the choice made for
 * the sound-off setting. The chosen item's text and index are saved to preferences and the text is
 * written to MainActivity's static sound-off label before the dialog closes. SoundOnDialog reads
 * the same array, so both stored indices refer to the same entries. When showing the window
 * throws, ActivityQuickSetup is opened instead.
 */
package dev.valsalor.suscreen.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dev.valsalor.suscreen.ActivityQuickSetup;
import dev.valsalor.suscreen.MainActivity;
import dev.valsalor.suscreen.R;
import dev.valsalor.suscreen.settings.PreferenceHelper;

public class SoundOffDialog {

    Context context;
    Dialog dialog;
    PreferenceHelper prefs;
    ListView listView;

    public SoundOffDialog(Context context) {
        this.context = context;
        prefs = new PreferenceHelper(context);
    }

    public void show() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // A transparent window background combined with FLAG_DIM_BEHIND leaves the window itself
        // undrawn while darkening the screen behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.setContentView(R.layout.dialog_sound_off);
        // Touching outside the content closes the dialog without storing anything, so the previous
        // choice stays in preferences.
        dialog.setCanceledOnTouchOutside(true);

        listView =(ListView)dialog.findViewById(R.id.lv_soundOff);
        String[] values = context.getResources().getStringArray(R.array.array_sound);

        // Define a new Adapter
        // First parameter - Context
        // Second parameter - Layout for the row
        // Third parameter - the Array of data

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context,
                android.R.layout.simple_dropdown_item_1line, values) {
            // Restyles each row every time it is bound, recycled views included: dark color, 17 sp
            // text and italic sans-serif-medium.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                TextView listItemText = (TextView)view.findViewById(android.R.id.text1);

                //Set the text color of list item
                listItemText.setTextColor(context.getResources().getColor(R.color.dark));
                listItemText.setTextSize(17);
                listItemText.setTypeface(Typeface.create("sans-serif-medium", Typeface.ITALIC));

                return view;
            }
        };


        // Assign adapter to ListView
        listView.setAdapter(adapter);


        // ListView Item Click Listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // position 0 is the first array_sound entry. The text goes under "soundOffDetail" and
            // the index under "soundOffPosition", and both are saved before the label update and
            // dismissal.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // ListView Clicked item value
                String itemValue = listView.getItemAtPosition(position).toString();
                prefs.setString("soundOffDetail", itemValue);
                prefs.setInt("soundOffPosition",position);
                MainActivity.tvSoundOffDetail.setText(itemValue);

                dialog.dismiss();
            }

        });
        // Any exception from show() is caught; instead of the list, ActivityQuickSetup opens with
        // "Access" set to false.
        try {
            dialog.show();
        }catch (Exception e){
            Intent intent = new Intent(context, ActivityQuickSetup.class);
            intent.putExtra("Access", false);
            context.startActivity(intent);
        }
    }

}
