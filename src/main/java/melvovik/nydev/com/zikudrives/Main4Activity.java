/*
 * An empty screen with no layout or behaviour of its own; b4 opens it.
 */
package melvovik.nydev.com.zikudrives;

import android.support.v7.app.AppCompatActivity;

public class Main4Activity extends AppCompatActivity {
}
