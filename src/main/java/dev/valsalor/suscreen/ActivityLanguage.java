/*
 * Lists the entries of the language string array with custom text styling. A tap stores the chosen
 * entry's text, its zero-based position and a true iSelectLang flag through PreferenceHelper, then
 * closes the screen. Nothing here applies the language itself.
 */
package dev.valsalor.suscreen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dev.valsalor.suscreen.settings.PreferenceHelper;

public class ActivityLanguage extends Activity {
    PreferenceHelper settings;
    Context context;
    ListView languageList;
    /**
     * Nothing in this class reads or changes it.
     */
    int selectedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_language);
        settings = new PreferenceHelper(this);
        context = this;
        languageList = (ListView) findViewById(R.id.lv_language);

        String[] languageArray = getResources().getStringArray(R.array.array_language);

        // Overrides getView only to restyle the row that the base adapter builds.
        // android.R.id.text1 is the text view inside simple_dropdown_item_1line, so the cast holds
        // for that layout. The styling runs on every call, so recycled rows get it again.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getApplicationContext(), android.R.layout.simple_dropdown_item_1line, languageArray) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                TextView tv = ((TextView) v.findViewById(android.R.id.text1));
                tv.setTextColor(getResources().getColor(R.color.dark));
                // The plain float overload of setTextSize takes the value in scaled pixels (sp).
                tv.setTextSize(17);
                tv.setTypeface(Typeface.create("sans-serif-medium", Typeface.ITALIC));

                return v;
            }
        };
        languageList.setAdapter(adapter);

        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The text comes from the adapter item, so it is the array entry at that position.
                String languageDetail = languageList.getItemAtPosition(position).toString();
                // All three values are written before finish, so they are stored by the time the
                // screen closes.
                settings.setString("languageDetail",languageDetail);
                settings.setInt("languagePosition",position);
                settings.setBoolean("iSelectLang",true);

                finish();
            }
        });
    }

}
