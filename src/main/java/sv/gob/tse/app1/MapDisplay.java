/*
 * Shows the map layout and lets ShowMe reveal textView3 and imgrky2 after repeated taps, counted
 * in contador from the 0 set in onCreate.
 */
package sv.gob.tse.app1;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MapDisplay extends GlobalSettings {
	public int contador; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_display);
		contador = 0; 
		
	}

	public void ShowMe (View view) {
		TextView txtmsg2 = findViewById(R.id.textView3);
		ImageView iv = findViewById(R.id.imgrky2);
		// Taps one to ten only count up. From the eleventh tap, contador is 10 and both views
		// become visible, after which the counter no longer changes.
		if ( contador >= 10 ) { 
		    txtmsg2.setVisibility(View.VISIBLE);
		    iv.setVisibility(View.VISIBLE);
		} else{
			contador = contador +1;
		}
	}
}
