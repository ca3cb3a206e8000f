/*
 * Shows an update prompt built from the intent extras: the update message, then the current and
 * new version names joined by " -> ". Install hands newVersionURL to whatever app handles
 * ACTION_VIEW and leaves this screen open. Later passes the Radio extra on unchanged to
 * MainActivityOasis or RadioActivityAppodeal, chosen by the isMainActivity boolean resource.
 */
package renvano.radio;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Offers the newer version named in the config: Install opens its URL, Later goes on to the next
 * screen with the radio the splash handed over.
 */
public class InstallActivity extends Activity {

    Radio radio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install);

        radio = (Radio) getIntent().getSerializableExtra("radioObject");
        // Final so the Install listener can read it when clicked.
        final String newVersionURL = getIntent().getStringExtra("newVersionURL");
        TextView textVersions = (TextView) findViewById(R.id.textVersions);
        textVersions.setText(getString(R.string.value_update_message) + "\n"
                + getIntent().getStringExtra("currentVersionName") + " -> "
                + getIntent().getStringExtra("newVersionName"));

        ((Button) findViewById(R.id.btnInstall)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newVersionURL)));
            }
        });

        ((Button) findViewById(R.id.btnLater)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Class<?> next = getResources().getBoolean(R.bool.isMainActivity)
                        ? MainActivityOasis.class : RadioActivityAppodeal.class;
                Intent intent = new Intent(getApplicationContext(), next);
                intent.putExtra("radioObject", radio);
                startActivity(intent);
                // Finishing takes this screen off the back stack, so Back from the next screen
                // does not return to the prompt.
                finish();
            }
        });
    }
}
